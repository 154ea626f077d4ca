package com.fr.data;

import com.fr.base.FCloneable;
import com.fr.base.XMLable;

import java.util.Collections;
import java.util.Iterator;

/**
 * Maps keys to display values, e.g. a code to its name.
 */
public interface Dictionary extends XMLable, FCloneable {
    /**
     * A dictionary with no entries.
     */
    public static final Dictionary EMPTY_DICT = new AbstractDict() {
        public Object get(Object key) {
            return null;
        }

        public Iterator entrys() {
            return Collections.EMPTY_LIST.iterator();
        }
    };

    /**
     * The value of the key, or null.
     */
    public Object get(Object key);

    /**
     * Iterates the entries, each a Dictionary.Entry.
     */
    public Iterator entrys();

    /**
     * One key and its value.
     */
    public static class Entry {
        private Object key;
        private Object value;

        public Entry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }
}
