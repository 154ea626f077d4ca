package com.fr.report.painter;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fr.report.CellElement;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.barcode.BarCodeUtils;
import com.fr.report.core.barcode.BarcodeException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class BarcodePainterTest {

    @Test
    public void barcodeInACellPaintsBars() {
        BufferedImage img = new BufferedImage(300, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 60);
        PaintUtils.paintCellElement(g, new CellElement(0, 0, new BarcodePainter(new BarcodeAttr(BarcodeAttr.CODE128), "FR2008")), 300, 60);
        g.dispose();
        // dark and light runs alternate along a line through the middle of the bars
        int edges = 0;
        for (int x = 1; x < 300; x++) {
            if ((img.getRGB(x, 30) == Color.black.getRGB()) != (img.getRGB(x - 1, 30) == Color.black.getRGB())) {
                edges++;
            }
        }
        assertTrue("edges " + edges, edges >= 20);

        try {
            BarCodeUtils.getBarcodeImpl(new BarcodeAttr(99), "1");
            fail("unknown type");
        } catch (BarcodeException e) {
            // the painter then draws a blank barcode instead
        }
    }
}
