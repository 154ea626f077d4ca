package com.fr.base;

/**
 * A key with the value shown for it, as in the items of a combo box: toString gives the value.
 */
public class KeyValuePair {
    private Object key;
    private Object value;

    public KeyValuePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public String toString() {
        return value == null ? "" : value.toString();
    }
}
