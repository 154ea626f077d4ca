/*
 * Script function that returns the length of the first argument's string form. Null gives 0, no
 * arguments give ERROR_NAME, and an Integer 12 counts as 2.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 求字符串总长度
 */
public class LEN extends AbstractFunction {
    public LEN() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object obStr = aValues[0];

            return obStr != null ? new Integer(("" + obStr).length()) : new Integer(0);
        }
    }
}
