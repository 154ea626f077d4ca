/*
 * Binds the value with setBigDecimal at the given 1-based parameter index; a value of any other
 * type fails the cast with ClassCastException.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 为 java.math.BigDecimal 类型做转换
 */
public class BigDecimalTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        stmt.setBigDecimal(index, (BigDecimal) obj);
    }
}
