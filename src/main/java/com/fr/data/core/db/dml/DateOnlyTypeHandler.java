/*
 * Converts a java.util.Date to a java.sql.Date by its millisecond value and binds it with setDate;
 * obj must be a non-null Date.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 为java.util.Date转换成只是日期用的java.sql.Date
 */
public class DateOnlyTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        stmt.setDate(index, new Date(((java.util.Date) obj).getTime()));
    }
}
