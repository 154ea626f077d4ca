package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;

import java.util.List;

/**
 * An array literal such as [1, 2, "a"], evaluating to an FArray of its elements' values.
 */
public class ArrayExpression extends Atom {
    private ConditionalOrExpression[] elements;

    ArrayExpression(ConditionalOrExpression[] elements) {
        this.elements = elements;
    }

    public Object eval(Calculator cal) throws UtilEvalError {
        Object[] values = new Object[elements.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = elements[i].eval(cal);
        }
        return new FArray(values);
    }

    public List relatedColumnRowList() {
        return relatedColumnRowList(elements);
    }

    public String exString(Calculator cal) {
        return "[" + join(elements, null, cal) + "]";
    }

    public String toString() {
        return "[" + join(elements, null, null) + "]";
    }
}
