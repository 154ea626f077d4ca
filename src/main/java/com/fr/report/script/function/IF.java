/*
 * Script function that returns the second argument when the first is Boolean true and the third
 * when it is false. Fewer than three arguments or a non-Boolean condition give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 返回在给定的测试条件指定的两个值中的一个
 */
public class IF extends AbstractFunction {
    public IF() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 3) {
            return Primitive.ERROR_NAME;
        } else {
            Object flag = aValues[0];
            Object ret1 = aValues[1];
            Object ret2 = aValues[2];

            if (!(flag instanceof Boolean)) {
                return Primitive.ERROR_NAME;
            } else if ((Boolean) flag) {
                // Only null is replaced, by Primitive.NULL. Numbers and other objects come back
                // unchanged.
                return ret1 instanceof Number ? ret1 : (ret1 == null ? Primitive.NULL : ret1);
            } else {
                return !((Boolean) flag) ? (ret2 instanceof Number ? ret2 : (ret2 == null ? Primitive.NULL : ret2)) : Primitive.ERROR_NAME;
            }
        }
    }
}
