package com.fr.report;

import java.io.Serializable;

/**
 * Paper width and height in inches. Two sizes are equal when both sides are equal.
 */
public class PaperSize implements Cloneable, Serializable {
    public static final PaperSize PAPERSIZE_LETTER = new PaperSize(8.5, 11);
    public static final PaperSize PAPERSIZE_HALFLETTER = new PaperSize(5.5, 8.5);
    public static final PaperSize PAPERSIZE_TABLOID = new PaperSize(11, 17);
    public static final PaperSize PAPERSIZE_LEDGER = new PaperSize(17, 11);
    public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(8.5, 14);
    public static final PaperSize PAPERSIZE_A3 = new PaperSize(11.69, 16.54);
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(8.27, 11.69);
    public static final PaperSize PAPERSIZE_A5 = new PaperSize(5.83, 8.27);
    public static final PaperSize PAPERSIZE_A6 = new PaperSize(4.13, 5.83);
    // B4 and B5 are the JIS sizes, as Excel's paper codes 12 and 13 are
    public static final PaperSize PAPERSIZE_B4 = new PaperSize(10.12, 14.33);
    public static final PaperSize PAPERSIZE_B5 = new PaperSize(7.17, 10.12);
    public static final PaperSize PAPERSIZE_NOTE = new PaperSize(8.5, 11);

    private double width;
    private double height;

    /**
     * A4, the size ReportSettings leaves out of the XML.
     */
    public PaperSize() {
        this(PAPERSIZE_A4.width, PAPERSIZE_A4.height);
    }

    public PaperSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PaperSize)) {
            return false;
        }
        PaperSize ps = (PaperSize) obj;
        return width == ps.width && height == ps.height;
    }

    public int hashCode() {
        return (int) (width * 100) ^ (int) (height * 100);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
