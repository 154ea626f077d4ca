package com.fr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row to write back into a database table: the column values in order, which columns are
 * keys (they select the row to update), and whether the row is to be deleted instead.
 */
public class UpdateInsertRow implements Cloneable, Serializable {
    private String tableName;
    private List keyColumnNameList = new ArrayList();
    private List columnNameList = new ArrayList();
    private List columnValueList = new ArrayList();
    private boolean doDelete = false;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isDoDelete() {
        return doDelete;
    }

    public void setDoDelete(boolean doDelete) {
        this.doDelete = doDelete;
    }

    /**
     * A name already marked as key is not added again.
     */
    public void addKeyColumnName(String columnName) {
        if (!keyColumnNameList.contains(columnName)) {
            keyColumnNameList.add(columnName);
        }
    }

    public boolean containsKeyColumnName(String columnName) {
        return keyColumnNameList.contains(columnName);
    }

    public int getKeyColumnNameCount() {
        return keyColumnNameList.size();
    }

    public String getKeyColumnName(int index) {
        return (String) keyColumnNameList.get(index);
    }

    /**
     * A new column goes to the end; a column already there gets the new value in its place.
     */
    public void putColumnNameValue(String columnName, Object value) {
        int index = columnNameList.indexOf(columnName);
        if (index < 0) {
            columnNameList.add(columnName);
            columnValueList.add(value);
        } else {
            columnValueList.set(index, value);
        }
    }

    public int getColumnNameValueCount() {
        return columnNameList.size();
    }

    public String getColumnName(int index) {
        return (String) columnNameList.get(index);
    }

    public Object getColumnValue(int index) {
        return columnValueList.get(index);
    }

    /**
     * The value of the named column, or null if there is no such column.
     */
    public Object getColumnValue(String columnName) {
        int index = columnNameList.indexOf(columnName);
        return index < 0 ? null : columnValueList.get(index);
    }

    public void setColumnValue(int index, Object value) {
        columnValueList.set(index, value);
    }

    public String toString() {
        return tableName + columnNameList;
    }

    /**
     * The lists are copied, so setting values on the clone leaves this row alone.
     */
    public Object clone() throws CloneNotSupportedException {
        UpdateInsertRow row = (UpdateInsertRow) super.clone();
        row.keyColumnNameList = new ArrayList(keyColumnNameList);
        row.columnNameList = new ArrayList(columnNameList);
        row.columnValueList = new ArrayList(columnValueList);
        return row;
    }
}
