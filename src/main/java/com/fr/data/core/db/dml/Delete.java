/*
 * Builds a DELETE statement for one table, optionally restricted by a Where fragment, and returns
 * it prepared with the where values bound. The table name is rendered through SQLUtils.toSQLString
 * with the provider name given at construction, or COMMON by default.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * 删除的动作类, 删除表中满足条件的行
 */
public class Delete extends AbstractDML {

    private Where where;

    public Delete(String tableName) {
        super(tableName, "COMMON");
    }

    public Delete(String tableName, String dbProviderName) {
        super(tableName, dbProviderName);
    }

    /**
     * 设置where关键字后的信息
     * @param where WHERE关键字后面的信息
     */
    public void setWhere(Where where) {
        this.where = where;
    }

    /**
     * Returns null for a null connection or a null or empty table name. Without a Where the text
     * is DELETE FROM <table>, which removes every row; the where placeholders are the only ones,
     * so binding starts at position 1.
     */
    public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
        if (con == null) {
            return null;
        }
        if (tableName == null || tableName.length() <= 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer("DELETE FROM ");
        sb.append(SQLUtils.toSQLString(this.tableName, this.dbProviderName));
        if (this.where != null) {
            sb.append(this.where.toStatementSQLString());
        }
        FRContext.getLogger().log(Level.INFO, sb.toString());

        PreparedStatement stmt = con.prepareStatement(sb.toString());
        if (this.where != null) {
            this.where.applyColumnTypeValue(stmt, 1);
        }
        return stmt;
    }
}
