package com.fr.data.impl;

import static org.junit.Assert.assertEquals;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.data.Dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Reads the sample database (H2 in memory, filled by the shipped sample.sql) through the
 * connection and the dictionary of the webapp's datasource.xml.
 */
public class DBTableDataTest {
    @Test
    public void queryWithParameterAndDictionaryReadTheDatasourceXMLDatabase() throws Exception {
        Env old = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv("src/main/webapp/WEB-INF"));
        try {
            assertEquals("jdbc:h2:mem:frdemo", ((JDBCDatabaseConnection)FRContext.getDatasourceManager()
                    .getConnection("FRDemo")).getURL().substring(0, 18));
            DBTableData td = new DBTableData(new NameDatabaseConnection("FRDemo"),
                    "SELECT NAME, PRICE FROM PRODUCT WHERE CATEGORY = '[?cat|FRUIT?]' ORDER BY ID");
            assertEquals(1, td.getParameters().length);
            assertEquals(2, td.getColumnCount());
            assertEquals("NAME", td.getColumnName(0));
            assertEquals(2, td.getRowCount());
            assertEquals("Banana", td.getValueAt(1, 0));
            assertEquals(0.8, ((Number)td.getValueAt(1, 1)).doubleValue(), 1e-9);
            td.release();

            DatabaseDictionary dict = (DatabaseDictionary)FRContext.getDatasourceManager().getDictionary("Category");
            assertEquals("Dairy", dict.get("DAIRY"));
            List keys = new ArrayList();
            for (Iterator it = dict.entrys(); it.hasNext();) {
                keys.add(((Dictionary.Entry)it.next()).getKey());
            }
            assertEquals(3, keys.size());
        } finally {
            FRContext.setCurrentEnv(old);
        }
    }

    /** Parameter values inside quotes are matched as text, also when they hold a quote. */
    @Test
    public void quotedParameterValuesAreMatchedAsText() throws Exception {
        Env old = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv("src/main/webapp/WEB-INF"));
        try {
            String query = "SELECT NAME FROM PRODUCT WHERE NAME LIKE '%[?part|ee?]%' OR NAME = '[?name|Milk?]' ORDER BY ID";
            DBTableData td = new DBTableData(new NameDatabaseConnection("FRDemo"), query);
            assertEquals(2, td.getRowCount());
            assertEquals("Milk", td.getValueAt(0, 0));
            assertEquals("Cheese", td.getValueAt(1, 0));
            td.release();

            td = new DBTableData(new NameDatabaseConnection("FRDemo"), query);
            td.getParameters()[1].setValue("Baker's");
            assertEquals(1, td.getColumnCount());
            assertEquals(1, td.getRowCount());
            assertEquals("Cheese", td.getValueAt(0, 0));
            td.release();
        } finally {
            FRContext.setCurrentEnv(old);
        }
    }
}
