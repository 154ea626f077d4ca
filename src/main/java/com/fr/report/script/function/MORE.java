/*
 * Counts how many of the arguments before the last are numerically greater than the last one,
 * descending into FArray arguments recursively, while text and other values count for nothing. For
 * example, MORE(3, 5, 7, 4) gives 2.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

/**
 * 统计大于最后一个参数的数值个数
 */
public class MORE extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        if (args.length == 1) {
            // A lone argument is only the threshold, with nothing to compare against it.
            return new Integer(0);
        }

        Object tempObj = args[args.length - 1];
        // A threshold that is not a Number counts as 0, so MORE(1, -2, "x") gives 1.
        if (!(tempObj instanceof Number)) {
            tempObj = new Integer(0);
        }
        double resultValue = ((Number) tempObj).doubleValue();
        int result = 0;

        for (int i = 0; i < args.length - 1; i++) {
            result += parseMoreCount(args[i], resultValue);
        }

        return new Integer(result);
    }

    /**
     * Returns 1 or 0 for a single number, and the summed count for an FArray, whose elements may
     * themselves be arrays.
     */
    private int parseMoreCount(Object parameter, double value) {
        if (parameter instanceof Number) {
            return ((Number) parameter).doubleValue() > value ? 1 : 0;
        } else if (parameter instanceof FArray) {
            FArray array = (FArray) parameter;
            int result = 0;
            for (int i = 0, len = array.length(); i < len; i++) {
                result += parseMoreCount(array.elementAt(i), value);
            }
            return result;
        }
        return 0;
    }
}
