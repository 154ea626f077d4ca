/*
 * Static helpers for a spreadsheet-style report grid. They turn row and column indexes into pixel
 * rectangles (with frozen rows and columns and a zoom scale), map mouse points back to cells and
 * float elements, move the cell selection with wraparound, and build and paste clipboard contents.
 * They also place forced page-break lines and collect selected row and column indexes. Sizes come
 * from the DynamicValueList width and height lists that ReportHelper builds from the Report, while
 * scroll positions, frozen counts and scale come from the ReportPane and its grid. Drag-fill goes
 * through intelliElementsIterating into the nested IntelliElements, which runs analyzeDirection
 * before filling and finally updates the shared GridSelection and fires its change event.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.cell.clipboard.CellElementsClip;
import com.fr.cell.clipboard.ElementsTransferable;
import com.fr.cell.clipboard.FloatElementsClip;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class defines utility methods for grid
 */

public class GridUtils {

    /**
     * Sentinel for a rectangle that has nothing to paint; callers test it with ==, so producers
     * and consumers must use this exact constant, and the scaling step in caculateElementBounds5
     * skips slots equal to it so the marker is never multiplied away.
     */
    public static double InValidDouble = -1.0001;

    /**
     * Codes for the kind of drag in progress, 0 meaning none; the numbers 1 and 2 repeat between
     * the cell-area group and the header group below, so a stored code must be compared with the
     * constant of the matching group.
     */
    public static int DRAG_NONE = 0;
    // drag for select cells
    public static int DRAG_CELLSELECTION = 1;
    // drag the bottom right corner of the Cell Selection
    public static int Drag_CellSelection_BottomRight_Corner = 2;
    // drag the right border of the cells
    public static int DRAG_WIDTH = 1;
    // drag for select columns
    public static int DRAG_SELECT_COLUMNS = 2;
    // drag the bottom border of the cells
    public static int DRAG_HEIGHT = 3;
    // drag for select rows
    public static int DRAG_SELECT_ROWS = 4;

    /**
     * Only static members are used, so no instance is ever made.
     */
    private GridUtils() {
    }

