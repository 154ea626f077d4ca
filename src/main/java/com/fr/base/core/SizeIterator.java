package com.fr.base.core;

import java.util.Iterator;

/**
 * An iterator that also tells how many elements it gives in all (e.g. the pages of a report).
 */
public class SizeIterator implements Iterator {
    private int size;
    private Iterator iterator;

    public SizeIterator(int size, Iterator iterator) {
        this.size = size;
        this.iterator = iterator;
    }

    public int getSize() {
        return size;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return iterator.next();
    }

    public void remove() {
        iterator.remove();
    }
}
