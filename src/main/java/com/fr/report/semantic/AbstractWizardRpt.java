/*
 * Keeps the state shared by wizard report generators: an ordered set of named TableData entries
 * and the parameter window settings. Names and data live in two parallel lists, where index i of
 * one belongs to index i of the other, and each method that adds or removes an entry changes both
 * lists at the same index. Subclasses build a WorkBook in generateReport and insertIntoReport,
 * read the entries back through getTableDataNameIterator and getTableData, and register condition
 * parameters through addWCelllElementCondition. readXML and writeXML round-trip the entries as a
 * TableDataMap element and the settings as a ParameterAttributes element.
 */
package com.fr.report.semantic;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base Abstract Wizard Report.
 */
public abstract class AbstractWizardRpt implements WizardRpt {
    //存放TableData的名字和TableData是一一对应的
    private List tableDataNameList = new ArrayList();

    /**
     * Holds the data for the name at the same index. renameTableData changes only the name list,
     * so a renamed entry keeps its position and its data.
     */
    private List tableDataList = new ArrayList();

    // Parameter Attributes //
    private boolean showParameterWindow = true;
    /**
     * Written and read as an integer attribute; this class places no range on it.
     */
    private int parameterWindowPosition = 1;

    /**
     * Default Cnstructor.
     */
    public AbstractWizardRpt() {

    }

    /**
     * 设置是否显示Parameter Box.
     *
     * @param b box 是否显示
     */
    public void setShowParameterWindow(boolean b) {
        this.showParameterWindow = b;
    }

    /**
     * 显示Parameter Box.
     *
     * @return boolean 显示
     */
    public boolean isShowParameterWindow() {
        return this.showParameterWindow;
    }

    /**
     * 获得Parameter位置.
     *
     * @return int 位置
     */
    public int getParameterWindowPosition() {
        return this.parameterWindowPosition;
    }

    /**
     * 设置Box位置.
     *
     * @param pos 位置
     */
    public void setParameterWindowPosition(int pos) {
        this.parameterWindowPosition = pos;
    }

    /**
     * 生成报表.
     *
     * @return WorkBook 报表
     */
    public abstract WorkBook generateReport();

    /**
     * 把向导格插入到报表.
     *
     * @param r  工作薄
     * @param cr 坐标
     */
    public abstract void insertIntoReport(Report r, ColumnRow cr);

    /**
     * 获得TableData迭代器.
     *
     * @return Iterator
     */
    public Iterator getTableDataNameIterator() {
        return this.tableDataNameList.iterator();
    }

    /**
     * 获得TableData.
     *
     * @param name TableData的名字
     * @return TableData TableData
     */
    public TableData getTableData(String name) {
        // Lookup is a linear indexOf on the name list, comparing by equals. An unknown or null
        // name gives null.
        int idx = tableDataNameList.indexOf(name);
        if (idx == -1) {
            return null;
        } else {
            return (TableData) tableDataList.get(idx);
        }
    }

    /**
     * 放入TableData.
     *
     * @param name TableData的名字
     * @param data 数据
     */
    public void putTableData(String name, TableData data) {
        // A null name is ignored, and null data removes the named entry if present. An existing
        // name has its data replaced in place, while a new name is appended, so insertion order is
        // also the order of iteration and of writeXML.
        if (name == null) {
            return;
        }

        int idx = tableDataNameList.indexOf(name);
        if (data == null) {
            if (idx != -1) {
                tableDataNameList.remove(idx);
                tableDataList.remove(idx);
            }

        } else {
            if (idx != -1) {
                tableDataList.set(idx, data);
            } else {
                tableDataNameList.add(name);
                tableDataList.add(data);
            }

        }
    }

    /**
     * 重命名TableData.
     *
     * @param oldName 旧TableData的名字
     * @param newName 新TableData的名字
     * @return boolean 重命名是否成功
     */
    public boolean renameTableData(String oldName, String newName) {
        // Returns false and changes nothing when either name is null, when both names are equal,
        // or when oldName is not present. Otherwise only the name at that index is replaced.
        if (newName == null || oldName == null) {
            return false;
        }

        if (ComparatorUtils.equals(oldName, newName)) {
            return false;
        }

        int idx = tableDataNameList.indexOf(oldName);
        if (idx != -1) {
            tableDataNameList.set(idx, newName);
        } else {
            return false;
        }

        return true;
    }

    /**
     * 删除TableData.
     *
     * @param name TableData的名字
     */
    public void removeTableData(String name) {
        if (name == null) {
            return;
        }

        int idx = tableDataNameList.indexOf(name);
        if (idx != -1) {
            tableDataNameList.remove(idx);
            tableDataList.remove(idx);
        }
    }

