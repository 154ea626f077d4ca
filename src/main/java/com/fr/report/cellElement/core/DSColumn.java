/*
 * Holds the settings that bind a report cell to one column of a named data set: the column itself,
 * a filter condition, a record grouper, a sort order, formula and comparator, a select-count rule
 * and a result string. readXML and writeXML move these settings to and from XML. Both getGrouper
 * and readXML install a default FunctionGrouper when none is set. toString builds a short label
 * whose shape depends on the grouper's type. clone replaces the column, condition, grouper and
 * select count with their own clone() results, while the comparator and the strings stay shared
 * with the original.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.util.Comparator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * [数据列对象，定义单元格绑定的数据列属性]
 */

public class DSColumn implements XMLable{
	private String dsName;//数据集名
	private TableDataColumn column;//对应的数据列
	private boolean reselect = false;//是否重新筛选数据，默认为false
	private Condition condition;//数据条件
	/**
	 * May be null until getGrouper or readXML fills it in. toString and writeXML read the field
	 * directly, so a null grouper gives a "G(...)" label and no grouper output.
	 */
	private RecordGrouper grouper;//分组函数
	/**
	 * 0 is the default; writeXML writes it only when it is non-zero.
	 */
	private int order = 0;//排序号
	private String sortFormula = null;//排序公式
	private Comparator sortComparator = null;//比较器
	private SelectCount selectCount = null;//选取个数
	/**
	 * Filled from a Result element or from a top-level Object/O formula element, but written back
	 * only as Result.
	 */
	private String result = null;//处理结果

	/**
	 * 构造DSColumn
	 */
	public DSColumn() {

	}

	/**
	 * 取数据集名称
	 * @return 数据集名
	 */	
	public String getDSName() {
		return this.dsName;
	}

	/**
	 * 设置数据集名称
	 * @param name 数据集名
	 */	
	public void setDSName(String name) {
		this.dsName = name;
	}

	/**
	 * 取数据列名称
	 * @return 数据列名
	 */	
	public String getColumnName() {
		return TableDataColumn.getColumnName(column);
	}

	/**
	 * 设置数据列名
	 * @param name 数据列名
	 */	
	public void setColumnName(String name) {
		// Replaces the whole column object with one built from the name, so any other settings on
		// the previous column are lost.
		this.column = TableDataColumn.createColumn(name);
	}

    public TableDataColumn getColumn(){
        return column;
    }

    public void setColumn(TableDataColumn column){
        this.column = column;
    }
	/**
	 * 取数据列条件
	 * @return 数据列条件
	 */	
	public Condition getCondition() {
		return this.condition;
	}

	/**
	 * 设置数据列条件
	 * @param condition 数据列条件
	 */	
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 取分组函数
	 * @return 分组函数
	 */	
	public RecordGrouper getGrouper() {
		// Lazy default: the first call with no grouper installs a FunctionGrouper in grouping
		// mode. This getter therefore changes state, and later toString and writeXML calls see
		// that grouper.
		if (this.grouper == null) {
			this.grouper = new FunctionGrouper();
		}
		return this.grouper;
	}

	/**
	 * 设置分组函数
	 * @param g 分组函数
	 */	
	public void setGrouper(RecordGrouper g) {
		this.grouper = g;
	}

	/**
	 * 取排序号
	 * @return 排序号
	 */	
	public int getOrder() {
		return order;
	}

	/**
	 * 设置排序号
	 * @param i 排序号
	 */	
	public void setOrder(int i) {
		this.order = i;
	}

	/**
	 * 取排序公式内容
	 * @return 排序公式内容
	 */	
	public String getSortFormula() {
		return sortFormula;
	}

	/**
	 * 设置排序公式内容
	 * @param s 排序公式内容
	 */	
	public void setSortFormula(String s) {
		sortFormula = s;
	}

	/**
	 * 取比较器
	 * @return 比较器
	 */	
	public Comparator getSortComparator() {
		return sortComparator;
	}

	/**
	 * 设置比较器
	 * @param c 比较器
	 */	
	public void setSortComparator(Comparator c) {
		sortComparator = c;
	}

	/**
	 * 是否重新选择
	 * @return 重新选择
	 */	
	public boolean isReselect() {
		return reselect;
	}

	/**
	 * 设置重新选择
	 * @param b 重新选择
	 */	
	public void setReselect(boolean b) {
		this.reselect = b;
	}

	/**
	 * 取选取个数
	 * @return 选取个数
	 */	
	public SelectCount getSelectCount() {
		return selectCount;
	}

