package com.fr.data.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fr.data.TableData;
import com.fr.data.impl.EmbeddedTableData;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class DataUtilsTest {

    @Test
    public void dictObjectsKeepTheirTypeInAnAttribute() throws Exception {
        Object[] values = {new Integer(3), new Double(2.5), Boolean.TRUE, new Date(1000L), "a<\"&'b", "", null};
        StringBuffer xml = new StringBuffer("<D");
        for (int i = 0; i < values.length; i++) {
            xml.append(" v").append(i).append("=\"").append(DataUtils.writeDictObject(values[i])).append("\"");
        }
        xml.append("/>");
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.toString().getBytes("UTF-8"))).getDocumentElement();
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], DataUtils.readDictObject(element.getAttribute("v" + i)));
        }
        // text of older files has no type prefix
        assertEquals("001", DataUtils.readDictObject("001"));
    }

    @Test
    public void sqlNamesAndTableValues() {
        assertEquals("SELECT * FROM T", DataUtils.createSelectSQL("T"));
        assertEquals("SELECT A, B FROM S.T", DataUtils.createSelectSQL("S", "T", new String[]{"A", "B"}));
        assertEquals("A2", DataUtils.getOnlyColumnName(Arrays.asList(new String[]{"A", "A1"}), "A"));

        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("name", String.class);
        td.addRow(Arrays.asList(new Object[]{"Ann"}));
        assertEquals("Ann", DataUtils.getTableDataValue(td, 0, 0));
        assertNull(DataUtils.getTableDataValue(td, 1, 0));
        assertNull(DataUtils.getTableDataValue(td, 0, 1));
        assertNull(DataUtils.getTableDataValue(TableData.EMPTY_TABLEDATA, 0, 0));
    }

    private static TableData saveAndRead(TableData td) throws Exception {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        DataXMLUtils.writeXMLTableData(writer, td);
        writer.flush();
        return DataXMLUtils.readXMLTableData(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement());
    }

    @Test
    public void embeddedDatesCanBeSavedAgainAfterReading() throws Exception {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("day", Date.class);
        td.addRow(new ArrayList(Arrays.asList(new Object[]{new Date(0L)})));
        TableData once = saveAndRead(td);
        assertEquals(once.getValueAt(0, 0), saveAndRead(once).getValueAt(0, 0));
    }
}
