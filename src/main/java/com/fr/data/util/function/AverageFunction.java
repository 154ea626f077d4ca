/*
 * Accumulates a running sum and count of the values passed to addData and returns their mean from
 * getResult, with reset clearing both for reuse.
 */
package com.fr.data.util.function;

import com.fr.report.script.core.FunctionHelper;

public class AverageFunction extends AbstractDataFunction{
	
	private double sumResult = 0.0d;
	private double countResult = 0.0d;
	
	public AverageFunction(){
		this.reset();
	}
	
	/**
	 * 重置
	 */
	public void reset(){
		sumResult = 0.0d;
		countResult = 0.0d;
	}
	
	/**
	 * 汇总数据
	 */
	public void addData(Object data){
		if (data==null) 
			return;
		if (data instanceof Number) {
			sumResult +=((Number)data).doubleValue();		
		} else if (data instanceof Boolean) {
			if (((Boolean) data).booleanValue())
				sumResult += 1;
		} else {
			try {				
				sumResult += Double.parseDouble(data.toString());
			} catch(NumberFormatException nfe) {
			}
		}
		// Every non-null value counts, even false or unparseable text that adds 0: after 4, "x"
		// and true the sum is 5, the count 3 and the mean about 1.667; with no values the result
		// is 0.
		countResult++;
	}
	
	/**
	 * 汇总求平均
	 * @return result 汇总平均结果
	 */
	public Object getResult() {
		double ldAverageValue = countResult == 0d ? 0d
				 : sumResult / countResult;
		return FunctionHelper.parsePrimitiveDouble(ldAverageValue);
	}

}