	/**
	 * 设置选取个数
	 * @param sc 选取个数
	 */	
	public void setSelectCount(SelectCount sc) {
		selectCount = sc;
	}

	/**
	 * 取处理结果
	 * @return 处理结果
	 */	
	public String getResult() {
		return result;
	}

	/**
	 * 设置处理结果
	 * @param r 处理结果
	 */	
	public void setResult(String r) {
		result = r;
	}

	/**
	 * 转换成字符串
	 * @return 字符串.
	 *
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		// A null dsName appends the text "null". For example, data set "ds1" with reselect on and
		// a SummaryGrouper gives "ds1.(R)" plus the function's display name and "(column)".
		buf.append(dsName).append('.');
		if (reselect) {
			buf.append("(R)");
		}
		// List-mode FunctionGrouper and MonoGrouper share the "S(...)" label. IndexGrouper prints
		// the bare column. Any other grouper, including grouping or continuum FunctionGrouper or
		// null, falls to "G(...)".
		if ((grouper instanceof FunctionGrouper) && (((FunctionGrouper)grouper).getDivideMode() == FunctionGrouper.LIST_MODE)) {
			buf.append("S(");
			buf.append(column);
			buf.append(")");
		} else if (grouper instanceof MonoGrouper) {
			buf.append("S(");
			buf.append(column);
			buf.append(")");
		} else if (grouper instanceof SummaryGrouper) {
			buf.append(DataUtils.getFunctionDisplayName(((SummaryGrouper)grouper).getFunction())).append("(");
			buf.append(column);
			buf.append(")");
		} else if (grouper instanceof IndexGrouper) {
			buf.append(column);
		} else {
			buf.append("G").append("(");
			buf.append(column);
			buf.append(")");
		}
		
		return buf.toString();
	}
	
	/**
	 * 克隆
	 * @return 克隆对象
	 */
	public Object clone() throws CloneNotSupportedException{
		// super.clone copies every field by reference; the nested objects below are then swapped
		// for their clones so edits to the copy stay apart.
		DSColumn dsColumn = (DSColumn)super.clone();
		if (this.column != null) {
			dsColumn.column = (TableDataColumn)this.column.clone();
		}
		if (condition!=null) {
			dsColumn.condition = (Condition)this.condition.clone();
		}
		if(grouper!=null){
			dsColumn.grouper = (RecordGrouper)this.grouper.clone();
		}
		if(selectCount!=null){
			dsColumn.selectCount = (SelectCount)this.selectCount.clone();
		}
		return dsColumn;
	}
	
