/*
 * Implements the formula function that builds a Date from numeric year, month and day arguments; a
 * non-numeric or missing argument returns ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.GregorianCalendar;

public class DATE extends AbstractFunction {

	/**
	 * 返回指定日期的Date对象 year:数值，代表年份，全写，4位整数，eg 2003 month: 数值，代表月份。eg
	 * 8表示八月 day: 数值，代表日。eg 29表示29日 return: 一个Date对象
	 */
	public Object run(Object[] args) {
		if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }
		Object year = args[0];
		Object month = args[1];
		Object day = args[2];
		if (!((year instanceof Number) && (month instanceof Number) && (day instanceof Number))) {
			return Primitive.ERROR_NAME;
		}

		// The month is entered 1-based but GregorianCalendar months start at 0, so 8 becomes 7
		// (August). intValue drops fractions, and the calendar is lenient by default, so day 32
		// rolls into the next month.
		return new GregorianCalendar(((Number) year).intValue(), 
									 ((Number) month).intValue() - 1, 
									 ((Number) day).intValue()).getTime();
	}

}
