/*
 * Implements the formula function that returns the date with a given day number in a year,
 * counting from 1. The year comes from a number taken as the full year, from a Date, or from text
 * parsed with Date_FORMAT and then Date_FORMAT1. A non-numeric day returns the first argument
 * unchanged.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

public class DATEINYEAR extends AbstractFunction {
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

        if (obj instanceof Number) {
            int year = ((Number)obj).intValue();
            // A plain number is a full year, so 1900 is subtracted for the Date constructor.
            // January is month 0 and the day carries over, so day 32 gives February 1.
            return new Date(year-1900, 0, delta);
        }

        if (obj instanceof Date) {
            int year = (((Date)obj)).getYear();
            // getYear already returns the offset year, so nothing is subtracted here.
            return new Date(year, 0, delta);
        }

        try {
            Date date = FunctionHelper.Date_FORMAT.parse(obj.toString());
            int year = date.getYear();
            return new Date(year, 0, delta);
        } catch (ParseException e) {
            try {
                Date date = FunctionHelper.Date_FORMAT1.parse(obj.toString());
                int year = date.getYear();
                return new Date(year, 0, delta);
            } catch (ParseException ex) {
                return Primitive.ERROR_NAME;
            }
        }

    }
}
