/*
 * Turns presses, drags, releases and moves on the report's row header into row-height edits and
 * whole-row selections. mousePressed walks the visible rows, summing their scaled heights, to
 * decide whether the pointer is on a row's bottom separator or inside a row, and stores the result
 * in dragType together with dragRowIndex or startMultiSelectIndex. mouseDragged then either
 * rewrites heights in the row-height DynamicValueList or stretches the selected row range, and it
 * does nothing while dragType is DRAG_NONE. mouseReleased clears that state, copies a dragged
 * height across a whole-row selection, fires a data change and records an undo step. mouseMoved
 * repeats the same row walk only to choose the cursor, and a tooltip window beside the header
 * shows the height or the selected row count while a press or drag lasts.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridRow;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Mouse handler for the row header: pressing on a row separator resizes that row, pressing inside
 * a row selects whole rows, and dragging extends either action. It does nothing while the header is
 * disabled or the report is not editable.
 */
public class GridRowMouseHandler extends MouseInputAdapter {
    /**
     * The header component that receives the events; each handler reads the report pane and report
     * through it afresh, so nothing about the report is cached here.
     */
    private GridRow gridRow;

    //多行选择和拖动
    private int dragType = GridUtils.DRAG_NONE;

    //多行选择的系列变量
    private boolean isMultiRowsSelectDragPermited = false;
    /**
     * startMultiSelectIndex is the anchor row of a row selection and endMultiSelectIndex is the
     * row currently under a selection drag. Presses, doSelectRow and the public setters overwrite
     * them, and the right-click popup takes the smaller of the two as its row.
     */
    private int startMultiSelectIndex = 0, endMultiSelectIndex = 0;

    //拉长，缩小  移动某一行DynamicValueList.get(rowindex)时候应拖动
    private boolean isDragPermited = false; //拖动系列变量
    /**
     * Row whose bottom separator was pressed; it stays 0 outside a height drag, so in the popup
     * row computation Math.max lets the selection indices win whenever no separator was hit.
     */
    private int dragRowIndex = 0;

    //显示拉动时长度
    private JToolTip rowTip = null;
    /**
     * Created together on the first press and reused. setToolTipText relies on rowTip being null
     * until then.
     */
    private JWindow tipWindow = null;

    public GridRowMouseHandler(GridRow gridRow) {
        this.gridRow = gridRow;
    }

    /**
     * Overwritten by the next press inside a row or by doSelectRow, so a value set here lasts only
     * until the next selection.
     */
    public void setStartMultiSelectIndex(int indx) {
        startMultiSelectIndex = indx;
    }

    /**
     * A selection drag replaces this on each move, and doSelectRow resets it to the selected row.
     */
    public void setEndMultiSelectIndex(int indx) {
        endMultiSelectIndex = indx;
    }

    /**
     * 鼠标按键
     *
     * @param e
     */
    public void mousePressed(MouseEvent e) {
        // Every handler begins with the same two guards, a disabled header and a non-editable
        // report, so none of the state below changes in either case.
        if (!gridRow.isEnabled())
            return;

        ReportPane reportPane = gridRow.getReportPane();
        Report report = reportPane.getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return;
        }
        //结束编辑.
        reportPane.getGrid().stopEditing();
        final double pointX = e.getX(), pointY = e.getY();
        boolean isShiftPressed = e.isShiftDown();
        boolean isCtrlPressed = e.isControlDown();
        boolean isRightButtonPressed = SwingUtilities.isRightMouseButton(e);

        // Zero-based index of the last row; it bounds where presses are accepted when the pane is
        // not row-endless.
        int reportLastRowIndex = report.getRowCount() - 1;

        int rowIndex;
        // Adjusted cell under the press. Rows up to one past the last are accepted: with 10 rows
        // the last index is 9, a press on row 10 passes and a press on row 11 is ignored.
        ColumnRow p = GridUtils.getAdjustEventColumnRow(reportPane, pointX, pointY);

