/*
 * Raises the first number to the power of the second with Math.pow and passes the double through
 * FunctionHelper.parsePrimitiveDouble. A missing or non-numeric argument gives ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

/**
 * 返回乘方数(支持小数幂)
 */
public class POWER extends AbstractFunction {
    public Object run(final Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object arg1 = args[0];
        Object arg2 = args[1];

        if ((arg1 instanceof Number) && (arg2 instanceof Number)) {
            // Fractional exponents work: 8 with 1/3 gives about 2. A negative base with a
            // fractional exponent makes Math.pow return NaN.
            return FunctionHelper.parsePrimitiveDouble(Math.pow(((Number) arg1).doubleValue(), ((Number) arg2).doubleValue()));
        } else {
            return Primitive.ERROR_NAME;
        }
    }
}
