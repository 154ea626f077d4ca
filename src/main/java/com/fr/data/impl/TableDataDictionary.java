/*
 * Serves a TableData as a key-to-value dictionary built from two 1-based columns: one holds keys,
 * the other values. The first get or entrys call copies every row's pair into the cached kvs list
 * and releases the table. All later lookups and iteration read only that cached list. readXML and
 * writeXML store the column indices together with the table data inside a TableDataDictAttr
 * element.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TableDataDictionary. 把表格数据当作字典使用。<br>
 * 所用到的表格数据只需要取两列: 一列是键，另一列是值。<br>
 */
public class TableDataDictionary extends AbstractDict {
	/* 键序数. */
	private int keyColumnIndex = 1;

	/* 值序数. */
	private int valueColumnIndex = 2;

	/* 表格数据. */
	private TableData tableData;

	/* 内部使用的键值对. */
	private transient List kvs;

	/**
	 * 构造函数. 初始化使用空表格数据.
	 */
	public TableDataDictionary() {
		// Uses the first column for keys and the second for values over an empty table.
		this(TableData.EMPTY_TABLEDATA, 1, 2);
	}

	/**
	 * 构造函数. 使用表格数据初始化字典.
	 * 
	 * @param tableData
	 *            表格数据.
	 * @param keyColumnIndex
	 *            键序数，从1开始计数.
	 * @param valueColumnIndex
	 *            值序数，从1开始计数.
	 */
	public TableDataDictionary(TableData tableData, int keyColumnIndex,
			int valueColumnIndex) {
		setTableData(tableData);
		setKeyColumnIndex(keyColumnIndex);
		setValueColumnIndex(valueColumnIndex);
	}

	/**
	 * 获得当前设置的表格数据.
	 * 
	 * @return 表格数据.
	 */
	public TableData getTableData() {
		return this.tableData;
	}

	/**
	 * 设置表格数据.
	 * 
	 * @param tableData
	 *            表格数据.
	 */
	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	/**
	 * 获得当前的键序数.
	 * 
	 * @return 键序数.
	 */
	public int getKeyColumnIndex() {
		return this.keyColumnIndex;
	}

	/**
	 * 设置当前的键序数.
	 * 
	 * @param keyColumnIndex
	 *            键序数.
	 */
	public void setKeyColumnIndex(int keyColumnIndex) {
		this.keyColumnIndex = keyColumnIndex;
	}

	/**
	 * 获得当前的值序数.
	 * 
	 * @return 值序数.
	 */
	public int getValueColumnIndex() {
		return this.valueColumnIndex;
	}

	/**
	 * 设置当前的值序数.
	 * 
	 * @param valueColumnIndex
	 *            值序数.
	 */
	public void setValueColumnIndex(int valueColumnIndex) {
		this.valueColumnIndex = valueColumnIndex;
	}

	// 用表格数据初始化内部键值映射对象.
	private void createKVS() {
		// The list is built once and reused by every later get and entrys call.
		if (kvs != null) {
			return;
		}

		kvs = new ArrayList();

		int colCount = 0;

		// If the column count cannot be read it stays 0, and the indices below are clamped to it.
		try {
			colCount = tableData.getColumnCount();
		} catch (TableDataException ex) {
			FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
		}

		// An index past the last column is clamped to it and stored back in the field, so writeXML
		// later saves the clamped value. For example, keyColumnIndex 3 on a 2-column table becomes
		// 2, which reads column 1 counting from 0.
		if (colCount < keyColumnIndex) {
			keyColumnIndex = colCount;
		}

		if (colCount < valueColumnIndex) {
			valueColumnIndex = colCount;
		}

		// 序数从1开始.
		try {
			// A failure partway keeps the rows already copied.
			int rowCount = tableData.getRowCount();
			for (int curRow = 0; curRow < rowCount; curRow++) {
				kvs.add(new Dictionary.Entry(tableData.getValueAt(curRow,
						keyColumnIndex - 1), tableData.getValueAt(curRow,
						valueColumnIndex - 1)));
			}
		} catch (TableDataException ex) {
			FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
		}

		// 关闭数据表并释放资源
		try {
			// Rows are copied before release, so lookups no longer need the table.
			tableData.release();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * 获得键对应的值.
	 * 
	 * @param key
	 *            键.
	 * 
	 * @return 值.
	 */
	public Object get(Object key) {
		createKVS();

		// Linear scan in row order, so a key repeated in several rows returns the value from the
		// first of them. A missing key gives null.
		int count = kvs.size();
		Dictionary.Entry entry;

		for (int i = 0; i < count; i++) {
			entry = (Dictionary.Entry) kvs.get(i);
			if (ComparatorUtils.equals(entry.getKey(), key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * 返回键值对的迭代器.
	 * 
	 * @return 键值对迭代器.
	 */
	public Iterator entrys() {
		createKVS();

		return new EntryIterator();
	}

	// 表格数据字典映射键值对迭代器.
	private class EntryIterator implements Iterator {
		private int next = 0;

		private EntryIterator() {
		}

		public boolean hasNext() {
			return next < kvs.size();
		}

		public Object next() {
			Object obj = kvs.get(next);
			next++;
			return obj;
		}

		public void remove() {
			// Unsupported
		}
	}

	/**
	 * 从XML读取信息
	 * 
	 * @param element
	 *            XML Element元素
	 */
	public void readXML(Element element) {
		NodeList children = element.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);

			if (node instanceof Element) {
				Element child = (Element) node;
				String childName = child.getTagName();

				// Both element names load the same attributes.
				if ("TableDataDictAttr".equals(childName)
						|| "TableDataMapAttr".equals(childName)) {
					String attr;
					if ((attr = BaseUtils.getAttrValue(child, "keyColumnIndex")) != null) {
						this.setKeyColumnIndex(Integer.parseInt(attr));
					}

					if ((attr = BaseUtils.getAttrValue(child, "valueColumnIndex")) != null) {
						this.setValueColumnIndex(Integer.parseInt(attr));
					}

					if ((attr = BaseUtils.getAttrValue(child, "tableDataName")) != null) {
						// A nested TableData element handled below replaces a table set from this
						// attribute.
						this.setTableData(new NameTableData(attr));
					}

					NodeList nl = child.getChildNodes();
					int len = nl.getLength();

					for (int j = 0; j < len; j++) {
						Node tmpNode = nl.item(j);

						if (tmpNode instanceof Element) {
							Element tmpElem = (Element) tmpNode;

							if ("TableData".equals(tmpElem.getTagName())) {
								this.tableData = DataXMLUtils
										.readXMLTableData(tmpElem);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 将信息写入到XML写入流中
	 * 
	 * @param printWriter
	 *            XML写入流
	 */
	public void writeXML(PrintWriter printWriter) {
		// Writes the indices and the table data but no tableDataName attribute; readXML accepts
		// either form.
		printWriter.println("<TableDataDictAttr keyColumnIndex=\""
				+ getKeyColumnIndex() + "\"" + " valueColumnIndex=\""
				+ getValueColumnIndex() + "\">");
		DataXMLUtils.writeXMLTableData(printWriter, this.tableData);
		printWriter.println("</TableDataDictAttr>");
	}

	/**
	 * Only the table data is compared; the key and value column indices are ignored.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof TableDataDictionary)) {
			return false;
		}

		TableDataDictionary dict = (TableDataDictionary) o;

		return ComparatorUtils.equals(dict.tableData, tableData);
	}

	public String toString() {
		return new StringBuffer().append("TableDataDict[").append(
				getTableData()).append("]").toString();
	}

	public Object clone() throws CloneNotSupportedException {
        return super.clone();
	}
}