    // Calculates the painting bounds of an element, split into parts by the frozen rows and columns.
    // Unused parts keep x == InValidDouble.
    public static void caculateElementBounds5(Rectangle2D.Double[] eleBouN, DynamicValueList columnWidthList, DynamicValueList rowHeightList,
                                              double widthToView, double heightToView, int columnBeginValue, int rowBeginValue,
                                              int columnEndValue, int rowEndValue,
                                              int columnBeginValue2, int rowBeginValue2,
                                              int ele_column, int ele_row, int ele_columnSize, int ele_rowSize,
                                              int columnFrozen, int rowFrozen, double scale) {

        // No frozen rows or columns: the whole view scrolls, offsets are measured from the first
        // visible column and row, and at most slot 0 is filled.
        if (rowFrozen <= 0 && columnFrozen <= 0) {
            // Every slot is reset first because the array is reused between calls; without this a
            // slot filled for an earlier element would still be painted for this one.
            for (int i = 0; i < eleBouN.length; i++) {
                eleBouN[i].x = InValidDouble;
            }

            // Overlap test against the visible window; for example with visible columns 2 to 8, an
            // element at column 1 spanning 2 ends at 3, which is past 2, so its visible part is
            // still drawn.
            if (ele_column <= columnEndValue
                    && ele_row <= rowEndValue
                    && ele_column + ele_columnSize > columnBeginValue
                    && ele_row + ele_rowSize > rowBeginValue) {
                // Offsets run from the first visible column and row to the element, and the size
                // covers the whole span, so a partly scrolled-off element gets a negative or
                // clipped-by-view position rather than being cut here.
                eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue, ele_column);
                eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue, ele_row);
                eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);
            }
        } else if (rowFrozen <= 0 && columnFrozen > 0) {
            for (int i = 0; i < eleBouN.length; i++) {
                eleBouN[i].x = InValidDouble;
            }

            // The element starts inside the frozen columns, which never scroll horizontally, so
            // its x is measured from columnBeginValue2 without subtracting scrolled columns.
            if (ele_column < columnFrozen) {
                // Rows scroll normally here, so the row test uses the scrolled window; the column
                // test only needs the element to reach columnBeginValue2.
                if (ele_row <= rowFrozen + rowEndValue
                        && ele_row + ele_rowSize > rowFrozen + rowBeginValue
                        && ele_column + ele_columnSize >= columnBeginValue2) {
                    // The element ends inside the frozen area, so one unclipped rectangle in slot
                    // 0 is enough.
                    if (ele_column + ele_columnSize <= columnFrozen) {
                        eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                        eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                        eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                        eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);
                    } else {
                        // The element crosses the frozen edge, so it is drawn twice: slots 0 and 1
                        // paint it inside the frozen columns, slots 2 and 3 paint it in the
                        // scrolling part.
                        eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                        eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                        eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                        eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                        // Clip for the frozen copy: from the left edge to the frozen width, over
                        // the whole view height, so that copy cannot spill into the scrolling
                        // part.
                        eleBouN[1].x = 0;
                        eleBouN[1].width = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                        eleBouN[1].y = 0;
                        eleBouN[1].height = heightToView;

                        // The scrolling copy is shifted left by the width of the columns scrolled
                        // away after the frozen ones, matching where the scrolling part actually
                        // draws.
                        eleBouN[2].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column) - columnWidthList.getRangeValue(columnFrozen, columnFrozen + columnBeginValue);
                        eleBouN[2].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                        eleBouN[2].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                        eleBouN[2].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                        // Clip for the scrolling copy: starts at the frozen width and runs to the
                        // right edge of the view, so that copy never paints over the frozen
                        // columns.
                        eleBouN[3].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                        eleBouN[3].width = widthToView - eleBouN[3].x;
                        eleBouN[3].y = 0;
                        eleBouN[3].height = heightToView;
                    }
                }
            } else {
                // The element lies right of the frozen columns, so it is tested against the
                // scrolled column window offset by columnFrozen.
                if (ele_column <= columnFrozen + columnEndValue
                        && ele_row <= rowFrozen + rowEndValue
                        && ele_column + ele_columnSize > columnFrozen + columnBeginValue
                        && ele_row + ele_rowSize > rowFrozen + rowBeginValue) {
                    // Same shift as the scrolling copy above: the widths of scrolled-away columns
                    // are removed from the offset measured from columnBeginValue2.
                    eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column) - columnWidthList.getRangeValue(columnFrozen, columnFrozen + columnBeginValue);
                    eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                    eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                    eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                    // Clip keeps the element out of the frozen band on the left even when its
                    // shifted x falls under it.
                    eleBouN[1].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                    eleBouN[1].width = widthToView - eleBouN[1].x;
                    eleBouN[1].y = 0;
                    eleBouN[1].height = heightToView;
                }
            }
        } else if (rowFrozen > 0 && columnFrozen <= 0) {
            for (int i = 0; i < eleBouN.length; i++) {
                eleBouN[i].x = InValidDouble;
            }

            // The element starts inside the frozen rows, whose y is not reduced by vertical
            // scrolling.
            if (ele_row < rowFrozen) {
                if (ele_column <= columnFrozen + columnEndValue
                        && ele_column + ele_columnSize > columnFrozen + columnBeginValue
                        && ele_row + ele_rowSize >= rowBeginValue2) {

                    // Entirely within the frozen rows, so a single rectangle suffices.
                    if (ele_row + ele_rowSize <= rowFrozen) {
                        eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                        eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                        eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                        eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);
                    } else {
                        // Crosses the frozen row edge: slots 0 and 1 draw it in the frozen band,
                        // slots 2 and 3 in the scrolling part below it.
                        eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                        eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                        eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                        eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                        eleBouN[1].x = 0;
                        eleBouN[1].width = widthToView;
                        eleBouN[1].y = 0;
                        // The frozen band's height is the total height of the frozen rows counted
                        // from rowBeginValue2.
                        eleBouN[1].height = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);

                        eleBouN[2].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                        eleBouN[2].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                        // The lower copy moves up by the heights of the rows scrolled away after
                        // the frozen ones.
                        eleBouN[2].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowFrozen + rowBeginValue);
                        eleBouN[2].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                        eleBouN[3].x = 0;
                        eleBouN[3].width = widthToView;
                        // The scrolling clip starts under the frozen band and runs to the bottom
                        // of the view.
                        eleBouN[3].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                        eleBouN[3].height = heightToView - eleBouN[3].y;
                    }
                }
            } else {
                // Element below the frozen rows: it must overlap the scrolled row window to be
                // drawn at all.
                if (ele_column <= columnFrozen + columnEndValue
                        && ele_row <= rowFrozen + rowEndValue
                        && ele_column + ele_columnSize > columnFrozen + columnBeginValue
                        && ele_row + ele_rowSize > rowFrozen + rowBeginValue) {
                    eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                    eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                    // Shifted up by the scrolled-away rows, then clipped by slot 1 so it cannot
                    // cover the frozen band.
                    eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowFrozen + rowBeginValue);
                    eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                    eleBouN[1].x = 0;
                    eleBouN[1].width = widthToView;
                    eleBouN[1].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                    eleBouN[1].height = heightToView - eleBouN[1].y;
                }
            }
        } else {
            // Both rows and columns are frozen, giving four regions; an element crossing both
            // frozen edges fills eight slots, so the array must hold at least eight rectangles.
            for (int i = 0; i < eleBouN.length; i++) {
                eleBouN[i].x = InValidDouble;
            }

            // Branches first on whether the element starts inside the frozen columns, then on
            // where its rows lie.
            if (ele_column < columnFrozen) {
                if (ele_column + ele_columnSize <= columnFrozen) {
                    // Element wholly inside the frozen columns and starting in the frozen rows.
                    if (ele_row < rowFrozen) {
                        // Entirely inside the frozen corner, which never scrolls, so one
                        // rectangle.
                        if (ele_row + ele_rowSize <= rowFrozen) {
                            eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                            eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                            eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);
                        } else {
                            // Crosses the frozen row edge within the frozen columns: slots 0 and 1
                            // cover the corner, slots 2 and 3 the left band below it.
                            eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                            eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                            eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[1].x = 0;
                            eleBouN[1].width = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[1].y = 0;
                            eleBouN[1].height = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);

                            eleBouN[2].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                            eleBouN[2].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[2].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowFrozen + rowBeginValue);
                            eleBouN[2].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            // The left band clip spans the frozen width and runs from under the
                            // frozen rows to the bottom of the view.
                            eleBouN[3].x = 0;
                            eleBouN[3].width = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[3].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                            eleBouN[3].height = heightToView - eleBouN[3].y;
                        }
                    } else {
                        // Below the frozen rows inside the frozen columns: only the left band is
                        // involved, provided the element overlaps the scrolled row window.
                        if (ele_row < rowFrozen + rowEndValue
                                && ele_row + ele_rowSize > rowFrozen + rowBeginValue) {
                            eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                            eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            // Shifted up by scrolled rows only; x keeps its frozen-column offset.
                            eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowBeginValue + rowFrozen);
                            eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[1].x = 0;
                            eleBouN[1].width = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[1].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                            eleBouN[1].height = heightToView - eleBouN[1].y;
                        }
                    }
                } else {
                    // The element starts inside the frozen columns but ends past them, so it is
                    // split horizontally as well.
                    if (ele_row < rowFrozen) {
                        if (ele_row + ele_rowSize <= rowFrozen) {
                            // Inside the frozen rows: slots 0 and 1 paint the part in the corner,
                            // slots 2 and 3 the part in the top band right of the frozen columns.
                            eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                            eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                            eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[1].x = 0;
                            eleBouN[1].width = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[1].y = 0;
                            eleBouN[1].height = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);

                            // The top-band copy shifts left by scrolled columns but not up, since
                            // those rows are frozen.
                            eleBouN[2].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column) - columnWidthList.getRangeValue(columnFrozen, columnFrozen + columnBeginValue);
                            eleBouN[2].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[2].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                            eleBouN[2].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[3].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[3].width = widthToView - eleBouN[3].x;
                            eleBouN[3].y = 0;
                            eleBouN[3].height = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                        } else {
                            // Crosses both frozen edges: pairs are corner (0,1), left band below
                            // the corner (2,3), top band right of the corner (4,5) and the
                            // scrolling body (6,7).
                            eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                            eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                            eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[1].x = 0;
                            eleBouN[1].width = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[1].y = 0;
                            eleBouN[1].height = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);

                            eleBouN[2].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                            eleBouN[2].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[2].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowFrozen + rowBeginValue);
                            eleBouN[2].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[3].x = 0;
                            eleBouN[3].width = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[3].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                            eleBouN[3].height = heightToView - eleBouN[3].y;

                            eleBouN[4].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column) - columnWidthList.getRangeValue(columnFrozen, columnFrozen + columnBeginValue);
                            eleBouN[4].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[4].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                            eleBouN[4].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[5].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[5].width = widthToView - eleBouN[3].x;
                            eleBouN[5].y = 0;
                            eleBouN[5].height = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);

                            // The body copy is shifted both left and up by the scrolled-away
                            // columns and rows.
                            eleBouN[6].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column) - columnWidthList.getRangeValue(columnFrozen, columnFrozen + columnBeginValue);
                            eleBouN[6].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[6].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowFrozen + rowBeginValue);
                            eleBouN[6].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[7].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[7].width = widthToView - eleBouN[3].x;
                            eleBouN[7].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                            eleBouN[7].height = heightToView - eleBouN[3].y;
                        }
                    } else {
                        // Below the frozen rows and crossing the frozen columns: pairs are left
                        // band (0,1) and scrolling body (2,3), drawn only when the rows overlap
                        // the scrolled window.
                        if (ele_row < rowFrozen + rowEndValue
                                && ele_row + ele_rowSize > rowFrozen + rowBeginValue) {
                            eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column);
                            eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowFrozen + rowBeginValue);
                            eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[1].x = 0;
                            eleBouN[1].width = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[1].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                            eleBouN[1].height = heightToView - eleBouN[1].y;

                            eleBouN[2].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column) - columnWidthList.getRangeValue(columnFrozen, columnFrozen + columnBeginValue);
                            eleBouN[2].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[2].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowFrozen + rowBeginValue);
                            eleBouN[2].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[3].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[3].width = widthToView - eleBouN[3].x;
                            eleBouN[3].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                            eleBouN[3].height = heightToView - eleBouN[3].y;
                        }
                    }
                }
            } else {
                // Element right of the frozen columns; it must overlap the scrolled column window
                // before any row case is considered.
                if (ele_column <= columnFrozen + columnEndValue
                        && ele_column + ele_columnSize > columnFrozen + columnBeginValue) {
                    // Starting in the frozen rows means the top band is always involved.
                    if (ele_row < rowFrozen) {
                        if (ele_row + ele_rowSize <= rowFrozen) {
                            // Inside the top band only: x shifted by scrolled columns, y measured
                            // from rowBeginValue2 without scrolling.
                            eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column) - columnWidthList.getRangeValue(columnFrozen, columnFrozen + columnBeginValue);
                            eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                            eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[1].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[1].width = widthToView - eleBouN[1].x;
                            eleBouN[1].y = 0;
                            eleBouN[1].height = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                        } else {
                            // Crosses the frozen row edge: top band pair (0,1) and scrolling body
                            // pair (2,3).
                            eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column) - columnWidthList.getRangeValue(columnFrozen, columnFrozen + columnBeginValue);
                            eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row);
                            eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[1].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[1].width = widthToView - eleBouN[1].x;
                            eleBouN[1].y = 0;
                            eleBouN[1].height = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);

                            // The body copy has the same horizontal shift and width as the
                            // top-band copy, so they are reused; only y differs.
                            eleBouN[2].x = eleBouN[0].x;
                            eleBouN[2].width = eleBouN[0].width;
                            eleBouN[2].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowFrozen + rowBeginValue);
                            eleBouN[2].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[3].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[3].width = widthToView - eleBouN[3].x;
                            eleBouN[3].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                            eleBouN[3].height = heightToView - eleBouN[3].y;
                        }
                    } else {
                        // Fully in the scrolling body: shifted on both axes and clipped to the
                        // area right of and below the frozen regions.
                        if (ele_row < rowFrozen + rowEndValue
                                && ele_row + ele_rowSize > rowFrozen + rowBeginValue) {
                            eleBouN[0].x = columnWidthList.getRangeValue(columnBeginValue2, ele_column) - columnWidthList.getRangeValue(columnFrozen, columnFrozen + columnBeginValue);
                            eleBouN[0].width = columnWidthList.getRangeValue(ele_column, ele_column + ele_columnSize);
                            eleBouN[0].y = rowHeightList.getRangeValue(rowBeginValue2, ele_row) - rowHeightList.getRangeValue(rowFrozen, rowFrozen + rowBeginValue);
                            eleBouN[0].height = rowHeightList.getRangeValue(ele_row, ele_row + ele_rowSize);

                            eleBouN[1].x = columnWidthList.getRangeValue(columnBeginValue2, columnFrozen);
                            eleBouN[1].width = widthToView - eleBouN[1].x;
                            eleBouN[1].y = rowHeightList.getRangeValue(rowBeginValue2, rowFrozen);
                            eleBouN[1].height = heightToView - eleBouN[1].y;
                        }
                    }
                }
            }
        }

        // Scaling is applied once at the end to every filled slot; for example at scale 2 an x of
        // 100 becomes 200, while sentinel slots are left untouched so they still compare equal to
        // InValidDouble.
        if (scale != 1) {
            for (int i = 0; i < eleBouN.length; i++) {
                if (eleBouN[i].x != InValidDouble) {
                    eleBouN[i].x *= scale;
                    eleBouN[i].y *= scale;
                    eleBouN[i].width *= scale;
                    eleBouN[i].height *= scale;
                }
            }
        }
    }

    /**
     * caculate cell rectangle bounds
     *
     * @param rect        cell rectangle
     * @param widthList   all the columns widths
     * @param heightList  all the rows heights
     * @param columnBegin begin column index
     * @param rowBegin    begin row index
     * @param column      current column index
     * @param row         current row index
     * @param columnSpan  column span
     * @param rowSpan     row span
     */
    public static void caculateElementBounds2(Rectangle2D rect,
                                              DynamicValueList widthList, DynamicValueList heightList,
                                              int columnBegin, int rowBegin, int columnBegin2, int rowBegin2, int column, int row,
                                              int columnSpan, int rowSpan, boolean jugeIsInvisible, double scale) {
        // When jugeIsInvisible is set, rowBegin2 and columnBegin2 act as upper limits: with
        // rowBegin2 5 a cell at row 6 is marked with position -1 and size InValidDouble, while row
        // 5 is still measured.
        if (row > rowBegin2 && jugeIsInvisible) {
            rect.setRect(-1, -1, InValidDouble, InValidDouble);
            return;
        }

        // y is measured from rowBegin to the cell's row and the height covers the whole row span,
        // so merged cells get their full size.
        double y = heightList.getRangeValue(rowBegin, row);
        double height = heightList.getRangeValue(row, row + rowSpan);

        // The column limit is checked only after the row limit passes, and it produces the same
        // invisible marker.
        if (column > columnBegin2 && jugeIsInvisible) {
            rect.setRect(-1, -1, InValidDouble, InValidDouble);
            return;
        }

        double x = widthList.getRangeValue(columnBegin, column);
        double width = widthList.getRangeValue(column, column + columnSpan);

        // Scale is applied to position and size together; at scale 0.5 a cell at x 200 with width
        // 80 becomes x 100 and width 40.
        rect.setRect(x * scale, y * scale, width * scale, height * scale);
    }

    /**
     * Trims a painted cell so it respects the frozen edges: cellBounds is changed in place, rect
     * is the cell's full rectangle, and the frozen width and height are measured from column 0 and
     * row 0.
     */
    public static void adjustFrozenCellElementPaint(Rectangle2D cellBounds,
                                                    DynamicValueList heightList, DynamicValueList widthList,
                                                    int columnBeginValue, int rowBeginValue,
                                                    int rowFrozen, int columnFrozen,
                                                    CellElement cellElement, Rectangle2D rect) {
        // A cell inside the frozen columns is narrowed to end at the frozen edge; with a frozen
        // width of 100 and rect x 60 width 80 the width becomes 40.
        if (columnFrozen > 0) {
            double maxWidth = widthList.getRangeValue(0, columnFrozen);

            if (cellElement.getColumn() < columnFrozen) {
                cellBounds.setRect(cellBounds.getX(), cellBounds.getY(), Math.min(rect.getWidth(), maxWidth - rect.getX()), cellBounds.getHeight());
            } else {
                // A cell right of the frozen columns has its x raised to at least maxWidth minus
                // rect.x, so its painting starts no earlier than the frozen edge.
                cellBounds.setRect(Math.max(maxWidth - rect.getX(), cellBounds.getX()), cellBounds.getY(), cellBounds.getWidth(), cellBounds.getHeight());
            }
        }

        // The same trimming for frozen rows, applied after the column step so both edges can
        // affect one cell.
        if (rowFrozen > 0) {
            double maxHeight = heightList.getRangeValue(0, rowFrozen);

            if (cellElement.getRow() < rowFrozen) {
                cellBounds.setRect(cellBounds.getX(), cellBounds.getY(), cellBounds.getWidth(), Math.min(cellBounds.getHeight(), maxHeight - rect.getY()));
            } else {
                cellBounds.setRect(cellBounds.getX(), Math.max(maxHeight - rect.getY(), cellBounds.getY()), cellBounds.getWidth(), cellBounds.getHeight());
            }
        }
    }

    /**
     * Returns the cursor when above the float element
     *
     * @param reportPane The specified ReportPane
     * @return Cursor
     */
    public static Object[] getAboveFloatElementCursor(ReportPane reportPane, double dpx, double dpy) {
        // Returns a pair of the float element under the point and the cursor to show, or null when
        // the point is over no float element.
        Object[] ret = null;

        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();

        // Every float element is checked; a later match overwrites ret for the move cursor, so
        // with overlapping elements the one last in iteration order wins, while a resize-handle
        // hit returns at once.
        for (Iterator fit = report.floatIterator(); fit.hasNext(); ) {
            FloatElement fe = (FloatElement) fit.next();

            // Bounds come from the current scroll positions of the grid, vertical value for rows
            // and horizontal value for columns; no scale factor is applied here.
            double[] aboveFloatELBounds = caculateFloatElementLocations(
                    fe,
                    ReportHelper.getColumnWidthList(report),
                    ReportHelper.getRowHeightList(report),
                    reportPane.getGrid().getVerticalValue(),
                    reportPane.getGrid().getHorizontalValue());

            double leftX = aboveFloatELBounds[0];
            double topY = aboveFloatELBounds[1];
            double rightX = aboveFloatELBounds[2];
            double bottomY = aboveFloatELBounds[3];

            Rectangle2D floatELRect = new Rectangle2D.Double(aboveFloatELBounds[0], aboveFloatELBounds[1], fe.getSize().getWidth(), fe.getSize().getHeight());

            // An unselected element only offers the move cursor when the point lies inside it.
            if (!gridSelection.containFloatName(fe.getName())) {
                if (floatELRect.contains(dpx, dpy)) {
                    ret = new Object[]{fe, new Cursor(Cursor.MOVE_CURSOR)};
                }
            } else {
                Cursor cursor = null;

                // Resize handles exist only when exactly one float element is selected; with
                // several selected only the move cursor is offered.
                if (gridSelection.getFloatNameCount() == 1) {
                    Rectangle2D[] sizeRectList = new Rectangle2D[8];
                    int[] cursorType = new int[]{Cursor.NW_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR,
                            Cursor.S_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR};
                    // Eight 6 by 6 squares centred on the corners and edge midpoints, clockwise
                    // from top-left, in the same order as cursorType; with leftX 10 and topY 20
                    // the top-left square is at (7, 17).
                    sizeRectList[0] = new Rectangle2D.Double(leftX - 3, topY - 3, 6, 6);
                    sizeRectList[1] = new Rectangle2D.Double((leftX + rightX) / 2 - 3, topY - 3, 6, 6);
                    sizeRectList[2] = new Rectangle2D.Double(rightX - 3, topY - 3, 6, 6);
                    sizeRectList[3] = new Rectangle2D.Double(rightX - 3, (topY + bottomY) / 2 - 3, 6, 6);
                    sizeRectList[4] = new Rectangle2D.Double(rightX - 3, bottomY - 3, 6, 6);
                    sizeRectList[5] = new Rectangle2D.Double((leftX + rightX) / 2 - 3, bottomY - 3, 6, 6);
                    sizeRectList[6] = new Rectangle2D.Double(leftX - 3, bottomY - 3, 6, 6);
                    sizeRectList[7] = new Rectangle2D.Double(leftX - 3, (topY + bottomY) / 2 - 3, 6, 6);

                    // The first handle containing the point decides the cursor, so where handles
                    // overlap on a very small element the earlier one in the list wins.
                    for (int j = 0; j < sizeRectList.length; j++) {
                        if (sizeRectList[j].contains(dpx, dpy)) {
                            cursor = new Cursor(cursorType[j]);
                            break;
                        }
                    }
                }

                // Inside the element but on no handle gives the move cursor; the loop continues so
                // a later element's handle can still take over.
                if (floatELRect.contains(dpx, dpy) && cursor == null) {
                    ret = new Object[]{fe, new Cursor(Cursor.MOVE_CURSOR)};
                }

                if (cursor != null) {
                    return new Object[]{fe, cursor};
                }
            }
        }

        return ret;
    }

    /**
     * Return a double array, which store the position of the float element,
     * including the left-up location, right-down location.
     *
     * @param fe       float element
     * @param widthsL  DynamicValueList
     * @param heightsL DynamicValueList
     * @param vValue   vertical
     * @param hValue   horizontal
     * @return There are 4 elements, the left-up location and right-down location
     */
    public static double[] caculateFloatElementLocations(FloatElement fe, DynamicValueList widthsL, DynamicValueList heightsL, int vValue, int hValue) {
        // x is the width range from the first visible column hValue to the element's column plus
        // its left offset; y is the same for rows with vValue; the result is left, top, right,
        // bottom.
        double boundsX = widthsL.getRangeValue(hValue, fe.getColumn()) + fe.getLeftDistance();
        double boundsY = heightsL.getRangeValue(vValue, fe.getRow()) + fe.getTopDistance();

        // The right and bottom edges are the left and top plus the element's own size, independent
        // of cell sizes.
        double boundsXEnd = boundsX + fe.getSize().getWidth();
        double boundsYEnd = boundsY + fe.getSize().getHeight();

        return new double[]{boundsX, boundsY, boundsXEnd, boundsYEnd};
    }

    /**
     * Get the column, row when the event occurs
     *
     * @param reportPane
     * @param mPointX
     * @param mPointY
     * @return column, row
     */
    public static ColumnRow getEventColumnRow(ReportPane reportPane, double mPointX, double mPointY) {
        // Widths and heights read here are multiplied by the pane scale, so the point is expected
        // in scaled view coordinates.
        Report report = reportPane.getReport();
        DynamicValueList rH = ReportHelper.getRowHeightList(report);
        DynamicValueList wH = ReportHelper.getColumnWidthList(report);

        // The vertical and horizontal values are the first scrolled row and column; the begin
        // values are where counting over the frozen rows and columns starts.
        int verticalValue = reportPane.getGrid().getVerticalValue();
        int horizontalValue = reportPane.getGrid().getHorizontalValue();
        int rHBegin = reportPane.getGrid().getVerticalBeginValue();
        int wHBegin = reportPane.getGrid().getHorizontalBeginValue();

        int column = 0;
        double columnSum = 0.0;
        // A negative x with no frozen columns means the point lies left of the view. Widths are
        // subtracted from column horizontalValue downward until the sum passes the point. The loop
        // has no lower bound of its own.
        if (mPointX < 0 && reportPane.getFrozenColumn() <= 0) {
            column = horizontalValue;
            while (true) {
                columnSum -= wH.get(column) * reportPane.getScale();
                if (columnSum < mPointX) {
                    break;
                }
                column--;
            }
        } else {
            // A non-negative x is first looked up in the frozen columns; the first one whose
            // cumulative right edge passes the point is the answer.
            boolean found = false;
            for (int i = wHBegin; i < reportPane.getFrozenColumn(); i++) {
                columnSum += wH.get(i) * reportPane.getScale();
                if (columnSum > mPointX) {
                    column = i;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Example: two frozen columns of 50, horizontalValue 3, point at x 130. The frozen
                // sum reaches 100, so the search resumes at column 5, whose end at 150 passes 130, and
                // the result is column 5. The loop has no upper bound: it ends only when the sum
                // passes the point, so the widths it reads must be positive.
                column = horizontalValue + reportPane.getFrozenColumn();
                while (true) {
                    columnSum += wH.get(column) * reportPane.getScale();
                    if (columnSum > mPointX) {
                        break;
                    }
                    column++;
                }
            }
        }

        // Rows are resolved the same way as columns: a negative y with no frozen rows walks
        // upward, otherwise frozen rows are searched before the scrolled rows.
        int row = 0;
        double rowSum = 0.0;
        // Example with rows of height 20, verticalValue 5 and y -30: row 5 brings the sum to -20,
        // not past -30, so row 4 brings it to -40 and row 4 is returned.
        if (mPointY < 0 && reportPane.getFrozenRow() <= 0) {
            row = verticalValue;
            while (true) {
                rowSum -= rH.get(row) * reportPane.getScale();
                if (rowSum < mPointY) {
                    break;
                }
                row--;
            }
        } else {
            boolean found = false;
            for (int j = rHBegin; j < reportPane.getFrozenRow(); j++) {
                rowSum += rH.get(j) * reportPane.getScale();
                if (rowSum > mPointY) {
                    row = j;
                    found = true;
                    break;
                }
            }

            if (!found) {
                row = verticalValue + reportPane.getFrozenRow();
                while (true) {
                    rowSum += rH.get(row) * reportPane.getScale();
                    if (rowSum > mPointY) {
                        break;
                    }
                    row++;
                }
            }
        }

        return ColumnRow.valueOf(column, row);
    }

    /**
     * Get the column, row when the event occurs
     *
     * @param reportPane
     * @param mPointX
     * @param mPointY
     * @return column, row
     */
    public static ColumnRow getAdjustEventColumnRow(ReportPane reportPane, double mPointX, double mPointY) {

        // Wraps getEventColumnRow so the result is a usable cell: negative indexes become 0 and,
        // where the report is not endless, indexes past the end are pulled back to the last row or
        // column.
        ColumnRow columnRow = getEventColumnRow(reportPane, mPointX, mPointY);
        //get foot limit(row,column)
        int column = Math.max(columnRow.getColumn(), 0);
        int row = Math.max(columnRow.getRow(), 0);

        Report report = reportPane.getReport();
        // Example: with 10 rows, not endless, a raw row of 14 becomes 9; in endless mode it stays
        // 14.
        if (!reportPane.isRowEndless() && columnRow.getRow() > report.getRowCount() - 1) {
            row = report.getRowCount() - 1;
        }

        if (!reportPane.isColumnEndless() && columnRow.getColumn() > report.getColumnCount() - 1) {
            column = report.getColumnCount() - 1;
        }

        return ColumnRow.valueOf(column, row);
    }


    /**
     * Selects a specified cell and fires a change event
     *
     * @param reportPane The specified ReportPane
     * @param column     The specified cell column
     * @param row        The specified cell row
     */
    public static void doSelectCell(ReportPane reportPane, int column, int row) {
        // Moves the selection to one cell with wraparound, as for keyboard navigation; column
        // overflow is handled before row overflow, and each wrap can push the other index out of
        // range, which the nested checks pull back.
        Report report = reportPane.getReport();

        // Past the last column: go to column 0 of the next row; with 5 columns and 3 rows, moving
        // right from (4, 2) to (5, 2) gives (0, 3), and row 3 then wraps to row 0.
        if (!reportPane.isColumnEndless()) {
            if (column > report.getColumnCount() - 1) {
                column = 0;
                row++;

                if (!reportPane.isRowEndless()) {
                    if (row > report.getRowCount() - 1) {
                        row = 0;
                    }
                }
            }
        }

        // Before the first column: go to the last column of the previous row; (-1, 0) becomes (4,
        // -1), and row -1 wraps to row 2.
        if (!reportPane.isColumnEndless()) {
            if (column < 0) {
                column = report.getColumnCount() - 1;
                row--;

                if (!reportPane.isRowEndless()) {
                    if (row < 0) {
                        row = report.getRowCount() - 1;
                    }
                }
            }
        }

        // Past the last row: go to row 0 of the next column, wrapping the column to 0 if that in
        // turn runs past the end.
        if (!reportPane.isRowEndless()) {
            if (row > report.getRowCount() - 1) {
                row = 0;
                column++;

                if (!reportPane.isColumnEndless()) {
                    if (column > report.getColumnCount() - 1) {
                        column = 0;
                    }
                }
            }
        }

        // Before the first row: go to the last row of the previous column, wrapping the column to
        // the last one if needed.
        if (!reportPane.isRowEndless()) {
            if (row < 0) {
                row = report.getRowCount() - 1;
                column--;

                if (!reportPane.isColumnEndless()) {
                    if (column < 0) {
                        column = report.getColumnCount() - 1;
                    }
                }
            }
        }

        // Gets grid selection
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(GridSelection.CELL);
        // When a cell element exists there, the selection takes its own column, row and spans, so
        // a merged cell is selected as a whole; an empty position gives a 1 by 1 selection.
        CellElement cellElement = report.getCellElement(column, row);
        if (cellElement == null) {
            gridSelection.setEditBounds(column, row, 1, 1);
            gridSelection.setOnlyCellBounds(column, row, 1, 1);
        } else {
            gridSelection.setEditBounds(cellElement.getColumn(), cellElement.getRow(),
                    cellElement.getColumnSpan(), cellElement.getRowSpan());
            gridSelection.setOnlyCellBounds(cellElement.getColumn(), cellElement.getRow(),
                    cellElement.getColumnSpan(), cellElement.getRowSpan());
        }
        // The event is fired only after both bounds are set, so listeners see the final selection.
        reportPane.fireGridSelectionChanged();
    }

    /**
     * calculate transferrable
     */
    public static ElementsTransferable caculateElementsTransferable(ReportPane reportPane) {

        // Builds the clipboard payload from the current selection: the selected float elements
        // when the selection is of float type, otherwise the cells inside the first cell
        // rectangle.
        ElementsTransferable etrans = new ElementsTransferable();
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();

        if (gridSelection.getType() == GridSelection.FLOAT) {
            FloatElementsClip fec = new FloatElementsClip();
            int fencount = gridSelection.getFloatNameCount();

            // First pass finds the top-left column and row over all selected floats, so the copies
            // can be stored relative to that corner.
            int minCol = Integer.MAX_VALUE;
            int minRow = Integer.MAX_VALUE;

            //Get left upper offset of rectangle.
            for (int j = 0; j < fencount; j++) {
                // Names that no longer resolve to an element are skipped in both passes; if none
                // resolve, nothing is copied.
                FloatElement fe = report.getFloatElement(gridSelection.getFloatName(j));
                if (fe == null) {
                    continue;
                }
                minCol = Math.min(minCol, fe.getColumn());
                minRow = Math.min(fe.getRow(), minRow);

            }
            // Second pass clones each element and shifts it; floats at columns 3 and 5 and rows 2
            // and 7 are stored at (0, 0) and (2, 5).
            for (int j = 0; j < fencount; j++) {
                FloatElement fe = report.getFloatElement(gridSelection.getFloatName(j));
                if (fe == null) {
                    continue;
                }
                try {
                    FloatElement copyfe = (FloatElement) fe.clone();
                    copyfe.setColumn(fe.getColumn() - minCol);
                    copyfe.setRow(fe.getRow() - minRow);
                    fec.addFloatElement(copyfe);
                } catch (CloneNotSupportedException e) {
                    // A failed clone is logged and that element is left out of the clip; the other
                    // elements are still copied.
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }

            etrans.addObject(fec);
            return etrans;
        }

        // Only the first cell rectangle of the selection is copied, and the clip is sized to it.
        Rectangle cellr = gridSelection.getFirstCellRectangle();
        CellElementsClip cec = new CellElementsClip(cellr.width, cellr.height);


        Rectangle r = new Rectangle(cellr.x, cellr.y, cellr.width, cellr.height);
        // The report yields every cell overlapping the rectangle; only cells lying wholly inside
        // are added, so a merged cell sticking out of the selection is not copied.
        Iterator it = report.intersect(cellr.x, cellr.y, cellr.width, cellr.height);

        while (it.hasNext()) {
            CellElement curCellElement = (CellElement) it.next();
            Rectangle curCellRectangle = new Rectangle(curCellElement.getColumn(), curCellElement.getRow(),
                    curCellElement.getColumnSpan(), curCellElement.getRowSpan());
            if (r.equals(curCellRectangle) || r.contains(curCellRectangle)) {
                // Copies are placed relative to the rectangle's corner: with the rectangle at (2,
                // 3) a cell at (4, 5) is stored at (2, 2).
                cec.addCellElement(curCellElement.deriveCellElement(curCellElement.getColumn() - cellr.x, curCellElement.getRow() - cellr.y));
            } else if (r.intersects(curCellRectangle)) {
            }
        }
        etrans.addObject(cec);

        return etrans;
    }

    /**
     * Paste the elements copied to the right location in the reportPane
     *
     * @param cec        it contains the information of selected elements
     * @param report
     * @param col        The value will be adjust
     * @param row        The value will be adjust
     * @param columnBegin
     * @param rowBegin
     * @param columnSize
     * @param rowSize
     */
    public static void pasteElementsCopyToReport(CellElementsClip cec, Report report, int col, int row, int columnBegin, int rowBegin, int columnSize, int rowSize) {
        // Each clip element is moved by (col, row) and added only if it lands inside the target
        // window starting at (columnBegin, rowBegin) of size columnSize by rowSize, which lets
        // callers cut off the last partial repeat.
        int ccount = cec.getCellElementCount();

        for (int i = 0; i < ccount; i++) {
            CellElement ce = cec.getCellElement(i);
            CellElement curCellElement = ce.deriveCellElement(col + ce.getColumn(), row + ce.getRow());

            // Example: col 0, row 8, window rows 8 to 9 (rowBegin 8, rowSize 2); clip rows 0, 1
            // and 2 land at 8, 9 and 10, and row 10 is dropped.
            if (
                    curCellElement.getColumn() < columnBegin + columnSize &&
                            curCellElement.getRow() < rowBegin + rowSize &&
                            curCellElement.getColumn() >= columnBegin &&
                            curCellElement.getRow() >= rowBegin) {
                report.addCellElement(curCellElement);
            }
        }
    }

    /**
     * Intelligent Replication for selection cells
     * ACTION_SEQUENCING or ACTION_REPLICATION
     *
     * @param reportPane
     * @param editRectangle
     * @param oldCellRectangle
     * @param dragCellRectangle
     * @param isNeedRepaint
     * @param isDataChanged
     */
    public static void intelliElementsIterating(ReportPane reportPane, Rectangle editRectangle, Rectangle oldCellRectangle,
                                                Rectangle dragCellRectangle, boolean isNeedRepaint, boolean isDataChanged) {
        // Drag-fill entry point; it always runs the sequencing action with styles copied.
        IntelliElements ie = new IntelliElements(reportPane, editRectangle, oldCellRectangle, dragCellRectangle, isNeedRepaint, isDataChanged);
        ie.setAction(IntelliElements.ACTION_SEQUENCING);
        ie.setStyleSupported(true);
        ie.doIntelliAction();
    }

    /**
     * Get the next column and next row of the last viewport for ReportPane
     *
     * @param rp
     * @return
     */
    public static ColumnRow getLastColumnRowOfReportPane(ReportPane rp) {
        // Computes the position just past the last visible column and row, counting the frozen
        // ones; when not endless the scrolled end is capped by the report size.
        int columnBeginValue = rp.getGrid().getHorizontalValue();
        int columnEndValue = columnBeginValue + rp.getGrid().getHorizontalExtent();
        int reportColumnCount = rp.getReport().getColumnCount() - 1;
        if (!rp.isColumnEndless()) {
            // Example: horizontalValue 3, extent 10, 20 columns, 2 frozen: the end 13 becomes
            // min(14, 17) = 14, then 16 with the frozen columns and 17 after the final increment.
            columnEndValue = Math.min(columnEndValue + 1, reportColumnCount - rp.getFrozenColumn());
        } else {
            columnEndValue ++;
        }
        columnEndValue += rp.getFrozenColumn();
        columnEndValue ++;

        int rowBeginValue = rp.getGrid().getVerticalValue();
        int rowEndValue = rowBeginValue + rp.getGrid().getVerticalExtent();
        int reportRowCount = rp.getReport().getRowCount() - 1;
        // Rows follow the same steps as columns, with the vertical value, extent and frozen row
        // count.
        if (!rp.isRowEndless()) {
            rowEndValue = Math.min(rowEndValue + 1, reportRowCount - rp.getFrozenRow());
        } else {
            rowEndValue ++;
        }
        rowEndValue += rp.getFrozenRow();
        rowEndValue ++;

        return ColumnRow.valueOf(columnEndValue, rowEndValue);
    }

    /**
     * Uses the report's column and row counts directly, at least 1 each, so an empty report still
     * gives (1, 1).
     */
    public static ColumnRow getAdjustLastColumnRowOfReportPane(ReportPane rp) {
        Report report = rp.getReport();
        return ColumnRow.valueOf(Math.max(1, report.getColumnCount()), Math.max(1, report.getRowCount()));
    }

    /**
     * Gets forced pagination of cell elements
     *
     * @param vector
     * @param reportPane
     * @param cellElem
     * @param spw
     * @param sph
     * @param vOffset
     * @param hOffset
     */
    public static void calculateForcedPagingOfCellElement(List vector, ReportPane reportPane, CellElement cellElem, double spw, double sph, double vOffset, double hOffset) {
        // Adds lines for the cell's forced page breaks to the given list: vertical lines across
        // the pane height for column breaks and horizontal lines across the pane width for row
        // breaks.
        if (cellElem == null) {
            return;
        }
        Report report = reportPane.getReport();
        DynamicValueList wH = ReportHelper.getColumnWidthList(report);
        DynamicValueList rH = ReportHelper.getRowHeightList(report);

        int width = reportPane.getSize().width;
        int height = reportPane.getSize().height;

        CellPageAttr pageAttr = cellElem.getCellPageAttr();
        // The break sits at the cell's right edge measured from column 0; for example an edge of
        // 500 with vOffset 0 and spw 300 gives x 200, but with vOffset 250 the result 200 is below
        // the offset and becomes -1.
        if (pageAttr != null && pageAttr.isPageAfterColumn()) {
            double xValue = wH.getRangeValueFromZero(cellElem.getColumn() + cellElem.getColumnSpan());
            if (xValue >= vOffset) {
                xValue = xValue - spw;

                if (xValue < vOffset) {
                    xValue = -1;
                }
            }

            Line2D.Double line2D = new Line2D.Double(xValue, 0, xValue, height);
            if (!vector.contains(line2D)) {
                vector.add(line2D);
            }
        }

        // A break before the column uses the cell's left edge, with the same offset rule.
        if (pageAttr != null && pageAttr.isPageBeforeColumn()) {
            double xValue = wH.getRangeValueFromZero(cellElem.getColumn());
            if (xValue >= vOffset) {
                xValue = xValue - spw;

                if (xValue < vOffset) {
                    xValue = -1;
                }
            }

            Line2D.Double line2D = new Line2D.Double(xValue, 0, xValue, height);
            if (!vector.contains(line2D)) {
                vector.add(line2D);
            }
        }

        // Row breaks compare against hOffset and subtract sph, mirroring the column rule on the y
        // axis.
        if (pageAttr != null && pageAttr.isPageAfterRow()) {
            double yValue = rH.getRangeValueFromZero(cellElem.getRow() + cellElem.getRowSpan());

            if (yValue >= hOffset) {
                yValue = yValue - sph;

                if (yValue < hOffset) {
                    yValue = -1;
                }
            }

            Line2D.Double line2D = new Line2D.Double(0, yValue, width, yValue);
            if (!vector.contains(line2D)) {
                vector.add(line2D);
            }
        }

        if (pageAttr != null && pageAttr.isPageBeforeRow()) {
            double yValue = rH.getRangeValueFromZero(cellElem.getRow());

            if (yValue >= hOffset) {
                yValue = yValue - sph;

                if (yValue < hOffset) {
                    yValue = -1;
                }
            }

            Line2D.Double line2D = new Line2D.Double(0, yValue, width, yValue);
            if (!vector.contains(line2D)) {
                vector.add(line2D);
            }
        }

        // Removes later lines whose endpoints match an earlier line's coordinates, so each break
        // position is drawn once even when several cells request it.
        for (int i = 0; i < vector.size(); i++) {
            Line2D line = (Line2D) vector.get(i);
            for (int j = i + 1; j < vector.size(); j++) {
                Line2D secondLine = (Line2D) vector.get(j);
                if (secondLine.getX1() == line.getX1() &&
                        secondLine.getX2() == line.getX2() &&
                        secondLine.getY1() == line.getY1() &&
                        secondLine.getY2() == line.getY2()) {
                    vector.remove(j);
                }
            }
        }
    }

    /**
     * Deals with CellSelect element
     *
     * @param reportPane The specified ReportPane
     */
    public static void dealCellSelection(ReportPane reportPane) {
        // Float selections are left unchanged; for cell selections the edit rectangle is resized
        // to the spans of the cell at its top-left corner.
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        if (gridSelection.getType() == GridSelection.FLOAT) {
            return;
        }

        Rectangle cellRect = gridSelection.getEditRectangle();
        int column = cellRect.x;
        int row = cellRect.y;
        int columnSpan = cellRect.width;
        int rowSpan = cellRect.height;

        CellElement cellElement = report.getCellElement(column, row);
        // Without a cell element at that corner the rectangle keeps its current width and height.
        if (cellElement != null) {
            columnSpan = cellElement.getColumnSpan();
            rowSpan = cellElement.getRowSpan();
        }

        // The spans are written into the rectangle object returned by getEditRectangle; no setter
        // on the selection is called.
        cellRect.width = columnSpan;
        cellRect.height = rowSpan;

    }

    /**
     * Whether a cell editor, such as a date picker, is shown on the pane's grid; the pane's
     * clipboard shortcuts then stay off.
     */
    public static boolean hasJCalendarOnReportPane(ReportPane reportPane) {
        // Any child component of the grid counts, whatever its type.
        return reportPane.getGrid().getComponentCount() > 0;
    }

    /**
     * Collects every row covered by any cell rectangle of the selection, each once, in ascending
     * order; rectangles over rows 2 to 4 and 3 to 6 give 2, 3, 4, 5, 6.
     */
    public static IntList getGridSelectionRowIndex(GridSelection gridSelection) {
        IntList rowIL = new IntList();

        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle cellRange = gridSelection.getCellRectangle(i);

            for (int j = 0; j < cellRange.height; j++) {
                int row = cellRange.y + j;
                if (!rowIL.contain(row)) {
                    rowIL.add(row);
                }
            }
        }

        rowIL.sort();
        return rowIL;
    }

    /**
     * The column counterpart of getGridSelectionRowIndex, walking each rectangle's width instead
     * of its height.
     */
    public static IntList getGridSelectionColumnIndex(GridSelection gridSelection) {
        IntList columnIL = new IntList();

        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle cellRange = gridSelection.getCellRectangle(i);

            for (int j = 0; j < cellRange.width; j++) {
                int column = cellRange.x + j;
                if (!columnIL.contain(column)) {
                    columnIL.add(column);
                }
            }
        }

        columnIL.sort();
        return columnIL;
    }

    /**
     * Intelligent Filling or Replication in cell grid of database
     */
    private static class IntelliElements {
        // Intelligent actions
        /**
         * The rules is undefined.
         */
        public static final int DIRECTION_UNDEF = -1;
        /**
         * The rule is: filling rows from up to down.
         */
        public static final int DIRECTION_UP_TO_DOWN = 0;
        /**
         * The rule is: filling rows from down to up.
         */
        public static final int DIRECTION_DOWN_TO_UP = 1;
        /**
         * The rule is: filling columns from left to right.
         */
        public static final int DIRECTION_LEFT_TO_RIGHT = 2;
        /**
         * The rule is: filling columns from right to left.
         */
        public static final int DIRECTION_RIGHT_TO_LEFT = 3;

        /**
         * The rule is: sequencing in cells. This rule is default.
         */
        public static final int ACTION_SEQUENCING = 0;
        /**
         * The rule is: replicating in cells.
         */
        public static final int ACTION_REPLICATION = 1;

        /**
         * The rule is: paras in cells are all different
         */
        public static final int FORMULA_NONE_PARA_SAME = -1;
        /**
         * The rule is: paras in row cells are all same.
         */
        public static final int FORMULA_HOR_PARA_SAME = 0;
        /**
         * The rule is: paras in column cells are all same.
         */
        public static final int FORMULA_VER_PARA_SAME = 1;

        /**
         * The direction is set only by analyzeDirection.
         */
        private int direction = DIRECTION_UNDEF;
        /**
         * Sequencing by default; setAction chooses replication, and must be called before
         * doIntelliAction.
         */
        private int action = ACTION_SEQUENCING;

        /**
         * When true, applyStyle copies the source cell's style to each filled cell.
         */
        private boolean isStyleSupported = true;

        /**
         * The pane supplies the GridSelection that is read during the fill and updated at the end.
         */
        private ReportPane reportPane;
        private Report report;

        /**
         * oldCellRectangle is the source block, dragCellRectangle the area after the drag
         * including the source, and editRectangle the bounds first written back to the selection.
         */
        private Rectangle oldCellRectangle;
        private Rectangle editRectangle;
        private Rectangle dragCellRectangle;
        /**
         * Flags carried from the caller; the fill paths set them, and isDataChanged decides
         * whether the pane is repainted.
         */
        private boolean isNeedRepaint;
        private boolean isDataChanged;

        /**
         * Constructor for reportPane
         *
         * @param reportPane        It is a report pane, which will be operated.
         * @param editRectangle     It defines a report grid cell selection on report pane, which will be edited.
         * @param oldCellRectangle  It defines the origin selection on report pane
         * @param dragCellRectangle It defines the tarted selection on report pane
         * @param isNeedRepaint
         * @param isDataChanged
         */
        public IntelliElements(ReportPane reportPane, Rectangle editRectangle, Rectangle oldCellRectangle,
                               Rectangle dragCellRectangle, boolean isNeedRepaint, boolean isDataChanged) {
            this.reportPane = reportPane;
            // The report is taken once here, so all reads and writes of one fill go to the same
            // report.
            this.report = reportPane.getReport();
            this.oldCellRectangle = oldCellRectangle;
            this.editRectangle = editRectangle;
            this.dragCellRectangle = dragCellRectangle;
            this.isNeedRepaint = isNeedRepaint;
            this.isDataChanged = isDataChanged;
        }

        /**
         * Set the action of IntelliElements
         */
        public void setAction(int action) {
            this.action = action;
        }

        /**
         * set if the style is supported
         */
        public void setStyleSupported(boolean isSupported) {
            this.isStyleSupported = isSupported;
        }

        /**
         * Do intelligent action.
         * Default action is for sequencing.
         */
        public void doIntelliAction() {

            // analyzeDirection must run first because every branch below reads direction; when no
            // direction is found it stays undefined, nothing is filled, and the selection is still
            // reset and the event fired.
            analyzeDirection();
            defineRules();

            if (action == ACTION_REPLICATION) {
                doReplication();
                return;
            }

            // Filling downward, column by column of the source block.
            if (direction == DIRECTION_UP_TO_DOWN) {
                for (int column = oldCellRectangle.x; column < oldCellRectangle.x + oldCellRectangle.width; column++) {
                    GridSelection gridSelection = reportPane.getGridSelection();
                    gridSelection.getCellRectangle(0);

                    int height = 0;
                    // The height used is that of the last cell rectangle in the selection.
                    for (int gi = 0, count = gridSelection.getCellRectangleCount(); gi < count; gi++) {
                        Rectangle rectang = gridSelection.getCellRectangle(gi);
                        height = rectang.height;
                    }

                    // A selection made of several rectangles stops the fill at once, with no event
                    // or repaint.
                    if (gridSelection.getCellRectangleCount() > 1) {
                        return;
                    }

                    // Each target row copies the cell one source-height above it, which may
                    // already be a copy, so the block repeats; with source rows 2 to 3, row 4
                    // copies row 2, row 5 copies row 3, and row 6 copies row 4.
                    int beginRow = oldCellRectangle.y + height;
                    int endRow = dragCellRectangle.y + dragCellRectangle.height;
                    for (int row = beginRow; row < endRow; row++) {
                        CellElement cellElement = report.getCellElement(column, row - oldCellRectangle.height);
                        // A missing source cell is replaced by a blank element, so it reaches the
                        // clone branch and a blank cell is written at the target.
                        if (cellElement == null) {
                            cellElement = new CellElement();
                        }

                        // A data-set column keeps the same column reference and also copies the
                        // expand attributes so the new cell expands the same way.
                        if (cellElement.getValue() instanceof DSColumn) {
                            DSColumn dsColumn = (DSColumn) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(dsColumn);
                            applyStyle(nCellElement, cellElement);
                            nCellElement.setCellExpandAttr(cellElement.getCellExpandAttr());
                            report.addCellElement(nCellElement);
                        } else if (cellElement.getValue() instanceof Integer) {
                            Integer number = (Integer) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(number);
                            applyStyle(nCellElement, cellElement);
                            report.addCellElement(nCellElement);
                        } else if (cellElement.getValue() instanceof Double) {
                            Double number = (Double) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(number);
                            applyStyle(nCellElement, cellElement);
                            report.addCellElement(nCellElement);
                        } else if (cellElement.getValue() instanceof Formula) {
                            Formula formula = (Formula) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(formula);
                            applyStyle(nCellElement, cellElement);
                            report.addCellElement(nCellElement);
                        } else {
                            // Any other value is cloned with its whole element and moved to the
                            // target; if cloning fails the trace is printed and that target cell
                            // is skipped.
                            CellElement curCellElement;
                            try {
                                CellElement cloneElement = (CellElement) cellElement.clone();
                                curCellElement = cloneElement.deriveCellElement(column, row);
                                report.addCellElement(curCellElement);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (direction == DIRECTION_DOWN_TO_UP) {
                for (int column = oldCellRectangle.x; column < oldCellRectangle.x + oldCellRectangle.width; column++) {
                }
            } else if (direction == DIRECTION_LEFT_TO_RIGHT) {
                // Filling rightward, row by row, with the same rules as the downward fill using
                // widths instead of heights.
                for (int row = oldCellRectangle.y; row < oldCellRectangle.y + oldCellRectangle.height; row++) {
                    GridSelection gridSelection = reportPane.getGridSelection();
                    Rectangle rect = gridSelection.getCellRectangle(0);

                    int width = 0;
                    for (int gi = 0, count = gridSelection.getCellRectangleCount(); gi < count; gi++) {
                        rect = gridSelection.getCellRectangle(gi);
                        width = rect.width;
                    }
                    if (gridSelection.getCellRectangleCount() > 1) {
                        return;
                    }

                    // Each target column copies the cell one source-width to its left, so the
                    // source block repeats across the drag area.
                    int beginColumn = oldCellRectangle.x + width;
                    int endColumn = dragCellRectangle.x + dragCellRectangle.width;
                    for (int column = beginColumn; column < endColumn; column++) {
                        CellElement cellElement = report.getCellElement(column - oldCellRectangle.width, row);
                        if (cellElement == null) {
                            cellElement = new CellElement();
                        }

                        if (cellElement.getValue() instanceof DSColumn) {
                            DSColumn dsColumn = (DSColumn) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(dsColumn);
                            applyStyle(nCellElement, cellElement);
                            nCellElement.setCellExpandAttr(cellElement.getCellExpandAttr());
                            report.addCellElement(nCellElement);
                        } else if (cellElement.getValue() instanceof Integer) {
                            Integer number = (Integer) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(number);
                            applyStyle(nCellElement, cellElement);
                            report.addCellElement(nCellElement);
                        } else if (cellElement.getValue() instanceof Double) {
                            Double number = (Double) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(number);
                            applyStyle(nCellElement, cellElement);
                            report.addCellElement(nCellElement);
                        } else if (cellElement.getValue() instanceof Formula) {
                            Formula formula = (Formula) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(formula);
                            applyStyle(nCellElement, cellElement);
                            report.addCellElement(nCellElement);
                        } else {
                            CellElement curCellElement;
                            try {
                                CellElement cloneElement = (CellElement) cellElement.clone();
                                curCellElement = cloneElement.deriveCellElement(column, row);
                                report.addCellElement(curCellElement);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (direction == DIRECTION_RIGHT_TO_LEFT) {
                // Filling leftward: target columns run from the drag's left edge up to the
                // source's left edge.
                for (int row = oldCellRectangle.y; row < oldCellRectangle.y + oldCellRectangle.height; row++) {
                    GridSelection gridSelection = reportPane.getGridSelection();
                    gridSelection.getCellRectangle(0);
                    if (gridSelection.getCellRectangleCount() > 1) {
                        return;
                    }

                    int beginColumn = dragCellRectangle.x;
                    int endColumn = oldCellRectangle.x;
                    for (int column = beginColumn; column < endColumn; column++) {
                        // The source column cycles through the source block: with source x 5 and
                        // width 2 and drag x 1, columns 1, 2, 3 and 4 copy columns 5, 6, 5 and 6.
                        int _oldColumn = (column - beginColumn) % oldCellRectangle.width + oldCellRectangle.x;
                        CellElement cellElement = report.getCellElement(_oldColumn, row);
                        if (cellElement == null) {
                            cellElement = new CellElement();
                        }

                        if (cellElement.getValue() instanceof DSColumn) {
                            DSColumn dsColumn = (DSColumn) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(dsColumn);
                            applyStyle(nCellElement, cellElement);
                            nCellElement.setCellExpandAttr(cellElement.getCellExpandAttr());
                            report.addCellElement(nCellElement);
                        } else if (cellElement.getValue() instanceof Integer) {
                            Integer number = (Integer) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(number);
                            applyStyle(nCellElement, cellElement);
                            report.addCellElement(nCellElement);
                        } else if (cellElement.getValue() instanceof Double) {
                            Double number = (Double) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(number);
                            applyStyle(nCellElement, cellElement);
                            report.addCellElement(nCellElement);
                        } else if (cellElement.getValue() instanceof Formula) {
                            Formula formula = (Formula) cellElement.getValue();
                            CellElement nCellElement = new CellElement(column, row);
                            nCellElement.setValue(formula);
                            applyStyle(nCellElement, cellElement);
                            report.addCellElement(nCellElement);
                        } else {
                            CellElement curCellElement;
                            try {
                                CellElement cloneElement = (CellElement) cellElement.clone();
                                curCellElement = cloneElement.deriveCellElement(column, row);
                                report.addCellElement(curCellElement);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // After the fill the selection becomes a cell selection; editRectangle is written
            // first and dragCellRectangle second.
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(GridSelection.CELL);
            gridSelection.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
            gridSelection.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);

            isNeedRepaint = true;
            isDataChanged = true;
            reportPane.fireGridSelectionChanged();

            if (isDataChanged) {
                reportPane.repaint();
            }
        }

        /**
         * The source clip is read from the pane's current selection through
         * caculateElementsTransferable, so the selection must still cover the source block when
         * this runs.
         */
        private void doReplication() {
            if (direction == DIRECTION_UP_TO_DOWN) {
                // When the drag adds no rows nothing is pasted and the selection is not reset, but
                // the change event below is still fired.
                if (dragCellRectangle.height == oldCellRectangle.height) {
                    isNeedRepaint = true;
                } else if (dragCellRectangle.height > oldCellRectangle.height) {
                    ElementsTransferable etrans = GridUtils.caculateElementsTransferable(reportPane);
                    CellElementsClip cec = null;
                    Object object = etrans.getFirstObject();
                    if (object != null && object instanceof CellElementsClip) {
                        cec = (CellElementsClip) object;
                    }
                    if (cec != null) {
                        // Pastes whole copies of the block stepping down by its height and trims
                        // the last one; with source rows 2 to 4 and drag rows 2 to 9, copies start
                        // at rows 5 and 8, and the second keeps only rows 8 and 9.
                        for (int row = oldCellRectangle.y + oldCellRectangle.height; row < dragCellRectangle.y + dragCellRectangle.height;
                             row += oldCellRectangle.height) {
                            GridUtils.pasteElementsCopyToReport(cec, reportPane.getReport(), oldCellRectangle.x, row, oldCellRectangle.x,
                                    row, oldCellRectangle.width, Math.min(oldCellRectangle.height, dragCellRectangle.y + dragCellRectangle.height - row));
                        }
                    }

                    GridSelection gridSelection = reportPane.getGridSelection();
                    gridSelection.setType(GridSelection.CELL);
                    gridSelection.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
                    gridSelection.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);
                    isDataChanged = true;
                }
            } else if (direction == DIRECTION_DOWN_TO_UP) {
                // Upward replication runs whenever the direction is upward, without a size check.
                ElementsTransferable etrans = GridUtils.caculateElementsTransferable(reportPane);
                CellElementsClip cec = null;
                Object object = etrans.getFirstObject();
                if (object != null && object instanceof CellElementsClip) {
                    cec = (CellElementsClip) object;
                }

                if (cec != null) {
                    // Copies step upward from just above the source; the window starts at the
                    // drag's top, so with source y 10 height 3 and drag y 5 the copies fill rows 7
                    // to 9 and then rows 5 to 6, dropping the row that would land at 4.
                    for (int row = oldCellRectangle.y - oldCellRectangle.height; row + oldCellRectangle.height > dragCellRectangle.y;
                         row -= oldCellRectangle.height) {
                        GridUtils.pasteElementsCopyToReport(cec, reportPane.getReport(), oldCellRectangle.x, row, oldCellRectangle.x,
                                Math.max(row, dragCellRectangle.y), oldCellRectangle.width,
                                Math.min(oldCellRectangle.height, oldCellRectangle.height - (dragCellRectangle.y - row)));
                    }
                }

                GridSelection gridSelection = reportPane.getGridSelection();
                gridSelection.setType(GridSelection.CELL);
                gridSelection.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
                gridSelection.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);
                isDataChanged = true;
            } else if (direction == DIRECTION_LEFT_TO_RIGHT) {
                // Rightward replication mirrors the downward case using x and width.
                if (dragCellRectangle.width == oldCellRectangle.width) {
                    isNeedRepaint = true;
                } else if (dragCellRectangle.width > oldCellRectangle.width) {
                    ElementsTransferable etrans = GridUtils.caculateElementsTransferable(reportPane);
                    CellElementsClip cec = null;
                    Object object = etrans.getFirstObject();
                    if (object != null && object instanceof CellElementsClip) {
                        cec = (CellElementsClip) object;
                    }

                    if (cec != null) {
                        // Each copy starts one source width further right, and its window width is
                        // cut at the drag's right edge for the last copy.
                        for (int column = oldCellRectangle.x + oldCellRectangle.width; column < dragCellRectangle.x + dragCellRectangle.width;
                             column += oldCellRectangle.width) {
                            GridUtils.pasteElementsCopyToReport(cec, reportPane.getReport(), column, oldCellRectangle.y, column,
                                    oldCellRectangle.y, Math.min(oldCellRectangle.width, dragCellRectangle.x + dragCellRectangle.width - column),
                                    oldCellRectangle.height);
                        }
                    }

                    GridSelection gridSelection = reportPane.getGridSelection();
                    gridSelection.setType(GridSelection.CELL);
                    gridSelection.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
                    gridSelection.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);
                    isDataChanged = true;
                }
            } else if (direction == DIRECTION_RIGHT_TO_LEFT) {
                // Leftward replication mirrors the upward case: copies step left and the window
                // starts no earlier than the drag's left edge.
                ElementsTransferable etrans = GridUtils.caculateElementsTransferable(reportPane);
                CellElementsClip cec = null;
                Object object = etrans.getFirstObject();
                if (object != null && object instanceof CellElementsClip) {
                    cec = (CellElementsClip) object;
                }

                if (cec != null) {
                    for (int column = oldCellRectangle.x - oldCellRectangle.width; column + oldCellRectangle.width > dragCellRectangle.x;
                         column -= oldCellRectangle.width) {
                        GridUtils.pasteElementsCopyToReport(cec, reportPane.getReport(), column, oldCellRectangle.y, Math.max(column, dragCellRectangle.x),
                                oldCellRectangle.y, Math.min(oldCellRectangle.width, oldCellRectangle.width - (dragCellRectangle.x - column)),
                                oldCellRectangle.height);
                    }
                }

                GridSelection gridSelection = reportPane.getGridSelection();
                gridSelection.setType(GridSelection.CELL);
                gridSelection.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
                gridSelection.setEditBounds(dragCellRectangle.x, dragCellRectangle.y, dragCellRectangle.width, dragCellRectangle.height);
                isDataChanged = true;
            }
            // The change event is fired for every direction, including an undefined one.
            reportPane.fireGridSelectionChanged();

            if (isDataChanged) {
                reportPane.repaint();
            }
        }

        /**
         * Derives direction from how the drag rectangle relates to the source; when neither the
         * column range nor the row range matches, direction is left as it was.
         */
        private void analyzeDirection() {
            // Same columns means a vertical drag: an unchanged top means the area grew downward, a
            // higher top means it grew upward; for example source (2, 3, 1, 2) dragged to (2, 3,
            // 1, 6) is downward.
            if (dragCellRectangle.x == oldCellRectangle.x && dragCellRectangle.width == oldCellRectangle.width) {
                if (dragCellRectangle.y == oldCellRectangle.y) {
                    direction = DIRECTION_UP_TO_DOWN;
                } else if (dragCellRectangle.y < oldCellRectangle.y) {
                    direction = DIRECTION_DOWN_TO_UP;
                }
            } else if (dragCellRectangle.y == oldCellRectangle.y && dragCellRectangle.height == oldCellRectangle.height) {
                if (dragCellRectangle.x == oldCellRectangle.x) {
                    direction = DIRECTION_LEFT_TO_RIGHT;
                } else if (dragCellRectangle.x < oldCellRectangle.x) {
                    direction = DIRECTION_RIGHT_TO_LEFT;
                }
            }
        }

        private void defineRules() {
        }

        /**
         * True when every existing cell in this source row holds a value of the same class as the
         * first cell; a missing or empty first cell gives false, and missing cells further along
         * are skipped.
         */
        private boolean isRowElementsTypeSame(int row) {
            CellElement cellElement = report.getCellElement(oldCellRectangle.x, row);
            if (cellElement == null || cellElement.getValue() == null) {
                return false;
            } else {
                Class cls = cellElement.getValue().getClass();
                for (int column = oldCellRectangle.x; column < oldCellRectangle.x + oldCellRectangle.width; column++) {
                    CellElement ce = report.getCellElement(column, row);
                    if (ce == null) {
                        continue;
                    }
                    if (cls != ce.getValue().getClass()) {
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * The column counterpart of isRowElementsTypeSame, walking down the source rows of one
         * column.
         */
        private boolean isColumnElementsTypeSame(int column) {
            CellElement cellElement = report.getCellElement(column, oldCellRectangle.y);
            if (cellElement == null || cellElement.getValue() == null) {
                return false;
            } else {
                Class cls = cellElement.getValue().getClass();
                for (int row = oldCellRectangle.y; row < oldCellRectangle.y + oldCellRectangle.height; row++) {
                    CellElement ce = report.getCellElement(column, row);
                    if (ce == null) {
                        continue;
                    }
                    if (cls != ce.getValue().getClass()) {
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * Returns a clone of the data-set column pointing at the next column of its table data,
         * leaving the original unchanged; for columns name, age, city, age gives city and city
         * gives null.
         */
        private DSColumn getNextDSColumn(DSColumn dsColumn) {
            if (dsColumn == null) {
                return null;
            }

            DSColumn ds = null;
            try {
                ds = (DSColumn) dsColumn.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }

            // A data-set name with no table data in the report yields null.
            TableData tableData = report.getTableData(dsColumn.getDSName());
            if (tableData == null) {
                return null;
            }

            try {
                int colCount = tableData.getColumnCount();
                for (int i = 0; i < colCount; i++) {
                    // Matching is by column name, and the last column has no successor, so the
                    // loop falls through to null.
                    if (tableData.getColumnName(i).equals(dsColumn.getColumnName()) && i != colCount - 1) {
                        ds.setColumn(TableDataColumn.createColumn(tableData.getColumnName(i + 1)));
                        return ds;
                    }
                }
            } catch (TableDataException e) {
                // A table-data read failure is logged and yields null, the same result as no
                // match.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return null;
            }

            return null;
        }

        /**
         * Mirror of getNextDSColumn: returns a clone pointing at the preceding column, or null for
         * the first column or on any failure.
         */
        private DSColumn getPreviousDSColumn(DSColumn dsColumn) {
            if (dsColumn == null) {
                return null;
            }

            DSColumn ds = null;
            try {
                ds = (DSColumn) dsColumn.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }

            TableData tableData = report.getTableData(dsColumn.getDSName());
            if (tableData == null) {
                return null;
            }

            try {
                int colCount = tableData.getColumnCount();
                for (int i = 0; i < colCount; i++) {
                    if (tableData.getColumnName(i).equals(dsColumn.getColumnName()) && i != 0) {
                        ds.setColumn(TableDataColumn.createColumn(tableData.getColumnName(i - 1)));
                        return ds;
                    }
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return null;
            }

            return null;
        }

        /**
         * Looks up the table data by the column's data-set name and delegates the check; a null
         * column or name gives false.
         */
        private boolean whetherIsLastOne(DSColumn dsColumn) {
            if (dsColumn != null && dsColumn.getDSName() != null) {
                TableData tableData = report.getTableData(dsColumn.getDSName());
                return TableDataColumn.isLastColumn(dsColumn.getColumn(), tableData);
            } else {
                return false;
            }
        }

        /**
         * The first-column counterpart of whetherIsLastOne, with the same false result for a null
         * column or name.
         */
        private boolean whetherIsFirstOne(DSColumn dsColumn) {
            if (dsColumn != null && dsColumn.getDSName() != null) {
                TableData tableData = report.getTableData(dsColumn.getDSName());
                return TableDataColumn.isFirstColumn(dsColumn.getColumn(), tableData);
            } else {
                return false;
            }
        }

        /**
         * Returns a copy of the formula with each relative cell reference moved by step in the
         * given direction; the direction parameter hides the field of the same name, so the caller
         * picks it.
         */
        private Formula generateSimpleFormula(Formula formula, int step, int direction) {
            Formula f = null;
            try {
                f = (Formula) formula.clone();
            } catch (CloneNotSupportedException e) {
                // When cloning fails a new empty formula is used, but its content is still rebuilt
                // from the original text below.
                f = new Formula();
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
            String content = formula.getContent();
            StringBuffer newStr = new StringBuffer();
            String reg = "[a-z|A-Z]+[0-9]+";
            Pattern pattern = Pattern.compile(reg);
            // Text between matches is copied through unchanged; lastEnd marks how far the original
            // text has been copied.
            Matcher matcher = pattern.matcher(content);
            int lastEnd = 0;
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // absolute references are kept unchanged
                if (start > 0 && content.charAt(start - 1) == '$') {
                    continue;
                }
                String cellText = content.substring(start, end);
                ColumnRow cellPosition = BaseUtils.convertCellStringToColumnRow(cellText);
                int column = cellPosition.getColumn();
                int row = cellPosition.getRow();
                int newColumn = column;
                int newRow = row;
                // With step 2 and the downward direction each matched reference has its row index
                // raised by 2 before being turned back into text.
                if (direction == DIRECTION_UP_TO_DOWN) {
                    newRow += step;
                } else if (direction == DIRECTION_LEFT_TO_RIGHT) {
                    newColumn += step;
                } else if (direction == DIRECTION_DOWN_TO_UP) {
                    newRow -= step;
                    // Upward and leftward shifts stop at index 0 instead of going negative.
                    if (newRow < 0) {
                        newRow = 0;
                    }
                } else if (direction == DIRECTION_RIGHT_TO_LEFT) {
                    newColumn -= step;
                    if (newColumn < 0) {
                        newColumn = 0;
                    }
                }
                String newCellText = BaseUtils.convertColumnRowToCellString(ColumnRow.valueOf(newColumn, newRow));
                newStr.append(content.substring(lastEnd, start));
                newStr.append(newCellText);
                lastEnd = end;
            }
            // The tail after the last replaced reference is appended so no trailing text is lost.
            newStr.append(content.substring(lastEnd, content.length()));
            f.setContent(newStr.toString());
            return f;
        }

        /**
         * The new element receives the style object returned by the source element; with styles
         * switched off it keeps its own.
         */
        private void applyStyle(CellElement nElement, CellElement oElement) {
            if (isStyleSupported) {
                nElement.setStyle(oElement.getStyle());
            }
        }

        /**
         * Only when both elements hold data-set columns is the source's expand direction copied
         * into the new element's expand attributes, which must already exist on the new element.
         */
        private void applyExpandAttr(CellElement nElement, CellElement oElement, boolean reverse) {
            Object nColumn = nElement.getValue();
            Object oColumn = oElement.getValue();
            if (nColumn instanceof DSColumn && oColumn instanceof DSColumn) {
                nElement.getCellExpandAttr().setDirection(oElement.getCellExpandAttr().getDirection());
            }
        }

    }
}
