/*
 * Script function that returns one element of an FArray by position, taking exactly two arguments:
 * the array and then the position, which starts at 1. A wrong argument count or a first argument
 * that is not an FArray gives ERROR_NAME. A position that is not an integer, or that falls outside
 * the array, is logged and gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.util.logging.Level;

/**
 * 取得数组中某个位置的元素
 */
public class GETARRAYELEMENT extends AbstractFunction {
    public GETARRAYELEMENT() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length != 2) {
            return Primitive.ERROR_NAME;
        } else {
            Object array = aValues[0];

            if (!(array instanceof FArray)) {
                return Primitive.ERROR_NAME;
            }

            try {
                FArray fArray = (FArray) aValues[0];
                // The position is read through its string form, so a Double 2.0 prints as "2.0",
                // fails parseInt and ends in the NumberFormatException branch.
                int index = Integer.parseInt(aValues[1].toString());
                return fArray.elementAt(index - 1);
            } catch (IndexOutOfBoundsException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return Primitive.ERROR_VALUE;
            }catch (NumberFormatException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return Primitive.ERROR_VALUE;
            }
        }
    }
}
