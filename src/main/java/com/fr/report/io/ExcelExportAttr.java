/*
 * Holds the options for Excel export: whether hidden rows and hidden columns are exported, and an
 * optional password. writeXML writes them as attributes of a single ExcelExportAttr element.
 * readXML accepts those attributes and also ExportHidedRow and ExportHidedColumn child elements.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExcelExportAttr implements Cloneable, Serializable{

	private boolean isExportHidedRow = false;
	private boolean isExportHidedColumn = false;
	
	private String password = null;
	
	/**
	 * 获得是否导出隐藏的行
	 * @return 是否导出隐藏的行
	 */
	public boolean isExportHidedRow() {
		return isExportHidedRow;
	}

	/**
	 * 设置是否导出隐藏的行
	 * @param isExportHidedRow 是否导出隐藏的行
	 */
	public void setExportHidedRow(boolean isExportHidedRow) {
		this.isExportHidedRow = isExportHidedRow;
	}
	
	/**
	 * 获得是否导出隐藏的列
	 * @return 是否导出隐藏的列
	 */
	public boolean isExportHidedColumn() {
		return isExportHidedColumn;
	}

	/**
	 * 设置是否导出隐藏的列
	 * @param isExportHidedColumn 是否导出隐藏的列
	 */
	public void setExportHidedColumn(boolean isExportHidedColumn) {
		this.isExportHidedColumn = isExportHidedColumn;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 写入XML文件流
	 * @param writer 写入流
	 */
	public void writeXML(PrintWriter writer){
				
		String clause = "<ExcelExportAttr"
				+ " hideRow=\"" + isExportHidedRow + "\""
		  + " hideColumn=\"" + isExportHidedColumn + "\"";
		
		
		// The pwd attribute is written only for a non-empty password, after passing it through
		// ReportXMLUtils.passwordString; readXML reverses this with unPasswordString.
		if(password != null && password.length() > 0){
			clause +=	" pwd=\"" + ReportXMLUtils.passwordString(password) + "\"";	
		}
		
				
		clause += " />";
		
	    writer.println(clause);
	}
	
	public void readXML(Element e){
		String value = null;

		//先看有无结点的属性值
		if((value = BaseUtils.getAttrValue(e, "hideRow")) != null){
			// Boolean.valueOf gives true only for "true" in any letter case, so any other text
			// turns the flag off. A missing attribute keeps the current value.
			setExportHidedRow(Boolean.valueOf(value).booleanValue());
		}
		if((value = BaseUtils.getAttrValue(e, "hideColumn")) != null){
			setExportHidedColumn(Boolean.valueOf(value).booleanValue());
		}
		if((value = BaseUtils.getAttrValue(e, "pwd")) != null){
			setPassword(ReportXMLUtils.unPasswordString(value));
		}

		// Child elements are read after the attributes, so an ExportHidedRow or ExportHidedColumn
		// element overrides the attribute with the same meaning.
		NodeList children = e.getChildNodes();

		for(int i = 0; i < children.getLength(); i++){
			Node node = children.item(i);

			if(node instanceof Element){
				Element value0 = (Element) node;
				String tag = value0.getNodeName();

				if("ExportHidedRow".equals(tag) && (value = BaseUtils.getElementValue(value0)) != null){
					setExportHidedRow(Boolean.valueOf(value).booleanValue());
				}else if("ExportHidedColumn".equals(tag) && (value = BaseUtils.getElementValue(value0)) != null){
					setExportHidedColumn(Boolean.valueOf(value).booleanValue());
				}
			}
		}
	}
	
	/**
	 * 克隆.
	 * @return 克隆的导出属性.
	 * @exception CloneNotSupportedException 克隆异常.
	 */
	public Object clone() throws CloneNotSupportedException{
		// The flags are copied onto the clone, which shares the password string with this object.
		ExcelExportAttr excelAttr = (ExcelExportAttr)super.clone();
		excelAttr.setExportHidedColumn(isExportHidedColumn());
		excelAttr.setExportHidedRow(isExportHidedRow());
		
		return excelAttr;
	}
	
}
