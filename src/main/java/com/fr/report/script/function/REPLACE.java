package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 使用替换文本参数替换字符串
 */
public class REPLACE extends AbstractFunction {
    /**
     * a is a one-based start position and b is the number of characters replaced. Non-numbers
     * become -1, which is rejected.
     */
    public Object run(Object[] args) {
        if (args.length < 4) {
            return Primitive.ERROR_NAME;
        }

        Object v = args[0];
        int a = -1;
        Object arg1 = args[1];

        if (arg1 instanceof Number) {
            a = ((Number) arg1).intValue();
        }

        int b = -1;
        Object arg2 = args[2];

        if (arg2 instanceof Number) {
            b = ((Number) arg2).intValue();
        }

        if ((a < 1) || (b < 0)) {
            return Primitive.ERROR_VALUE;
        }

        Object t = args[3];

        if (v != null) {
            String tempStr = "" + v;

            // A start past the last character returns an empty string, not an appended result.
            if (a > tempStr.length()) {
                return "";
            }

            // Example: "abcdef", a=2, b=3, t="X" gives "a" + "X" + "ef"; a count past the end
            // replaces up to the end.
            return tempStr.substring(0, a - 1) + t + tempStr.substring(Math.min(a + b - 1, tempStr.length()));
        } else {
            return Primitive.ERROR_VALUE;
        }
    }
}
