/*
 * Handles mouse input on a report grid's column header strip. A press either grabs a column
 * boundary for resizing or picks a column for selection. A drag then stretches that boundary or
 * extends the whole-column selection, and a release finishes the gesture. Each public handler
 * returns early when the header is disabled or the report's GUI attributes say it is not editable.
 * mousePressed records the gesture in dragType, dragColumnIndex and the selection indices, which
 * mouseDragged and mouseReleased then read, so a press must come before the drag and release that
 * use it. Column hit-testing walks the visible columns from the left, adding up scaled widths, and
 * one floating window shows width or column-count tips during a gesture.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridColumn;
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
 * Gesture state lives in fields rather than locals, so the values a press sets stay in place until
 * the matching release resets dragType and dragColumnIndex.
 */
public class GridColumnMouseHandler extends MouseInputAdapter {
    private GridColumn   gridColumn;

    /**
     * Mode chosen by the last press: DRAG_WIDTH for a boundary grab, DRAG_SELECT_COLUMNS for a
     * click inside a column, and back to DRAG_NONE on release; mouseDragged does nothing while it
     * is DRAG_NONE.
     */
    private int  dragType = GridUtils.DRAG_NONE;

    /**
     * Set on a press inside a column and cleared on release; mouseDragged extends the selection
     * only while it is true.
     */
    private boolean isMulitColumnsSelectDragPermited = false;
    /**
     * Anchor column of a selection drag and the column the pointer last reached; they bound the
     * selected span in either order, and the smaller one is passed to the column popup menu. The
     * public setters let other code align them with a selection made elsewhere.
     */
    private int            startMultiSelectIndex  = 0;
    private int            endMultiSelectIndex    = 0;

    /**
     * Set on a press on a column boundary and cleared on release; width drags are ignored without
     * it. dragColumnIndex is the column whose right edge was grabbed, and it is reset to 0 on
     * release.
     */
    private boolean isDragPermited  = false;
    private int            dragColumnIndex        = 0;

    /**
     * Created together by showToolTip on first use and reused for every later tip; setToolTipText
     * does nothing until they exist.
     */
    private JToolTip columnTip = null;
    private JWindow         tipWindow           = null;

    public GridColumnMouseHandler(GridColumn gridColumn) {
        this.gridColumn = gridColumn;
    }

    /**
     * 设置起始选中列索引。
     * @param startMultiSelectIndex 索引。
     */
    public void setStartMultiSelectIndex(int startMultiSelectIndex){
        this.startMultiSelectIndex = startMultiSelectIndex;
    }

    /**
     * 设置结束选中列索引。
     * @param endMultiSelectIndex 索引。
     */
    public void setEndMultiSelectIndex(int endMultiSelectIndex){
        this.endMultiSelectIndex = endMultiSelectIndex;
    }

