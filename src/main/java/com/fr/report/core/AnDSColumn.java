package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.cellElement.TableDataColumn;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * <code>AnDSColumn</code>是关联字段（数据集 字段）的封装类.
 * 
 */
public class AnDSColumn implements Serializable, Cloneable {
	private String dsName;
	private TableDataColumn column;

	/**
	 * 返回关联的 数据集名称.
	 * @return Return the dsName
	 */
	public String getDsName() {
		return this.dsName;
	}

	/**
	 * 设置关联的 数据集名称.
	 * @param dsName The String to set.
	 */
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	/**
	 * 返回关联的 字段对象.
	 * @return Returns the column.
	 */
	public TableDataColumn getColumn() {
		return this.column;
	}

	/**
	 * 设置 关联的 字段对象.
	 * @param column The TableDataColumn to set.
	 */
	public void setColumn(TableDataColumn column) {
		this.column = column;
	}

	/**
	 * 用于显示列名
	 */
	public String toString(){
		
		// A null dsName or column prints as "null".
		return dsName+"."+column;
		
	}
	
	/**
	 * 输出XML
	 * @param writer 输出设备
	 */
	public void writeXML(PrintWriter writer) {
		// begin tag name
		writer.print("<AnDSColumn");
		//dsName
		writer.print(" dsName=\"" + BaseXMLUtils.xmlAttrEncode(dsName) + "\"");

		//TableDataColumn attr
		TableDataColumn.writeXML(writer, column);

		//end of tag name. A hole in the tag
		writer.print(" />");
	}

	/**
	 * 读取XML
	 * @param element XML节点
	 */
	public void readXML(Element element) {
		String dsNameVal = BaseUtils.getAttrValue(element, "dsName");
		// A missing dsName attribute keeps the current value instead of clearing it.
		if (dsNameVal != null) {
			this.setDsName(dsNameVal);
		}

		//TableDataColumn attr
		column = TableDataColumn.readXML(element);
	}


}
