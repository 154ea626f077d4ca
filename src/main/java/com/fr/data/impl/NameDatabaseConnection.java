/*
 * Refers to a database connection by name and resolves it through the datasource manager on first
 * use. Every connection and charset call goes through createDatabase and is delegated to the
 * resolved connection, which is cached in a transient field, so after deserialization it is looked
 * up again. Equality, hash code and the XML form depend only on the name, which XML stores as
 * CDATA.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NameDatabaseConnection implements DatabaseConnection, Serializable {
    private String name = null;
    /**
     * Cache of the resolved connection, filled by createDatabase.
     */
    private transient DatabaseConnection _database = null;

    /**
     * 构造DatabaseConnection.
     */
    public NameDatabaseConnection() {
    }

    /**
     * 构造DatabaseConnection.
     * @param name 数据库连接名.
     */
    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    /**
     * 返回数据库名.
     * @return 数据库连接名.
     */
    public String getName() {
        return name;
    }

    /**
     * Looks the name up only while nothing is cached. A result that is not a DatabaseConnection,
     * including null, ends in a RuntimeException, and nothing is cached, so the next call tries
     * again.
     */
    private DatabaseConnection createDatabase() {
        if (_database == null) {
            Connection connection = FRContext.getDatasourceManager()
                    .getConnection(getName());
            if (!(connection instanceof DatabaseConnection))
                throw new RuntimeException(
                        "Cannot found database with the name: " + name);

            _database = (DatabaseConnection) connection;
        }
        return _database;
    }

    /**
     * 返回原始字符set名.
     * @return 返回原始字符set名.
     */
    public String getOriginalCharsetName() {
        return createDatabase().getOriginalCharsetName();
    }

    /**
     * 设置原始字符set名.
     * @param charsetName 原始字符set名.
     */
    public void setOriginalCharsetName(String charsetName) {
        // Setters forward to the resolved connection and store nothing in this object.
        createDatabase().setOriginalCharsetName(charsetName);
    }

    /**
     * 返回新字符集名.
     * @return 字符集名.
     */
    public String getNewCharsetName() {
        return createDatabase().getNewCharsetName();
    }

    /**
     * 设置新字符集名.
     * @param charsetName 字符集名.
     */
    public void setNewCharsetName(String charsetName) {
        createDatabase().setNewCharsetName(charsetName);
    }

    /**
     * 测试连接.
     * @exception Exception
     */
    public void testConnection() throws Exception {
        createDatabase().testConnection();
    }

    /**
     * 根据连接须属性来创建连接.
     * @return 根据连接须属性创建的数据库连接.
     * @exception Exception
     */
    public java.sql.Connection createConnection() throws Exception {
        return createDatabase().createConnection();
    }

    /**
     * 返回对象的hashCode.
     * @return hashCode.
     */
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * 判等.
     * @param obj 对象.
     * @return 相等返回true.
     */
    public boolean equals(Object obj) {
        return (obj instanceof NameDatabaseConnection)
                && ComparatorUtils.equals(getName(), ((NameDatabaseConnection) obj)
                        .getName());
    }

    /**
     * 返回对象的字符串值.
     * @return 字符串值.
     */
    public String toString() {
        return "[" + getName() + " Database]";
    }

    /**
     * 读取数据库名.
     * @param el Element元素
     */
    public void readXML(Element el) {
        NodeList children = el.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
            Node ch = children.item(j);
            if (!(ch instanceof Element))
                continue;
            Element ele = (Element) ch;
            String value;
            if ("DatabaseName".equals(ele.getTagName())
                    && ((value = BaseUtils.getElementValue(ele)) != null)) {
                name = value;
            }
        }
    }

    /**
     * 写入数据库名.
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {
        // A null name writes nothing, so readXML leaves name unchanged when it reads that output.
        if (getName() != null) {
            writer.print("<DatabaseName>");
            writer.print("<![CDATA[");
            writer.print(getName());
            writer.print("]]>");
            writer.println("</DatabaseName>");
        }
    }

    /**
     * 克隆对象.
     * @return 对象.
     * @exception CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares any connection already cached.
        return super.clone();
    }

}
