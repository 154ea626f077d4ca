/*
 * Binds a java.util.Date as a Timestamp built from its millisecond value, keeping the time of day;
 * a null obj throws NullPointerException on getTime.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 为java.util.Date类型做转换
 */
public class DateTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        stmt.setTimestamp(index, new Timestamp(((Date) obj).getTime()));
    }
}
