package com.fr.web.core;

import static org.junit.Assert.assertEquals;

import com.fr.report.CellElement;
import com.fr.report.WorkSheet;

import org.junit.Test;

public class CellBackgroundDimensionTest {

    /** The size of a cell is the sum of the columns and rows it spans. */
    @Test
    public void sumsSpannedColumnsAndRows() {
        WorkSheet sheet = new WorkSheet();
        sheet.setColumnWidth(1, 30);
        sheet.setColumnWidth(2, 40);
        sheet.setRowHeight(0, 20);
        sheet.setRowHeight(1, 25);
        CellElement ce = new CellElement(1, 0, 2, 2, "v");
        sheet.addCellElement(ce);

        BackgroundDimension d = new CellBackgroundDimension(ce, sheet);
        assertEquals(70, d.getWidth());
        assertEquals(45, d.getHeight());
    }
}
