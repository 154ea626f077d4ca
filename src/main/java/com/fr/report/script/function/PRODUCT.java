package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * 返回其参数相乘的结果.
 */
public class PRODUCT extends AbstractFunction {
    /**
     * Null arguments are skipped and so do not zero the product. With no usable arguments the
     * result is 1.
     */
    public Object run(final Object[] args) {
        double result = 1;

        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                continue;
            }

            result *= parseProductObject(args[i]);
        }
        return FunctionHelper.parsePrimitiveDouble(result);
    }

    private double parseProductObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();

        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? 1.0 : 0.0;

        } else if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            double result = 1;
            for (int i = 0, len = array.length(); i < len; i++) {
                result *= parseProductObject(array.elementAt(i));
            }
            return result;

        } else {
            try {
                return Double.parseDouble(obj.toString());
            } catch (NumberFormatException nfe) {
                return 1;
            }
        }
    }
}
