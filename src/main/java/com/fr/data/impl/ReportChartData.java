package com.fr.data.impl;

import com.fr.data.ChartData;

/**
 * Chart data built from category labels, series labels and a 2D array of values.
 */
public class ReportChartData implements ChartData {
    private Object[] category_array = null;
    private Object[] series_array = null;

    /**
     * series values.
     */
    private Object[][] series_value_2D = null;

    private int seriesPos; //为0时series为列,为1时为行

    public ReportChartData(Object[] category, Object[] series, Object[][] series_value_2D, int series_pos) {
        this.category_array = category;
        this.series_array = series;
        this.series_value_2D = series_value_2D;
        this.seriesPos = series_pos;
    }

    /**
     * GetCategoryLabelCount.
     *
     * @return the count of category labels.
     */
    public int getCategoryLabelCount() {
        return category_array == null ? 0 : category_array.length;
    }

    /**
     * Get Category Label
     *
     * @param index
     * @return the category label, or an empty string if there is none.
     */
    public Object getCategoryLabel(int index) {
        // The index must be non-negative; only an index past the end falls back to the empty
        // string.
        if (category_array != null && category_array.length > index) {
            return category_array[index];
        }

        return "";
    }

    /**
     * Get Series Count
     *
     * @return the count of series labels.
     */
    public int getSeriesCount() {
        return series_array == null ? 0 : series_array.length;
    }

    /**
     * Get Series Label
     *
     * @param index
     * @return the series label, or an empty string if there is none.
     */
    public Object getSeriesLabel(int index) {
        if (series_array != null && series_array.length > index) {
            return series_array[index];
        }

        return "";
    }

    /**
     * Get Range Label 选择标签值
     * If series position is 1, the first argument selects the row of the value array,
     * otherwise the second one does.
     *
     * @param column Column Position.
     * @param row    Row Position
     * @return the value, or null if there is none.
     */
    public Object getRangeLabel(int column, int row) {
        //选择标签值
        int series_index = (seriesPos == 1 ? column : row);

        //row & column
        int column_index = (seriesPos == 1 ? row : column);

        // With seriesPos 1, getRangeLabel(2, 5) reads series_value_2D[2][5]; any other seriesPos
        // reads [5][2]. The series index is checked at both ends, the inner index only against the
        // length.
        if (series_value_2D != null && series_value_2D.length > series_index && series_index >= 0) {
            Object[] scolumn = series_value_2D[series_index];
            if (scolumn.length > column_index) {
                return scolumn[column_index];
            }
        }

        return null;
    }

    /**
     * Get Value At
     *
     * @param column
     * @param row
     * @return the value as a number, or 0 if it is missing or not numeric.
     */
    public Number getValueAt(int column, int row) {
        // Numbers are returned as they are and other values parsed, e.g. "3.5" gives Double 3.5,
        // while null or "abc" give Integer 0, so the returned type varies.
        Object range = getRangeLabel(column, row);
        if (range != null && range instanceof Number) {
            return (Number) range;
        } else if (range == null) {
            return new Integer(0);
        } else {
            try {
                return Double.valueOf(range.toString());
            } catch (NumberFormatException x) {
                //ignore.
            }
            return new Integer(0);
        }
    }
}
