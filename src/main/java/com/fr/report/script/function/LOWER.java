/*
 * Script function that returns the lower-case string form of its first argument using toLowerCase
 * with the default locale. Null stays null, and no arguments give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

public class LOWER extends AbstractFunction {
    public LOWER() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object value = aValues[0];

            return value != null ? ("" + value).toLowerCase() : null;
        }
    }
}
