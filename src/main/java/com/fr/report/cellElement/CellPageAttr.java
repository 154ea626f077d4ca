/*
 * Holds a cell's paging flags (forced page breaks before or after its row or column, plus the
 * repage and repeat flags) and moves them to and from XML. readXML only overwrites flags whose
 * attributes are present. writeXML emits only flags that differ from the defaults, so a fresh
 * instance read from its own output ends with the same values.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 单元格分页属性，保存一些跟分页相关的属性，如单元格前后是否强制分页，在单元格上打印是否打印到下一页等
 */
public class CellPageAttr implements XMLable {
	
	/**
	 * 默认的单元格分页属性
	 */
	public static CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();
	
	/**
	 * Break flags default to false, and writeXML records each one only when it is true.
	 */
	private boolean pageAfterColumn;
	private boolean pageAfterRow;
	private boolean pageBeforeColumn;
	private boolean pageBeforeRow;
	// 打印到当前单元格如果重置了分页号码够，则是否打印到下一页
	private boolean repage;
	// 打印到当前单元格且当前单元格在新的一页上，该单元格是否需要重复打印。如果不重复打印，则为空
	private boolean repeat = true;
	
	public CellPageAttr() {
	
	}
	
	public boolean isPageAfterColumn() {
		return pageAfterColumn;
	}
	
	public void setPageAfterColumn(boolean pageAfterColumn) {
		this.pageAfterColumn = pageAfterColumn;
	}
	
	public boolean isPageAfterRow() {
		return pageAfterRow;
	}
	
	public void setPageAfterRow(boolean pageAfterRow) {
		this.pageAfterRow = pageAfterRow;
	}
	
	public boolean isPageBeforeColumn() {
		return pageBeforeColumn;
	}
	
	public void setPageBeforeColumn(boolean pageBeforeColumn) {
		this.pageBeforeColumn = pageBeforeColumn;
	}
	
	public boolean isPageBeforeRow() {
		return pageBeforeRow;
	}
	
	public void setPageBeforeRow(boolean pageBeforeRow) {
		this.pageBeforeRow = pageBeforeRow;
	}
	
	public boolean isRepage() {
		return repage;
	}
	
	public void setRepage(boolean repage) {
		this.repage = repage;
	}
	
	public boolean isRepeat() {
		return repeat;
	}
	
	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
	
	/**
	 * 读取的逻辑
	 */
	public void readXML(Element xmlElement) {
		// An absent attribute leaves the current value. Boolean.valueOf yields true only for
		// "true" in any letter case, so "yes" or "1" reads as false.
		String tempo = null;

		if ((tempo = BaseUtils.getAttrValue(xmlElement, "pageAfterColumn")) != null) {
			this.setPageAfterColumn(Boolean.valueOf(tempo).booleanValue());
		}
		if ((tempo = BaseUtils.getAttrValue(xmlElement, "pageAfterRow")) != null) {
			this.setPageAfterRow(Boolean.valueOf(tempo).booleanValue());
		}
		if ((tempo = BaseUtils.getAttrValue(xmlElement, "pageBeforeColumn")) != null) {
			this.setPageBeforeColumn(Boolean.valueOf(tempo).booleanValue());
		}
		if ((tempo = BaseUtils.getAttrValue(xmlElement, "pageBeforeRow")) != null) {
			this.setPageBeforeRow(Boolean.valueOf(tempo).booleanValue());
		}
		if ((tempo = BaseUtils.getAttrValue(xmlElement, "repage")) != null) {
			this.setRepage(Boolean.valueOf(tempo).booleanValue());
		}
		if ((tempo = BaseUtils.getAttrValue(xmlElement, "repeat")) != null) {
			this.setRepeat(Boolean.valueOf(tempo).booleanValue());
		}
	}
	
	/**
	 * 输出的逻辑
	 */
	public void writeXML(PrintWriter writer) {
		// Attributes are collected first so that nothing is printed when every flag has its
		// default; e.g. with only repeat set to false the output is <CellPageAttr repeat="false"
		// />.
		StringBuffer sb = new StringBuffer();
		if (this.isPageAfterColumn()) {
			sb.append(" pageAfterColumn=\"").append(true).append("\"");
		}
		if (this.isPageAfterRow()) {
			sb.append(" pageAfterRow=\"").append(true).append("\"");
		}
		if (this.isPageBeforeColumn()) {
			sb.append(" pageBeforeColumn=\"").append(true).append("\"");
		}
		if (this.isPageBeforeRow()) {
			sb.append(" pageBeforeRow=\"").append(true).append("\"");
		}
		if (this.isRepage()) {
			sb.append(" repage=\"").append(true).append("\"");
		}
		// repeat is the one flag whose default is true, so it is written only when false.
		if (!this.isRepeat()) {
			sb.append(" repeat=\"").append(false).append("\"");	
		}
		if (sb.length() > 0) {
			writer.print("<CellPageAttr" + sb.toString() + " />");
		}
	}
	
	/**
	 * Every field is a boolean, so the field-by-field copy from Object.clone shares no state with
	 * the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
