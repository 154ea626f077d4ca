/*
 * Implements the formula function that counts its non-empty arguments, expanding each FArray
 * argument to its element count.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

/**
 * COUNT(value1, value2, …)
 * 计算参数中非空值的个数，数组参数按其元素个数计。
 */
public class COUNT extends AbstractFunction {

	public Object run(Object[] args) {
		int count = 0;
		for (int i = 0; i < args.length; i++) {
			// Java nulls and Primitive.NULL both count as 0, so arguments 1, a 3-element array and
			// Primitive.NULL total 1 + 3 + 0 = 4.
			if (args[i] != null) {
				count += parseObjectCount(args[i]);
			}
		}
		return new Integer(count);
	}

	/**
	 * 单个参数计入的个数：数组为其长度，Primitive.NULL 为 0，其余为 1
	 */
	private int parseObjectCount(Object obj) {
		// Array elements are not inspected; every element counts toward the length, empty or not.
		if (obj instanceof FArray) {
			return ((FArray) obj).length();
		} else if (obj == Primitive.NULL) {
			return 0;
		}
		return 1;
	}
}
