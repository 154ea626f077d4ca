package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Table data whose actual rows come from an instance of a class named by its class name.
 */
public class ClassTableData extends AbstractTableData implements XMLable {
    private String className;

    /**
     * Cached instance, created on first use and reused by every later call.
     */
    private TableData _tableData = null;

    public ClassTableData() {

    }

    public ClassTableData(String className) {
        setClassName(className);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Instantiates the named class once through its no-argument constructor.
     */
    private TableData createTableData() {
        if(_tableData == null) {
           try {
               _tableData = (TableData)FRCoreContext
                       .classForName(this.getClassName()).newInstance();
           } catch (Exception e) {
               FRContext.getLogger().log(Level.WARNING, "ClassName: " + this.getClassName());
               FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
               // 错误不要抛出异常，报表继续运行
               _tableData = TableData.EMPTY_TABLEDATA;
           }
        }
        return _tableData;
    }

    @Override
    public int getColumnCount() throws TableDataException {
        return createTableData().getColumnCount();
    }

    @Override
    public String getColumnName(int index) throws TableDataException {
        return createTableData().getColumnName(index);
    }

    @Override
    public int getRowCount() throws TableDataException {
        return createTableData().getRowCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return createTableData().getValueAt(rowIndex, columnIndex);
    }

    public Parameter[] getParameters() {
        return createTableData().getParameters();
    }

    public void release() throws Exception {
        createTableData().release();
    }

    public String toString() {
        return "ClassTableData[Class:" + this.getClassName() + "]";
    }

    /**
     * The clone copies only the class name, so it creates its own instance on first use.
     */
    public Object clone() throws CloneNotSupportedException {
        return new ClassTableData(this.getClassName());
    }

    /**
     * Only the ClassTableDataAttr element is read; a missing className leaves the current name
     * unchanged.
     */
    public void readXML(Element reader) {
        NodeList children = reader.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element ele = (Element)child;

                if (ele.getTagName().equals("ClassTableDataAttr")) {
                    String className = BaseUtils.getAttrValue(ele, "className");
                    if (className != null) {
                        this.setClassName(className);
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // The class name is written without attribute encoding.
        writer.println("<ClassTableDataAttr className=\"" + this.getClassName() + "\" />");
    }
}