        if (!reportPane.isRowEndless() && p.getRow() > reportLastRowIndex + 1)
            return;

        final DynamicValueList list = ReportHelper.getRowHeightList(report);

        // The walk covers the frozen rows first, then the scrolled rows, matching the order in
        // which the header draws them; endRow adds the frozen count and one extra row so that a
        // partly shown bottom row is also tested.
        int gridViewPointY = reportPane.getGrid().getVerticalValue();
        int endRow = reportPane.getGrid().getVerticalExtent() + gridViewPointY + reportPane.getFrozenRow() + 1;
        int startRow = reportPane.getGrid().getVerticalBeginValue();

        double previousHeight = 0, currentHeight = 0;
        // previousHeight ends up as the top edge of row rowIndex in header pixels, and nextHeight
        // as its bottom edge.
        for (rowIndex = startRow; rowIndex < endRow; rowIndex++) {
            // On reaching the first unfrozen index the walk jumps to the first scrolled row. With
            // 2 frozen rows and a vertical value of 5, it visits rows 0 and 1 and then continues
            // from row 7.
            if (rowIndex == reportPane.getFrozenRow()) {
                rowIndex = gridViewPointY + reportPane.getFrozenRow();
            }
            previousHeight += currentHeight;
            currentHeight = list.get(rowIndex) * reportPane.getScale();
            double nextHeight;
            // A hidden row (height 0) gets a 1-pixel band so it can still be hit, but
            // previousHeight does not grow for it, so the next row starts at the same top. For
            // example, a hidden row at top 40 gets a bottom of 41.
            if (currentHeight <= 0) {
                nextHeight = previousHeight + 1;
            } else {
                nextHeight = previousHeight + currentHeight;
            }
            //在分隔线上则拉动
            if (isOnZeroSeparatorLine(pointY, nextHeight, currentHeight) || isOnNormalSeparatorLine(pointY, nextHeight)) {
                // The separator test runs before the inside-row test, so the 2 pixels just above a
                // row's bottom edge start a resize rather than a selection: for a row spanning 0
                // to 20, a press at 19 resizes and a press at 17 selects.
                dragType = GridUtils.DRAG_HEIGHT;
                isDragPermited = true;
                dragRowIndex = rowIndex;
                // The tooltip shows the dragged row's height, then the list's range value from 0
                // to dragRowIndex + 1.
                showToolTip(e, createToolTipString(list.get(dragRowIndex), list.getRangeValue(0, dragRowIndex + 1)));
                break;
            }
            //否则选择
            else if (pointY > previousHeight && pointY <= nextHeight) {
                // Begins a row selection anchored at the pressed row; the tooltip starts at one
                // row.
                dragType = GridUtils.DRAG_SELECT_ROWS;
                isMultiRowsSelectDragPermited = true;
                startMultiSelectIndex = rowIndex;
                showToolTip(e, createToolTipString(1));
                break;
            }
        }


