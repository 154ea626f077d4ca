package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import com.fr.report.script.SingleRowNameSpace;

import java.util.logging.Level;

/**
 * Base of the conditions: filters a table data row by row through eval.
 */
public abstract class AbstractCondition implements Condition {

    /**
     * Each row is tested with eval while its columns are visible by name to the calculator; the
     * tested value is null here.
     */
    public int[] evalTableData(TableData tableData, int[] rowIndices, Calculator calculator) {
        return evalRows(tableData, rowIndices, -1, calculator);
    }

    /**
     * Runs eval on each row, with the value of the given column (none when column < 0) as the
     * tested value and as "$$$". A value that cannot be read is logged and tested as null.
     */
    protected int[] evalRows(TableData tableData, int[] rowIndices, int column, Calculator calculator) {
        if (tableData == null) {
            return new int[0];
        }
        if (rowIndices == null) {
            try {
                rowIndices = IntList.range(tableData.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return new int[0];
            }
        }
        IntList result = new IntList();
        SingleRowNameSpace nameSpace = new SingleRowNameSpace(tableData, -1, null);
        calculator.pushNameSpace(nameSpace);
        try {
            for (int i = 0; i < rowIndices.length; i++) {
                Object value = null;
                if (column >= 0) {
                    try {
                        value = tableData.getValueAt(rowIndices[i], column);
                    } catch (TableDataException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
                nameSpace.setRowIndex(rowIndices[i]);
                nameSpace.setCurrentValue(value);
                if (eval(value, calculator)) {
                    result.add(rowIndices[i]);
                }
            }
        } finally {
            calculator.removeNameSpace(nameSpace);
        }
        return result.toArray();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
