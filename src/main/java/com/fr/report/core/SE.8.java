package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.chart.core.ChartPainter;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;
import com.fr.report.WorkSheetAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.javaScript.ReportletHyperlink;
import com.fr.report.javaScript.WebHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public final class SE {

    private Calculator calculator = null;
    private int rowCount = 0;
    private int columnCount = 0;

    /**
     * This holds a column's original index (oi) and its current index (i) after expansion.
     */
    private static final class BoxC {

        int i = 0;
        int oi = 0;

        BoxC(int originalIndex, int index) {
            this.oi = originalIndex;
            this.i = index;
        }

        public String toString() {
            return "COL:[" + oi + "->" + i + "]";
        }
    }

    private static abstract class Box {

        BoxR box_row;

        BoxC box_column;

        CellElement cellElement;

        Box(BoxR box_row, BoxC box_column) {
            this.box_row = box_row;
            this.box_column = box_column;
        }


        public int getColumn() {
            return box_column.i;
        }

        public int getRow() {
            return box_row.i;
        }

        public abstract int getColumnSpan();

        public abstract int getRowSpan();

        public abstract CE location_tar();

        public abstract CellElement baseCellElement(int extendedCC, int extendedCR);

        public abstract Object cc_box_cv();

        public String toString() {
            return "Box[" + ColumnRow.valueOf(box_column.i, box_row.i) + "]";
        }
    }

    private final class Boxer2D {
        final List rows;
        final List columns;

        private void dealWithFormulaHFElement(FormulaHFElement formulaHFElement) {
            if (formulaHFElement == null) return;
            String statement = formulaHFElement.getFormulaContent();
            if (statement.startsWith("=")) {
                statement = statement.substring(1);
            }
            Object result;
            try {
                // If evaluation fails, the text becomes an empty string and a warning is logged. A
                // null result leaves the existing text unchanged.
                result = calculator.eval(statement);
            } catch (Exception e) {
                result = "";
                String errorInfo = "error happens at calculating Report Header"
                        + "\nformula expression is " + statement
                        + "\nerror message is " + e.getMessage();
                FRContext.getLogger().log(Level.WARNING, errorInfo);
                e.printStackTrace();
            }

            if (result != null) {
                formulaHFElement.setText(result.toString());
            }
        }

        private WorkSheet makeColumnBreak(WorkSheet ws) {
            // direction 2 means no column break
            if (ws.getWorkSheetAttr() == null || ws.getWorkSheetAttr().getDirection() == 2) {
                return ws;
            }

            WorkSheetAttr WorkSheetAttr = ws.getWorkSheetAttr();
            int startIndex = -1;
            int endIndex = -1;
            IntList indexList = new IntList();
            int count = -1;

            // direction 0: rows are wrapped into repeated column blocks
            if (WorkSheetAttr.getDirection() == 0) {
                // Indexes to copy are 1-based original row numbers separated by commas. Each one
                // collects every current row that came from that original row. The scan starts at
                // the original position, so only rows at or after it are found. Zero and negative
                // entries are ignored.
                if (WorkSheetAttr.getIndexsToCopy().length() > 0) {
                    IntList iiList = IntList.toIntListDecimal(WorkSheetAttr.getIndexsToCopy(), ',');
                    for (int i = 0; i < iiList.size(); i++) {
                        if (iiList.get(i) > 0) {
                            for (int kk = iiList.get(i) - 1, kksize = rows.size(); kk < kksize; kk++) {
                                BoxR rowBox = (BoxR) rows.get(kk);
                                if (rowBox.oi == (iiList.get(i) - 1)) {
                                    indexList.add(rowBox.i);
                                }
                            }
                        }
                    }
                }

                if (WorkSheetAttr.getStartIndex() > -1) {
                    startIndex = fresh_row_index(WorkSheetAttr.getStartIndex(), true);
                } else {
                    startIndex = 0;
                }

                if (WorkSheetAttr.getEndIndex() > -1) {
                    endIndex = fresh_row_index(WorkSheetAttr.getEndIndex(), false);
                } else {
                    endIndex = ws.getRowCount() - 1;
                }

                int width = ws.getColumnCount();
                if (WorkSheetAttr.getMaxCount() > 0) {
                    count = WorkSheetAttr.getMaxCount();
                } else if (WorkSheetAttr.getCount() > 0) {
                    // The count here is rows per block, not blocks. With start 0, end 99 and a
                    // count of 4, this gives 99 / 4 + 1 = 25 rows per block, and frequency becomes
                    // 99 / 25 + 1 = 4 blocks.
                    count = (endIndex - startIndex) / WorkSheetAttr.getCount() + 1;
                }
                int frequency = (endIndex - startIndex) / count + 1;
                if (count > 0) {
                    WorkSheet ws_nws;
                    try {
                        // If cloning fails, an empty sheet is used instead and the failure is only
                        // logged.
                        ws_nws = ws.cloneWithoutCell();
                    } catch (CloneNotSupportedException e) {
                        ws_nws = new WorkSheet();
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }

                    // Block 0 keeps the widths from the clone, so only blocks 1 and above need
                    // widths copied.
                    for (int i = 1; i < frequency; i++) {
                        for (int width_i = 0; width_i < width; width_i++) {
                            ws_nws.setColumnWidth(width_i + i * width, ws.getColumnWidth(width_i));
                        }
                    }

                    for (Iterator itor = ws.cellIterator(); itor.hasNext(); ) {
                        CellElement ce = (CellElement) itor.next();
                        if (ce.getRow() < startIndex) {
                            // Listed rows above the data range are repeated in every block, for
                            // example a header. Other rows there are added unchanged.
                            if (indexList.contain(ce.getRow())) {
                                for (int k = 0; k < frequency; k++) {
                                    ws_nws.addCellElement(ce.deriveCellElement(ce.getColumn() + k * width, ce.getRow()));
                                }
                            } else {
                                ws_nws.addCellElement(ce);
                            }
                        }

                        if ((ce.getRow() >= startIndex) && (ce.getRow() <= endIndex)) {
                            // A row inside the data range moves into block (row - start) / count
                            // and to row start + (row - start) % count of that block. With start
                            // 2, count 5 and width 3, row 9 gives 7 / 5 = 1 block, so it shifts 3
                            // columns right and lands on row 2 + 2 = 4.
                            ws_nws.addCellElement(ce.deriveCellElement(ce.getColumn() + ((ce.getRow() - startIndex) / count) * width, startIndex + (ce.getRow() - startIndex) % count));
                        }

                        if (ce.getRow() > endIndex) {
                            // Rows after the data range move up so they sit just below the first
                            // block: row - end - 1 + start + count. With end 99, start 0 and count
                            // 25, row 100 moves to row 25 and keeps its old height.
                            ws_nws.setRowHeight((ce.getRow() - endIndex - 1) + startIndex + count, ws.getRowHeight(ce.getRow()));
                            if (indexList.contain(ce.getRow())) {
                                for (int n = 0; n < frequency; n++) {
                                    ws_nws.addCellElement(ce.deriveCellElement(ce.getColumn() + n * width, (ce.getRow() - endIndex - 1) + startIndex + count));
                                }
                            } else {
                                ws_nws.addCellElement(ce.deriveCellElement(ce.getColumn(), ce.getRow() - endIndex - 1 + startIndex + count));
                            }
                        }
                    }
                    // When the data rows do not fill the last block, the last block is padded.
                    // Each cell of the last data row is copied with a null value into the missing
                    // rows. With 10 data rows and count 4, 10 % 4 = 2, so rows 2 and 3 of block 2
                    // get the blank copies.
                    if (((endIndex - startIndex + 1) % count != 0) && WorkSheetAttr.isShowBlank()) {
                        for (int k = 0; k < width; k++) {
                            CellElement tmpCe;
                            try {
                                if (ws.getCellElement(k, endIndex) == null) {
                                    continue;
                                }
                                tmpCe = (CellElement) ws.getCellElement(k, endIndex).clone();
                                tmpCe.setValue(null);
                            } catch (CloneNotSupportedException e) {
                                tmpCe = new CellElement();
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                            for (int i = (endIndex - startIndex + 1) % count; i < count; i++) {
                                ws_nws.addCellElement(tmpCe.deriveCellElement(k + (frequency - 1) * width, i + startIndex));
                            }
                        }
                    }
                    // The sheet is replaced only when a positive count was set. Otherwise the
                    // input sheet is returned as it was.
                    ws = ws_nws;
                }
            } else if (WorkSheetAttr.getDirection() == 1) {
                // direction 1: columns are wrapped into repeated row blocks
                if (WorkSheetAttr.getIndexsToCopy().length() > 0) {
                    IntList iiList = IntList.toIntListDecimal(WorkSheetAttr.getIndexsToCopy(), ',');
                    for (int i = 0; i < iiList.size(); i++) {
                        if (iiList.get(i) > 0) {
                            for (int kk = iiList.get(i) - 1, kksize = columns.size(); kk < kksize; kk++) {
                                BoxC colBox = (BoxC) columns.get(kk);
                                if (colBox.oi == (iiList.get(i) - 1)) {
                                    indexList.add(colBox.i);
                                }
                            }
                        }
                    }

                }

                if (WorkSheetAttr.getStartIndex() > -1) {
                    startIndex = fresh_column_index(WorkSheetAttr.getStartIndex(), true);
                } else {
                    startIndex = 0;
                }

                if (WorkSheetAttr.getEndIndex() > -1) {
                    endIndex = fresh_column_index(WorkSheetAttr.getEndIndex(), false);
                } else {
                    endIndex = ws.getColumnCount() - 1;
                }

                int height = ws.getRowCount();
                if (WorkSheetAttr.getMaxCount() > 0) {
                    count = WorkSheetAttr.getMaxCount();
                } else if (WorkSheetAttr.getCount() > 0) {
                    count = (endIndex - startIndex) / WorkSheetAttr.getCount() + 1;
                }
                int frequency = (endIndex - startIndex) / count + 1;
                if (count > 0) {
                    WorkSheet ws_nws;
                    try {
                        ws_nws = ws.cloneWithoutCell();
                    } catch (CloneNotSupportedException e) {
                        ws_nws = new WorkSheet();
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }

                    for (int i = 1; i < frequency; i++) {
                        for (int height_i = 0; height_i < height; height_i++) {
                            ws_nws.setRowHeight(height_i + i * height, ws.getRowHeight(height_i));
                        }
                    }

                    for (Iterator itor = ws.cellIterator(); itor.hasNext(); ) {
                        CellElement ce = (CellElement) itor.next();
                        if (ce.getColumn() < startIndex) {
                            if (indexList.contain(ce.getColumn())) {
                                for (int k = 0; k < frequency; k++) {
                                    ws_nws.addCellElement(ce.deriveCellElement(ce.getColumn(), ce.getRow() + k * height));
                                }
                            } else {
                                ws_nws.addCellElement(ce);
                            }
                        }

                        if ((ce.getColumn() >= startIndex) && (ce.getColumn() <= endIndex)) {
                            // This mirrors the row case. A column in the range goes to column
                            // start + offset % count and moves down by (offset / count) * height
                            // rows.
                            ws_nws.addCellElement(ce.deriveCellElement(startIndex + (ce.getColumn() - startIndex) % count, ce.getRow() + ((ce.getColumn() - startIndex) / count) * height));
                        }

                        if (ce.getColumn() > endIndex) {
                            // Columns after the range move left to follow the first block, and
                            // they keep their widths.
                            ws_nws.setColumnWidth(ce.getColumn() - endIndex + startIndex - 1 + count, ws.getColumnWidth(ce.getColumn()));
                            if (indexList.contain(ce.getColumn())) {
                                for (int n = 0; n < frequency; n++) {
                                    ws_nws.addCellElement(ce.deriveCellElement(ce.getColumn() - endIndex + startIndex - 1 + count, ce.getRow() + n * height));
                                }
                            } else {
                                ws_nws.addCellElement(ce.deriveCellElement(ce.getColumn() - endIndex + startIndex - 1 + count, ce.getRow()));
                            }
                        }
                    }
                    if (((endIndex - startIndex + 1) % count != 0) && WorkSheetAttr.isShowBlank()) {
                        for (int k = 0; k < height; k++) {
                            CellElement tmpCe;
                            try {
                                if (ws.getCellElement(endIndex, k) == null) {
                                    continue;
                                }
                                tmpCe = (CellElement) ws.getCellElement(endIndex, k).clone();
                                tmpCe.setValue(null);
                            } catch (CloneNotSupportedException e) {
                                tmpCe = new CellElement();
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                            for (int i = (endIndex - startIndex + 1) % count; i < count; i++) {
                                ws_nws.addCellElement(tmpCe.deriveCellElement(i + startIndex, k + (frequency - 1) * height));
                            }
                        }
                    }
                    ws = ws_nws;

                }
            }
            return ws;
        }

        /**
         * The grid is indexed by current row and column. Positions with no box stay null, and
         * those nulls are what stop span growth in box2CellElement.
         */
        private Box[][] to2D() {
            int rows_size = rows.size();
            Box[][] rca = new Box[rows_size][columns.size()];
            for (int i = 0; i < rows_size; i++) {
                BoxR ri = (BoxR) rows.get(i);
                List boxs = ri.box_list;
                for (int m = 0, size = boxs.size(); m < size; m++) {
                    Box bi = (Box) boxs.get(m);
                    rca[ri.i][bi.box_column.i] = bi;
                }
            }

            return rca;
        }

        /**
         * This maps an original row index to its current index after expansion. With left_bound it
         * returns the first match, which is the start of a range. Without it, the last match wins,
         * which is the end of a range. If no row matches, the index is returned unchanged, and
         * negative input is passed through.
         */
        private int fresh_row_index(int index, boolean left_bound) {
            if (index < 0) return index;
            int ui = index;
            for (int i = index, size = rows.size(); i < size; i++) {
                BoxR ri = (BoxR) rows.get(i);
                if (ri.oi == index) {
                    ui = ri.i;
                    if (left_bound) {
                        break;
                    }
                }
            }
            return ui;
        }

        private int fresh_column_index(int index, boolean left_bound) {
            if (index < 0) return index;
            int ui = index;
            for (int i = index, size = columns.size(); i < size; i++) {
                BoxC ci = (BoxC) columns.get(i);
                if (ci.oi == index) {
                    ui = ci.i;
                    if (left_bound) {
                        break;
                    }
                }
            }
            return ui;
        }

        /**
         * Spans are recomputed on the expanded grid. The value at the box's original row and
         * column selects the direction: 0 means both directions, 1 means rows only and 2 means
         * columns only.
         */
        private CellElement box2CellElement(Box box, Box[][] box2D, byte[][] column_row_list,
                                            int rowCount, int columnCount, boolean isAllExpand) {
            if (box == null) return null;

            int extendedCR = box.getRowSpan();
            int extendedCC = box.getColumnSpan();
            int min_row_index = box.box_row.oi;
            int max_row_index = min_row_index + extendedCR - 1;
            int min_column_index = box.box_column.oi;
            int max_column_index = min_column_index + extendedCC - 1;

            // 0: extend in both directions, 1: extend the row span, 2: extend the column span
            if ((column_row_list[min_row_index][min_column_index] == 0 || column_row_list[min_row_index][min_column_index] == 1)) {
                int size = 1;
                int column_index = box.box_column.i;
                // The span grows while the next row has no box and came from inside the original
                // span. For example, a box spanning original rows 3 to 4 absorbs following empty
                // rows whose original index is 3 or 4.
                for (int row_index = box.box_row.i + 1; row_index < rowCount; row_index++) {
                    if (box2D[row_index][column_index] != null) break;
                    BoxR rowi = (BoxR) rows.get(row_index);
                    if (rowi.oi > max_row_index || rowi.oi < min_row_index) break;
                    size++;
                }
                extendedCR = size;
            }
            if ((column_row_list[min_row_index][min_column_index] == 0 || column_row_list[min_row_index][min_column_index] == 2)) {
                int size = 1;
                int row_index = box.box_row.i;
                for (int column_index = box.box_column.i + 1; column_index < columnCount; column_index++) {
                    if (box2D[row_index][column_index] != null) break;
                    BoxC columni = (BoxC) columns.get(column_index);
                    if (columni.oi > max_column_index || columni.oi < min_column_index)
                        break;
                    size++;
                }
                extendedCC = size;
            }

            Object cv = box.cc_box_cv();
            CellElement cellElement = box.baseCellElement(extendedCC, extendedCR);
            // A chart value is passed through dealWithChartPainter before it is stored in the
            // cell.
            if (cv instanceof ChartPainter) {
                cv = dealWithChartPainter(box, (ChartPainter) cv);
            }
            cellElement.setValue(cv);

            // When everything is expanded, expand and write attributes are cleared from the result
            // cell.
            if (isAllExpand) {
                cellElement.setCellExpandAttr(null);
                cellElement.setCellWriteAttr(null);
            }
            Present ip;
            if ((cellElement.getPresent() instanceof FormulaPresent) &&
                    ((ip = box.location_tar().be_from.get_ce_from().getPresent()) instanceof FormulaPresent)) {
                String formulaStatement = ((FormulaPresent) ip).getFormulaContent();
                // Every leading "=" is stripped before the formula is restated for the cell's new
                // column and row. The header and footer code at the top strips only one.
                while (formulaStatement.startsWith("=")) {
                    formulaStatement = formulaStatement.substring(1);
                }
                cellElement.setPresent(new FormulaPresent(calculator.exStatement(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()), formulaStatement)));
            }

            return cellElement;
        }

        private void postfix(CellElement cellElement) {
            if (cellElement == null) return;
            HighlightGroup hlg = cellElement.getHighlightGroup();
            if (hlg != null) {
                // Highlight conditions are evaluated with this cell as the current position. The
                // group is then removed, so the cell keeps only the applied effects.
                calculator.setCurrentColumnRow(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
                for (int m = 0; m < hlg.size(); m++) {
                    Highlight hl = hlg.getHighlight(m);
                    if (hl.eval(cellElement, calculator)) {
                        hl.action(cellElement, calculator);
                    }
                }
                cellElement.setHighlightGroup(null);
            }

            if (cellElement.getNameHyperlinkGroup() != null) {
                calculator.setCurrentColumnRow(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
                NameJavaScriptGroup nhg = cellElement.getNameHyperlinkGroup();
                for (int i = 0; i < nhg.size(); i++) {
                    Parameter parameters[] = null;
                    JavaScript hyperlink = nhg.getNameHyperlink(i).getJavaScript();
                    if (hyperlink instanceof ReportletHyperlink) {
                        parameters = ((ReportletHyperlink) hyperlink).getParameters();
                    } else if (hyperlink instanceof WebHyperlink) {
                        parameters = ((WebHyperlink) hyperlink).getParameters();
                    }
                    if (parameters != null) {
                        for (int m = 0; m < parameters.length; m++) {
                            Parameter p = parameters[m];
                            int type = p.getType();
                            // Type 10 parameters take the cell's computed value. Type 7 parameters
                            // get their formula result evaluated at the cell's position.
                            if (type == 10) {
                                p.setValue(cellElement.getValue());
                            } else if (type == 7) {
                                Formula formula = (Formula) p.getValue();
                                formula.setResult(ScriptUtils.executeFormula(calculator, formula, ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow())));
                            }
                        }
                    }
                }
            }
        }
    }

    private static final class StaticCEList {

        List ce_list;
        int column;
        int row;
        int gen_left;
        int gen_top;
        int gen_right;
        int gen_bottom;

        public String toString() {
            return ce_list.size() + "*" + "[" + column + "," + row + "]" + "\u2605" + "[" + gen_left + "," + gen_top + "," + gen_right + "," + gen_bottom + "]";
        }
    }

    private static final class DyRectCEList {

        List ce_list;

        BoxC column;
        BoxR row;

        BoxC gen_left;
        BoxC gen_right;

        BoxR gen_top;
        BoxR gen_bottom;

        DyRectCEList(BoxC bc, BoxR br, BoxC bc_left, BoxR br_top, BoxC bc_right, BoxR br_bottom) {

            this.column = bc;
            this.row = br;
            this.gen_left = bc_left;
            this.gen_right = bc_right;
            this.gen_top = br_top;
            this.gen_bottom = br_bottom;
        }

        /**
         * The list is created on first use. Later arrays are appended in the order they are
         * pushed.
         */
        private void push_ce_array(CE[] ce_array) {
            if (ce_list == null) {
                ce_list = new ArrayList(ce_array.length);
            }
            ce_list.addAll(Arrays.asList(ce_array));
        }

        /**
         * This copies the current index of each bound at call time, so later index changes do not
         * reach the snapshot. The cell list itself is shared, not copied.
         */
        private StaticCEList to_static() {
            StaticCEList staticCEList = new StaticCEList();
            staticCEList.ce_list = ce_list;
            staticCEList.column = column.i;
            staticCEList.row = row.i;
            staticCEList.gen_left = gen_left.i;
            staticCEList.gen_right = gen_right.i;
            staticCEList.gen_top = gen_top.i;
            staticCEList.gen_bottom = gen_bottom.i;
            return staticCEList;
        }

        public String toString() {
            return ce_list.size() + "*" + "[" + column.i + "," + row.i + "," + "]" + "\u2605" + "[" + gen_left.i + "," + gen_top.i + "," + gen_right.i + "," + gen_bottom.i + "]";
        }
    }
}
