package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 对 number 四舍五入到指定位数.
 * 例如 ROUND = (2.15, 1) 等于 2.2.
 * A positive number rounds to that many numbers after the decimal point. A negative number rounds to few numbers before the decimal point
 */
public class ROUND extends AbstractFunction {
    /**
     * Halves round away from zero, so -2.5 gives -3.0 (Math.round alone rounds them toward
     * positive infinity). Binary doubles can round values like 1.005 to 1.0 instead of 1.01.
     */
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

        // A negative digit count rounds to tens, hundreds and so on. For example, (1234, -2) gives
        // 1234 / 100 = 12.34, which rounds to 12 and then times 100 gives 1200.0.
        if (((Number) arg2).intValue() < 0) {
            for (int i = 1; i <= (-1 * ((Number) arg2).intValue()); i++) {
                result *= 10;
            }
            if (((Number) arg1).doubleValue() >= 0) {
                return new Double((Math.round(((Number) arg1).doubleValue() / result) * result));
            } else {
                return new Double((-Math.round(-((Number) arg1).doubleValue() / result) * result));
            }

        } else if (((Number) arg2).intValue() == 0) {
            if (((Number) arg1).doubleValue() >= 0) {
                return new Double(Math.round(((Number) arg1).doubleValue()));
            } else {
                return new Double(-Math.round(-((Number) arg1).doubleValue()));
            }
        } else {
            // A positive digit count scales up, rounds and scales back. For example, (2.15, 1)
            // gives 21.5, which rounds to 22 and then divided by 10 gives 2.2.
            for (int i = 1; i <= (((Number) arg2).intValue()); i++) {
                result *= 10;
            }

            if (((Number) arg1).doubleValue() >= 0) {
                return new Double(Math.round(((Number) arg1).doubleValue() * result) / result);
            } else {
                return new Double(-Math.round(-((Number) arg1).doubleValue() * result) / result);
            }
        }
    }
}