    /**
     * 当鼠标按下时。
     * @param e 事件。
     */
    public void mousePressed(MouseEvent e) {
    	if(!this.gridColumn.isEnabled()){
				return;
			}
        ReportPane reportPane = this.gridColumn.getReportPane();
        Report report = reportPane.getReport();

        if (!reportPane.getReport().getReportGUIAttr().isEditable()) {
            return;
        }
        // Any open in-cell editor is closed before the selection or column widths change beneath
        // it.
        reportPane.getGrid().stopEditing();

        int x = e.getX(),
            y = e.getY();
        boolean isShift = (e.isShiftDown()),
                isControl = (e.isControlDown()),
                isPopup = SwingUtilities.isRightMouseButton(e);

        ColumnRow cr = GridUtils.getAdjustEventColumnRow(reportPane, x, y);

        // Outside endless-column mode, presses more than one column past the last are ignored:
        // with 10 columns, colCount becomes 9, so column 11 or higher returns while column 10,
        // just after the end, is still accepted.
        if (!reportPane.isColumnEndless()) {
            int colCount = report.getColumnCount();
            colCount--;
            if (cr.getColumn() > colCount + 1) {
                return;
            }
        }
        // Each stored width is multiplied by the pane scale below so it can be compared with the
        // event's pixel x.
        DynamicValueList columnList = ReportHelper.getColumnWidthList(report);

        int hp = reportPane.getGrid().getHorizontalValue();
        int hep = reportPane.getGrid().getHorizontalExtent();
        // Upper scan bound: first scrolled-in index plus the visible extent, one extra for a
        // partly shown column; the loop adds the frozen count on top.
        int hpAdd = hp + hep + 1;

        int firstColumn = reportPane.getGrid().getHorizontalBeginValue();
        double beginX = 0;
        double width = 0;
        double endX = 0;
        // Scans columns left to right, with beginX as the running left edge of the current column
        // in header pixels; it stops at the first column whose boundary or interior holds x.
        loop:for (int i = firstColumn; i <= hpAdd + reportPane.getFrozenColumn(); i++) {
            //把非冻结列跳转到冻结列（冻结列的左侧区域没有画出来，所以当x落到这个区域的时候，
            //通过getEventColumnRow方法计算出来的列号可能会出现floatingColumn + reportPane.getFrozenColumn() +1
            //的情况，这里要特殊处理一下。
            if (i == reportPane.getFrozenColumn()) {
                // After the frozen columns the scan jumps to the first scrolled-in column, so
                // columns hidden by horizontal scrolling add no width; e.g. with 2 frozen columns
                // and hp 5, i jumps from 2 to 7.
                i = hp + reportPane.getFrozenColumn();
            }

            beginX += width;
            width = columnList.get(i) * reportPane.getScale();
            // A zero-width column still takes one pixel so that its boundary can be found and
            // grabbed.
            if (width <= 0) {
                endX = beginX + 1;
            } else {
                endX = beginX + width;
            }

            // Boundary tests run before the interior test, so a click within 2 px of a right edge
            // starts a resize even though it also lies inside the column. The tip shows the
            // column's width over the sum of widths of columns 0 through it; e.g. widths 80, 60
            // and 100 grabbed at column 2 give 100/240.
            if (isOnSeparatorLineIncludeZero(x, endX, width) || isOnNormalSeparatorLine(x, endX) ) {
                //如果是在两列的分隔线上
                dragType = GridUtils.DRAG_WIDTH;
                isDragPermited = true;
                dragColumnIndex = i;
                showToolTip(e,
                        createToolTipString(columnList.get(dragColumnIndex), (columnList.getRangeValue(0, (dragColumnIndex + 1)))));

                break loop;
            } else if (x > beginX && x <= endX) {
                //如果横坐标落在某个CellReferenceGrid内部(既焦点状态)
                dragType = GridUtils.DRAG_SELECT_COLUMNS;
                // Remembers the anchor column for a selection drag; the tip starts at a count of
                // one column.
                isMulitColumnsSelectDragPermited = true;
                startMultiSelectIndex = i;

                showToolTip(e, createToolTipString(1));
                break loop;
            }
        }

        // Right click: the selection counts as whole columns only if every cell rectangle is at
        // least as tall as the row from getAdjustLastColumnRowOfReportPane. Otherwise the clicked
        // column is selected first, so the menu acts on it.
        if (isPopup) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(GridSelection.CELL);

            int separatedRows = 0;
            boolean isAllCellSelected = true;

            ColumnRow cellCR = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane);
            separatedRows = cellCR.getRow();

