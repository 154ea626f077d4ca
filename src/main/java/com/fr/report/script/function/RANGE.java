/*
 * Builds an FArray of Integers running from start through end in steps of step. Each argument's
 * text is parsed as an int, and IntList.range receives an end bound moved one past the last wanted
 * value, in the step's direction.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.util.logging.Level;

/**
 * 列出从Start按Step间隔到End大的值.无Start参数默认为1.step默认为1
 * range(10);  ->  1 2 3 4 5 6 7 8 9 10
 * range(1,4);  ->  1 2 3 4
 * range(5,10);  ->  5 6 7 8 9 10
 * range(1,4,2);  ->  1 3
 */
public class RANGE extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        int start = 1, end = 1, step = 1;

        try {
            if (args.length == 1) {
                // With one argument, that argument is the last value and start stays 1, so
                // range(10) passes start 1, end 11 and step 1.
                end = Integer.parseInt(args[0].toString()) + 1;
            } else if (args.length >= 2) {
                if (args.length > 2) {
                    // The step is read before end because its sign decides whether end is moved up
                    // or down; range(10, 6, -2) passes end 5.
                    step = Integer.parseInt(args[2].toString());
                }
                start = Integer.parseInt(args[0].toString());
                end = Integer.parseInt(args[1].toString()) + (step > 0 ? 1 : -1);
            }
        } catch (NumberFormatException ex) {
            // Text that is not an int, such as "2.5", gives ERROR_VALUE.
            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            return Primitive.ERROR_VALUE;
        }

        // A zero step is refused before IntList.range is called.
        if (step == 0) {
            return Primitive.ERROR_VALUE;
        }
        int[] intArr = IntList.range(start, end, step);
        Integer[] objArr = new Integer[intArr.length];

        for (int i = 0; i < intArr.length; i++) {
            objArr[i] = new Integer(intArr[i]);
        }
        return new FArray(objArr);
    }
}
