/*
 * Renders a BarcodeImpl into a new indexed-color BufferedImage of the barcode's own width and
 * height, drawing from the top-left corner.
 */
package com.fr.report.core.barcode;

import java.awt.image.BufferedImage;

public final class BarcodeImageHandler {
    private BarcodeImageHandler() {
    }

    public static BufferedImage getImage(BarcodeImpl barcode) {

        BufferedImage img = new BufferedImage(barcode.getWidth(),
                barcode.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
        barcode.draw(img.createGraphics(), 0, 0);
        img.flush();

        return img;
    }
}
