package com.fr.data;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The business names of a table data's columns: column name to the name shown to users.
 */
public class Semantic implements Cloneable, Serializable {
    private ListMap columnMap = new ListMap();

    /**
     * The name shown for the column, or null if it has none.
     */
    public String getColumnSemantic(String columnName) {
        return (String) columnMap.get(columnName);
    }

    public int size() {
        return columnMap.size();
    }

    /**
     * Reads the ColumnSemantic children of the Semantic element.
     */
    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && "ColumnSemantic".equals(node.getNodeName())) {
                Element child = (Element) node;
                String column = BaseUtils.getAttrValue(child, "column");
                if (column != null) {
                    columnMap.put(column, BaseUtils.getAttrValue(child, "semantic"));
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        for (Iterator it = columnMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.print("<ColumnSemantic column=\"" + BaseXMLUtils.xmlAttrEncode((String) entry.getKey()) + "\"");
            if (entry.getValue() != null) {
                writer.print(" semantic=\"" + BaseXMLUtils.xmlAttrEncode((String) entry.getValue()) + "\"");
            }
            writer.println("/>");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Semantic s = (Semantic) super.clone();
        s.columnMap = new ListMap();
        s.columnMap.putAll(columnMap);
        return s;
    }
}
