package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * [选记录过程属性对象，指定选定记录的规则。]
 */

public class SelectCount implements Serializable, Cloneable{
	/**
	 * Selection mode codes stored in the type attribute, with TOP as the default.
	 */
	public static final int TOP = 1;//取前
	public static final int BOTTOM = 2;//取后
	public static final int ODD = 3;//取奇数
	public static final int EVEN = 4;//取偶数
	public static final int SPECIFY = 5;//指定行
	private int type = TOP;//选择方式，默认取前
	private String formulaCount = null;//个数公式
	private String serial = null;

	/**
	 * 构造SelectCont
	 *
	 */
	public SelectCount() {
		
	}

	/**
	 * 取取值方式
	 * @return 取值方式
	 */	
	public int getType() {
		return this.type;
	}

	/**
	 * 设置取值方式
	 * @param t 取值方式
	 */	
	public void setType(int t) {
		this.type = t;
	}

	/**
	 * 取个数公式
	 * @return 个数公式
	 */	
	public String getFormulaCount() {
		return this.formulaCount;
	}

	/**
	 * 设置个数公式
	 * @param formula 个数公式
	 */	
	public void setFormulaCount(String formula) {
		this.formulaCount = formula;
	}
	
	/**
	 * 取序列号
	 * @return 序列号
	 */	
	public String getSerial() {
		return serial;
	}

	/**
	 * 设置序列号
	 * @param string 序列号
	 */
	public void setSerial(String string) {
		serial = string;
	}

    /**
     *	克隆
     *	@return 克隆
     */
    public Object clone() throws CloneNotSupportedException{
    	// Shallow copy. The fields are an int and strings, so nothing mutable is shared.
    	return super.clone();
    }
	
	/**
	 * 处理XML
	 * @param tag XML标签
	 */
	public void readXML(Element tag) {
		String value;
		if ((value = BaseUtils.getAttrValue(tag, "type")) != null) {
			// A non-numeric type throws NumberFormatException. Missing attributes keep their
			// current values.
			this.setType(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(tag, "count")) != null) {
			this.setFormulaCount(value);
		}
		if ((value = BaseUtils.getAttrValue(tag, "serial")) != null) {
			this.setSerial(value);
		}
	}

	/**
	 * 输出XML
	 * @param out 输出流
	 */
	public void writeXML(PrintWriter out) {
		out.print("<SelectCount");
		// TOP is left out as the default, so an element without type reads back as TOP on a fresh
		// object.
		if (this.type != TOP) {
			out.print(" type=\"" + this.getType() + "\"");
		}
		if (this.formulaCount != null) {
			out.print(" count=\"" + BaseXMLUtils.xmlAttrEncode(this.getFormulaCount()) + "\"");
		}
		if (this.serial != null) {
			out.print(" serial=\"" + BaseXMLUtils.xmlAttrEncode(this.getSerial()) + "\"");
		}
		out.print(" />");
	}
}
