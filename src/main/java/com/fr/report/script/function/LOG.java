/*
 * Script function that returns the logarithm of its first argument, which has to be a Number, as
 * ln x divided by ln b. The result goes through FunctionHelper.parsePrimitiveDouble. A first
 * argument that is not a Number gives ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

public class LOG extends AbstractFunction {
    public LOG() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object obValue = null;
            Object obValue1 = aValues[0];

            if (obValue1 instanceof Number) {
                // 未给出底数时按以10为底计算
                if (aValues.length < 2) {
                    // For example, LOG(1000) is ln 1000 / ln 10, which in floating point may come
                    // out slightly off 3.
                    double s2 = Math.log(((Number) obValue1).doubleValue()) / Math.log(10.0D);

                    return FunctionHelper.parsePrimitiveDouble(s2);
                } else {
                    obValue = aValues[1];
                    if (!(obValue instanceof Number)) {
                        return Primitive.ERROR_NAME;
                    }
                    // A second argument that is not a Number returns ERROR_NAME; base 1
                    // divides by ln1 = 0.
                    double db = Math.log(((Number) obValue1).doubleValue()) / Math.log(((Number) obValue).doubleValue());

                    // For example, LOG(8, 2) is ln 8 / ln 2, giving 3.
                    return FunctionHelper.parsePrimitiveDouble(db);
                }
            } else {
                return Primitive.ERROR_NAME;
            }
        }
    }
}
