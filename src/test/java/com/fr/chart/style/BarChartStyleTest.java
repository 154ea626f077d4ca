package com.fr.chart.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class BarChartStyleTest {

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    private static void check(BarChartStyle s) {
        assertTrue(s.isShowValues());
        assertEquals(30, s.getValuesRotation());
        assertTrue(s.shownShallow());
        assertEquals("3.0", s.getValuesFormat().format(new Integer(3)));
        assertTrue(s.getbgStagger());
        assertEquals(2, s.getPlotGridLineStyle());
        assertNull(s.getPlotBackground());
        assertTrue(s.isHorizontal());
        assertTrue(s.isStacked());
        assertTrue(s.is3D());
        assertFalse(s.isCubic3D());
        assertEquals(0.8, s.getBarSpacePecent(), 0);
    }

    @Test
    public void readsItsXmlWritesItBackAndClonesItsAxes() throws Exception {
        BarChartStyle s = new BarChartStyle();
        s.readXML(parse("<Style><Values isShowValues=\"true\" rotation=\"30\" shownShallow=\"true\">"
                + "<Format class=\"java.text.DecimalFormat\">0.0</Format></Values>"
                + "<Plot bgStagger=\"true\"><GridLine style=\"2\" /><Background name=\"NullBackground\" /></Plot>"
                + "<CategoryStyle isHorizontal=\"true\" isStacked=\"true\" />"
                + "<BarStyle is3D=\"true\" barSpacePecent=\"0.8\" /></Style>"));
        check(s);

        StringWriter out = new StringWriter();
        s.writeXML(new PrintWriter(out));
        BarChartStyle read = new BarChartStyle();
        read.readXML(parse("<Style>" + out + "</Style>"));
        check(read);

        BarChartStyle copy = (BarChartStyle) s.clone();
        assertNotSame(s.getXAxis(), copy.getXAxis());
        assertNotSame(s.getYAxis(), copy.getYAxis());
    }
}
