package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.data.UpdateInsertRow;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import antlr.ANTLRException;
import com.fr.report.script.core.parser.UtilEvalError;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.w3c.dom.Element;

public final class SE {

    private WorkSheet report;

    private Calculator calculator;

    //行数和列数
    private int rowCount = 0;

    private int columnCount = 0;

    // 2D_array<FamilyMember> 对应于Report的Element的家族关系.
    private FamilyMember[][] genealogy;

    // 2D_array<BEB>
    private BEB[][] be_beb_2D;

    private Boxer2D boxer2D;

    /**
     * 框(哑元格,只负责展现,数据则由BE填充进来)
     */
    private abstract static class Box {

        /**
         * 框的属性.
         */
        BoxR box_row;    // 行
        BoxC box_column; // 列
        CellElement cellElement; // 框框对应的Element

        /**
         * 构造函数.
         */
        Box(BoxR box_row, BoxC box_column) {
            this.box_row    = box_row   ;
            this.box_column = box_column;
        }

        /**
         * Row and column come from the BoxR and BoxC the box was built with.
         */
        public int getColumn() {
            return this.box_column.i;
        }

        public int getRow() {
            return this.box_row.i;
        }

        public abstract Object cc_box_cv();

        public abstract CE location_tar();

        public abstract CellElement baseCellElement(int col, int row);

        public abstract int getColumnSpan();

        public abstract int getRowSpan();

        /**
         * 框的toString.
         */
        public String toString() {
            return "Box[" + ColumnRow.valueOf(box_column.i, box_row.i) + "]";
        }
    }

    /**
     * Resolves columnRow relative to the location of paramBox's target CE. With a null box or no
     * target CE, the lookup starts from an empty location stack. Duplicate boxes are dropped
     * through a set, so the result order is not fixed.
     */
    private Box[] resolveBoxColumnRowBoxArray(Box paramBox,
                                              ColumnRow columnRow) {
        Map stack = new HashMap();
        if (paramBox != null) {
            CE ce_target = paramBox.location_tar();
            if (ce_target != null) {
                cc_ce_location(ce_target, stack);
            }
        }
        CE[] ceArray = resolveColumnRow(columnRow, stack);
        Set set = new HashSet();
        for (int i = 0; i < ceArray.length; i++) {
            set.add(ceArray[i].box);
        }
        return (Box[]) set.toArray(new Box[set.size()]);
    }

    private BEB getBEB5BEB2D(ColumnRow columnRow, boolean doCreate) {
        return this.getBEB5BEB2D(columnRow.getColumn(), columnRow.getRow(), doCreate);
    }

    /**
     * With doCreate false this never returns null: an out-of-range or empty slot yields a detached
     * BEB holding no BE, so callers can loop over get_be_array() without a check. With doCreate
     * true such a slot gives null.
     */
    private BEB getBEB5BEB2D(int column, int row, boolean doCreate) {
        BEB beb = null;
        // be_beb_2D is indexed [row][column] and bounded by rowCount and columnCount.
        if ((row < this.rowCount) && (row >= 0) &&
                (column < this.columnCount) && (column >= 0)) {
            beb = this.be_beb_2D[row][column];
        }

        if (beb == null && !doCreate) {
            beb = new BEB(new BE[0], null);
        }

        return beb;
    }

    /**
     * 追加方法策略
     */
    private interface APP {

        /**
         * 插入空白格子
         */
        void insertBlank(Rect rect1, Rect rect2);

        /**
         * Box所在列
         * @return cell格子所在列
         */
        int boxColumn(Rect box, Rect element,
                      Rect boxPartUnion, Rect elementPartUnion);

        /**
         * Box所在行
         * @return cell格子所在行
         */
        int boxRow(Rect box, Rect element,
                   Rect boxPartUnion, Rect elementPartUnion);

    }

    private class L2RAPP implements APP {

