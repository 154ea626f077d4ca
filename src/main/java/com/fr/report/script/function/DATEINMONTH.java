/*
 * Implements the formula function that returns the date with a given day number in the same month
 * as the input date, at local midnight. The input may be a Date, or text parsed with Date_FORMAT
 * and then Date_FORMAT1. A non-numeric day returns the first argument unchanged.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

public class DATEINMONTH extends AbstractFunction {
    @Override
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object obj = args[0];
        Object obj1 = args[1];

        if (!(obj1 instanceof Number)) {
            return obj;
        }
        int delta = ((Number)obj1).intValue();

        if (obj instanceof Date) {
            int year = ((Date)obj).getYear();
            int month = ((Date)obj).getMonth();
            // The Date constructor normalizes the day, so day 0 gives the last day of the previous
            // month and day 32 spills into the next month. getYear already holds the year minus
            // 1900 that the constructor expects.
            return new Date(year, month, delta);
        }

        // This is reached only for non-Date input; text that neither format parses returns
        // ERROR_NAME.
        try {
            Date date = FunctionHelper.Date_FORMAT.parse(obj.toString());
            int year = date.getYear();
            int month = date.getMonth();
            return new Date(year, month, delta);
        } catch (ParseException ex1) {
            try {
                Date date = FunctionHelper.Date_FORMAT1.parse(obj.toString());
                int year = date.getYear();
                int month = date.getMonth();
                return new Date(year, month, delta);
            } catch (ParseException ex) {
                return Primitive.ERROR_NAME;
            }
        }

    }
}
