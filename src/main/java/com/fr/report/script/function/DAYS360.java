/*
 * Implements the formula function that counts the days between two dates on a calendar of twelve
 * 30-day months. Each date may be text parsed with Date_FORMAT, a Date (which is copied) or a
 * serial day number; any other value leaves that date at the current time. Day-31 values are
 * adjusted by the rule the optional third argument selects. The result is 360 per year plus 30 per
 * month plus the day difference, and it is negative when the end precedes the start.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Returns the number of days between two dates based on a 360 day year.
 */
public class DAYS360 extends AbstractFunction {
    public DAYS360() {
        super();
    }

    /**
     * Returns the number of days between two dates based on a 360 day year.
     */
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        // Slots 0 and 1 hold the two inputs and slot 2 the optional method; slot 1 is later reused
        // for the result.
        Object local[] = {
            null, null, null
        };

        local[0] = args[0];
        local[1] = args[1];


        Date d0 = new Date();
        Date d1 = new Date();

        GregorianCalendar c1 = new GregorianCalendar();
        GregorianCalendar c2 = new GregorianCalendar();

        try {
            // Only text is parsed here, and only with Date_FORMAT; an unparsable string returns
            // ERROR_NAME.
            if (local[0] instanceof String) {
                d0 = FunctionHelper.Date_FORMAT.parse("" + local[0]);
            }
            if (local[1] instanceof String) {
                d1 = FunctionHelper.Date_FORMAT.parse("" + local[1]);
            }
        } catch (ParseException e) {
            return Primitive.ERROR_NAME;
        }

        // Dates are copied, since the adjustments below move them.
        if (local[0] instanceof Date) {
            d0 = new Date(((Date) local[0]).getTime());
        }
        if (local[1] instanceof Date) {
            d1 = new Date(((Date) local[1]).getTime());
        }

        if (local[0] instanceof Number) {
            // Serial numbers map to whole days since the epoch, with serial 25569 at time 0, the
            // same mapping as the day-of-month function.
            d0.setTime((((Number)local[0]).longValue() - 25569l) * 1000l * 24l * 60l * 60l);
        }
        if (local[1] instanceof Number) {
            d1.setTime((((Number)local[1]).longValue() - 25569l) * 1000l * 24l * 60l * 60l);
        }

        c1.setTime(d0);
        c2.setTime(d1);
        // With no method argument, the same adjustments apply as for FALSE below.
        if (args.length < 3) {
            // A start on day 31 moves back one day to day 30.
            if (c1.get(Calendar.DAY_OF_MONTH) == 31) {
                d0.setTime(d0.getTime() - 86400000l);
                c1.setTime(d0);
            }
            // An end on day 31 after a start before day 30 moves forward to day 1 of the next
            // month. A start of month 0 day 10 and an end of month 2 day 31 becomes an end of
            // month 3 day 1, so 30 * 3 + (1 - 10) = 81.
            if ((c2.get(Calendar.DAY_OF_MONTH) == 31) && (c1.get(Calendar.DAY_OF_MONTH) < 30)) {
                d1.setTime(d1.getTime() + 86400000l);
                c2.setTime(d1);
            }
            // After a start on day 30, an end on day 31 moves back to day 30.
            if ((c2.get(Calendar.DAY_OF_MONTH) == 31) && (c1.get(Calendar.DAY_OF_MONTH) == 30)) {
                d1.setTime(d1.getTime() - 86400000l);
                c2.setTime(d1);
            }
        } else {
            // The method text is case-sensitive. Anything other than the strings TRUE or FALSE,
            // such as a Boolean, applies no adjustment.
            local[2] = args[2];
            if ((local[2] instanceof String) && (local[2].toString().equals("FALSE"))) {
                if (c1.get(Calendar.DAY_OF_MONTH) == 31) {
                    d0.setTime(d0.getTime() - 86400000l);
                    c1.setTime(d0);
                }
                if ((c2.get(Calendar.DAY_OF_MONTH) == 31) && (c1.get(Calendar.DAY_OF_MONTH) < 30)) {
                    d1.setTime(d1.getTime() + 86400000l);
                    c2.setTime(d1);
                }
                if ((c2.get(Calendar.DAY_OF_MONTH) == 31) && (c1.get(Calendar.DAY_OF_MONTH) == 30)) {
                    d1.setTime(d1.getTime() - 86400000l);
                    c2.setTime(d1);
                }
            }

            if ((local[2] instanceof String) && (local[2].toString().equals("TRUE"))) {
                if (c1.get(Calendar.DAY_OF_MONTH) == 31) {
                    d0.setTime(d0.getTime() - 86400000l);
                    c1.setTime(d0);
                }
                // Under TRUE, a day 31 at either end becomes day 30, whatever the other date is.
                if ((c2.get(Calendar.DAY_OF_MONTH) == 31)) {
                    d1.setTime(d1.getTime() - 86400000l);
                    c2.setTime(d1);
                }
            }
        }
        // For example, a start on day 31 adjusted to 30 and an end two months later on day 15 give
        // 30 * 2 + (15 - 30) = 45; each year of difference adds 360.
        local[1] = new Integer(360 * (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) + 30 * (c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH)) + (c2.get(Calendar.DAY_OF_MONTH) - c1.get(Calendar.DAY_OF_MONTH)));
        return local[1];
    }
}
