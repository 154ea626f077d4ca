/*
 * Resolves a table data by its name on first use and forwards every TableData query to it.
 * createTableData first asks the report of the current calculator, then falls back to
 * DataUtils.getClonedTableData on the datasource manager, and caches the result in a transient
 * field so later queries reuse it. release hands the cached table data its own release and clears
 * the cache, so the next query resolves the name again. The name is the only persisted state, read
 * from and written to a Name XML element.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractTableData;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.Report;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This TableData gets the data from the table data registered under its name,
 * first in the current report, then in the datasource manager.
 *
 */
public class NameTableData extends AbstractTableData implements XMLable {
    private String name;
    /**
     * Holds the resolved table data; it is transient so it is not serialized, and it stays null
     * until the first query or after release.
     */
    private transient TableData _tableData;

    public NameTableData() {
    }

    public NameTableData(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    private TableData createTableData() {
        // The report lookup runs only while nothing is cached, and it needs both a current
        // calculator and a current report; if either is missing, resolution goes straight to the
        // manager.
        if (_tableData == null) {
            Calculator calculator = FRCoreContext.currentCalculator();
            if (calculator != null) {
                Report report = calculator.getCurrentReport();
                if (report != null) {
                    _tableData = report.getTableData(name);
                }
            }
        }

        // Also reached when the report has no table data of this name, so a report entry wins over
        // a manager entry with the same name.
        if (_tableData == null) {
            DatasourceManager datasourceManager = FRContext.getDatasourceManager();
            try {
                _tableData = DataUtils.getClonedTableData(datasourceManager, name);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure of the manager lookup is printed and rethrown unchecked with its
                // cause, so callers such as getParameters, which declares no exceptions, can still
                // pass it on.
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        if (_tableData == null) {
            // A null from both lookups ends here, so createTableData never returns null.
            throw new RuntimeException("Cannot found tableData with the name: " + name);
        }
        return _tableData;
    }

    public int getColumnCount() throws TableDataException {
        return createTableData().getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return createTableData().getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return createTableData().getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return createTableData().getValueAt(rowIndex, columnIndex);
    }

    public Class getColumnClass(int columnIndex) throws TableDataException {
        return createTableData().getColumnClass(columnIndex);
    }

    public Parameter[] getParameters() {
        return createTableData().getParameters();
    }

    public boolean hasRow(int row) throws TableDataException {
        return createTableData().hasRow(row);
    }

    public void release() throws Exception {
        // Resolution runs first, so the name is looked up even when nothing was cached. Clearing
        // the cache afterwards makes the next query resolve the name again.
        createTableData().release();
        _tableData = null;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element child = (Element) node;
                // Only element children tagged Name count, and the last non-null value wins. A
                // null value keeps the previous name.
                if ("Name".equals(child.getTagName()) == true) {
                    String name = BaseUtils.getElementValue(child);
                    if (name != null) {
                        this.name = name;
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // The name is wrapped in CDATA, so characters such as < or & need no escaping.
        writer.print("<Name><![CDATA[");
        writer.print(name);
        writer.println("]]></Name>");
    }

    public String toString() {
        return "TableData[" + name + "]";
    }
}
