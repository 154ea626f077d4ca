package com.fr.cell;

/**
 * Row header labels 1, 2, 3 ...
 */
public class DefaultGirdRowRenderer implements GridCRRenderer {
    public Object getDisplay(int index) {
        return String.valueOf(index + 1);
    }
}
