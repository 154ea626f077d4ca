/*
 * Implements the formula function that returns the absolute difference between two dates, in a
 * unit named by the third argument. Each date may be a Date, or text parsed with
 * FunctionHelper.Date_FORMAT only. Both dates are loaded into calendars so the unit branches can
 * compare fields. A non-string unit or an unparsable date returns ERROR_NAME, while an unknown
 * unit string leaves the difference at 0.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;

public class DATEDIF extends AbstractFunction {
    @Override
    public Object run(Object[] args) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }
        if (args[2] instanceof String) { //第三个参数是字符串
            try {
                Date d1 = null;
                Date d2 = null;
                if (args[0] instanceof Date) { //第一个参数是Date
                    d1 = (Date) args[0];
                } else {  //第一个参数只能是字符串
                    d1 = FunctionHelper.Date_FORMAT.parse("" + args[0]);
                }
                if (args[1] instanceof Date) {
                    d2 = (Date) args[1];
                } else {
                    d2 = FunctionHelper.Date_FORMAT.parse("" + args[1]);
                }
                int diff = 0;
                GregorianCalendar gc1 = new GregorianCalendar();
                gc1.setTime(d1);
                GregorianCalendar gc2 = new GregorianCalendar();
                gc2.setTime(d2);
                // Unit strings are matched case-sensitively, and each branch assigns diff, so only
                // the matching branch shapes the result.
                if (args[2].equals("D")) {  // 两个日期间的日期差数
                    // Whole days are taken from the millisecond gap and truncated, so a gap of 36
                    // hours gives 1.
                    diff = (int) ((d1.getTime() - d2.getTime()) / 86400000);
                    diff = Math.abs(diff);
                }
                if (args[2].equals("M")) {  // 两个日期间的月份差数
                    if (gc1.get(Calendar.YEAR) == gc2.get(Calendar.YEAR) && gc1.get(Calendar.MONTH) == gc2.get(Calendar.MONTH)) {
                        diff = 0;
                    } else {
                        // Only the whole months strictly between the two months are counted, and
                        // days are ignored. Month 0 and month 3 of the same year give 3 - 1 = 2,
                        // and adjacent months give 0.
                        diff = Math.abs((gc1.get(Calendar.YEAR) - gc2.get(Calendar.YEAR)) * 12 + gc1.get(Calendar.MONTH) - gc2.get(Calendar.MONTH)) - 1;
                    }
                }
                if (args[2].equals("Y")) {  //两个日期间的整年差数
                    // Only calendar years are compared, so the last day of one year and the first
                    // day of the next already differ by 1.
                    diff = Math.abs(gc1.get(Calendar.YEAR) - gc2.get(Calendar.YEAR));
                }
                if (args[2].equals("MD")) {  //两个日期中的日差数，忽略日期中的年和月
                    // Day-of-month values are compared directly, so day 5 and day 20 of any months
                    // give 15.
                    diff = Math.abs(gc1.get(Calendar.DAY_OF_MONTH) - gc2.get(Calendar.DAY_OF_MONTH));
                }
                if (args[2].equals("YM")) {  //两个日期中的月差数，忽略日期中的年同日
                    diff = Math.abs(gc1.get(Calendar.MONTH) - gc2.get(Calendar.MONTH));
                }
                if (args[2].equals("YD")) {  //两个日期间的天差数，忽略日期中的年
                    // Day-of-year numbers are compared as they are, so the same calendar day after
                    // February can differ by 1 when only one of the years is a leap year.
                    diff = Math.abs(gc1.get(Calendar.DAY_OF_YEAR) - gc2.get(Calendar.DAY_OF_YEAR));
                }
                return new Integer(diff);
            } catch (ParseException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return Primitive.ERROR_NAME;
    }

}
