/*
 * Identifies a table column by name, by zero-based index, or by both, where an index of -1 means
 * none. It is written as one SelectionColumn element with optional name and columnIndex
 * attributes. Equality needs both the name and the index to match. toString shows the index
 * 1-based, for example index 2 named Sales as "#3 --- Sales".
 */
package com.fr.data.core.define;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

public class SelectionColumn implements Cloneable, Serializable {
    private String name = null;
    private int columnIndex = -1;

    public SelectionColumn() {
    }

    public SelectionColumn(String name) {
        setName(name);
    }

    public SelectionColumn(int columnIndex) {
        setColumnIndex(columnIndex);
    }

    public SelectionColumn(String name, int columnIndex) {
        setName(name);
        setColumnIndex(columnIndex);
    }

    public SelectionColumn(String columnName, String expString, Class type) {
        setName(columnName);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void writeXML(PrintWriter writer) {
        StringBuffer buffer = new StringBuffer();
        if (name != null) {
            buffer.append(" name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"");
        }
        // Only indexes of 0 or more are written, so a column without an index reads back as -1.
        if (columnIndex > -1) {
            buffer.append(" columnIndex=\"" + columnIndex + "\"");
        }

        writer.println("<" + "SelectionColumn" + buffer.toString() + " />");
    }

    /**
     * Attributes that are missing leave the current name or index unchanged.
     */
    public void readXML(Element element) {
        String name = null;
        if ((name = BaseUtils.getAttrValue(element, "name")) != null) {
            setName(name);
        }
        String columnIndex = null;
        if ((columnIndex = BaseUtils.getAttrValue(element, "columnIndex")) != null) {
            setColumnIndex(Integer.parseInt(columnIndex));
        }
    }

    public boolean equals(Object selectionColumn) {
        if (!(selectionColumn instanceof SelectionColumn)) {
            return false;
        }
        SelectionColumn s = (SelectionColumn) selectionColumn;
        // The names are compared with ComparatorUtils.equals, where two null names count as equal.
        return ComparatorUtils.equals(s.getName(), this.getName()) && s.getColumnIndex() == this.getColumnIndex();
    }

    public String toString() {
        if (this.getColumnIndex() > -1) {
            if (this.getName() == null) {
                return "#" + (this.getColumnIndex() + 1);
            }
            return "#" + (this.getColumnIndex() + 1) + " --- " + this.getName();
        }
        // With no index, the result is the bare name, which may be null.
        return this.getName();
    }

    /**
     * The fields are an immutable String and an int, so the shallow copy shares nothing mutable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
