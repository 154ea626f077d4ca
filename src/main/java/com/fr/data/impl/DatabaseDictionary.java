/*
 * Maps keys to values taken from two columns of a database table, loading every row into an
 * in-memory list on the first lookup or iteration. Each setter drops that cached list when its
 * value changes, so the next get or entrys call reads the database again. Loading first queries
 * the whole table to turn the 1-based key and value column indices into column names, then selects
 * only those two columns and stores each row as an entry. The settings are written to XML as a
 * DBDictAttr element followed by the connection element, and read back by readXML.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 数据库字典
 */
public class DatabaseDictionary extends AbstractDict {
    
	private DatabaseConnection databaseConnection;
    private String tableName;
    private int keyColumnIndex;
    private int valueColumnIndex;

    /**
     * Cached key/value entries in row order; null means not loaded yet. Marked transient, so Java
     * serialization leaves it out.
     */
    private transient List kvs;

    /**
     * 构造函数
     */
    public DatabaseDictionary() {

        // Column indices are 1-based: prepareColumnNames subtracts 1 before asking for a column
        // name, so 1 and 2 mean the first two columns.
        this(new JDBCDatabaseConnection(), "", 1, 2);

    }

    /**
     * Constructor.
     * @param databaseConnection 数据库连接信息
     * @param tableName 表名称
     * @param keyColumnIndex 键索引
     * @param valueColumnIndex 值索引
     */
    public DatabaseDictionary(DatabaseConnection databaseConnection,
            String tableName, int keyColumnIndex, int valueColumnIndex) {

        setDatabaseConnection(databaseConnection);
        setTableName(tableName);
        setKeyColumnIndex(keyColumnIndex);
        setValueColumnIndex(valueColumnIndex);

    }

    /**
     * 返回数据库连接信息
     * @return 返回数据库连接
     */
    public DatabaseConnection getDatabaseConnection() {

        return databaseConnection;

    }

    /**
     * 数据库连接
     * @param databaseConnection 数据库连接
     */
    public void setDatabaseConnection(DatabaseConnection databaseConnection) {

        // Only a real change drops the cache, so setting an equal connection keeps the loaded
        // entries.
        if (!ComparatorUtils.equals(this.databaseConnection, databaseConnection)) {

            this.databaseConnection = databaseConnection;
            this.kvs = null;

        }

    }

    /**
     * 返回表名称
     * @return 名称
     */
    public String getTableName() {

        return tableName;

    }

    /**
     * 表名称
     * @param tableName 表名
     */
    public void setTableName(String tableName) {

        if (!ComparatorUtils.equals(this.tableName, tableName)) {

            this.tableName = tableName;
            this.kvs = null;

        }

    }

    /**
     * 返回键索引
     * @return 键索引
     */
    public int getKeyColumnIndex() {

        return keyColumnIndex;

    }

    /**
     * 键索引
     * @param keyColumnIndex 键索引
     */
    public void setKeyColumnIndex(int keyColumnIndex) {

        if (this.keyColumnIndex != keyColumnIndex) {

            this.keyColumnIndex = keyColumnIndex;
            this.kvs = null;

        }

    }

    /**
     * 返回值索引
     * @return 值索引
     */
    public int getValueColumnIndex() {

        return valueColumnIndex;

    }

    /**
     * 值索引
     * @param valueColumnIndex 值索引 
     */
    public void setValueColumnIndex(int valueColumnIndex) {

        if (this.valueColumnIndex != valueColumnIndex) {

            this.valueColumnIndex = valueColumnIndex;
            this.kvs = null;

        }

    }

    //建立Key/Value值对照列表
    private void createKVS() {

        if (kvs != null) {

        	return;

        }

        // The list is assigned before any query, so a failed load leaves it empty rather than
        // null. Later calls then return at once and do not retry until a setter clears it.
        kvs = new ArrayList();

        // Only the key and value columns are selected, in that order, which is why rows are read
        // at result columns 0 and 1 below.
        String sql = DataUtils.createSelectSQL(null, this.getTableName(),
                prepareColumnNames());

        TableData tabledata = new DBTableData(databaseConnection, sql);
        int columnCount = 0;

        try {

            columnCount = tabledata.getColumnCount();

        } catch (TableDataException e) {

            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

        }

        // A failed column-count lookup leaves the count at 0, so the dictionary ends up empty.
        if (columnCount <= 0) {

            return;

        }

        int rowCount = 0;

        try {

            rowCount = tabledata.getRowCount();

        } catch (TableDataException e) {

            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

        }

        for (int r = 0; r < rowCount; r++) {

            try {

                // A row that fails to read is logged and skipped; the remaining rows are still
                // added.
                kvs.add(new Dictionary.Entry(tabledata.getValueAt(r, 0), tabledata
                		.getValueAt(r, 1)));

            } catch (TableDataException e) {

                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            }

        }

        try {

            // The table data is released only after all rows have been copied into the list.
            tabledata.release();

        } catch (Exception e) {

            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

        }

    }

