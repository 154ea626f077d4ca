package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract Database connection.
 */
public abstract class AbstractDatabaseConnection implements DatabaseConnection {
    /**
     * Both charset names start as null, which means "not set"; readXML and writeXML skip null
     * values.
     */
    private String originalCharsetName = null;
    private String newCharsetName = null;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    /**
     * Equality looks only at the two charset names, so any DatabaseConnection with the same pair
     * counts as equal.
     */
    public boolean equals(Object obj) {
        return (obj instanceof DatabaseConnection)
            && ComparatorUtils.equals(this.getOriginalCharsetName(), ((DatabaseConnection)obj).getOriginalCharsetName())
            && ComparatorUtils.equals(this.getNewCharsetName(), ((DatabaseConnection)obj).getNewCharsetName());
    }

    /**
     * Only DatabaseAttr children are read. A missing attribute leaves the current value unchanged
     * rather than resetting it to null.
     */
    public void readXML(Element reader) {
        NodeList children = reader.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element ele = (Element)child;
                if ("DatabaseAttr".equals(ele.getTagName())) {
                    String name;
                    name = BaseUtils.getAttrValue(ele, "originalCharsetName");
                    if (name != null) {
                        this.setOriginalCharsetName(name);
                    }
                    name = BaseUtils.getAttrValue(ele, "newCharsetName");
                    if (name != null) {
                        this.setNewCharsetName(name);
                    }
                }
            }
        }
    }

    /**
     * Writes a single self-closing DatabaseAttr element. Attribute values are written unencoded,
     * and a null name is left out so readXML keeps it null.
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<DatabaseAttr");

        if (this.getOriginalCharsetName() != null) {
            writer.print(" originalCharsetName=\"" + this.getOriginalCharsetName() + "\"");
        }

        if (this.getNewCharsetName() != null) {
            writer.print(" newCharsetName=\"" + this.getNewCharsetName() + "\"");
        }

        writer.println(" />");
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
