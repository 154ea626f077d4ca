package com.fr.data.core.db.dml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SQLUtilsTest {

    @Test
    public void namesAreQuotedAsTheDatabaseWantsThem() {
        assertEquals("\"ORDER\"", SQLUtils.toSQLString(" order ", "ORACLE_9"));
        assertEquals("\"ORDER\"", SQLUtils.toSQLString("order", "DB2_8"));
        assertEquals("[ORDER]", SQLUtils.toSQLString("order", "SQLSERVER_2005"));
        assertEquals("[ORDER]", SQLUtils.toSQLString("order", "ACCESS_2003"));
        assertEquals("ORDER", SQLUtils.toSQLString(" order", "MYSQL_5"));
        assertEquals("ORDER", SQLUtils.toSQLString("order", " "));
        assertNull(SQLUtils.toSQLString(null, "ORACLE_9"));
    }
}
