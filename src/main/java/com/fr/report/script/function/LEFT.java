package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

/**
 * 取字符串左起N个字符
 */
public class LEFT extends AbstractFunction {
    public LEFT() {
    }

    /**
     * The length defaults to 1 and a non-numeric length is ignored.
     */
    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object srcStr = aValues[0];
            int length = 1;

            if (aValues.length > 1) {
                Object obLen = aValues[1];

                if (obLen instanceof Number) {
                    length = ((Number) obLen).intValue();
                }
            }

            try {
                String e = Utils.objectToString(srcStr);

                // A length below zero makes substring throw, giving ERROR_NAME; a length
                // beyond the string gives the whole string, e.g. LEFT("ab", 5) is "ab".
                return e.substring(0, Math.min(length, e.length()));
            } catch (Exception ex) {
                return Primitive.ERROR_NAME;
            }
        }
    }
}
