package com.fr.report.script.core;

import com.fr.base.FRContext;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

public class FunctionHelper {
    /**
     * SimpleDateFormat is not thread-safe, and these shared static instances are used by report
     * calculations on many threads, so their parse and format are synchronized.
     */
    public static DateFormat Date_FORMAT = new SynchronizedDateFormat("yyyy/MM/dd");
    public static DateFormat Date_FORMAT1 = new SynchronizedDateFormat("yyyy-MM-dd");
    public static DateFormat DateTime_FORMAT = new SynchronizedDateFormat("yyyy/MM/dd HH:mm:ss");
    public static DateFormat DateTime_FORMAT1 = new SynchronizedDateFormat("yyyy-MM-dd HH:mm:ss");
    public static DateFormat Time_FORMAT = new SynchronizedDateFormat("HH:mm:ss");

    private FunctionHelper() {
    }

    /**
     * Tries slash form first, then dash form; returns null and logs a warning when neither
     * matches.
     */
    public static Date defaultDateParse(String s) {
        try {
            return Date_FORMAT.parse(s);
        } catch (ParseException e) {
            try {
                return Date_FORMAT1.parse(s);
            } catch (ParseException e1) {
                FRContext.getLogger().log(Level.WARNING, 
                                          s + " can't be parsed to Date");
            }
        }
        return null;
    }

    /**
     * Whole values become Integer, e.g. 3.0 gives 3 and 3.5 stays Double; values outside int range
     * clamp on the cast, fail the comparison and stay Double.
     */
    public static Object parsePrimitiveDouble(double doublevalue) {
        int intvalue = (int)doublevalue;
        if (intvalue == doublevalue) {
            return new Integer(intvalue);
        }
        return new Double(doublevalue);
    }

    /**
     * The numbers that SUM, PRODUCT and AVERAGE read from their arguments, arrays element by
     * element: numbers, TRUE as 1 and FALSE as 0, and numeric texts, each a Double. Nulls and
     * other texts are left out.
     */
    public static List numbersOf(Object[] args) {
        List numbers = new ArrayList();
        addNumbers(new FArray(args), numbers);
        return numbers;
    }

    private static void addNumbers(Object obj, List numbers) {
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            for (int i = 0, len = array.length(); i < len; i++) {
                addNumbers(array.elementAt(i), numbers);
            }
        } else if (obj instanceof Number) {
            numbers.add(new Double(((Number) obj).doubleValue()));
        } else if (obj instanceof Boolean) {
            numbers.add(new Double(((Boolean) obj).booleanValue() ? 1.0 : 0.0));
        } else if (obj != null) {
            try {
                numbers.add(Double.valueOf(obj.toString()));
            } catch (NumberFormatException nfe) {
                // a text that is no number
            }
        }
    }

    /**
     * A SimpleDateFormat whose parsing and formatting, which all go through these two methods,
     * run one at a time.
     */
    public static class SynchronizedDateFormat extends SimpleDateFormat {
        public SynchronizedDateFormat(String pattern) {
            super(pattern);
        }

        public SynchronizedDateFormat(String pattern, Locale locale) {
            super(pattern, locale);
        }

        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }

        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    }
}
