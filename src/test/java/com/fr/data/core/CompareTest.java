package com.fr.data.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.report.script.Primitive;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class CompareTest {

    @Test
    public void operatorsFollowTheirCodes() {
        assertTrue(new Compare(0, new Integer(3)).eval("3"));
        assertTrue(new Compare(1, "a").eval("b"));
        assertTrue(new Compare(2, new Integer(30)).eval(new Integer(41)));
        assertFalse(new Compare(4, new Integer(30)).eval(new Integer(41)));
        assertTrue(new Compare(5, new Integer(30)).eval(new Double(30)));
        assertTrue(new Compare(6, "ab").eval("abc"));
        assertTrue(new Compare(9, "x").eval("abc"));
        assertTrue(new Compare(10, "b").eval("abc"));
        assertTrue(new Compare(12, "1,2,3").eval(new Integer(2)));
        assertTrue(new Compare(13, new Object[]{"a", "b"}).eval("c"));
        // Primitive.NULL stands for null on both sides
        assertTrue(new Compare(0, Primitive.NULL).eval(null));
    }

    @Test
    public void survivesXML() throws Exception {
        Compare compare = new Compare(3, new Integer(7));
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        compare.writeXML(writer);
        writer.flush();
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement();
        Compare read = new Compare(0, "");
        read.readXML(element);
        assertEquals(compare, read);
    }
}
