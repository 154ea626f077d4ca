/*
 * Looks up one cell of a named table data set for the formula engine, returning its value or, for
 * column 0, the row number itself. The table comes from the current report when a calculator and
 * report are available; otherwise a clone is fetched from the context's datasource manager, and
 * whatever table was found is released before run returns.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.logging.Level;

/**
 * Get the value of a cell in a specified TabelData.
 */

public class VALUE extends AbstractFunction {
    /**
     * Evaluate the function.
     * Arguements:
     * arg0:String/TableData
     * arg1;int,row
     * arg2:int,column 0:row index
     */
    public Object run(Object[] args) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }
        String tableName = args[0].toString();
        // Row and column must be integer text: "2.0" makes parseInt throw NumberFormatException,
        // which run does not catch.
        int row = Integer.parseInt(args[1].toString());
        int column = Integer.parseInt(args[2].toString());
        TableData data = null;
        Calculator cal = getCalculator();
        if (cal != null && cal.getCurrentReport() != null) {
            data = cal.getCurrentReport().getTableData(tableName);
        }
        if (data == null) {
            DatasourceManager datasourceManager = FRContext.getDatasourceManager();
            try {
                data = DataUtils.getClonedTableData(datasourceManager, tableName);
            } catch (Exception ignore) {
                FRContext.getLogger().log(Level.WARNING, ignore.getMessage(), ignore);
            }
        }
        try {
            // Rows and columns count from 1, and column 0 means the row number. For example,
            // VALUE("ds", 2, 3) reads getValueAt(1, 2), VALUE("ds", 2, 0) returns 2, and row 0 or
            // a row past the row count gives NULL.
            if (data == null ||
                    row > data.getRowCount() || row < 1 || column > data.getColumnCount() || column < 0) {
                return Primitive.NULL;
            }
            if (column == 0) {
                return new Integer(row);
            } else {
                return data.getValueAt(row - 1, column - 1);
            }
        } catch (TableDataException ignore) {
            return Primitive.NULL;
        } finally {
            try {
                if (data != null) {
                    data.release();
                }
            } catch (Exception ignore) {
                FRContext.getLogger().log(Level.WARNING, ignore.getMessage(), ignore);
            }
        }
    }
}