            for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                if (gridSelection.getCellRectangle(i).height < separatedRows) {
                    isAllCellSelected = false;
                    break;
                }
            }

            if (isAllCellSelected) {
                // The menu column is the larger of dragColumnIndex and the leftmost selection
                // index; the menu opens one pixel below and right of the pointer.
                JPopupMenu popupMenu = reportPane.createColumnPopupMenu(e,
                        Math.max(dragColumnIndex,
                                Math.min(startMultiSelectIndex, endMultiSelectIndex)));
                if (popupMenu != null) {
                    GUICoreUtils.showPopupMenu(popupMenu, gridColumn, x + 1, y + 1);
                }
            } else {//如果没有全选,先选中当前列再弹出菜单
                // doSelectColumn sets both selection indices to the clicked column, so the menu
                // gets that column unless a boundary further right was grabbed.
                doSelectColumn(cr.getColumn());
                JPopupMenu popupMenu = reportPane.createColumnPopupMenu(e,
                        Math.max(dragColumnIndex,
                                Math.min(startMultiSelectIndex, endMultiSelectIndex)));
                if (popupMenu != null) {
                    GUICoreUtils.showPopupMenu(popupMenu, gridColumn, x + 1, y + 1);
                }
            }
        } else if (dragType == GridUtils.DRAG_SELECT_COLUMNS) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(GridSelection.CELL);

            // Shift resizes an existing rectangle in place: with Ctrl the most recently added one,
            // otherwise the first.
            if (isShift) {
                Rectangle r = null;
                if (isControl) {//控键+Shift 选中多个区域
                    r = gridSelection.getLastCellRectangle();
                } else {//单独Shift
                    r = gridSelection.getFirstCellRectangle();
                }
                doShiftSelectColumn(reportPane, x, y, r);
            } else if (isControl) {
                doControlSelectColumn(reportPane, x, y);
            } else {
                // A plain click uses the unadjusted event column and makes that single column the
                // selection.
                ColumnRow ecr = GridUtils.getEventColumnRow(reportPane, x, y);
                doSelectColumn(ecr.getColumn());
            }
        }
        this.gridColumn.getReportPane().repaint();
    }

    /**
     * 处理Shift选中的执行。
     * @param reportPane 当前面板。
     * @param x 当前x位置。
     * @param y 当前y位置。
     * @param r 需要处理的范围。
     */
    private void doShiftSelectColumn(ReportPane reportPane, double x, double y, Rectangle r) {
        // Selects the columns from the edit cell's column to the clicked one by resizing rectangle
        // r in place to full report height.
        ColumnRow cr = GridUtils.getAdjustEventColumnRow(reportPane, x, y);
        int cr_c = cr.getColumn(),
            cr_r = cr.getRow();

        Rectangle editRec = reportPane.getGridSelection().getEditRectangle();
        int selectX = editRec.x;

        // Clicking right of the edit column bumps the clicked column by one to form an exclusive
        // end; clicking left bumps selectX instead. With edit column 3 of width 1, clicking column
        // 6 gives x 3 and width max(1, 7-3)=4, i.e. columns 3 to 6; clicking column 1 gives x 1
        // and width max(1, 4-1)=3, i.e. columns 1 to 3.
        if (cr.getColumn() >= editRec.x) {
            //点的横坐标不小于起始焦点格横坐标
            cr = ColumnRow.valueOf(cr.getColumn() + 1, cr.getRow());
        } else {
            selectX += 1;
        }

        ColumnRow cellCR = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane);
        int separatedRows = cellCR.getRow();

        //计算焦点区域坐标
        int minX = Math.min(selectX, cr.getColumn());
        int maxX = Math.max(editRec.width,
                Math.abs(selectX - cr.getColumn()));

        Rectangle nEditRec = new Rectangle(minX, 0, maxX, separatedRows);
        r.setBounds(nEditRec.x, nEditRec.y, nEditRec.width, nEditRec.height);
        // Scrolls to the clicked cell, using the coordinates taken before cr was adjusted.
        reportPane.ensureColumnRowVisible(cr_c, cr_r);
    }

    /**
     * Ctrl键时追加选中列。
     * @param reportPane 当前面板。
     * @param x  当前x位置。
     * @param y 当前y位置。
     */
    private void doControlSelectColumn(ReportPane reportPane, double x,
                                       double y) {
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(GridSelection.CELL);

        ColumnRow cellCR = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane);
        int separatedRows = cellCR.getRow();

        ColumnRow pressCR = GridUtils.getAdjustEventColumnRow(reportPane, x, y);

        // The edit cell is the element at row 0 of the pressed column if one exists, taking its
        // row span; otherwise it is a 1x1 cell at row 0. Either way a full-height one-column
        // rectangle is appended, so earlier rectangles stay selected.
        CellElement ce = report.getCellElement(pressCR.getColumn(), 0);
        if (ce == null) {
            gridSelection.setEditBounds(pressCR.getColumn(), 0, 1, 1);
            gridSelection.addCellRectangle(new Rectangle(pressCR.getColumn(), 0, 1, separatedRows));
        } else {
            gridSelection.setEditBounds(ce.getColumn(), ce.getRow(), 1,
                    ce.getRowSpan());
            gridSelection.addCellRectangle(new Rectangle(ce.getColumn(), 0, 1, separatedRows));
        }
        // The selection is stored back on the pane before dealCellSelection reads it from there.
        reportPane.setGridSelection(gridSelection);
        dealCellSelection(reportPane);
        reportPane.ensureColumnRowVisible(pressCR.getColumn(), pressCR.getRow());
    }

    /**
     * 当鼠标释放的时候。
     * @param e 事件。
     */
    public void mouseReleased(MouseEvent e) {
        if (!this.gridColumn.isEnabled()) {
            return;
        }
        ReportPane reportPane = this.gridColumn.getReportPane();
        if (!reportPane.getReport().getReportGUIAttr().isEditable()) {
            return;
        }
        reportPane.getGrid().stopEditing();

        // Flags and the tip are cleared on every release that passes the guards, before the drag
        // type is checked.
        isMulitColumnsSelectDragPermited = false;
        isDragPermited = false;
        hideToolTip();

        // After a width drag, if the selection is whole columns and includes the dragged column,
        // every selected column gets the dragged column's final width; e.g. with columns 2, 3 and
        // 4 selected and column 3 dragged to 90, all three end at 90.
        if (dragType == GridUtils.DRAG_WIDTH) {
            GridSelection gridSelection = reportPane.getGridSelection();
            if (gridSelection.getType() == GridSelection.CELL) {
                boolean isAllCellSelected = true;

                ColumnRow cellCR = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane);
                int separatedRows = cellCR.getRow();

                for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                    if (gridSelection.getCellRectangle(i).height < separatedRows) {
                        isAllCellSelected = false;
                        break;
                    }
                }

                if (isAllCellSelected) {
                    IntList selectedColList = GridUtils.getGridSelectionColumnIndex(gridSelection);
                    DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(reportPane.getReport());
                    int dragColumnWidth = columnWidthList.get(dragColumnIndex);
                    for (int i = 0; i < selectedColList.size(); i++) {
                        if (selectedColList.get(i) == dragColumnIndex) {
                            //如果选中的列中包含了拖拽的列,更改所有选中列宽与被拖拽列宽度一致
                            for (int j = 0; j < selectedColList.size(); j++) {
                                columnWidthList.set(selectedColList.get(j), dragColumnWidth);
                            }
						}
					}
				}
			}

            //重新设置滚动条的值以刷新显示
            reportPane.getVerticalScrollBar().setValue(reportPane.getVerticalScrollBar().getValue());
            reportPane.getHorizontalScrollBar().setValue(reportPane.getHorizontalScrollBar().getValue());
        }

        // Resetting the gesture makes later drags without a new press do nothing.
        dragType = GridUtils.DRAG_NONE;
        dragColumnIndex = 0;

        //这里要通知ReportPane数据发生变化
        reportPane.fireReportDataChanged();
        // A data-change notice and an undo record are issued on each such release, whether the
        // gesture resized, selected or hit nothing.
        reportPane.undoRecord();
    }

	public void mouseDragged(MouseEvent e) {
        if (!this.gridColumn.isEnabled()) {
            return;
        }
        ReportPane reportPane = this.gridColumn.getReportPane();
        Report report = reportPane.getReport();

        // Right-button drags and drags with no gesture recorded by a press are ignored.
        if (!reportPane.getReport().getReportGUIAttr().isEditable() ||
            dragType == GridUtils.DRAG_NONE ||
            SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        GridSelection gridSelection = reportPane.getGridSelection();
        reportPane.getGrid().stopEditing();

        //拖拽时的坐标
        int x = e.getX(),
            y = e.getY();
        // Clamping x to 0 makes a pointer left of the header map to the first column.
        if (x < 0) {
            x = 0;
        }

        if (dragType == GridUtils.DRAG_SELECT_COLUMNS) {
            if (!isMulitColumnsSelectDragPermited) {
                return;
            }

            int colCount = report.getColumnCount();
            colCount--;

            ColumnRow cr = GridUtils.getAdjustEventColumnRow(reportPane, x, y);

            if (!reportPane.isColumnEndless()) {
                if (cr.getColumn() > colCount + 1) {
                    return;
                }
            }
            // Updates the moving end of the span, which covers both ends inclusive: start 2 and
            // end 5 give a rectangle at column 2 that is four wide, and start 5 with end 2 gives
            // the same rectangle. The edit cell stays at the anchor column, row 0.
            endMultiSelectIndex = cr.getColumn();
            Rectangle beginRec = null,
                      endRec = null;
            //计算焦点区域和背景的大小
            ColumnRow cellCR = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane);
            int separatedRows = cellCR.getRow();
            if (endMultiSelectIndex > startMultiSelectIndex) {
                int addColumn = endMultiSelectIndex - startMultiSelectIndex + 1;
                beginRec = new Rectangle(startMultiSelectIndex, 0, 1, 1);
                endRec = new Rectangle(startMultiSelectIndex, 0, addColumn, separatedRows);
            } else if (endMultiSelectIndex < startMultiSelectIndex) {
                int addColumn = startMultiSelectIndex - endMultiSelectIndex + 1;
                beginRec = new Rectangle(startMultiSelectIndex, 0, 1, 1);
                endRec = new Rectangle(endMultiSelectIndex, 0, addColumn, separatedRows);
            } else {
                beginRec = new Rectangle(startMultiSelectIndex, 0, 1, 1);
                endRec = new Rectangle(startMultiSelectIndex, 0, 1, separatedRows);
            }
            gridSelection.setType(GridSelection.CELL);
            // The anchor becomes the edit bounds and the span the cell bounds; then the
            // merged-cell adjustment runs and listeners are notified.
            gridSelection.setEditBounds(
                    beginRec.x,
                    beginRec.y,
                    beginRec.width,
                    beginRec.height);
            gridSelection.setOnlyCellBounds(
                    endRec.x,
                    endRec.y,
                    endRec.width,
                    endRec.height);
            dealCellSelection(reportPane);
            reportPane.fireGridSelectionChanged();
            
            // Tip text is the inclusive column count followed by C, e.g. 4C for columns 2 to 5.
            setToolTipText(createToolTipString((Math.abs(startMultiSelectIndex - endMultiSelectIndex) + 1)));
        } else if (dragType == GridUtils.DRAG_WIDTH) {
            if (!isDragPermited) {
                return;
            }
        	
            DynamicValueList columnList = ReportHelper.getColumnWidthList(report);
            int hp = reportPane.getGrid().getHorizontalValue();
            int hep = reportPane.getGrid().getHorizontalExtent();
            int hpAdd = hp + hep + 1;

            int firstColumn = reportPane.getGrid().getHorizontalBeginValue();
            // Unlike the press scan, positions here are ints, so each scaled width is truncated
            // before it is added.
            int beginX = 0;
            int width = 0;
            int endX = 0;
            int dragStartPoint = 0;
            loop:for (int i = firstColumn; i <= hpAdd + 
            		reportPane.getFrozenColumn(); i++) {
                //把非冻结列跳转到冻结列（冻结列的左侧区域没有画出来，所以当x落到这个区域的时候，
                //通过getEventColumnRow方法计算出来的列号可能会出现floatingColumn + reportPane.getFrozenColumn() +1
                //的情况，这里要特殊处理一下。
                if (i == reportPane.getFrozenColumn()) {
                    i = hp + reportPane.getFrozenColumn();
                }
                
                beginX += width;
                width = (int)(columnList.get(i) * reportPane.getScale());
                if(width <= 0){
                	endX = beginX + 1;
                } else {
                	endX = beginX + width;
                }
                // dragStartPoint records the grabbed column's left edge once the scan reaches it;
                // it stays 0 if x is found in an earlier column.
                if (i == dragColumnIndex) {
                    dragStartPoint = beginX;
                }

                // If the pointer is at or right of the grabbed column, that column's width becomes
                // the distance from its left edge; e.g. left edge 100 and x 160 give 60. If the
                // pointer is in an earlier column i, column i is cut to end at x, every column
                // strictly between i and the grabbed one is set to 0, and the grabbed column keeps
                // its width.
                if (x >= beginX && x < endX) {
                	if(i >= dragColumnIndex) {
                		columnList.set(dragColumnIndex, x - dragStartPoint);
                	} else {
	                	columnList.set(i, x - beginX);
	                	//如果要拉伸的列与被拉伸的列中间有不可见的列
	                	//设置不可见列的宽度为0
	                	for(int j = dragColumnIndex - 1; j > i; j--) {
	                		columnList.set(j, 0);
	                	}
                	}
                    break loop;
                }
            }
            // The tip shows the grabbed column's width and the sum of widths up to and including
            // it.
            setToolTipText(createToolTipString(
            		columnList.get(dragColumnIndex),
            		(columnList.getRangeValue(0, (dragColumnIndex + 1)))));
        }
        
        this.gridColumn.getReportPane().repaint();
    }

	/**
	 * 当鼠标移动的时候。
	 * @param e 事件。
	 */
    public void mouseMoved(MouseEvent e) {
        if (!gridColumn.isEnabled()) {
            return;
        }

        ReportPane reportPane = gridColumn.getReportPane();
        Report report = reportPane.getReport();
        if (!reportPane.getReport().getReportGUIAttr().isEditable()) {
            return;
        }

        // Each move first sets the selection cursor, then swaps it for a boundary cursor if x lies
        // on a separator; the image is read and the cursor is built on every event.
        this.gridColumn.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                                 BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hselect.gif"),
                                 new Point(16, 16), "hor_select"));

        int x = e.getX();

        DynamicValueList columnList = ReportHelper.getColumnWidthList(report);
        int hp = reportPane.getGrid().getHorizontalValue();
        int hep = reportPane.getGrid().getHorizontalExtent();
        // Here the frozen count is part of hpAdd and the bound below is exclusive, so this scan
        // stops one column earlier than the press and drag scans.
        int hpAdd = hp + hep + reportPane.getFrozenColumn() + 1;

        int firstColumn = reportPane.getGrid().getHorizontalBeginValue();
        double beginX = 0;
        double width = 0;
        double endX = 0;
        for (int i = firstColumn; i < hpAdd; i++) {
            //把非冻结列跳转到冻结列（冻结列的左侧区域没有画出来，所以当x落到这个区域的时候，
            	//通过getEventColumnRow方法计算出来的列号可能会出现floatingColumn + reportPane.getFrozenColumn() +1
            	//的情况，这里要特殊处理一下。
            if(i == reportPane.getFrozenColumn()){
            	i = hp + reportPane.getFrozenColumn();
            }

            beginX += width;
			width = columnList.get(i) * reportPane.getScale();
			if(width <= 0){
				endX = beginX + 1;
			}else{
				endX = beginX + width;
			}

            // Same test order as on press: a hidden column's grip gets the split cursor, otherwise
            // a boundary within 2 px gets the move cursor, and the first match ends the scan.
            if (isOnSeparatorLineIncludeZero(x,endX,width)){
            	this.gridColumn.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
						BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hsplit.gif"),
						new Point(16, 16), "ver_split"));
				break;
            }else if (isOnNormalSeparatorLine(x,endX)){
                this.gridColumn.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                                 BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hmove.gif"),
                                 new Point(16, 16), "ver_move"));
                break;
            }
        }
    }
    
    /**
     * True only for a zero-width column when x is 2 to 5 px right of its one-pixel end; e.g. endX
     * 41 accepts x from 43 through 46.
     */
    private boolean isOnSeparatorLineIncludeZero(double x, double endX, double width) {
    	return (width == 0 && x >= endX + 2 && x <= (endX + 5)) ? true : false;
    }
    
    /**
     * A five-pixel band centred on the column's right edge: endX 100 accepts x from 98 through
     * 102.
     */
    private boolean isOnNormalSeparatorLine(double x, double endX) {
		return (x >= endX - 2 && x <= endX + 2) ? true : false;
    }

    /**
     * 显示桌面提示。
     * @param e 事件。
     * @param tip 提示内容。
     */
    private void showToolTip(MouseEvent e, String tip) {
        // The window and tooltip are built once and reused; later calls only change the text and
        // position.
        if (tipWindow == null) {
            tipWindow = new JWindow();
            columnTip = gridColumn.createToolTip();
            tipWindow.getContentPane().add(columnTip, BorderLayout.CENTER);
        }
        
        columnTip.setTipText(tip);
        
        // Anchored at the header's top edge, converted to screen coordinates.
        Point       hiPosInScreen = new Point(e.getX(), 0);
        SwingUtilities.convertPointToScreen(hiPosInScreen, gridColumn);
        Dimension           screenSize      = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension           toolTipSize     = columnTip.getPreferredSize();
        
        int         x = 0;
        // Centres the tip on the pointer and keeps it within the screen width; e.g. screen x 500
        // with a 120 px tip gives 440, and x 30 gives 0. The tip sits its own height plus 2 px
        // above the header.
        x = Math.max(0, Math.min(
        		hiPosInScreen.x - toolTipSize.width / 2, 
        		screenSize.width - toolTipSize.width));
        int         y = hiPosInScreen.y - toolTipSize.height - 2;
        
        tipWindow.setLocation(x, y);
        tipWindow.pack();
        tipWindow.setVisible(true);
    }

    /**
     * 隐藏提示。
     */
    private void hideToolTip() {
    	if(tipWindow != null){
    		tipWindow.setVisible(false);
    	} 
    }

    /**
     * 设置当前的提示内容。
     * @param tip 提示内容。
     */
    private void setToolTipText(String tip) {
        // Does nothing before the first showToolTip; otherwise it resizes the tip and repacks the
        // window so longer text fits.
        if (columnTip == null) {
            return;
        }
        columnTip.setTipText(tip);
        columnTip.setSize(columnTip.getPreferredSize());
        tipWindow.pack();
        tipWindow.repaint();
    }

    /**
     * 创建当前桌面提示。
     * @param width 第一参数。
     * @param max 第二参数。
     * @return 字符串。
     */
    private String createToolTipString(double width, double max) {
    	// Produces the localized width label, then w/max and the localized px unit, with both
    	// numbers formatted by Utils.doubleToString.
    	return new StringBuffer().append(Inter.getLocText("Width")).append(": ").append(Utils.doubleToString(width))
							.append("/").append(Utils.doubleToString(max)).append(Inter.getLocText("px")).toString();
    }

  
    /**
     * 创建当前桌面提示。
     * @param count 个数。
     * @return 字符串。
     */
    private String createToolTipString(int count) {
       // The count tip uses a fixed C suffix, unlike the localized width tip.
       return new StringBuffer().append(String.valueOf(count)).append("C").toString();
    }

    /**
     * 选择列。
     * @param columnIndex 列索引。
     */
    private void doSelectColumn(int columnIndex) {
        ReportPane reportPane = this.gridColumn.getReportPane();
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(GridSelection.CELL);

        // Both indices are set to the column so a following drag or popup starts from it.
        this.endMultiSelectIndex = columnIndex;
        this.startMultiSelectIndex = columnIndex;
  
        ColumnRow cellCR = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane);
        int separatedRows = cellCR.getRow();
 
        // The edit cell is row 0 of the column, and the cell bounds run from row 0 for the
        // adjusted last-row count.
        gridSelection.setEditBounds(columnIndex, 0, 1, 1);
        gridSelection.setOnlyCellBounds(columnIndex, 0, 1, separatedRows);
        dealCellSelection(reportPane);
        reportPane.fireGridSelectionChanged();
    }
    
    /**
     * Moves the edit cell down past merged cells. Starting at the edit rectangle's cell, while the
     * element there spans more than one row or column, the row advances by its row span; it stops
     * at a 1x1 element or an empty position. E.g. a 3-row merged cell at row 0 followed by a plain
     * cell moves the edit row to 3. Column, width and height are kept.
     */
    private void dealCellSelection(ReportPane reportPane) {
        GridSelection gridSelection = reportPane.getGridSelection();
        // Float selections are left as they are. Every handler here first sets CELL, so this
        // adjustment runs for them.
        if(gridSelection.getType() == GridSelection.FLOAT){
            return ;
        }
        
        Report report = reportPane.getReport();
        Rectangle editR = gridSelection.getEditRectangle();
        
        int column = editR.x;
        int row = editR.y;
        int columnSpan = editR.width;
        int rowSpan = editR.height;
        
        CellElement ele = report.getCellElement(column, row);
        while(ele != null){
            if(ele.getRowSpan() == 1 && ele.getColumnSpan() == 1){
                break;
            }
            row+=ele.getRowSpan();
            ele = report.getCellElement(column, row);
        }
        editR.setBounds(column,row, columnSpan,rowSpan);
        
    }
 
}
