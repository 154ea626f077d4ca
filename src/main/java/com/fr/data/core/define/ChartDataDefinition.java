/*
 * Builds chart data from a table by resolving named sort columns and summary columns to column
 * indexes, and persists that setup as XML. createChartData reads the table's column names and
 * looks up each configured column by name. Columns that match are passed to a TableChartData with
 * their sort orders and summary functions. readXML and writeXML share the tag layout, and clone
 * copies both column arrays element by element while the table is shared.
 */
package com.fr.data.core.define;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.ChartData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.TableChartData;
import com.fr.data.util.SortOrder;
import com.fr.data.util.function.DataFunction;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChartDataDefinition implements FilterDefinition {
	public static final String XML_TAG = "ChartDataDefinition";
	private TableData tableData;
	private SortColumn[] onChangeColumnArray;
	private ChartSummaryColumn[] chartSummaryColumnArray;

	/**
	 * Holds the table that the last setTableData call replaced. reset clears only tableData, so
	 * after reset this field still holds whatever table it held before.
	 */
	private TableData old_TableData = null;

	public ChartDataDefinition() {
	}

	public ChartDataDefinition(TableData tableData,
			SortColumn[] onChangeColumnArray, ChartSummaryColumn[] chartSummaryColumnArray) {
		setTableData(tableData);
		setOnChangeColumnArray(onChangeColumnArray);
		setChartSummaryColumnArray(chartSummaryColumnArray);
	}

	/**
	 * Returns null without a table. Otherwise each sort column and summary column is matched to a
	 * table column by name, and a name that is not found is skipped. Both pairs of lists therefore
	 * stay parallel, so position i in the index list and in the order or function list always
	 * describes the same column.
	 */
	public ChartData createChartData() {
		List tempNameList = new ArrayList();
		if (tableData == null) {
			return null;
		}
		try {
			int colCount = tableData.getColumnCount();

			// One name is added per column, so a name's position in the list equals its column
			// index. If reading the names fails part way, the list holds only the names read
			// before the failure, and configured columns that are not in it are skipped below.
			for (int i = 0; i < colCount; i++) {
				tempNameList.add(DataUtils.getOnlyColumnName(tempNameList,
						tableData.getColumnName(i)));
			}
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		List tempList = new ArrayList();
		List tempOrderList = new ArrayList();
		if (onChangeColumnArray != null) {
			for (int i = 0; i < onChangeColumnArray.length; i++) {
				SortColumn column = onChangeColumnArray[i];
				// indexOf returns -1 for an unknown name. For example, with table columns Region,
				// Year and Sales, the sort column "Year" gives index 1, and a sort column "Month"
				// is dropped.
				int index = tempNameList.indexOf(column.getName());
				if (index >= 0) {
					tempList.add(new Integer(index));
					tempOrderList.add(column.getSortOrder());
				}
			}
		}
		List tempColumnList = new ArrayList();
		List tempFunctionList = new ArrayList();
		if (chartSummaryColumnArray != null) {
			for (int i = 0; i < chartSummaryColumnArray.length; i++) {
				ChartSummaryColumn column = chartSummaryColumnArray[i];
				int index = tempNameList.indexOf(column.getName());
				if (index >= 0) {
					tempColumnList.add(new Integer(index));
					tempFunctionList.add(column.getFunction());
				}
			}
		}

		// The Integer lists are unboxed into the int arrays TableChartData takes. Both arrays can
		// be empty, but they are never null.
		int[] tempIndexArray = new int[tempList.size()];
		for (int i = 0; i < tempIndexArray.length; i++) {
			tempIndexArray[i] = ((Integer) tempList.get(i)).intValue();
		}
		SortOrder[] order = new SortOrder[tempOrderList.size()];
		tempOrderList.toArray(order);

		int[] columns = new int[tempColumnList.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = ((Integer) tempColumnList.get(i)).intValue();
		}
		DataFunction[] functions = new DataFunction[tempFunctionList.size()];
		tempFunctionList.toArray(functions);
		// The table object itself is passed, not a copy of its rows.
		ChartData chartData = new TableChartData(tableData, tempIndexArray,
				order, columns, functions);
		return chartData;
	}

	public SortColumn[] getOnChangeColumnArray() {
		return onChangeColumnArray;
	}

	public void setOnChangeColumnArray(SortColumn[] onChangeColumnArray) {
		this.onChangeColumnArray = onChangeColumnArray;
	}

	public ChartSummaryColumn[] getChartSummaryColumnArray() {
		return this.chartSummaryColumnArray;
	}

	public void setChartSummaryColumnArray(
			ChartSummaryColumn[] chartSummaryColumnArray) {
		this.chartSummaryColumnArray = chartSummaryColumnArray;
	}

	public void setTableData(TableData data) {
		// The previous table is kept, and writeXML falls back to it when no current table is
		// set.
		old_TableData = tableData;
		tableData = data;
	}

	public TableData getTableData() {
		return tableData;
	}

	/**
	 * RowColumnArray, ColumnColumnArray, ColColumnArray and OnChangeColumnArray all feed one
	 * sort-column list. Summary columns are accepted both bare and inside ChartSummaryColumnArray.
	 * Both arrays are replaced at the end even when no matching tags were found, so reading always
	 * discards the previous column setup.
	 */
	public void readXML(Element element) {
		List tempArray = new ArrayList();
		List columns = new ArrayList();
		Element sortElement = null;
		String nodeName = null;
		NodeList tempList = element.getChildNodes();
		for (int i = 0; i < tempList.getLength(); i++) {
			Node tempNode = tempList.item(i);
			if (tempNode instanceof Element) {
				Element tempElement = (Element) tempNode;
				nodeName = tempElement.getNodeName();
				if (nodeName.equals("RowColumnArray")
						|| nodeName.equals("ColumnColumnArray")
						|| nodeName.equals("ColColumnArray")
						|| nodeName.equals("OnChangeColumnArray")) {
					NodeList aoSortColumn = tempElement.getChildNodes();
					for (int j = 0; j < aoSortColumn.getLength(); j++) {
						Node column = aoSortColumn.item(j);
                        Element columnElement = null;
						if (column instanceof Element) {
							columnElement = (Element) column;
							// A SortColumn element without a name attribute produces no entry.
							if (columnElement.getNodeName().equals(
									"SortColumn")) {
								SortColumn sortColumn = null;
								String attrValue = null;
								if ((attrValue = BaseUtils.getAttrValue(
										columnElement, "name")) != null) {
									sortColumn = new SortColumn(attrValue);
								}
								NodeList sortList = columnElement
										.getChildNodes();
								for (int n = 0; n < sortList.getLength(); n++) {
									Node sortNode = sortList.item(n);
									if (sortNode instanceof Element) {
										sortElement = (Element) sortNode;
										if (sortElement.getNodeName().equals(
												"SortOrder")) {
											String order = null;
											if ((order = BaseUtils.getAttrValue(
															sortElement,
															"order")) != null) {
												// The order attribute is parsed as a decimal
												// integer, and non-numeric text throws
												// NumberFormatException.
												sortColumn
														.setSortOrder(new SortOrder(
																Integer
																		.parseInt(order)));
											}
										}
									}
								}
								if (sortColumn != null) {
									columns.add(sortColumn);
								}
							}
						}
					}
				} else if (nodeName.equals("ChartSummaryColumn")) {
					ChartSummaryColumn summaryColumn = null;
					String attrValue = null;
					if ((attrValue = BaseUtils
							.getAttrValue(tempElement, "name")) != null) {
						summaryColumn = new ChartSummaryColumn(attrValue);
					}
					if ((attrValue = BaseUtils.getAttrValue(tempElement,
							"function")) != null) {
						try {
							summaryColumn
									.setFunction(DataXMLUtils
											.readXMLDataFunction(attrValue));
						} catch (Exception e) {
							// A function that cannot be read aborts the whole read before the
							// column arrays are replaced. A table read earlier in the same element
							// may already have been set.
							throw new RuntimeException(e.getMessage(), e);
						}
					}
					if (summaryColumn != null) {
						tempArray.add(summaryColumn);
					}
				} else if (nodeName.equals("ChartSummaryColumnArray")) {
					NodeList list = tempElement.getChildNodes();
					for (int j = 0; j < list.getLength(); j++) {
						Node tempNode2 = list.item(j);
						if (tempNode2 instanceof Element) {
							Element tempElement2 = (Element) tempNode2;
							if (tempElement2.getNodeName().equals(
									"ChartSummaryColumn")) {
								ChartSummaryColumn summaryColumn = null;
								String attrValue = null;
								if ((attrValue = BaseUtils.getAttrValue(tempElement2,
										"name")) != null) {
									summaryColumn = new ChartSummaryColumn(
											attrValue);
								}
								if ((attrValue = BaseUtils.getAttrValue(
										tempElement2, "function")) != null) {
									try {
										summaryColumn
												.setFunction(DataXMLUtils
														.readXMLDataFunction(attrValue));
									} catch (Exception e) {
										throw new RuntimeException(e
												.getMessage(), e);
									}
								}
								if (summaryColumn != null) {
									tempArray.add(summaryColumn);
								}
							}
						}
					}
				} else if ("TableData".equals(nodeName)) {
					TableData td = DataXMLUtils.readXMLTableData(tempElement);
					if (td != null) {
						// The table is replaced only when one could be read, and setTableData
						// moves the current table into old_TableData.
						setTableData(td);
					}
				}
			}
		}

		// Set even when empty, which makes the arrays empty rather than null after a read.
		SortColumn[] sortArray = new SortColumn[columns.size()];
		columns.toArray(sortArray);
		setOnChangeColumnArray(sortArray);

		ChartSummaryColumn[] summaryColumnArray = new ChartSummaryColumn[tempArray.size()];
		tempArray.toArray(summaryColumnArray);
		setChartSummaryColumnArray(summaryColumnArray);
	}

	/**
	 * When tableData is null, the table held in old_TableData is written instead. Sort columns are
	 * always written under OnChangeColumnArray, one of the tags readXML accepts.
	 */
	public void writeXML(PrintWriter writer) {
		writer.println("<ChartDataDefinition>");
		if (tableData != null) {
			DataXMLUtils.writeXMLTableData(writer, tableData);
		} else if (old_TableData != null) {
			DataXMLUtils.writeXMLTableData(writer, old_TableData);
		}
		
		if (onChangeColumnArray != null) {
			writer.println("<OnChangeColumnArray>");
			for (int i = 0; i < onChangeColumnArray.length; i++) {
				writer.println("<SortColumn name=\""
						+ onChangeColumnArray[i].getName() + "\">");
				if (onChangeColumnArray[i].getSortOrder() != null) {
					// getOrder() is written as the integer that readXML passes back to new
					// SortOrder(int).
					writer.println("<SortOrder order=\""
							+ onChangeColumnArray[i].getSortOrder().getOrder()
							+ "\" />");
				}
				writer.println("</SortColumn>");
			}
			writer.println("</OnChangeColumnArray>");
		}
		if (chartSummaryColumnArray != null) {
			writer.println("<ChartSummaryColumnArray>");
			for (int i = 0; i < chartSummaryColumnArray.length; i++) {
				writer.print("<ChartSummaryColumn name=\""
						+ chartSummaryColumnArray[i].getName() + "\"");
				if (chartSummaryColumnArray[i].getFunction() != null) {
					// The function is stored as its class name, which readXML hands to
					// DataXMLUtils.readXMLDataFunction to rebuild it.
					writer.print(" function=\""
							+ chartSummaryColumnArray[i].getFunction()
									.getClass().getName() + "\"");
				}
				writer.println(">");
				writer.println("</ChartSummaryColumn>");
			}
			writer.println("</ChartSummaryColumnArray>");
		}
		writer.println("</ChartDataDefinition>");
	}

	/**
	 * Clears the fields directly rather than through setTableData, so old_TableData keeps its
	 * value.
	 */
	public void reset() {
		tableData = null;
		onChangeColumnArray = null;
		chartSummaryColumnArray = null;
	}

	/**
	 * super.clone copies the fields. Each column array is then replaced by a new array of cloned
	 * elements, so editing a column in the copy leaves the original unchanged. Both table
	 * references stay shared.
	 */
	public Object clone() throws CloneNotSupportedException {
		ChartDataDefinition def = (ChartDataDefinition) super.clone();
		if (getOnChangeColumnArray() != null) {
			SortColumn[] oldSortColumn = getOnChangeColumnArray();
			SortColumn[] sortColumn = new SortColumn[oldSortColumn.length];
			for (int i = 0; i < sortColumn.length; i++) {
				sortColumn[i] = (SortColumn) oldSortColumn[i].clone();
			}
			def.setOnChangeColumnArray(sortColumn);
		}
		if (getChartSummaryColumnArray() != null) {
			ChartSummaryColumn[] oldSummaryColumn = getChartSummaryColumnArray();
			ChartSummaryColumn[] chartSummaryColumn = new ChartSummaryColumn[oldSummaryColumn.length];
			for (int i = 0; i < chartSummaryColumn.length; i++) {
				chartSummaryColumn[i] = (ChartSummaryColumn) oldSummaryColumn[i]
						.clone();
			}
			def.setChartSummaryColumnArray(chartSummaryColumn);
		}
		return def;
	}

}
