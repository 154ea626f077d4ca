package com.fr.base;

import com.fr.base.core.ComparatorUtils;

import java.util.Comparator;

/**
 * Orders values first by the name of their class, then within one class by
 * ComparatorUtils.compare; nulls come first. Values of one kind so stay together when sorted.
 */
public class ClassComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        if (o1 != null && o2 != null) {
            int c = o1.getClass().getName().compareTo(o2.getClass().getName());
            if (c != 0) {
                return c;
            }
        }
        return ComparatorUtils.compare(o1, o2);
    }
}
