package com.fr.base.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Gives the elements of several iterators one after the other.
 */
public class IteratorChain implements Iterator {
    private Iterator[] iterators;
    private int current = 0;

    public IteratorChain(Iterator[] iterators) {
        this.iterators = iterators;
    }

    public boolean hasNext() {
        while (current < iterators.length) {
            if (iterators[current].hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return iterators[current].next();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
