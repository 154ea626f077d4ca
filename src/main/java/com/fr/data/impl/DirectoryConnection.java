package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A folder on disk that holds data files, e.g. the delimited text files of TextTableData.
 */
public class DirectoryConnection implements Connection {
    private String location;

    public DirectoryConnection() {
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean equals(Object obj) {
        return obj instanceof DirectoryConnection && ComparatorUtils.equals(this.getLocation(), ((DirectoryConnection)obj).getLocation());
    }

    public int hashCode() {
        return this.location == null ? 0 : this.location.hashCode();
    }

    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && "DirectoryAttr".equals(node.getNodeName())) {
                String value = BaseUtils.getAttrValue((Element)node, "location");
                if (value != null) {
                    this.location = value;
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<DirectoryAttr location=\"" + BaseXMLUtils.xmlAttrEncode(this.location) + "\" />");
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
