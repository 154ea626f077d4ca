/*
 * Wraps a parenthesized expression. Evaluation and related cells pass straight through to the
 * inner expression, while both string forms put the parentheses back around the inner text, so the
 * printed formula keeps its grouping.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

public class ClosedExpression extends Atom {
    private ConditionalOrExpression exp;

    ClosedExpression(ConditionalOrExpression exp) {
        this.exp = exp;
    }

    public Object eval(Calculator cal) throws UtilEvalError {
        return exp.eval(cal);
    }

    public List relatedColumnRowList() {
        return exp.relatedColumnRowList();
    }

    public String exString(Calculator cal) {
        return "(" + exp.exString(cal) + ")";
    }

    public String toString() {
        return "(" + exp + ")";
    }
}
