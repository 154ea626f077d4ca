package com.fr.data;

import com.fr.base.XMLable;
import com.fr.report.parameter.Parameter;

/**
 * A data set: a table of values addressed by row and column index.
 */
public interface TableData extends XMLable {
    /**
     * A table data with no columns and no rows.
     */
    public static final TableData EMPTY_TABLEDATA = new AbstractTableData() {
        public int getColumnCount() {
            return 0;
        }

        public String getColumnName(int columnIndex) {
            return null;
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }
    };

    public int getColumnCount() throws TableDataException;

    public String getColumnName(int columnIndex) throws TableDataException;

    public Class getColumnClass(int columnIndex) throws TableDataException;

    public int getRowCount() throws TableDataException;

    /**
     * True if the row index is valid; lets a lazy table data read only as far as needed.
     */
    public boolean hasRow(int rowIndex) throws TableDataException;

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * The parameters the table data needs, or null.
     */
    public Parameter[] getParameters();

    /**
     * Releases the resources (connections, result sets) the table data holds.
     */
    public void release() throws Exception;
}
