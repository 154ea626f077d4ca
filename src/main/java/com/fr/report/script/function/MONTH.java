/*
 * Returns the month number, 1 to 12, of its first argument, which may be a serial day number, a
 * Date, or text read with up to three formats in turn. Serial numbers become epoch milliseconds
 * and are read in UTC, while Date and text inputs are read in the default time zone. A null
 * argument, or text that no format can read, gives ERROR_VALUE and logs a warning.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * 根据日期得到月份
 */
public class MONTH extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        if (args.length > 0) {
            Object arg = args[0];

            if (arg instanceof Number) {
                // The fractional part is dropped, so a time of day inside the serial never changes
                // the month.
                long time = ((Number) arg).longValue();

                // Example: serial 25600 is 31 days after the base, or 31 * 86,400,000 ms, which
                // lands on 1 February, so the result is 2.
                Date date = new Date();
                // 25569 是 1970-01-01 对应的日期序号
                date.setTime((time - 25569L) * 1000L * 24L * 60L * 60L);

                // The month is read in UTC, where the serial day starts.
                GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                calendar.setTime(date);
                // Calendar.MONTH counts January as 0, hence the + 1.
                return new Integer(calendar.get(Calendar.MONTH) + 1);
            } else if (arg instanceof Date) {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime((Date) arg);
                return new Integer(calendar.get(Calendar.MONTH) + 1);
            } else if (arg == null) {
                FRContext.getLogger().log(Level.WARNING, "Parameter of Function Year is null");
                return Primitive.ERROR_VALUE;
            } else {
                try {
                    GregorianCalendar calendar = new GregorianCalendar();
                    // The two FunctionHelper formats are tried in order. The optional second
                    // argument is used as a SimpleDateFormat pattern only when both of them throw.
                    calendar.setTime(FunctionHelper.Date_FORMAT.parse(arg.toString()));
                    return new Integer(calendar.get(Calendar.MONTH) + 1);
                } catch (ParseException pe) {
                    try {
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(FunctionHelper.Date_FORMAT1.parse(arg.toString()));
                        return new Integer(calendar.get(Calendar.MONTH) + 1);
                    } catch (ParseException pe1) {
                        //有format
                        if (args.length > 1) {
                            Object format = args[1];
                            try {
                                GregorianCalendar calendar = new GregorianCalendar();
                                // The pattern is built on each call from the argument's text. For
                                // example, "dd/MM" reads "05/03" as the third month and gives 3.
                                calendar.setTime((new SimpleDateFormat(format.toString())).parse(arg.toString()));
                                return new Integer(calendar.get(Calendar.MONTH) + 1);
                            } catch (ParseException pe2) {
                                // The warning carries the exception from the first format attempt.
                                FRContext.getLogger().log(Level.WARNING, pe.getMessage(), pe);
                                return Primitive.ERROR_VALUE;
                            }
                        }
                        FRContext.getLogger().log(Level.WARNING, pe.getMessage(), pe);
                        return Primitive.ERROR_VALUE;
                    }
                }
            }
        }
        return Primitive.ERROR_NAME;
    }
}
