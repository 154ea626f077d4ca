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
 * Get the week day of a date.
 */
public class WEEKDAY extends AbstractFunction {

    /**
     * Evaluate the function.
     */
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        // Arguments are tried in order; the first that is a Number, a Date or a parsable date
        // string decides the result.
        for (int i = 0; i < args.length; i++) {
            Object DATE = args[i];
            if (DATE instanceof Number) {
                long num = ((Number) DATE).longValue();
                Date date = new Date();
                // 25569 is the serial day number of 1970-01-01, so a serial is converted to epoch
                // milliseconds; e.g. 25570 gives one day after the epoch. Fractional parts are
                // dropped by longValue.
                date.setTime((num - 25569L) * 1000 * 24 * 60 * 60);
                GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                gc.setTime(date);
                // DAY_OF_WEEK runs 1 (Sunday) to 7, so the result is 0 for Sunday through 6 for
                // Saturday, in UTC, where the serial day starts.
                return new Integer(gc.get(Calendar.DAY_OF_WEEK) - 1);
            } else if (DATE instanceof Date) {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime((Date) DATE);
                return new Integer(gc.get(Calendar.DAY_OF_WEEK) - 1);
            } else {
                try {
                    Date date = FunctionHelper.Date_FORMAT.parse(DATE + "");
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime(date);
                    return new Integer(gc.get(Calendar.DAY_OF_WEEK) - 1);
                } catch (ParseException e) {
                    // not a date, try the next argument
                }
            }
        }
        // Reached when no argument could be read as a date.
        return Primitive.ERROR_NAME;
    }

}
