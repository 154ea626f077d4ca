package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.cellElement.core.SelectCount;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.UtilEvalError;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Runs a WorkSheet. It links each cell to its left and up parents, calculates every cell into CEs,
 * lays them into a Boxer2D and returns the resulting report.
 */
public final class SE {

    private static final class CEComparableComparator implements Comparator {
        private Comparator comparator = null;
        private int order = 1;

        public CEComparableComparator(Comparator comparator, int order) {
            this.comparator = comparator;
            this.order = order;
        }

        public int compare(Object o1, Object o2) {
            if(o1 instanceof CEComparable && o2 instanceof CEComparable) {
                CEComparable c1 = (CEComparable)o1;
                CEComparable c2 = (CEComparable)o2;

                int i;
                if(comparator == null) {
                    i = ComparatorUtils.compare(c1.comparable, c2.comparable);
                } else {
                    i = comparator.compare(c1.comparable, c2.comparable);
                }
                // order 1 keeps the natural comparison and any other value reverses it. A null
                // comparator falls back to ComparatorUtils.compare on the raw sort values.
                return order == 1 ? i : 0 - i;
            } else {
                // Anything that is not a CEComparable compares as equal, so a stray element leaves
                // the order of its neighbours unchanged.
                return 0;
            }
        }
    }

    private static final class CEComparable {
        private CE_Extend ce;
        private Object comparable;

        public CEComparable(CE_Extend ce, Object comparable) {
            this.ce = ce;
            this.comparable = comparable;
        }
    }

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

        public abstract CellElement baseCellElement(int cur_col, int cur_row);

        public abstract Object cc_box_cv();

