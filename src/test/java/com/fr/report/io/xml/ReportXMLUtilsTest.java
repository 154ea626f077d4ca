package com.fr.report.io.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.Exporter;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.SwingConstants;

import org.junit.Test;

public class ReportXMLUtilsTest {

    @Test
    public void templateKeepsValuesStylesAndFloatElements() throws Exception {
        Style style = Style.getInstance().deriveHorizontalAlignment(SwingConstants.RIGHT)
                .deriveBorder(1, Color.red, 2, Color.black, 0, Color.black, 3, Color.blue)
                .deriveFormat(new DecimalFormat("#,##0.00")).derivePadding(4, 5);
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(0, 0, "a]]>b & <c>"));
        sheet.addCellElement(new CellElement(1, 0, 2, 3, new Integer(7)));
        CellElement styled = new CellElement(0, 1, new Double(1.5));
        styled.setStyle(style);
        sheet.addCellElement(styled);
        sheet.addCellElement(new CellElement(0, 2, new Date(1234567890L)));
        sheet.addCellElement(new CellElement(0, 3, new Formula("=SUM(A1:A2)")));
        sheet.addCellElement(new CellElement(0, 4, new BigDecimal("12.50")));
        sheet.addCellElement(new CellElement(0, 5, ""));
        FloatElement floatElement = new FloatElement("float text");
        floatElement.setStyle(style);
        sheet.addFloatElement(floatElement);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Exporter exporter = new TemplateExporter();
        exporter.setOutputStream(out);
        exporter.exportReport(sheet);
        Report read = new TemplateImporter(new ByteArrayInputStream(out.toByteArray())).generateReport();

        assertEquals("a]]>b & <c>", read.getCellElement(0, 0).getValue());
        CellElement spanned = read.getCellElement(1, 0);
        assertEquals(new Integer(7), spanned.getValue());
        assertEquals(2, spanned.getColumnSpan());
        assertEquals(3, spanned.getRowSpan());
        assertEquals(new Double(1.5), read.getCellElement(0, 1).getValue());
        assertEquals(style, read.getCellElement(0, 1).getStyle());
        assertSame(Style.DEFAULT_STYLE, read.getCellElement(0, 0).getStyle());
        assertEquals(new Date(1234567890L), read.getCellElement(0, 2).getValue());
        assertEquals("=SUM(A1:A2)", ((Formula) read.getCellElement(0, 3).getValue()).getContent());
        assertEquals(new BigDecimal("12.50"), read.getCellElement(0, 4).getValue());
        assertEquals("", read.getCellElement(0, 5).getValue());
        FloatElement readFloat = (FloatElement) read.floatIterator().next();
        assertEquals("float text", readFloat.getValue());
        assertEquals(style, readFloat.getStyle());
        // the style list of the thread is dropped after reading and writing
        assertEquals(0, SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).getStyleCount());
    }

    @Test
    public void passwordsAreEncodedAndPlainOnesPassThrough() {
        String encoded = ReportXMLUtils.passwordString("s3cret\u4e2d");
        assertFalse(encoded.indexOf("s3cret") >= 0);
        assertEquals("s3cret\u4e2d", ReportXMLUtils.unPasswordString(encoded));
        assertEquals("plain", ReportXMLUtils.unPasswordString("plain"));
        assertEquals("___zzzz", ReportXMLUtils.unPasswordString("___zzzz"));
    }
}
