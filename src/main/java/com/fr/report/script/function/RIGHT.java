package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 返回字符串参数右侧第多少个字符之后的所有字符
 */
public class RIGHT extends AbstractFunction {
    /**
     * Returns the last a characters, with a defaulting to 1. An a larger than the length gives
     * the whole string; a negative a throws and gives ERROR_NAME.
     */
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object v = args[0];
        int a = 1;

        if (args.length > 1) {
            Object arg1 = args[1];

            if (arg1 instanceof Number) {
                a = ((Number) arg1).intValue();
            }
        }

        try {
            return ("" + v).substring(Math.max(0, ("" + v).length() - a));
        } catch (Exception ex) {
            return Primitive.ERROR_NAME;
        }
    }
}
