package com.fr.report.core;

/**
 * A mutable int shared by several pages, e.g. the page count of one numbering group.
 */
public class ObjectInteger {
    private int value;

    public ObjectInteger(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    public void setIntValue(int value) {
        this.value = value;
    }
}
