package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 返回给定数字以远离零的方向舍入之后的奇数.
 */
public class ODD extends AbstractFunction {
    /**
     * Only the first Number argument is used. If none is a Number, the result is Integer 0.
     */
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object result = null;

        for (int i = 0, len = args.length; i < len; i++) {
            Object arg = args[i];

            if (arg instanceof Number) {
                // A whole odd number, of any type, is returned as is. The abs guards the -1
                // remainder that negative odd values produce.
                if (Math.abs(((Number) arg).doubleValue() % 2) == 1) {
                    result = new Long(((Number) arg).longValue());
                    break;
                }

                double value = ((Number) arg).doubleValue();
                // Truncation toward zero, then a step of 1 or 2 away from zero. For example, 2.5
                // becomes 3, 3.2 becomes 5 and 0 becomes 1.
                long number = (long) value;
                if (number % 2 == 0) {
                    //向远离0的方向舍入
                    if (value >= 0) {
                        result = new Long((long) value + 1);
                    } else {
                        result = new Long((long) value - 1);
                    }
                } else {
                    if (value > 0) {
                        result = new Long((long) value + 2);
                    } else {
                        result = new Long((long) value - 2);
                    }
                }
                break;
            }
        }
        return result == null ? new Integer(0) : result;
    }
}
