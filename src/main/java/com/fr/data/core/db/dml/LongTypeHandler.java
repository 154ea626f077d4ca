/*
 * Binds the parameter at index i as a long; non-Long values throw ClassCastException, null
 * NullPointerException.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 用于SQL语句的赋值处理的类
 */
public class LongTypeHandler implements SQLTypeHandler {

    @Override
    public void setValue(PreparedStatement ps, int i, Object parameter) throws SQLException {
        ps.setLong(i, (Long) parameter);
    }
}
