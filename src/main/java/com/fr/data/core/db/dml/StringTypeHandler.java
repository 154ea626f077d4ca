/*
 * Binds the parameter at index i as its string form; concatenating with an empty string turns null
 * into the text null.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 用于SQL语句的赋值处理的类
 */
public class StringTypeHandler implements SQLTypeHandler {

    @Override
    public void setValue(PreparedStatement ps, int i, Object parameter) throws SQLException {
        ps.setString(i, parameter + "");
    }
}
