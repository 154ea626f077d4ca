/*
 * Implements the formula function that returns the cosine of a numeric argument taken as radians,
 * passing the result through FunctionHelper.parsePrimitiveDouble.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

/**
 * COS(弧度角)
 * 计算余弦值
 */
public class COS extends AbstractFunction {
	
	public Object run(Object[] args) {
		if (args.length < 1) {
		    return Primitive.ERROR_NAME;
		}
		
		Object radian = args[0];
		
		// Only Number instances are accepted, so a numeric string still returns ERROR_NAME.
		if (radian instanceof Number) {
			return FunctionHelper.parsePrimitiveDouble(Math.cos(
					((Number)radian).doubleValue()));
		} else {
			return Primitive.ERROR_NAME;
		}
    }

}
