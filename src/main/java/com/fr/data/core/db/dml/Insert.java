/*
 * Builds a single-row INSERT statement: callers add column names with their SQL types and values,
 * and createPreparedStatement writes a column list and one ? per column, then binds each value by
 * its type. The three column lists are parallel and are only changed together, so one Insert can
 * be cleared and refilled for another row.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 插入动作类, 在表中插入一行数据
 */
public class Insert extends AbstractDML {
    private List columnNameList = new ArrayList();          // 需要插入的字段的信息
    private IntList columnTypeList = new IntList();         // 需要插入的字段的列信息
    private List columnValueList = new ArrayList();         // 需要插入的字段的列值	

    public Insert(String tableName) {
        super(tableName, "COMMON");
    }

    public Insert(String tableName, String dbProviderName) {
        super(tableName, dbProviderName);
    }

    /**
     * 增加一个字段的信息
     *
     * @param columnName 字段名称 如 ADMIN.ID
     * @param columnType 字段类型 如 java.sql.Types.NUMERIC
     * @param val        字段的值
     */
    public void addColumn(String columnName, int columnType, Object val) {
        // A null name is ignored and nothing is appended to any list, keeping the three lists
        // aligned; duplicate names are not checked.
        if (columnName == null) {
            return;
        }
        this.columnNameList.add(columnName);
        this.columnTypeList.add(columnType);
        this.columnValueList.add(val);
    }

    /**
     * 删除列
     */
    public void clearAllColumn() {
        this.columnNameList.clear();
        this.columnTypeList.clear();
        this.columnValueList.clear();
    }

    /**
     * 创建准备的SQL语句
     * SQL语句 如 insert into test(ID, NAME) values(?, ?)
     *
     * @param con 表的数据库链接
     * @return SQL语句
     * @throws SQLException SQL错误
     */
    public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
        // Returns null for a null connection, a null or empty table name, or no columns; otherwise
        // the text is logged at INFO, prepared on con and left for the caller to execute and
        // close.
        if (con == null) {
            return null;
        }
        if (tableName == null || tableName.length() <= 0) {
            return null;
        }
        if (this.columnNameList.isEmpty()) {
            return null;
        }
        StringBuffer sb = new StringBuffer("INSERT INTO ");
        sb.append(SQLUtils.toSQLString(this.tableName, this.dbProviderName)).append(" (");
        int fieldNumCount = this.columnNameList.size();
        for (int i = 0; i < fieldNumCount; i++) {
            if (i != 0 && i != fieldNumCount) {
                sb.append(", ");
            }
            String fieldName = (String) this.columnNameList.get(i);
            sb.append(SQLUtils.toSQLString(fieldName, this.dbProviderName));
        }
        sb.append(") VALUES (");
        for (int i = 0; i < fieldNumCount; i++) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append("?");
        }
        sb.append(")");
        FRContext.getLogger().log(Level.INFO, sb.toString());

        PreparedStatement stmt = con.prepareStatement(sb.toString());
        for (int i = 0; i < fieldNumCount; i++) {
            int columnType = this.columnTypeList.get(i);
            Object columnValue = this.columnValueList.get(i);
            // JDBC positions are 1-based, so column i binds at i + 1; DBUtils chooses the setter
            // from the column's SQL type.
            DBUtils.applyColumnTypeValue(stmt, i + 1, columnType, columnValue);
        }
        return stmt;
    }
    
}
