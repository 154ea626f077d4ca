package com.fr.report;

import java.io.Serializable;

/**
 * Page margins in inches: top, left, bottom and right.
 */
public class Margin implements Cloneable, Serializable {
    private double top;
    private double left;
    private double bottom;
    private double right;

    public Margin() {
    }

    public Margin(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
