/*
 * Implements the formula function that returns a given weekday of the week containing the input
 * date, with weeks running Monday to Sunday. The date is a Date, or text parsed with Date_FORMAT
 * and then Date_FORMAT1. A non-numeric weekday returns the first argument unchanged.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DATEINWEEK extends AbstractFunction {
    @Override
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object obj = args[0];
        Object obj1 = args[1];

        if (!(obj1 instanceof Number)) {
            return obj;
        }
        int delta = ((Number)obj1).intValue();

        Date date = null;
        if (obj instanceof Date) {
            date = (Date)obj;
        } else {
            try {
                date = FunctionHelper.Date_FORMAT.parse(obj.toString());
            } catch (ParseException e) {
                try {
                    date = FunctionHelper.Date_FORMAT1.parse(obj.toString());
                } catch (ParseException ex) {
                    // date 保持为 null，下面返回 ERROR_NAME
                }
            }
        }

        // date is null here only when both formats rejected the text.
        if (date == null) {
            return Primitive.ERROR_NAME;
        }

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // 星期一为 1，星期日为 7
        int monthDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (monthDay == 0) {
            monthDay = 7;
        }

        // Subtracting monthDay steps back to the Sunday before the week, so adding delta picks a
        // weekday. For a Wednesday (3) with delta 1 the result is day - 2, that week's Monday. The
        // calendar gives the full year, so 1900 is taken off for the Date constructor, and
        // out-of-range days roll into the adjacent month.
        return new Date(year - 1900, month, day + delta - monthDay);
    }
}
