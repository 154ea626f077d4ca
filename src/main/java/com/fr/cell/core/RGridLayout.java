package com.fr.cell.core;

import com.fr.cell.ReportPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout of a ReportPane: the corner and the column header on top, the row header on the left,
 * the grid in the middle, the vertical scroll bar on the right and the horizontal one at the
 * bottom. Parts are added under the names GridCorner, GridColumn, GridRow, Grid, VerScrollBar and
 * HorScrollBar.
 */
public class RGridLayout implements LayoutManager {
    private Component gridCorner, gridColumn, gridRow, grid, verScrollBar, horScrollBar;

    public void addLayoutComponent(String name, Component comp) {
        if ("GridCorner".equals(name)) {
            gridCorner = comp;
        } else if ("GridColumn".equals(name)) {
            gridColumn = comp;
        } else if ("GridRow".equals(name)) {
            gridRow = comp;
        } else if ("Grid".equals(name)) {
            grid = comp;
        } else if ("VerScrollBar".equals(name)) {
            verScrollBar = comp;
        } else if ("HorScrollBar".equals(name)) {
            horScrollBar = comp;
        }
    }

    public void removeLayoutComponent(Component comp) {
        if (comp == gridCorner) gridCorner = null;
        if (comp == gridColumn) gridColumn = null;
        if (comp == gridRow) gridRow = null;
        if (comp == grid) grid = null;
        if (comp == verScrollBar) verScrollBar = null;
        if (comp == horScrollBar) horScrollBar = null;
    }

    /**
     * A fixed 400 by 300, room for some cells; the pane takes any size it is given.
     */
    public Dimension preferredLayoutSize(Container parent) {
        return new Dimension(400, 300);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    public void layoutContainer(Container parent) {
        ReportPane reportPane = (ReportPane) parent;
        Insets in = parent.getInsets();
        int w = parent.getWidth() - in.left - in.right;
        int h = parent.getHeight() - in.top - in.bottom;

        // Hidden headers give a zero preferred size themselves.
        int headerH = gridColumn == null ? 0 : gridColumn.getPreferredSize().height;
        int headerW = gridRow == null ? 0 : gridRow.getPreferredSize().width;
        int verW = verScrollBar != null && reportPane.isVerticalScrollBarVisible()
                ? verScrollBar.getPreferredSize().width : 0;
        int horH = horScrollBar != null && reportPane.isHorizontalScrollBarVisible()
                ? horScrollBar.getPreferredSize().height : 0;
        int centerW = Math.max(0, w - headerW - verW);
        int centerH = Math.max(0, h - headerH - horH);

        setBounds(gridCorner, in.left, in.top, headerW, headerH);
        setBounds(gridColumn, in.left + headerW, in.top, centerW, headerH);
        setBounds(gridRow, in.left, in.top + headerH, headerW, centerH);
        setBounds(grid, in.left + headerW, in.top + headerH, centerW, centerH);
        setBounds(verScrollBar, in.left + headerW + centerW, in.top + headerH, verW, centerH);
        setBounds(horScrollBar, in.left + headerW, in.top + headerH + centerH, centerW, horH);

        // The extents of the scroll bars follow the size the grid now has.
        if (verScrollBar instanceof DynamicScrollBar) {
            ((DynamicScrollBar) verScrollBar).updateRange();
        }
        if (horScrollBar instanceof DynamicScrollBar) {
            ((DynamicScrollBar) horScrollBar).updateRange();
        }
    }

    private static void setBounds(Component comp, int x, int y, int w, int h) {
        if (comp != null) {
            comp.setBounds(x, y, w, h);
        }
    }
}
