package com.fr.web.core;

/**
 * The size in pixels a background is painted at.
 */
public interface BackgroundDimension {

    // no area: nothing is painted
    public static final BackgroundDimension NONE = new ReportBackgroundDimension(0, 0);

    public int getWidth();

    public int getHeight();
}
