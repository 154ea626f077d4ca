/*
 * Implements the formula function that returns how much later the first date is than the second,
 * in seconds, minutes, hours, days or weeks. Each date is a Date, or text tried with Date_FORMAT
 * and then Date_FORMAT1. The unit must be one of the lowercase strings s, m, h, d or w. Exactly
 * three arguments are required; a wrong count, an unparsable date, a non-string unit or an unknown
 * unit returns ERROR_NAME, and failed parses are logged.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;

public class DATESUBDATE extends AbstractFunction {

    public DATESUBDATE() {
        super();
    }

    /**
     * 计算两个日期之间的差
     * 第三个参数为单位：s 秒，m 分钟，h 小时，d 天，w 周
     */
    public Object run(Object[] args) {
        if (args.length != 3) {
            return Primitive.ERROR_NAME;
        }

        Object first = args[0];
        Object second = args[1];
        Object unit = args[2];

        Date date1 = null;
        Date date2 = null;
        Object value = null;
        // Any exception from the first format falls through to the second; only the second
        // format's ParseException ends the call.
        if (first instanceof Date) {
            date1 = (Date) first;
        } else {
            try {
                date1 = FunctionHelper.Date_FORMAT.parse(first.toString());
            } catch (Exception e) {
                try {
                    date1 = FunctionHelper.Date_FORMAT1.parse(first.toString());
                } catch (ParseException e1) {
                    FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
                    return Primitive.ERROR_NAME;
                }
            }
        }

        if (second instanceof Date) {
            date2 = (Date) second;
        } else {
            try {
                date2 = FunctionHelper.Date_FORMAT.parse(second.toString());
            } catch (Exception e) {
                try {
                    date2 = FunctionHelper.Date_FORMAT1.parse(second.toString());
                } catch (ParseException e1) {
                    FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
                    return Primitive.ERROR_NAME;
                }
            }
        }


        if (unit instanceof String) {
            value = (String) unit;
        } else {
            return Primitive.ERROR_NAME;
        }

        if ((date1 == null) || (date2 == null) || (value == null)) {
            return Primitive.ERROR_VALUE;
        }

        // The gap is signed, so a first date earlier than the second gives negative results.
        long times = date1.getTime() - date2.getTime();

        // Division truncates toward zero, so a gap of 90 minutes gives 1 for h and a gap of -90
        // minutes gives -1. Seconds, minutes and hours are returned as Long, days and weeks as
        // Integer.
        if ("s".equals(value)) {
            long time1 = times / 1000; //相差秒
            return new Long(time1);
        } else if ("m".equals(value)) {
            long time1 = times / (60 * 1000); //相差分钟
            return new Long(time1);
        } else if ("h".equals(value)) {
            long time1 = times / (60 * 60 * 1000); //相差小时
            return new Long(time1);
        } else if ("d".equals(value)) {
            int time1 = (int) (times / (24 * 60 * 60 * 1000)); //相差天
            return new Integer(time1);
        } else if ("w".equals(value)) {
            // A week is 604,800,000 milliseconds, and the long literal keeps this product in long
            // arithmetic.
            int time1 = (int) (times / (7 * 24 * 60 * 60 * 1000l)); //相差周
            return new Integer(time1);
        } else {
            return Primitive.ERROR_NAME;
        }

    }

}
