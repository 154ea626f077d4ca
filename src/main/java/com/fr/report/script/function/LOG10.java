/*
 * Script function that returns the base-10 logarithm of its first argument as ln x / ln 10,
 * through FunctionHelper.parsePrimitiveDouble. A first argument that is not a Number gives Integer
 * 0, not an error.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

public class LOG10 extends AbstractFunction {
    public LOG10() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object obValue = null;
            Object obValue1 = aValues[0];

            if (obValue1 instanceof Number) {
                double db = Math.log(((Number) obValue1).doubleValue()) / Math.log(10.0D);
                return FunctionHelper.parsePrimitiveDouble(db);
            }

            return new Integer(0);
        }
    }
}
