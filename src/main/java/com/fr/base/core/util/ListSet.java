package com.fr.base.core.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list that holds each element once, in the order first added; adding an element that is
 * already there changes nothing and returns false.
 */
public class ListSet extends AbstractList implements Serializable {
    private List list = new ArrayList();
    private Set set = new HashSet();

    public int size() {
        return list.size();
    }

    public Object get(int index) {
        return list.get(index);
    }

    public boolean add(Object o) {
        if (!set.add(o)) {
            return false;
        }
        return list.add(o);
    }

    public void clear() {
        list.clear();
        set.clear();
    }
}
