/*
 * Script function that returns the largest value among all its arguments, descending into FArrays.
 * parseObject maps each value to a double: Numbers directly, Booleans as 1 or 0, arrays as the
 * maximum of their non-null elements, and other values by parsing their text, with unparseable
 * text counting as 0. The result goes through FunctionHelper.parsePrimitiveDouble.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * 取得所有参数或者数组中的最大值
 */
public class MAX extends AbstractFunction {
    public MAX() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else if (FunctionHelper.numbersOf(aValues).isEmpty()) {
            // Nulls and empty arrays alone hold no value, and give 0.
            return FunctionHelper.parsePrimitiveDouble(0.0D);
        } else {
            // The search starts at -Double.MAX_VALUE so that any real value replaces it. For
            // example, with arguments -3 and "x", the loop compares -3 with 0 from the unparseable
            // "x" and gives 0.
            double result = -1.7976931348623157E308D;

            for (int i = 0; i < aValues.length; i++) {
                if (aValues[i] != null) {
                    result = Math.max(result, this.parseObject(aValues[i]));
                }
            }

            return FunctionHelper.parsePrimitiveDouble(result);
        }
    }

    private double parseObject(Object aValue) {
        if (aValue instanceof Number) {
            return ((Number) aValue).doubleValue();
        } else if (aValue instanceof Boolean) {
            return ((Boolean) aValue).booleanValue() ? 1.0D : 0.0D;
        } else if (aValue instanceof FArray) {
            FArray array = (FArray) aValue;
            // An FArray whose elements are all null returns -Double.MAX_VALUE here, which loses to
            // any other argument in the outer Math.max.
            double result = -1.7976931348623157E308D;

            for (int i = 0, length = array.length(); i < length; i++) {
                if (array.elementAt(i) != null) {
                    result = Math.max(result, this.parseObject(array.elementAt(i)));
                }
            }

            return result;
        } else if (aValue != null) {
            try {
                return Double.parseDouble(aValue.toString());
            } catch (NumberFormatException ex) {
                return 0.0D;
            }
        }

        return 0.0D;
    }
}
