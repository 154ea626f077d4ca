/*
 * Assigns default up and left parent cells to the cells of each worksheet, recursing through
 * workbooks. calculateDefaultParent works in three passes: a row-by-row scan that remembers, per
 * column, the latest cell with direction 1 and offers it as up parent to cells below; a
 * column-by-column scan that does the same per row with direction 0 for left parents; and a pass
 * that spreads each found parent to other cells in the rows or columns between parent and child.
 * The first pass gives each visited cell a CellExpandAttr, which the later passes read without
 * null checks.
 */
package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;

import java.util.Iterator;

public class SheetUtils {
    private SheetUtils() {
    }


    /**
     * Walks a WorkBook's reports recursively so nested workbooks are reached; worksheets are
     * processed in place and any other Report type is left unchanged.
     */
    public static void calculateReportDefaultParent(Report report) {
        if(report instanceof WorkBook){
            int count = ((WorkBook)report).getReportCount();

            for(int i = 0; i < count; i++){
                Report report1 = ((WorkBook)report).getReport(i);
                calculateReportDefaultParent(report1);
            }
        } else if(report instanceof WorkSheet){
            SheetUtils.calculateDefaultParent((WorkSheet)report);
        }
    }

    /**
     * 计算父格子
     * <br>CellElement.getCellExpandAttr().getLeftParentColumnRow()
     * <br>CellElement.getCellExpandAttr().getUpParentColumnRow()
     */
    public static void calculateDefaultParent(WorkSheet reportlet) {

        // 计算上父格子
        CellElement[] upParent = new CellElement[reportlet.getColumnCount()]; // 上一行，每一列的数据区格子
        // upParent holds, per column, the cell that cells in later rows may take as up parent; it
        // lives across all rows, so a slot set in row 1 still applies in row 6 unless a cell in
        // that column clears or replaces it in between.
        int rowCount = reportlet.getRowCount();
        for (int i = 0; i < rowCount; i++) { // 处理每一行
            Iterator rowElements = reportlet.getRow(i);
            while (rowElements.hasNext()) {
                CellElement cellElement = (CellElement) rowElements.next();
                if (cellElement == null) {
                    continue;
                }
                CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();
                if (cellExpandAttr == null) { // 没有扩展属性时设置默认扩展属性
                    cellExpandAttr = new CellExpandAttr();
                    // Direction 2 matches neither the 1 nor the 0 test below, so a cell given this
                    // default never fills a parent slot in either scan.
                    cellExpandAttr.setDirection((byte) 2);
                    cellElement.setCellExpandAttr(cellExpandAttr);
                }
                if (cellExpandAttr.isUpParentDefault()) { // 计算上父格子
                    CellElement parent = null;
                    int column = cellElement.getColumn();
                    int columnSpan = cellElement.getColumnSpan();
                    // Scans the spanned columns left to right and stops at the first slot holding
                    // a different cell; for example, column 2 with span 2, upParent[2] null and
                    // upParent[3] = A gives A. Without a break, parent is the last slot's value,
                    // which the condition below turns into null when it is empty or the cell
                    // itself.
                    for (int j = 0; j < columnSpan; j++) {
                        parent = upParent[j + column];
                        if (parent != null && parent != cellElement) { // 上父格子不为格子自身
                            break;
                        }
                    }
                    cellExpandAttr.setUpParentColumnRow(parent == null || parent == cellElement ?
                            null : ColumnRow.valueOf(parent.getColumn(), parent.getRow()));
                }
                // The slots are filled only after this cell's own parent is read, so the cell
                // never finds itself in this row; later cells in these columns can then pick it
                // up.
                if (cellExpandAttr.getDirection() == 1) { // 向下扩展时延伸本格子的上父格子
                    int column = cellElement.getColumn();
                    int columnSpan = cellElement.getColumnSpan();
                    for (int j = 0; j < columnSpan; j++) {
                        upParent[j + column] = cellElement;
                    }
                } else if ((!cellExpandAttr.isUpParentDefault()) && cellExpandAttr.getUpParentColumnRow() == null) { // 非向下扩展，清空本格子对上父格子的占位
                    int column = cellElement.getColumn();
                    int columnSpan = cellElement.getColumnSpan();
                    for (int j = 0; j < columnSpan; j++) {
                        upParent[j + column] = null;
                    }
                }
            }
        }

        // 计算左父格子
        CellElement[] leftParent = new CellElement[reportlet.getRowCount()]; // 上一列，每一行的数据区格子
        // Mirror of the up pass with rows and columns swapped: leftParent is indexed by row,
        // direction-0 cells fill the rows they span, and an unset non-default left parent clears
        // them.
        int columnCount = reportlet.getColumnCount();
        for (int i = 0; i < columnCount; i++) { // 处理每一列
            Iterator columnElements = reportlet.getColumn(i);
            while (columnElements.hasNext()) {
                CellElement cellElement = (CellElement) columnElements.next();
                if (cellElement == null) {
                    continue;
                }
                CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();
                if (cellExpandAttr == null) { // 没有扩展属性时设置默认扩展属性
                    cellExpandAttr = new CellExpandAttr();
                    cellExpandAttr.setDirection((byte) 2);
                    cellElement.setCellExpandAttr(cellExpandAttr);
                }
                if (cellExpandAttr.isLeftParentDefault()) { // 计算左父格子
                    CellElement parent = null;
                    int row = cellElement.getRow();
                    int rowSpan = cellElement.getRowSpan();
                    // Same search as the up pass over the spanned rows: the first slot holding
                    // another cell wins, otherwise the result is null.
                    for (int j = 0; j < rowSpan; j++) {
                        parent = leftParent[j + row];
                        if (parent != null && parent != cellElement) { // 左父格子不为格子自身
                            break;
                        }
                    }
                    cellExpandAttr.setLeftParentColumnRow(parent == null || parent == cellElement ?
                            null : ColumnRow.valueOf(parent.getColumn(), parent.getRow()));
                }
                if (cellExpandAttr.getDirection() == 0) { // 向右扩展时延伸本格子的左父格子
                    int row = cellElement.getRow();
                    int rowSpan = cellElement.getRowSpan();
                    for (int j = 0; j < rowSpan; j++) {
                        leftParent[j + row] = cellElement;
                    }
                } else if ((!cellExpandAttr.isLeftParentDefault()) && cellExpandAttr.getLeftParentColumnRow() == null) { // 非向右扩展，清空本格子对左父格子的占位
                    int row = cellElement.getRow();
                    int rowSpan = cellElement.getRowSpan();
                    for (int j = 0; j < rowSpan; j++) {
                        leftParent[j + row] = null;
                    }
                }
            }
        }

        // 根据已计算出的父格子，为区域内没有父格子的格子补上默认父格子
        Iterator cellElements = reportlet.cellIterator();
        while (cellElements.hasNext()) {
            CellElement cellElement = (CellElement) cellElements.next();
            if (cellElement == null) {
                continue;
            }
            CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();

            ColumnRow leftParentColumnRow = cellExpandAttr.getLeftParentColumnRow();
            if (leftParentColumnRow != null) {
                CellElement parent = reportlet.getCellElement(leftParentColumnRow.getColumn(), leftParentColumnRow.getRow());
                if (parent != null) {
                    setAreaDefaultLeftParent(reportlet, parent, cellElement);
                }
            }

            ColumnRow upParentColumnRow = cellExpandAttr.getUpParentColumnRow();
            if (upParentColumnRow != null) {
                CellElement parent = reportlet.getCellElement(upParentColumnRow.getColumn(), upParentColumnRow.getRow());
                if (parent != null) {
                    setAreaDefaultUpParent(reportlet, parent, cellElement);
                }
            }
        }

    }

