package com.fr.report.script;

import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;

import java.util.logging.Level;

/**
 * One row of a table data as a name space: a column name (any case) gives that column's value
 * in the current row, and "$$$" gives the current value (the group value of a data column).
 * A row index below 0 means no row, so column names are left to the other name spaces.
 */
public class SingleRowNameSpace implements NameSpace {
    private TableData tableData;
    private int rowIndex;
    private Object currentValue;

    public SingleRowNameSpace(TableData tableData, int rowIndex, Object currentValue) {
        this.tableData = tableData;
        this.rowIndex = rowIndex;
        this.currentValue = currentValue;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public Object getVariable(Object name, Calculator calculator) {
        if (!(name instanceof String)) {
            return null;
        }
        if ("$$$".equals(name)) {
            return currentValue;
        }
        if (tableData == null || rowIndex < 0) {
            return null;
        }
        try {
            for (int i = 0, count = tableData.getColumnCount(); i < count; i++) {
                if (((String) name).equalsIgnoreCase(tableData.getColumnName(i))) {
                    Object value = tableData.getValueAt(rowIndex, i);
                    return value == null ? Primitive.NULL : value;
                }
            }
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return null;
    }

    public Function getMethod(Object name, Calculator calculator) {
        return null;
    }
}
