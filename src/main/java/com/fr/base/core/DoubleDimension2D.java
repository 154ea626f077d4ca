package com.fr.base.core;

import java.awt.geom.Dimension2D;

/**
 * A Dimension2D of double width and height.
 */
public class DoubleDimension2D extends Dimension2D {
    private double width;
    private double height;

    public DoubleDimension2D(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