    /**
     * 整合区域间父格子中的默认左父格子
     * <br>CellElement.getCellExpandAttr().getLeftParentColumnRow()
     */
    private static void setAreaDefaultLeftParent(WorkSheet reportlet, CellElement parentCE, CellElement cellElement) {
        // Spans are inclusive: a parent at row 3 with span 2 covers rows 3 to 4.
        int parentRow = parentCE.getRow();
        int parentRowEnd = parentCE.getRow() + parentCE.getRowSpan() - 1;
        int parentColumn = parentCE.getColumn();

        int row = cellElement.getRow();
        int rowEnd = cellElement.getRow() + cellElement.getRowSpan() - 1;

        // Chooses the rows to fill from how the two ranges sit. Equal end rows with the parent
        // starting later, e.g. parent rows 4-5 and cell rows 2-5, fills rows 2-3; a parent wholly
        // above, e.g. rows 1-2 with the cell at row 5, fills rows 3-5; a cell wholly above, e.g.
        // row 1 with the parent at row 4, fills rows 1-3. Other overlaps fill nothing.
        if (parentRowEnd == rowEnd) { // 判断行尾对齐
            if (parentRow <= row) {
                return;
            }
            setDefaultLeftParent(ColumnRow.valueOf(parentColumn, parentRow), reportlet, row, parentRow - 1);
        } else if (parentRowEnd < row) {
            setDefaultLeftParent(ColumnRow.valueOf(parentColumn, parentRow), reportlet, parentRowEnd + 1, row);
        } else if (rowEnd < parentRow) {
            setDefaultLeftParent(ColumnRow.valueOf(parentColumn, parentRow), reportlet, rowEnd, parentRow - 1);
        }
    }

