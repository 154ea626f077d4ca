package com.fr.report.core.headerfooter;

import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;

import java.awt.Image;
import java.awt.geom.Dimension2D;

/**
 * An image at its own size.
 */
public class ImageHFElement extends HFElement {
    private Image image;

    public ImageHFElement() {
    }

    public ImageHFElement(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Dimension2D getSize() {
        if (image == null) {
            return new DoubleDimension2D(0, 0);
        }
        GraphHelper.waitForImage(image);
        return new DoubleDimension2D(Math.max(image.getWidth(null), 0), Math.max(image.getHeight(null), 0));
    }
}
