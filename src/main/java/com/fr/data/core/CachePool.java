package com.fr.data.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One pool of FRCacheList elements, kept in memory or serialized to a file as a whole.
 */
public class CachePool implements Serializable {
    private List list = new ArrayList();

    public int size() {
        return list.size();
    }

    public void addObject(Object obj) {
        list.add(obj);
    }

    public void addObject(int index, Object obj) {
        list.add(index, obj);
    }

    /**
     * Returns the element that was at the index.
     */
    public Object setObject(int index, Object obj) {
        return list.set(index, obj);
    }

    /**
     * Returns the removed element.
     */
    public Object removeObject(int index) {
        return list.remove(index);
    }

    public Object getObject(int index) {
        return list.get(index);
    }

    public void clear() {
        list.clear();
    }
}
