/*
 * Implements the formula function that packs all of its arguments, in order, into a new
 * one-dimensional FArray.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FArray;

/**
 * CONCAT2ARRAY(num1, num2, …)	支持可变参数 <br>
 * 将多个值组成一个一维列表
 */
public class CONCAT2ARRAY extends AbstractFunction {
	
	public Object run(Object[] args) {
		FArray arry = new FArray();
		// Every argument, null included, is passed to add, and a call with no arguments returns an
		// empty array.
		for (int i = 0; i < args.length; i++) {
			arry.add(args[i]);
		}
		return arry;
	}

}
