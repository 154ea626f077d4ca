/*
 * Implements the formula function that returns the day of the month of a date. A number is read as
 * a serial day count in UTC, and a Date uses the default time zone. Other values are parsed as
 * text with Date_FORMAT, then Date_FORMAT1, and finally with a pattern taken from the second
 * argument. Parse failures are logged and return ERROR_VALUE, as does a null argument.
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
 * Returns the day in a date-time stamp.
 */
public class DAY extends AbstractFunction {
    public DAY() {
        super();
    }

    /**
     * Returns the day in a date-time stamp.
     */
	public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        
        GregorianCalendar calendar;
        String pattern;
        
        // Only the first argument is read as the date; i stays 0, so args[i + 1] below is the
        // second argument.
        int i = 0;
        if (i < args.length) {
            Object obj = args[i];
            if (obj instanceof Number) { //如果是Number
                long n = ((Number)obj).longValue();
                Date d = new Date();
                // longValue drops any fraction of a day, and the whole days past serial 25569
                // become milliseconds since the epoch. Serial 25569 maps to 0 and serial 25570
                // maps to 86400000, which reads as day 2.
                d.setTime((n - 25569l) * 1000l * 24l * 60l * 60l);
                // The day is read in UTC, where the serial day starts.
                calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                calendar.setTime(d);
                return new Integer(calendar.get(Calendar.DAY_OF_MONTH));
            } else if (obj instanceof Date) {
                // A Date argument is read in the local calendar, unlike the UTC reading of serial
                // numbers.
                calendar = new GregorianCalendar();
                calendar.setTime((Date)obj);
                return new Integer(calendar.get(Calendar.DAY_OF_MONTH));
            } else if (obj == null) {
                FRContext.getLogger().log(Level.WARNING, "Parameter of Function Year is null");
                return Primitive.ERROR_VALUE;
            } else {
                try {
                    calendar = new GregorianCalendar();
                    calendar.setTime(FunctionHelper.Date_FORMAT.parse(obj.toString()));
                    return new Integer(calendar.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e0) {
                	try {
                        calendar = new GregorianCalendar();
                        calendar.setTime(FunctionHelper.Date_FORMAT1.parse(obj.toString()));
                        return new Integer(calendar.get(Calendar.DAY_OF_MONTH));
                	} catch (ParseException e02) {
                		// Without a second argument there is no pattern to try, so the first parse
                		// error is logged.
                		if (i == args.length - 1) {
                            FRContext.getLogger().log(Level.WARNING, e0.getMessage(), e0);
                            return Primitive.ERROR_VALUE;
                        }
                		// 下一个参数作为日期格式
                		obj = args[i + 1];
                		try {
							pattern = obj.toString();
							// The second argument's text becomes a SimpleDateFormat pattern for
							// the first argument, so a pattern such as dd/MM/yyyy can read text
							// that neither default format accepts.
							SimpleDateFormat format = new SimpleDateFormat(pattern);
							calendar = new GregorianCalendar();
                            calendar.setTime(format.parse(args[i].toString()));
                            return new Integer(calendar.get(Calendar.DAY_OF_MONTH));
						} catch (ParseException e) {
							// The log records the first default-format error, not the pattern
							// failure.
							FRContext.getLogger().log(Level.WARNING, e0.getMessage(), e0);
				            return Primitive.ERROR_VALUE;
						} 
                	}
                }
            }
        }
        return Primitive.ERROR_NAME;
    }
}
