/*
 * Returns the current date and time as text formatted with FunctionHelper.Time_FORMAT, ignoring
 * any arguments.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FunctionHelper;

import java.util.Calendar;

/**
 * 返回当前的日期和时间
 */
public class NOW extends AbstractFunction {
    public Object run(Object[] args) {
        // Any exception while formatting yields an empty string rather than an error value.
        try {
            Calendar calendar = Calendar.getInstance();

            return "" + FunctionHelper.Time_FORMAT.format(calendar.getTime());
        } catch (Exception ex) {
            return "";
        }
    }
}
