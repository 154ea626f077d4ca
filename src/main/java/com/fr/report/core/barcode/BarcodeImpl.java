package com.fr.report.core.barcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.output.OutputException;

/**
 * 一个已编码的条形码, 由BarCodeUtils生成; 编码和绘制交给barbecue.
 */
public class BarcodeImpl {

    private Barcode barcode;

    BarcodeImpl(Barcode barcode) {
        this.barcode = barcode;
    }

    /**
     * Width in pixels, including the quiet zones.
     */
    public int getWidth() {
        return barcode.getWidth();
    }

    /**
     * Height in pixels, including the text line when it is drawn.
     */
    public int getHeight() {
        return barcode.getHeight();
    }

    /**
     * The font of the text under the bars.
     */
    public void setFont(Font font) {
        barcode.setFont(font);
    }

    /**
     * The colour of the bars and the text.
     */
    public void setForeground(Color color) {
        barcode.setForeground(color);
    }

    /**
     * The colour of the spaces and the quiet zones.
     */
    public void setBackground(Color color) {
        barcode.setBackground(color);
    }

    /**
     * Draws the barcode with its top left corner at (x, y).
     */
    public void draw(Graphics2D g2d, int x, int y) {
        try {
            barcode.draw(g2d, x, y);
        } catch (OutputException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
