/*
 * Script function that returns the hour of day from the first argument that is not a Number. A
 * Date is read through a GregorianCalendar. Any other non-null value is turned to text and parsed,
 * using the next argument as a SimpleDateFormat pattern when one follows and
 * FunctionHelper.Time_FORMAT otherwise. A null or blank value returns an empty string, and a
 * failed parse is logged before the loop moves on. ERROR_NAME is returned when no argument yields
 * an hour.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;

public class HOUR extends AbstractFunction {
    public HOUR() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object tmpValue = null;

            for (int i = 0; i < aValues.length; i++) {
                Object builder = aValues[i];

                // Numbers are passed over, so with arguments 5 and a Date the hour comes from the
                // Date.
                if (!(builder instanceof Number)) {
                    if (builder instanceof Date) {
                        Calendar ca = new GregorianCalendar();
                        ca.setTime((Date) builder);

                        return new Integer(ca.get(Calendar.HOUR_OF_DAY));
                    } else {
                        try {
                            if (builder == null) {
                                return "";
                            }

                            String e = "" + builder;

                            if (e.trim().length() <= 0) {
                                return "";
                            }

                            DateFormat dateformat = FunctionHelper.Time_FORMAT;

                            // For example, HOUR("14:05", "HH:mm") parses with the pattern HH:mm
                            // and gives 14. If that parse fails, the next pass treats the pattern
                            // argument itself as a value.
                            if (i < aValues.length - 1) {
                                Object d = aValues[i + 1];

                                dateformat = new SimpleDateFormat("" + d);
                            }

                            Date date = dateformat.parse(e);
                            Calendar cal = new GregorianCalendar();

                            cal.setTime(date);

                            // HOUR_OF_DAY runs 0 to 23 in the calendar's default time zone.
                            return new Integer(cal.get(Calendar.HOUR_OF_DAY));
                        } catch (ParseException ex) {
                            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                        }
                    }
                }
            }

            return Primitive.ERROR_NAME;
        }
    }
}
