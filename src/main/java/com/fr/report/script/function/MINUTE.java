/*
 * Script function that reads the minute from its first usable argument. A Date is read through a
 * GregorianCalendar, and any other non-null value is turned to text and parsed. That text is
 * parsed with the next argument as a SimpleDateFormat pattern when one follows, and with
 * FunctionHelper.Time_FORMAT otherwise. A null or blank value returns an empty string. A failed
 * parse is logged and the loop tries the next argument, returning ERROR_NAME when none yields a
 * minute.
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

/**
 * 返回分钟部分。数值为0到59。
 */
public class MINUTE extends AbstractFunction {
    public MINUTE() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object tmpValue = null;

            for (int i = 0; i < aValues.length; i++) {
                Object builder = aValues[i];

                // A Number is not skipped here but goes to text parsing, so MINUTE(5) tries to
                // parse "5".
                if (builder instanceof Date) {
                    Calendar ca = new GregorianCalendar();

                    ca.setTime((Date) builder);

                    return new Integer(ca.get(Calendar.MINUTE));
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

                        // For example, MINUTE("09:41", "HH:mm") gives 41. If that parse fails, the
                        // pattern argument is tried next as a value with Time_FORMAT.
                        if (i < aValues.length - 1) {
                            Object d = aValues[i + 1];

                            dateformat = new SimpleDateFormat("" + d);
                        }

                        Date date = dateformat.parse(e);
                        Calendar cal = new GregorianCalendar();

                        cal.setTime(date);

                        return new Integer(cal.get(Calendar.MINUTE));
                    } catch (ParseException ex) {
                        FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                    }
                }
            }

            return Primitive.ERROR_NAME;
        }
    }
}
