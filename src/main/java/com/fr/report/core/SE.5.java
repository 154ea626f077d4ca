package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.CellElement;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowLocation;
import com.fr.report.script.core.parser.ConditionalOrExpression;
import com.fr.report.script.core.parser.InterpreterError;
import com.fr.report.script.core.parser.LocationDim;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class SE {

    private Calculator calculator;
    private int columnCount;
    private Boxer2D boxer2D;
    /**
     * Bare Object instances used as attribute keys, so no other key can compare equal to them.
     */
    private static final Object BE_CC_LIST = new Object();
    private static final Object CUR_CE_LIST = new Object();

    private abstract static class Box {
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

        public abstract CellElement baseCellElement(int i, int j);

        public abstract Object cc_box_cv();

        public String toString() {
            return new StringBuffer().append("Box[").append(ColumnRow.valueOf(box_column.i, box_row.i)).append("]")
                    .toString();
        }
    }

    private static final class CE_Extend extends CE {
        /**
         * Source row indices this CE stands for. A grouped CE holds every row of its group.
         */
        int rows[];

        CE_Extend(int rows[], Object v, BE be) {
            super(v, be);
            this.rows = rows;
        }

        public String toString() {
            return new StringBuffer().append("CE:").append(be_from.beb.columnrow_from()).append("<").append(hashCode())
                    .append(">").toString();
        }

    } // End Class

    private static final class BE_Extend extends BE {

        int[] rows;

        BE_Extend(PE left, PE up) {
            super(left, up);
        }

        protected CE[] __cc_ce_array(Calculator cal) {
            Object v = get_ce_from().getValue();
            // The current SE must be stored on the calculator under CUR_SE. The type of the source
            // cell's value picks the handler.
            SE that = (SE) cal.getAttribute(SE.CUR_SE);
            if (v instanceof DSColumn) { // 数据列
                return that.dealWithBEDSColumn(this, (DSColumn) v);
            } else if (v instanceof SubReport) { // 子报表
                return that.dealWithSubReport(this, (SubReport) v);
            } else {
                return that.dealWithBENormal(this, v);
            }
        }

        public String toString() {
            return new StringBuffer().append("BE_Extend:").append(beb.columnrow_from()).append("<").append(hashCode())
                    .append(">").toString();
        }
    } // End Class

    // 公式数据
    private static Object[] fn_cc_ex_result(ConditionalOrExpression ror, int rows[], TableData td,
            SingleRowNameSpace rns, Calculator parent) {
        Object results[] = new Object[rows.length];
        String col_name = ror.toString();
        int col_index = Integer.MIN_VALUE;
        if (col_name.matches("^\\w+$")) {
            try {
                int cc = td.getColumnCount();
                for (int ii = 0; ii < cc; ii++) {
                    if (col_name.equals(td.getColumnName(ii))) {
                        col_index = ii;
                        break;
                    }
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        } else if (col_name.matches("^#\\d+$")) {
            int parsed_index = Integer.parseInt(col_name.substring(1));
            try {
                if (parsed_index <= td.getColumnCount() && parsed_index >= 0) {
                    col_index = parsed_index - 1;
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // When no column is found, col_index stays Integer.MIN_VALUE and the expression is
        // evaluated per row instead. "#0" gives -1, which this check still accepts.
        if (col_index >= -1) {
            for (int i = 0; i < rows.length; i++) {
                results[i] = DataUtils.getTableDataValue(td, rows[i], col_index);
            }
            return results;
        }
        // Each row is evaluated with the name space pointed at that row. A UtilEvalError leaves
        // that slot null and the loop goes on.
        for (int i = 0; i < rows.length; i++) {
            rns.setRowIndex(rows[i]);
            try {
                results[i] = ror.eval(parent);
            } catch (UtilEvalError e) {
                String message = new StringBuffer().append("error happens at calculate formula\nformula expression: \"")
                        .append(ror).append("\"").append("\nerror message: ").append(e.getMessage()).toString();
                FRContext.getLogger().log(Level.WARNING, message, e);
            } catch (InterpreterError ie) {
                String message = new StringBuffer().append("\"").append(ror).append("\"")
                        .append(" can not be resolved as a column").append("\nformula expression: ").append("\"")
                        .append(ror).append("\"").append("\nerror message: ").append(ie.getMessage()).toString();
                FRContext.getLogger().log(Level.INFO, message, ie);
                // An InterpreterError ends the loop and overwrites every slot, earlier ones
                // included, with the expression text.
                Arrays.fill(results, ror.toString());
                return results;
            }
        }
        return results;
    }

    /**
     * Groups only consecutive equal results. Example: results [a, a, b, a] over rows [5, 6, 7, 8]
     * give values [a, b, a] and row groups [5, 6], [7], [8]. Values and groups stay index-aligned.
     */
    private static Object fn_gmark_rebuild_result(Object results[], int rows[], BE be, TableData td) {
        List the = new ArrayList();
        List srcs = new ArrayList();
        Object b = null;
        IntList sr = new IntList();
        for (int i = 0; i < results.length; i++) {
            Object s = results[i];
            if (i == 0) {
                b = s;
                the.add(s);
                sr.add(rows[i]);
                continue;
            }
            if (ComparatorUtils.equals(b, s)) {
                sr.add(rows[i]);
            } else {
                srcs.add(sr.toArray());
                b = s;
                the.add(s);
                sr.clear();
                sr.add(rows[i]);
            }
        }
        // Closes the last group. With empty input this adds one empty group while the value list
        // stays empty, so ce_array gets length 0.
        srcs.add(sr.toArray());
        if (be != null) {
            // ce_array is filled only while null. A later call still returns values but keeps the
            // CEs from the first call.
            if (be.ce_array == null) {
                CE_Extend temp[] = new CE_Extend[the.size()];
                for (int i = 0; i < temp.length; i++) {
                    temp[i] = new CE_Extend((int[]) srcs.get(i), Primitive.NULL, be);
                }
                be.ce_array = temp;
            }
        }
        return new FArray(the);
    }

    /**
     * One value and one CE per row, with no grouping.
     */
    private static Object fn_smark_rebuild_result(Object results[], int rows[], BE be, TableData td) {
        List the = new ArrayList();
        for (int i = 0; i < results.length; i++) {
            the.add(results[i]);
        }
        if (be != null) {
            if (be.ce_array == null) {
                CE_Extend temp[] = new CE_Extend[rows.length];
                for (int i = 0; i < temp.length; i++) {
                    temp[i] = new CE_Extend(new int[] { rows[i] }, Primitive.NULL, be);
                }
                be.ce_array = temp;
            }
        }
        return new FArray(the);
    }

    // 公式取列
    private static int fn_cc_column_index(ConditionalOrExpression ror, TableData td, Calculator calculator) {
        int col_index = Integer.MIN_VALUE;
        try {
            if (ror != null) {
                Object col_name = ror.eval(calculator);
                // A numeric result is a 1-based column number, so 3 gives index 2. A null result,
                // an unknown name or a failed evaluation all return Integer.MIN_VALUE.
                if (col_name instanceof Number) {
                    return ((Number) col_name).intValue() - 1;
                }
                if (col_name == null) {
                    return col_index;
                }
                String col_name_adj = col_name.toString();
                try {
                    int cc = td.getColumnCount();
                    for (int ii = 0; ii < cc; ii++) {
                        if (col_name_adj.equals(td.getColumnName(ii))) {
                            col_index = ii;
                            break;
                        }
                    }
                } catch (TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        } catch (UtilEvalError e) {
            String message = new StringBuffer().append("error happens at calculate formula\nformula expression is ")
                    .append(ror).append("\nerror message is ").append(e.getMessage()).toString();
            FRContext.getLogger().log(Level.WARNING, message, e);
        }
        return col_index;
    }

    /**
     * Lookup order is the current CE, then the target of the box at the current cell, then the
     * parents of the current BE.
     */
    private CE resolveCEParentColumnRow(ColumnRow column_row) {
        CE ce = null;
        CE tce = current_cc_CE();
        if (tce == null) {
            Box box = current_cc_Box();
            if (box != null) {
                tce = box.location_tar();
            }
        }
        if (tce != null) {
            ce = findCEParent(tce, column_row);
        } else {
            BE be = current_cc_BE();
            if (be != null) {
                ce = findBEParent(be, column_row);
            }
        }
        return ce;
    }

    /**
     * The whole left ancestry is searched before up, so a match along the left chain wins.
     */
    private static CE findBEParent(BE be, ColumnRow column_row) {
        CE ce = findCEParent((CE) be.left, column_row);
        if (ce != null) {
            return ce;
        }
        return findCEParent((CE) be.up, column_row);
    }

    private static CE findCEParent(CE le, ColumnRow column_row) {
        if (le == null) {
            return null;
        }
        BE l_be = le.be_from;
        CellElement l_ce = l_be.get_ce_from();
        if (l_ce.getColumn() == column_row.getColumn() && l_ce.getRow() == column_row.getRow()) {
            return le; // 返回直接来自所查元素的le
        } else {
            return findBEParent(l_be, column_row);
        }
    }

    /**
     * Maps each ancestor source cell to its result index. The current CE takes precedence over the
     * current BE, which takes precedence over the box target. With none of them, the map is empty.
     */
    private Map cc_columnrow_index_map_default() {
        Map model = new HashMap();
        CE base = current_cc_CE();
        if (base != null) {
            cc_ce_location(base, model);
        } else {
            BE be = current_cc_BE();
            if (be != null) {
                cc_be_location(be, model);
            } else {
                Box box = current_cc_Box();
                if (box != null) {
                    CE tce = box.location_tar();
                    if (tce != null) {
                        cc_ce_location(tce, model);
                    }
                }
            }
        }
        return model;
    }

    private void cc_be_location(BE be, Map model) {
        cc_ce_location((CE) be.left, model);
        cc_ce_location((CE) be.up, model);
    }

    /**
     * Ancestors are recorded depth-first, left before up. If a cell is reached both ways, the
     * value put last, via up, stays.
     */
    private void cc_ce_location(CE base, Map model) {
        if (base == null) {
            return;
        }
        int index = base.get_result_index();
        CellElement ce = base.be_from.get_ce_from();
        model.put(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), new Integer(index));
        cc_be_location(base.be_from, model);
    }

    private ColumnRowLocation mod_columnrow_location(ColumnRowLocation location, Map map, List model) {
        // Without a location, every cell in model that has an entry in map is pinned to its
        // current index. If none has one, the result is ALL.
        if (location == null) {
            List temp = new ArrayList();
            for (int i = 0, j = model.size(); i < j; i++) {
                ColumnRow column_row = (ColumnRow) model.get(i);
                Integer integer = (Integer) map.get(column_row);
                if (integer != null) {
                    temp.add(new LocationDim(column_row, (byte) 0, integer.intValue()));
                }
            }
            if (temp.size() == 0) {
                location = ColumnRowLocation.ALL;
            } else {
                location = new ColumnRowLocation((LocationDim[]) temp.toArray(new LocationDim[temp.size()]));
            }
        }
        if (location == ColumnRowLocation.ALL) {
            return ColumnRowLocation.ALL;
        }
        List temp = new ArrayList();
        LocationDim[] ds = location.getDims();
        for (int i = 0, j = model.size(); i < j; i++) {
            ColumnRow column_row = (ColumnRow) model.get(i);
            LocationDim d = null;
            for (int ii = 0; ii < ds.length; ii++) {
                LocationDim dii = ds[ii];
                if (dii.getColumnrow().equals(column_row)) {
                    Integer integer = (Integer) map.get(column_row);
                    int index = (integer == null ? 0 : integer.intValue());
                    // Ops 1 and 2 are offsets from the index the cell currently has in map.
                    // Example: map index 2 with op 1 and offset 3 gives 5. A negative result is
                    // counted from the end by cc_be_array.
                    switch (dii.getOp()) {
                    case 1: // 相对偏移: 加
                        d = new LocationDim(column_row, (byte) 0, index + dii.getIndex());
                        break;
                    case 2: // 相对偏移: 减
                        d = new LocationDim(column_row, (byte) 0, index - dii.getIndex());
                        break;
                    // An absolute index of 0 means the cell's current index. Any other value is
                    // kept as given.
                    default:
                        if (dii.getIndex() == 0) {
                            d = new LocationDim(column_row, (byte) 0, index);
                        } else {
                            d = dii;
                        }
                        break;
                    }
                    // A computed index of 0 would later read as "all", so it becomes
                    // Integer.MAX_VALUE, which exceeds any array length and selects nothing.
                    // Example: current index 3 with op 2 and offset 3 gives 0, which is stored as
                    // MAX_VALUE.
                    if (d.getIndex() == 0) {
                        d.setIndex(Integer.MAX_VALUE);
                    }
                    break;
                }
            }
            if (d == null) {
                Integer integer = (Integer) map.get(column_row);
                if (integer != null) {
                    d = new LocationDim(column_row, (byte) 0, integer);
                }
            }
            // Dims left at index 0 are dropped, so cc_location_columnrow_index returns 0 ("all")
            // for that cell.
            if (d != null && d.getIndex() != 0) {
                temp.add(d);
            }
        }
        return new ColumnRowLocation((LocationDim[]) temp.toArray(new LocationDim[temp.size()]));
    }

    /**
     * 通过定位条件来声明从BE寻找引用的子元素<br/>
     *
     * @param model
     *            模型
     * @param location
     *            定位对象
     * @param bottom_be_array
     *            带过滤属性的数组<br/>
     *            如果 null, 则按定位条件重新查找
     * @return array
     */
    private BE[] cc_be_array(List model, ColumnRowLocation location, BE[] bottom_be_array) {
        if (bottom_be_array != null) {
            if (location == ColumnRowLocation.ALL) {
                return bottom_be_array;
            }
            List cbe = new ArrayList();
            for (int ii = 0; ii < bottom_be_array.length; ii++) {
                BE tbe = bottom_be_array[ii];
                BE bi = tbe;
                boolean flag = true;
                // Walks up one step per model entry, from the second-to-last entry to the first,
                // because the last entry is the bottom cell itself. Each entry must be the source
                // cell of the current BE's left or up CE.
                for (int index = model.size() - 1 - 1; index >= 0; index--) { // c1
                    ColumnRow column_row = (ColumnRow) model.get(index);
                    BE o = null;
                    CE ce = null;
                    // Left is checked first, so when both parents come from the same cell the left
                    // one is followed.
                    if (bi.left != null) {
                        BE l_be = ((CE) bi.left).be_from;
                        if (l_be.get_ce_from().getColumn() == column_row.getColumn()
                                && l_be.get_ce_from().getRow() == column_row.getRow()) {
                            o = l_be;
                            ce = (CE) bi.left;
                        }
                    }
                    if (bi.up != null) {
                        BE u_be = ((CE) bi.up).be_from;
                        if (o == null && u_be.get_ce_from().getColumn() == column_row.getColumn()
                                && u_be.get_ce_from().getRow() == column_row.getRow()) {
                            o = u_be;
                            ce = (CE) bi.up;
                        }
                    }
                    bi = o;
                    CE[] be_ce_array = bi.ce_array;
                    // The CE that led here must sit at the requested 1-based position in ce_array,
                    // counted from the end when negative. 0 accepts any position, and an
                    // out-of-range index drops the BE. Example: with 4 CEs, -1 requires ces[3].
                    int index_extend = cc_location_columnrow_index(location, column_row);
                    if (index_extend == 0) // 对「全部」定位的 0 位元素
                    {
                    } else if (index_extend > 0
                            && index_extend <= be_ce_array.length) {
                        if (be_ce_array[index_extend - 1] != ce) {// 匹配不上游离
                            flag = false;
                            break;
                        }
                    } else if (index_extend < 0
                            && (index_extend + be_ce_array.length) >= 0) {
                        if (be_ce_array[be_ce_array.length + index_extend] != ce) {// 匹配不上游离
                            flag = false;
                            break;
                        }
                    } else { // 索引越界
                        flag = false;
                        break;
                    }
                } // c1
                if (flag) {
                    cbe.add(tbe);
                }
            }

            return (BE[]) cbe.toArray(new BE[cbe.size()]);

        }
        // Without a bottom array the walk goes downward. The first model cell picks CEs from all
        // its BEs, each later cell expands through the son BEs of those CEs, and the son BEs of
        // the last cell are returned.
        if (location == ColumnRowLocation.ALL) {
            return cc_be_list_all((ColumnRow) model.get(model.size() - 1));
        }
        List current_ce_array = null;
        for (int i = 0, j = model.size() - 1; i < j; i++) { // c1
            ColumnRow column_row = (ColumnRow) model.get(i);
            int index_extend = cc_location_columnrow_index(location, column_row);
            if (current_ce_array == null) {
                current_ce_array = cc_ce_array_all(column_row, index_extend);
            } else {
                List the = new ArrayList();
                for (int ii = 0, ji = current_ce_array.size(); ii < ji; ii++) {// c2
                    CE ce_ii = (CE) current_ce_array.get(ii);
                    List bes = ce_ii.bring_son_be_list(calculator, column_row);
                    for (int k = 0, l = bes.size(); k < l; k++) { // c3
                        BE bek = (BE) bes.get(k);
                        CE[] ces = bek.cc_ce_array(calculator);
                        // 0代表全部
                        if (index_extend == 0) {
                            the.addAll(Arrays.asList(ces));
                        } else if ((index_extend > 0) && (index_extend <= ces.length)) {
                            the.add(ces[index_extend - 1]);
                        } else if ((index_extend < 0)
                                && (index_extend + ces.length >= 0)) { // 索引为负
                            the.add(ces[index_extend + ces.length]);
                        }
                        // endof if
                    } // endof c3
                } // endof c2
                current_ce_array = the;
            } // endof if
        }// endof c1

        ColumnRow column_row = (ColumnRow) model.get(model.size() - 1);
        // A model of one cell skips the loop, so all BEs of that cell are returned.
        if (current_ce_array == null) {
            return cc_be_list_all(column_row);
        }
        List the = new ArrayList();
        for (int i = 0, j = current_ce_array.size(); i < j; i++) {
            CE ce_i = (CE) current_ce_array.get(i);
            the.addAll(ce_i.bring_son_be_list(calculator, column_row));
        }
        return (BE[]) the.toArray(new BE[the.size()]);
    }

    private static int cc_location_columnrow_index(ColumnRowLocation location, ColumnRow column_row) {
        LocationDim ds[] = location.getDims();
        for (int i = 0; i < ds.length; i++) {
            if (ds[i].getColumnrow().equals(column_row)) {
                return ds[i].getIndex();
            }
        }
        // A cell without a dim counts as 0, meaning all positions.
        return 0;
    }

    private BE[] cc_be_list_all(ColumnRow column_row) {
        return getBEB5BEB2D(column_row, false).get_be_array();
    }

    private List cc_ce_array_all(ColumnRow column_row, int index_extend) {
        List the = new ArrayList();
        BE[] bes = getBEB5BEB2D(column_row, false).get_be_array();
        for (int i = 0, j = bes.length; i < j; i++) {
            BE bei = bes[i];
            CE[] ces = bei.cc_ce_array(calculator);
            // 0代表全部
            if (index_extend == 0) {
                the.addAll(Arrays.asList(ces));
            } else if (index_extend > 0 && index_extend <= ces.length) {
                the.add(ces[index_extend - 1]);
            } else if (index_extend < 0
                    && (index_extend + ces.length >= 0)) { // 索引为负
                the.add(ces[index_extend + ces.length]);
            }
            // endof if
        }
        return the;
    }

    /**
     * The calculator must hold a LinkedList under BE_CC_LIST. Its last element is the innermost
     * BE, and an empty list means there is none.
     */
    private BE current_cc_BE() {
        LinkedList lil = (LinkedList) calculator.getAttribute(BE_CC_LIST);
        if (lil.size() > 0) {
            return (BE) lil.getLast();
        }
        return null;
    }

    private CE current_cc_CE() {
        LinkedList lil = (LinkedList) calculator.getAttribute(CUR_CE_LIST);
        if (lil.size() > 0) {
            return (CE) lil.getLast();
        }
        return null;
    }

    private Box current_cc_Box() {
        // Box lookup takes row before column.
        ColumnRow tcr = calculator.getCurrentColumnRow();
        if (tcr == null) {
            return null;
        }
        return boxer2D.getBox(tcr.getRow(), tcr.getColumn());
    }

    private Object resolveAnDSColumn(String td_name, TableDataColumn dsc) {
        TableData td = __name2TableData(td_name);
        try {
            // A missing data set, one with no columns or no rows, or one whose counts cannot be
            // read yields null.
            if (td == null || td.getColumnCount() == 0 || td.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
        // With no current BE this gives an empty array, so the result is null. The full row range
        // is used only when a BE exists but no ancestor draws from td.
        int[] rows = resolveBETableData(current_cc_BE(), td);
        if (rows == null) {
            try {
                rows = IntList.range(td.getRowCount());
            } catch (TableDataException e) {
                rows = new int[0];
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        int col = TableDataColumn.getColumnIndex(dsc, td, calculator); /* 数据集 ref 对应的列号*/
        Object _v[] = new Object[rows.length];
        for (int j = 0; j < rows.length; j++) {
            try {
                _v[j] = td.getValueAt(rows[j], col);
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // Zero rows give null, one row gives the bare value, and more give an FArray. A failed
        // read leaves null in its slot.
        if (_v.length == 0) { // 空数占位
            return null;
        } else if (_v.length == 1) {
            return _v[0];
        }
        return new FArray(_v);
    }

    /**
     * 解析行号列表
     * 
     * @param be
     *            条目
     * @param td
     *            数据集
     * @return 返回对应的所有行
     */
    private int[] resolveBETableData(BE be, TableData td) {
        if (be == null) {
            return new int[0];
        }
        int rows[];
        // be must be a BE_Extend. Rows come from the nearest ancestor whose source is this same td
        // instance, compared by identity. Left is tried first, and up only when left gives null.
        if (((BE_Extend) be).beb.sourceTableData == td) {
            return ((BE_Extend) be).rows;
        } else {
            rows = resolveCETableData((CE) be.left, td);
            if (rows == null) {
                rows = resolveCETableData((CE) be.up, td);
            }
            return rows;
        }
    }

    // Get rows
    private int[] resolveCETableData(CE ce, TableData td) {
        // A CE that isn't a CE_Extend ends the search on that branch with null.
        if (!(ce instanceof CE_Extend)) {
            return null; // 不一定所有的CE都含有行号
        }
        int[] rows;
        if (ce.be_from.beb.sourceTableData == td) {
            return ((CE_Extend) ce).rows;
        } else {
            rows = resolveBETableData(ce.be_from, td);
        }
        return rows;
    }

    /**
     * Resolves against the box target's ancestor indices. With no box or no target, the map is
     * empty.
     */
    private CE[] resolveBoxColumnRow(Box box, ColumnRow column_row) {
        Map map = new HashMap();
        if (box != null) {
            CE tce = box.location_tar();
            if (tce != null) {
                cc_ce_location(tce, map);
            }
        }
        return resolveColumnRow(column_row, map);
    }

    /**
     * A null or empty array gives false. The result is true as soon as any CE's box cell has DEL
     * set to Boolean.TRUE.
     */
    private static boolean isDeleted_of_ce_array(CE[] bic) {
        int cc = bic == null ? 0 : bic.length;
        for (int i = 0; i < cc; i++) {
            if (Boolean.TRUE.equals(bic[i].box.cellElement.getAttribute(CellElementAttribute.DEL))) {
                return true;
            }
        }
        return false;
    }
}
