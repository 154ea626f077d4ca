package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * 求所有参数及数组元素的和。
 * Numbers and numeric texts are added, TRUE counts as 1; nulls and other texts count as 0.
 */
public class SUM extends AbstractFunction {
    public Object run(Object[] args) {
        double result = 0;
        for (int i = 0; i < args.length; i++) {
            result += parseSumObject(args[i]);
        }
        return FunctionHelper.parsePrimitiveDouble(result);
    }

    private double parseSumObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? 1.0 : 0.0;
        } else if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            double result = 0;
            for (int i = 0, len = array.length(); i < len; i++) {
                result += parseSumObject(array.elementAt(i));
            }
            return result;
        } else if (obj != null) {
            try {
                return Double.parseDouble(obj.toString());
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }
        return 0;
    }
}
