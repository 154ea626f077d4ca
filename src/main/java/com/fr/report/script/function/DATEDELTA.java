/*
 * Implements the formula function that shifts a date by a whole number of days and returns the new
 * Date at local midnight. The date may be a Date, or text read with FunctionHelper.Date_FORMAT and
 * then Date_FORMAT1. A non-numeric offset returns the first argument unchanged.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

public class DATEDELTA extends AbstractFunction {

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
            int date = ((Date)obj).getDate();
            // The deprecated Date constructor takes the year-minus-1900 value that getYear returns
            // and normalizes an overflowing day. Day 30 of a 31-day month plus 5 gives day 35,
            // which becomes day 4 of the next month, and a negative offset moves backward the same
            // way.
            return new Date(year, month, date + delta);
        }

        if (obj == null) {
            return Primitive.ERROR_NAME;
        }
        // Text is tried with the first format, then the second; only when both fail is ERROR_NAME
        // returned.
        try {
            Date date = FunctionHelper.Date_FORMAT.parse(obj.toString());
            int year = date.getYear();
            int month = date.getMonth();
            int dateInt = date.getDate();
            return new Date(year, month, dateInt + delta);
        } catch (ParseException ex1) {
            try {
                Date date = FunctionHelper.Date_FORMAT1.parse(obj.toString());
                int year = date.getYear();
                int month = date.getMonth();
                int dateInt = date.getDate();
                return new Date(year, month, dateInt + delta);
            } catch (ParseException ex) {
                return Primitive.ERROR_NAME;
            }
        }

    }
}
