package com.fr.cell.core;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Dinamically arrange the content of an ArrayList or Vector in form of table,
 * and use to make a JTable.
 */
public abstract class ListTableModel extends AbstractTableModel {
    /**
     * The table reads rows from this list directly. It may be replaced with null by setList.
     */
    private List list = new ArrayList();

	/**
	 * Set the table data.
	 */
    public void setList(List list) {
        this.list = list;
    }

    public List getList() {
        return list;
    }

	/**
	 * Remove the row specified by a row index from the table model, and fire the
	 * table data change event.
	 *
	 * @param row the row index
	 */
    public void removeRow(int row) {
        // A null list makes removal a no-op. An out-of-range row throws from List.remove before
        // any event fires.
        if (list != null) {
            list.remove(row);
            fireTableDataChanged();
        }
    }
}
