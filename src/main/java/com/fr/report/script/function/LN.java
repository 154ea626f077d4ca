/*
 * Script function that returns the natural logarithm of the first Number among its arguments,
 * passing it through FunctionHelper.parsePrimitiveDouble. If no argument is a Number, it returns
 * Integer 0.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

public class LN extends AbstractFunction {
    public LN() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object obValue = null;

            for (int i = 0; i < aValues.length; i++) {
                obValue = aValues[i];
                if (obValue instanceof Number) {
                    // Math.log gives NaN for a negative number and negative infinity for zero.
                    double db = Math.log(((Number) obValue).doubleValue());
                    return FunctionHelper.parsePrimitiveDouble(db);
                }
            }

            return new Integer(0);
        }
    }
}
