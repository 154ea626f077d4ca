/*
 * Splits a set of table rows into groups by the value of one column, in one of three modes.
 * Grouping mode makes one group per distinct value, in order of first appearance; continuum mode
 * makes one group per run of equal adjacent values; any other mode makes one group per row.
 * current_v supplies each row's value: it replaces the raw cell value with a formula result when
 * custom is on and a formula is set. That formula sees the row through a single-row namespace,
 * which group pushes onto the calculator for the whole call. readXML and writeXML persist the
 * mode, the custom flag and the formula.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.SingleRowNameSpace;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * [封装分组、列表和连续三个函数功能, 默认情况下是，分组。
 */

public class FunctionGrouper extends RecordGrouper {
	public static final int GROUPING_MODE = 0;
    public static final int LIST_MODE = 1;
    public static final int CONTINUUM_MODE = 2;

    /**
     * Any value other than GROUPING_MODE or CONTINUUM_MODE takes the one-group-per-row branch in
     * group.
     */
    private int divideMode = GROUPING_MODE;
    /**
     * Has an effect only when formulaContent is also non-null.
     */
    private boolean isCustom = false;
    private String formulaContent = null;

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public int getDivideMode() {
        return divideMode;
    }

    public void setDivideMode(int divideMode) {
        this.divideMode = divideMode;
        // Continuum mode forces custom on, but switching to another mode later does not turn it
        // off.
        if(divideMode == CONTINUUM_MODE) {
            this.isCustom = true;
        }
    }

    /**
     * 取公式
     * @return 公式内容
     */
    public String getFormulaContent(){
        return formulaContent;
    }
    
    /**
     * 设置公式内容
     * @param formulaContent 公式
     */
    public void setFormulaContent(String formulaContent){
        this.formulaContent = formulaContent;
    }

    /**
     * 分组
     * @param data 表数据
     * @param col 列号
     * @param rows 行号集合
     * @param cal 计算环境
     * @return 分组列表
     */
    public Group[] group(TableData data, int col, int rows[], Calculator cal) {
        // Starts at row index -1; current_v sets the row and current value before each formula
        // run, and the namespace is removed before returning.
        SingleRowNameSpace space = new SingleRowNameSpace(data, -1, null);
        cal.pushNameSpace(space);
        
        Group ret[];
        if(this.divideMode == GROUPING_MODE) {
            // Keyed through HashMap equals and hashCode, with null allowed as a key. The parallel
            // lists keep first-appearance order; for example, values A, B, A on rows 3, 4, 5 give
            // A[3,5] and B[4].
            Map hash = new HashMap();
            List valueList = new ArrayList();
            List recordList = new ArrayList();
            for (int rowIdx=0; rowIdx<rows.length; rowIdx++) {
	            int row = rows[rowIdx];
                Object value = current_v(data, row, col, space, cal);

                IntList rowList = (IntList)hash.get(value);
                if (rowList == null) {
                    rowList = new IntList();
                    rowList.add(row);
                    valueList.add(value);
                    recordList.add(rowList);
                    hash.put(value, rowList);
                } else {
                    rowList.add(row);
                }
            }

            ret = new Group[valueList.size()];
            for (int i=0, len=valueList.size(); i<len; i++) {
                ret[i] = new Group(valueList.get(i), ((IntList)recordList.get(i)).toArray());
            }
        } else if(this.divideMode == CONTINUUM_MODE) {
            // Compares each row only with the previous run, using ComparatorUtils.equals. For
            // example, A, A, B, A on rows 0 to 3 give A[0,1], B[2] and A[3]. An empty rows array
            // gives no groups.
            List groupList = new ArrayList();
            if(rows.length > 0) {
                int line = rows[0];
                Object value = current_v(data, line, col, space, cal);
                IntList rowList = new IntList();
                rowList.add(line);
                for(int i = 1; i < rows.length; i++) {
                    line = rows[i];
                    Object tempValue = current_v(data, line, col, space, cal);
                    if(ComparatorUtils.equals(value, tempValue)) {
                        rowList.add(line);
                    } else {
                        groupList.add(new Group(value, rowList.toArray()));

                        value = tempValue;
                        rowList = new IntList();
                        rowList.add(line);
                    }
                }

                groupList.add(new Group(value, rowList.toArray()));
            }
            ret = (Group[]) groupList.toArray(new Group[groupList.size()]);
        } else {
            List groupList = new ArrayList();
            for (int i = 0; i < rows.length; i++) {
            	groupList.add(new Group(current_v(data, rows[i], col, space, cal), new int[]{rows[i]}));
            }
            ret = (Group[]) groupList.toArray(new Group[groupList.size()]);
        }

        cal.removeNameSpace(space);

        return ret;
	}

    private Object current_v(TableData data, int row, int col, SingleRowNameSpace space, Calculator cal) {
        Object v = null;
        try {
            // A read failure is logged and leaves the value null, so the row is still grouped,
            // under null or under the formula result.
            v = data.getValueAt(row, col);
        } catch (TableDataException exp) {
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
        }
        if(this.isCustom && formulaContent != null) {
            space.setRowIndex(row);
            space.setCurrentValue(v);
            // The formula is parsed again for every row.
            Formula f = new Formula(formulaContent);
            v = ScriptUtils.executeFormula(cal, f);
        }
        return v;
    }
	
	/**
	 * 读取XML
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
					if ((value = BaseUtils.getAttrValue(child, "divideMode")) != null) {
						// Goes through setDivideMode, so reading continuum mode turns custom on. A
						// Custom element that comes after it can set custom back to false.
						setDivideMode(Integer.valueOf(value).intValue());
					}
				} else if("Custom".equals(name)) {
                    String value;
                    if ((value = BaseUtils.getAttrValue(child, "isCustom")) != null) {
                        setCustom(Boolean.valueOf(value).booleanValue());
                    }
                } else if("FC".equals(name)) {
                	formulaContent = BaseUtils.getElementValue(child);
                }
			}
		}
	}

	/**
	 * 输出XML
	 * @param out 输出流
	 */
	public void writeXML(PrintWriter out) {
        // Default mode is omitted, and custom off is omitted outside continuous mode; reading then
        // leaves those fields at their defaults.
        if(this.divideMode != GROUPING_MODE) {
			out.print("<Attr divideMode=\"" + this.divideMode + "\"" + " />");
        }
        // In continuum mode the flag is written even when false, so readXML can undo the custom
        // setting that setDivideMode turned on.
        if(this.isCustom || this.divideMode == CONTINUUM_MODE) {
            out.print("<Custom isCustom=\"" + this.isCustom + "\"" + " />");
        }
        if(formulaContent!=null){
        	out.print("<FC><![CDATA[" + formulaContent + "]]></FC>");
        }
	}
}
