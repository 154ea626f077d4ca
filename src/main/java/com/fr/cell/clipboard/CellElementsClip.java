package com.fr.cell.clipboard;

import com.fr.report.CellElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Copied cells: the size of the copied block and its elements, placed relative to the block's
 * top-left cell.
 */
public class CellElementsClip implements Serializable {
    private int columnSpan;
    private int rowSpan;
    private List elementList = new ArrayList();

    public CellElementsClip(int columnSpan, int rowSpan) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void addCellElement(CellElement cellElement) {
        elementList.add(cellElement);
    }

    public int getCellElementCount() {
        return elementList.size();
    }

    public CellElement getCellElement(int index) {
        return (CellElement) elementList.get(index);
    }

    /**
     * Puts the elements in reading order: by row, then by column.
     */
    public void sortElementList() {
        Collections.sort(elementList, new Comparator() {
            public int compare(Object o1, Object o2) {
                CellElement c1 = (CellElement) o1;
                CellElement c2 = (CellElement) o2;
                if (c1.getRow() != c2.getRow()) {
                    return c1.getRow() - c2.getRow();
                }
                return c1.getColumn() - c2.getColumn();
            }
        });
    }
}
