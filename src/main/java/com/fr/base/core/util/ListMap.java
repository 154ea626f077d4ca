package com.fr.base.core.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps its keys in the order they were first put, and gives the index of a key.
 * Iterating keySet, values or entrySet follows that order.
 */
public class ListMap extends AbstractMap implements Serializable {
    private List keyList = new ArrayList();
    private Map map = new HashMap();

    public int size() {
        return keyList.size();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * A new key goes to the end; a key already there keeps its place and gets the new value.
     */
    public Object put(Object key, Object value) {
        if (!map.containsKey(key)) {
            keyList.add(key);
        }
        return map.put(key, value);
    }

    /**
     * Sets the entry at index to key and value, replacing the entry there (index == size appends);
     * key leaves any other place it had. Renaming keeps the order this way.
     */
    public void put(int index, Object key, Object value) {
        int i = keyList.indexOf(key);
        if (i == index) {
            map.put(key, value);
            return;
        }
        if (i >= 0) {
            keyList.remove(i);
            map.remove(key);
            if (i < index) {
                index--;
            }
        }
        if (index < keyList.size()) {
            map.remove(keyList.set(index, key));
        } else {
            keyList.add(key);
        }
        map.put(key, value);
    }

    public Object remove(Object key) {
        if (!map.containsKey(key)) {
            return null;
        }
        keyList.remove(key);
        return map.remove(key);
    }

    public void clear() {
        keyList.clear();
        map.clear();
    }

    /**
     * The place of key in the order, or -1.
     */
    public int indexOf(Object key) {
        return keyList.indexOf(key);
    }

    public Set entrySet() {
        return new AbstractSet() {
            public int size() {
                return keyList.size();
            }

            public Iterator iterator() {
                return new Iterator() {
                    private int next = 0;

                    public boolean hasNext() {
                        return next < keyList.size();
                    }

                    public Object next() {
                        Object key = keyList.get(next++);
                        // a copy of the entry: its setValue does not reach the map
                        return new AbstractMap.SimpleEntry(key, map.get(key));
                    }

                    public void remove() {
                        map.remove(keyList.remove(--next));
                    }
                };
            }
        };
    }
}