        public String toString() {
            return new StringBuffer()
                .append("Box[")
                .append(ColumnRow.valueOf(this.box_column.i, this.box_row.i))
                .append("]")
                .toString();
        }
    }

    /**
     * Maps each BE to the set of BEs whose left or up parent it is.
     */
    private static final class BE_BESet_M {
        private Map relations = new HashMap();

        // all descendants of be, direct and indirect
        private Set posterity(BE be) {
            // The recursion has no visited check, so it only ends while the relations stay
            // acyclic.
            Set sons = new HashSet();
            Set son_bes = (Set)relations.get(be);
            if(son_bes == null) {
                return sons;
            }
            sons.addAll(son_bes);
            for(Iterator iterator = son_bes.iterator(); iterator.hasNext();) {
                BE son_be = (BE)iterator.next();
                sons.addAll(posterity(son_be));
            }
            return sons;
        }

        private void push_son(BE be, BE be_son) {
            if(be==null) {
                return;
            }
            Set sons = (Set)relations.get(be);
            if(sons == null) {
                sons = new HashSet();
                relations.put(be, sons);
            }
            sons.add(be_son);
        }

        private void delete_sons(BE be) {
            if(be==null) {
                return;
            }
            relations.remove(be);
        }

        private void remove_son_be(BE be, BE be_son) {
            if(be==null) {
                return;
            }
            Set sons = (Set)relations.get(be);
            if(sons != null) {
                sons.remove(be_son);
            }
        }
    }

    /**
     * rows holds the source row indices behind this CE's value, and is empty when the group was
     * empty.
     */
    private static final class CE_Extend extends CE {
        int[] rows;
        CE_Extend(int[] rows, Object obj, BE be_v) {
            super(obj, be_v);
            this.rows = rows;
        }
        
        public String toString() {
            return "CE:" + be_from.beb.columnrow_from() +
                "<" + hashCode() + ">";
        }
    }
    
    private static final class BE_Extend extends BE {
        int[] rows;
        
        BE_Extend(PE pe_host, PE pe_v) {
            super(pe_host, pe_v);
        }
        
        protected CE[] __cc_ce_array(Calculator calculator) {
            Object o = get_ce_from().getValue();
            SE attribute = (SE)calculator.getAttribute(SE.CUR_SE);
            if(o instanceof DSColumn) {
                return attribute.dealWithBEDSColumn(this, (DSColumn)o);
            } else if(o instanceof SubReport) {
                return attribute.dealWithSubReport(this, (SubReport)o);
            } else {
                return attribute.dealWithBENormal(this, o);
            }
        }

        public String toString() {
            return "BE_Extend:" + beb.columnrow_from() +
                "<" + hashCode() + ">";
        }
    }
    
    private WorkSheet report;
    private Calculator calculator;
    private Map parameterMap;
    
    private int rowCount;
    private int columnCount;
    
    private FamilyMember[][] genealogy;
    private BEB[][] be_beb_2D;
    private BE_BESet_M be_relation;
    private boolean[][] states;
    private Boxer2D boxer2D;
    private List executing_columnrow_list = new ArrayList();

    // turns a range into the comma separated list of the boxes its cells ended up in
    private ExTool ex_tool = new ExTool() {
        // Cells that end up in the same box are listed once, in first-seen order, for example
        // "A1,A3".
        public String ex(ColumnRowRange range) {
            CE[] ce_array = SE.this.resolveColumnRowRange(range);
            List box_list = new ArrayList();
            for(int i=0; i < ce_array.length; i++) {
                Box box = ce_array[i].box;
                if(box != null && !box_list.contains(box)) {
                    box_list.add(box);
                }
            }
            StringBuffer buffer = new StringBuffer();
            int size = box_list.size();
            for(int i=0; i < size; i++) {
                Box box = (Box)box_list.get(i);
                buffer.append(ColumnRow.valueOf(box.getColumn(), box.getRow()));
                if(i != size - 1) {
                    buffer.append(',');
                }
            }
            return buffer.toString();
        }
    };

    private static final Object CUR_SE = new Object();
    private static final Object BE_CC_LIST = new Object();
    private static final Object BE_CC_SET = new Object();
    private static final Object CUR_CE_LIST = new Object();

    public static void main(String[] args) {
        testBoxer2D();
    }

    private static void testBoxer2D() {
        Boxer2D boxer = (new SE(null, null)).new Boxer2D(3, 4);
        boxer.__nail(new CE[0], 1, 3);
        System.out.println(boxer.insertRows(1, new FT[0]));
        System.out.println(boxer.insertRows(1, new FT[] {new FT(1, 2)}));
        System.out.println(boxer.insertColumns(1, new FT[] {new FT(1, 2), new FT(1, 2), new FT(1, 2)}));
        System.out.println(boxer.insertColumns(7, new FT[] {new FT(7, 9), new FT(7, 9)}));
    }

    public SE(WorkSheet report, Map parameterMap) {
        this.report = report;
        this.parameterMap = parameterMap;
        calculator = new Calculator(report);
        // These attribute keys let code holding only the calculator reach this SE and the shared
        // BE and CE lists. BE_Extend.__cc_ce_array uses CUR_SE, and the sort step uses
        // CUR_CE_LIST.
        calculator.setAttribute(CUR_SE, this);
        calculator.setAttribute(BE_CC_SET, new HashSet());
        calculator.setAttribute(BE_CC_LIST, new LinkedList());
        calculator.setAttribute(CUR_CE_LIST, new LinkedList());
        // Parameters of every table data are set before any cell is calculated.
        for(Iterator iterator = this.report.getTableDataNameIterator(); iterator.hasNext();) {
            __setParameterValues(this.report.getTableData((String)iterator.next()).getParameters());
        }
        try {
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch(Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        calculator.pushNameSpace(new LNS(report.getNameSpace()));
        calculator.pushNameSpace(new ParameterMapNameSpace(parameterMap));
    }

    public Report execute(boolean dealAutomatical) {
        FRCoreContext.recordCalculator(calculator);
        SheetUtils.calculateDefaultParent(this.report);
        buildGenealogy();
        rowCount = this.report.getRowCount();
        columnCount = this.report.getColumnCount();
        // Float elements can reach past the last cell, so the grid is widened to cover them.
        // points[0] holds the last column and row as indices; adding 1 turns them into counts. For
        // example, a float ending at column index 7 makes columnCount at least 8.
        for(Iterator iterator = this.report.floatIterator(); iterator.hasNext();) {
            FloatElement floatElement = (FloatElement)iterator.next();
            Point[] points = ReportHelper.calculateLastColumnAndRowOfFloatElement(this.report, floatElement);
            columnCount = Math.max(columnCount, points[0].x + 1);
            rowCount = Math.max(rowCount, points[0].y + 1);
        }
        be_beb_2D = new BEB[rowCount][columnCount];
        be_relation = new BE_BESet_M();
        for(int i=0; i < genealogy.length; i++) {
            FamilyMember[] members = genealogy[i];
            for(int j=0; j < members.length; j++) {
                initBEB(members[j]);
            }
        }
        states = new boolean[rowCount][columnCount];
        for(Iterator iterator = this.report.cellIterator(); iterator.hasNext();) {
            calculateCellElement((CellElement)iterator.next());
        }
        boxer2D = new Boxer2D(rowCount, columnCount);
        ex(boxer2D);
        // dealAutomatical is passed as the first and fourth flag, and its negation as the third.
        Report report = boxer2D.toReport(this.report, dealAutomatical, !dealAutomatical, dealAutomatical);
        // Table data is released only after toReport, because boxes may still read source rows
        // while the report is built.
        for(Iterator iterator = this.report.getTableDataNameIterator(); iterator.hasNext();) {
            String name = (String)iterator.next();
            TableData tableData = this.report.getTableData(name);
            if(name != null) {
                try {
                    tableData.release();
                } catch(Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        FRCoreContext.releaseCalculator();
        return report;
    }

    // builds the left/up parent relations of all cell elements
    private void buildGenealogy() {
        // The genealogy is sized from the cell grid alone, while be_beb_2D and states may be
        // larger because of floats.
        genealogy = new FamilyMember[report.getRowCount()]
                                     [report.getColumnCount()];
        List waitList = new ArrayList();
        for(Iterator iterator = report.cellIterator();
        iterator.hasNext();) {
            CellElement cellElement = (CellElement) iterator.next();
            buildFamilyMember(cellElement, waitList);
        }
    }
    
    private FamilyMember buildFamilyMember(CellElement cellElement,
            List waitList) {
        if(cellElement == null) {
            return null;
        }
        // Members are memoised per cell, so a parent reached from several children is built once
        // and collects all of them as sons.
        if(genealogy[cellElement.getRow()][cellElement.getColumn()] != null) {
            return genealogy[cellElement.getRow()][cellElement.getColumn()];
        } 
        else {
            // waitList holds the chain of cells whose parents are still being resolved. Meeting
            // the same cell again means the parent links loop, and the cell is appended first so
            // the message shows where the loop closes.
            if(waitList.contains(cellElement)) {
                waitList.add(cellElement);
                throw new DeathCycleException("Death cycle exists when calculate parent: " +
                        waitList);
            }
            waitList.add(cellElement);
            CellExpandAttr cea = cellElement.getCellExpandAttr();
            FamilyMember leftParent = null;
            FamilyMember upParent = null;
            
            ColumnRow leftParentCR;
            if((leftParentCR = cea.getLeftParentColumnRow()) != null) {
                CellElement leftParentCE = 
                    report.getCellElement(
                            leftParentCR.getColumn(),
                            leftParentCR.getRow());
                leftParent = 
                    buildFamilyMember(leftParentCE, waitList);
            }
            ColumnRow upParentCR;
            if((upParentCR = cea.getUpParentColumnRow()) != null) {
                CellElement upParentCE = 
                    report.getCellElement(
                            upParentCR.getColumn(),
                            upParentCR.getRow());
                upParent = 
                    buildFamilyMember(upParentCE, waitList);
            }
            FamilyMember fm = new FamilyMember(cellElement, 
                    leftParent, 
                    upParent);
            genealogy[cellElement.getRow()][cellElement.getColumn()] = fm;
            
            // The cell is removed once its member exists, so two children sharing a parent are not
            // mistaken for a cycle.
            waitList.remove(cellElement);
            if(leftParent != null) {
                if(leftParent.sons == null) {
                    leftParent.sons = new ArrayList();
                }
                leftParent.sons.add(fm);
            }
            if(upParent != null) {
                if(upParent.sons == null) {
                    upParent.sons = new ArrayList();
                }
                upParent.sons.add(fm);
            }
            return fm;
        }
    }
    
    private BEB initBEB(FamilyMember fm) {
        if(fm == null) {
            return null;
        }
        CellElement cellElement = fm.current;
        BEB beb = be_beb_2D[cellElement.getRow()][cellElement.getColumn()];
        if(beb != null) {
            return beb;
        } else {
            BEB leftParent = null;
            BEB upParent = null;
            BE be_1, be_v;
            be_1 = be_v = null;
            if(fm.leftParent != null) {
                leftParent = initBEB(fm.leftParent);
                // Every BEB built here holds exactly one BE, so element 0 is the parent's only BE.
                be_1 = leftParent.get_be_array()[0];
            } 
            if(fm.upParent != null) {
                upParent = initBEB(fm.upParent);
                be_v = upParent.get_be_array()[0];
            } 
            BE be;
            // Only String values get a plain BE. Every other value gets a BE_Extend, which
            // dispatches on DSColumn, SubReport or anything else.
            if(cellElement.getValue() instanceof String) {
                be = new BE(be_1, be_v);
            } else {
                be = new BE_Extend(be_1, be_v);
            }
            BEB beb2 = new BEB(
                new BE[] {
                    be
                }, cellElement);
            be_beb_2D[cellElement.getRow()]
                     [cellElement.getColumn()] = beb2;
            // push_son ignores a null parent, so root cells record no relation.
            be_relation.push_son(be_1, be);
            be_relation.push_son(be_v, be);
            return beb2;
        }
    }
    
    private void calculateCellElement(CellElement cellElement) {
        if(cellElement == null) {
            return; 
        }
        // return if already calculated
        if(states[cellElement.getRow()][cellElement.getColumn()]) {
            return;
        }
        ColumnRow cr = ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
        // This is the same loop check as in buildFamilyMember, but for calculation order. A cell
        // is marked in states only after it finishes, so a failure leaves it unmarked.
        if(executing_columnrow_list.contains(cr)) {
            executing_columnrow_list.add(cr);
            throw new DeathCycleException("Death cycle exists: " + 
                    executing_columnrow_list);
        } else {
            executing_columnrow_list.add(cr);
        }
        // This cell's parameters are set before its parents are calculated.
        List parameterList = new ArrayList();
        __getCellElementParameters(cellElement, parameterList);
        __setParameterValues(parameterList);
        parameterList.clear();
        
        FamilyMember fm = genealogy[cellElement.getRow()]
                                      [cellElement.getColumn()];
        // Parents are calculated before this cell, so their CEs exist when this cell's BEs expand
        // under them.
        if(fm.leftParent != null) {
            calculateCellElement(fm.leftParent.current);
        }
        if(fm.upParent != null) {
            calculateCellElement(fm.upParent.current);
        }
        
        BEB target = getBEB5BEB2D(cr, false);
        BE[] target_be = target.get_be_array();
        for(int i = 0; i < target_be.length; ++ i) {
            target_be[i].cc_ce_array(calculator);
        }
        
        refresh_be_array_relation(target_be);
        executing_columnrow_list.remove(cr);
        states[cr.getRow()]
             [cr.getColumn()] = true;
    }

    private CE[] dealWithBEDSColumn(BE_Extend be_extend, DSColumn dsColumn) {
        TableData tableData = __name2TableData(dsColumn.getDSName());
        int columnCount;
        try {
            columnCount = tableData.getColumnCount();
        } catch(TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            // A table data that cannot report its column count aborts the whole execution as an
            // unchecked exception.
            throw new RuntimeException(e.getMessage(), e);
        }
        int columnIndex = TableDataColumn.getColumnIndex(dsColumn.getColumn(), tableData, calculator);
        be_extend.rows = dealWithBEDSColumn_source_rows(be_extend, tableData, dsColumn,
                columnIndex >= 0 && columnIndex < columnCount);
        Group[] groups = dsColumn.getGrouper().group(tableData, columnIndex, be_extend.rows, calculator);
        // Without groups the cell still produces one CE, with a NULL value and no rows, so it
        // keeps its slot in the output.
        if(groups.length == 0) {
            return new CE[] {new CE_Extend(new int[0], Primitive.NULL, be_extend)};
        }
        CE_Extend[] ce_array = new CE_Extend[groups.length];
        for(int i=0; i < groups.length; i++) {
            ce_array[i] = new CE_Extend(groups[i].getArray(), groups[i].getValue(), be_extend);
        }
        // An order of 0 means the groups keep their grouped order.
        if(dsColumn.getOrder() != 0) {
            dealWith_ce_array_sort(ce_array, dsColumn.getSortFormula(), dsColumn.getSortComparator(), dsColumn.getOrder());
        }
        if(dsColumn.getSelectCount() != null) {
            ce_array = dealWith_ce_array_select(ce_array, dsColumn.getSelectCount());
        }
        String result = dsColumn.getResult();
        // A leading '=' is stripped. Then "$$$" or an empty result means the group value is shown
        // as is, with no formula applied.
        if(result != null && result.startsWith("=")) {
            result = result.substring(1);
        }
        if("$$$".equals(result) || "".equals(result)) {
            result = null;
        }
        if(result != null) {
            ce_array = dealWith_ce_array_formula(ce_array, result);
        }
        return ce_array;
    }

    private int[] dealWithBEDSColumn_source_rows(BE_Extend be_extend, TableData sourceTableData, DSColumn dsColumn,
            boolean columnValid) {
        if(sourceTableData != null && columnValid) {
            int[] source_rows;
            // Reselect ignores the rows narrowed by parent cells and starts again from every row
            // of the table.
            if(dsColumn.isReselect()) {
                try {
                    source_rows = IntList.range(sourceTableData.getRowCount());
                } catch(TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    source_rows = new int[0];
                }
            } else {
                source_rows = cc_be_source(be_extend, sourceTableData);
            }
            // The table is stored on the BEB so that a sort formula's SingleRowNameSpace can read
            // the group's rows.
            be_extend.beb.sourceTableData = sourceTableData;
            be_extend.rows = source_rows;
            int[] filtered_rows = con_source_filter(calculator, source_rows, sourceTableData, dsColumn.getCondition());
            // A null filter result is treated as no rows.
            return filtered_rows == null ? new int[0] : filtered_rows;
        }
        return new int[0];
    }

    private void dealWith_ce_array_sort(CE_Extend[] ce_array, String sortFormula, Comparator comparator, int order) {
        LinkedList cur_ce_list = null;
        CEComparable[] comparables = new CEComparable[ce_array.length];
        for(int i=0; i < comparables.length; i++) {
            CE_Extend ce = ce_array[i];
            Object sortValue = null;
            if(sortFormula == null) {
                sortValue = ce.obj;
            } else {
                // The current CE is pushed on the shared list while its formula runs and popped
                // afterwards, so formula evaluation can see which CE it belongs to.
                if(cur_ce_list == null) {
                    cur_ce_list = (LinkedList)calculator.getAttribute(CUR_CE_LIST);
                }
                cur_ce_list.add(ce);
                SingleRowNameSpace nameSpace = new SingleRowNameSpace(ce.be_from.beb.sourceTableData,
                        ce.rows == null || ce.rows.length <= 0 ? -1 : ce.rows[0], ce.obj);
                calculator.pushNameSpace(nameSpace);
                if(sortFormula.startsWith("=")) {
                    sortFormula = sortFormula.substring(1);
                }
                try {
                    sortValue = calculator.eval(sortFormula);
                } catch(UtilEvalError e) {
                    String message = "error happens at DSColumn.sort\nformula expression is " + sortFormula
                            + "\nerror message is " + e.getMessage();
                    FRContext.getLogger().log(Level.WARNING, message, e);
                }
                calculator.removeNameSpace(nameSpace);
                cur_ce_list.removeLast();
            }
            comparables[i] = new CEComparable(ce, sortValue);
        }
        // Arrays.sort on objects is stable, so groups with equal sort values keep the order the
        // grouper produced.
        Arrays.sort(comparables, new CEComparableComparator(comparator, order));
        for(int i=0; i < comparables.length; i++) {
            ce_array[i] = comparables[i].ce;
        }
    }

    private CE_Extend[] dealWith_ce_array_select(CE_Extend[] ce_array, SelectCount selectCount) {
        String formulaCount = selectCount.getFormulaCount();
        // -1 means no limit. A failed or non-numeric count also leaves it at -1, which selects
        // everything.
        int count = -1;
        if(formulaCount != null && formulaCount.length() != 0) {
            try {
                count = Integer.parseInt(calculator.eval(formulaCount).toString());
            } catch(Exception e) {
                String message = "error happens at calculating DSColumn, SelectCount's formula\nformula expression is "
                        + formulaCount + "\nerror message is " + e.getMessage();
                FRContext.getLogger().log(Level.WARNING, message, e);
            }
        }
        CE_Extend[] selected;
        // 1: first count, 2: last count, 3: odd positions, 4: even positions, else: serial positions
        switch(selectCount.getType()) {
            case 1: {
                // Take the first count items. With 5 CEs, a count of 3 gives items 1 to 3, and a
                // count of -1 gives all 5.
                int length = count < 0 ? ce_array.length : Math.min(count, ce_array.length);
                selected = new CE_Extend[length];
                System.arraycopy(ce_array, 0, selected, 0, length);
                break;
            }
            case 2: {
                int length = count < 0 ? ce_array.length : Math.min(count, ce_array.length);
                selected = new CE_Extend[length];
                // Take the last count items. With 5 CEs and a count of 2, copying starts at index
                // 3.
                System.arraycopy(ce_array, ce_array.length - length, selected, 0, length);
                break;
            }
            case 3: {
                // Odd 1-based positions. With 5 CEs, indices 0, 2 and 4 are kept, giving length
                // 5/2+1 = 3.
                int length = ce_array.length / 2 + ce_array.length % 2;
                selected = new CE_Extend[length];
                for(int i=0; i < length; i++) {
                    selected[i] = ce_array[i * 2];
                }
                break;
            }
            case 4: {
                // Even 1-based positions. With 5 CEs, indices 1 and 3 are kept.
                int length = ce_array.length / 2;
                selected = new CE_Extend[length];
                for(int i=0; i < length; i++) {
                    selected[i] = ce_array[i * 2 + 1];
                }
                break;
            }
            default: {
                // Serials are 1-based and comma separated. Out-of-range entries are skipped, and
                // repeats are kept in the given order, so "3,1,3" gives items 3, 1 and 3.
                int[] serials = IntList.toIntArrayDecimal(selectCount.getSerial(), ',');
                List selected_list = new ArrayList();
                for(int i=0; i < serials.length; i++) {
                    int index = serials[i] - 1;
                    if(index < ce_array.length && index >= 0) {
                        selected_list.add(ce_array[index]);
                    }
                }
                selected = new CE_Extend[selected_list.size()];
                selected_list.toArray(selected);
                break;
            }
        }
        return selected;
    }
}
