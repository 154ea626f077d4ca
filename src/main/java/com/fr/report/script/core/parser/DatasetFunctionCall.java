package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

/**
 * A function of a data set, e.g. ds1.select(#1, #2 > 5) or ds1.group(name); the name space of
 * the running sheet works it out (select, group, xselect, xgroup, colcount, colname, column,
 * value), so it evaluates to what the calculator resolves for it, NULL when none does.
 */
public class DatasetFunctionCall extends FunctionCall {
    private String sourceName;

    DatasetFunctionCall(String sourceName, String fnName, ConditionalOrExpression[] arguments) {
        super(fnName, arguments);
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public Object eval(Calculator cal) throws UtilEvalError {
        Object value = cal.resolveVariable(this);
        return value == null ? Primitive.NULL : value;
    }

    public String exString(Calculator cal) {
        return sourceName + "." + super.exString(cal);
    }

    public String toString() {
        return sourceName + "." + super.toString();
    }
}
