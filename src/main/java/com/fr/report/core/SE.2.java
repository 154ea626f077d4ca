package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.KTV;
import com.fr.base.core.list.IntList;
import com.fr.chart.core.ChartPainter;
import com.fr.chart.core.ChartUtils;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.ReportChartData;
import com.fr.data.impl.RowsTableData;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * This Element Extend
 * 扩展从这里开始,要对ColumnSpan和RowSpan进行有效合理的计算
 */
public final class SE {
    private WorkSheet report;

    private Calculator calculator;

    private Map parameterMap;

    //组件扩展谱系.I<->J
    private FamilyMember[/*I*/][/*J*/] genealogy;

    private BE_BESet_M be_relation;

    // 计算器中保存当前正在计算的CE列表的属性键
    private static final Object CUR_CE_LIST = new Object();

    /**
     * 列引子: 原始列号 oi 对应扩展后的列号 i
     */
    private static final class BoxC {
        int i = 0;

        int oi = 0;

        BoxC(int oi, int i) {
            this.oi = oi;
            this.i = i;
        }

        public String toString() {
            return "COL:[" + oi + "->" + i + "]";
        }
    }

    /**
     * 由行引子和列引子确定位置的格子
     */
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

        public abstract CellElement baseCellElement(int column, int row);

        public abstract Object cc_box_cv();