        /**
         * 列.
         */
        public int boxColumn(Rect box, Rect element,
                             Rect boxPartUnion, Rect elementPartUnion) {
            // Places the copy just right of the union of all box parts, keeping the element's
            // offset inside the element union. Example: box union right edge 5, element left 3,
            // element union left 2 gives column 5 + 1 + 3 - 2 = 7.
            return boxPartUnion.right + 1 + element.left - elementPartUnion.left;
        }

        /**
         * 行.
         */
        public int boxRow(Rect box, Rect element, Rect boxPartUnion,
                          Rect elementPartUnion) {
            // Horizontal append keeps every copy on the same row as its source box.
            return box.top;
        }

        /**
         * 横向插入空白列.
         */
        public void insertBlank(Rect boxPartUnion, Rect elementPartUnion) {
            // Rect edges are inclusive, as co_son_box_region builds them, so right + 1 is passed
            // as the upper bound. One blank column per template column of the element union goes
            // directly after the box union.
            int[] columns = IntList.range(elementPartUnion.left, elementPartUnion.right + 1);
            boxer2D.insertColumns(boxPartUnion.right + 1, columns);
        }
    }

    private class T2BAPP implements APP {

        /**
         * 列.
         */
        public int boxColumn(Rect box, Rect element, Rect boxPartUnion,
                             Rect elementPartUnion) {
            // Vertical append keeps every copy in the same column as its source box.
            return box.left;
        }

        /**
         * 行.
         */
        public int boxRow(Rect box, Rect element, Rect boxPartUnion,
                          Rect elementPartUnion) {
            // Vertical counterpart of L2RAPP.boxColumn. Example: box union bottom 8, element top
            // 4, element union top 3 gives row 8 + 1 + 4 - 3 = 10.
            return boxPartUnion.bottom + 1 + element.top - elementPartUnion.top;
        }

        /**
         * 纵向插入空白行.
         */
        public void insertBlank(Rect boxPartUnion, Rect elementPartUnion) {
            // One blank row per template row of the element union, inserted directly below the box
            // union; bottom + 1 matches the inclusive bottom edge.
            int[] rows = IntList.range(elementPartUnion.top, elementPartUnion.bottom + 1);
            boxer2D.insertRows(boxPartUnion.bottom + 1, rows);
        }
    }

    private final class Form extends PackedReport implements FormReport {

        /**
         * 序列化
         */
        private static final long serialVersionUID = 8353851335987088512L;

        public Form(Report originReport) {
            super(originReport);
        }

