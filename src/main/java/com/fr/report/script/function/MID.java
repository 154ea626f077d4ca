/*
 * Script function that returns a substring of the first argument's string form. It starts at the
 * position given by the second argument, counted from 1, and is at most as long as the third.
 * Positions below 1, negative lengths, a position or length that is not a Number, and a null
 * source give ERROR_VALUE; fewer than three arguments give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 取字符串从n位置起m长度的字符
 */
public class MID extends AbstractFunction {
    public MID() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 3) {
            return Primitive.ERROR_NAME;
        } else {
            Object srcStr = aValues[0];
            // The -1 defaults make a non-numeric position or length fail the range check below.
            int startPos = -1;
            Object num = aValues[1];

            if (num instanceof Number) {
                startPos = ((Number) num).intValue();
            }

            int length = -1;
            Object num1 = aValues[2];

            if (num1 instanceof Number) {
                length = ((Number) num1).intValue();
            }

            if (startPos >= 1 && length >= 0) {
                if (srcStr != null) {
                    String source = "" + srcStr;

                    // A start past the end of the string returns "", e.g. MID("abc", 4, 1) gives "".
                    if (startPos > source.length()) {
                        return "";
                    } else {
                        // The end index is limited to the string length, so MID("abc", 2, 5) gives "bc".
                        return source.substring(startPos - 1, startPos - 1 + Math.min(length, source.length() - startPos + 1));
                    }
                } else {
                    return Primitive.ERROR_VALUE;
                }
            } else {
                return Primitive.ERROR_VALUE;
            }
        }
    }
}
