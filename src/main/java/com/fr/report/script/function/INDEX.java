/*
 * Script function that returns the position, counted from 1, of the first later argument that
 * equals the first argument under ComparatorUtils.equals.
 */
package com.fr.report.script.function;

import com.fr.base.core.ComparatorUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

public class INDEX extends AbstractFunction {
    public INDEX() {
    }

    public Object run(Object[] aArgs) {
        if (aArgs.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object obArg1 = aArgs[0];
            int index = 1;
            int i = 1;

            // With no match the count runs one past the last argument. For example, INDEX(9, 1, 2)
            // gives 3, while INDEX(9, 9) gives 1.
            while (i < aArgs.length) {
                if (ComparatorUtils.equals(obArg1, aArgs[i])) {
                    break;
                }

                ++index;
                ++i;
            }

            return new Integer(index);
        }
    }
}
