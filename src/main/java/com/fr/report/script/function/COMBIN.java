/*
 * Implements the formula function that counts the ways to choose some items from a total and
 * returns the count as a Long. Both arguments must be whole, non-negative numbers, and the chosen
 * count may not exceed the total; otherwise the result is ERROR_VALUE. Non-numeric arguments
 * return ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * COMBIN(正整数个数, 被取出的正整数个数)
 * 计算给定数目的正整数组合
 */
public class COMBIN extends AbstractFunction {
	
	public Object run(Object[] args) {
		if (args.length < 2) {
		    return Primitive.ERROR_NAME;
		}
		
		Object number = args[0];
		Object numberChosen = args[1];
		
		if (!(number instanceof Number) || !(numberChosen instanceof Number)) {
			return Primitive.ERROR_NAME;
		}
		
		double n1 = ((Number)number).doubleValue();
		int number1 = ((Number)number).intValue();
		double n2 = ((Number)numberChosen).doubleValue();
		int number2 = ((Number)numberChosen).intValue();
		
		// Comparing each double with its int truncation rejects fractions, so 5.5 fails because
		// 5.5 - 5 is not 0.
		if (number1 < number2 || number1 < 0 || number2 < 0 
				|| n1 - number1 != 0 || n2 - number2 != 0) {
			return Primitive.ERROR_VALUE;
		}
		
		return new Long(combination(number1, number2));
    }
	
	/**
	 * 组合数，逐项相乘再相除，避免先算阶乘导致溢出
	 * 
	 * @param total
	 * 		正整数个数
	 * @param chosen
	 * 		被取出的个数
	 * @return
	 * 		组合数
	 */
	private long combination(int total, int chosen) {
		long result = 1;
		for (int i = 1; i <= chosen; i++) {
			// After step i, result holds C(total - chosen + i, i), so every division is exact. For
			// total 5 and chosen 2, i=1 gives 4/1 = 4 and i=2 gives 4*5/2 = 10. A chosen count of
			// 0 skips the loop and returns 1.
			result = result * (total - chosen + i) / i;
		}
		return result;
	}

}
