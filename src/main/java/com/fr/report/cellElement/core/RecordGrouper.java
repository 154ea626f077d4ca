package com.fr.report.cellElement.core;

import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * [计算分组函数抽象类，用于封装对数据表的分组算法。]
 */

public abstract class RecordGrouper implements XMLable{
	/**
	 * 构造RecordGrouper
	 *
	 */
	public RecordGrouper() {
		
	}

	/**
	 * 分组
	 * @param data 表数据
	 * @param col 列数
	 * @param rows 行数组
	 * @param cal 计算环境
	 * @return 分组组合
	 */
	public Group[] group(TableData data, int col, int rows[], Calculator cal) {
		// The base grouping yields no groups; subclasses override it.
		return new Group[0];
	}

	public void readXML(Element reader) {
		
	}
	
	public void writeXML(PrintWriter writer) {
		
	}
	
	public Object clone() throws CloneNotSupportedException{
    	// Shallow copy, so any object fields in a subclass are shared with the copy.
    	return super.clone();
	}
}
