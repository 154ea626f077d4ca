/*
 * A top-level expression node that passes evaluation, related cells and both string forms to one
 * ConditionalOrExpression.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.List;

/**
 * 表达式 : 一般exp可用:(exp)扩起来做表达式
 * 有条件表达式（包括关系表达式）和一般表达式
 */
public class Expression extends AbstractNode {

    /**
     * Set only by the constructor; eval is the only method that checks it for null.
     */
    ConditionalOrExpression conditionalExpression;

    Expression(ConditionalOrExpression conditionalExpression) {
        this.conditionalExpression = conditionalExpression;
    }

    /**
     * Returns a non-null object or throws: a null result from the inner expression is replaced by
     * Primitive.NULL, and a missing inner expression raises InterpreterError.
     */
    public Object eval( Calculator cal ) throws UtilEvalError {
        Object value;

        if ( this.conditionalExpression == null ) {
            throw new InterpreterError("conditionalExpression should not be null");
        }

        value = this.conditionalExpression.eval( cal );
        if (value == null) {
            value = Primitive.NULL;
        }
        return value;
    }

    public List relatedColumnRowList() {
        return this.conditionalExpression.relatedColumnRowList();
    }

    public String exString(Calculator cal) {
        return this.conditionalExpression.exString(cal);
    }
    
    public String toString() {
        return this.conditionalExpression.toString();
    }
}
