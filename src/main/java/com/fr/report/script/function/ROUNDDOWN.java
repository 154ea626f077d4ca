/*
 * Truncates a number toward zero at a given decimal position: it scales by a power of ten, casts
 * to long and scales back. Arguments that are not numbers give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 按绝对值减小的方向,对数字进行舍入
 * A positive number rounds to that many numbers after the decimal point. A negative number rounds to few numbers before the decimal point
 * ROUNDDOWN(-2.43,1)= -2.4.
 */
public class ROUNDDOWN extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object arg1 = args[0];
        Object arg2 = args[1];
        double result = 1;

        if (!(arg1 instanceof Number && arg2 instanceof Number)) {
            return Primitive.ERROR_NAME;
        }

        // With negative digits, 1234.5 and -2 use a factor of 100, so 12.345 truncates to 12 and
        // the result is 1200.0.
        if (((Number) arg2).intValue() < 0) {
            for (int i = 1; i <= (-1 * ((Number) arg2).intValue()); i++) {
                result *= 10;
            }

            if (((Number) arg1).doubleValue() >= 0) {
                return new Double(((long) (((Number) arg1).doubleValue() / result)) * result);
            } else {
                return new Double(((long) (((Number) arg1).doubleValue() / result)) * result);
            }

        } else if (((Number) arg2).intValue() == 0) {

            // With 0 digits the result is a Long, not a Double as in the other branches.
            if (((Number) arg1).doubleValue() >= 0) {
                return new Long((long) (((Number) arg1).doubleValue()));
            } else {
                return new Long((long) (((Number) arg1).doubleValue()));
            }

        } else {
            for (int i = 1; i <= (((Number) arg2).intValue()); i++) {
                result *= 10;
            }

            // Example: -2.43 with 1 digit scales to -24.3, the cast truncates it toward zero to
            // -24, and dividing by 10 gives -2.4.
            if (((Number) arg1).doubleValue() >= 0) {
                return new Double(((long) (((Number) arg1).doubleValue() * result)) / result);
            } else {
                return new Double(((long) (((Number) arg1).doubleValue() * result)) / result);
            }
        }
    }
}
