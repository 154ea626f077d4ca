package com.fr.report.script;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The special values of the formula language: null, the error values, "no filter" and the two
 * infinities. Each is a single instance, so callers compare them with ==.
 */
public final class Primitive implements Serializable {
    // the empty value; shows as an empty text
    public static final Primitive NULL = new Primitive(0, "");
    // a name or call that could not be worked out
    public static final Primitive ERROR_NAME = new Primitive(1, "#NAME?");
    // an argument of the wrong kind
    public static final Primitive ERROR_VALUE = new Primitive(2, "#VALUE!");
    // a condition value that lets every row through
    public static final Primitive NOFILTER = new Primitive(3, "NOFILTER");
    public static final Primitive POSITIVE_INFINITY = new Primitive(4, "\u221e");
    public static final Primitive NEGATIVE_INFINITY = new Primitive(5, "-\u221e");

    private static final Primitive[] VALUES = {NULL, ERROR_NAME, ERROR_VALUE, NOFILTER,
            POSITIVE_INFINITY, NEGATIVE_INFINITY};

    private int index;
    private String text;

    private Primitive(int index, String text) {
        this.index = index;
        this.text = text;
    }

    /**
     * A deserialized value is replaced by its single instance, so == still holds.
     */
    private Object readResolve() throws ObjectStreamException {
        return VALUES[index];
    }

    public String toString() {
        return text;
    }
}
