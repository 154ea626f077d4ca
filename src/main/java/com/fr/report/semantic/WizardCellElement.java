/*
 * Holds the settings of one wizard-defined data column cell: data set name, column name, style,
 * filter condition, summary code, sort order, row height and column width. The toCellElement
 * overloads turn these settings into a report CellElement whose value is a DSColumn. readXML and
 * writeXML persist the settings as a WCellAttr element, followed by optional Style and Condition
 * elements. clone gives the copy its own condition.
 */
package com.fr.report.semantic;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.util.function.AbstractDataFunction;
import com.fr.report.CellElement;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SummaryGrouper;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WizardCellElement implements Serializable, Cloneable {
	private String tableDataName; // 数据集名字
	private String columnName; // 列名
	private Style style = Style.DEFAULT_STYLE; // 样式
	private Condition condition;//条件
	/**
	 * A value of 0 makes toCellElement attach no grouper; any other value is passed to
	 * AbstractDataFunction.createDataFunction to build the summary function.
	 */
	private int summary = 0;  //-->汇总方式:默认不汇总（0）

	/**
	 * Copied unchanged into DSColumn.setOrder; the default is 1.
	 */
	private int order = 1; // 排序方式

	/**
	 * toCellElement does not use these sizes; they are only stored in XML and exposed through the
	 * getters.
	 */
	private int rowHeight = 19;
	private int columnWidth = 72;

	/**
	 * 获得数据集的名称
	 * 
	 * @return 返回数据集名称
	 */
	public String getTableDataName() {
		return tableDataName;
	}

	/**
	 * 设置数据集名称
	 * 
	 * @param tableDataName
	 *            数据集名称
	 */
	public void setTableDataName(String tableDataName) {
		this.tableDataName = tableDataName;
	}

	/**
	 * 获得列名称
	 * 
	 * @return 列名称
	 */
	public String getColumnName() {
		return this.columnName;
	}

	/**
	 * 设置列名称
	 * 
	 * @param columnName
	 *            列名称
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 获得样式
	 * 
	 * @return 返回样式
	 */
	public Style getStyle() {
		return style;
	}

	/**
	 * 设置样式
	 * 
	 * @param style
	 *            样式
	 */
	public void setStyle(Style style) {
		this.style = style;
	}

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	/**
	 * <code>order</code>是DSColumn的order属性，表示排序方式。
	 * 
	 * @return int值
	 */
	public int getOrder() {
		return this.order;
	}

	/**
	 * 设置order属性
	 * 
	 * @param order
	 *            int值
	 * @see #getOrder()
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public int getRowHeight() {
		return this.rowHeight;
	}

	public int getColumnWidth() {
		return this.columnWidth;
	}

	/**
	 * Every shorter overload ends in the five-argument form, with defaults of column 0, row 0,
	 * direction 0 and a 1x1 span.
	 */
	public CellElement toCellElement() {
		return this.toCellElement(0, 0);
	}

	public CellElement toCellElement(int columnIndex, int rowIndex) {
		return this.toCellElement(columnIndex, rowIndex, (byte) 0);
	}

	public CellElement toCellElement(int columnIndex, int rowIndex, byte direction) {
		return this.toCellElement(columnIndex, rowIndex, 1, 1, direction);
	}

	public CellElement toCellElement(int columnIndex, int rowIndex, int colSpan, int rowSpan, byte direction) {
		// The cell starts with a null value, and the steps below fill in its expand attribute and
		// its DSColumn value.
		CellElement ce = new CellElement(columnIndex, rowIndex, colSpan, rowSpan, null);

		CellExpandAttr cellExpandAttr = ce.getCellExpandAttr();
		if (cellExpandAttr == null) {
			cellExpandAttr = new CellExpandAttr();
			ce.setCellExpandAttr(cellExpandAttr);
		}

		cellExpandAttr.setDirection(direction);
		cellExpandAttr.setExtendable((byte) 0);

		Object valueObj = ce.getValue();
		//valueObj不是DSColumn时，用DSColumn补齐：
		if (valueObj == null || !(valueObj instanceof DSColumn)) {
			ce.setValue(new DSColumn());
		}
		DSColumn dsColumn = (DSColumn) ce.getValue();

		dsColumn.setDSName(tableDataName);

		// columnName must not be null, or startsWith throws. A name such as "#3" becomes the index
		// column createColumn(3); text after "#" that is not a number throws
		// NumberFormatException. Any other name is looked up as a column by name.
		String columnStr = columnName;

		TableDataColumn column = null;
		if (columnStr.startsWith("#")) {
			columnStr = columnStr.substring(1);
			int c = Integer.parseInt(columnStr);

			column = TableDataColumn.createColumn(c);
		} else {
			column = TableDataColumn.createColumn(columnStr);
		}

		dsColumn.setColumn(column);

		dsColumn.setOrder(order);
		//条件属性
		if(condition!=null){
			dsColumn.setCondition(condition);
		}
		//汇总方式
		if(summary!=0){
			SummaryGrouper grouper = new SummaryGrouper();
			grouper.setFunction(AbstractDataFunction.createDataFunction(summary));
			dsColumn.setGrouper(grouper);
		}
		
		// The cell's style is derived from this element's style through deriveTextStyle(0), so
		// getStyle must not be null here.
		ce.setStyle(this.getStyle().deriveTextStyle(0));

		return ce;

	}

	/**
	 * Only fields whose attribute or child element is present are overwritten; the other fields
	 * keep their values. Text and whitespace nodes are skipped, and a malformed integer attribute
	 * throws NumberFormatException.
	 */
	public void readXML(Element elm) {
		NodeList nodeList = elm.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element element = (Element) node;
				String tag = element.getTagName();
				if ("WCellAttr".equals(tag)) { // 报表数据源属性
					String temp = null;
					if ((temp = BaseUtils.getAttrValue(element, "tableDataName")) != null) {
						this.setTableDataName(temp);
					}
					if ((temp = BaseUtils.getAttrValue(element, "columnName")) != null) {
						this.setColumnName(temp);
					}
					if ((temp = BaseUtils.getAttrValue(element, "order")) != null) {
						this.setOrder(Integer.parseInt(temp));
					}
					if ((temp = BaseUtils.getAttrValue(element, "summary")) != null) {
						this.summary = Integer.parseInt(temp);
					}							
					if ((temp = BaseUtils.getAttrValue(element, "columnWidth")) != null) {
						this.columnWidth = Integer.parseInt(temp);
					}
					if ((temp = BaseUtils.getAttrValue(element, "rowHeight")) != null) {
						this.rowHeight = Integer.parseInt(temp);
					}
				} else if ("Style".equals(tag)) {
					setStyle(ReportXMLUtils.readFullStyle(element));
				} else if ("Condition".equals(tag)) {
					this.condition = DataXMLUtils.readXMLCondition(element);
				}
			}
		}
	}

	/**
	 * Writes all six fields as WCellAttr attributes, which are the same attributes readXML parses.
	 * The style is written when non-null and the condition only when set.
	 */
	public void writeXML(PrintWriter writer) {
		writer.println("<WCellAttr tableDataName=\"" + BaseXMLUtils.xmlAttrEncode(getTableDataName()) + "\" "
				+ "columnName=\"" + BaseXMLUtils.xmlAttrEncode(getColumnName()) + "\" " + "order=\"" + getOrder() + "\" "
				+"summary=\"" + getSummary() + "\" "
				+ "columnWidth=\"" + getColumnWidth() + "\" " + "rowHeight=\"" + getRowHeight() + "\" />");
		if (this.getStyle() != null) {
			ReportXMLUtils.writeStyle(writer, this.style);
		}
		if(this.condition!=null){
			DataXMLUtils.writeXMLCondition(writer, this.condition);
		}
	}

	/**
	 * 克隆
	 * 
	 * @return 克隆对象
	 * @exception CloneNotSupportedException
	 *                不支持克隆异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone shares the strings and the style reference with the original, but the
		// condition is cloned so that editing the copy's condition leaves the original untouched.
		WizardCellElement obj = (WizardCellElement) super.clone();
		if(condition!=null){
			obj.setCondition((Condition)condition.clone());
		}
		return obj;
	}

}
