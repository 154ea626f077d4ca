package com.fr.data.condition;

import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.script.Calculator;

/**
 * A filter: tests one value (a cell's value in a highlight) or picks the rows of a table data.
 */
public interface Condition extends XMLable {
    /**
     * Whether the value passes; the calculator resolves parameters and formulas.
     */
    public boolean eval(Object value, Calculator calculator);

    /**
     * The row indices of rowIndices that pass, in order; null rowIndices means every row.
     */
    public int[] evalTableData(TableData tableData, int[] rowIndices, Calculator calculator);
}
