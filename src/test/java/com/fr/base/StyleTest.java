package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingConstants;

import org.junit.Test;

public class StyleTest {

    @Test
    public void deriveCopiesAndEqualStylesAreEqual() {
        Style base = Style.getInstance();
        Style right = base.deriveHorizontalAlignment(SwingConstants.RIGHT);
        // cells share styles: the original keeps its value
        assertNotSame(base, right);
        assertEquals(SwingConstants.LEFT, base.getHorizontalAlignment());
        assertEquals(SwingConstants.RIGHT, right.getHorizontalAlignment());
        Style top = right.deriveBorderTop(1, Color.red).deriveBorderLeft(2, Color.blue);
        assertEquals(0, right.getBorderTop());
        assertEquals(1, top.getBorderTop());
        assertEquals(Color.red, top.getBorderTopColor());
        assertEquals(2, top.getBorderLeft());
        assertEquals(SwingConstants.RIGHT, top.getHorizontalAlignment());
        Style none = top.deriveBackground(ColorBackground.getInstance(Color.green)).deriveBorderBackgroundNone();
        assertEquals(0, none.getBorderTop());
        assertNull(none.getBackground());
        assertEquals(1, top.getBorderTop());

        // the style list finds a style by an equal one
        Style again = Style.getInstance().deriveHorizontalAlignment(SwingConstants.RIGHT)
                .deriveBorderTop(1, new Color(255, 0, 0)).deriveBorderLeft(2, Color.blue);
        assertEquals(top, again);
        assertEquals(top.hashCode(), again.hashCode());
        assertFalse(top.equals(again.deriveVerticalAlignment(SwingConstants.TOP)));
        assertFalse(top.equals(again.deriveFRFont(FRFont.getInstance("Dialog", Font.BOLD, 11))));
    }

    @Test
    public void templateKeepsFontBackgroundBordersAndAlignment() throws Exception {
        PatternBackground pattern = new PatternBackground();
        pattern.setPatternIndex(3);
        pattern.setForeground(Color.blue);
        pattern.setBackground(Color.yellow);
        Style a = Style.getInstance().deriveFRFont(FRFont.getInstance("Serif", Font.ITALIC, 14, Color.red, 1))
                .deriveBackground(ColorBackground.getInstance(new Color(10, 20, 30)))
                .deriveBorder(1, Color.red, 2, Color.green, 3, Color.blue, 4, Color.black)
                .deriveHorizontalAlignment(SwingConstants.CENTER).deriveVerticalAlignment(SwingConstants.BOTTOM);
        Style b = a.deriveBackground(pattern).deriveRotation(90);
        WorkSheet sheet = new WorkSheet();
        CellElement ca = new CellElement(0, 0, "a");
        ca.setStyle(a);
        CellElement cb = new CellElement(1, 0, "b");
        cb.setStyle(b);
        sheet.addCellElement(ca);
        sheet.addCellElement(cb);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TemplateExporter exporter = new TemplateExporter();
        exporter.setOutputStream(out);
        exporter.exportReport(sheet);
        Report read = new TemplateImporter(new ByteArrayInputStream(out.toByteArray())).generateReport();

        assertEquals(a, read.getCellElement(0, 0).getStyle());
        assertEquals(b, read.getCellElement(1, 0).getStyle());
        assertEquals(Color.red, read.getCellElement(0, 0).getStyle().getFRFont().getForeground());
    }
}
