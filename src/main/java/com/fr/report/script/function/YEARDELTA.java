/*
 * Shifts a date by a whole number of years. It accepts a Date or text in either FunctionHelper
 * date format and returns a new Date at local midnight on the same month and day.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

/**
 * Get the date which is the specified number of years
 * before or after the given date.
 */
public class YEARDELTA extends AbstractFunction {

    /**
     * Evaluate the function.
     */
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object DATE = args[0];
        Object DAYS = args[1];
        // A non-numeric year count returns the first argument unchanged, whereas a null or
        // unparseable date gives ERROR_NAME.
        if (!(DAYS instanceof Number)) {
            return DATE;
        }
        int d = ((Number) DAYS).intValue();
        if (DATE instanceof Date) {
            int yy = ((Date) DATE).getYear();
            int mm = ((Date) DATE).getMonth();
            int dd = ((Date) DATE).getDate();
            // The deprecated Date(year, month, day) constructor is lenient, so 29 February plus
            // one year rolls to 1 March. A count of 1.9 is truncated to 1 by intValue.
            return new Date(yy + d, mm, dd);
        } else {
            if (DATE == null) {
                return Primitive.ERROR_NAME;
            }
            try {
                // Strings are tried against Date_FORMAT first, then Date_FORMAT1.
                Date date = FunctionHelper.Date_FORMAT.parse(DATE.toString());
                int yy = date.getYear();
                int mm = date.getMonth();
                int dd = date.getDate();
                return new Date(yy + d, mm, dd);
            } catch (ParseException e) {
                try {
                    Date date = FunctionHelper.Date_FORMAT1.parse(DATE.toString());
                    int yy = date.getYear();
                    int mm = date.getMonth();
                    int dd = date.getDate();
                    return new Date(yy + d, mm, dd);
                } catch (ParseException ex) {
                    return Primitive.ERROR_NAME;
                }
            }
        }
    }


}
