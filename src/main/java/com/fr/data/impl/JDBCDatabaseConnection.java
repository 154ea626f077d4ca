package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A database reached through a JDBC driver class, URL, user and password. Connections come from
 * the shared pool of ConnectionPoolManager for these four values.
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection {
    private String driver = "";
    private String url = "";
    private String user = "";
    private String password = "";

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Loads the driver class first (also from the Env's classes folder), so that a missing driver
     * fails with ClassNotFoundException naming it.
     */
    public java.sql.Connection createConnection() throws Exception {
        FRCoreContext.classForName(this.driver);
        return ConnectionPoolManager.getConnectionPoolManager().getDataSource(
                this.driver, this.url, this.user, this.password).getConnection();
    }

    public void testConnection() throws Exception {
        createConnection().close();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JDBCDatabaseConnection) || !super.equals(obj)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection)obj;
        return ComparatorUtils.equals(this.driver, other.driver) && ComparatorUtils.equals(this.url, other.url)
                && ComparatorUtils.equals(this.user, other.user) && ComparatorUtils.equals(this.password, other.password);
    }

    public int hashCode() {
        return this.url == null ? 0 : this.url.hashCode();
    }

    public String toString() {
        return "[JDBC " + this.url + "]";
    }

    /**
     * The password is stored encoded in the JDBCDatabaseAttr element.
     */
    public void readXML(Element element) {
        super.readXML(element);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && "JDBCDatabaseAttr".equals(node.getNodeName())) {
                Element ele = (Element)node;
                String value;
                if ((value = BaseUtils.getAttrValue(ele, "driver")) != null) {
                    this.driver = value;
                }
                if ((value = BaseUtils.getAttrValue(ele, "url")) != null) {
                    this.url = value;
                }
                if ((value = BaseUtils.getAttrValue(ele, "user")) != null) {
                    this.user = value;
                }
                if ((value = BaseUtils.getAttrValue(ele, "password")) != null) {
                    this.password = ReportXMLUtils.unPasswordString(value);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        writer.println("<JDBCDatabaseAttr url=\"" + BaseXMLUtils.xmlAttrEncode(this.url) + "\""
                + " driver=\"" + BaseXMLUtils.xmlAttrEncode(this.driver) + "\""
                + " user=\"" + BaseXMLUtils.xmlAttrEncode(this.user) + "\""
                + " password=\"" + BaseXMLUtils.xmlAttrEncode(ReportXMLUtils.passwordString(this.password)) + "\" />");
    }
}
