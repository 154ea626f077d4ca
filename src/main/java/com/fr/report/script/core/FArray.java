/*
 * Holds a growable list of values that the script core treats as one array value. Every
 * constructor copies the given elements into a fresh list, and add flattens a nested FArray into
 * this one instead of storing it as a single element. Reads go through elementAt, length and a
 * read-only list view.
 */
package com.fr.report.script.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FArray implements Serializable, Cloneable {
    private List list =  new ArrayList();
    
    public FArray() {
    }
    
    public FArray(Object[] array) {
        this(Arrays.asList(array));
    }
    
    public FArray(FArray array) {
        this(array.list);
    }
    
    public FArray(Collection collection) {
        list.addAll(collection);
    }
    
    public Object elementAt(int i) {
        return list.get(i);
    }
    
    public int length() {
        return list.size();
    }
    
    /**
     * Returns this so that calls can be chained. Adding an FArray appends its elements one by one,
     * so adding a two-element FArray to an empty one gives length 2, not 1.
     */
    public FArray add(Object o) {
        if (o instanceof FArray) {
            list.addAll(((FArray)o).list);
        }
        else {
            list.add(o);
        }
        return this;
    }
    
    public List toList() {
        return Collections.unmodifiableList(list);
    }
    
    public String toString() {
        return list.toString();
    }

    /**
     * The arrays are equal only when both lengths match and each pair at the same index is equal
     * by the element's own equals, compared in order.
     */
    public boolean equals(FArray array) {
        if (list.size() != array.length()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!this.elementAt(i).equals(array.elementAt(i))) {
                return false;
            }
        }
        return true;
    }
}