	/**
	 * 读取XML
	 * @param tag XML标签
	 */
	public void readXML(Element tag) {
		Node node;
		Element child;
		// Walks only the direct child elements of the tag. When several elements set the same
		// field, the later one wins; for example, the grouper can come from Complex, RG, GC or
		// SpecifiedGroupAttr.
		NodeList list = tag.getChildNodes();
		String name = null;
		int i, len = list.getLength();
		for (i=0; i<len; i++) {
			node = list.item(i);
			if (node instanceof Element) {
				child = (Element)node;
				name = child.getNodeName();
				if ("Attributes".equals(name)) {
					String value;
					if ((value = BaseUtils.getAttrValue(child, "dbName")) != null) {
						this.setDSName(value);
					}
					// dbName and dsName are both accepted; dsName is read second, so it wins when
					// both are present.
					if ((value = BaseUtils.getAttrValue(child, "dsName")) != null) {
						this.setDSName(value);
					}
					column = TableDataColumn.readXML(child);
				} else if ("Condition".equals(name)) {
					condition = DataXMLUtils.readXMLCondition(child);
				} else if (name.equals("Complex")) {
					String value;
					// order and type go through Integer.parseInt, so non-numeric text throws
					// NumberFormatException.
					if ((value = BaseUtils.getAttrValue(child, "order")) != null) {
						this.setOrder(Integer.parseInt(value));
					}
					if ((value = BaseUtils.getAttrValue(child, "reselect")) != null) {
						setReselect(value.equalsIgnoreCase("true"));
					}
					if ((value = BaseUtils.getAttrValue(child, "type")) != null) {
						// Codes 1, 2 and 3 give a grouping FunctionGrouper, a list-mode
						// FunctionGrouper and a SummaryGrouper. Any other code leaves the grouper
						// unchanged.
						switch (Integer.parseInt(value)) {
							case 1:
								setGrouper(new FunctionGrouper());
								break;
							case 2:
								FunctionGrouper lst = new FunctionGrouper();
								lst.setDivideMode(FunctionGrouper.LIST_MODE);
								setGrouper(lst);
								break;
							case 3:
								setGrouper(new SummaryGrouper());
								break;
						}
					}
					// Checked after type, so a function attribute replaces any grouper chosen by
					// type with a SummaryGrouper that carries this function.
					if ((value = BaseUtils.getAttrValue(child, "function")) != null) {
						SummaryGrouper summary = new SummaryGrouper();
						summary.setFunction(DataXMLUtils.readXMLDataFunction(value));
						setGrouper(summary);
					}
				} else if ("Result".equals(name)) {
					result = BaseUtils.getElementValue(child);
				} else if ("SortFormula".equals(name)) {
					sortFormula = BaseUtils.getElementValue(child);
					if (sortFormula == null) {//若没有文本内容, 则读取Object子节点
						NodeList list2 = child.getChildNodes();
						int k;
						for (k=0; k<list2.getLength(); k++) {
							node = list2.item(k);
							if (node instanceof Element) {
								child = (Element)node;
								name = child.getNodeName();
								// A Formula object contributes its content, and any other object
								// contributes its string form. If there are several Object/O
								// children, the last one wins.
								if ("Object".equals(name) || "O".equals(name)) {
									Object ob = ReportXMLUtils.readObject(child);
									if(ob instanceof Formula){
										sortFormula = ((Formula)ob).getContent();
									}
									else {
										sortFormula = ob + "";
									}
								}
							}
						}
					} 
				} else if ("Comparator".equals(name)) {
					sortComparator = DataXMLUtils.readXMLComparator(child);
				} else if ("SelectCount".equals(name)) {
					selectCount = new SelectCount();
					selectCount.readXML(child);
				} else if ("RG".equals(name)) {
					this.grouper = ReportXMLUtils.readXMLRecordGrouper(child);
				} else if ("Object".equals(name) || "O".equals(name)) {
					// Expects the object read here to be a Formula; its content becomes result.
					result = ((Formula)ReportXMLUtils.readObject(child)).getContent();
				} else if (name.equals("LineJoinConditions")) {
					// Converts a legacy line-join condition list into a single condition, which
					// overwrites any Condition element read earlier.
					condition = DataXMLUtils.readOldLineJionConditionListToLiteCondition(child);
				}
				else if("GC".equals(name)){
    				this.setGrouper(ReportXMLUtils.readXMLRecordGrouper(child));
				} else if("SpecifiedGroupAttr".equals(name)){
    				this.setGrouper(ReportXMLUtils.readXMLRecordGrouper(child));
				}
			}
		}
		// Guarantees a grouper after reading, so a later writeXML always emits one.
		if (this.grouper == null) {
			this.grouper = new FunctionGrouper();
		}
	}
	
	/**
	 * 输出XML
	 * @param out 输出流
	 */
	public void writeXML(PrintWriter out) {
		// The column writes its attributes into this same open Attributes tag before it is closed,
		// which matches readXML reading the column from Attributes.
		out.print("<Attributes dsName=\"" + BaseXMLUtils.xmlAttrEncode(this.getDSName()) + "\"");
		TableDataColumn.writeXML(out, column);
		out.println(" />");
		DataXMLUtils.writeXMLCondition(out, condition);
		
		// Complex is emitted only when it has content. For example, order 2 with reselect off
		// gives <Complex order="2" />.
		StringBuffer sb = new StringBuffer();
		if (this.getOrder() != 0) {
			sb.append(" order=\"").append(this.getOrder()).append("\"");
		}
		if (isReselect()) {
			sb.append(" reselect=\"true\"");
		}
		if (sb.toString().length() > 0) {
			out.print("<Complex");
			out.print(sb);
			out.println(" />");
		}
		if(this.grouper != null){
		  ReportXMLUtils.writeXMLRecordGrouper(out, this.grouper);
		}
		// An empty sort formula is not written, so reading it back leaves sortFormula null.
		if (sortFormula != null && sortFormula.length() > 0) {
			out.print("<SortFormula><![CDATA[" + sortFormula + "]]></SortFormula>");
		}
		// Only comparators that implement XMLable are saved; any other comparator is lost on a
		// write and read round trip.
		if (sortComparator instanceof XMLable) {
			DataXMLUtils.writeXMLComparator(out, sortComparator);
		}
		if (selectCount != null) {
			selectCount.writeXML(out);
		}
		if (result != null)	{
			out.print("<Result><![CDATA[" + result + "]]></Result>");
		}
	}
}
