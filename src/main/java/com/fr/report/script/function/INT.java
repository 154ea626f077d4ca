/*
 * Script function that truncates its first argument toward zero through Number.longValue. A value
 * that is not a Number is parsed as text, first as an int and then as a double. For example, "3.7"
 * fails parseInt, parses as 3.7 and gives 3. Text that parses as neither gives ERROR_VALUE, and
 * null gives ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

public class INT extends AbstractFunction {
    public INT() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object Value = aValues[0];
            Number Number = null;

            if (Value != null && !(Value instanceof Number)) {
                String ke = Value.toString();

                int intValue;

                try {
                    intValue = Integer.parseInt(ke);
                    Number = new Integer(intValue);
                } catch (Exception ex) {
                    try {
                        double dou = Double.parseDouble(ke);

                        Number = new Double(dou);
                    } catch (Exception ex1) {
                        return Primitive.ERROR_VALUE;
                    }
                }
            } else {
                Number = (Number) Value;
            }

            // A null argument reaches here with Number still null.
            return Number != null ? FunctionHelper.parsePrimitiveDouble(Number.longValue()) : Primitive.ERROR_NAME;
        }
    }
}
