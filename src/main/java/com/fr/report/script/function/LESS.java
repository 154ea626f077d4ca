/*
 * Script function that counts numeric values, among all arguments but the last, that are strictly
 * below the last argument. parseLessCount recurses into nested FArrays and counts nothing that is
 * not a Number. A non-numeric last argument is treated as 0, a single argument gives 0, and no
 * arguments give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

/**
 * 统计前面的参数(含数组)中小于最后一个参数的数值个数
 */
public class LESS extends AbstractFunction {
    public LESS() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else if (aValues.length == 1) {
            return new Integer(0);
        } else {
            // For example, with arguments 1, an array of 2 and 5, the text "0" and then 3, only 1
            // and 2 count, giving 2.
            Object param = aValues[aValues.length - 1];

            if (!(param instanceof Number)) {
                param = new Integer(0);
            }

            double paramValue = ((Number) param).doubleValue();

            int count = 0;

            for (int i = 0; i < aValues.length - 1; i++) {
                count += this.parseLessCount(aValues[i], paramValue);
            }

            return new Integer(count);
        }
    }

    private int parseLessCount(Object obj, double compareValue) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue() < compareValue ? 1 : 0;
        } else if (obj instanceof FArray) {
            int count = 0;
            FArray array = (FArray) obj;

            for (int i = 0, length = array.length(); i < length; i++) {
                count += parseLessCount(array.elementAt(i), compareValue);
            }

            return count;
        }

        return 0;
    }
}
