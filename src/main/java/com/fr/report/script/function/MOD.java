package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.logging.Level;

/**
 * 求整除后的余数
 */
public class MOD extends AbstractFunction {
    public MOD() {
    }

    /**
     * Both operands are truncated to long. The result takes the sign of the divisor, e.g. MOD(-7,
     * 3) gives 2 and MOD(7, -3) gives -2.
     */
    public Object run(Object[] aValues) {
        if (aValues.length < 2) {
            return Primitive.ERROR_NAME;
        } else {
            Object name = aValues[0];
            Object TypeName = aValues[1];

            try {
                if (name instanceof Number && TypeName instanceof Number) {
                    // A zero divisor throws ArithmeticException, which is logged and gives
                    // ERROR_NAME.
                    long d = ((Number) TypeName).longValue();
                    long e = ((Number) name).longValue() % d;

                    // a remainder of the other sign than the divisor moves by one divisor
                    return new Long(e != 0 && (e < 0) != (d < 0) ? e + d : e);
                }
            } catch (Exception ex) {
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            }

            return Primitive.ERROR_NAME;
        }
    }
}
