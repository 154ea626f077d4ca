/*
 * Binds a String to a CLOB parameter as a character stream whose length is its char count; null is
 * bound as SQL NULL of CLOB type, and a non-String value fails the cast.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 对大字段进行处理的字段类型转换器
 */
public class ClobTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        String tempString = (String) obj;
        if (tempString != null) {
            stmt.setCharacterStream(index, new StringReader(tempString), tempString.length());
        } else {
            stmt.setNull(index, Types.CLOB);
        }
    }
}
