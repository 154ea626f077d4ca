package com.fr.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpdateInsertRowTest {

    @Test
    public void columnsKeepTheirPlaceAndClonesAreIndependent() throws Exception {
        UpdateInsertRow row = new UpdateInsertRow();
        row.putColumnNameValue("id", "1");
        row.putColumnNameValue("name", "Ann");
        row.putColumnNameValue("id", "2");
        assertEquals(2, row.getColumnNameValueCount());
        assertEquals("2", row.getColumnValue(0));
        assertEquals("Ann", row.getColumnValue("name"));

        UpdateInsertRow copy = (UpdateInsertRow) row.clone();
        copy.setColumnValue(1, "Bob");
        copy.putColumnNameValue("age", "3");
        assertEquals("Ann", row.getColumnValue(1));
        assertEquals(2, row.getColumnNameValueCount());
    }
}
