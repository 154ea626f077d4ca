/*
 * Binds a Boolean with setBoolean; a String is trimmed and parsed first, so " TRUE " gives true
 * and any other text gives false.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 为 java.lang.Boolean 类型做转换
 */
public class BooleanTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        if (obj instanceof String) {
            obj = Boolean.valueOf(((String) obj).trim());
        }
        stmt.setBoolean(index, (Boolean) obj);
    }
}
