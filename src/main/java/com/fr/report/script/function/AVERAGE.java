package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * 求所有参数及数组元素的平均值: SUM of the arguments divided by the number of values it adds
 * as numbers; nulls and other texts are left out of the divisor.
 */
public class AVERAGE extends AbstractFunction {
    public Object run(Object[] args) {
        int count = countNumbers(new FArray(args));
        if (count == 0) {
            return Primitive.ERROR_VALUE;
        }
        double sum = ((Number) new SUM().run(args)).doubleValue();
        return FunctionHelper.parsePrimitiveDouble(sum / count);
    }

    private int countNumbers(Object obj) {
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            int count = 0;
            for (int i = 0, len = array.length(); i < len; i++) {
                count += countNumbers(array.elementAt(i));
            }
            return count;
        } else if (obj instanceof Number || obj instanceof Boolean) {
            return 1;
        } else if (obj != null) {
            try {
                Double.parseDouble(obj.toString());
                return 1;
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }
        return 0;
    }
}
