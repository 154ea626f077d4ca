/*
 * Implements the formula function that returns the hyperbolic cosine of a numeric argument;
 * non-numbers return ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

/**
 * COSH(弧度角)
 * 计算双曲余弦值
 */
public class COSH extends AbstractFunction {
	
	public Object run(Object[] args) {
		if (args.length < 1) {
		    return Primitive.ERROR_NAME;
		}
		
		Object radian = args[0];
		
		if (radian instanceof Number) {
			double value = ((Number)radian).doubleValue();
			// The value is the mean of e to the minus x and e to the x. For x = 0 this is (1 + 1)
			// / 2 = 1, and x and -x give the same value.
			return FunctionHelper.parsePrimitiveDouble((Math.pow(Math.E, -value) + Math.pow(Math.E, value)) / 2);
		} else {
			return Primitive.ERROR_NAME;
		}
    }

}