    /**
     * 整合区域间父格子中的默认上父格子
     * CellElement.getCellExpandAttr().getUpParentColumnRow()
     *
     * @param parentCE    不为null
     * @param cellElement 不为null
     */
    private static void setAreaDefaultUpParent(WorkSheet reportlet, CellElement parentCE, CellElement cellElement) {
        int parentRow = parentCE.getRow();

        int parentColumn = parentCE.getColumn();
        int parentColumnEnd = parentCE.getColumn() + parentCE.getColumnSpan() - 1;

        int column = cellElement.getColumn();
        int columnEnd = cellElement.getColumn() + cellElement.getColumnSpan() - 1;

        // Same three cases as the left version, applied to column ranges; the parent's row is used
        // only in the position handed to setDefaultUpParent.
        if (parentColumnEnd == columnEnd) { // 判断列尾对齐
            if (parentColumn <= column) {
                return;
            }
            setDefaultUpParent(ColumnRow.valueOf(parentColumn, parentRow), reportlet, column, parentColumn - 1);
        } else if (parentColumnEnd < column) {
            setDefaultUpParent(ColumnRow.valueOf(parentColumn, parentRow), reportlet, parentColumnEnd + 1, column);
        } else if (columnEnd < parentColumn) {
            setDefaultUpParent(ColumnRow.valueOf(parentColumn, parentRow), reportlet, columnEnd, parentColumn - 1);
        }
    }

