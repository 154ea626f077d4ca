package com.fr.data.core.db.dml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Insert, Update and Delete build statements with placeholders and bind their values in order
 * (H2 in memory, filled by the shipped sample.sql).
 */
public class DMLTest {
    static Connection con;

    @BeforeClass
    public static void connect() throws Exception {
        con = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:dmltest;DB_CLOSE_DELAY=-1;"
                + "INIT=RUNSCRIPT FROM 'classpath:com/fr/data/sample.sql'", "sa", "").createConnection();
    }

    @AfterClass
    public static void close() throws Exception {
        con.close();
    }

    private static int run(DML dml) throws Exception {
        PreparedStatement ps = dml.createPreparedStatement(con);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static Object value(String sql) throws Exception {
        ResultSet rs = con.createStatement().executeQuery(sql);
        return rs.next() ? rs.getObject(1) : null;
    }

    @Test
    public void insertUpdateDeleteBindValuesInOrder() throws Exception {
        Insert insert = new Insert("product", DBUtils.getDBProvider(con));
        insert.addColumn("ID", Types.INTEGER, new Integer(10));
        insert.addColumn("NAME", Types.VARCHAR, "Pear's");
        insert.addColumn("PRICE", Types.DECIMAL, new java.math.BigDecimal("0.95"));
        insert.addColumn("STOCK", Types.INTEGER, null);
        assertEquals(1, run(insert));
        assertEquals("Pear's", value("SELECT NAME FROM PRODUCT WHERE ID = 10"));
        assertNull(value("SELECT STOCK FROM PRODUCT WHERE ID = 10"));

        // the SET values come first, then the two keys of the WHERE
        Where where = new Where();
        where.addColumn("ID", Types.INTEGER, 0, new Integer(10));
        where.addColumn("NAME", Types.VARCHAR, 0, "Pear's");
        Update update = new Update("PRODUCT", where);
        update.addColumn("STOCK", Types.INTEGER, "12");
        update.addColumn("CATEGORY", Types.VARCHAR, "FRUIT");
        assertEquals(1, run(update));
        assertEquals(new Integer(12), value("SELECT STOCK FROM PRODUCT WHERE ID = 10"));
        assertEquals("FRUIT", value("SELECT CATEGORY FROM PRODUCT WHERE ID = 10"));

        Delete delete = new Delete("PRODUCT");
        delete.setWhere(where);
        assertEquals(1, run(delete));
        assertEquals(new Long(5), value("SELECT COUNT(*) FROM PRODUCT"));
    }

    @Test
    public void whereTextWritesNumbersAndQuotedNames() {
        Where where = new Where();
        where.addColumn("ID", Types.INTEGER, 0, new Integer(10));
        where.addColumn("NAME", Types.VARCHAR, 0, "Pear's");
        assertEquals(" WHERE ID=10 AND NAME='Pear''s'", where.toString());
    }

    @Test
    public void conditionsUseTheirCompareType() throws Exception {
        ComplexSelect.Table product = new ComplexSelect.Table("PRODUCT");
        ComplexSelect.Column id = new ComplexSelect.Column(product, "ID");
        ComplexSelect.ComplexWhere complexWhere = new ComplexSelect.ComplexWhere();
        complexWhere.addColumn(id, Types.INTEGER, 2, new Integer(3));
        ComplexSelect select = new ComplexSelect();
        select.addTable(product);
        select.addColumn(id);
        select.setComplexWhere(complexWhere);
        PreparedStatement ps = select.createPreparedStatement(con);
        ResultSet rs = ps.executeQuery();
        int count = 0;
        while (rs.next()) {
            count++;
        }
        ps.close();
        assertEquals(value("SELECT COUNT(*) FROM PRODUCT WHERE ID > 3"), new Long(count));

        Where where = new Where();
        where.addColumn("ID", Types.INTEGER, 2, new Integer(3));
        where.addColumn("NAME", Types.VARCHAR, 6, "Pe", 1);
        assertEquals(" WHERE ID>3 OR NAME like 'Pe%'", where.toString());
        assertEquals(" having PRODUCT.ID<=5", new ComplexSelect.Having(id, Types.INTEGER, new Integer(5), 5).toString());
    }
}
