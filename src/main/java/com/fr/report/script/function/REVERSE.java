/*
 * Negates a single Boolean argument; any other argument type, or a count other than exactly one,
 * gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * Reverse(True) = False
 * Reverse(False) = True
 */
public class REVERSE extends AbstractFunction {

    public Object run(final Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_VALUE;
        }

        // The error value stays in place unless the argument is a Boolean.
        Object result = Primitive.ERROR_VALUE;
        Object arg = args[0];

        if (arg instanceof Boolean) {
            if (((Boolean) arg).equals(Boolean.FALSE)) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }
        }
        return result;
    }
}
