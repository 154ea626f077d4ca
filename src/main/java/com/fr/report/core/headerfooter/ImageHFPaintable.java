package com.fr.report.core.headerfooter;

import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Paints the image of an ImageHFElement at its own size.
 */
public class ImageHFPaintable extends HFPaintable {

    public ImageHFPaintable(ImageHFElement imageHFElement) {
        super(imageHFElement);
    }

    public void paint(Graphics2D g2) {
        Image image = ((ImageHFElement) getHFElement()).getImage();
        if (image != null) {
            g2.drawImage(image, (int) getPaintLocation().getX(), (int) getPaintLocation().getY(), null);
        }
    }
}
