package com.fr.web.core;

import com.fr.report.CellElement;
import com.fr.report.Report;

/**
 * The size of a cell: the widths of the columns and the heights of the rows it spans.
 */
public class CellBackgroundDimension implements BackgroundDimension {

    private CellElement cellElement;
    private Report report;

    public CellBackgroundDimension(CellElement cellElement, Report report) {
        this.cellElement = cellElement;
        this.report = report;
    }

    public int getWidth() {
        int w = 0;
        for (int i = cellElement.getColumn(), end = i + cellElement.getColumnSpan(); i < end; i++) {
            w += report.getColumnWidth(i);
        }
        return w;
    }

    public int getHeight() {
        int h = 0;
        for (int i = cellElement.getRow(), end = i + cellElement.getRowSpan(); i < end; i++) {
            h += report.getRowHeight(i);
        }
        return h;
    }
}
