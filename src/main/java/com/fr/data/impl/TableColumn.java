/*
 * Names one column of a named TableData by its table name and column index. It saves and restores
 * both through a single TableColumnAttr XML element whose attributes are table and cloumnIndex.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 表示一个指定TableData中的某一列
 * </p>
 * 通过TableColumn可以实现此TableData的名称，列序号
 */
public class TableColumn implements XMLable {
	/* 表格名称 */
	private String tableDataName;

	/* 列序号 */
	private int columnIndex;

	/**
	 * 无参构造函数
	 */
	public TableColumn() {

	}

	/**
	 * 构造函数
	 * 
	 * @param tableDataName 表格名称
	 * @param columnIndex 列序号
	 */
	public TableColumn(String tableDataName, int columnIndex) {
		this.columnIndex = columnIndex;
		this.tableDataName = tableDataName;
	}

	/**
	 * 获取表格名称
	 * 
	 * @return 返回表格名称
	 */
	public String getTableDataName() {
		return tableDataName;
	}

	/**
	 * 设置表格名称
	 * 
	 * @param tableDataName 表格名称
	 */
	public void setTableDataName(String tableDataName) {
		this.tableDataName = tableDataName;
	}

	/**
	 * 获取列序号
	 * 
	 * @return 返回列序号
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * 设置列序号
	 * 
	 * @param columnIndex 列序号
	 */
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * 从XML读取信息
	 * 
	 * @param element XML Element元素
	 */
	public void readXML(Element element) {
		// Only TableColumnAttr children are read, and each field changes only if its attribute is
		// present. A non-numeric index makes Integer.parseInt throw NumberFormatException.
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);

			if (node instanceof Element) {
				Element child = (Element) node;

				if (child.getTagName().equals("TableColumnAttr")) {
					String attr;
					if ((attr = BaseUtils.getAttrValue(child, "table")) != null) {
						this.setTableDataName(attr);
					}
					if ((attr = BaseUtils.getAttrValue(child, "cloumnIndex")) != null) {
						this.setColumnIndex(Integer.parseInt(attr));
					}
				}
			}
		}
	}

	/**
	 * 将信息写入到XML写入流中
	 * 
	 * @param printWriter XML写入流
	 */
	public void writeXML(PrintWriter printWriter) {
		// The attribute names written here must stay identical to the ones readXML looks up, or a
		// saved column cannot be read back.
		printWriter.println("<TableColumnAttr" + " table=\"" + BaseXMLUtils.xmlAttrEncode(this.tableDataName) + "\" " +
							 "cloumnIndex =\"" + this.columnIndex + "\" />");
	}
	
	/**
	 * Any copy made by super.clone holds only a String and an int, so no mutable state is shared.
	 */
	public Object clone() throws CloneNotSupportedException{
        return super.clone();
	}

}
