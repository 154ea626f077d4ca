/*
 * Extracts the calendar year from a date given as a number, a Date or text. Only the first
 * argument is examined as a date. The second argument, when present, is used only as a
 * SimpleDateFormat pattern after both FunctionHelper formats have failed to parse the text.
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
 * Get the year of a date.
 */
public class YEAR extends AbstractFunction {
    /**
     * Evaluate the function.
     * Arguements:
     * arg0:date
     * arg1:String,format of arg0
     */
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        if (args.length > 0) {
            Object DATE = args[0];
            if (DATE instanceof Number) {
                long num = ((Number) DATE).longValue();
                Date date = new Date();
                // The number is truncated to whole days, shifted by 25569 and scaled to
                // milliseconds. Reading the year in UTC keeps midnight on 1 January from showing
                // as the previous year in zones behind UTC.
                date.setTime((num - 25569L) * 1000 * 24 * 60 * 60);
                GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                gc.setTime(date);
                return new Integer(gc.get(Calendar.YEAR));
            } else if (DATE instanceof Date) {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime((Date) DATE);
                return new Integer(gc.get(Calendar.YEAR));
            } else {
                // A null argument is logged and gives ERROR_VALUE, not the ERROR_NAME used for
                // missing arguments.
                if (DATE == null) {
                    FRContext.getLogger().log(Level.WARNING, "Parameter of Function Year is null");
                    return Primitive.ERROR_VALUE;
                }
                try {
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime(FunctionHelper.Date_FORMAT.parse(DATE.toString()));
                    return new Integer(gc.get(Calendar.YEAR));
                } catch (ParseException e) {
                    // Parsing tries three patterns in order: Date_FORMAT, then Date_FORMAT1, then
                    // the caller's pattern in args[1]. Without a second argument, failure of the
                    // first two gives ERROR_VALUE.
                    try {
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.setTime(FunctionHelper.Date_FORMAT1.parse(DATE.toString()));
                        return new Integer(gc.get(Calendar.YEAR));
                    } catch (ParseException ex) {
                        if (args.length > 1) {
                            Object FORMAT = args[1];
                            try {
                                GregorianCalendar gc = new GregorianCalendar();
                                // For example, YEAR("05/2021", "MM/yyyy") reaches this step only
                                // if neither shared format parses the text, and then returns 2021.
                                gc.setTime(new SimpleDateFormat(FORMAT.toString()).parse(DATE.toString()));
                                return new Integer(gc.get(Calendar.YEAR));
                            } catch (ParseException ee) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                                return Primitive.ERROR_VALUE;
                            }
                        } else {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            return Primitive.ERROR_VALUE;
                        }
                    }
                }
            }
        }
        return Primitive.ERROR_NAME;
    }
}
