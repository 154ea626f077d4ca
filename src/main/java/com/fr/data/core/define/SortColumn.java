package com.fr.data.core.define;

import com.fr.data.util.SortOrder;

/**
 * A column by name with the order its values are sorted in.
 */
public class SortColumn extends SelectionColumn {
    private SortOrder sortOrder;

    public SortColumn(String name) {
        super(name);
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }
}
