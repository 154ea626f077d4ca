/*
 * Binds a Float with setFloat; the value is unboxed, so it must be a non-null Float or the call
 * throws.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 为 java.lang.Float 类型做转换
 */
public class FloatTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        stmt.setFloat(index, (Float) obj);
    }
}
