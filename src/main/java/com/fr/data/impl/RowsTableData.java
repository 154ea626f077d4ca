package com.fr.data.impl;

import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;

/**
 * Table data that exposes the given rows of another table data.
 */
public class RowsTableData extends AbstractTableData {
  private TableData tableData;
  private int[] rows;

  /**
   * Constructor.
   */
  public RowsTableData(TableData template, int[] rows) {
    this.tableData = template;

    // A null array counts as no rows, so getRowCount returns 0.
    if (rows == null) {
      rows = new int[0];
    }

    // The array is kept, not copied; later changes by the caller show through this table.
    this.rows = rows;
  }

  /**
   * Returns the column count.
   *
   * @return The column count.
   */
  public int getColumnCount() throws TableDataException {
    return tableData.getColumnCount();
  }

  /**
   * Returns the column name.
   *
   * @param index the column index
   * @return The column name.
   * @throws com.fr.data.TableDataException TableDataException.
   */
  public String getColumnName(int index) throws TableDataException {
    return tableData.getColumnName(index);
  }

  /**
   * Returns the row count.
   *
   * @return The row count.
   */
  public int getRowCount() {
    return rows.length;
  }

  /**
   * Returns the value of the cell as object.
   *
   * @param row the row
   * @param col the column
   * @return The value of the cell as object.
   * @throws com.fr.data.TableDataException TableDataException.
   */
  public Object getValueAt(int row, int col) throws TableDataException {
    // row is a position in rows, e.g. rows {4, 7} makes row 1 read template row 7. A row outside 0
    // to rows.length - 1 throws ArrayIndexOutOfBoundsException.
    return tableData.getValueAt(rows[row], col);
  }

}
