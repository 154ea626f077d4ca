/*
 * Script function that returns TRUE only when every argument is Primitive.NULL, and also when
 * there are no arguments at all.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 检测参数是不是空值或者null
 */
public class ISNULL extends AbstractFunction {
    public ISNULL() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Boolean.TRUE;
        } else {
            Boolean tmpValue = Boolean.TRUE;
            Object tmpValue1 = null;

            for (int i = 0; i < aValues.length; i++) {
                Object value = aValues[i];

                // This is an identity test against Primitive.NULL, so a Java null or any other
                // value sets FALSE. The loop does not stop early, but one mismatch is enough.
                if (!(value instanceof Primitive) || (Primitive) value != Primitive.NULL) {
                    tmpValue = Boolean.FALSE;
                }
            }

            return tmpValue;
        }
    }
}
