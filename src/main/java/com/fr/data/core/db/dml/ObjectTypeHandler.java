/*
 * Binds the parameter at index i with setObject, leaving the mapping to an SQL type to the JDBC
 * driver.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 用于SQL语句的赋值处理的类
 */
public class ObjectTypeHandler implements SQLTypeHandler {

    @Override
    public void setValue(PreparedStatement ps, int i, Object parameter) throws SQLException {
        ps.setObject(i, parameter);
    }
}
