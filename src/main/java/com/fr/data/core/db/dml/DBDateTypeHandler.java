/*
 * Binds a java.sql.Date parameter with setDate; a value of another type fails the cast with
 * ClassCastException.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 为 java.sql.Date 类型做转换
 */
public class DBDateTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        stmt.setDate(index, (Date) obj);
    }
}
