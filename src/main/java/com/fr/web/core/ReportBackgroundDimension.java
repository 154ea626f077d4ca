package com.fr.web.core;

/**
 * A background size given in pixels.
 */
public class ReportBackgroundDimension implements BackgroundDimension {

    private int width;
    private int height;

    public ReportBackgroundDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
