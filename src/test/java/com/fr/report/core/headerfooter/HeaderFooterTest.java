package com.fr.report.core.headerfooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRFont;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.WorkSheet;
import com.fr.report.io.Exporter;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class HeaderFooterTest {

    @Test
    public void elementsSurviveTheTemplateAndClonesAreSeparate() throws Exception {
        FRFont font = FRFont.getInstance("Dialog", 1, 14);
        WorkSheet sheet = new WorkSheet();
        ReportHF header = sheet.getHeader(0);
        header.addLeftText("title", font);
        header.addLeftNewLine();
        header.addCenterPageNumber(font);
        header.addRightTime(font, new SimpleDateFormat("yyyy"));
        header.getCenterList().add(new FormulaHFElement("=1+1"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Exporter exporter = new TemplateExporter();
        exporter.setOutputStream(out);
        exporter.exportReport(sheet);
        Report read = new TemplateImporter(new ByteArrayInputStream(out.toByteArray())).generateReport();
        ReportHF readHeader = read.getHeader(0);

        TextHFElement title = (TextHFElement) readHeader.getLeftList().get(0);
        assertEquals("title", title.getText());
        assertEquals(font, title.getFRFont());
        assertSame(NewLineHFElement.class, readHeader.getLeftList().get(1).getClass());
        assertSame(PageNumberHFElement.class, readHeader.getCenterList().get(0).getClass());
        assertEquals("=1+1", ((FormulaHFElement) readHeader.getCenterList().get(1)).getFormulaContent());
        TimeHFElement time = (TimeHFElement) readHeader.getRightList().get(0);
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), time.getText());

        // running a report writes results into its elements; the template must keep its own
        ReportHF copy = (ReportHF) readHeader.clone();
        ((TextHFElement) copy.getLeftList().get(0)).setText("page 1");
        assertEquals("title", title.getText());
        assertNotSame(time.getFormat(), ((TimeHFElement) copy.getRightList().get(0)).getFormat());
    }

    @Test
    public void sizesFollowTheTextAndPaintingDrawsIt() {
        FRFont font = FRFont.getInstance("Dialog", 0, 12, Color.red);
        TextHFElement shortText = new TextHFElement("ab", font);
        TextHFElement longText = new TextHFElement("abcdef", font);
        assertTrue(longText.getSize().getWidth() > shortText.getSize().getWidth());
        NewLineHFElement newLine = new NewLineHFElement();
        assertEquals(0, newLine.getSize().getWidth(), 0);
        assertTrue(newLine.getSize().getHeight() > 0);

        BufferedImage image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_ARGB);
        ReportHF hf = new ReportHF();
        hf.addCenterText("XXXX", font);
        hf.paint(image.createGraphics(), new java.awt.geom.Rectangle2D.Double(0, 0, 200, 40), 200, 40, 1, 1);
        int red = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 40; y++) {
                if (image.getRGB(x, y) == Color.red.getRGB()) {
                    red++;
                    // the line is centred, so nothing is drawn near the left edge
                    assertTrue(x > 50);
                }
            }
        }
        assertTrue(red > 0);
    }
}
