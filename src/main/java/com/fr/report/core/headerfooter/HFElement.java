package com.fr.report.core.headerfooter;

import java.awt.geom.Dimension2D;

/**
 * One element of a header or footer zone: text, page number, date, image, new line...
 * Sizes are in points (72 per inch).
 */
public abstract class HFElement implements Cloneable {

    /**
     * The size the element takes on its line.
     */
    public abstract Dimension2D getSize();

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
