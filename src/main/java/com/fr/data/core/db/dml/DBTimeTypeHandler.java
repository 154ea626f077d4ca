/*
 * Binds a java.sql.Time parameter with setTime; a value of any other type fails the cast with
 * ClassCastException.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;

/**
 * 为java.sql.Time类型做转换
 */
public class DBTimeTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        stmt.setTime(index, (Time) obj);
    }
}
