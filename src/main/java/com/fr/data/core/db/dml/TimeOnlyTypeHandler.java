/*
 * Binds a java.util.Date parameter at index i as a java.sql.Time built from its millisecond value,
 * sent as an SQL TIME value.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;

/**
 * 用于SQL语句的赋值处理的类
 */
public class TimeOnlyTypeHandler implements SQLTypeHandler {

    @Override
    public void setValue(PreparedStatement ps, int i, Object parameter) throws SQLException {
        ps.setTime(i, new Time(((Date) parameter).getTime()));
    }
}
