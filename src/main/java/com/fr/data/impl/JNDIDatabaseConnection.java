package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A database whose javax.sql.DataSource is looked up by JNDI name, e.g. "java:comp/env/jdbc/x"
 * in a servlet container. The context hashtable holds the InitialContext environment (factory,
 * provider URL...); null uses the container's own.
 */
public class JNDIDatabaseConnection extends AbstractDatabaseConnection {
    private String jndiName;
    private Hashtable contextHashtable;

    public String getJNDIName() {
        return jndiName;
    }

    public void setJNDIName(String jndiName) {
        this.jndiName = jndiName;
    }

    public Hashtable getContextHashtable() {
        return contextHashtable;
    }

    public void setContextHashtable(Hashtable contextHashtable) {
        this.contextHashtable = contextHashtable;
    }

    public java.sql.Connection createConnection() throws Exception {
        Context context = new InitialContext(this.contextHashtable);
        try {
            return ((DataSource)context.lookup(this.jndiName)).getConnection();
        } finally {
            context.close();
        }
    }

    public void testConnection() throws Exception {
        createConnection().close();
    }

    public boolean equals(Object obj) {
        return obj instanceof JNDIDatabaseConnection && super.equals(obj)
                && ComparatorUtils.equals(this.jndiName, ((JNDIDatabaseConnection)obj).jndiName)
                && ComparatorUtils.equals(this.contextHashtable, ((JNDIDatabaseConnection)obj).contextHashtable);
    }

    public int hashCode() {
        return this.jndiName == null ? 0 : this.jndiName.hashCode();
    }

    public String toString() {
        return "[JNDI " + this.jndiName + "]";
    }

    /**
     * Reads the JNDIDatabaseAttr element and the ContextHashtable element, one Item (key, value)
     * per environment entry.
     */
    public void readXML(Element element) {
        super.readXML(element);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element)node;
            if ("JNDIDatabaseAttr".equals(child.getNodeName())) {
                this.jndiName = BaseUtils.getAttrValue(child, "jndiName");
            } else if ("ContextHashtable".equals(child.getNodeName())) {
                this.contextHashtable = new Hashtable();
                NodeList items = child.getChildNodes();
                for (int j = 0; j < items.getLength(); j++) {
                    Node item = items.item(j);
                    if (item instanceof Element && "Item".equals(item.getNodeName())) {
                        String key = BaseUtils.getAttrValue((Element)item, "key");
                        String value = BaseUtils.getAttrValue((Element)item, "value");
                        if (key != null && value != null) {
                            this.contextHashtable.put(key, value);
                        }
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        writer.println("<JNDIDatabaseAttr jndiName=\"" + BaseXMLUtils.xmlAttrEncode(this.jndiName) + "\" />");
        if (this.contextHashtable != null) {
            writer.println("<ContextHashtable>");
            for (Iterator iter = this.contextHashtable.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry)iter.next();
                writer.println("<Item key=\"" + BaseXMLUtils.xmlAttrEncode(String.valueOf(entry.getKey()))
                        + "\" value=\"" + BaseXMLUtils.xmlAttrEncode(String.valueOf(entry.getValue())) + "\" />");
            }
            writer.println("</ContextHashtable>");
        }
    }

    /**
     * The context hashtable is copied, so the clone's environment can change alone.
     */
    public Object clone() throws CloneNotSupportedException {
        JNDIDatabaseConnection conn = (JNDIDatabaseConnection)super.clone();
        if (this.contextHashtable != null) {
            conn.contextHashtable = (Hashtable)this.contextHashtable.clone();
        }
        return conn;
    }
}
