/*
 * Returns the change from the first price to the second, divided by the magnitude of the first
 * price, so a rise comes out positive whatever the sign of the base.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 计算价格的增长情况
 */
public class PROMOTION extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        double earlyPrice = 0;
        double nextPrice = 0;
        Object arg1 = args[0];
        Object arg2 = args[1];
        // Prices that are not numbers count as 0.
        if (arg1 instanceof Number) {
            earlyPrice = ((Number) arg1).doubleValue();
        }
        if (arg2 instanceof Number) {
            nextPrice = ((Number) arg2).doubleValue();
        }

        // Example: 50 to 60 gives 0.2, and -50 to -40 gives -(10) / -50 = 0.2.
        if (earlyPrice > 0) {
            return new Double((nextPrice - earlyPrice) / earlyPrice);
        }
        if (earlyPrice < 0) {
            return new Double(-(nextPrice - earlyPrice) / earlyPrice);
        }

        // A zero base price, which includes one that is not a number, returns the infinity sign as
        // text instead of a number.
        return "\u221e";
    }
}
