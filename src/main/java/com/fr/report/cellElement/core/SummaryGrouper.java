/*
 * Collapses every given record into one group whose value is an aggregate, computed by a
 * configurable data function over the values of one column of the table data. With no function
 * set, the group value is 0. The XML form stores only the function's class name, which readXML
 * hands to DataXMLUtils to build the function again.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SummaryGrouper extends RecordGrouper {

	/**
	 * May be null; group then yields 0 instead of an aggregate.
	 */
	private DataFunction function;

	/**
	 * 构造函数，实例化对象
	 */
	public SummaryGrouper() {

	}

	/**
	 * 获取函数
	 * 
	 * @return 函数
	 */
	public DataFunction getFunction() {
		return this.function;
	}

	/**
	 * 设置函数
	 * 
	 * @param function
	 *            函数
	 */
	public void setFunction(DataFunction function) {
		this.function = function;
	}

	/**
	 * 对数据进行条件聚合分组
	 * 
	 * @param tableData
	 *            表数据
	 * @param rowOrCol
	 *            行列号
	 * @param records
	 *            记录的行号数组
	 * @param cal
	 *            数据计算者
	 * @return 返回分组
	 */
	public Group[] group(TableData tableData, int rowOrCol, int[] records, Calculator cal) {
		Object res;
		if (this.function == null) {
			res = new Integer(0);
		} else {
			// The same function instance accumulates across calls, so its state from any earlier
			// group call is cleared first.
			function.reset();
			// 添加数据列聚合
			for (int i = 0; i < records.length; i++) {
				try {
					// Each record index is used as the row and rowOrCol as the column. A failed
					// read is logged and skipped, so with records {2, 5, 7} and row 5 failing, the
					// result covers rows 2 and 7 only.
					function.addData(tableData.getValueAt(records[i], rowOrCol));
				} catch (TableDataException e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					// ingore the error of tabledata
				}
			}
			res = this.function.getResult();
		}
		// Exactly one group comes back, holding all the records, even when records is empty.
		return new Group[] { new Group(res, records) };
	}

	/**
	 * 读取XML
	 * 
	 * @param element
	 *            XML节点
	 */
	public void readXML(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (! (node instanceof Element)) {
				continue;
			} else {
				Element elem = (Element) node;
				String nodeName = elem.getNodeName();
				if ("FN".equals(nodeName)) {
					// The element text is treated as the function's class name.
					this.setFunction(DataXMLUtils.readXMLDataFunction(BaseUtils.getElementValue(elem)));
				}
			}
		}
	}
	
	/**
	 * 输出XML
	 * 
	 * @param writer
	 *            输出设备
	 */
	public void writeXML(PrintWriter writer) {
		if (this.function != null) {
			// Only the class name is written, so any settings held inside the function are not
			// stored; with no function nothing is written and readXML leaves it null.
			writer.write("<FN>" + "<![CDATA["
					+ this.function.getClass().getName() + "]]>" + "</FN>");
		}
	}
}
