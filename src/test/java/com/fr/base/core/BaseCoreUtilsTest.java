package com.fr.base.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.Document;

public class BaseCoreUtilsTest {

    /** Column letters as ColumnRow uses them: 1-based, both ways. */
    @Test
    public void columnLettersRoundTrip() {
        assertEquals("A", BaseCoreUtils.convertIntToABC(1));
        assertEquals("Z", BaseCoreUtils.convertIntToABC(26));
        assertEquals("AA", BaseCoreUtils.convertIntToABC(27));
        assertEquals("AZ", BaseCoreUtils.convertIntToABC(52));
        for (int i = 1; i < 800; i++) {
            assertEquals(i, BaseCoreUtils.convertABCToInt(BaseCoreUtils.convertIntToABC(i)));
        }
        assertEquals(28, BaseCoreUtils.convertABCToInt("ab"));
        assertEquals(25.4, BaseCoreUtils.convertInchesToMillimeters(1), 1e-9);
        assertEquals(2, BaseCoreUtils.convertMillimetersToInches(50.8), 1e-9);
    }

    /** Paths join with one separator, as the servlet resources and config files need. */
    @Test
    public void pathJoinUsesOneSeparator() {
        assertEquals("/WEB-INF/resources/a.xml", BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "resources", "a.xml"}));
        assertEquals("/app/resources/d.xml", BaseCoreUtils.pathJoin(new String[]{"/app", "/", "resources", "d.xml"}));
        assertEquals("/app/classes", BaseCoreUtils.pathJoin(new String[]{"/app/", "classes"}));
    }

    /** encodeString replaces row 1 by row 0 in one pass, so "&" is not encoded twice. */
    @Test
    public void encodeStringIsOnePass() {
        String[][] xml = new String[][]{{"&amp;", "&lt;", "&gt;"}, {"&", "<", ">"}};
        assertEquals("a&amp;lt;&lt;b&gt;", BaseCoreUtils.encodeString("a&lt;<b>", xml));
        assertEquals("x&t;y&n;", BaseCoreUtils.encodeString("x\ty\n", new String[][]{{"&t;", "&n;"}, {"\t", "\n"}}));
        assertEquals("", BaseCoreUtils.encodeString(null, xml));
        assertEquals("ArrayList", BaseCoreUtils.getClassName(java.util.ArrayList.class));
    }

    /** parseXML reads in the given encoding, and gives null for text that is not XML. */
    @Test
    public void parseXMLGivesDocumentOrNull() throws Exception {
        Document doc = BaseCoreUtils.parseXML(new ByteArrayInputStream("<R a=\"\u00e9\"/>".getBytes("UTF-8")), "UTF-8");
        assertEquals("\u00e9", doc.getDocumentElement().getAttribute("a"));
        assertNull(BaseCoreUtils.parseXML(new ByteArrayInputStream("not xml".getBytes("UTF-8")), "UTF-8"));
    }

    /** Binary data survives zip, Ascii85 and the CDATA escaping, in the order ObjectXML uses. */
    @Test
    public void binaryRoundTripThroughXMLEncodings() {
        byte[] data = new byte[1003];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 37 % 251);
        }
        String str = XMLEncodeUtils.encodeSpecialXMLString(new String(XMLEncodeUtils.encodeAscii85(XMLEncodeUtils.zipDeflate(data))));
        assertEquals(-1, str.indexOf("]]>"));
        byte[] back = XMLEncodeUtils.zipInflate(XMLEncodeUtils.decodeAscii85(XMLEncodeUtils.decodeSpecialXMLString(str).getBytes()));
        assertArrayEquals(data, back);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 2}, XMLEncodeUtils.decodeAscii85(XMLEncodeUtils.encodeAscii85(new byte[]{0, 0, 0, 0, 1, 2})));
        assertEquals("a]]&gt;&amp;b", XMLEncodeUtils.encodeSpecialXMLString("a]]>&b"));
        assertEquals("a]]>&b", XMLEncodeUtils.decodeSpecialXMLString("a]]&gt;&amp;b"));
    }
}