    /**
     * 清空所有TableData.
     */
    public void clearAllTableData() {
        this.tableDataNameList.clear();
        this.tableDataList.clear();
    }

    /**
     * Read the Wizard report from a XML file.
     *
     * @param ele XML element
     */
    public void readXML(Element ele) {
        // Only TableDataMap and ParameterAttributes children are read; other child elements are
        // skipped.
        NodeList lc = ele.getChildNodes();
        for (int i = 0; i < lc.getLength(); i++) {
            Node n = lc.item(i);
            if (n instanceof Element) {
                Element tmp = (Element) n;
                String name = tmp.getTagName();
                if ("TableDataMap".equals(name)) {
                    readInnerTableDataMap(tmp);
                } else if ("ParameterAttributes".equals(name)) {
                    String attrV = null;
                    // An absent attribute keeps the current value. Boolean.valueOf gives false for
                    // any text other than "true" in any case, and a non-numeric position makes
                    // parseInt throw NumberFormatException.
                    if ((attrV = BaseUtils.getAttrValue(tmp, "showParameterWindow")) != null) {
                        this.setShowParameterWindow(Boolean.valueOf(attrV).booleanValue());
                    }
                    if ((attrV = BaseUtils.getAttrValue(tmp, "parameterWindowPosition")) != null) {
                        this.setParameterWindowPosition(Integer.parseInt(attrV));
                    }
                }
            }
        }
    }

    private void readInnerTableDataMap(Element ele) {
        // Reading a map replaces all current entries rather than merging with them.
        this.clearAllTableData();

        NodeList list = ele.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);

            if (n instanceof Element) {
                Element tmp = (Element) n;
                if (tmp.getTagName().equals("NameTableData")) {
                    String name = null;
                    TableData tableData = null;

                    String attrValue = null;
                    // A NameTableData without a name is dropped, since putTableData ignores a null
                    // name.
                    if ((attrValue = BaseUtils.getAttrValue(tmp, "name")) != null) {
                        name = attrValue;

                    }
                    NodeList lc = tmp.getChildNodes();
                    for (int j = 0; j < lc.getLength(); j++) {
                        Node c = lc.item(j);
                        if (c instanceof Element) {
                            Element eleTD = (Element) c;
                            // If several TableData children are present, the last one read wins.
                            // With none, tableData stays null and putTableData removes any entry
                            // already read under the same name.
                            if (("TableData").equals(eleTD.getNodeName())) {
                                tableData = DataXMLUtils.readXMLTableData(eleTD);
                            }
                        }
                    }

                    //现在开始加到内部存放的MAP中
                    this.putTableData(name, tableData);
                }
            }
        }
    }

    /**
     * Put the parameters that the cell's condition depends on into the report.
     */
    protected void addWCelllElementCondition(Report report, WizardCellElement celEle) {
        // Collects every parameter the cell's condition refers to and adds each one to the
        // report's parameter attributes. A null cell, or a cell without a condition, adds nothing.
        if (celEle == null) return;
        Condition con = celEle.getCondition();
        if (con == null) {
            return;
        }
        List paraList = new ArrayList();

        LiteConditionUtils.getAllParameters(con, paraList);

        for (int i = 0; i < paraList.size(); i++) {
            Parameter p = (Parameter) paraList.get(i);
            report.getReportParameterAttr().addParameter(p);
        }

    }

    public void writeXML(PrintWriter writer) {
        // The TableDataMap element is written only when there is at least one entry.
        // ParameterAttributes is always written, as a self-closing element with no trailing
        // newline.
        if (this.tableDataNameList != null && this.tableDataNameList.size() > 0) {
            writer.println("<TableDataMap>");

            for (int i = 0; i < this.tableDataNameList.size(); i++) {
                String name = (String) this.tableDataNameList.get(i);
                TableData tableData = (TableData) this.tableDataList.get(i);

                // The name is XML-attribute encoded, so quotes or ampersands in it cannot break
                // the element.
                writer.println("<NameTableData name=\"" + BaseXMLUtils.xmlAttrEncode("" + name) + "\">");

                if (tableData != null) {
                    DataXMLUtils.writeXMLTableData(writer, tableData);
                }

                writer.println("</NameTableData>");
            }

            writer.println("</TableDataMap>");
        }

        writer.print("<ParameterAttributes");
        {
            writer.print(" showParameterWindow=\"" + this.showParameterWindow + "\"");
            writer.print(" parameterWindowPosition=\"" + this.parameterWindowPosition + "\"");
        }

        writer.print(" />");
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own table data lists; the TableData entries themselves are shared.
        AbstractWizardRpt cloned = (AbstractWizardRpt) super.clone();
        cloned.tableDataNameList = new ArrayList(this.tableDataNameList);
        cloned.tableDataList = new ArrayList(this.tableDataList);
        return cloned;
    }

}
