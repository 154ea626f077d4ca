package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.util.List;

/**
 * A call such as SUM(A1:A3, 2): the arguments are evaluated first and handed to the function the
 * calculator finds for the name; an unknown function gives Primitive.ERROR_NAME.
 */
public class FunctionCall extends Atom {
    private String fnName;
    private ConditionalOrExpression[] arguments;

    FunctionCall(String fnName, ConditionalOrExpression[] arguments) {
        this.fnName = fnName;
        this.arguments = arguments;
    }

    public String getFnName() {
        return fnName;
    }

    public ConditionalOrExpression[] getArguments() {
        return arguments;
    }

    public Object eval(Calculator cal) throws UtilEvalError {
        Function function = cal.resolveMethod(fnName);
        if (function == null) {
            return Primitive.ERROR_NAME;
        }
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = arguments[i].eval(cal);
        }
        return function.run(values);
    }

    public List relatedColumnRowList() {
        return relatedColumnRowList(arguments);
    }

    public String exString(Calculator cal) {
        return fnName + "(" + join(arguments, null, cal) + ")";
    }

    public String toString() {
        return fnName + "(" + join(arguments, null, null) + ")";
    }
}
