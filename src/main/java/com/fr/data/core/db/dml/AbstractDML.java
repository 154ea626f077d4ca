/*
 * Base for single-table statements, holding the table name and the provider name later passed to
 * SQLUtils.toSQLString.
 */
package com.fr.data.core.db.dml;

public abstract class AbstractDML implements DML {
    protected String tableName;
    protected String dbProviderName = "COMMON";

    protected AbstractDML(String tableName, String dbProviderName) {
        this.tableName = tableName;
        this.dbProviderName = dbProviderName;
    }
}
