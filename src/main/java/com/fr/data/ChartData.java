package com.fr.data;

import java.io.Serializable;

/**
 * The interface that defines the contract between datasets and the chart module.
 *
 */
public interface ChartData extends Cloneable, Serializable {
    
    /**
     * Returns the number of category labels.
     * @return the number of category labels.
     */
    public abstract int getCategoryLabelCount();
    
    /**
     * Returns the category label of the category at the given index.
     * @param category the given category index.
     * @return the category label of the category at the given index.
     */
    public abstract Object getCategoryLabel(int category);
    
    /**
     * Returns the number of series labels.
     * @return the number of series labels.
     */
    public abstract int getSeriesCount();
    
    /**
     * Returns the series label of the series at the given index.
     * @param series the given series index.
     * @return the series label of the series at the given index.
     */
    public abstract Object getSeriesLabel(int series);
    
    /**
     * Returns the value Number of the cell at the given position.
     * @param category the index of the given category,the horizontal index of the cell.
     * @param series the index of the given series, the vertical index of the cell.
     * @return the value Number of the cell at the given position.
     */
    public abstract Number getValueAt(int category, int series);
    
    /**
     * Returns the range of the cell at the given position.
     * @param category the index of the given category,the horizontal index of the cell.
     * @param series the index of the given series, the vertical index of the cell.
     * @return the range object of the cell at the given position.
     */
    public abstract Object getRangeLabel(int category, int series);
}
