package com.fr.data.condition;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.core.ReportCoreConstants;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A column of the table data compared with a value, e.g. "age > 18". On a single value (eval) the
 * value stands for the column.
 */
public class CommonCondition extends ObjectCondition {
    private String columnName;

    public String getColumnName() {
        return this.columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Keeps the rows whose value in the named column (any case) passes the compare. A column that
     * the table data does not have keeps no row.
     */
    public int[] evalTableData(TableData tableData, int[] rowIndices, Calculator calculator) {
        int column = -1;
        try {
            for (int i = 0, count = tableData == null ? 0 : tableData.getColumnCount(); i < count; i++) {
                if (this.columnName != null && this.columnName.equalsIgnoreCase(tableData.getColumnName(i))) {
                    column = i;
                    break;
                }
            }
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        if (column < 0) {
            return new int[0];
        }
        return evalRows(tableData, rowIndices, column, calculator);
    }

    public boolean equals(Object obj) {
        return obj instanceof CommonCondition && super.equals(obj)
                && ComparatorUtils.equals(this.columnName, ((CommonCondition)obj).columnName);
    }

    public String toString() {
        return this.columnName + " " + ReportCoreConstants.conditionToString(getCompare());
    }

    public void readXML(Element element) {
        super.readXML(element);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && "CNAME".equals(node.getNodeName())) {
                this.columnName = BaseUtils.getElementValue((Element)node);
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        if (this.columnName != null) {
            writer.println("<CNAME><![CDATA[" + this.columnName + "]]></CNAME>");
        }
        super.writeXML(writer);
    }
}