        /**
         * 填报数据处理.
         */
        public UpdateInsertRow[] dealWithUpdateInsertRow(
                UpdateInsertRow updateInsertRow) {

            //1. 根据报表上的公式确定updateInsertRow上的每个单元格应该有多少行.
            List colList = new ArrayList();
            int columnCount = updateInsertRow.getColumnNameValueCount();
            for (int j = 0; j < columnCount; j++) {
                Object object = updateInsertRow.getColumnValue(j);
                if (object instanceof ColumnRow) {
                    colList.add(object);
                } else if (object instanceof Formula) {
                    String formulaContent = ((Formula) object).getContent();
                    try {
                        // Only the cell references of the formula are needed here. A formula that
                        // fails to parse is logged and adds none.
                        ColumnRow[] relatedColumnRows = calculator.relatedColumnRowArray(formulaContent.substring(1));
                        colList.addAll(Arrays.asList(relatedColumnRows));
                    } catch (ANTLRException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                } else if (object instanceof String && ((String) object).startsWith("=")) {
                    try {
                        ColumnRow[] relatedColumnRows = calculator.relatedColumnRowArray(((String) object).substring(1));
                        colList.addAll(Arrays.asList(relatedColumnRows));
                    } catch (ANTLRException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
            // Picks the referenced cell that expanded into the most CEs. Since the test is <=, a
            // tie goes to the later reference. One output row is produced per distinct box of that
            // cell.
            List maxBoxList = null;
            int colSize = colList.size();
            for (int i = 0; i < colSize; i++) {
                ColumnRow cr = (ColumnRow) colList.get(i);
                List entireBoxList = cc_ce_array_all(cr, 0);
                if (maxBoxList == null
                        || maxBoxList.size() <= entireBoxList.size()) {
                    maxBoxList = entireBoxList;
                }
            }
            List boxList = new ArrayList();
            if (maxBoxList != null) {
                // Keeps the first occurrence of each box, so output rows follow the expansion
                // order.
                Set existBoxSet = new HashSet();
                int maxBoxSize = maxBoxList.size();
                for (int i = 0; i < maxBoxSize; i++) {
                    CE ce = (CE) maxBoxList.get(i);
                    Box box = ce.box;
                    if (!existBoxSet.contains(box)) {
                        boxList.add(box);
                        existBoxSet.add(box);
                    }
                }
            }

            //2. 根据每个单元格上应该有多少行的数据, 把提交上来的数据行加以展开.
            List resultList = new ArrayList();
            // With no referenced cell, a single null entry still yields exactly one output row,
            // evaluated without setting a current cell.
            if (boxList.size() == 0) {
                boxList.add(null);
            }
            int size = boxList.size();
            for (int i = 0; i < size; i++) {
                Box box = (Box) boxList.get(i);
                // Later formulas and references are resolved relative to this box, so this must
                // run before the columns are filled.
                if (box != null) {
                    calculator.setCurrentColumnRow(ColumnRow.valueOf(box.getColumn(), box
                            .getRow()));
                }
                // Each output row gets its own clone. If cloning fails, the original row is filled
                // in and added instead.
                UpdateInsertRow cloneUpdateInsertRow = updateInsertRow;
                try {
                    cloneUpdateInsertRow = (UpdateInsertRow) updateInsertRow
                            .clone();
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                int cloneColumnCount = cloneUpdateInsertRow
                        .getColumnNameValueCount();
                for (int columnIndex = 0; columnIndex < cloneColumnCount; columnIndex++) {
                    Object cellObj = cloneUpdateInsertRow
                            .getColumnValue(columnIndex);
                    if (cellObj instanceof ColumnRow) {
                        CE[] ce_array = resolveBoxColumnRow(box,
                                (ColumnRow) cellObj);
                        cloneUpdateInsertRow.setColumnValue(columnIndex,
                                cv_of_ce_array(ce_array, false));
                        // Set once per ColumnRow column, so the last such column decides the
                        // delete flag.
                        cloneUpdateInsertRow
                                .setDoDelete(isDeleted_of_ce_array(ce_array));
                    } else if (cellObj instanceof Formula) {
                        Formula formula = (Formula) cellObj;
                        try {
                            // substring(1) strips the leading "=", as for plain strings starting
                            // with "=" below.
                            cloneUpdateInsertRow.setColumnValue(columnIndex,
                                    calculator.eval(formula.getContent()
                                            .substring(1)));
                        } catch (UtilEvalError e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    } else if (cellObj instanceof String
                            && ((String) cellObj).startsWith("=")) {
                        try {
                            cloneUpdateInsertRow.setColumnValue(columnIndex,
                                    calculator.eval(((String) cellObj)
                                            .substring(1)));
                        } catch (UtilEvalError e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    } else if (cellObj instanceof Parameter) {
                        Parameter param = (Parameter) cellObj;
                        // The value is read only after __setParameterValues has run on the
                        // parameter.
                        __setParameterValues(new Parameter[]{param});
                        cloneUpdateInsertRow.setColumnValue(columnIndex, param
                                .getValue());
                    }
                }
                resultList.add(cloneUpdateInsertRow);
            }
            return (UpdateInsertRow[]) resultList
                    .toArray(new UpdateInsertRow[resultList.size()]);
        }

        /**
         * 追加Box.
         */
        public void appendData(ColumnRow columnRow) throws FormException {
            int column = columnRow.getColumn();
            int row = columnRow.getRow();
            Box appBox = boxer2D.getBox(row, column);
            CE ce;
            // Only a box with a target CE can be appended to.
            if (appBox == null || (ce = appBox.location_tar()) == null) {
                throw new FormException(columnRow + " not exist in WorkSheet.");
            }

            // The expansion direction is read from the template cell the CE came from. The write
            // attributes below come from the box's own cell.
            CellElement cell = ce.be_from.get_ce_from();
            CellExpandAttr cellExpandAttr = cell.getCellExpandAttr();

            // 扩展方向为2时不可追加
            if (cellExpandAttr == null
                    || cellExpandAttr.getDirection() == 2) {
                throw new FormException(columnRow + " is not appendable.");
            }

            //1. 把所有追加区域内的 Element 和 Box 都取出来.
            ArrayList elementPartSet = new ArrayList();
            ArrayList boxPartSet = new ArrayList();
            List arrayList = new ArrayList();
            CellWriteAttr cellWriteAttr = appBox.cellElement
                    .getCellWriteAttr();

            // 追加类型为2时不可追加
            if (cellWriteAttr == null
                    || cellWriteAttr.getAppendType() == 2) {
                throw new FormException(columnRow
                        + " is not a cell that can do append.");
            }

            // 根据范围是否包含自己递归寻找区域, 追加类型为0时包含自己
            co_son_box_region(appBox, arrayList, elementPartSet, boxPartSet,
                    cellWriteAttr.getAppendType() == 0);
            // With append type 1 the clicked box is left out, so a cell with no expanded sons
            // leaves nothing to append.
            if (arrayList.size() == 0) {
                throw new FormException(
                        "No element needs appending when do append at "
                                + columnRow);
            }

            //2. 按扩展方向插入空白部分并生成新的Element.
            switch (cellExpandAttr.getDirection()) {
                // Direction 0 appends downwards as new rows, 1 appends rightwards as new columns.
                case 0:
                    app(elementPartSet, boxPartSet, arrayList,
                            new T2BAPP());
                    break;
                case 1:
                    app(elementPartSet, boxPartSet, arrayList,
                            new L2RAPP());
                    break;
                // Any other direction inserts nothing, yet the report is still rebuilt below.
                default:
                    break;
            }

            //3. 根据Element返回Report.
            this.packee = boxer2D.toReport(report, false, false, true);
        }

        /**
         * 获取元素的所有Box
         */
        private void co_son_box_region(Box topBox, List tarBoxList,
                                       List elementPartList, List boxPartList, boolean needSelf) {

            // Collects depth-first, each parent before its sons. The three lists stay
            // index-aligned: entry i of each belongs to the same box, and app relies on that.
            CE ce = topBox.location_tar();
            CellElement cell = ce.be_from.get_ce_from();

            if (needSelf) {
                tarBoxList.add(ce.box);
                // The element part is the template cell's area and the box part the expanded
                // cell's area, both with inclusive right and bottom edges.
                elementPartList.add(new Rect(cell.getColumn(), cell.getRow(),
                        cell.getColumn() + cell.getColumnSpan() - 1, cell
                        .getRow()
                        + cell.getRowSpan() - 1));
                CellElement boxCell = topBox.cellElement;
                boxPartList.add(new Rect(boxCell.getColumn(), boxCell.getRow(),
                        boxCell.getColumn() + boxCell.getColumnSpan() - 1,
                        boxCell.getRow() + boxCell.getRowSpan() - 1));
            }

            // genealogy is indexed [row][column] by the template cell's position.
            List sonList = genealogy[cell.getRow()][cell.getColumn()].sons;

            int sonSize = sonList == null ? 0 : sonList.size();
            for (int i = 0; i < sonSize; i++) {
                FamilyMember son = (FamilyMember) sonList.get(i);
                BE[] beArray = getBEB5BEB2D(son.current.getColumn(),
                        son.current.getRow(), false).get_be_array();
                for (int j = 0; j < beArray.length; j++) {
                    BE be = beArray[j];
                    // Only BEs hanging off this very CE are followed, and of each only its last
                    // expanded CE. An append therefore copies the last instance of every
                    // descendant.
                    if (be.left == ce || be.up == ce) {
                        CE[] ceArray = be.ce_array;
                        if (ceArray != null) {
                            co_son_box_region(ceArray[ceArray.length - 1].box,
                                    tarBoxList, elementPartList, boxPartList,
                                    true);
                        }
                    }
                }
            }
        }

        /**
         * 添加多个Boxer
         */
        private void app(List elementPartList, List boxPartList,
                         List tarBoxList, APP app) {

            // Starts with inverted bounds as the neutral value for the unions below.
            Rect allElementPart = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MIN_VALUE);
            int epSize = elementPartList.size();
            for (int i = 0; i < epSize; i++) {
                allElementPart.union((Rect) elementPartList.get(i));
            }
            Rect allBoxPart = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MIN_VALUE);
            int bpSize = boxPartList.size();
            for (int i = 0; i < bpSize; i++) {
                allBoxPart.union((Rect) boxPartList.get(i));
            }

            //1. 插入空白.
            app.insertBlank(allBoxPart, allElementPart);

            //2. 放入新的CE.
            Map updateFormulaMap = new HashMap(); // 等待更新的公式
            List ceOldList = new ArrayList();
            List ceNewList = new ArrayList();
            // Blanks are already inserted, so the computed cells are free when the new CEs are
            // nailed.
            int tarBoxSize = tarBoxList.size();
            for (int i = 0; i < tarBoxSize; i++) {
                Box box = (Box) tarBoxList.get(i);
                CE oldCE = box.location_tar();
                if (oldCE != null) {
                    Object cellObject = null;
                    CellElement cell = oldCE.be_from.get_ce_from();
                    if (cell.getCellWriteAttr() != null) {
                        cellObject = cell.getCellWriteAttr()
                                .getDefaultInsertValue();
                        // Cloned so the new cell does not share a mutable default value with the
                        // template. If cloning fails, the shared value is used.
                        if (cellObject instanceof FCloneable) {
                            try {
                                cellObject = ((FCloneable) cellObject).clone();
                            } catch (CloneNotSupportedException e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }
                    CE newCE = new CE(cellObject, null);

                    // Index i comes from the aligned part lists, not from a count of placed CEs,
                    // so a skipped box does not shift the pairing.
                    Rect element = (Rect) elementPartList.get(i);
                    Rect boxer = (Rect) boxPartList.get(i);

                    int column = app.boxColumn(boxer, element, allBoxPart,
                            allElementPart);
                    int row = app.boxRow(boxer, element, allBoxPart,
                            allElementPart);

                    boxer2D.__nail(newCE, row, column);

                    ceOldList.add(oldCE);
                    ceNewList.add(newCE);
                    // Formula positions are kept and rewritten only after the parent-son relations
                    // are rebuilt.
                    if (cellObject instanceof Formula) {
                        updateFormulaMap.put(ColumnRow.valueOf(column, row),
                                cellObject);
                    }
                }
            }

            // Both lists grow together, so ceOldList's size fits the new array as well.
            mod_parent_son_relation((CE[]) ceOldList.toArray(new CE[ceOldList
                    .size()]), (CE[]) ceNewList.toArray(new CE[ceOldList
                    .size()]));

            // 修改公式
            Set set = updateFormulaMap.entrySet();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                Map.Entry anEntry = (Map.Entry) iterator.next();
                ColumnRow columnRow = (ColumnRow) anEntry.getKey();
                Formula formula = (Formula) anEntry.getValue();
                // exStatement receives the new cell's position and the formula without its leading
                // "=".
                String exContent = calculator.exStatement(columnRow, formula
                        .getContent().substring(1));
                formula.setContent(exContent);
            }
        }

        /**
         * Links each new CE to a BE. If neither parent of the old CE was copied, the new CE joins
         * the old CE's own BE as one more instance. Otherwise a new BE is added to the same BEB.
         * It points to the new copy of each parent that was copied and to the old parent
         * otherwise, and is registered as a son of each parent. The two arrays are parallel.
         */
        private void mod_parent_son_relation(CE[] oldCEArray, CE[] newCEArray) {
            for (int i = 0; i < oldCEArray.length; i++) {
                CE oldCE = oldCEArray[i];
                CE newCE = newCEArray[i];

                CE oldLeft = (CE) oldCE.be_from.left;
                CE oldUp = (CE) oldCE.be_from.up;

                // -1 means this parent is not among the copied CEs, so the old one is kept.
                int indexLeft = oldLeft == null ? -1 : Arrays.asList(
                        oldCEArray).indexOf(oldLeft);
                int indexUp = oldUp == null ? -1 : Arrays.asList(oldCEArray)
                        .indexOf(oldUp);

                BE be;
                if (indexLeft == -1 && indexUp == -1) {
                    be = oldCE.be_from;
                } else {
                    be = new BE(null, null);
                    oldCE.be_from.beb.add_more_be(be);
                    be.beb = oldCE.be_from.beb;
                    if (indexLeft == -1) {
                        be.left = oldLeft;
                    } else {
                        be.left = newCEArray[indexLeft];
                    }
                    if (indexUp == -1) {
                        be.up = oldUp;
                    } else {
                        be.up = newCEArray[indexUp];
                    }
                    if (be.left != null) {
                        ((CE) be.left).store_son_be(be);
                    }
                    if (be.up != null) {
                        ((CE) be.up).store_son_be(be);
                    }
                }
                newCE.be_from = be;
                be.insert_more_ce(newCE);
            }
        }

        /**
         * 删除Box.
         */
        public void deleteData(ColumnRow columnRow) throws FormException {
            int column = columnRow.getColumn();
            int row = columnRow.getRow();
            Box deleteBox = boxer2D.getBox(row, column);
            if (deleteBox == null || deleteBox.cellElement == null) {
                throw new FormException(columnRow + " not exist in WorkSheet.");
            }

            CellWriteAttr cellWriteAttr = deleteBox.cellElement
                    .getCellWriteAttr();
            // 删除类型为0时不可删除
            if (cellWriteAttr == null
                    || cellWriteAttr.getDeleteType() == 0) {
                throw new FormException(columnRow + " is not deletable.");
            }

            // Only a delete type other than 0 gets here. This box and its descendants are then
            // marked.
            deleteBox(deleteBox);
        }

        /**
         * Deletion only marks cells with the DEL attribute; nothing is removed from boxer2D.
         * Unlike appending, every expanded CE of each son BE is followed, so all descendant
         * instances are marked. Recursion stops at boxes with no cell element.
         */
        private void deleteBox(Box deleteBox) {
            if (deleteBox.cellElement == null) {
                return;
            }

            deleteBox.cellElement.setAttribute(CellElementAttribute.DEL, Boolean.TRUE);

            List sonList;
            CE ce = deleteBox.location_tar();
            CellElement cell = ce.be_from.get_ce_from();
            sonList = genealogy[cell.getRow()][cell.getColumn()].sons;

            int sonSize = sonList == null ? 0 : sonList.size();
            for (int i = 0; i < sonSize; i++) {
                FamilyMember son = (FamilyMember) sonList.get(i);
                BE[] beArray = getBEB5BEB2D(son.current.getColumn(),
                        son.current.getRow(), false).get_be_array();
                for (int j = 0; j < beArray.length; j++) {
                    BE be = beArray[j];
                    if (be.left == ce || be.up == ce) {
                        CE[] ceArray = be.ce_array;
                        if (ceArray != null) {
                            for (int k = 0; k < ceArray.length; k++) {
                                deleteBox(ceArray[k].box);
                            }
                        }
                    }
                }
            }

        }

        /**
         * Reads and value changes go to packee, which appendData replaces. The structural edits
         * below are not supported.
         */
        public void setCellValue(int col, int row, Object o) {
            this.packee.setCellValue(col, row, o);
        }

        public Iterator cellIterator() {
            return this.packee.cellIterator();
        }

        public Report execute(Map fun) {
            return this.packee.execute(fun);
        }

        public Report execute4Write(Map fun) {
            return this.packee.execute4Write(fun);
        }

        public Iterator floatIterator() {
            return this.packee.floatIterator();
        }

        public Iterator generateReportPageIterator() {
            return this.packee.generateReportPageIterator();
        }

        public CellElement getCellElement(int column, int row) {
            return this.packee.getCellElement(column, row);
        }

        public Object getCellValue(int col, int row) {
            return this.packee.getCellValue(col, row);
        }

        public Iterator getColumn(int column) {
            return this.packee.getColumn(column);
        }

        public int getColumnCount() {
            return this.packee.getColumnCount();
        }

        public FloatElement getFloatElement(String arg0) {
            return this.packee.getFloatElement(arg0);
        }

        public Iterator getRow(int row) {
            return this.packee.getRow(row);
        }

        public int getRowCount() {
            return this.packee.getRowCount();
        }

        public Iterator intersect(int col1, int row1, int col2, int row2) {
            return this.packee.intersect(col1, row1, col2, row2);
        }

        public void recalculate(Map fun) {
            this.packee.recalculate(fun);
        }

        public void shrinkToFitRowHeight() {
            this.packee.shrinkToFitRowHeight();
        }

        /**
         * Structural changes throw UnsupportedOperationException. Content changes only through
         * appendData, deleteData and setCellValue.
         */
        public void addCellElement(CellElement ce) {
            throw new UnsupportedOperationException();
        }

        public void addCellElement(CellElement ce, boolean flag) {
            throw new UnsupportedOperationException();
        }

        public void removeAllCellElements() {
            throw new UnsupportedOperationException();
        }

        public void addFloatElement(FloatElement fe) {
            throw new UnsupportedOperationException();
        }

        public void bringFloatElementForward(FloatElement floatelement) {
            throw new UnsupportedOperationException();
        }

        public void bringFloatElementToFront(FloatElement floatelement) {
            throw new UnsupportedOperationException();
        }

        public void insertColumn(int column) {
            throw new UnsupportedOperationException();
        }

        public void insertRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void merge(int col1, int row1, int col2, int row2) {
            throw new UnsupportedOperationException();
        }

        public void readXML(Element xmlTagObj) {
            throw new UnsupportedOperationException();
        }

        public void removeAllFloatElements() {
            throw new UnsupportedOperationException();
        }

        public boolean removeCellElement(CellElement ce) {
            throw new UnsupportedOperationException();
        }

        public CellElement removeCellElement(int col, int row) {
            throw new UnsupportedOperationException();
        }

        public void removeColumn(int column) {
            throw new UnsupportedOperationException();
        }

        public FloatElement removeFloatElement(String arg0) {
            throw new UnsupportedOperationException();
        }

        public boolean removeFloatElement(FloatElement fe) {
            throw new UnsupportedOperationException();
        }

        public void removeRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void sendFloatElementBackward(FloatElement floatelement) {
            throw new UnsupportedOperationException();
        }

        public void sendFloatElementToBack(FloatElement floatelement) {
            throw new UnsupportedOperationException();
        }

        public void writeXML(PrintWriter arg0) {
            throw new UnsupportedOperationException();
        }
    }
}
