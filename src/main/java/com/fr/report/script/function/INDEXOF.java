/*
 * Script function that takes exactly two arguments and reads one item from the first by an Integer
 * position. For an FArray the position starts at 1. For anything else, the first argument's string
 * form is used with positions starting at 0, and the result is a Character. A wrong argument
 * count, a position that is not an Integer, or an out-of-range position gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

public class INDEXOF extends AbstractFunction {
    public INDEXOF() {
    }

    public Object run(Object[] aArgs) {
        if (aArgs.length < 2) {
            return Primitive.ERROR_VALUE;
        } else if (aArgs.length > 2) {
            return Primitive.ERROR_VALUE;
        } else {
            Object o = aArgs[0];
            Object index = aArgs[1];
            String str = o.toString();

            if (index instanceof Integer) {
                int i = ((Integer) index).intValue();
                char[] c;

                if (o instanceof FArray) {
                    FArray farray = (FArray) o;

                    if (i >= 1 && i <= farray.length()) {
                        return farray.elementAt(i - 1);
                    } else {
                        return Primitive.ERROR_VALUE;
                    }
                } else {
                    c = str.toCharArray();
                }

                // This position starts at 0, so INDEXOF("abc", 0) gives 'a', whereas an FArray
                // needs 1 for its first element.
                if (i >= 0 && i < c.length) {
                    char sc = c[i];

                    return new Character(sc);
                } else {
                    return Primitive.ERROR_VALUE;
                }
            } else {
                return Primitive.ERROR_VALUE;
            }
        }
    }
}
