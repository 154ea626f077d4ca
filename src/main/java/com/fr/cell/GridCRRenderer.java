package com.fr.cell;

/**
 * Gives the label of a column or row header.
 */
public interface GridCRRenderer {
    /**
     * @param index the column or row index, from 0
     * @return a String, Number or Image to paint; null ends the header painting
     */
    public Object getDisplay(int index);
}