        public String toString() {
            return "Box[" + ColumnRow.valueOf(box_column.i, box_row.i) + "]";
        }
    }

    /**
     * 单元格扩展
     */
    private static final class CE_Extend extends CE {
        //数据源中对应的行号
        int[] rows;

        CE_Extend(int[] rows, Object obj, BE be_from) {
            super(obj, be_from);
            this.rows = rows;
        }

        public String toString() {
            return "CE:" + be_from.beb.columnrow_from() + "<" + hashCode() + ">";
        }
    }

    /**
     * 引子扩展
     */
    private static final class BE_Extend extends BE {
        //数据源中对应的行号
        int[] rows;

        BE_Extend(PE left, PE up) {
            super(left, up);
        }

        protected CE[] __cc_ce_array(Calculator calculator) {
            Object value = get_ce_from().getValue();
            SE attribute = (SE) calculator.getAttribute(CUR_SE);

            if (value instanceof DSColumn) {
                return attribute.dealWithBEDSColumn(this, (DSColumn) value);
            } else if (value instanceof SubReport) {
                return attribute.dealWithSubReport(this, (SubReport) value);
            } else {
                return attribute.dealWithBENormal(this, value);
            }
        }

        public String toString() {
            return "BE_Extend:" + beb.columnrow_from() + "<" + hashCode() + ">";
        }
    }

    /**
     * 基础扩展单元
     */
    private interface PE {
    }

    /**
     * Evaluates the formula once per CE and stores the result in ce.obj. The CE sits on the
     * CUR_CE_LIST list while its formula runs. The row namespace exists only when the CE has
     * source rows and its BEB has source table data, and it uses the first row. On UtilEvalError
     * the CE keeps its old value and only a warning is logged.
     */
    private CE_Extend[] dealWith_ce_array_formula(CE_Extend[] ces, String formula) {
        LinkedList ceList = (LinkedList) calculator.getAttribute(CUR_CE_LIST);
        for (int i = 0; i < ces.length; i++) {
            CE_Extend ce = ces[i];
            ceList.add(ce);
            // 有数据源行时, 在该行的名字空间中计算公式
            SingleRowNameSpace nameSpace = null;
            if (ce.rows != null && ce.rows.length > 0 && ce.be_from.beb.sourceTableData != null) {
                nameSpace = new SingleRowNameSpace(ce.be_from.beb.sourceTableData, ce.rows[0], ce.obj);
                calculator.pushNameSpace(nameSpace);
            }
            try {
                ce.obj = calculator.eval(formula);
            } catch (UtilEvalError e) {
                String message = "error happens at calculate formula\nformula expression is " + formula
                        + "\nerror message is " + e.getMessage();
                FRContext.getLogger().log(Level.WARNING, message, e);
            }
            // Removing the namespace before popping the list keeps the push and pop order
            // balanced, so the next CE never sees this CE's row.
            if (nameSpace != null) {
                calculator.removeNameSpace(nameSpace);
            }
            ceList.removeLast();
        }
        return ces;
    }

    /**
     * The formula is evaluated without the first character of its content. Any failure is rethrown
     * with the cell and expression, unlike the per-CE path, which only logs. A non-array result on
     * a formula kept for the web goes into a clone, so the shared Formula is not changed. If
     * cloning fails, the bare result is used instead.
     */
    private CE[] dealWithBENormal(BE_Extend extend, Object value) {
        if (value instanceof Formula) {
            String content = ((Formula) value).getContent();
            Object result;
            try {
                result = calculator.eval(content.substring(1));
            } catch (Exception e) {
                String message = "error happens at calculating formula\ncell is " + extend.get_ce_from()
                        + "\nformula expression is " + content + "\nerror message is " + e.getMessage();
                throw new RuntimeException(message, e);
            }
            if (((Formula) value).isReserveInWeb() && !(result instanceof FArray)) {
                try {
                    value = ((Formula) value).clone();
                    ((Formula) value).setResult(result);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    value = result;
                }
            } else {
                value = result;
            }
        }
        // With no earlier CEs, each array element gets one new CE. An empty array still yields one
        // CE holding Primitive.NULL, so the BE keeps a position. Earlier CEs are updated in place
        // only when the lengths match. Otherwise only the first takes element 0 and loses its
        // rows, and the rest keep their old values.
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            // An existing ce_array must have been created as a CE_Extend[], or this cast throws.
            CE_Extend[] ce_array = (CE_Extend[]) extend.ce_array;
            if (ce_array == null) {
                int length = array.length();
                CE[] ces = new CE[length];
                for (int i = 0; i < length; i++) {
                    ces[i] = new CE(array.elementAt(i), extend);
                }
                if (ces.length == 0) {
                    ces = new CE[]{new CE(Primitive.NULL, extend)};
                }
                return ces;
            }
            if (ce_array.length == array.length()) {
                for (int i = 0; i < ce_array.length; i++) {
                    ce_array[i].obj = array.elementAt(i);
                }
            } else if (ce_array.length > 0 && array.length() > 0) {
                ce_array[0].obj = array.elementAt(0);
                ce_array[0].rows = new int[0];
            }
            return ce_array;
        }
        // A single value becomes one CE that carries this BE's source rows.
        return new CE[]{new CE_Extend(extend.rows, value, extend)};
    }

    /**
     * A null subreport yields null. Parameter formulas are evaluated like cell formulas, and a
     * failure is rethrown. A null parameter array counts as none, and a repeated key keeps its
     * last value.
     */
    private CE[] dealWithSubReport(BE_Extend extend, SubReport subReport) {
        if (subReport == null) {
            return null;
        }
        Map parameters = new HashMap<>();
        KTV[] parameterKTVS = subReport.getParameterKTVS();
        for (int i = 0; i < (parameterKTVS == null ? 0 : parameterKTVS.length); i++) {
            KTV ktv = parameterKTVS[i];
            String key = ktv.getKey();
            Object realValue = ktv.getRealValue();
            if (realValue instanceof Formula) {
                String content = ((Formula) realValue).getContent();
                try {
                    realValue = calculator.eval(content.substring(1));
                } catch (Exception e) {
                    String message = "error happens at calculating formula\ncell is " + extend.get_ce_from()
                            + "\nformula expression is " + content + "\nerror message is " + e.getMessage();
                    throw new RuntimeException(message, e);
                }
            }
            parameters.put(key, realValue);
        }
        // 继承父报表的参数, 子报表自身的参数优先
        if (subReport.isExtendOwnerParameters()) {
            for (Map.Entry entry : (Set<Map.Entry>) parameterMap.entrySet()) {
                if (!parameters.containsKey(entry.getKey())) {
                    parameters.put(entry.getKey(), entry.getValue());
                }
            }
        }
        SubReport executed = subReport.execute(report, parameters);
        return new CE[]{new CE_Extend(extend.rows, executed, extend)};
    }

    /**
     * The painter is cloned so the model, title and data set for this box do not alter the
     * template. If cloning fails, the shared painter itself is changed. A title formula that fails
     * to evaluate shows its raw content.
     */
    private ChartPainter dealWithChartPainter(Box box, ChartPainter painter) {
        if (painter == null) {
            return null;
        }
        try {
            painter = (ChartPainter) painter.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        painter.setModel(1);
        if (painter.getTitle() != null && painter.getTitle().getTextObject() instanceof Formula) {
            String content = ((Formula) painter.getTitle().getTextObject()).getContent();
            Object title;
            try {
                title = calculator.eval(content.substring(1));
            } catch (UtilEvalError e) {
                String message = "error happens at calculate formula\nformula expression is " + content
                        + "\nerror message is " + e.getMessage();
                FRContext.getLogger().log(Level.WARNING, message, e);
                title = content;
            }
            painter.getTitle().setText(title.toString());
        }
        FilterDefinition definition = painter.getDefinition();
        if (definition instanceof ChartDataDefinition) {
            ChartDataDefinition chartDefinition = (ChartDataDefinition) definition;
            TableData tableData = chartDefinition.getTableData();
            // A named data set is cut down to the rows of the box's target CE. Without a box every
            // row is kept. If the row count fails, no rows are kept.
            if (tableData instanceof NameTableData) {
                TableData data = __name2TableData(((NameTableData) tableData).getName());
                int[] rows = new int[0];
                if (box != null) {
                    rows = cc_ce_source(box.location_tar(), data);
                } else {
                    try {
                        rows = IntList.range(data.getRowCount());
                    } catch (TableDataException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
                chartDefinition.setTableData(new RowsTableData(data, rows));
            }
        } else if (definition instanceof ReportDataDefinition) {
            ReportDataDefinition reportDefinition = (ReportDataDefinition) definition;
            Box[] categoryBoxes = parseString2BoxArray(reportDefinition.getCategoryNameString(), box);
            Box[] seriesNameBoxes = parseString2BoxArray(reportDefinition.getSeriesNameString(), box);
            Box[] seriesValueBoxes = parseString2BoxArray(reportDefinition.getSeriesValueString(), box);
            Object[] categories = new Object[categoryBoxes.length];
            for (int i = 0; i < categoryBoxes.length; i++) {
                Object value = categoryBoxes[i].cc_box_cv();
                // A Formula shows its computed result when it has one, otherwise the Formula
                // object itself.
                if (value instanceof Formula && ((Formula) value).getResult() != null) {
                    value = ((Formula) value).getResult();
                }
                categories[i] = value;
            }
            Object[] seriesNames = new Object[seriesNameBoxes.length];
            for (int i = 0; i < seriesNameBoxes.length; i++) {
                Object value = seriesNameBoxes[i].cc_box_cv();
                if (value instanceof Formula && ((Formula) value).getResult() != null) {
                    value = ((Formula) value).getResult();
                }
                seriesNames[i] = value;
            }
            // 系列值按行分组, 每行一组
            List rowValues = new ArrayList<>();
            int currentRow = -1;
            List values = null;
            for (int i = 0; i < seriesValueBoxes.length; i++) {
                Box valueBox = seriesValueBoxes[i];
                int row = valueBox.getRow();
                if (row != currentRow) {
                    if (values != null) {
                        rowValues.add(values.toArray());
                    }
                    values = new ArrayList<>();
                    currentRow = row;
                }
                Object value = valueBox.cc_box_cv();
                if (value instanceof Formula && ((Formula) value).getResult() != null) {
                    value = ((Formula) value).getResult();
                }
                values.add(value);
            }
            if (values != null) {
                rowValues.add(values.toArray());
            }
            Object[][] seriesValues = (Object[][]) rowValues.toArray(new Object[rowValues.size()][]);
            painter.setChartData(new ReportChartData(categories, seriesNames, seriesValues,
                    reportDefinition.getSeriesPos()));
        }
        return painter;
    }

    /**
     * A null string yields no boxes. A Set merges boxes resolved more than once, and since its
     * order is arbitrary the result is sorted by row, then column.
     */
    private Box[] parseString2BoxArray(String columnRows, Box box) {
        if (columnRows == null) {
            return new Box[0];
        }
        ColumnRow[] rows = ChartUtils.convertStringToColumnRow(columnRows);
        Set boxSet = new HashSet<>();
        for (int i = 0; i < rows.length; i++) {
            boxSet.addAll(Arrays.asList(resolveBoxColumnRowBoxArray(box, rows[i])));
        }
        Box[] boxes = (Box[]) boxSet.toArray(new Box[boxSet.size()]);
        // 先按行, 再按列排序
        Arrays.sort(boxes, new Comparator() {
            public int compare(Object o1, Object o2) {
                Box first = (Box) o1;
                Box second = (Box) o2;
                int diff = first.getRow() - second.getRow();
                return diff != 0 ? diff : first.getColumn() - second.getColumn();
            }
        });
        return boxes;
    }

    /**
     * The passes must stay in this order. Copies are built while be_relation still reports each
     * BE's posterity. Only then are the old sons deleted. Copies are grouped by source cell across
     * all bes, so each cell's BEB gets one array holding them all.
     */
    private void refresh_be_array_relation(BE[] bes) {
        Map cellSonMap = new HashMap<>();
        for (int i = 0; i < bes.length; i++) {
            refresh_be_relation(bes[i], cellSonMap);
        }
        for (int i = 0; i < bes.length; i++) {
            be_relation.delete_sons(bes[i]);
        }
        for (Map.Entry entry : (Set<Map.Entry>) cellSonMap.entrySet()) {
            CellElement cell = (CellElement) entry.getKey();
            List sons = (List) entry.getValue();
            BEB beb = getBEB5BEB2D(cell.getColumn(), cell.getRow(), true);
            if (beb != null) {
                beb.set_be_array((BE[]) sons.toArray(new BE[sons.size()]));
            }
        }
    }

    /**
     * Each descendant of be is copied once per CE of be, so copy i belongs under CE i. For
     * example, 3 CEs and 2 descendants give 3 copies of each. The entry for be itself holds its CE
     * array, not a BE[], so the loop below skips it. If a clone fails, that slot reuses the
     * descendant itself.
     */
    private void refresh_be_relation(BE be, Map cellSonMap) {
        // 每个后代按 be 的 CE 个数复制一份
        Map cloneMap = new HashMap<>();
        cloneMap.put(be, be.ce_array);
        Set posterity = be_relation.posterity(be);
        int length = be.ce_array.length;
        for (BE descendant : (Set<BE>) posterity) {
            BE[] clones = new BE[length];
            for (int i = 0; i < length; i++) {
                try {
                    clones[i] = (BE) descendant.clone();
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    clones[i] = descendant;
                }
            }
            cloneMap.put(descendant, clones);
            CellElement cell = descendant.get_ce_from();
            List sons = (List) cellSonMap.get(cell);
            if (sons == null) {
                sons = new ArrayList<>();
                cellSonMap.put(cell, sons);
            }
            sons.addAll(Arrays.asList(clones));
        }
        for (Map.Entry entry : (Set<Map.Entry>) cloneMap.entrySet()) {
            BE key = (BE) entry.getKey();
            Object value = entry.getValue();
            if (!(value instanceof BE[])) {
                continue;
            }
            refresh_parent_relation(key.left, key, (BE[]) value, cloneMap, true);
            refresh_parent_relation(key.up, key, (BE[]) value, cloneMap, false);
        }
    }

    /**
     * Pairs replacer i with copy i of the parent, which relies on both arrays having the CE count
     * of the same root BE. A CE parent only swaps be for the replacers. A parent that was not
     * copied loses be and gains every replacer as a son.
     */
    private void refresh_parent_relation(PE parent, BE be, BE[] replacers, Map cloneMap, boolean isLeft) {
        if (parent == null) {
            return;
        }
        if (parent instanceof CE) {
            ((CE) parent).replace_son_be(be, replacers);
            return;
        }
        BE parentBE = (BE) parent;
        PE[] parentCopies = (PE[]) cloneMap.get(parentBE);
        if (parentCopies != null) {
            be_relation.delete_sons(parentBE);
            for (int i = 0; i < replacers.length; i++) {
                PE parentCopy = parentCopies[i];
                BE replacer = replacers[i];
                if (isLeft) {
                    replacer.left = parentCopy;
                } else {
                    replacer.up = parentCopy;
                }
                if (parentCopy instanceof CE) {
                    ((CE) parentCopy).store_son_be(replacer);
                }
            }
            // parentCopies is a BE[] only when the parent is a copied descendant. When the parent
            // is the root BE, the copies are its CEs and were linked by store_son_be above.
            if (parentCopies instanceof BE[]) {
                for (int i = 0; i < replacers.length; i++) {
                    be_relation.push_son((BE) parentCopies[i], replacers[i]);
                }
            }
        } else {
            be_relation.remove_son_be(parentBE, be);
            for (int i = 0; i < replacers.length; i++) {
                be_relation.push_son(parentBE, replacers[i]);
            }
        }
    }

    /**
     * Floors are expanded from height 0 upward, so every parent's boxes exist before its children
     * look them up through be_row and be_column.
     */
    private void ex(Boxer2D boxer) {
        HashMap rectMap = new HashMap<>();
        List[] floors = cc_genealogy_hi(rectMap);
        for (int i = 0; i < floors.length; i++) {
            ex_cc_floor(floors[i], rectMap, boxer);
        }
    }

    private void ex_cc_floor(List floor, Map rectMap, Boxer2D boxer) {
        List topToBottomList = new ArrayList<>();
        List leftToRightList = new ArrayList<>();
        List steadyList = new ArrayList<>();
        int size = floor.size();
        for (int i = 0; i < size; i++) {
            FamilyMember member = (FamilyMember) floor.get(i);
            List targetList;
            switch (member.current.getCellExpandAttr().getDirection()) {
                case 0:
                    targetList = topToBottomList;
                    break;
                case 1:
                    targetList = leftToRightList;
                    break;
                default:
                    targetList = steadyList;
                    break;
            }
            BE[] bes = getBEB5BEB2D(member.current.getColumn(), member.current.getRow(), false).get_be_array();
            Map locationMap = new HashMap<>();
            Rect rect = (Rect) rectMap.get(member);
            // Each BE is placed relative to its parent's box, and the member's rectangle corners
            // are mapped the same way.
            for (int j = 0; j < bes.length; j++) {
                BE be = bes[j];
                BoxC column = be_column(be, member.current.getColumn(), boxer);
                BoxR row = be_row(be, member.current.getRow(), boxer);
                DyRectCEList rectCEList = (DyRectCEList) locationMap.get(ColumnRow.valueOf(column.i, row.i));
                if (rectCEList == null) {
                    rectCEList = new DyRectCEList(column, row, be_column(be, rect.left, boxer),
                            be_row(be, rect.top, boxer), be_column(be, rect.right, boxer),
                            be_row(be, rect.bottom, boxer));
                    locationMap.put(ColumnRow.valueOf(column.i, row.i), rectCEList);
                    targetList.add(rectCEList);
                } else {
                    // A second BE at an occupied location adds its CEs to the existing list
                    // instead of creating a new entry.
                    System.out.println("Warning: ex_cc_floor, duplecate location");
                }
                rectCEList.push_ce_array(be.ce_array);
            }
        }
        // Top-to-bottom cells expand first, then left-to-right, then those with any other
        // direction.
        ex_t2b(topToBottomList, boxer);
        ex_l2r(leftToRightList, boxer);
        ex_steady(steadyList, boxer);
    }

    private List[] cc_genealogy_hi(Map rectMap) {
        List floors = new ArrayList<>();
        HashMap heightMap = new HashMap<>();
        int length = genealogy.length;
        for (int i = 0; i < length; i++) {
            for (FamilyMember member : genealogy[i]) {
                if (member != null) {
                    cc_member_hi(member, heightMap, floors);
                    cc_member_rect(member, rectMap);
                }
            }
        }
        return (List[]) floors.toArray(new List[floors.size()]);
    }

    /**
     * The rectangle covers the cell with inclusive bounds, from column to column + span - 1. A
     * cell at column 2 with span 2 covers 2..3. It is then widened by every son's rectangle and
     * memoized.
     */
    private Rect cc_member_rect(FamilyMember member, Map rectMap) {
        Rect cached = (Rect) rectMap.get(member);
        if (cached != null) {
            return cached;
        }
        // 自身区域与所有子孙区域的并集
        CellElement current = member.current;
        Rect rect = new Rect(current.getColumn(), current.getRow(), current.getColumn() + current.getColumnSpan() - 1,
                current.getRow() + current.getRowSpan() - 1);
        List sons = member.sons;
        int sonCount = sons == null ? 0 : sons.size();
        for (int i = 0; i < sonCount; i++) {
            rect.union(cc_member_rect((FamilyMember) sons.get(i), rectMap));
        }
        rectMap.put(member, rect);
        return rect;
    }

    /**
     * Height is 0 for a member with no parents, otherwise one more than the higher parent. For
     * example, parents at 1 and 3 give 4. The cache makes each member join exactly one floor once.
     */
    private int cc_member_hi(FamilyMember member, Map heightMap, List floors) {
        Integer cached = (Integer) heightMap.get(member);
        if (cached != null) {
            return cached;
        }
        // 层级 = 左父格与上父格层级的最大值 + 1
        int height = 0;
        if (member.leftParent != null) {
            height = Math.max(height, cc_member_hi(member.leftParent, heightMap, floors) + 1);
        }
        if (member.upParent != null) {
            height = Math.max(height, cc_member_hi(member.upParent, heightMap, floors) + 1);
        }
        heightMap.put(member, new Integer(height));
        // Adds empty floors until index height exists.
        while (floors.size() <= height) {
            floors.add(new ArrayList());
        }
        ((List) floors.get(height)).add(member);
        return height;
    }

    /**
     * The parent box comes from the left parent, else the up parent, and both must be CEs by now.
     * Without one, the expanded row equals the original row. Below the parent, the search starts
     * at i + (row - oi) and scans down. For example, a parent with oi 2 at i 5 and row 4 start at
     * index 7. The first BoxR whose oi equals row is returned. If none matches, the row at the
     * original index is used.
     */
    private BoxR be_row(BE be, int row, Boxer2D boxer) {
        int index = row;
        Box box = null;
        if (be.left != null) {
            box = ((CE) be.left).box;
        }
        if (box == null && be.up != null) {
            box = ((CE) be.up).box;
        }
        // 以父格所在的行为基准, 查找原始行号为 row 的行
        if (box != null) {
            BoxR box_row = box.box_row;
            if (row == box_row.oi) {
                index = box_row.i;
            } else {
                if (row > box_row.oi) {
                    int j = box_row.i + (row - box_row.oi);
                    int size = boxer.rows.size();
                    for (; j < size; j++) {
                        BoxR candidate = (BoxR) boxer.rows.get(j);
                        if (candidate.oi == row) {
                            index = candidate.i;
                            return (BoxR) boxer.rows.get(index);
                        }
                    }
                    return (BoxR) boxer.rows.get(index);
                }
                // Above the parent, the search scans upward from i - (oi - row). The index stays
                // at the original row if nothing matches.
                if (row < box_row.oi) {
                    for (int j = box_row.i - (box_row.oi - row); j >= 0; j--) {
                        BoxR candidate = (BoxR) boxer.rows.get(j);
                        if (candidate.oi == row) {
                            index = candidate.i;
                            break;
                        }
                    }
                }
            }
        }
        return (BoxR) boxer.rows.get(index);
    }
}
