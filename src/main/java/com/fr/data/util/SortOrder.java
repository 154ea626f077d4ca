package com.fr.data.util;

import java.io.Serializable;

/**
 * The order values are sorted in, kept as its code (as written in the XML "order" attribute).
 */
public class SortOrder implements Serializable {
    private int order;

    public SortOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
