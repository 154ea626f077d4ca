/*
 * Shifts a date by a whole number of months and returns a new Date at midnight of the resulting
 * day. The date may be a Date or text read by the two FunctionHelper formats in order. A null
 * date, text neither format reads, or fewer than two arguments gives ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

/**
 * 获取将各部分参数添加到日期后获得的新日期值
 */
public class MONTHDELTA extends AbstractFunction {
    public Object run(final Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object arg1 = args[0];
        Object arg2 = args[1];

        // A month count that is not a number returns the first argument unchanged, not an error.
        if (!(arg2 instanceof Number)) {
            return arg1;
        }

        // Fractions are truncated, so 1.9 adds one month.
        int midValue = ((Number) arg2).intValue();

        if (arg1 instanceof Date) {
            int year = ((Date) arg1).getYear();
            int month = ((Date) arg1).getMonth();
            int day = ((Date) arg1).getDate();

            // The Date constructor is lenient, so a month outside 0..11 rolls over into other
            // years. For example, month 10 (November) plus 3 is 13, which is January of the next
            // year. Only year, month and day are kept.
            return new java.util.Date(year, month + midValue, day);
        } else {
            if (arg1 == null) {
                return Primitive.ERROR_NAME;
            }
            try {
                Date date = FunctionHelper.Date_FORMAT.parse(arg1.toString());
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();

                return new java.util.Date(year, month + midValue, day);
            } catch (ParseException ex) {
                try {
                    Date date = FunctionHelper.Date_FORMAT1.parse(arg1.toString());
                    int year = date.getYear();
                    int month = date.getMonth();
                    int day = date.getDate();

                    return new java.util.Date(year, month + midValue, day);
                } catch (ParseException pe) {
                    return Primitive.ERROR_NAME;
                }
            }
        }
    }
}
