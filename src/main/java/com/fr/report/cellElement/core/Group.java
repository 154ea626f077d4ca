package com.fr.report.cellElement.core;

/**
 * One group made by a grouper: the value shown for it and the rows of the table data in it.
 */
public class Group {
    private Object value;
    private int[] array;

    public Group(Object value, int[] array) {
        this.value = value;
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    public int[] getArray() {
        return array;
    }
}
