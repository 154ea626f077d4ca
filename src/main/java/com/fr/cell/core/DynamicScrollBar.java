package com.fr.cell.core;

import com.fr.cell.Grid;
import com.fr.cell.ReportPane;
import com.fr.report.Report;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * A scroll bar of a ReportPane. Its value is the first scrolled (not frozen) column or row, its
 * extent the columns or rows the grid shows. The range covers the report's columns or rows; on an
 * endless axis it grows by one each time the end is reached, so the sheet scrolls on without end.
 */
public class DynamicScrollBar extends JScrollBar {
    private ReportPane reportPane;

    public DynamicScrollBar(int orientation, ReportPane reportPane) {
        super(orientation);
        this.reportPane = reportPane;
        setFocusable(false);
        addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                updateRange();
                DynamicScrollBar.this.reportPane.repaint();
            }
        });
    }

    /**
     * Sets extent and maximum from the grid and the report.
     */
    public void updateRange() {
        Report report = reportPane.getReport();
        Grid grid = reportPane.getGrid();
        if (report == null || grid == null) {
            return;
        }
        boolean vertical = getOrientation() == VERTICAL;
        int extent = vertical ? grid.getVerticalExtent() : grid.getHorizontalExtent();
        int count = vertical ? report.getRowCount() - reportPane.getFrozenRow()
                : report.getColumnCount() - reportPane.getFrozenColumn();
        int max = Math.max(Math.max(count, 0), extent);
        if (isEndless()) {
            max = Math.max(max, getValue() + extent + 1);
        }
        setValues(Math.min(getValue(), Math.max(0, max - extent)), extent, 0, max);
        setBlockIncrement(Math.max(1, extent));
    }

    /**
     * On an endless axis any value from 0 is taken, the range growing to hold it.
     */
    public void setValue(int value) {
        // reportPane is still null while the super constructor runs.
        if (reportPane != null && isEndless()) {
            int extent = getVisibleAmount();
            setValues(Math.max(0, value), extent, 0, Math.max(getMaximum(), value + extent + 1));
        } else {
            super.setValue(value);
        }
    }

    private boolean isEndless() {
        return getOrientation() == VERTICAL ? reportPane.isRowEndless() : reportPane.isColumnEndless();
    }
}
