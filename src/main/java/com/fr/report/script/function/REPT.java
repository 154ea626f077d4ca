/*
 * Concatenates the text of the first argument as many times as the second argument gives, once by
 * default.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * Times参数制定字符串参数要重复的次数,重复操作完后重新组合成新的字符串返回
 */
public class REPT extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object str = args[0];
        int times = 1;

        if (args.length > 1) {
            Object timesObj = args[1];

            if (timesObj instanceof Number) {
                // The count is truncated and made positive, so -3 and 3.7 both repeat three times.
                // A non-numeric count keeps the default of 1, and 0 gives an empty string.
                times = Math.abs(((Number) timesObj).intValue());
            }
        }

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < times; i++) {
            result.append(str);
        }

        return result.toString();
    }
}
