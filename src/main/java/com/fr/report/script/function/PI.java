/*
 * Returns π, or π times a single Integer argument; any other argument type, or more than one
 * argument, gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 获取圆周率PI
 */
public class PI extends AbstractFunction {

    public Object run(Object[] args) {
        int count = args.length;
        if (count == 0) {
            return new Double(Math.PI);
        } else if (count == 1) {
            Object arg = args[0];
            // Only Integer qualifies, so an Integer 2 gives 2π but a Double 2.0 gives ERROR_VALUE.
            if (arg instanceof Integer) {
                return new Double(Math.PI * (((Integer) arg).intValue()));
            } else {
                return Primitive.ERROR_VALUE;
            }
        } else {
            return Primitive.ERROR_VALUE;
        }
    }
}
