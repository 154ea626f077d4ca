package com.fr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void splitKeepsEmptyPartsAndReplaceIsLiteral() {
        // EmbeddedTableData relies on empty cells keeping their place, also at the row's end.
        assertArrayEquals(new String[]{"a", "", "b", ""}, Utils.splitString("a\t\tb\t", '\t'));
        assertArrayEquals(new String[]{"x,y", "z"}, Utils.splitString("x,y,,.,,z", ",,.,,"));
        assertArrayEquals(new String[]{""}, Utils.splitString("", ','));
        assertEquals("a.b\tc\n", Utils.replaceAllString("a*b&t;c&n;", new String[]{"*", "&t;", "&n;"}, new String[]{".", "\t", "\n"}));
    }

    @Test
    public void numbersAndDatesAsText() {
        assertEquals("3", Utils.doubleToString(3.0));
        assertEquals("0.1", Utils.doubleToString(0.1));
        assertEquals("12345678901", Utils.doubleToString(1.2345678901E10));
        assertEquals("0.00001", Utils.doubleToString(1.0E-5));
        assertEquals("2.5", Utils.objectToString(new Float(2.5f)));
        assertEquals("", Utils.objectToString(null));
        // Chart code keeps the first ten characters as the date.
        assertEquals("2008-03-04 05:06:07", Utils.objectToString(new GregorianCalendar(2008, Calendar.MARCH, 4, 5, 6, 7).getTime()));
        assertEquals("#0A0BFF", Utils.javaColorToCSSColor(new Color(10, 11, 255)));
    }

    @Test
    public void filesAreMadeWithTheirFoldersAndDeletedWithTheirContent() throws Exception {
        File root = new File(System.getProperty("java.io.tmpdir"), "utilsTest" + System.nanoTime());
        assertTrue(Utils.mkfile(new File(root, "a/b/c.txt")));
        assertTrue(new File(root, "a/b/c.txt").isFile());
        assertTrue(Utils.deleteFile(root));
        assertFalse(root.exists());
    }

    @Test
    public void declaredMethodIsFoundInASuperclass() {
        assertNotNull(Utils.getDeclaredMethod(StringBuffer.class, "clone", new Class[0]));
    }
}