        // A right press still runs the walk above, but mouseDragged ignores right-button drags,
        // and mouseReleased clears whatever state the walk set.
        if (isRightButtonPressed) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(GridSelection.CELL);
            boolean isAllCellGridSelect = true;
            // A selection counts as whole rows only if every rectangle is at least as wide as this
            // column index. An existing whole-row selection is kept for the popup; otherwise the
            // pressed row is selected first.
            int columnCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
            for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                Rectangle rec = gridSelection.getCellRectangle(i);
                if (rec.width < columnCount) {
                    isAllCellGridSelect = false;
                    break;
                }
            }
            if (isAllCellGridSelect) {
                // The popup row is the larger of the pressed separator's row and the smaller
                // multi-select index. For example, with no separator hit, start 4 and end 7, it
                // gets row 4.
                JPopupMenu menu = reportPane.createRowPopupMenu(e, Math.max(dragRowIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
                if (menu != null) {
                    // The popup opens 1 pixel right of and below the pointer.
                    GUICoreUtils.showPopupMenu(menu, gridRow,
                            (int) pointX + 1,
                            (int) pointY + 1);
                }
            } else {
                // doSelectRow sets both multi-select indices to the pressed row, so the popup
                // below gets that row unless the pressed separator's row is larger.
                doSelectRow(p.getRow());
                JPopupMenu m = reportPane.createRowPopupMenu(e, Math.max(dragRowIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
                if (m != null) {
                    GUICoreUtils.showPopupMenu(m, gridRow,
                            (int) pointX + 1,
                            (int) pointY + 1);
                }

            }
        } else if (dragType == GridUtils.DRAG_SELECT_ROWS) {
            // Shift extends an existing rectangle: with Ctrl also held it extends the last one,
            // otherwise the first. Ctrl alone adds a new whole-row rectangle, and a plain press
            // replaces the selection with one row.
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(GridSelection.CELL);

            if (isShiftPressed) {
                Rectangle r = null;
                if (isCtrlPressed) {
                    r = gridSelection.getLastCellRectangle();
                } else {
                    r = gridSelection.getFirstCellRectangle();
                }
                doShiftSelectRow(reportPane, pointX, pointY, r);
            } else if (isCtrlPressed) {
                doControlSelectRow(reportPane, pointX, pointY);
            } else {
                ColumnRow cr = GridUtils.getEventColumnRow(reportPane, pointX, pointY);
                doSelectRow(cr.getRow());
            }
        }
        // refresh report grid, necessary
        gridRow.getReportPane().repaint();
    }

    /**
     * Computes the span between the edit rectangle's row and the pressed row, then writes it into
     * r rather than adding a rectangle, so r must be non-null.
     */
    private void doShiftSelectRow(ReportPane reportpane, double pointX, double pointY, Rectangle r) {
        ColumnRow cp = GridUtils.getAdjustEventColumnRow(reportpane, pointX, pointY);
        int oc = cp.getColumn();
        int oy = cp.getRow();

        GridSelection gridSelection = reportpane.getGridSelection();
        Rectangle rec = gridSelection.getEditRectangle();
        // edit rectangle occured at this cell coordinate.
        int oldCellY = rec.y;
        // Both branches turn the far end into an exclusive bound. With the edit row at 3: a press
        // on row 7 gives y 3 and height 5, covering rows 3 to 7; a press on row 1 gives y 1 and
        // height 3, covering rows 1 to 3.
        if (cp.getRow() >= rec.y) {
            cp = ColumnRow.valueOf(cp.getColumn(), cp.getRow() + 1);
        } else {
            oldCellY = rec.y + 1;
        }
        int oldCellX = 0;
        // new.
        int newCellHeight = Math.max(rec.height, Math.abs(oldCellY - cp.getRow()));
        int newCellY = Math.min(oldCellY, cp.getRow());
        // 得到结束的列位置
        int reportLastColumnIndex = GridUtils.getAdjustLastColumnRowOfReportPane(reportpane).getColumn();
        // The rectangle always starts at column 0 and is as wide as the adjusted last column
        // index, making it a whole-row range.
        Rectangle newRec = new Rectangle(oldCellX, newCellY, reportLastColumnIndex, newCellHeight);
        r.setBounds(newRec.x, newRec.y, newRec.width, newRec.height);
        // Scrolls to the pressed cell using the coordinates read before the row was shifted by
        // one.
        reportpane.ensureColumnRowVisible(oc, oy);
    }

    /**
     * Adds one whole-row rectangle for the pressed row to the rectangles already selected, moving
     * the edit cell there.
     */
    private void doControlSelectRow(ReportPane reportpane, double pointX, double pointY) {
        Report report = reportpane.getReport();
        GridSelection gridSelection = reportpane.getGridSelection();
        gridSelection.setType(GridSelection.CELL);

        int reportLastColumnIndex = GridUtils.getAdjustLastColumnRowOfReportPane(reportpane).getColumn();
        ColumnRow p = GridUtils.getAdjustEventColumnRow(reportpane, pointX, pointY);
        // The cell looked up is the one in column 0 of the pressed row. Without one, the edit cell
        // goes to column 0 of the pressed row.
        CellElement ce = report.getCellElement(0, p.getRow());

        if (ce == null) {
            gridSelection.setEditBounds(0, p.getRow(),
                    1, 1);
            gridSelection.addCellRectangle(new Rectangle(0, p.getRow(), reportLastColumnIndex, 1));
        } else {
            // The found cell's own column, row and row span set the edit bounds, and the added
            // rectangle starts at that cell's row and is one row tall.
            gridSelection.setEditBounds(ce.getColumn(), ce.getRow(),
                    1, ce.getRowSpan());
            gridSelection.addCellRectangle(new Rectangle(0, ce.getRow(), reportLastColumnIndex, 1));
        }
        reportpane.setGridSelection(gridSelection);
        // Runs after the selection is stored so that the edit cell can be moved off merged cells.
        dealCellSelection(reportpane);

        ColumnRow cr = GridUtils.getAdjustEventColumnRow(reportpane, pointX, pointY);
        reportpane.ensureColumnRowVisible(cr.getColumn(), cr.getRow());
    }

    /**
     * 鼠标释放
     *
     * @param e
     */
    public void mouseReleased(MouseEvent e) {
        if (!gridRow.isEnabled())
            return;

        ReportPane reportPane = gridRow.getReportPane();
        if (!reportPane.getReport().getReportGUIAttr().isEditable()) {
            return;
        }
        //结束编辑.
        reportPane.getGrid().stopEditing();

        // Clearing both flags makes any further drag events do nothing until the next press sets
        // them again.
        isMultiRowsSelectDragPermited = false;

        isDragPermited = false;

        hideToolTip();

        // After a height drag over a whole-row selection, the dragged row's new height is copied
        // to every selected row, but only when the dragged row is one of them. For example, with
        // rows 2 to 5 selected and row 3 dragged to 30, rows 2 to 5 all become 30.
        if (dragType == GridUtils.DRAG_HEIGHT) {
            //整行选中时，把拖动行的高度应用到所有选中的行
            GridSelection gridSelection = reportPane.getGridSelection();
            if (gridSelection.getType() == GridSelection.CELL) {
                boolean isAllCellGridSelect = true;
                int columnCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
                for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                    Rectangle rec = gridSelection.getCellRectangle(i);
                    if (rec.width < columnCount) {
                        isAllCellGridSelect = false;
                        break;
                    }
                }
                if (isAllCellGridSelect) {
                    IntList indexList = GridUtils.getGridSelectionRowIndex(gridSelection);
                    DynamicValueList list = ReportHelper.getRowHeightList(reportPane.getReport());
                    int value = list.get(dragRowIndex);
                    for (int i = 0; i < indexList.size(); i++) {
                        if (indexList.get(i) == dragRowIndex) {
                            for (int j = 0; j < indexList.size(); j++) {
                                list.set(indexList.get(j), value);
                            }
                        }
                    }
                }
            }
            reportPane.getVerticalScrollBar().setValue(reportPane.getVerticalScrollBar().getValue());
            reportPane.getHorizontalScrollBar().setValue(reportPane.getHorizontalScrollBar().getValue());
        }

        // This reset, the data-change event and the undo record run on every release that passes
        // the guards, including plain selection clicks.
        dragType = GridUtils.DRAG_NONE;
        dragRowIndex = 0;
        reportPane.fireReportDataChanged();
        reportPane.undoRecord();//记录Undo
    }

    /**
     * 鼠标拖动
     *
     * @param e
     */
    public void mouseDragged(final MouseEvent e) {
        if (!gridRow.isEnabled())
            return;

        ReportPane reportPane = gridRow.getReportPane();
        Report report = reportPane.getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return;
        }
        // Without a press that set a drag type, or during a right-button drag, nothing changes.
        if(dragType == GridUtils.DRAG_NONE||SwingUtilities.isRightMouseButton(e))
        	 return;
        
        //结束编辑.
        reportPane.getGrid().stopEditing();

        final GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(GridSelection.CELL);

        int pointX = e.getX(), pointY = e.getY();



        // Pointer positions above the header are clamped to its top edge, so dragging upward past
        // it behaves as if the pointer were at 0.
        if (pointY < 0)
            pointY = 0;
        // Height-drag branch. It uses the same row walk as mousePressed but with integer pixels,
        // so each scaled height is truncated.
        if (dragType != GridUtils.DRAG_SELECT_ROWS) {
            if (!isDragPermited) {
                return;
            }
            DynamicValueList list = ReportHelper.getRowHeightList(report);
            boolean end = false;
            int gridViewPointY = reportPane.getGrid().getVerticalValue();
            int endRow = reportPane.getGrid().getVerticalExtent() + gridViewPointY + reportPane.getFrozenRow() + 1;
            int startRow = reportPane.getGrid().getVerticalBeginValue();

            int previousHeight = 0, currentHeight = 0;
            int previousDragRowHeight = 0;
            for (int i = startRow; i < endRow && !end; i++) {
                if (i == reportPane.getFrozenRow()) {
                    i = gridViewPointY + reportPane.getFrozenRow();
                }
                previousHeight += currentHeight;
                currentHeight = (int) (list.get(i) * reportPane.getScale());
                int nextHeight = 0;
                if (currentHeight <= 0) {
                    nextHeight = previousHeight + 1;
                } else {
                    nextHeight = previousHeight + currentHeight;
                }
                // Records the dragged row's top edge when the walk passes it; rows at or below the
                // dragged row measure the new height from this value.
                if (i == dragRowIndex) {
                    previousDragRowHeight = previousHeight;
                }

                // Only the row under the pointer triggers a change, and end stops the walk after
                // it; a pointer below the last walked row changes nothing.
                if (pointY >= previousHeight && pointY < nextHeight) {
                    if (i >= dragRowIndex) {
                        //拖到拖动行或其下方，直接改变拖动行的高度
                        list.set(dragRowIndex, pointY - previousDragRowHeight);
                    } else {
                        //拖到拖动行上方，改变该行高度，并把中间各行的高度置零
                        list.set(i, pointY - previousHeight);
                        // When the pointer is above the dragged row, the row under it takes its
                        // new height and every row strictly between them is hidden at 0, while the
                        // dragged row keeps its height. For example, dragging row 6's separator to
                        // 10 pixels into row 3 sets row 3 to 10 and rows 4 and 5 to 0.
                        for (int s = dragRowIndex - 1; i < s; s--) {
                            list.set(s, 0);
                        }
                    }
                    end = true;
                }
            }
            // The tooltip is refreshed with the same height and range text as on the press.
            setToolTipText(createToolTipString(list.get(dragRowIndex), list.getRangeValue(0, dragRowIndex + 1)));
        } else {
            // Selection-drag branch. The edit cell stays at column 0 of the anchor row while the
            // cell bounds cover both ends inclusively.
            if (!isMultiRowsSelectDragPermited) {
                return;
            }
            int reportLastRowIndex = report.getRowCount() - 1;

            ColumnRow p = GridUtils.getAdjustEventColumnRow(gridRow.getReportPane(), pointX, pointY);

            if (!reportPane.isRowEndless() && p.getRow() > reportLastRowIndex + 1)
                return;

            endMultiSelectIndex = p.getRow();
            int reportLastColumnIndex = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
            // Either order gives the same block: start 4 with end 7, or start 7 with end 4, both
            // give y 4 and length 4.
            if (endMultiSelectIndex > startMultiSelectIndex) {
                int length = endMultiSelectIndex - startMultiSelectIndex + 1;
                gridSelection.setEditBounds(0, startMultiSelectIndex,
                        1, 1);
                gridSelection.setOnlyCellBounds(0, startMultiSelectIndex,
                        reportLastColumnIndex, length);
            } else if (endMultiSelectIndex < startMultiSelectIndex) {
                int length = startMultiSelectIndex - endMultiSelectIndex + 1;
                gridSelection.setEditBounds(0, startMultiSelectIndex,
                        1, 1);
                gridSelection.setOnlyCellBounds(0, endMultiSelectIndex,
                        reportLastColumnIndex, length);
            } else {
                gridSelection.setEditBounds(0, startMultiSelectIndex,
                        1, 1);
                gridSelection.setOnlyCellBounds(0, startMultiSelectIndex,
                        reportLastColumnIndex, 1);
            }
            dealCellSelection(reportPane);
            // Shows the inclusive row count, for example 4R for rows 4 to 7.
            setToolTipText(createToolTipString(Math.abs(startMultiSelectIndex - endMultiSelectIndex) + 1));
            reportPane.fireGridSelectionChanged();
        }
        gridRow.getReportPane().repaint();
    }

    /**
     * 鼠标移动
     *
     * @param e
     */
    public void mouseMoved(final MouseEvent e) {
        if (!gridRow.isEnabled())
            return;

        ReportPane reportPane = gridRow.getReportPane();
        Report report = reportPane.getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return;
        }
        // The cursor is reset to the row-select cursor on every move and replaced below when the
        // pointer is near a separator; the image is read and a cursor built each time, with its
        // hotspot at (16, 16).
        gridRow.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vselect.gif"),new Point(16,16), "ver_select"));

        final double pointY = e.getY();
        final DynamicValueList list = ReportHelper.getRowHeightList(report);
        int gridViewPointY = reportPane.getGrid().getVerticalValue();
        int endRow = reportPane.getGrid().getVerticalExtent() + gridViewPointY + reportPane.getFrozenRow() + 1;
        int startRow = reportPane.getGrid().getVerticalBeginValue();

        //如果count行的DynamicValueList.get(rowindex)等于零是拉动图标
        double previousHeight = 0, currentHeight = 0;
        boolean isOnMove = false;
        for (int i = startRow; i < endRow && !isOnMove; i++) {
            if (i == reportPane.getFrozenRow()) {
                i = gridViewPointY + reportPane.getFrozenRow();
            }
            previousHeight += currentHeight;
            currentHeight = list.get(i) * reportPane.getScale();
            double nextHeight;
            if (currentHeight <= 0) {
                nextHeight = previousHeight + 1;
            } else {
                nextHeight = previousHeight + currentHeight;
            }

            // The zero-height test runs first, so in the band where both tests hold, the split
            // cursor is shown.
            if (isOnZeroSeparatorLine(pointY, nextHeight, currentHeight)) {
                gridRow.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vsplit.gif"),new Point(16,16), "ver_split"));
                isOnMove = true;
                break;
            }
            if (isOnNormalSeparatorLine(pointY, nextHeight)) {
                gridRow.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vmove.gif"),new Point(16,16), "ver_move"));
                isOnMove = true;
                break;
            }
        }

    }

    /**
     * Selects one whole row with its edit cell at column 0, and resets both multi-select indices
     * to that row so that a following drag extends from it.
     */
    private void doSelectRow(int row) {
        ReportPane reportPane = gridRow.getReportPane();
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(GridSelection.CELL);

        endMultiSelectIndex = row;
        startMultiSelectIndex = endMultiSelectIndex;

        int reportLastColumnIndex = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();

        gridSelection.setEditBounds(0, endMultiSelectIndex,
                1, 1);
        gridSelection.setOnlyCellBounds(0, endMultiSelectIndex,
                reportLastColumnIndex, 1);

        dealCellSelection(reportPane);

        reportPane.fireGridSelectionChanged();
    }

    /**
     * Applies only to hidden rows, whose nextHeight is their top plus 1. For a hidden row at 40,
     * this band is 43 to 46, while the normal band is 39 to 43, so the two share 43.
     */
    private boolean isOnZeroSeparatorLine(double pointY, double nextHeight, double currentHeight) {
        return currentHeight == 0 && pointY >= nextHeight + 2 && pointY <= nextHeight + 5;
    }

    /**
     * The band reaches 2 pixels either side of the row's bottom edge, both ends included.
     */
    private boolean isOnNormalSeparatorLine(double pointY, double nextHeight) {
        return pointY >= nextHeight - 2 && pointY <= nextHeight + 2;
    }

    /**
     * The window and tooltip are built on the first call and reused afterwards. The tooltip sits 2
     * pixels right of the header, centred vertically on the pointer's y converted to screen
     * coordinates.
     */
    private void showToolTip(MouseEvent e, String text) {
        final int offsetButtom = 2;
        if (tipWindow == null) {
            tipWindow = new JWindow();
            rowTip = gridRow.createToolTip();
            tipWindow.getContentPane().add(rowTip, BorderLayout.CENTER);
        }
        rowTip.setTipText(text);

        final Point showPoint = new Point(0, e.getY());
        SwingUtilities.convertPointToScreen(showPoint, gridRow);
        final Dimension dm = rowTip.getPreferredSize();
        int x = showPoint.x + gridRow.getSize().width + offsetButtom;
        int y = showPoint.y - dm.height / 2;
        tipWindow.setLocation(x, y);
        tipWindow.pack();
        tipWindow.setVisible(true);
    }

    /**
     * The window is only hidden, never disposed, so showToolTip can reuse it.
     */
    private void hideToolTip() {
        if (tipWindow != null) {
            tipWindow.setVisible(false);
        }
    }

    /**
     * Does nothing before the first showToolTip has created rowTip. After that, it resizes the
     * tooltip and repacks the window to fit the new text without moving it.
     */
    private void setToolTipText(String s) {
        if (rowTip == null) {
            return;
        }
        rowTip.setTipText(s);
        rowTip.setSize(rowTip.getPreferredSize());
        tipWindow.pack();
        tipWindow.repaint();
    }

    /**
     * Builds the localized Height label, a colon, the row height and the range value separated by
     * a slash, and the localized px suffix.
     */
    private String createToolTipString(double iheight, double rangeheight) {
        return new StringBuffer().append(Inter.getLocText("Height")).append(": ").append(
                Utils.doubleToString(iheight)).append("/").append(
                Utils.doubleToString(rangeheight)).append(Inter.getLocText("px")).toString();
    }

    /**
     * Row count followed by R, for example 3 gives 3R.
     */
    private String createToolTipString(int rangeheight) {
        return new StringBuffer().append(rangeheight).append("R").toString();
    }


    /**
     * Moves the edit rectangle to the right, within the same row, past any cell spanning more than
     * one row or column, stopping at an empty position or a 1-by-1 cell. Float selections are left
     * as they are.
     */
    private void dealCellSelection(ReportPane reportpane) {
        Report report = reportpane.getReport();
        GridSelection gridSelection = reportpane.getGridSelection();
        if (gridSelection.getType() == GridSelection.FLOAT) {
            return;
        }

        Rectangle tempRect = gridSelection.getEditRectangle();

        int pointX = tempRect.x;
        int pointY = tempRect.y;
        int width = tempRect.width;
        int height = tempRect.height;

        CellElement cellElement = report.getCellElement(pointX, pointY);

        // Each step skips the whole column span of the blocking cell: a cell at column 0 spanning
        // 2 columns moves the test to column 2.
        while (cellElement != null
                && (cellElement.getRowSpan() != 1
                || cellElement.getColumnSpan() != 1)) {
            pointX = pointX + cellElement.getColumnSpan();
            cellElement = report.getCellElement(pointX, pointY);
        }

        // Only x changes; y, width and height are written back unchanged into the rectangle
        // returned by getEditRectangle.
        tempRect.setBounds(pointX, pointY, width, height);
    }
}
