/*
 * Implements the formula function that converts a date to its millisecond count since the Java
 * epoch, returned as a Long. A Date is used directly. Any other argument is read through its text
 * with Date_FORMAT and then Date_FORMAT1, and ERROR_NAME is returned only when both fail.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;

public class DATETONUMBER extends AbstractFunction {
    @Override
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object obj = args[0];

        if (obj instanceof Date) {
            return new Long(((Date) obj).getTime());
        }

        try {
            Date date = FunctionHelper.Date_FORMAT.parse(obj.toString());
            return new Long(date.getTime());
        } catch (ParseException e) {
            try {
                Date date = FunctionHelper.Date_FORMAT1.parse(obj.toString());
                return new Long(date.getTime());
            } catch (ParseException ex) {
                return Primitive.ERROR_NAME;
            }
        }
    }
}
