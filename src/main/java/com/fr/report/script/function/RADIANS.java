/*
 * Converts degrees to radians with Math.toRadians and passes the result through
 * FunctionHelper.parsePrimitiveDouble; for example, 180 gives π.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

/**
 * 求出度数转换弧度值Radians(180)=PI
 */
public class RADIANS extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object arg1 = args[0];

        // A missing or non-numeric argument gives ERROR_NAME.
        if (arg1 instanceof Number) {
            double radians = Math.toRadians(((Number) arg1).doubleValue());

            return FunctionHelper.parsePrimitiveDouble(radians);
        } else {
            return Primitive.ERROR_NAME;
        }
    }
}
