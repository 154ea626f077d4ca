/*
 * Binds a java.sql.Timestamp parameter with setTimestamp; a value of any other type fails the cast
 * with ClassCastException.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 为 java.sql.Timestamp 类型做转换
 */
public class DBTimestampTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        stmt.setTimestamp(index, (Timestamp) obj);
    }
}