    /**
     * 设置左父默认格子
     * CellElement.getCellExpandAttr().getLeftParentColumnRow()
     */
    private static void setDefaultLeftParent(ColumnRow leftParent, WorkSheet reportlet, int startRow, int endRow) {
        // Scans the whole sheet on each call and filters by row with inclusive bounds, so the
        // final pass of calculateDefaultParent can cost up to two full scans per cell.
        Iterator cellElements = reportlet.cellIterator();
        while (cellElements.hasNext()) {
            CellElement cellElement = (CellElement) cellElements.next();
            int row = cellElement.getRow();
            if (row < startRow || row > endRow) {
                continue; // 不在区域内
            }
            // Cells holding a DSColumn are never given a parent here, so they keep only what the
            // scans set.
            if (cellElement.getValue() instanceof DSColumn) {
                continue; // 跳过数据列格子
            }
            CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();
            // Only cells still marked default and without a parent are filled, so scan results and
            // earlier fills are never overwritten and the first fill wins; the cycle check blocks
            // a fill when the cell is already among the parent's ancestors.
            if (cellExpandAttr.isLeftParentDefault() && cellExpandAttr.getLeftParentColumnRow() == null
                    && !willLeadToDeathCircle(reportlet, leftParent, ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()))) {
                cellExpandAttr.setLeftParentColumnRow(leftParent);
            }
        }
    }

    /**
     * 设置上父格子
     * CellElement.getCellExpandAttr().getUpParentColumnRow()
     */
    private static void setDefaultUpParent(ColumnRow upParent, WorkSheet reportlet, int startColumn, int endColumn) {
        Iterator cellElements = reportlet.cellIterator();
        while (cellElements.hasNext()) {
            CellElement cellElement = (CellElement) cellElements.next();
            int column = cellElement.getColumn();
            if (column < startColumn || column > endColumn) {
                continue; // 不在区域内
            }
            if (cellElement.getValue() instanceof DSColumn) {
                continue; // 跳过数据列格子
            }
            CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();
            if (cellExpandAttr.isUpParentDefault() && cellExpandAttr.getUpParentColumnRow() == null
                    && !willLeadToDeathCircle(reportlet, upParent, ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()))) {
                cellExpandAttr.setUpParentColumnRow(upParent);
            }
        }
    }

    /**
     * 判断是否会造成死循环，有的话不要设置
     * CellElement.getCellExpandAttr().getLeftParentColumnRow()
     * CellElement.getCellExpandAttr().getUpParentColumnRow()
     */
    private static boolean willLeadToDeathCircle(WorkSheet reportlet, ColumnRow src, ColumnRow dest) {
        // Reports whether dest is reachable from src by following left and up parent links, i.e.
        // whether making src the parent of dest would close a loop. Example: A's left parent is B
        // and B's up parent is C; for src A and dest C, the recursion into B matches C and returns
        // true. A null link or an empty position ends that branch with false.
        if (src == null || dest == null) {
            return false;
        }
        CellElement ce = reportlet.getCellElement(src.getColumn(), src.getRow());
        if (ce == null) {
            return false;
        }
        boolean seted = false;
        if (ce.getCellExpandAttr() != null) {
            CellExpandAttr cea = ce.getCellExpandAttr();
            // The || chain stops at the first match, and the whole left chain is searched before
            // the up link.
            seted = seted || dest.equals(cea.getLeftParentColumnRow()) || willLeadToDeathCircle(reportlet, cea.getLeftParentColumnRow(), dest);
            seted = seted || dest.equals(cea.getUpParentColumnRow()) || willLeadToDeathCircle(reportlet, cea.getUpParentColumnRow(), dest);
        }
        return seted;
    }

    /**
     * 求格子第一格，即定位格子
     *
     * @param parentCellArray 父格子
     * @return 返回数据区格子中的第一个格子
     */
    private static ColumnRow getFirstCRofDataArea(ColumnRow[][] parentCellArray) {
        int firsColumn = Integer.MAX_VALUE;
        int firstRow = Integer.MAX_VALUE;
        boolean isEmpty = true;
        for (int i = 0, ii = parentCellArray.length; i < ii; i++) {
            for (int j = 0, jj = parentCellArray[i].length; j < jj; j++) {
                if (parentCellArray[i][j] != null) {
                    ColumnRow cr = parentCellArray[i][j];
                    firsColumn = Math.min(firsColumn, cr.getColumn());
                    firstRow = Math.min(firstRow, cr.getRow());
                    isEmpty = false;
                }
            }
        }
        if (!isEmpty) {
            return ColumnRow.valueOf(firsColumn, firstRow);    // 第一个父格子非空的格子
        } else {
            return ColumnRow.valueOf(0, 0);    // 默认第一个定位格为 0, 0
        }
    }
}