    //准备列名
    private String[] prepareColumnNames() {

        // Selects the whole table only to learn its column names.
        DBTableData tabledata = new DBTableData(databaseConnection,
                DataUtils.createSelectSQL(this.getTableName()));

        int columnCount = 0;

        try {

            columnCount = tabledata.getColumnCount();

        } catch (TableDataException e) {

            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

        }

        if (columnCount <= 0) {

        	return null;

        }

        // An index beyond the table width is clamped to the last column, and the clamped value is
        // stored back in the field. For example, with 3 columns and valueColumnIndex 5, the value
        // column becomes 3.
        if (columnCount < keyColumnIndex) {

        	keyColumnIndex = columnCount;

        }

        if (columnCount < valueColumnIndex) {

        	valueColumnIndex = columnCount;

        }

        // If a name lookup fails, the names stay empty strings.
        String keyName = "";
        String valueName = "";

        try {

            keyName = tabledata.getColumnName(keyColumnIndex - 1);
            valueName = tabledata.getColumnName(valueColumnIndex - 1);

        } catch (TableDataException e) {

            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

        }
        try {
            tabledata.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key name comes first and the value name second, matching the column order createKVS
        // reads.
        return new String[] { keyName, valueName };

    }

    /**
     * 返回键值对应的值
     * @param key 键
     * @return 对应的值
     */
    public Object get(Object key) {

        createKVS();

        // Linear scan in row order, so with duplicate keys the earliest row's value is returned.
        int size = kvs.size();

        for (int i = 0; i < size; i++) {

        	Dictionary.Entry entry = (Dictionary.Entry) kvs.get(i);

            if (ComparatorUtils.equals(entry.getKey(), key)) {

                return entry.getValue();

            }

        }

        // Also reached when loading produced no entries.
        return null;

    }

    /**
     * 返回所有值
     * @return 所有值
     */
    public Iterator entrys() {

        createKVS();

        // The iterator reads the shared cached list directly, in row order.
        return new EntryIterator();

    }

    /**
     * 读取XML对象
     *
     * @param element XML对象
     */
    public void readXML(Element element) {

        NodeList children = element.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {

        	Node childNode = children.item(i);

            if (childNode instanceof Element) {

            	Element el = (Element) childNode;
                String name = el.getTagName();

                // Three tag names are accepted for the attribute element. An attribute that is
                // absent leaves the current value unchanged, and a non-numeric index makes
                // Integer.parseInt throw NumberFormatException.
                if ("DBDictAttr".equals(name) || "DBMapAttr".equals(name)
                        || "JDBCMapAttr".equals(name)) {

                    String tableName;

                    if ((tableName = BaseUtils.getAttrValue(el, "tableName")) != null) {

                    	this.setTableName(tableName);

                    }

                    String keyColumnIndex; 

                    if ((keyColumnIndex = BaseUtils.getAttrValue(el, "keyColumnIndex")) != null) {

                    	this.setKeyColumnIndex(Integer.parseInt(keyColumnIndex));

                    }

                    String valueColumnIndex; 

                    if ((valueColumnIndex = BaseUtils.getAttrValue(el, "valueColumnIndex")) != null) {

                    	this.setValueColumnIndex(Integer.parseInt(valueColumnIndex));

                    }

                } else if ("Connection".equals(name) || "Database".equals(name)) {

                    // A connection read here that is not a DatabaseConnection is ignored.
                    Connection con = DataXMLUtils.readXMLConnection(el);

                    if (con instanceof DatabaseConnection) {

                    	this.setDatabaseConnection((DatabaseConnection) con);

                    }

                } else if ("JDBCDatabase".equals(name)) {

                    JDBCDatabaseConnection con = new JDBCDatabaseConnection();
                    con.readXML(el);

                    this.setDatabaseConnection(con);

                }

            }

        }

    }

    /**
     * 写出字典的XML表示
     * @param w 输出
     */
    public void writeXML(PrintWriter w) {

    	// The table name is attribute-encoded and the indices are written as plain integers, under
    	// the DBDictAttr tag that readXML accepts.
    	w.println("<DBDictAttr tableName=\"" + BaseXMLUtils.xmlAttrEncode(this.getTableName()) + "\""
                + " keyColumnIndex=\"" + this.getKeyColumnIndex() + "\""
                + " valueColumnIndex=\"" + this.getValueColumnIndex() + "\"" + "/>");

        if (this.getDatabaseConnection() != null) {

        	DataXMLUtils.writeXMLConnection(w, this.getDatabaseConnection());

        }

    }

    /**
     * 克隆
     * @return 返回一个对象的复本
     */
    public Object clone() throws CloneNotSupportedException {

    	DatabaseDictionary dd = (DatabaseDictionary) super.clone();

        // The connection is cloned so the copy and the original do not share one connection
        // object.
        dd.databaseConnection = (DatabaseConnection) this.getDatabaseConnection().clone();

        return dd;

    }

    /**
     * 比较值相等
     * @param o 对象
     * @return 如果相等，返回true
     */
    public boolean equals(Object o) {

        if (o == this) {

        	return true;

        }
        if (!(o instanceof DatabaseDictionary)) {

        	return false;

        }

        // Equality compares only the connection and the table name; two dictionaries that differ
        // only in column indices are equal.
        return ComparatorUtils.equals(((DatabaseDictionary) o).databaseConnection, this.databaseConnection) &&
                ComparatorUtils.equals(((DatabaseDictionary) o).tableName, this.tableName);

    }

    /**
     * 转换为字符串
     * @return 字符串
     */
    public String toString() {

        return "DBDictionary" + this.databaseConnection + "[TableName:" + this.getTableName() + "]";

    }

    /*
     * 实体迭代
     */
    private class EntryIterator implements Iterator {

        /**
         * Index of the next entry to return from kvs.
         */
        private int next = 0;

        public boolean hasNext() {

            return this.next < kvs.size();

        }

        public Object next() {

            // There is no bounds check here; calling next past the end lets List.get throw
            // IndexOutOfBoundsException.
            Object ob = kvs.get(this.next);

            this.next++;

            return ob;

        }

        /**
         * Removal is not supported and the call does nothing, so the cached list is never changed
         * through the iterator.
         */
        public void remove() {

        }

    }

}
