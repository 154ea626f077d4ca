/*
 * Acts as a named reference to a DirectoryConnection held by the datasource manager. Location
 * reads and writes go to the connection looked up by name on each call, because nothing is cached,
 * so a replaced entry in the manager takes effect at once. Only the name is persisted, through a
 * DatabaseName XML element, and equality depends on the name alone.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.DatasourceManager;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class refers to an existing TextDatasource by its name.
 *
 */
public class NameTextDatasource extends DirectoryConnection {


    private String name = null;

    public NameTextDatasource() {

    }

    public NameTextDatasource(String name) {
        this.setName(name);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Fails with an unchecked exception when the manager has no connection of that name or the one
     * it has is not a DirectoryConnection; a null result also fails the instanceof test.
     */
    private DirectoryConnection createTextDatasource() {
        DatasourceManager manager = FRContext.getDatasourceManager();
        Connection textDatasource = manager.getConnection(getName());
        if (textDatasource instanceof DirectoryConnection) {
            return (DirectoryConnection) textDatasource;
        } else {
            throw new RuntimeException("Cannot found TextDatasource with the name: " + name);
        }
    }

    public String getLocation() {
        return createTextDatasource().getLocation();
    }

    /**
     * The location is changed on the connection the manager returns, not on this reference, which
     * keeps no location of its own.
     */
    public void setLocation(String location) {
        createTextDatasource().setLocation(location);
    }

    public boolean equals(Object oth) {
        // Two references are equal when ComparatorUtils judges their names equal, whatever the
        // locations of the connections they point to.
        return oth instanceof NameTextDatasource && ComparatorUtils.equals(this.getName(), ((NameTextDatasource) oth).getName());
    }

    public String toString() {
        return "[" + this.getName() + " Database]";
    }

    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element child = (Element) node;
                // The last DatabaseName child with a non-null value sets the name; a null value
                // leaves it as it was.
                if ("DatabaseName".equals(child.getTagName()) == true) {
                    String text = BaseUtils.getElementValue(child);
                    // 解析到DatabaseName节点
                    if (text != null) {
                        this.setName(text);
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // With a null name nothing is written, so reading the output back leaves the name null.
        if (this.getName() != null) {
            writer.print("<DatabaseName>");
            writer.print("<![CDATA[");
            writer.print(this.getName());
            writer.print("]]>");
            writer.println("</DatabaseName>");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
