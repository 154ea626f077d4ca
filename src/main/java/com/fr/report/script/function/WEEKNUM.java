/*
 * Returns the week of the year for the first argument that is a number, a Date or text that
 * FunctionHelper.Date_FORMAT can parse. Text that fails to parse is skipped, and ERROR_NAME is
 * returned when no argument gives a date.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Get the week number in the year of a date.
 */
public class WEEKNUM extends AbstractFunction {

    /**
     * Evaluate the function.
     */
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        for (int i = 0; i < args.length; i++) {
            Object DATE = args[i];
            if (DATE instanceof Number) {
                long num = ((Number) DATE).longValue();
                Date date = new Date();
                // The number is truncated to whole days and shifted by 25569 before being scaled
                // to milliseconds, so 25569 maps to time 0 and 25576 to seven days later. The week
                // is then read in UTC.
                date.setTime((num - 25569L) * 1000 * 24 * 60 * 60);
                GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                gc.setTime(date);
                return new Integer(gc.get(Calendar.WEEK_OF_YEAR));
            } else if (DATE instanceof Date) {
                // Dates and parsed text use the default time zone instead, so their result follows
                // the local calendar.
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime((Date) DATE);
                return new Integer(gc.get(Calendar.WEEK_OF_YEAR));
            } else {
                try {
                    Date date = FunctionHelper.Date_FORMAT.parse(DATE + "");
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime(date);
                    return new Integer(gc.get(Calendar.WEEK_OF_YEAR));
                } catch (ParseException e) {
                    // not a date, try the next argument
                }
            }
        }
        return Primitive.ERROR_NAME;
    }

}
