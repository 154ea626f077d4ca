/*
 * Selects a single row by its position in the given rows array and returns one group holding that
 * row and its column value. The position is read from and written to an Attr element's index
 * attribute.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * [上下前后第几个函数分组。默认情况下，是上首行。
 */

public class IndexGrouper extends RecordGrouper {
	/**
	 * A position in the rows array, not a table row number; the default 0 selects the first given
	 * row.
	 */
	private int index;

	/**
	 * 构造IndexGrouper
	 *
	 */
	public IndexGrouper() {
		
	}

	/**
	 * 取位移
	 * @return 位移
	 */	
	public int getIndex() {
		return this.index;
	}

	/**
	 * 设置位移
	 * @param i 位移
	 */	
	public void setIndex(int i) {
		this.index = i;
	}

	/**
	 * 分组
	 * @param data 表数据
	 * @param col 列数
	 * @param rows 行数组
	 * @param cal 计算环境
	 * @return 分组组合
	 */	
	public Group[] group(TableData data, int col, int[] rows, Calculator cal) {
		Object value = null;
		int row = 0;
		// An out-of-range index, including any index on an empty rows array, still yields one
		// group, with a null value and row 0. For example, with rows {7, 9}, index 1 gives row 9
		// and its value, while index 2 gives null and row 0.
		if (index >= 0 && index < rows.length) {
			row = rows[index];
			try {
				// A read failure is logged, and the group keeps the row with a null value.
				value = data.getValueAt(row, col);
			} catch (TableDataException exp) {
			    FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
			}		
		}
		return new Group[] {new Group(value, new int[]{row})};
	}
	
	/**
	 * 处理XML
	 * @param tag XML标签
	 */
	public void readXML(Element tag) {
		Node node;
		Element child;
		NodeList list = tag.getChildNodes();
		String name = null;
		int i, len = list.getLength();
		for (i=0; i<len; i++) {
			node = list.item(i);
			if (node instanceof Element) {
				child = (Element)node;
				name = child.getNodeName();
				if ("Attr".equals(name)) {
					String value;
					if ((value = BaseUtils.getAttrValue(child, "index")) != null) {
						this.setIndex(Integer.parseInt(value));
					}
				}
			}
		}
	}

	/**
	 * 输出XML
	 * @param out 输出流
	 */
	public void writeXML(PrintWriter out) {
		// Always written, even when the index is 0.
		out.write("<Attr index=\"" + index + "\" />");
	} 
}
