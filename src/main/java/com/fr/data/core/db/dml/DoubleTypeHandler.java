/*
 * Binds a Double with setDouble; the value is unboxed, so it must be a non-null Double or the call
 * throws.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 为 java.lang.Double 类型做转换
 */
public class DoubleTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        stmt.setDouble(index, (Double) obj);
    }
}
