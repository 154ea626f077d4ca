/*
 * Expands a worksheet template into a filled report. Each template cell gets a group of result
 * units (BE) that compute value units (CE) from data columns, formulas, subreports or plain
 * values, and each CE is then placed into a growing grid of output rows and columns before the
 * grid is turned back into a sheet. The constructor prepares one Calculator whose attributes hold
 * this engine and the stacks of the BE and CE being computed, so the name spaces (LNS,
 * HiConNameSpace) can resolve cell references relative to the current position. execute runs a
 * fixed order: parent tree (buildGenealogy), one BEB per cell (initBEB), CE computation parents
 * first with descendant BEs copied per parent CE (calculateCellElement,
 * refresh_be_array_relation), placement floor by floor (ex), and conversion (Boxer2D.toReport). A
 * Form result keeps using the same engine state, so appended or deleted entry rows can rebuild the
 * report later.
 */
package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.FT;
import com.fr.base.core.KTV;
import com.fr.base.core.list.IntList;
import com.fr.chart.core.ChartPainter;
import com.fr.chart.core.ChartUtils;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.UpdateInsertRow;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.data.core.DataUtils;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.ReportChartData;
import com.fr.data.impl.RowsTableData;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkSheet;
import com.fr.report.WorkSheetAttr;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.ConditionGroup;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.cellElement.core.SelectCount;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.highlight.AbstractHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.JavaScriptImpl;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.javaScript.ReportletHyperlink;
import com.fr.report.javaScript.WebHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.ExTool;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowLocation;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.ConditionalOrExpression;
import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.script.core.parser.InterpreterError;
import com.fr.report.script.core.parser.LocationDim;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.report.write.ValueVerifier;

import antlr.ANTLRException;

import org.w3c.dom.Element;

import java.awt.Point;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class SE {

    /**
     * Sorts CEComparable wrappers by their sort keys, using the given comparator or, when it is
     * null, ComparatorUtils.compare. An order of 1 keeps the key order and any other value
     * reverses it; a pair where either side is not a CEComparable counts as equal.
     */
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
                // Reversal by negation: with order 2 and keys 3 and 5, i is negative and the
                // result becomes positive, so 5 sorts before 3.
                return order == 1 ? i : 0 - i;
            } else {
                return 0;
            }
        }
    }

    /**
     * Pairs one expanded CE with the sort key computed for it, so dealWith_ce_array_sort can sort
     * the keys and then read the CEs back in the new order.
     */
    private static final class CEComparable {
        private CE_Extend ce;
        private Object comparable;

        public CEComparable(CE_Extend ce, Object comparable) {
            this.ce = ce;
            this.comparable = comparable;
        }
    }

    /**
     * One filled slot of the output grid. Its position is held through shared BoxR and BoxC
     * objects rather than plain ints, so when Boxer2D inserts rows or columns before it, the box
     * moves without being touched.
     */
    private abstract static class Box {
        BoxR box_row;
        BoxC box_column;

        /**
         * Null until baseCellElement builds the output cell during toReport; once set, its value
         * is what cc_box_cv and CE.ce_value report.
         */
        CellElement cellElement;

        Box(BoxR box_row, BoxC box_column) {
            this.box_row = box_row;
            this.box_column = box_column;
        }

        /**
         * Current output column, which changes as columns are inserted; the template column is
         * box_column.oi.
         */
        public int getColumn() {
            return box_column.i;
        }

        public int getRow() {
            return box_row.i;
        }

        public abstract int getColumnSpan();
        public abstract int getRowSpan();

        /**
         * The CE that decides this box's place in the expansion tree; relative references, appends
         * and deletes start from it.
         */
        public abstract CE location_tar();

        /**
         * Builds and stores the output cell at this box's current position with the given spans.
         */
        public abstract CellElement baseCellElement(int columnSpan, int rowSpan);

        /**
         * Value the box shows: the output cell's value once it is built, otherwise the value taken
         * from its CEs.
         */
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
     * Parent-to-children map between BEs, filled by initBEB and kept up to date while expansion
     * copies BEs. refresh_be_relation reads it to find every BE below an expanding one, since all
     * of them must be copied once per CE of that parent.
     */
    private static final class BE_BESet_M {
        private Map relations = new HashMap();

        // all descendants of be, direct and indirect
        private Set posterity(BE be) {
            Set sons = new HashSet();
            Set son_bes = (Set)relations.get(be);
            if(son_bes == null) {
                return sons;
            }
            // Direct children first, then each child's own descendants, merged in one set: with A
            // -> {B} and B -> {C}, posterity(A) is {B, C}.
            sons.addAll(son_bes);
            for(Iterator iterator = son_bes.iterator(); iterator.hasNext();) {
                BE son_be = (BE)iterator.next();
                sons.addAll(posterity(son_be));
            }
            return sons;
        }

        /**
         * Records be_son under be; a null parent, as for a cell without a parent in that
         * direction, is ignored.
         */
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

        /**
         * Drops every child link of be at once; used after its children have been replaced by
         * per-CE copies.
         */
        private void delete_sons(BE be) {
            if(be==null) {
                return;
            }
            relations.remove(be);
        }

        /**
         * Unlinks one child and leaves the other children of be in place.
         */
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
     * A CE produced by data expansion that also remembers which source rows it came from. Children
     * intersect these rows with their own table's rows (cc_ce_source), which is how a grouped cell
     * limits what its child cells see.
     */
    private static final class CE_Extend extends CE {
        /**
         * Row indices into the BEB's sourceTableData; may be empty, as for padding CEs.
         */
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

    /**
     * The BE used for every cell whose template value is not a String; it computes its CEs through
     * the SE stored in the calculator under CUR_SE.
     */
    private static final class BE_Extend extends BE {
        /**
         * Rows available to this BE after inheriting and filtering, set by dealWithBEDSColumn and
         * by the dataset functions that run while its formula is evaluated.
         */
        int[] rows;

        BE_Extend(PE pe_host, PE pe_v) {
            super(pe_host, pe_v);
        }

        /**
         * A data column expands into one CE per group, a subreport runs into one CE, and anything
         * else (formulas and constants) goes through dealWithBENormal.
         */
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

    /*
     * The smart expression begin
     */

    /** 普通格子引用BE向量图里的BE可以放置的子格子 */
    private static class CE implements PE {
        // 子格子的值
        Object obj;

        // 生成这个CE的BE
        BE be_from;

        /**
         * Output box this CE was nailed into; null until ex places it. The BoxCE and BoxCES
         * constructors set it.
         */
        Box
                box;

        // 自己在ColumnRow到BE的数组结果中的位置
        // 即表示这个CE是这个格子里面的第result_index个子格子
        // start from 1
        int result_index;

        /**
         * Lazily built cache: for each child cell position, the BEs of that child whose left or up
         * parent is this CE. Created on first use by bring_son_be_list, then edited in place by
         * store_son_be and replace_son_be.
         */
        Map son_ColumnRow_BEList_M = null;

        CE(Object obj, BE be_from) {
            this.obj = obj;
            this.be_from = be_from;
        }

        private void mark_result_index(int result_index) {
            this.result_index = result_index;
        }

        // here will return index value start from 1
        private int get_result_index() {
            return this.result_index;
        }

        // we add be to the son list of its ColumnRow
        private void store_son_be(BE be) {
            // Only extends a list that is already cached. When the cell's list is still missing,
            // the next bring_son_be_list scans the child's BEB and picks the BE up from there, as
            // long as it has been added to that BEB.
            if (son_ColumnRow_BEList_M == null) {
                return;
            }
            CellElement ce = be.get_ce_from();

            ColumnRow ca = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
            List list = (List) son_ColumnRow_BEList_M.get(ca);
            if (list == null) {
                return;
            }
            list.add(be);
        }

        // 用新的BE数组替换掉原子格子的关系
        private void replace_son_be(BE sourceBE, BE[] be_array) {
            // Nothing is cached yet, so there is nothing to replace.
            if (son_ColumnRow_BEList_M == null) {

                return;
            }

            List sons = null;
            ColumnRow cr = ColumnRow.valueOf(sourceBE.get_ce_from().getColumn(),
                    sourceBE.get_ce_from().getRow());

            // The copied BEs take the place of the source BE, so later lookups from this CE find
            // the copies made for it instead of the template BE.
            sons = (List) son_ColumnRow_BEList_M.get(cr);
            if (sons != null) {
                sons.remove(sourceBE);
                sons.addAll(Arrays.asList(be_array));
            }
        }

        /**
         * Returns the BEs of the cell at ca that hang directly under this CE. The first call scans
         * that cell's BEB and caches the matches; cc_be_array uses this to walk from a parent CE
         * down to the matching children.
         */
        private List bring_son_be_list(Calculator calculator, ColumnRow ca) {
            if (son_ColumnRow_BEList_M == null) {
                son_ColumnRow_BEList_M = new HashMap();
            }
            List list = (List) son_ColumnRow_BEList_M.get(ca);
            if (list == null) {
                SE smart_expression = (SE) calculator.getAttribute(CUR_SE);
                // With doCreate false, the lookup gives an empty BEB for an unknown or
                // out-of-range position, so bes is never null here.
                BEB beb = smart_expression.getBEB5BEB2D(ca, false);
                List list1 = new ArrayList();
                BE bes[] = beb.get_be_array();
                for (int i = 0; i < bes.length; i++) {
                    BE be = bes[i];
                    if (be.left == this || be.up == this) {
                        list1.add(be);
                    }
                }

                list = new ArrayList(list1.size());
                list.addAll(list1);
                son_ColumnRow_BEList_M.put(ca, list);
            }
            return list;
        }

        // 如果没有引用 结果就是自身的当前值
        private Object ce_value() {
            // 这样主要是处理box的情况
            if (box != null && box.cellElement != null)
                return box.cellElement.getValue();

            // Before toReport has built the box's output cell, the raw expansion value is used.
            return obj;
        }

        public String toString() {
            return new StringBuffer().append("CE:").append(
                    be_from.beb.columnrow_from()).append("<").append(this.hashCode())
                    .append(">").toString();
        }
    }

    /**
     * 普通格子的子格子计算单元
     */
    private static class BE extends Object implements PE, Cloneable {
        /**
         * Parents of this BE in the left and up directions. initBEB sets them to the parent cells'
         * template BEs; refresh_parent_relation replaces them with a parent CE or a per-CE copy of
         * the parent BE when the parent expands. Most callers cast them to CE.
         */
        PE left;
        PE up;

        // 自己从属的BEB
        BEB beb;

        // BE的下级计算单元 类型依据CE_arrays所从属的BEB的ce_from的value类型决定
        CE[] ce_array;

        /**
         * beb is not set here; the BEB constructor or add_more_be sets it, and get_ce_from needs
         * it.
         */
        BE(PE left, PE up) {
            this.left = left;
            this.up = up;
        }

        /**
         * Default for String template cells: exactly one CE holding the template value.
         */
        protected CE[] __cc_ce_array(Calculator cal) {
            //格子计算结果
            Object obj = get_ce_from().getValue();
            CE[] ces = new CE[1];
            ces[0] = new CE(obj, this);
            return ces;
        }

        // 计算并缓存CE数组 同时检测循环引用
        protected CE[] cc_ce_array(Calculator cal) {
            // The CE array is computed once per BE and then reused, so repeated references to a
            // cell do not recalculate it.
            if (ce_array == null) {
                Set cur_BE_set = (Set) cal.getAttribute(BE_CC_SET);
                // BE_CC_SET holds the BEs currently being computed. Meeting one again means a
                // formula depends on itself, directly or through other cells, and evaluation stops
                // with DeathCycleException.
                if (cur_BE_set.contains(this)) {
                    throw new DeathCycleException(
                            "Death cycle exists at calculating " + get_ce_from());
                }
                cur_BE_set.add(this);
                // 记录正在计算的BE
                LinkedList ce_stack = (LinkedList) cal.getAttribute(BE_CC_LIST);
                // BE_CC_LIST works as a stack of the BE in progress. current_cc_BE reads its top,
                // so formulas evaluated inside __cc_ce_array see this BE as their position.
                ce_stack.add(this);
                // Dataset functions run during this call may already have stored CEs in ce_array;
                // for formulas, dealWithBENormal returns those same CEs.
                ce_array = __cc_ce_array(cal);
                CellElement from = get_ce_from();

                // A multiple number of -1 leaves the count as computed; any other value pads the
                // list with empty CEs up to a multiple of it.
                int v = from.getCellExpandAttr().getMultipleNumber();
                if (v == -1) {
                    for (int i = 0; i < ce_array.length; i++) {
                        ce_array[i].mark_result_index(i + 1);
                    }
                } else {
                    // 批量扩展 用空的CE补齐到v的倍数
                    List temp_list = new ArrayList(ce_array.length);
                    for (int i = 0; i < ce_array.length; i++) {
                        temp_list.add(ce_array[i]);
                    }
                    // Padding example: 7 CEs with v = 3 start i at 7 % 3 = 1 and add two empty
                    // CEs, 9 in all. With 6 CEs, i starts at 0, the i > 0 test fails and nothing
                    // is added.
                    for (int i = ce_array.length % v; i < v && i > 0; i++) {
                        temp_list.add(new CE_Extend(new int[0], Primitive.NULL,
                                this));
                    }
                    ce_array = (CE[]) temp_list.toArray(new CE[temp_list.size()]);
                    for (int i = 0; i < ce_array.length; i++) {
                        ce_array[i].mark_result_index(i + 1);
                    }
                }
                // clear the calculation state
                cur_BE_set.remove(this);
                // This BE is popped only after the whole array, padding and indices included, is
                // ready.
                ce_stack.removeLast();
            }
            return ce_array;
        }

        /**
         * Picks one CE by position: 1 is the first and -1 the last. With 3 CEs, index 2 gives the
         * second, -3 the first, and 0, 4 or -4 give null.
         */
        protected CE cc_index_ce(int index, Calculator cal) {
            // index starts from 1, a negative index counts from the end
            CE[] ces = cc_ce_array(cal);
            if(index > 0 && index <= ces.length){
                return ces[index - 1];
            }
            if(index < 0 && ces.length + index >= 0){
                return ces[index + ces.length];
            }
            // out of bound
            return null;
        }

        /**
         * Appends one CE, as for padding and appended form rows, and gives it the next 1-based
         * result index, so indices stay contiguous.
         */
        protected void insert_more_ce(CE ce) {
            if (ce == null) {
                return;
            }
            if (this.ce_array == null) {
                this.ce_array = new CE[] { ce };
            } else {
                CE big_old_arrays[] = this.ce_array;

                this.ce_array = new CE[this.ce_array.length + 1];
                System.arraycopy(big_old_arrays, 0, this.ce_array, 0,
                        big_old_arrays.length);

                this.ce_array[this.ce_array.length - 1] = ce;
            }

            // The new CE's index equals the new array length, e.g. 4 after appending to three CEs.
            ce.mark_result_index(this.ce_array.length);
        }

        /**
         * Template cell this BE belongs to, taken from its BEB.
         */
        protected CellElement get_ce_from() {
            return beb.ce_from;
        }

        /**
         * Object.clone makes a shallow copy: left, up, beb and ce_array are shared with the
         * original until refresh_parent_relation reassigns the parents.
         */
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String toString() {
            return new StringBuffer().append("BE:").append(
                    beb.columnrow_from()).append("<").append(this.hashCode()).append(
                    ">").toString();
        }
    }

    // BE和CE的公共标记接口
    private interface PE {}

    /** 每一个有效的BE向量图的基础信息 每一个普通格子上的BE公用一个BEB */
    private static class BEB {
        // 数据来源的数据集
        TableData sourceTableData;

        // 这个格子所有的BE数组 当前BE隶属的BEB
        BE[] be_array;

        // BEB所从属的CELL 所有子格子BE的起点
        CellElement ce_from;

        /**
         * Links each BE back to this BEB so get_ce_from works. getBEB5BEB2D also builds BEBs with
         * no BEs and a null ce_from for positions that have none.
         */
        BEB(BE be_array[], CellElement ce_from) {
            for (int i = 0; i < be_array.length; i++) {
                be_array[i].beb = this;
            }
            set_be_array(be_array);
            this.ce_from = ce_from;
        }

        /**
         * Grows be_array by one and links the BE here; a null BE is ignored.
         */
        private void add_more_be(BE be) {
            if (be == null) {
                return;
            }
            if (be_array == null) {
                be_array = new BE[1];
            } else {
                BE big_old_be_array[] = be_array;
                be_array = new BE[big_old_be_array.length + 1];
                System.arraycopy(big_old_be_array, 0, this.be_array, 0,
                        big_old_be_array.length);
            }
            be_array[be_array.length - 1] = be;
            be.beb = this;
        }

        /**
         * Template position of the owning cell, used in toString output.
         */
        private ColumnRow columnrow_from() {
            return ColumnRow.valueOf(ce_from.getColumn(), ce_from.getRow());
        }

        private BE[] get_be_array() {
            return be_array;
        }

        /**
         * refresh_be_array_relation replaces the whole array with the per-CE copies once a parent
         * cell has expanded.
         */
        private void set_be_array(BE[] be_array) {
            this.be_array = be_array;
        }

        public String toString() {
            return new StringBuffer().append("BEB[").append(columnrow_from())
                    .append(":").append(be_array == null ? 0 : be_array.length)
                    .append("]").toString();
        }
    }

    /**
     * 数列计算单元的比较器
     *
     */
    private static final class ArraySerialComparator1 implements Comparator {
        // 条件数组表达式
        private ConditionalOrExpression[] con_array;

        // 升降序数组
        private boolean[] order_array;

        // 计算器
        private Calculator calculator;

        // 行序号数组
        private int[] rowIndices;

        // 命名空间
        private SingleRowNameSpace ns;

        // 演算数组表达式后的结果
        private Object[][] evaluated_results;

        /**
         * rowIndices holds the candidate row numbers, and the sort works on positions into it.
         * evaluated_results caches each expression's value per position, one array per expression.
         */
        ArraySerialComparator1(ConditionalOrExpression[] con_array,
                boolean[] order_array, int[] rowIndices,
                Calculator calculator, SingleRowNameSpace ns) {
            this.con_array = con_array;
            this.order_array = order_array;
            this.rowIndices = rowIndices;
            this.calculator = calculator;
            this.ns = ns;
            this.evaluated_results = new Object[con_array.length][rowIndices.length];
        }

        /**
         * 比较逻辑<br>
         * <li>表达式的演算值会缓存起来，避免多次运算<br>
         * <li>从第0个表达式开始逐个表达式顺序比较<br>
         */
        public int compare(Object arg1, Object arg2) {
            // The arguments are Integer positions into rowIndices, not row numbers: sorting
            // positions [0, 1, 2] for rows [10, 4, 7] and then mapping back yields the reordered
            // rows.
            int i1 = ((Integer) arg1).intValue();
            int i2 = ((Integer) arg2).intValue();
            int result = 0;
            // 条件数组是越靠前的越重要 任何一个就可以决定了
            for (int i = 0; i < evaluated_results.length; i++) {
                // Expressions are compared in order and the first unequal one decides, so a later
                // key only breaks ties of earlier ones.
                result = ComparatorUtils.compare(cc_condition_result(i, i1),
                        cc_condition_result(i, i2));
                if (result != 0) {
                    // A false entry in order_array flips the comparison for that key only.
                    result = order_array[i] ? result : -result;
                    break;
                }
            }
            return result;
        }

        /**
         * 计算或者从结果集获取指定序号的条件计算单元的结果
         *
         * @param expression_index
         *            表达式的序号
         * @param rowIndices_index
         *            数列计算单元的序号
         *
         * @return 指定表达式序号、列计算单元的单元格计算结果
         */
        private Object cc_condition_result(int expression_index,
                int rowIndices_index) {
            // A null entry means not yet evaluated, so an expression that yields null is evaluated
            // again on each later comparison.
            Object result = evaluated_results[expression_index][rowIndices_index];
            if (result == null) {
                int index = rowIndices[rowIndices_index];
                // The shared name space is moved to the row under test before evaluation, which is
                // how column names in the expression read that row's values.
                ns.setRowIndex(index);
                try {
                    result = con_array[expression_index].eval(calculator);
                } catch (UtilEvalError e) {
                    String message = "error happens at calculate formula\n"
                            + "formula expression is " + con_array[expression_index]
                            + "\n" + "error message is " + e.getMessage();
                    FRContext.getLogger().log(Level.WARNING, message, e);
                    // A failing expression is logged and treated as Primitive.NULL, which is
                    // cached like any other result.
                    result = Primitive.NULL;
                }
                evaluated_results[expression_index][rowIndices_index] = result;
            }
            return result;
        }
    }

    /**
     * 数列计算单元的比较器
     *
     */
    private static final class ArraySerialComparator2 implements Comparator {

        // 待比较的值数组
        private Object[] obj_array;

        // 是否升序
        private boolean order;

        /**
         * obj_array holds values already computed, in the same order as the positions being
         * sorted.
         */
        ArraySerialComparator2(Object[] obj_array, boolean order) {
            this.obj_array = obj_array;
            this.order = order;
        }

        /**
         * 比较逻辑<br>
         * <li>按序号取出值数组中的元素进行比较<br>
         */
        public int compare(Object arg1, Object arg2) {
            // Sorts Integer positions by the values at those positions; order false gives
            // descending order.
            int i1 = ((Integer) arg1).intValue();
            int i2 = ((Integer) arg2).intValue();
            int result = ComparatorUtils.compare(obj_array[i1], obj_array[i2]);
            return order ? result : -result;
        }
    }

    //这里是model,仅针对索引模型操作
    private static final class BoxR {
        /**
         * i is this row's current position in the output grid and oi the template row it copies.
         * Inserts keep i equal to the row's index in Boxer2D.rows.
         */
        int i = 0;
        int oi = 0;
        /**
         * Shared immutable empty list until the first box arrives, so empty rows need no list
         * object of their own; add_box swaps in a real list.
         */
        List box_list = Collections.EMPTY_LIST;
        /**
         * False after any add_box, so the next get_box sorts before searching.
         */
        boolean sorted = true;

        private static final Comparator box_list_sort_com = new Comparator(){
            public int compare(Object obj1, Object obj2) {
                Box b1 = (Box)obj1;
                Box b2 = (Box)obj2;

                return b1.getColumn() - b2.getColumn();
            }
        };

        /**
         * binarySearch passes the list element first and the key second, which is why this
         * comparator takes a Box and an Integer.
         */
        private static final Comparator box_list_search_com = new Comparator(){
            public int compare(Object box, Object intg) {
                Box b = (Box)box;
                Integer o = (Integer)intg;

                return b.getColumn() - o.intValue();
            }
        };

        BoxR(int originIndex, int index){
            this.oi = originIndex;
            this.i = index;
        }

        private void add_box(Box b){
            if(box_list == Collections.EMPTY_LIST){
                box_list = new ArrayList();
            }

            box_list.add(b);
            sorted = false;
        }

        /**
         * Finds the box starting at the given current column. The list is sorted by column on
         * demand. A box spanning several columns is only found at its first column, and a missing
         * column gives null.
         */
        private Box get_box(int column){
            if(sorted == false){
                Collections.sort(box_list, box_list_sort_com);
                sorted = true;
            }

            int search_ind = Collections.binarySearch(box_list, new Integer(column), box_list_search_com);
            if(search_ind >= 0){
                return (Box)box_list.get(search_ind);
            }

            return null;
        }

        public String toString(){
            return new StringBuffer().append("ROW:[").append(oi).append("->").append(i).append("]").toString();
        }
    }

    private static final class BoxC {
        /**
         * Column counterpart of BoxR: current position i and template column oi.
         */
        int i = 0;
        int oi = 0;

        BoxC(int originIndex, int index){
            this.oi = originIndex;
            this.i = index;
        }

        public String toString(){
            return new StringBuffer().append("COL:[").append(oi).append("->").append(i).append("]").toString();
        }
    }

    private static final class BoxCES extends Box {
        /**
         * All CEs of one non-expanding cell, shown together in a single output cell; every CE
         * points back to this box.
         */
        CE[] ce_array = null;

        BoxCES(CE[] ces, BoxR r, BoxC c){

            super(r, c);

            this.ce_array = ces;

            for(int i = 0; i < ces.length; i++){
                ces[i].box = this;
            }
        }

        /**
         * Spans come from the first CE's template cell, since all CEs here share one cell.
         */
        public int getColumnSpan() {
            return ce_array[0].be_from.get_ce_from().getColumnSpan();
        }

        public int getRowSpan() {
            return ce_array[0].be_from.get_ce_from().getRowSpan();
        }

        public CE location_tar(){
            return ce_array[0];
        }

        /**
         * Clones the template cell at the box's current position with the computed spans and keeps
         * it in cellElement. If cloning fails, an empty cell of the same place and size is used
         * and a warning is logged.
         */
        public CellElement baseCellElement(int columnSpan, int rowSpan){
            CellElement ce = ce_array[0].be_from.get_ce_from();
            try{
                cellElement = ce.clone(box_column.i, box_row.i, columnSpan, rowSpan);
            }catch(CloneNotSupportedException ex){
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                cellElement = new CellElement(box_column.i, box_row.i, columnSpan, rowSpan, null);
            }

            return cellElement;
        }

        public Object cc_box_cv(){
            if(cellElement != null){
                return cellElement.getValue();
            }else{
                // Before the output cell exists, several CEs become an FArray and one CE gives its
                // own value; Formula objects are kept as they are because isNoFormula is true.
                return cv_of_ce_array(ce_array, true);
            }
        }
    }

    private static final class BoxCE extends Box {
        CE ce;

        /**
         * One CE in one output cell; the CE is linked back to this box.
         */
        BoxCE(CE ce, BoxR r, BoxC c){

            super(r, c);

            this.ce = ce;
            ce.box = this;
        }

        public int getColumnSpan() {
            return ce.be_from.get_ce_from().getColumnSpan();
        }

        public int getRowSpan() {
            return ce.be_from.get_ce_from().getRowSpan();
        }

        public CE location_tar(){
            return ce;
        }

        public CellElement baseCellElement(int columnSpan, int rowSpan){
            CellElement ce1 = ce.be_from.get_ce_from();
            try{
                cellElement = ce1.clone(box_column.i, box_row.i, columnSpan, rowSpan);
            }catch(CloneNotSupportedException ex){
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                cellElement = new CellElement(box_column.i, box_row.i, columnSpan, rowSpan, null);
            }

            return cellElement;
        }

        /**
         * Before the output cell exists, the CE's raw expansion value is returned.
         */
        public Object cc_box_cv(){
            if(cellElement != null){
                return cellElement.getValue();
            }else{
                return ce.obj;
            }
        }
    }

    private final class Boxer2D {
        /**
         * Current rows and columns in output order. Each entry's i equals its list index, and its
         * oi is the template row or column it repeats.
         */
        final List rows;
        final List columns;

        /**
         * Starts as an identity mapping: output row ix copies template row ix, and the same for
         * columns.
         */
        Boxer2D(int row, int column){
            rows = new ArrayList(row);

            for(int ix = 0; ix < row; ix++){
                rows.add(new BoxR(ix, ix));
            }

            columns = new ArrayList(column);

            for(int ix = 0; ix < column; ix++){
                columns.add(new BoxC(ix, ix));
            }
        }

        /**
         * Null when the row is outside the grid or no box starts at that column in it.
         */
        private Box getBox(int row, int column){
            BoxR row_box = null;

            if(row >= 0 && row < rows.size()){
                row_box = (BoxR)rows.get(row);
            }

            if(row_box != null){
                return row_box.get_box(column);
            }

            return null;
        }

        /**
         * Places one CE at the given current row and column. The indices must be valid at the time
         * of the call, because the BoxR and BoxC objects are taken from the lists now.
         */
        private Box __nail(CE ce, int row, int column){
            BoxR r_box = (BoxR)rows.get(row);
            BoxC c_box = (BoxC)columns.get(column);

            BoxCE box = new BoxCE(ce, r_box, c_box);
            r_box.add_box(box);
            return box;
        }

        /**
         * Same as above, for a BoxCES holding several CEs.
         */
        private Box __nail(CE[] ces, int row, int column){
            BoxR r_box = (BoxR)rows.get(row);
            BoxC c_box = (BoxC)columns.get(column);

            BoxCES box = new BoxCES(ces, r_box, c_box);
            r_box.add_box(box);
            return box;
        }

        //根据已知集合的Row的originIndex,插入到当前的rowOrignalIndex之前
        private int insertRows(int beginRowOriginalIndex, FT[] rowOriginalIndexArray){
            // Null means nothing to insert; an empty array also inserts nothing and returns 0.
            if(rowOriginalIndexArray == null){
                return 0;
            }

            IntList rowIndexList = new IntList();
            for (int i = 0; i < rowOriginalIndexArray.length; i++){
                FT ft = rowOriginalIndexArray[i];
                // Each FT gives an inclusive range of current rows to repeat, and their template
                // rows are collected in order. With the rows at positions 1 and 2 copying template
                // rows 1 and 2, FT(1, 2) inserts copies of template rows 1 and 2.
                for (int index = ft.from; index <= ft.to; index++){
                    rowIndexList.add(((BoxR)(rows.get(index))).oi);
                }
            }

            return insertRows(beginRowOriginalIndex, rowIndexList.toArray());
        }

        //根据已知集合的Row的originIndex,插入到当前的rowOrignalIndex之前
        private int insertRows(int beginRowOriginalIndex, int[] rowOriginalIndexArray){
            // New rows get the given template rows and current positions starting at
            // beginRowOriginalIndex, which is used as a list position.
            BoxR[] rArray = new BoxR[rowOriginalIndexArray.length];

            for(int ix = 0; ix < rowOriginalIndexArray.length; ix++){
                rArray[ix] = new BoxR(rowOriginalIndexArray[ix], beginRowOriginalIndex + ix);
            }

            // Rows before the insertion point keep their positions; rows at or after it move down
            // by the number inserted.
            rows.addAll(beginRowOriginalIndex, Arrays.asList(rArray));

            int size = rArray.length;
            int len = rows.size();

            // shift the rows
            // 插入进去以后从起始OriINdex下标后的下标依次后移
            for(int ix = beginRowOriginalIndex + size; ix < len; ix++){
                // Shift example: in a 3-row grid, inserting two rows at position 1 gives template
                // rows [0, 1, 2, 1, 2] at positions 0 to 4, with the old rows 1 and 2 moving to 3
                // and 4. Boxes on them move too, since they hold these BoxR objects.
                BoxR row = (BoxR)rows.get(ix);
                row.i += size;
            }

            // Returns the number of rows inserted.
            return rowOriginalIndexArray.length;
        }

        private int insertColumns(int beginColumnOriginalIndex, FT[] columnOriginalIndexArray){
            // Column counterpart of the FT-based insertRows.
            if(columnOriginalIndexArray == null){
                return 0;
            }

            IntList colIndexList = new IntList();
            for (int i = 0; i < columnOriginalIndexArray.length; i++){
                FT ft = columnOriginalIndexArray[i];
                for (int index = ft.from; index <= ft.to; index++){
                    colIndexList.add(((BoxC)(columns.get(index))).oi);
                }
            }
            return insertColumns(beginColumnOriginalIndex, colIndexList.toArray());
        }

        private int insertColumns(int beginColumnOriginalIndex, int[] columnOriginalIndexArray){
            // Column counterpart of insertRows: new columns copy the given template columns, and
            // later columns shift right.
            BoxC[] cArray = new BoxC[columnOriginalIndexArray.length];

            for(int ix = 0; ix < columnOriginalIndexArray.length; ix++){
                cArray[ix] = new BoxC(columnOriginalIndexArray[ix], beginColumnOriginalIndex + ix);
            }

            columns.addAll(beginColumnOriginalIndex, Arrays.asList(cArray));

            int size = cArray.length;
            int len = columns.size();

            for(int ix = beginColumnOriginalIndex + size; ix < len; ix++){
                BoxC col = (BoxC)columns.get(ix);
                col.i += size;
            }

            return columnOriginalIndexArray.length;
        }

        private Report toReport(WorkSheet to_report, boolean asForm,boolean adjustPageSettings,boolean lock) {
            // Turns the placed boxes into the output sheet. It builds each box's output cell,
            // moves float elements, copies row heights and column widths from the template,
            // applies highlights and hyperlinks, splits into column-break blocks, evaluates
            // headers and footers, and fits row heights. With lock set, reserved formulas and
            // value verifiers are rewritten for the new positions; with asForm set the result is a
            // Form, otherwise a PaginateReport.
            Box[][] box2D = to2D();
            int rowCount = rows.size();
            int colCount = columns.size();

            // Expand direction of each template cell, indexed by template row and column;
            // box2CellElement reads it with the box's template position to decide how far a cell
            // may stretch.
            byte[][] fo = new byte[to_report.getRowCount()][to_report.getColumnCount()];
            Iterator it = to_report.cellIterator();
            while(it.hasNext()){
                    CellElement ce = (CellElement)it.next();
                    fo[ce.getRow()][ce.getColumn()] = ce.getCellExpandAttr().getExtendable();
            }

            WorkSheet rep = null;
            try{
                    // Starts from a cell-less copy of the template sized to the output grid,
                    // keeping the sheet's other settings.
                    rep = to_report.cloneWithoutCell(rowCount, colCount);
            }catch(CloneNotSupportedException ex){
                    throw new RuntimeException(ex);
            }

            // exStatement needs this ExTool to turn a range reference into the boxes its cells
            // ended in, so it must be set before any formula below is rewritten.
            calculator.setAttribute(ExTool.TAG, ex_tool);

            for(int i = 0; i < box2D.length; i++){
                Box[] o = box2D[i];
                for(int j = 0; j < o.length; j++){
                    // box2D is indexed by current row and column; empty slots give null and are
                    // skipped.
                    CellElement ce = box2CellElement(o[j], box2D, fo, rowCount, colCount, adjustPageSettings);
                    if(ce != null){
                            if(lock && ce.getValue() instanceof Formula){
                                    Object v = o[j].location_tar().be_from.get_ce_from().getValue();
                                    // Only formulas marked to be kept in the web page are
                                    // rewritten, and only when the output cell still holds a
                                    // Formula; the leading '=' is dropped before rewriting.
                                    if(v instanceof Formula && ((Formula)v).isReserveInWeb()){
                                            ((Formula)ce.getValue()).setContent(calculator.exStatement(ColumnRow.valueOf(ce.getColumn(),ce.getRow()), ((Formula)v).getContent().substring(1)));
                                    }
                            }
                            // false: the position is new, so no existing cell is removed.
                            rep.addCellElement(ce, false);
                    }
                }
            }

            //float elements 的调整
            it = rep.floatIterator();
            while(it.hasNext()){
                    FloatElement fe = (FloatElement)it.next();
                    // Float elements move to the first copy of their template row and column (left
                    // bound).
                    fe.setColumn(fresh_column_index(fe.getColumn(), true));
                    fe.setRow(fresh_row_index(fe.getRow(), true));
                    Object value = fe.getValue();
                    // Charts in floats are recomputed with no box, so their chart data uses all
                    // rows of their table data.
                    if (value instanceof ChartPainter){
                            ChartPainter chartPainter = (ChartPainter)value;
                            chartPainter = dealWithChartPainter(null,chartPainter);
                            fe.setValue(chartPainter);
                    }
            }
            // Output row i takes the height of the template row it copies; the column loop below
            // does the same with widths.
            int rLen = this.rows.size();
            for(int i = 0; i < rLen; i++){
                    rep.setRowHeight(i, to_report.getRowHeight(((BoxR)this.rows.get(i)).oi));
            }

            int cLen = this.columns.size();
            for(int i = 0; i < cLen; i++){
                    rep.setColumnWidth(i, to_report.getColumnWidth(((BoxC)this.columns.get(i)).oi));
            }

            // Highlights and hyperlinks are evaluated against the output sheet, so it becomes the
            // calculator's current report first.
            calculator.setCurrentReport(rep);
            it = rep.cellIterator();
            while(it.hasNext()){
                CellElement ce = (CellElement)it.next();
                postfix(ce);
            }

            // May return a different sheet; everything after this works on the returned one.
            rep = makeColumnBreak(rep);//分页符合并单元格的处理
            dealWithHeaderFooter(rep);

            Object value = null;
            boolean autoAdjustRowHeight = false;
            // Any cell asking for automatic row height turns fitting on for the whole sheet.
            Iterator ite = rep.cellIterator();
            while(ite.hasNext()){
                    CellElement c = (CellElement)ite.next();
                    if(c!=null && c.getCellGUIAttr()!=null
                            && c.getCellGUIAttr().getAutoAdjustRowHeight()!=0){
                            autoAdjustRowHeight = true;
                            break;
                    }
            }
            //行高自适应，根据参数或者单元格属性去定
            if(rep.getReportSettings().isShrinkRowHeightToFitContent() || autoAdjustRowHeight){
                    rep.shrinkToFitRowHeight();
            }

            rep.recalculateCellCase();
            // The wrapper records, for each output row and column, the template row or column it
            // copies.
            PaginateReport toReturn = new PaginateReport(rep);

            IntList currentIntList = toReturn.getRowOIIntList();
            for(int i = 0, len = boxer2D.rows.size(); i < len; i++){
                    currentIntList.add(((BoxR)boxer2D.rows.get(i)).oi);
            }

            currentIntList = toReturn.getColumnOIIntList();
            for(int i = 0, len = boxer2D.columns.size(); i < len; i++){
                    currentIntList.add(((BoxC)boxer2D.columns.get(i)).oi);
            }

            // a rule on a template cell checks every cell expanded from it, as a formula kept for
            // the web does; in a form and in the form that appendData rebuilds (lock)
            ReportWriteAttr rwa = toReturn.getReportWriteAttr();
            for (int i = 0; lock && rwa != null && i < rwa.getValueVerifierCount(); i++) {
                    ValueVerifier vv = rwa.getValueVerifier(i);
                    vv.setExpression(calculator.exStatement(null, vv.getExpression()));
            }

            // Plain reports end here; the cell cache is built only for them.
            if(!asForm){
                    rep.cacheCellElement();
                    return toReturn;
            }

            // Form links are resolved once at sheet level. A parameter bound to the current cell
            // has no cell here and is cleared, and a type-7 parameter, which holds a Formula, gets
            // its result evaluated at A1.
            if(rwa != null) {
                    NameJavaScriptGroup njsg = rwa.getLinks();
                    if(njsg != null) {
                            for (int i = 0; i < njsg.size(); i++) {
                                    JavaScript js = njsg.getNameHyperlink(i).getJavaScript();
                                    Parameter[] parameters = null;
                                    if(js instanceof ReportletHyperlink){
                                            parameters = ((ReportletHyperlink)js).getParameters();
                                    }else if(js instanceof WebHyperlink){
                                            parameters = ((WebHyperlink)js).getParameters();
                                    }else if(js instanceof JavaScriptImpl){
                                            parameters = ((JavaScriptImpl)js).getParameters();
                                    }
                                    if (parameters != null) {
                                            for (int j = 0; j < parameters.length; j++) {
                                                    Parameter parameter = parameters[j];
                                                    int type = parameter.getType();
                                                    if(type == Parameter.TYPE_CURRENT){
                                                            parameter.setValue("");
                                                    }else if(type == 7){
                                                            Formula formula = (Formula)parameter.getValue();
                                                            formula.setResult(ScriptUtils.executeFormula(calculator,formula,ColumnRow.valueOf(0,0)));
                                                    }
                                            }
                                    }
                            }
                    }
            }

            // The Form keeps this engine's grid and calculator for later appendData and deleteData
            // calls.
            return new Form(toReturn);
        }

        /*
         * 下面主要处理公式的问题
         */
        private void dealWithHeaderFooter(Report oRep){
            // Evaluates every formula element of header and footer indices 0 to 4, in their left,
            // center and right lists, into plain text.
            if(oRep == null){return;}

            for(int i = 0; i <= 4; i++){
                if(oRep.getHeader(i) != null){
                    ReportHF rhf = oRep.getHeader(i);
                    for(int j = 0; j < rhf.getLeftList().size(); j++){
                        HFElement hf = (HFElement)rhf.getLeftList().get(j);
                        if(hf instanceof FormulaHFElement){
                            dealWithFormulaHFElement((FormulaHFElement) hf);
                        }
                    }
                    for(int j = 0; j < rhf.getCenterList().size(); j++){
                        HFElement hf = (HFElement)rhf.getCenterList().get(j);
                        if(hf instanceof FormulaHFElement){
                            dealWithFormulaHFElement((FormulaHFElement) hf);
                        }
                    }
                    for(int j = 0; j < rhf.getRightList().size(); j++){
                        HFElement hf = (HFElement)rhf.getRightList().get(j);
                        if(hf instanceof FormulaHFElement){
                            dealWithFormulaHFElement((FormulaHFElement) hf);
                        }
                    }
                }
                if(oRep.getFooter(i) != null){
                    ReportHF rhf = oRep.getFooter(i);
                    for(int j = 0; j < rhf.getLeftList().size(); j++){
                        HFElement hf = (HFElement)rhf.getLeftList().get(j);
                        if(hf instanceof FormulaHFElement){
                            dealWithFormulaHFElement((FormulaHFElement) hf);
                        }
                    }
                    for(int j = 0; j < rhf.getCenterList().size(); j++){
                        HFElement hf = (HFElement)rhf.getCenterList().get(j);
                        if(hf instanceof FormulaHFElement){
                            dealWithFormulaHFElement((FormulaHFElement) hf);
                        }
                    }
                    for(int j = 0; j < rhf.getRightList().size(); j++){
                        HFElement hf = (HFElement)rhf.getRightList().get(j);
                        if(hf instanceof FormulaHFElement){
                            dealWithFormulaHFElement((FormulaHFElement) hf);
                        }
                    }
                }
            }
        }

        private void dealWithFormulaHFElement(FormulaHFElement formulaHFElement) {
            if (formulaHFElement == null) return;
            String statement = formulaHFElement.getFormulaContent();
            // One leading '=' is removed before evaluation.
            if (statement.startsWith("=")) {
                statement = statement.substring(1);
            }
            Object result;
            try {
                // Uses the calculator's current report, which toReport has set to the output
                // sheet.
                result = calculator.eval(statement);
            } catch (Exception e) {
                // A failing header formula shows as empty text and is logged, so one bad formula
                // does not stop the report.
                result = "";
                String errorInfo = "error happens at calculating Report Header"
                        + "\nformula expression is " + statement
                        + "\nerror message is " + e.getMessage();
                FRContext.getLogger().log(Level.WARNING, errorInfo);
                e.printStackTrace();
            }

            // A null result leaves the element's text as it was.
            if (result != null) {
                formulaHFElement.setText(result.toString());
            }
        }

        /**
         * Wraps a long stretch of rows (direction 0) into side-by-side blocks, or a stretch of
         * columns (direction 1) into stacked blocks, of count lines each; without attributes or
         * with direction 2 the sheet is returned unchanged.
         */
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
                // IndexsToCopy lists 1-based template rows that are repeated in every block. Each
                // listed row is mapped to all its output copies; the scan starts at position n - 1
                // because inserts only push copies down, never above their template position.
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

                // The wrapped range runs from the first copy of the start template row to the last
                // copy of the end template row; without limits it covers the whole sheet.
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
                // count is the number of rows per block. MaxCount gives it directly; otherwise
                // Count is a number of blocks, e.g. rows 0 to 9 with Count 3 give 9 / 3 + 1 = 4
                // rows per block.
                if (WorkSheetAttr.getMaxCount() > 0) {
                    count = WorkSheetAttr.getMaxCount();
                } else if (WorkSheetAttr.getCount() > 0) {
                    count = (endIndex - startIndex) / WorkSheetAttr.getCount() + 1;
                }
                // Number of blocks: rows 0 to 9 with 4 rows per block give 9 / 4 + 1 = 3 blocks.
                int frequency = (endIndex - startIndex) / count + 1;
                if (count > 0) {
                    WorkSheet ws_nws;
                    try {
                        // Cells are copied into a fresh cell-less clone; if cloning fails, a blank
                        // sheet is used and a warning logged.
                        ws_nws = ws.cloneWithoutCell();
                    } catch (CloneNotSupportedException e) {
                        ws_nws = new WorkSheet();
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }

                    // Blocks 1 onward get the original column widths, shifted right by one sheet
                    // width per block.
                    for (int i = 1; i < frequency; i++) {
                        for (int width_i = 0; width_i < width; width_i++) {
                            ws_nws.setColumnWidth(width_i + i * width, ws.getColumnWidth(width_i));
                        }
                    }

                    for (Iterator itor = ws.cellIterator(); itor.hasNext(); ) {
                        CellElement ce = (CellElement) itor.next();
                        // Rows above the range stay where they are; a row listed in IndexsToCopy
                        // is repeated in every block.
                        if (ce.getRow() < startIndex) {
                            if (indexList.contain(ce.getRow())) {
                                for (int k = 0; k < frequency; k++) {
                                    ws_nws.addCellElement(ce.deriveCellElement(ce.getColumn() + k * width, ce.getRow()));
                                }
                            } else {
                                ws_nws.addCellElement(ce);
                            }
                        }

                        if ((ce.getRow() >= startIndex) && (ce.getRow() <= endIndex)) {
                            // Row r in the range goes to block (r - start) / count, at line start
                            // + (r - start) % count of that block. With start 2 and count 4, row 7
                            // lands in block 1, one sheet width to the right, at row 3.
                            ws_nws.addCellElement(ce.deriveCellElement(ce.getColumn() + ((ce.getRow() - startIndex) / count) * width, startIndex + (ce.getRow() - startIndex) % count));
                        }

                        if (ce.getRow() > endIndex) {
                            // Rows after the range move up to follow the first block: with end 11,
                            // start 2 and count 4, row 12 becomes row 12 - 11 - 1 + 2 + 4 = 6.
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
                    if (((endIndex - startIndex + 1) % count != 0) && WorkSheetAttr.isShowBlank()) {
                        for (int k = 0; k < width; k++) {
                            CellElement tmpCe;
                            try {
                                // Columns without a cell in the last row get no blank fill.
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
                    // The rebuilt sheet replaces the input one.
                    ws = ws_nws;
                }
            } else if (WorkSheetAttr.getDirection() == 1) {
                // direction 1: columns are wrapped into repeated row blocks
                if (WorkSheetAttr.getIndexsToCopy().length() > 0) {
                    // Same as direction 0 with the axes swapped: listed 1-based template columns
                    // are found among their output copies and repeated in every stacked block.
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

                // The wrapped column range uses the first copy of the start column and the last
                // copy of the end column.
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

                // Blocks are stacked downward, each one sheet height below the previous.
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
                            // Column c in the range goes to column start + (c - start) % count and
                            // down by (c - start) / count sheet heights.
                            ws_nws.addCellElement(ce.deriveCellElement(startIndex + (ce.getColumn() - startIndex) % count, ce.getRow() + ((ce.getColumn() - startIndex) / count) * height));
                        }

                        if (ce.getColumn() > endIndex) {
                            // Columns after the range move left to follow the first block,
                            // mirroring the row case.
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
                    // Short last block: value-less copies of the last column's cells fill the
                    // remaining columns of the bottom block.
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
         * Lays the boxes into a [row][column] array by their current positions; each slot holds
         * the box that starts there, or null.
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
         * Maps a template row to an output row: left_bound true gives its first copy, false its
         * last. Unknown rows return the input and negatives pass through. The scan starts at index
         * because a copy is never above its template position.
         */
        private int fresh_row_index(int index, boolean left_bound) {
            if (index < 0) return index;
            int ui = index;
            // Example: template row 2 copied at positions 2, 5 and 8 maps to 2 with left_bound
            // true and to 8 with false.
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

        /**
         * Column counterpart of fresh_row_index.
         */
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
         * Builds the output cell for one box, stretching its span over empty grid slots that copy
         * rows or columns covered by its template span, then sets its value, chart and display
         * formula.
         */
        private CellElement box2CellElement(Box box, Box[][] box2D, byte[][] column_row_list,
                                            int rowCount, int columnCount, boolean isAllExpand) {
            if (box == null) return null;

            // Spans start from the template cell; the stretching below may replace them.
            int extendedCR = box.getRowSpan();
            int extendedCC = box.getColumnSpan();
            // Template rows covered by the cell's span, e.g. oi 3 with row span 2 gives rows 3 to
            // 4.
            int min_row_index = box.box_row.oi;
            int max_row_index = min_row_index + extendedCR - 1;
            int min_column_index = box.box_column.oi;
            int max_column_index = min_column_index + extendedCC - 1;

            // 0: extend in both directions, 1: extend the row span, 2: extend the column span
            if ((column_row_list[min_row_index][min_column_index] == 0 || column_row_list[min_row_index][min_column_index] == 1)) {
                // Directions 0 and 1 stretch downward, counting following output rows while the
                // slot is empty and the row copies a template row inside the span. A box at output
                // row 5 (template 3, span 2), with an empty row 6 copying 4 and row 7 copying 5,
                // gets span 2.
                int size = 1;
                int column_index = box.box_column.i;
                for (int row_index = box.box_row.i + 1; row_index < rowCount; row_index++) {
                    if (box2D[row_index][column_index] != null) break;
                    BoxR rowi = (BoxR) rows.get(row_index);
                    if (rowi.oi > max_row_index || rowi.oi < min_row_index) break;
                    size++;
                }
                extendedCR = size;
            }
            // Directions 0 and 2 stretch to the right the same way, across columns.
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

            // The value is read before baseCellElement runs, so it comes from the CEs rather than
            // from a cloned template value.
            Object cv = box.cc_box_cv();
            CellElement cellElement = box.baseCellElement(extendedCC, extendedCR);
            // Chart values are cloned and filled with data for this box.
            if (cv instanceof ChartPainter) {
                cv = dealWithChartPainter(box, (ChartPainter) cv);
            }
            cellElement.setValue(cv);

            // With this flag set, expand and write attributes are dropped from the output cell.
            if (isAllExpand) {
                cellElement.setCellExpandAttr(null);
                cellElement.setCellWriteAttr(null);
            }
            Present ip;
            // A formula display is rewritten for the cell's new position when the template cell's
            // display is also a formula; every leading '=' is removed first.
            if ((cellElement.getPresent() instanceof FormulaPresent) &&
                    ((ip = box.location_tar().be_from.get_ce_from().getPresent()) instanceof FormulaPresent)) {
                String formulaStatement = ((FormulaPresent) ip).getFormulaContent();
                while (formulaStatement.startsWith("=")) {
                    formulaStatement = formulaStatement.substring(1);
                }
                cellElement.setPresent(new FormulaPresent(calculator.exStatement(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()), formulaStatement)));
            }

            return cellElement;
        }

        /**
         * Applies what needs the final position: highlights whose condition holds act on the cell
         * and are then removed, and hyperlink parameters are filled from the cell's value or by
         * evaluating their formula at the cell.
         */
        private void postfix(CellElement cellElement) {
            if (cellElement == null) return;
            HighlightGroup hlg = cellElement.getHighlightGroup();
            if (hlg != null) {
                // Highlight conditions see this cell as the current position.
                calculator.setCurrentColumnRow(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
                for (int m = 0; m < hlg.size(); m++) {
                    Highlight hl = hlg.getHighlight(m);
                    if (hl.eval(cellElement, calculator)) {
                        hl.action(cellElement, calculator);
                    }
                }
                // The group is cleared so its actions do not run again on a later pass.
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
                            // A current-cell parameter takes the cell's value; a type-7 parameter
                            // holds a Formula, whose result is evaluated at this cell.
                            if (type == Parameter.TYPE_CURRENT) {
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

    /**
     * Name space that lets formulas read the expansion: cell positions, ranges, dataset functions
     * and $-addresses resolve against the CE or BE being computed. The wrapped name space, when
     * present, is asked first.
     */
    private class LNS extends AbstractNameSpace {
        private NameSpace parent = null;

        LNS(NameSpace ns){
            this.parent = ns;
        }

        /**
         * Methods come from the wrapped name space when it has them, otherwise from
         * AbstractNameSpace.
         */
        public Function getMethod(Object obj, Calculator cal) {
            Function func = this.parent == null ? null : this.parent.getMethod(obj, cal);

            return  func == null ? super.getMethod(obj, cal) : func;
        }

        public Object getVariable(Object key, Calculator calculator) {
            Object var_only_name = null;

            // A non-null answer from the wrapped name space wins, so its names shadow the cell
            // lookups below.
            if((var_only_name = this.parent == null ? null : parent.getVariable(key, calculator)) != null){
                return var_only_name;
            }

            // Ranges and single cells become one value or an FArray, with Formula values replaced
            // by their results (isNoFormula false).
            if(key instanceof ColumnRowRange){
                var_only_name = cv_of_ce_array(resolveColumnRowRange((ColumnRowRange)key), false);
            }else if(key instanceof DatasetFunctionCall){
                var_only_name = resolveDatasetFunction((DatasetFunctionCall)key);
            }else if(key instanceof CRAddress){
                var_only_name = resolveCRAddress((CRAddress)key);
            }else if(key instanceof ColumnRow){
                var_only_name = cv_of_ce_array(resolveColumnRowValue((ColumnRow)key), false);
            }else if(key instanceof AnDSColumn){
                    var_only_name = resolveAnDSColumn(((AnDSColumn)key).getDsName(), ((AnDSColumn)key).getColumn());
            }

            if(var_only_name != null){
                return var_only_name;
            }
            // Anything else is looked up by name only; non-String keys end as null here.
            return resolveName(key instanceof String ? (String)key : null, calculator);
        }

        /**
         * Handles $-addressed names, then falls back to AbstractNameSpace.
         */
        private Object resolveName(String str, Calculator calculator){
            if(str == null){
                return null;
            }

            // A name such as $A1 reads the value of the current cell's parent at A1.
            if(str.matches("\\$[\\w&&\\D]+\\d+")){//列行之类的
              // The pattern is '$', one or more letters or underscores, then digits, as in '$A1'
              // or '$AB12'.
              return resolveCRValue(ColumnRow.valueOf(str.substring(1)), calculator); //处理层面的接口
            }

            return super.getVariable(str, calculator);
        }
    }

    /**
     * 对于高级运算的计算，除开单元格计算之外的命名空间
     * <p/>
     * 主要实现对ColumnRow表达式的识别功能： $A1 $B1 显示当前纬度的值。
     */
    private class HiConNameSpace implements NameSpace {
        /**
         * Location map of the cell whose filter is being evaluated, taken once when the name space
         * is created.
         */
        private Map default_columnrow_location_map;

        HiConNameSpace(Map default_columnrow_location_map) {
            this.default_columnrow_location_map = default_columnrow_location_map;
        }

        /**
         * getMethod
         * @param mn Object
         * @param ca Calculator
         * @return null
         */
        public Function getMethod(Object mn, Calculator ca) {
            // Provides no functions; other name spaces answer method lookups.
            return null;
        }

        /**
         * getVariable
         * @param vn Object
         * @param ca Calculator
         * @return Object
         */
        public Object getVariable(Object vn, Calculator ca) {
            // Only names made of '$', letters and digits are handled; they resolve that cell
            // relative to the fixed location map. Other names return null so the next name space
            // can answer.
            if (vn instanceof String && ((String)vn).matches("\\$[\\w&&\\D]+\\d+")) {
                return SE.cv_of_ce_array(SE.this.resolveColumnRow(
                                         ColumnRow.valueOf(((String)vn).substring(1)),
                                         default_columnrow_location_map), false);
            } else {
                return null;
            }
        }
    }

    /**
     * Frozen copy of a DyRectCEList with plain int positions, taken just before expansion, so
     * sorting and offsets use the positions of that moment while inserts shift the live BoxR and
     * BoxC objects.
     */
    private static final class StaticCEList {

        /**
         * CEs to place; column and row are the cell's position, and gen_* the edges of the
         * rectangle covering the cell and all its descendants.
         */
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

    /**
     * CEs of one BE at one output position, with live row and column objects for that position and
     * for the rectangle of the cell and its descendants.
     */
    private static final class DyRectCEList {

        List ce_list;

        BoxC column;
        BoxR row;

        BoxC gen_left;
        BoxC gen_right;

        BoxR gen_top;
        BoxR gen_bottom;

        /**
         * The corners are given as BoxC and BoxR objects, so they follow later inserts until
         * to_static freezes them.
         */
        DyRectCEList(BoxC bc, BoxR br, BoxC bc_left, BoxR br_top, BoxC bc_right, BoxR br_bottom) {

            this.column = bc;
            this.row = br;
            this.gen_left = bc_left;
            this.gen_right = bc_right;
            this.gen_top = br_top;
            this.gen_bottom = br_bottom;
        }

        /**
         * Several BEs landing on the same position add their CEs to one list.
         */
        private void push_ce_array(CE[] ce_array) {
            if (ce_list == null) {
                ce_list = new ArrayList(ce_array.length);
            }
            ce_list.addAll(Arrays.asList(ce_array));
        }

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

    /**
     * Placement rules for appending to the right: new boxes go in blank columns inserted after the
     * existing block.
     */
    private class L2RAPP implements APP {

        /**
         * 列.
         */
        public int boxColumn(Rect box, Rect element,
                             Rect boxPartUnion, Rect elementPartUnion) {
            // New column = right edge of the existing boxes + 1 + the element's offset inside the
            // template block. With boxes ending at 7, the template block starting at 2 and the
            // element at 3, the column is 7 + 1 + 1 = 9.
            return boxPartUnion.right + 1 + element.left - elementPartUnion.left;
        }

        /**
         * 行.
         */
        public int boxRow(Rect box, Rect element, Rect boxPartUnion,
                          Rect elementPartUnion) {
            // Rows do not change when appending to the right.
            return box.top;
        }

        /**
         * 横向插入空白列.
         */
        public void insertBlank(Rect boxPartUnion, Rect elementPartUnion) {
            // Inserts copies of the template block's columns right after the boxes, so the new
            // cells get the template's widths and layout.
            int[] columns = IntList.range(elementPartUnion.left, elementPartUnion.right + 1);
            boxer2D.insertColumns(boxPartUnion.right + 1, columns);
        }
    }

    /**
     * Placement rules for appending downward; row counterpart of L2RAPP.
     */
    private class T2BAPP implements APP {

        /**
         * 列.
         */
        public int boxColumn(Rect box, Rect element, Rect boxPartUnion,
                             Rect elementPartUnion) {
            return box.left;
        }

        /**
         * 行.
         */
        public int boxRow(Rect box, Rect element, Rect boxPartUnion,
                          Rect elementPartUnion) {
            // New row = bottom of the existing boxes + 1 + the element's offset in the template
            // block, e.g. 10 + 1 + 0 = 11 for the block's first row.
            return boxPartUnion.bottom + 1 + element.top - elementPartUnion.top;
        }

        /**
         * 纵向插入空白行.
         */
        public void insertBlank(Rect boxPartUnion, Rect elementPartUnion) {
            // Inserts copies of the template block's rows right after the boxes.
            int[] rows = IntList.range(elementPartUnion.top, elementPartUnion.bottom + 1);
            boxer2D.insertRows(boxPartUnion.bottom + 1, rows);
        }
    }

    /**
     * Report for data entry that wraps the expanded sheet. It keeps the engine's grid, genealogy
     * and calculator so rows can be appended or deleted and the sheet rebuilt; direct edits
     * through the Report interface throw UnsupportedOperationException.
     */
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
            // Step 1 gathers the cells a submitted row refers to: a ColumnRow value directly, and
            // for a Formula or a String starting with '=' every cell its expression mentions.
            // Parse errors are logged and skipped.
            int columnCount = updateInsertRow.getColumnNameValueCount();
            for (int j = 0; j < columnCount; j++) {
                Object object = updateInsertRow.getColumnValue(j);
                if (object instanceof ColumnRow) {
                    colList.add(object);
                } else if (object instanceof Formula) {
                    String formulaContent = ((Formula) object).getContent();
                    try {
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
            List maxBoxList = null;
            int colSize = colList.size();
            // The referenced cell with the most CEs sets how many rows are produced; on a tie the
            // later cell wins because of <=.
            for (int i = 0; i < colSize; i++) {
                ColumnRow cr = (ColumnRow) colList.get(i);
                List entireBoxList = cc_ce_array_all(cr, 0);
                if (maxBoxList == null
                        || maxBoxList.size() <= entireBoxList.size()) {
                    maxBoxList = entireBoxList;
                }
            }
            // Each distinct box of that cell yields one output row, kept in first-seen order.
            List boxList = new ArrayList();
            if (maxBoxList != null) {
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
            // With no referenced cells, one pass runs with a null box, giving a single row
            // resolved without a location.
            if (boxList.size() == 0) {
                boxList.add(null);
            }
            int size = boxList.size();
            for (int i = 0; i < size; i++) {
                Box box = (Box) boxList.get(i);
                // Formulas in this row are evaluated with the box's cell as the current position.
                if (box != null) {
                    calculator.setCurrentColumnRow(ColumnRow.valueOf(box.getColumn(), box
                            .getRow()));
                }
                // Each output row is a clone; if cloning fails, the submitted object itself is
                // filled and returned.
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
                    // A cell reference reads the value relative to this box. The delete flag is
                    // set from whether any of its boxes was marked deleted, and a later ColumnRow
                    // column overwrites the flag set by an earlier one.
                    if (cellObj instanceof ColumnRow) {
                        CE[] ce_array = resolveBoxColumnRow(box,
                                (ColumnRow) cellObj);
                        cloneUpdateInsertRow.setColumnValue(columnIndex,
                                cv_of_ce_array(ce_array, false));
                        cloneUpdateInsertRow
                                .setDoDelete(isDeleted_of_ce_array(ce_array));
                    } else if (cellObj instanceof Formula) {
                        Formula formula = (Formula) cellObj;
                        try {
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
                        // A parameter column takes its value from the engine's parameter map when
                        // one is present.
                        Parameter param = (Parameter) cellObj;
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
            // Appends one more entry block at the given output cell, which must exist, expand in
            // direction 0 or 1 and allow appending. The block copies the cell, itself included
            // only for APPEND_CURRENT, plus the last boxes of its descendants; blanks are
            // inserted, new CEs placed and linked, and the sheet is rebuilt with toReport in lock
            // mode.
            int column = columnRow.getColumn();
            int row = columnRow.getRow();
            // Looks the box up by current output position.
            Box appBox = boxer2D.getBox(row, column);
            CE ce;
            if (appBox == null || (ce = appBox.location_tar()) == null) {
                throw new FormException(columnRow + " not exist in WorkSheet.");
            }

            // Append rules come from the template cell the box was expanded from.
            CellElement cell = ce.be_from.get_ce_from();
            CellExpandAttr cellExpandAttr = cell.getCellExpandAttr();

            // 扩展方向为2时不可追加
            if (cellExpandAttr == null
                    || cellExpandAttr.getDirection() == 2) {
                throw new FormException(columnRow + " is not appendable.");
            }

            //1. 把所有追加区域内的 Element 和 Box 都取出来.
            ArrayList elementPartSet = new ArrayList();
            // Three parallel lists: for each index, the box to copy, its template rectangle and
            // its output rectangle.
            ArrayList boxPartSet = new ArrayList();
            List arrayList = new ArrayList();
            // Write attributes are read from the box's output cell, which toReport built earlier.
            CellWriteAttr cellWriteAttr = appBox.cellElement
                    .getCellWriteAttr();

            // 追加类型为2时不可追加
            if (cellWriteAttr == null
                    || cellWriteAttr.getAppendType() == CellWriteAttr.APPEND_FALSE) {
                throw new FormException(columnRow
                        + " is not a cell that can do append.");
            }

            // 根据范围是否包含自己递归寻找区域, 追加类型为0时包含自己
            co_son_box_region(appBox, arrayList, elementPartSet, boxPartSet,
                    cellWriteAttr.getAppendType() == CellWriteAttr.APPEND_CURRENT);
            // Nothing was collected, e.g. when the cell itself is excluded and it has no child
            // boxes.
            if (arrayList.size() == 0) {
                throw new FormException(
                        "No element needs appending when do append at "
                                + columnRow);
            }

            //2. 按扩展方向插入空白部分并生成新的Element.
            switch (cellExpandAttr.getDirection()) {
                // Direction 0 grows downward, direction 1 to the right.
                case 0:
                    app(elementPartSet, boxPartSet, arrayList,
                            new T2BAPP());
                    break;
                case 1:
                    app(elementPartSet, boxPartSet, arrayList,
                            new L2RAPP());
                    break;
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

            // Recursively collects the block to copy. With needSelf, the box is added with its
            // template and output rectangles. Then for every child template cell, each child BE
            // under this box's CE contributes the box of its last CE, so the new block follows the
            // last existing entry.
            CE ce = topBox.location_tar();
            CellElement cell = ce.be_from.get_ce_from();

            if (needSelf) {
                tarBoxList.add(ce.box);
                elementPartList.add(new Rect(cell.getColumn(), cell.getRow(),
                        cell.getColumn() + cell.getColumnSpan() - 1, cell
                        .getRow()
                        + cell.getRowSpan() - 1));
                CellElement boxCell = topBox.cellElement;
                boxPartList.add(new Rect(boxCell.getColumn(), boxCell.getRow(),
                        boxCell.getColumn() + boxCell.getColumnSpan() - 1,
                        boxCell.getRow() + boxCell.getRowSpan() - 1));
            }

            // Child cells come from the template parent tree; their current BEs come from the
            // BEBs.
            List sonList = genealogy[cell.getRow()][cell.getColumn()].sons;

            int sonSize = sonList == null ? 0 : sonList.size();
            for (int i = 0; i < sonSize; i++) {
                FamilyMember son = (FamilyMember) sonList.get(i);
                BE[] beArray = getBEB5BEB2D(son.current.getColumn(),
                        son.current.getRow(), false).get_be_array();
                for (int j = 0; j < beArray.length; j++) {
                    BE be = beArray[j];
                    // Only child BEs whose left or up parent is exactly this CE belong to this
                    // entry.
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

            // The Rect starts inverted (MAX to MIN), so the first union takes the first rectangle
            // as it is; the result bounds all template rectangles.
            Rect allElementPart = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MIN_VALUE);
            int epSize = elementPartList.size();
            for (int i = 0; i < epSize; i++) {
                allElementPart.union((Rect) elementPartList.get(i));
            }
            // Bounds of all output rectangles; the blanks are inserted right after them.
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
            int tarBoxSize = tarBoxList.size();
            // Step 2: one new CE per collected box, placed in the blank area at the same relative
            // position its element has in the template block.
            for (int i = 0; i < tarBoxSize; i++) {
                Box box = (Box) tarBoxList.get(i);
                CE oldCE = box.location_tar();
                if (oldCE != null) {
                    Object cellObject = null;
                    CellElement cell = oldCE.be_from.get_ce_from();
                    // New cells start from the template cell's default insert value, cloned when
                    // possible so each appended cell has its own copy; otherwise they start empty.
                    if (cell.getCellWriteAttr() != null) {
                        cellObject = cell.getCellWriteAttr()
                                .getDefaultInsertValue();
                        if (cellObject instanceof FCloneable) {
                            try {
                                cellObject = ((FCloneable) cellObject).clone();
                            } catch (CloneNotSupportedException e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }
                    // be_from is filled in by mod_parent_son_relation.
                    CE newCE = new CE(cellObject, null);

                    Rect element = (Rect) elementPartList.get(i);
                    Rect boxer = (Rect) boxPartList.get(i);

                    int column = app.boxColumn(boxer, element, allBoxPart,
                            allElementPart);
                    int row = app.boxRow(boxer, element, allBoxPart,
                            allElementPart);

                    // The BoxR and BoxC for this row and column exist because insertBlank has just
                    // made room.
                    boxer2D.__nail(newCE, row, column);

                    ceOldList.add(oldCE);
                    ceNewList.add(newCE);
                    // Formula defaults are remembered by their new position and rewritten once all
                    // boxes are placed.
                    if (cellObject instanceof Formula) {
                        updateFormulaMap.put(ColumnRow.valueOf(column, row),
                                cellObject);
                    }
                }
            }

            // Links the new CEs into the expansion tree, so relative references and later appends
            // see them.
            mod_parent_son_relation((CE[]) ceOldList.toArray(new CE[ceOldList
                    .size()]), (CE[]) ceNewList.toArray(new CE[ceOldList
                    .size()]));

            // 修改公式
            Set set = updateFormulaMap.entrySet();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                Map.Entry anEntry = (Map.Entry) iterator.next();
                ColumnRow columnRow = (ColumnRow) anEntry.getKey();
                Formula formula = (Formula) anEntry.getValue();
                // Rewrites the formula for its new position; the leading '=' is dropped first.
                String exContent = calculator.exStatement(columnRow, formula
                        .getContent().substring(1));
                formula.setContent(exContent);
            }
        }

        /**
         * Gives each new CE a BE. If neither parent of the old CE was copied in this append, the
         * new CE becomes an extra CE of the old CE's BE. Otherwise a new BE is added to the same
         * BEB, with each copied parent replaced by its new copy. Parents come before children in
         * the arrays because co_son_box_region collects a box before its descendants.
         */
        private void mod_parent_son_relation(CE[] oldCEArray, CE[] newCEArray) {
            for (int i = 0; i < oldCEArray.length; i++) {
                CE oldCE = oldCEArray[i];
                CE newCE = newCEArray[i];

                CE oldLeft = (CE) oldCE.be_from.left;
                CE oldUp = (CE) oldCE.be_from.up;

                // Positions of the old parents among the copied CEs; -1 means the parent was not
                // copied.
                int indexLeft = oldLeft == null ? -1 : Arrays.asList(
                        oldCEArray).indexOf(oldLeft);
                int indexUp = oldUp == null ? -1 : Arrays.asList(oldCEArray)
                        .indexOf(oldUp);

                BE be;
                if (indexLeft == -1 && indexUp == -1) {
                    be = oldCE.be_from;
                } else {
                    // A new BE is needed because its parents differ from those of the old BE.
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
                    // Registers the new BE in its parent CEs' cached child lists, if those lists
                    // exist.
                    if (be.left != null) {
                        ((CE) be.left).store_son_be(be);
                    }
                    if (be.up != null) {
                        ((CE) be.up).store_son_be(be);
                    }
                }
                newCE.be_from = be;
                // The new CE becomes the BE's last CE and gets the next result index.
                be.insert_more_ce(newCE);
            }
        }

        /**
         * 删除Box.
         */
        public void deleteData(ColumnRow columnRow) throws FormException {
            // Marks the box at the given output position, and all boxes expanded below it, as
            // deleted; the cell must exist and allow deleting.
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

            deleteBox(deleteBox);
        }

        private void deleteBox(Box deleteBox) {
            if (deleteBox.cellElement == null) {
                return;
            }

            // Deletion only sets the DEL attribute. Boxes stay in the grid, and
            // dealWithUpdateInsertRow reads the mark through isDeleted_of_ce_array.
            deleteBox.cellElement.setAttribute(CellElementAttribute.DEL, Boolean.TRUE);

            List sonList;
            CE ce = deleteBox.location_tar();
            CellElement cell = ce.be_from.get_ce_from();
            // Children are found through the template parent tree, then every CE of each child BE
            // under this CE is marked in turn.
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
         * The read methods below pass the call to the wrapped sheet, which appendData replaces
         * after each rebuild.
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
         * Structural edits are refused; the sheet changes only through appendData and deleteData.
         */
        public void addCellElement(CellElement ce) {
            throw new UnsupportedOperationException();
        }

        public void addCellElement(CellElement ce, boolean removeOld) {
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

    /**
     * Template being expanded; toReport builds the output in a separate sheet.
     */
    private WorkSheet report;
    /**
     * Shared evaluator; its attributes hold the engine and the BE and CE stacks used for relative
     * references.
     */
    private Calculator calculator;
    /**
     * Values for named parameters; only non-null entries are applied.
     */
    private Map parameterMap;

    /**
     * Grid size: the template's rows and columns, enlarged to cover float elements.
     */
    private int rowCount;
    private int columnCount;

    /**
     * Parent tree of template cells, indexed [row][column], with null where there is no cell.
     */
    private FamilyMember[][] genealogy;
    /**
     * BEB of each template cell, indexed [row][column].
     */
    private BEB[][] be_beb_2D;
    /**
     * Child links between BEs, used to copy descendants when a parent expands.
     */
    private BE_BESet_M be_relation;
    /**
     * true once a cell's CEs have been computed, so calculateCellElement does each cell once.
     */
    private boolean[][] states;
    /**
     * Output grid, created in execute before placement.
     */
    private Boxer2D boxer2D;
    /**
     * Cells whose calculation is in progress; finding one again means a cycle.
     */
    private List executing_columnrow_list = new ArrayList();

    // turns a range into the comma separated list of the boxes its cells ended up in
    private ExTool ex_tool = new ExTool() {
        // Resolves the range relative to the current position. CEs not yet placed in a box are
        // skipped, and a box is listed once even if several CEs share it, giving e.g. 'A3,A4'.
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

    /**
     * Private identity objects used as calculator attribute keys, so they cannot clash with keys
     * set elsewhere.
     */
    private static final Object CUR_SE = new Object();
    private static final Object BE_CC_LIST = new Object();
    private static final Object BE_CC_SET = new Object();
    private static final Object CUR_CE_LIST = new Object();

    public static void main(String[] args) {
        testBoxer2D();
    }

    /**
     * Exercises the Boxer2D insert counts: 0 for an empty FT array, 2 for FT(1, 2), 6 for three
     * FT(1, 2) and 6 for two FT(7, 9).
     */
    private static void testBoxer2D() {
        Boxer2D boxer = (new SE(null, null)).new Boxer2D(3, 4);
        boxer.__nail(new CE[0], 1, 3);
        System.out.println(boxer.insertRows(1, new FT[0]));
        System.out.println(boxer.insertRows(1, new FT[] {new FT(1, 2)}));
        System.out.println(boxer.insertColumns(1, new FT[] {new FT(1, 2), new FT(1, 2), new FT(1, 2)}));
        System.out.println(boxer.insertColumns(7, new FT[] {new FT(7, 9), new FT(7, 9)}));
    }

    /**
     * Sets up the calculator before execute: attributes for this engine and the calculation
     * stacks, parameter values for every table data of the template, page-number names, and the
     * name spaces for cell references and parameters.
     */
    public SE(WorkSheet report, Map parameterMap) {
        this.report = report;
        this.parameterMap = parameterMap;
        calculator = new Calculator(report);
        calculator.setAttribute(CUR_SE, this);
        // Fresh set and stacks for this engine; cc_ce_array and the formula helpers push and pop
        // on them.
        calculator.setAttribute(BE_CC_SET, new HashSet());
        calculator.setAttribute(BE_CC_LIST, new LinkedList());
        calculator.setAttribute(CUR_CE_LIST, new LinkedList());
        for(Iterator iterator = this.report.getTableDataNameIterator(); iterator.hasNext();) {
            __setParameterValues(this.report.getTableData((String)iterator.next()).getParameters());
        }
        try {
            // Each page-number name is bound to a string equal to its own name.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch(Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // LNS wraps the report's own name space, so report names are asked before cell references.
        calculator.pushNameSpace(new LNS(report.getNameSpace()));
        calculator.pushNameSpace(new ParameterMapNameSpace(parameterMap));
    }

    /**
     * Runs the whole expansion. dealAutomatical chooses a Form (true) or a plain report (false);
     * it also turns on rewriting of reserved formulas (lock) for forms and the stripping of expand
     * and write attributes for plain reports.
     */
    public Report execute(boolean dealAutomatical) {
        // Registers the calculator for the run; the finally block releases it.
        FRCoreContext.recordCalculator(calculator);
        try {
            // Default parents are computed before the tree is built from them.
            SheetUtils.calculateDefaultParent(this.report);
            buildGenealogy();
            rowCount = this.report.getRowCount();
            columnCount = this.report.getColumnCount();
            // Floats can reach past the last cell, so the grid is enlarged to give them a valid
            // row and column.
            for(Iterator iterator = this.report.floatIterator(); iterator.hasNext();) {
                FloatElement floatElement = (FloatElement)iterator.next();
                Point[] points = ReportHelper.calculateLastColumnAndRowOfFloatElement(this.report, floatElement);
                columnCount = Math.max(columnCount, points[0].x + 1);
                rowCount = Math.max(rowCount, points[0].y + 1);
            }
            // BEBs are created for every cell, parents first through initBEB's recursion.
            be_beb_2D = new BEB[rowCount][columnCount];
            be_relation = new BE_BESet_M();
            for(int i=0; i < genealogy.length; i++) {
                FamilyMember[] members = genealogy[i];
                for(int j=0; j < members.length; j++) {
                    initBEB(members[j]);
                }
            }
            states = new boolean[rowCount][columnCount];
            // Each cell computes its parents first; cells already computed on demand are skipped.
            for(Iterator iterator = this.report.cellIterator(); iterator.hasNext();) {
                calculateCellElement((CellElement)iterator.next());
            }
            boxer2D = new Boxer2D(rowCount, columnCount);
            // Places every CE into the grid, floor by floor.
            ex(boxer2D);
            return boxer2D.toReport(this.report, dealAutomatical, !dealAutomatical, dealAutomatical);
        } finally {
            // Table data is released only after toReport, because boxes may still read source rows
            // while the report is built, and with the calculator also when building fails.
            for(Iterator iterator = this.report.getTableDataNameIterator(); iterator.hasNext();) {
                String name = (String)iterator.next();
                TableData tableData = this.report.getTableData(name);
                // Each named table data is released; a failure is only logged.
                if(name != null) {
                    try {
                        tableData.release();
                    } catch(Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
            FRCoreContext.releaseCalculator();
        }
    }

    // builds the left/up parent relations of all cell elements
    private void buildGenealogy() {
        // Sized to the template only; calculateCellElement and initBEB index it by template
        // position.
        genealogy = new FamilyMember[report.getRowCount()]
                                     [report.getColumnCount()];
        List waitList = new ArrayList();
        for(Iterator iterator = report.cellIterator();
        iterator.hasNext();) {
            CellElement cellElement = (CellElement) iterator.next();
            buildFamilyMember(cellElement, waitList);
        }
    }

    /**
     * Builds, or returns from the cache, the tree node of a cell after building its parents.
     * waitList is the chain of cells being built; finding a cell already on it means the parents
     * form a loop, and a DeathCycleException reports the chain.
     */
    private FamilyMember buildFamilyMember(CellElement cellElement,
            List waitList) {
        if(cellElement == null) {
            return null;
        }
        if(genealogy[cellElement.getRow()][cellElement.getColumn()] != null) {
            return genealogy[cellElement.getRow()][cellElement.getColumn()];
        }
        else {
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
            // A parent position without a cell yields null, so the cell counts as having no parent
            // in that direction.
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
            // Stored before returning, so other children of the same parent reuse the node.
            genealogy[cellElement.getRow()][cellElement.getColumn()] = fm;

            waitList.remove(cellElement);
            // The node is added to its parents' son lists; when one cell is both the left and the
            // up parent, it is added twice to that list.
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

    /**
     * Creates the BEB of a cell after those of its parents, memoized in be_beb_2D. At this point
     * each BEB holds a single BE, so a parent's first BE is its only one.
     */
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
                be_1 = leftParent.get_be_array()[0];
            }
            if(fm.upParent != null) {
                upParent = initBEB(fm.upParent);
                be_v = upParent.get_be_array()[0];
            }
            BE be;
            // String template values use a plain BE with one constant CE; everything else uses
            // BE_Extend, which expands data, formulas and subreports.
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
            // Registers the new BE under its parent BEs so their later expansion copies it.
            be_relation.push_son(be_1, be);
            be_relation.push_son(be_v, be);
            return beb2;
        }
    }

    /**
     * Computes the CEs of one template cell once: parameters are filled, parents are computed
     * first, each current BE of the cell computes its CEs, and the descendants are copied per CE.
     * executing_columnrow_list guards against reaching a cell again while it is being computed.
     */
    private void calculateCellElement(CellElement cellElement) {
        if(cellElement == null) {
            return;
        }
        // return if already calculated
        if(states[cellElement.getRow()][cellElement.getColumn()]) {
            return;
        }
        ColumnRow cr = ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
        // Finding the position already in progress means a cycle; it is added once more so the
        // message shows where the loop closes.
        if(executing_columnrow_list.contains(cr)) {
            executing_columnrow_list.add(cr);
            throw new DeathCycleException("Death cycle exists: " +
                    executing_columnrow_list);
        } else {
            executing_columnrow_list.add(cr);
        }
        // Parameters used by the cell's highlights and data column are set from the parameter map
        // before any evaluation.
        List parameterList = new ArrayList();
        __getCellElementParameters(cellElement, parameterList);
        __setParameterValues(parameterList);
        parameterList.clear();

        FamilyMember fm = genealogy[cellElement.getRow()]
                                      [cellElement.getColumn()];
        if(fm.leftParent != null) {
            calculateCellElement(fm.leftParent.current);
        }
        if(fm.upParent != null) {
            calculateCellElement(fm.upParent.current);
        }

        // Once parents have expanded, this BEB may hold several BEs, one per parent CE.
        BEB target = getBEB5BEB2D(cr, false);
        BE[] target_be = target.get_be_array();
        for(int i = 0; i < target_be.length; ++ i) {
            target_be[i].cc_ce_array(calculator);
        }

        // Now that this cell's CEs exist, each of its descendants is copied once per CE.
        refresh_be_array_relation(target_be);
        executing_columnrow_list.remove(cr);
        states[cr.getRow()]
             [cr.getColumn()] = true;
    }

    /**
     * Expands a data-column cell: rows are inherited from the parents and filtered, grouped into
     * one CE each, then sorted, trimmed and transformed by the result formula as configured. A
     * table read error stops execution.
     */
    private CE[] dealWithBEDSColumn(BE_Extend be_extend, DSColumn dsColumn) {
        TableData tableData = __name2TableData(dsColumn.getDSName());
        int columnCount;
        try {
            columnCount = tableData.getColumnCount();
        } catch(TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        // A column index outside 0 to columnCount - 1 yields no rows.
        int columnIndex = TableDataColumn.getColumnIndex(dsColumn.getColumn(), tableData, calculator);
        be_extend.rows = dealWithBEDSColumn_source_rows(be_extend, tableData, dsColumn,
                columnIndex >= 0 && columnIndex < columnCount);
        Group[] groups = dsColumn.getGrouper().group(tableData, columnIndex, be_extend.rows, calculator);
        // No groups still gives one empty CE, so the cell keeps its place and its children have a
        // parent.
        if(groups.length == 0) {
            return new CE[] {new CE_Extend(new int[0], Primitive.NULL, be_extend)};
        }
        CE_Extend[] ce_array = new CE_Extend[groups.length];
        for(int i=0; i < groups.length; i++) {
            ce_array[i] = new CE_Extend(groups[i].getArray(), groups[i].getValue(), be_extend);
        }
        // Order 0 keeps the group order.
        if(dsColumn.getOrder() != 0) {
            dealWith_ce_array_sort(ce_array, dsColumn.getSortFormula(), dsColumn.getSortComparator(), dsColumn.getOrder());
        }
        if(dsColumn.getSelectCount() != null) {
            ce_array = dealWith_ce_array_select(ce_array, dsColumn.getSelectCount());
        }
        String result = dsColumn.getResult();
        if(result != null && result.startsWith("=")) {
            result = result.substring(1);
        }
        // '$$$' and an empty result formula both keep the group value as it is.
        if("$$$".equals(result) || "".equals(result)) {
            result = null;
        }
        if(result != null) {
            ce_array = dealWith_ce_array_formula(ce_array, result);
        }
        return ce_array;
    }

    /**
     * Finds the rows this data column may use: all rows when reselecting, otherwise the rows
     * shared with the parents; the condition then filters them. A missing table or an invalid
     * column yields no rows.
     */
    private int[] dealWithBEDSColumn_source_rows(BE_Extend be_extend, TableData sourceTableData, DSColumn dsColumn,
            boolean columnValid) {
        if(sourceTableData != null && columnValid) {
            int[] source_rows;
            if(dsColumn.isReselect()) {
                try {
                    source_rows = IntList.range(sourceTableData.getRowCount());
                } catch(TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    source_rows = new int[0];
                }
            } else {
                // Intersects the rows of the left and up parent CEs for this table.
                source_rows = cc_be_source(be_extend, sourceTableData);
            }
            // Marks which table these rows index, so children and cc_ce_source can compare tables.
            be_extend.beb.sourceTableData = sourceTableData;
            be_extend.rows = source_rows;
            // A null from the condition is treated as no rows.
            int[] filtered_rows = con_source_filter(calculator, source_rows, sourceTableData, dsColumn.getCondition());
            return filtered_rows == null ? new int[0] : filtered_rows;
        }
        return new int[0];
    }

    /**
     * Sorts expanded CEs by their group value or by a sort formula evaluated for each CE.
     * Arrays.sort on objects is stable, so equal keys keep their previous order.
     */
    private void dealWith_ce_array_sort(CE_Extend[] ce_array, String sortFormula, Comparator comparator, int order) {
        LinkedList cur_ce_list = null;
        CEComparable[] comparables = new CEComparable[ce_array.length];
        for(int i=0; i < comparables.length; i++) {
            CE_Extend ce = ce_array[i];
            Object sortValue = null;
            if(sortFormula == null) {
                sortValue = ce.obj;
            } else {
                if(cur_ce_list == null) {
                    // While a key is computed, the CE sits on CUR_CE_LIST and a name space points
                    // at its first source row (-1 when it has none), so the formula reads that
                    // group's row and position.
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
                    // A failing formula leaves the key null.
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
        Arrays.sort(comparables, new CEComparableComparator(comparator, order));
        for(int i=0; i < comparables.length; i++) {
            ce_array[i] = comparables[i].ce;
        }
    }

    /**
     * Picks a subset of CEs: type 1 the first count, type 2 the last count, type 3 odd positions,
     * type 4 even positions, and any other type a list of 1-based positions. A missing or failing
     * count formula leaves count at -1, which keeps all CEs for types 1 and 2.
     */
    private CE_Extend[] dealWith_ce_array_select(CE_Extend[] ce_array, SelectCount selectCount) {
        String formulaCount = selectCount.getFormulaCount();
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
            // With 5 CEs and count 2, type 1 keeps CEs 1 and 2, and type 2 keeps CEs 4 and 5.
            case 1: {
                int length = count < 0 ? ce_array.length : Math.min(count, ce_array.length);
                selected = new CE_Extend[length];
                System.arraycopy(ce_array, 0, selected, 0, length);
                break;
            }
            case 2: {
                int length = count < 0 ? ce_array.length : Math.min(count, ce_array.length);
                selected = new CE_Extend[length];
                System.arraycopy(ce_array, ce_array.length - length, selected, 0, length);
                break;
            }
            // Odd positions: 5 CEs give 5 / 2 + 5 % 2 = 3, namely CEs 1, 3 and 5.
            case 3: {
                int length = ce_array.length / 2 + ce_array.length % 2;
                selected = new CE_Extend[length];
                for(int i=0; i < length; i++) {
                    selected[i] = ce_array[i * 2];
                }
                break;
            }
            // Even positions: 5 CEs give 2, namely CEs 2 and 4.
            case 4: {
                int length = ce_array.length / 2;
                selected = new CE_Extend[length];
                for(int i=0; i < length; i++) {
                    selected[i] = ce_array[i * 2 + 1];
                }
                break;
            }
            // Serial positions: '2,5,9' over 5 CEs keeps CEs 2 and 5; out-of-range positions are
            // dropped and the order follows the list.
            default: {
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

    /**
     * Resolves columnRow relative to the location of box's target CE. With a null box or no
     * target CE, the lookup starts from an empty location stack. Duplicate boxes are dropped
     * through a set, so the result order is not fixed.
     */
    private Box[] resolveBoxColumnRowBoxArray(Box box,
                                              ColumnRow columnRow) {
        Map stack = new HashMap();
        if (box != null) {
            CE ce_target = box.location_tar();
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
     * Looks up a cell's BEB by template position. A missing or out-of-range cell gives a new empty
     * BEB when doCreate is false and null when it is true; the empty BEB is not stored.
     */
    private BEB getBEB5BEB2D(int column, int row, boolean doCreate) {
        BEB beb = null;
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
     * Replaces each CE's value with the result formula evaluated for it, with the CE on
     * CUR_CE_LIST and, when it has source rows, a name space on its first row. A failing formula
     * keeps the old value.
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
            if (nameSpace != null) {
                calculator.removeNameSpace(nameSpace);
            }
            ceList.removeLast();
        }
        return ces;
    }

    /**
     * Evaluates a formula or constant cell. A formula error stops execution with a
     * RuntimeException. An FArray result becomes one CE per element unless dataset functions
     * already created CEs for this BE; a single value becomes one CE carrying the BE's rows.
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
            // A formula kept for the web is stored as a Formula carrying its result, so toReport
            // can rewrite it; array results are not kept that way.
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
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            // select(), group() and similar functions run during the evaluation may have set
            // ce_array on this BE, one CE_Extend per row or group.
            CE_Extend[] ce_array = (CE_Extend[]) extend.ce_array;
            if (ce_array == null) {
                int length = array.length();
                CE[] ces = new CE[length];
                for (int i = 0; i < length; i++) {
                    ces[i] = new CE(array.elementAt(i), extend);
                }
                // An empty array still gives one empty CE.
                if (ces.length == 0) {
                    ces = new CE[]{new CE(Primitive.NULL, extend)};
                }
                return ces;
            }
            // Same count: each existing CE takes the matching element and keeps its rows.
            if (ce_array.length == array.length()) {
                for (int i = 0; i < ce_array.length; i++) {
                    ce_array[i].obj = array.elementAt(i);
                }
            } else if (ce_array.length > 0 && array.length() > 0) {
                // Different counts: only the first CE takes the first element, and its rows are
                // cleared; the other CEs keep their values.
                ce_array[0].obj = array.elementAt(0);
                ce_array[0].rows = new int[0];
            }
            return ce_array;
        }
        // rows may be null when nothing set them; cc_ce_source then returns null for this CE.
        return new CE[]{new CE_Extend(extend.rows, value, extend)};
    }

    /**
     * Runs a subreport cell: its parameters are evaluated and, when asked, inherited from the
     * owner's parameters, and the executed subreport becomes the single CE.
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
            // Formula parameters are evaluated in the current context; an error stops execution.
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
            // Owner parameters fill only names the subreport does not define itself.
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
     * Prepares a chart for one box, or for a float with box null: a clone is filled so each cell
     * gets its own chart, a formula title is evaluated, and the data is narrowed to the box's rows
     * or read from the report cells named in the definition.
     */
    private ChartPainter dealWithChartPainter(Box box, ChartPainter painter) {
        if (painter == null) {
            return null;
        }
        // If cloning fails, the shared painter is modified in place, with a warning.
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
                // A failing title formula shows its own text.
                title = content;
            }
            painter.getTitle().setText(title.toString());
        }
        FilterDefinition definition = painter.getDefinition();
        if (definition instanceof ChartDataDefinition) {
            ChartDataDefinition chartDefinition = (ChartDataDefinition) definition;
            TableData tableData = chartDefinition.getTableData();
            // Named table data is swapped for a view holding only the rows this box's CE came
            // from; a float chart sees all rows.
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
            // Report-based charts read categories, series names and series values from the boxes
            // that the given cell lists resolve to, relative to this box.
            ReportDataDefinition reportDefinition = (ReportDataDefinition) definition;
            Box[] categoryBoxes = parseString2BoxArray(reportDefinition.getCategoryNameString(), box);
            Box[] seriesNameBoxes = parseString2BoxArray(reportDefinition.getSeriesNameString(), box);
            Box[] seriesValueBoxes = parseString2BoxArray(reportDefinition.getSeriesValueString(), box);
            Object[] categories = new Object[categoryBoxes.length];
            for (int i = 0; i < categoryBoxes.length; i++) {
                Object value = categoryBoxes[i].cc_box_cv();
                // Kept formulas contribute their computed result.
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
            // Boxes arrive sorted by row, so values are grouped per output row: boxes on rows 3, 3
            // and 4 give [[v1, v2], [v3]].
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
     * Resolves a list of cells to distinct boxes and sorts them by row, then column, so chart data
     * has a fixed order.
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
     * After a cell's BEs have computed their CEs, every descendant BE is copied once per CE. The
     * old child links of these BEs are dropped, and each descendant cell's BE list is replaced by
     * all copies made for it.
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
            // A null BEB for a missing position is skipped.
            BEB beb = getBEB5BEB2D(cell.getColumn(), cell.getRow(), true);
            if (beb != null) {
                beb.set_be_array((BE[]) sons.toArray(new BE[sons.size()]));
            }
        }
    }

    /**
     * Copies all descendants of be once per CE of be and rewires them: copy i of a child hangs
     * under CE i of be, and copy i of a deeper descendant under copy i of its parent. With A
     * giving 3 CEs, B under A and C under B, B gets 3 copies under A's CEs and C gets 3 copies
     * under B's copies.
     */
    private void refresh_be_relation(BE be, Map cellSonMap) {
        // 每个后代按 be 的 CE 个数复制一份
        Map cloneMap = new HashMap<>();
        // be maps to its CE array, which refresh_parent_relation uses as the per-index parents of
        // its direct children.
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
            // All copies of a cell's descendants, from every BE of the expanding cell, are
            // collected under that cell.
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
            // be's own entry holds CEs, not BEs, and is skipped; only copied descendants are
            // rewired.
            if (!(value instanceof BE[])) {
                continue;
            }
            refresh_parent_relation(key.left, key, (BE[]) value, cloneMap, true);
            refresh_parent_relation(key.up, key, (BE[]) value, cloneMap, false);
        }
    }

    /**
     * Rewires one parent link of be's copies. A CE parent outside this expansion updates its
     * cached child list. A parent BE that was copied gives each copy its matching parent copy. A
     * parent BE that was not copied takes all copies as children in place of be.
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
            // CE parent copies were registered through store_son_be above; BE parent copies are
            // linked in be_relation here.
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
     * Places cells floor by floor, parents before children, so each child finds its parents' boxes
     * when computing its own position.
     */
    private void ex(Boxer2D boxer) {
        HashMap rectMap = new HashMap<>();
        List[] floors = cc_genealogy_hi(rectMap);
        for (int i = 0; i < floors.length; i++) {
            ex_cc_floor(floors[i], rectMap, boxer);
        }
    }

    /**
     * Collects the BEs of one floor by expand direction and turns each into a region at its output
     * position, then expands the downward regions, then the rightward ones, then places the fixed
     * cells.
     */
    private void ex_cc_floor(List floor, Map rectMap, Boxer2D boxer) {
        List topToBottomList = new ArrayList<>();
        List leftToRightList = new ArrayList<>();
        List steadyList = new ArrayList<>();
        int size = floor.size();
        for (int i = 0; i < size; i++) {
            FamilyMember member = (FamilyMember) floor.get(i);
            List targetList;
            // Direction 0 expands downward, 1 to the right, and anything else stays in place.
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
            for (int j = 0; j < bes.length; j++) {
                BE be = bes[j];
                // Position of this BE, and of the rectangle covering the cell and its descendants,
                // translated to sit near its parents' boxes.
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
                    // Two BEs of one cell at one position share a region; their CEs are
                    // concatenated.
                    System.out.println("Warning: ex_cc_floor, duplecate location");
                }
                rectCEList.push_ce_array(be.ce_array);
            }
        }
        ex_t2b(topToBottomList, boxer);
        ex_l2r(leftToRightList, boxer);
        ex_steady(steadyList, boxer);
    }

    /**
     * Sorts cells into floors by depth and computes each cell's covering rectangle.
     */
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
     * Rectangle covering a cell and all its descendants, memoized per node. A cell at B2 spanning
     * 2 columns with a child at B4 gives columns B to C and rows 2 to 4.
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
     * Depth of a cell: 0 without parents, otherwise one more than its deepest parent. A root A is
     * 0, B with left parent A is 1, and C with parents B and A is max(2, 1) = 2. Each cell is
     * added to its floor once, when first computed.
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
        while (floors.size() <= height) {
            floors.add(new ArrayList());
        }
        ((List) floors.get(height)).add(member);
        return height;
    }

    /**
     * Finds the output row for template row 'row' near this BE's parent box, preferring the left
     * parent. The parent's template row gives the parent's row; a later one is searched forward
     * from the expected offset and an earlier one backward. Without a parent box the template row
     * number is used as the position.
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
                    // Example: parent at output row 7 copying template row 2; template row 3 is
                    // searched from row 8 onward, and the first row copying 3 is returned.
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

    /**
     * Column counterpart of be_row, preferring the up parent.
     */
    private BoxC be_column(BE be, int column, Boxer2D boxer) {
        int t_column = column;
        Box upBox = null;
        if (be.up != null) {
            upBox = ((CE) be.up).box;
        }
        if (upBox == null && be.left != null) {
            upBox = ((CE) be.left).box;
        }
        if (upBox != null) {
            if (column == upBox.box_column.oi) {		//没移动
                t_column = upBox.box_column.i;
            } else if (column > upBox.box_column.oi) {
                int i = upBox.box_column.i + (column - upBox.box_column.oi);
                for (int j = i, len = boxer.columns.size(); j < len; j++) {
                    if (((BoxC) boxer.columns.get(j)).oi == column) {
                        t_column = ((BoxC) boxer.columns.get(j)).i; break;
                    }
                }
                return (BoxC) boxer.columns.get(t_column);
            } else if (column < upBox.box_column.oi) {
                for (int i = upBox.box_column.i - (upBox.box_column.oi - column); i >= 0; i--) {
                    if (((BoxC) boxer.columns.get(i)).oi == column) {
                        t_column = ((BoxC) boxer.columns.get(i)).i; break;
                    }
                }
            }
        }
        return (BoxC) boxer.columns.get(t_column);
    }

    /**
     * 执行vertical, 遍历每个DyRectCEList
     */
    private void ex_t2b(List list, Boxer2D boxer) {
        // Expands all downward regions of a floor. Regions are sorted by top edge and chained into
        // groups whose vertical ranges overlap; each group is expanded together, and rows already
        // inserted for earlier groups shift the later ones.
        if (list.size() == 0) {
            return;
        }
        //ebs也可以理解为要插入的行
        StaticCEList[] ebs = new StaticCEList[list.size()];
        for (int i = 0, len = ebs.length; i < len; i++) {
            DyRectCEList mc_struct = (DyRectCEList) list.get(i);
            ebs[i] = mc_struct.to_static();
        }

        list.clear();
        Arrays.sort(ebs, new Comparator() {
            public int compare(Object left, Object right) {
                return ((StaticCEList) left).gen_top - ((StaticCEList) right).gen_top;
            }
        });
        int extend_line = 0;
        // Grouping: regions covering rows 2-3, 3-5 and 7-8 form {2-3, 3-5} and {7-8}, because 3 is
        // within the running bottom 3 and 7 is past 5.
        for (int i = 0; i < ebs.length; ) {
            //每次循环, 界定插入的行集领域
            List lineGroup = new ArrayList();

            StaticCEList regionEB = ebs[i];	//排第一行的行号
            int r_bottom = regionEB.gen_bottom;
            //一组紧密并行的区域展开
            for (; regionEB.gen_top <= r_bottom; regionEB = ebs[i]) {
                //计算出最下边
                r_bottom = Math.max(r_bottom, regionEB.gen_bottom);
                lineGroup.add(regionEB);

                i++;
                if (i >=  ebs.length) {
                    break;
                }
            }
            // extend_line accumulates inserted rows, since the frozen positions do not move with
            // inserts.
            extend_line += ex_t2b_concurrent_list(lineGroup, extend_line, boxer);
        }
    }

    /**
     * 对一组并行的区域真正执行插入操作, 将区域数据插入到模板中
     * @return 插入的行数
     */
    private int ex_t2b_concurrent_list(List ebList, int extend_line, Boxer2D boxer) {
        //当前区域的展开行数
        int extend_rows_count = 0;
        //区域展开时, 边的长度
        int row_count = 0;
        //本次插入的行数
        int inserted_rows = 0;
        // The region with the most CEs sets how many times the band is repeated.
        for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
            extend_rows_count = Math.max(extend_rows_count,
                ((StaticCEList) ebList.get(i)).ce_list.size());
        }
        if (extend_rows_count != 1) {
            List need_more_fts = new ArrayList();

            int start_line = Integer.MAX_VALUE;
            int end_line = Integer.MIN_VALUE;
            for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
                StaticCEList eb = (StaticCEList) ebList.get(i);
                start_line = Math.min(start_line, eb.gen_top);
                end_line = Math.max(end_line, eb.gen_bottom);
            }
            // The band spans all rows of the group's regions, so every repeat copies the whole
            // band.
            row_count = end_line - start_line + 1;
            for (int j = 1; j < extend_rows_count; j++) {
                need_more_fts.add(new FT(start_line + extend_line, end_line + extend_line));
            }
            if (extend_rows_count > 1) {
                // Inserts count - 1 copies of the band right after it. A band of rows 2-3 with 3
                // CEs and no earlier shift gets two copies inserted at row 4, 4 rows in all.
                inserted_rows = boxer.insertRows(end_line + extend_line + 1, (FT[]) need_more_fts.toArray(new FT[need_more_fts.size()]));
            }
        } else {
            row_count = 1;
        }

        // CE j of each region goes one band height further down: with a 2-row band, the CEs of a
        // cell on row 2 land on rows 2, 4 and 6.
        for (int j = 0; j < extend_rows_count; j++) {
            for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
                StaticCEList now_eb = (StaticCEList) ebList.get(i);
                CE now_ce = null;
                // Regions with fewer CEs get empty CEs in the remaining repeats, and their
                // descendant cells get empty BEs too, so the layout stays aligned.
                if (now_eb.ce_list.size() > j) {
                    now_ce = (CE) now_eb.ce_list.get(j);
                } else if (now_eb.ce_list.size() > 0) {
                    //展开到最底部了, 那么展开的其余区域插入空格导致的变形
                    CE standard_ce = (CE) now_eb.ce_list.get(0);
                    BE be_from = null;
                    if (standard_ce != null) {
                        be_from = standard_ce.be_from;
                        now_ce = new CE(Primitive.NULL, be_from);
                        be_from.insert_more_ce(now_ce);
                        now_ce.store_son_be(be_from);
                        //主要是要展开该单元格依赖的后代单元格
                        insertEmptyCE(be_from, now_ce, true);
                    }
                }

                //Column就是now_eb.column
                int column = now_eb.column;
                //当前行号就是展开行+初始行数+ 行数*第
                int row = now_eb.row + extend_line + row_count * j;
                if (now_ce != null) {
                    boxer.__nail(now_ce, row, column);
                }
            }
        }
        return inserted_rows;
    }

    /**
     * 执行horizontal
     */
    private void ex_l2r(List list, Boxer2D boxer) {
        // Expands rightward regions; column counterpart of ex_t2b, with regions grouped by
        // overlapping column ranges.
        if (list.size() == 0) {
            return;
        }

        StaticCEList[] ebs = new StaticCEList[list.size()];
        for (int i = 0, len = ebs.length; i < len; i++) {
            DyRectCEList mc_struct = (DyRectCEList) list.get(i);
            ebs[i] = mc_struct.to_static();
        }

        list.clear();
        Arrays.sort(ebs, new Comparator() {
            public int compare(Object left, Object right) {
                return ((StaticCEList) left).gen_left - ((StaticCEList) right).gen_left;
            }
        });

        int extend_left = 0;
        for (int i = 0; i < ebs.length; ) {
            List regionList = new ArrayList();

            StaticCEList regionEB = ebs[i];
            int r_rightEnd = regionEB.gen_right;
            for (; regionEB.gen_left <= r_rightEnd; regionEB = ebs[i]) {
                r_rightEnd = Math.max(r_rightEnd, regionEB.gen_right);
                regionList.add(regionEB);

                i++;
                if (i >=  ebs.length) {
                    break;
                }
            }
            // extend_left accumulates inserted columns for later groups.
            extend_left += ex_l2r_concurrent_list(regionList, extend_left, boxer);
        }
    }

    /**
     * @param ebList
     * @param extend_column
     * @param boxer
     * @see ex_t2b_concurrent_list.
     * @return 插入的列数
     */
    private int ex_l2r_concurrent_list(List ebList, int extend_column, Boxer2D boxer) {
        //当前区域的展开列数
        int extend_columns_count = 0;
        //区域展开时, 边的宽度
        int column_count = 0;
        //本次插入的列数
        int inserted_columns = 0;
        // The region with the most CEs sets the number of repeats.
        for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
            extend_columns_count = Math.max(extend_columns_count,
                ((StaticCEList) ebList.get(i)).ce_list.size());
        }
        if (extend_columns_count != 1) {
            List need_more_fts = new ArrayList();
            int start_column = Integer.MAX_VALUE;
            int end_column = Integer.MIN_VALUE;
            for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
                StaticCEList eb = (StaticCEList) ebList.get(i);
                start_column = Math.min(start_column, eb.gen_left);
                end_column = Math.max(end_column, eb.gen_right);
            }
            column_count = end_column - start_column + 1;
            for (int j = 1; j < extend_columns_count; j++) {
                need_more_fts.add(new FT(start_column + extend_column, end_column + extend_column));
            }
            // Inserts count - 1 copies of the column band right after it.
            if (extend_columns_count > 1) {
                inserted_columns = boxer.insertColumns(end_column + extend_column + 1, (FT[]) need_more_fts.toArray(new FT[need_more_fts.size()]));
            }
        } else {
            column_count = 1;
        }

        // CE j of each region goes j band widths to the right, on the same row.
        for (int j = 0; j < extend_columns_count; j++) {
            for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
                StaticCEList now_eb = (StaticCEList) ebList.get(i);

                CE now_ce = null;

                // Short regions are padded with empty CEs and empty descendant BEs, as in the
                // downward case.
                if (now_eb.ce_list.size() > j) {
                    now_ce = (CE) now_eb.ce_list.get(j);
                } else if (now_eb.ce_list.size() > 0) {
                    CE standard_ce = (CE) now_eb.ce_list.get(0);
                    BE be_from = null;
                    if (standard_ce != null) {
                        be_from = standard_ce.be_from;
                        now_ce = new CE(Primitive.NULL, be_from);
                        be_from.insert_more_ce(now_ce);
                        now_ce.store_son_be(be_from);
                        insertEmptyCE(be_from, now_ce, false);
                    }
                }

                //row不变
                int row = now_eb.row;
                //新列数为旧的新列数+展开宽 * 当前所在展开的第几次
                int column = now_eb.column + extend_column + column_count * j;
                if (now_ce != null) {
                    boxer.__nail(now_ce, row, column);
                }
            }
        }
        return inserted_columns;
    }

    /**
     * 展开区域补入空的CE后, 要维护单元格依赖关系,
     * 为其后代单元格也补入空的CE
     */
    private void insertEmptyCE(BE be, CE ce, boolean is_vertical) {
        // For each child template cell, adds a new BE under the padding CE (as left parent when
        // vertical, as up parent otherwise) holding one empty CE, and repeats below it. These BEs
        // join the child BEBs, so the child's floor, placed later, finds and places them.
        CellElement ce_from = be.get_ce_from();
        List next = genealogy[ce_from.getRow()][ce_from.getColumn()].sons;
        if (next != null) {
            for (int ln = 0; ln < next.size(); ln++) {
                FamilyMember fm = (FamilyMember) next.get(ln);
                BE new_be = null;
                if (is_vertical) {
                    new_be = new BE(ce, null);
                } else {
                    new_be = new BE(null, ce);
                }
                BEB be_from = getBEB5BEB2D(fm.current.getColumn(), fm.current.getRow(), true);
                if (be_from != null) {
                    CE new_ce = new CE(Primitive.NULL, new_be);
                    new_be.insert_more_ce(new_ce);
                    new_be.beb = be_from;
                    ce.store_son_be(new_be);
                    new_be.beb.add_more_be(new_be);
                    insertEmptyCE(new_be, new_ce, is_vertical);
                }
            }
        }
    }

    /**
     * 执行不变的单元格
     */
    private void ex_steady(List g, Boxer2D box) {
        // Cells that do not expand: one CE becomes one box, and several CEs share one box at the
        // same position.
        for (Iterator itr = g.iterator(); itr.hasNext(); ) {
            DyRectCEList regionCal = (DyRectCEList) itr.next();
            List ce_list = regionCal.ce_list;
            if (ce_list.size() == 1) {
                box.__nail((CE) ce_list.get(0), regionCal.row.i, regionCal.column.i);
            } else {
                box.__nail((CE[]) ce_list.toArray(new CE[ce_list.size()]), regionCal.row.i, regionCal.column.i);
            }
        }
    }

    /**
     * Collects the parameters used by the cell's highlight conditions and data column into c.
     */
    private void __getCellElementParameters(CellElement ce, List c) {
        __getHighlightGParameters(ce.getHighlightGroup(), c);
        __getValueParameters(ce.getValue(), c);
    }

    private void __getHighlightGParameters(HighlightGroup h, List c) {
        if (h == null) {
            return;
        }
        for (int j = 0, size = h.size(); j < size; j++) {
            Highlight highlight = h.getHighlight(j);
            if (highlight instanceof AbstractHighlight) {
                LiteConditionUtils.getAllParameters(((AbstractHighlight) highlight).getCondition(), c);
            }
        }
    }

    /**
     * A data column contributes its filter's parameters and, for custom grouping, those of each
     * group condition.
     */
    private void __getValueParameters(Object value, List c) {
        if (value instanceof DSColumn) {
            DSColumn c_col = (DSColumn) value;
            //取得过滤条件的各个参数
            LiteConditionUtils.getAllParameters(c_col.getCondition(), c);
            //取得分组的各个参数
            if (c != null && c_col.getGrouper() instanceof CustomGrouper) {
                ConditionGroup[] cgs = ((CustomGrouper) c_col.getGrouper()).getConditionGroups();
                if (cgs != null) {
                    for (int j = 0; j < cgs.length; j++) {
                        LiteConditionUtils.getAllParameters(cgs[j].getCondition(), c);
                    }
                }
            }
        }
    }

    /**
     * 设置参数的当前值. 在parameterMap里面找到对应name的值即可
     */
    private void __setParameterValues(List c) {
        // Only parameters with a non-null value in the map are changed; the others keep their
        // current value.
        int size = c.size();
        for (int i = 0; i < size; i++) {
            Parameter par = (Parameter) c.get(i);
            Object parValue = parameterMap.get(par.getName());
            if (parValue != null) {
                par.setValue(parValue);
            }
        }
    }

    private void __setParameterValues(Parameter[] pars) {
        if (pars == null) {
            return;
        }
        for (int i = 0; i < pars.length; i++) {
            Parameter par = pars[i];
            Object parValue = parameterMap.get(par.getName());
            if (parValue != null) {
                par.setValue(parValue);
            }
        }
    }

    /**
     * Collapses CEs to one value: none gives Primitive.NULL, one gives its value, several give an
     * FArray. With isNoFormula false, Formula values are replaced by their results, as formulas
     * reading cells expect.
     */
    private static Object cv_of_ce_array(CE[] ce_array, boolean isNoFormula) {
        if (ce_array == null || ce_array.length == 0) {
            return Primitive.NULL;
        }
        if (ce_array.length == 1) {
            Object cv = ce_array[0].ce_value();
            if (!isNoFormula && cv instanceof Formula) {
                cv = ((Formula) cv).getResult();
            }
            return cv;
        } else {
            Object[] cv_array = new Object[ce_array.length];
            for (int k = 0; k < cv_array.length; k++) {
                Object cv = ce_array[k].ce_value();
                if (!isNoFormula && cv instanceof Formula) {
                    cv = ((Formula) cv).getResult();
                }
                cv_array[k] = cv;
            }
            return new FArray(cv_array);
        }
    }

    /**
     * 求BE在给定TableData中的来源行号: 左父格与上父格来源行号的交集
     */
    private static int[] cc_be_source(BE be, TableData table_data) {
        // Rows of table_data a BE may use: the intersection of its parents' rows. A parent that is
        // missing or not expanded from data gives null and does not restrict; with no restricting
        // parent, all rows of the table are used.
        if (table_data == null) {
            return new int[] {};
        }
        int[] left_source = cc_ce_source((CE) be.left, table_data);
        int[] up_source = cc_ce_source((CE) be.up, table_data);
        if (left_source == null && up_source == null) {
            //没有父格来源, 取所有行
            try {
                return IntList.range(table_data.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return new int[] {};
            }
        } else if (left_source == null) {
            return up_source;
        } else if (up_source == null) {
            return left_source;
        } else {
            // Example: left rows [5, 1, 3, 8] and up rows [8, 3] give [3, 8].
            return intersect_int_array(left_source, up_source);
        }
    }

    /**
     * 求两个行号数组的交集
     */
    private static int[] intersect_int_array(int[] int_l, int[] int_s) {
        //让int_l是长的, int_s是短的
        if (int_l.length < int_s.length) {
            int[] temp = int_l;
            int_l = int_s;
            int_s = temp;
        }

        //将短的排序, 以便二分查找
        Arrays.sort(int_s);

        // Keeps the longer array's order; the shorter one, sorted in place for binary search, only
        // serves as a lookup set.
        IntList int_list = new IntList();
        CheckFlag: for (int i = 0; i < int_l.length; i++) {
            int num = int_l[i];
            //没有找到
            if (Arrays.binarySearch(int_s, num) < 0) {
                continue CheckFlag;
            }

            int_list.add(num);
        }

        return int_list.toArray();
    }

    /**
     * 取得CE在给定TableData中的来源行号, 不是展开得到的CE则返回null
     */
    private static int[] cc_ce_source(CE ce, TableData table_data) {
        // CEs not expanded from data, like constants, carry no rows, so they do not restrict
        // children.
        if (ce == null || table_data == null || !(ce instanceof CE_Extend)) {
            return null;
        }
        //当前单元格的来源表格就是当前表格, 就返回自已的来源行号
        if (ce.be_from.beb.sourceTableData == table_data) {
            // Same table: the CE's own rows. Another table: the rows its BE's parents allow in
            // that table.
            return ((CE_Extend) ce).rows;
        } else {
            return cc_be_source(ce.be_from, table_data);
        }
    }

    /**
     * If the table data is not find, will find the default datasource's table
     * data.
     */
    private TableData __name2TableData(String name) {
        // A name starting with '=' is a formula: a TableData result is used directly, a null
        // result gives the empty table, and anything else is used as the name. A failing formula
        // is logged and the text is looked up as a name.
        if (name.startsWith("=")) {
            //计算公式找到TableData
            try {
                Object result = calculator.eval(name.substring(1));
                if (result == null) {
                    return TableData.EMPTY_TABLEDATA;
                }
                if (result instanceof TableData) {
                    return (TableData) result;
                }
                name = result.toString();
            } catch (UtilEvalError err) {
                FRContext.getLogger().log(Level.WARNING,
                        "error happens at resovle TableData\n" + "formula expression is " + name
                                + "\nerror message is " + err.getMessage(), err);
            }
        }
        // Lookup order: the current report, then the global datasource manager, then the empty
        // table. One found outside the report is cached in it and given its parameter values.
        Report report = calculator.getCurrentReport();
        TableData tData = report.getTableData(name);
        if (tData == null) {
            tData = FRContext.getDatasourceManager().getTableData(name);
            if (tData == null) {
                tData = TableData.EMPTY_TABLEDATA;
            }
            report.putTableData(name, tData);
            __setParameterValues(tData.getParameters());
        }
        return tData;
    }

    /**
     * 固有过滤对行号数组进行过滤
     */
    private static int[] con_source_filter(Calculator calculator, int[] src,
                                           TableData targetTableData, Condition c) {
        if (c == null) {
            return src;
        }
        // A null condition keeps all rows; otherwise the condition decides which rows stay.
        return c.evalTableData(targetTableData, src, calculator);
    }

    /**
     * 求一个范围的单元格, 解析形如 C1:E2 的范围,
     * 返回范围内的所有单元格, 每个单元格只取一次
     */
    private CE[] resolveColumnRowRange(ColumnRowRange columnrow) {
        // Resolves a range like C1:E2: the start cell's CEs, then every other cell inside the
        // rectangle once, then the end cell's CEs. Only the two ends carry their own location and
        // filter syntax.
        ColumnRowLiteral from = columnrow.getFrom();
        ColumnRowLiteral to = columnrow.getTo();
        // Location of the current CE, BE or box, used for cells without an explicit location.
        Map col_rol_map = this.cc_columnrow_index_map_default();

        if (to == null) {
            return resolveColumnRowLiteral(from, col_rol_map);
        }
        ColumnRow columnRowFrom = from.getTargetColumnRow();
        ColumnRow columnRowTo = to.getTargetColumnRow();
        int min_column = Math.min(columnRowFrom.getColumn(), columnRowTo.getColumn());
        int max_column = Math.max(columnRowFrom.getColumn(), columnRowTo.getColumn());
        int min_row = Math.min(columnRowFrom.getRow(), columnRowTo.getRow());
        int max_row = Math.max(columnRowFrom.getRow(), columnRowTo.getRow());
        List<CE> list = new ArrayList<CE>();

        //头尾单元格可能是覆盖多格的单元格, 记下已处理的单元格
        Set<CellElement> ce_set = new HashSet<CellElement>();

        // The end cells go into the set first, so a merged cell covering an end is not added again
        // from inside the rectangle.
        ce_set.add(report.getCellElement(from.getTargetColumnRow().getColumn(), from.getTargetColumnRow().getRow()));
        ce_set.add(report.getCellElement(to.getTargetColumnRow().getColumn(), to.getTargetColumnRow().getRow()));

        list.addAll(Arrays.asList(resolveColumnRowLiteral(from,col_rol_map)));
        for (int column = min_column; column <= max_column; column++) {
            for (int row = min_row; row <= max_row; row++) {
                CellElement ce = report.getCellElement(column,row);
                if (ce == null || (column == columnRowFrom.getColumn() && row == columnRowFrom.getRow())
                        || (column == columnRowTo.getColumn() && row == columnRowTo.getRow())||ce_set.contains(ce)) {
                    continue;
                }
                list.addAll(Arrays.asList(resolveColumnRow(ColumnRow.valueOf(ce.getColumn(),ce.getRow()),col_rol_map)));
                ce_set.add(ce);
            }
        }
        list.addAll(Arrays.asList(resolveColumnRowLiteral(to,col_rol_map)));

        return list.toArray(new CE[list.size()]);
    }

    /**
     * 解析[行列定位位置]的语法, 书写是否合法由语法语义分析来检查
     */
    private CE[] resolveColumnRowLiteral(ColumnRowLiteral columnrow, Map indexmap) {
        return resolveColumnRow(columnrow.getTargetColumnRow(), columnrow.getLeftLocation(),
                columnrow.getUpLocation(), columnrow.getCondition(),
                columnrow.getStart(), columnrow.getEnd(), indexmap);
    }

    /**
     * 解析单个单元格的定位, 其语法形式为 形如 A1
     * @param columnrow 单元格位置
     */
    private CE[] resolveColumnRowValue(ColumnRow columnrow) {
        Map indexmap = this.cc_columnrow_index_map_default();
        return this.resolveColumnRow(columnrow, indexmap);
    }

    private CE[] resolveColumnRow(ColumnRow columnrow, Map indexmap){
        return this.resolveColumnRow(columnrow,null,null,null,null,null,indexmap);
    }

    private CE[] resolveColumnRow(ColumnRow cr_se, ColumnRowLocation cc_left,
                                ColumnRowLocation cc_up, ConditionalOrExpression
                                segment_filter0, ConditionalOrExpression
                                segment_filter1,
                                ConditionalOrExpression segment_filter2,
                                Map default_columnrow_location_map) {
        // Resolves a cell reference to CEs relative to a location. The referenced cell is computed
        // first unless it is in progress. Its ancestor chains along left and up parents pick the
        // BEs matching the location; then one CE per BE (when the location names the cell itself)
        // or all CEs are taken, a condition is applied, and a 1-based start/end range.
        CellElement se_ce = report.getCellElement(cr_se.getColumn(),
                                                  cr_se.getRow());
        if (se_ce == null) {
            return new CE[0];
        }

        // getCellElement may return a merged cell found at another position; its own start
        // position is used from here on.
        ColumnRow ccr_se = ColumnRow.valueOf(se_ce.getColumn(), se_ce.getRow());

        // A cell already being computed is not started again; its current state is used.
        if (!this.executing_columnrow_list.contains(ccr_se)) {
            this.calculateCellElement(se_ce);
        }

        FamilyMember leaf_member = genealogy[se_ce.getRow()][se_ce.getColumn()];

        List column_akin_list = new ArrayList();

        List row_akin_list = new ArrayList();

        FamilyMember cfm = leaf_member;
        column_akin_list.add(ccr_se);
        // Left chain from the cell up to its top ancestor, reversed below to root-first order.
        while (cfm.leftParent != null) {
            cfm = cfm.leftParent;
            column_akin_list.add(ColumnRow.valueOf(cfm.current.getColumn(),
                                                   cfm.current.getRow()));
        }
        Collections.reverse(column_akin_list);

        cfm = leaf_member;
        row_akin_list.add(ccr_se);
        while (cfm.upParent != null) {
            cfm = cfm.upParent;
            row_akin_list.add(ColumnRow.valueOf(cfm.current.getColumn(),
                                                cfm.current.getRow()));
        }
        Collections.reverse(row_akin_list);

        // When only one direction is given and it names the cell itself, the same index is copied
        // to the other direction so both select alike.
        if (cc_left!=null && cc_up==null) {
            //有left而无up(A1:$B77 B77:$)
            if(cc_left!=ColumnRowLocation.ALL){
                LocationDim[] lds = cc_left.getDims();
                for(int ldsi=0;ldsi<lds.length;ldsi++){
                    if(lds[ldsi].getColumnrow().equals(ccr_se)){
                        cc_up = new ColumnRowLocation(new LocationDim[]{
                                        new LocationDim(lds[ldsi].getColumnrow(),lds[ldsi].getOp(),lds[ldsi].getIndex())
                                });
                        break;
                    }
                }
            }
        }else if(cc_left==null && cc_up!=null){
            //有up而无left($3:C$ A$6:D$6)
            if(cc_up!=ColumnRowLocation.ALL){
                LocationDim[] lds = cc_up.getDims();
                for(int ldsi=0;ldsi<lds.length;ldsi++){
                    if(lds[ldsi].getColumnrow().equals(ccr_se)){
                        cc_left = new ColumnRowLocation(new LocationDim[]{
                                        new LocationDim(lds[ldsi].getColumnrow(),lds[ldsi].getOp(),lds[ldsi].getIndex())
                                });
                        break;
                    }
                }
            }
        }

        // Adds defaults from the current location and turns relative offsets into absolute
        // indices.
        cc_left = mod_columnrow_location(cc_left,default_columnrow_location_map,column_akin_list);
        cc_up = mod_columnrow_location(cc_up,default_columnrow_location_map,row_akin_list);
        //生成了默认的横纵location(cc_left　cc_up)
        BE[] be_array = null;
        // A direction set to ALL is ignored; otherwise the left chain selects BEs first and the up
        // chain filters them.
        if(cc_left==ColumnRowLocation.ALL){
            //上
            be_array = cc_be_array(row_akin_list, cc_up, null);
        }else if(cc_up==ColumnRowLocation.ALL){
            //左
            be_array = cc_be_array(column_akin_list, cc_left, null);
        }else{
            be_array = cc_be_array(row_akin_list, cc_up,
                    cc_be_array(column_akin_list, cc_left, null));
        }

        //生成到了be_array。。
        boolean self_fit = true;

        int select_index = 0;
        // An index given for the cell itself picks one CE from each BE; without one, all CEs are
        // kept.
        if(cc_left!=ColumnRowLocation.ALL){
            LocationDim[] lds = cc_left.getDims();
            for(int ldsi=0;ldsi<lds.length;ldsi++){
                if(lds[ldsi].getColumnrow().equals(ccr_se)){
                    select_index = lds[ldsi].getIndex();
                    self_fit = false;
                    break;
                }
            }
        }
        if(cc_up!=ColumnRowLocation.ALL){
            LocationDim[] lds = cc_up.getDims();
            for(int ldsi=0;ldsi<lds.length;ldsi++){
                if(lds[ldsi].getColumnrow().equals(ccr_se)){
                    select_index = lds[ldsi].getIndex();
                    self_fit = false;
                    break;
                }
            }
        }

        List ce_list = new ArrayList();
        for (int be_i = 0; be_i < be_array.length; be_i++) {
            BE cc_be = be_array[be_i];
            if(self_fit){
                ce_list.addAll(Arrays.asList(cc_be.cc_ce_array(calculator)));
            }else{
                // An out-of-range index gives null, which is skipped.
                CE ce = cc_be.cc_index_ce(select_index,calculator);
                if(ce!=null){
                    ce_list.add(ce);
                }
            }
        }

        // Condition filter: each CE is pushed on CUR_CE_LIST while the condition runs, and $-names
        // in it resolve relative to the location map. Only CEs for which it returns TRUE stay; an
        // error drops the CE.
        if (segment_filter0 != null) {
            HiConNameSpace hinms = new HiConNameSpace(cc_columnrow_index_map_default());
            calculator.pushNameSpace(hinms);
            List temp_list = new ArrayList();//A1:B6    行(B1,B2,B3,...):[A1,A2,A3,...]

            LinkedList fv_list = (LinkedList)calculator.getAttribute(CUR_CE_LIST);

            int ce_list_len = ce_list.size();
            for (int i = 0; i < ce_list_len; i++) {
                CE ce = (CE)ce_list.get(i);

                fv_list.add(ce);

                try {
                    if (Boolean.TRUE.equals(segment_filter0.eval(calculator))) {
                        temp_list.add(ce);
                    }

                } catch (UtilEvalError error) {
                    String msg = new StringBuffer()
                            .append("error happens at calculate formula\n")
                            .append("formula expression is ")
                            .append(segment_filter0).append("\n")
                            .append("error message is ").append(error.getMessage())
                            .toString();
                    FRContext.getLogger().log(Level.WARNING, msg, error);
                }
                fv_list.removeLast();
            }

            ce_list = temp_list;
            calculator.removeNameSpace(hinms);
        }

        //段参数过滤,从1开始。
        int start = 1, end = -1;
        // With only a start value, start and end are equal, so one CE is picked.
        if (segment_filter1 != null) {
            try {
                Object from = segment_filter1.eval(calculator);
                if (from instanceof Number) {
                    end = start = ((Number)from).intValue();
                }
            } catch (UtilEvalError error) {
                FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                            error);
            }
        }

        if (segment_filter2 != null) {
            try {
                Object to = segment_filter2.eval(calculator);
                if (to instanceof Number) {
                    end = ((Number)to).intValue();
                }
            } catch (UtilEvalError error) {
                FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                            error);
            }
        }

        List result = null;
        // The defaults keep the whole list.
        if (start == 1 && end == -1) {
            result = ce_list;
        } else {

            //从1算起,负数从末尾算起
            if(start < 0){
                start = ce_list.size() + start;
            }else{
                start--;
            }

            // Positions are 1-based and negative values count from the end. With 6 CEs, start 2
            // and end 4 keep CEs 2 to 4; start -2 with no end keeps the 5th CE; start 2 and end -1
            // keep CEs 2 to 6.
            start = Math.max(start, 0);

            if (end < 0) {
                end = ce_list.size() + end;
            } else {
                end--;
            }

            // An end beyond the list is clipped; a start after the end gives an empty list.
            end = Math.min(end, ce_list.size() - 1);//end可以取0.变成一个空的
            result = new ArrayList();
            for (int i = start; i <= end; i++) {
                result.add(ce_list.get(i));
            }
        }
        return (CE[])result.toArray(new CE[result.size()]);
    }

    /**Utility Methods For Resolve*/

    /**
     * $,@$功能实现
     */
    private Object resolveCRAddress(CRAddress cr_address) {
        // Returns the 1-based result index of the CE from that cell on the current path, or 0 when
        // there is none.
        CE ce = resolveCEParentColumnRow(cr_address.getTarget());
        if (ce != null) {
            return new Integer(ce.get_result_index());//从0算起
          } else {
            return new Integer(0);
        }
    }

    /**
     * $,@功能实现
     */
    private Object resolveCRValue(ColumnRow columnRow, Calculator calculator) {
        // Value of the CE from that cell on the current path, or null.
        CE ce = resolveCEParentColumnRow(columnRow);
        if (ce != null) {
            return ce.obj;
        } else {
            return null;
        }
    }

    /**
     * 内置函数的处理
     */
    private Object resolveDatasetFunction(DatasetFunctionCall dfc) {
        // The name match ignores case; unknown names are logged and give null.
        String fn_name_lower_case = dfc.getFnName().toLowerCase();

        if ("select".equals(fn_name_lower_case)) {
            return resolveFunction(dfc.getSourceName(), dfc.getArguments(),
                                   'S');
        } else if ("group".equals(fn_name_lower_case)) {
            return resolveFunction(dfc.getSourceName(), dfc.getArguments(),
                                   'G');
        } else if ("xselect".equals(fn_name_lower_case)) {
            return resolveXFunction(dfc.getSourceName(), dfc.getArguments(),
                                    'S');
        } else if ("xgroup".equals(fn_name_lower_case)) {
            return resolveXFunction(dfc.getSourceName(), dfc.getArguments(),
                                    'G');
        } else if ("colcount".equals(fn_name_lower_case)) {
            return resolveColumnCount(dfc.getSourceName(), dfc.getArguments());
        } else if ("colname".equals(fn_name_lower_case)) {
            return resolveColumnName(dfc.getSourceName(), dfc.getArguments());
        } else if ("column".equals(fn_name_lower_case)) {
            return resolveColumn(dfc.getSourceName(), dfc.getArguments());
        } else if ("value".equals(fn_name_lower_case)) {
            return resolveValue(dfc.getSourceName(), dfc.getArguments());
        } else {
            FRContext.getLogger().log(Level.WARNING,
                                        new StringBuffer().
                                        append("not supported function name: ")
                                        .append(fn_name_lower_case).toString());
        }
        return null;
    }

    /**
     * 表内函数
     * @return 在无效表或无效数据集时返回null值(注意要与参数不足分开)
     */
    private Object resolveFunction(String _src_name,
                                 ConditionalOrExpression[] arguments, char mark) {
        // Evaluates arguments[0] over rows of the table: [1] filters, [2] sets ascending and [3]
        // is a sort expression. With [3], rows are sorted by it before evaluation; with only [2],
        // the results themselves are sorted. 'G' merges consecutive equal results and 'S' keeps
        // each one. No arguments, an empty table or no rows left gives null.
        if (arguments.length == 0) {
            return null;
        }
        //source
        TableData td = __name2TableData(_src_name);
        try {
            if (td == null || td.getColumnCount() == 0 ||
                td.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException error) {
            FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                        error);
            return null;
        }

        //source 0.当作一个值//需要根据source重写一次

        BE use_cc_BE = current_cc_BE();
        // Starting rows come from the current CE when one is on the stack.
        CE cur_CE = current_cc_CE();

        int[] select = null;
        if (cur_CE != null) {
            select = cc_ce_source(cur_CE, td);
        } else {
            // Otherwise they come from the current BE's parents. The current BE is then marked as
            // expanded on this table with these rows, so its children narrow to them.
            select = cc_be_source(use_cc_BE, td);
        }
        ((BE_Extend)use_cc_BE).beb.sourceTableData = td;
        ((BE_Extend)use_cc_BE).rows = select;

        //1. filter
        SingleRowNameSpace NS = new SingleRowNameSpace(td, -1, null);
        // One name space is moved from row to row for filtering, sorting and evaluation.
        calculator.pushNameSpace(NS);

        if (arguments.length > 1) {
            select = fn_source_filter(arguments[1], select, NS, calculator);
            ((BE_Extend)use_cc_BE).rows = select;
            // All rows filtered out gives null, after the name space is removed.
            if (select.length == 0) {
                calculator.removeNameSpace(NS);
                return null;
            }
        }

        //2.sort
        boolean sorted = false;
        //default is true
        boolean asc = true;
        if (arguments.length > 2) {
            try {
                // A TRUE result keeps ascending and any other result gives descending; an error
                // leaves the default ascending.
                asc = Boolean.TRUE.equals(arguments[2].eval(calculator));

            } catch (UtilEvalError error) {
                String msg = new StringBuffer()
                        .append("error happens at calculate formula\n")
                        .append("formula expression is ")
                        .append(arguments[2]).append("\n")
                        .append("error message is ").append(error.getMessage())
                        .toString();
                FRContext.getLogger().log(Level.WARNING, msg, error);
            }

            sorted = true;
        }

        //4 group sort
        if (arguments.length > 3) {
            //sort
            ConditionalOrExpression[] sort_expressions = new
                    ConditionalOrExpression[] {
                            arguments[3]};
            boolean[] ascending_array = new boolean[] {
                            asc};
            ArraySerialComparator1 Comp = new ArraySerialComparator1(
                    sort_expressions, ascending_array, select, calculator, NS);
            Integer[] index_array = new Integer[select.length];
            for (int i = 0; i < index_array.length; i++) {
                index_array[i] = new Integer(i);
            }
            // Positions are sorted and then mapped back to rows, so the cached expression results
            // stay aligned.
            Arrays.sort(index_array, Comp);
            int[] rowsView = new int[select.length];
            for (int i = 0; i < select.length; i++) {
                rowsView[i] = select[index_array[i].intValue()];
            }
            select = rowsView;
            // Rows already follow the sort expression, so the result sort below is skipped.
            sorted=false;
        }
        //3.expression
        Object[] ex_result = fn_cc_ex_result(arguments[0], select, td, NS,
                                           calculator);
        calculator.removeNameSpace(NS);

        //sort
        if (sorted) {
            // Results and rows are reordered together, so each value keeps its row.
            ArraySerialComparator2 Comp = new ArraySerialComparator2(ex_result, asc);
            Integer[] index_array = new Integer[select.length];
            for (int i = 0; i < index_array.length; i++) {
                index_array[i] = new Integer(i);
            }
            Arrays.sort(index_array, Comp);
            int[] rowsView = new int[select.length];
            Object[] es = new Object[select.length];
            for (int i = 0; i < select.length; i++) {
                rowsView[i] = select[index_array[i].intValue()];
                es[i] = ex_result[index_array[i].intValue()];
            }
            select = rowsView;
            ex_result = es;
        }

        // The rebuild also creates the BE's CEs when it has none yet.
        if ('G' == mark) {
            return fn_gmark_rebuild_result(ex_result, select, use_cc_BE, td);
        } else {
            return fn_smark_rebuild_result(ex_result, select, use_cc_BE, td);
        }
    }

    /**
     * 高级表内函数
     * @return 在无效表或无效数据集时返回null值(注意要与参数不足分开)
     */
    private Object resolveXFunction(String _src_name,
                                  ConditionalOrExpression[] arguments,
                                  char mark) {
        // Like resolveFunction, but after [0] value and [1] filter the arguments come in pairs of
        // sort expression and ascending flag.
        if (arguments.length == 0) {
            return null;
        }
        //source
        TableData td = __name2TableData(_src_name);
        try {
            if (td == null || td.getColumnCount() == 0 ||
                td.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException error) {
            FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                        error);
            return null;
        }

        //需要根据source重写一次
        BE use_cc_BE = current_cc_BE();
        CE cur_CE = current_cc_CE();

        int[] select = null;
        if (cur_CE != null) {
            select = cc_ce_source(cur_CE, td);
        } else {
            select = cc_be_source(use_cc_BE, td);
        }
        ((BE_Extend)use_cc_BE).beb.sourceTableData = td;
        ((BE_Extend)use_cc_BE).rows = select;

        //1. filter
        SingleRowNameSpace NS = new SingleRowNameSpace(td, -1, null);
        calculator.pushNameSpace(NS);

        if (arguments.length > 1) {
            select = fn_source_filter(arguments[1], select, NS, calculator);
            ((BE_Extend)use_cc_BE).rows = select;
            if (select.length == 0) {
                calculator.removeNameSpace(NS);
                return null;
            }
        }

        //2.sort
        if (arguments.length > 2) {
            //sort
            ConditionalOrExpression[] sort_expressions
                    = new ConditionalOrExpression[(arguments.length - 1) / 2];
            // (length - 1) / 2 sort keys: 6 arguments give 2 keys, [2] with flag [3] and [4] with
            // flag [5]; 5 arguments also give 2 keys, the second without a flag and therefore
            // ascending.
            boolean[] ascending_array = new boolean[sort_expressions.length];
            Arrays.fill(ascending_array, true);
            for (int i = 0; i < sort_expressions.length; i++) {
                sort_expressions[i] = arguments[2 * i + 2];

                if (2 * i + 3 < arguments.length) {
                    boolean asc = true;
                    ConditionalOrExpression expression = arguments[2 * i + 3];
                    try {
                        asc = Boolean.TRUE.equals(expression.eval(calculator));

                    } catch (UtilEvalError error) {
                        String msg = new StringBuffer()
                                .append("error happens at calculate formula\n")
                                .append("formula expression is ")
                                .append(expression).append("\n")
                                .append("error message is ").append(error.getMessage())
                                .toString();
                        FRContext.getLogger().log(Level.WARNING, msg,
                                                            error);
                    }
                    ascending_array[i] = asc;
                }

            }
            ArraySerialComparator1 acomp = new ArraySerialComparator1(
                    sort_expressions, ascending_array, select, calculator, NS);
            Integer[] index_array = new Integer[select.length];
            for (int i = 0; i < index_array.length; i++) {
                index_array[i] = new Integer(i);
            }
            Arrays.sort(index_array, acomp);
            int[] rowsView = new int[select.length];
            for (int i = 0; i < select.length; i++) {
                rowsView[i] = select[index_array[i].intValue()];
            }
            // Rows are sorted by all keys before evaluation; no result sort follows.
            select = rowsView;

        }

        //3.expression
        Object[] ex_result = fn_cc_ex_result(arguments[0], select, td, NS,
                                           calculator);
        calculator.removeNameSpace(NS);

        if ('G' == mark) {
            return fn_gmark_rebuild_result(ex_result, select, use_cc_BE, td);
        } else {
            return fn_smark_rebuild_result(ex_result, select, use_cc_BE, td);
        }
    }

    /**
     * 表的列数,应该不受数据影响吧
     * @return 总应该大于等于表格的列数
     */
    private Object resolveColumnCount(String _src_name,
                                     ConditionalOrExpression[] arguments) {
        // Column count of the table, or 0 when it cannot be read.
        TableData td = __name2TableData(_src_name);

        try {
            return new Integer(td.getColumnCount());

        } catch (TableDataException error) {
            FRContext.getLogger().log(Level.WARNING, error.getMessage(),
                                        error);
            return new Integer(0);
        }

    }

    /**
     * TableData的某一列的名称.
     * @param _src_name String
     * @return String
     */
    private Object resolveColumnName(String _src_name,
                                    ConditionalOrExpression[] arguments) {

        // Returns a column's name: a number argument is a 1-based column index; otherwise, or when
        // the lookup fails, the argument's text is returned.
        if (arguments.length == 0 || arguments[0] == null) {
            return "";
        }

        ConditionalOrExpression column = arguments[0];
        //没有找到名字的列算其本身

        Object col_obj = null;
        try {
            col_obj = column.eval(calculator);

        } catch (UtilEvalError error) {
            String msg = new StringBuffer()
                    .append("error happens at calculate formula\n")
                    .append("formula expression is ").append(column).append("\n")
                    .append("error message is ").append(error.getMessage())
                    .toString();
            FRContext.getLogger().log(Level.WARNING, msg, error);
        }

        String name = null;
        //只有number参数才按列号取列名
        if (col_obj instanceof Number) {
            // 1-based to 0-based: 1 names the first column.
            int col_i = ((Number)col_obj).intValue() - 1;
            TableData td = __name2TableData(_src_name);
            try {
                name = td.getColumnName(col_i);
            } catch (TableDataException error) {
                FRContext.getLogger().log(Level.WARNING, error.getMessage(), error);
            }

        }
        if (name == null) {
            name = column.toString();
        }

        return name;
    }

    /**
     * 数据集某一列在当前位置下的所有值
     */
    private Object resolveColumn(String _src_name,
                                ConditionalOrExpression[] arguments) {
        // Values of one column over the rows the current position allows, as an FArray; the
        // current BE also gets one CE per row.
        if (arguments.length < 1) {
            return null;
        }
        //source
        TableData td = __name2TableData(_src_name);

        // The column is a 1-based number or a column name; see fn_cc_column_index.
        int dim_index = fn_cc_column_index(arguments[0], td, calculator);

        //需要根据source重写一次
        BE use_cc_BE = current_cc_BE();
        CE cur_CE = current_cc_CE();

        int[] select = null;
        if (cur_CE != null) {
            select = cc_ce_source(cur_CE, td);
        } else {
            select = cc_be_source(use_cc_BE, td);
        }

        ((BE_Extend)use_cc_BE).beb.sourceTableData = td;
        ((BE_Extend)use_cc_BE).rows = select;

        Object[] obj_array = new Object[select.length];
        for (int i = 0; i < obj_array.length; i++) {
            obj_array[i] = DataUtils.getTableDataValue(td, select[i], dim_index);
        }

        return fn_smark_rebuild_result(obj_array, select, use_cc_BE, td);
    }

    /**
     * value(行号,列号)
     * @return Object
     */
    private Object resolveValue(String _src_name,
                               ConditionalOrExpression[] arguments) {

        // Reads one cell of the table by 1-based row and by 1-based or named column; fewer than
        // two arguments give null.
        if (arguments.length < 2) {
            return null;
        }
        //source
        TableData td = __name2TableData(_src_name);
        /**
         *下标的表达式
         */
        ConditionalOrExpression row_expression
                = arguments[0];
        ConditionalOrExpression col_expression = arguments[1];

        // A row argument that is not a number leaves Integer.MIN_VALUE.
        int row_index = Integer.MIN_VALUE;//第一个参数错了,返回null
        try {
            if (row_expression != null) {
                Object row_obj = row_expression.eval(calculator);
                if (row_obj instanceof Number) {
                    row_index = ((Number)row_obj).intValue() - 1;

                }
            }
        } catch (UtilEvalError error) {
            String msg = new StringBuffer()
                    .append("error happens at calculate formula\n")
                    .append("formula expression is ").append(row_expression).append(
                    "\n")
                    .append("error message is ").append(error.getMessage())
                    .toString();
            FRContext.getLogger().log(Level.WARNING, msg, error);
        }

        int col_index = fn_cc_column_index(col_expression, td, calculator);

        return DataUtils.getTableDataValue(td, row_index, col_index);
    }

    /**
     * Keeps the rows where the filter evaluates to TRUE, moving the name space to each row first;
     * an error drops the row. A null filter returns the rows unchanged.
     */
    private static int[] fn_source_filter(ConditionalOrExpression filter,
                                         int[] rows,
                                         SingleRowNameSpace NS,
                                         Calculator ca) {
        if (filter != null) {
            IntList rows_conformed_header = new IntList();

            for (int header_i = 0; header_i < rows.length; header_i++) {
                int header_index = rows[header_i];
                NS.setRowIndex(header_index);
                //过滤条件符合的行
                try {
                    //如果为true那么记当前行
                    if (Boolean.TRUE.equals(filter.eval(ca))) {
                        rows_conformed_header.add(header_index);
                    }

                } catch (UtilEvalError error) {
                    String msg = new StringBuffer()
                            .append("error happens at calculate formula\n")
                            .append("formula expression is ").append(filter).append("\n")
                            .append("error message is ").append(error.getMessage())
                            .toString();
                    FRContext.getLogger().log(Level.WARNING, msg, error);
                }
            }
            return rows_conformed_header.toArray();
        }
        return rows;
    }

    // 公式数据
    private static Object[] fn_cc_ex_result(ConditionalOrExpression ror, int rows[], TableData td,
            SingleRowNameSpace rns, Calculator parent) {
        // Values of an expression for each row. A bare word matching a column name, or '#n' with n
        // a 1-based column number, is read straight from the table; otherwise the expression is
        // evaluated per row.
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
            // For example, '#2' reads column index 1.
            int parsed_index = Integer.parseInt(col_name.substring(1));
            try {
                if (parsed_index <= td.getColumnCount() && parsed_index >= 0) {
                    col_index = parsed_index - 1;
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // A matched column skips evaluation.
        if (col_index >= -1) {
            for (int i = 0; i < rows.length; i++) {
                results[i] = DataUtils.getTableDataValue(td, rows[i], col_index);
            }
            return results;
        }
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
                // An expression that cannot be resolved is returned as its own text for every row.
                Arrays.fill(results, ror.toString());
                return results;
            }
        }
        return results;
    }

    /**
     * Merges consecutive equal results into groups, keeping each group's rows: values [a, a, b, a]
     * with rows [1, 2, 3, 4] give [a, b, a] with groups [1, 2], [3] and [4]. A BE without CEs gets
     * one CE per group.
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
        srcs.add(sr.toArray());
        if (be != null) {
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
     * Returns the results as they are; a BE without CEs gets one CE per row.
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
        // A number argument is a 1-based column number; other values are column names, giving
        // Integer.MIN_VALUE when not found. A null or failing evaluation also gives
        // Integer.MIN_VALUE.
        int col_index = Integer.MIN_VALUE;
        try {
            if (ror != null) {
                Object col_name = ror.eval(calculator);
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
     * Finds the CE from the given cell on the path above the current position, starting from the
     * current CE, else from the box at the calculator's current cell, else from the current BE's
     * parents.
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

    private static CE findBEParent(BE be, ColumnRow column_row) {
        CE ce = findCEParent((CE) be.left, column_row);
        if (ce != null) {
            return ce;
        }
        return findCEParent((CE) be.up, column_row);
    }

    /**
     * Walks up from le, trying the left parent chain before the up chain, and returns the first CE
     * whose template cell is at column_row.
     */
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
     * Map from each cell on the current path to the 1-based index of the CE the path runs through.
     * It is built from the current CE, else the current BE's parents, else the box at the current
     * cell, and is empty when none applies.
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
     * Records the CE's index for its cell and continues through its BE's left and up parents; when
     * a cell is reached twice, the up branch, visited last, decides.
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

    /**
     * Normalizes a location into absolute indices for the cells in model. A null location defaults
     * to the current indices, or to ALL when there are none. Op 1 adds to the current index and op
     * 2 subtracts; otherwise index 0 means current and other indices are absolute. A result of 0
     * becomes Integer.MAX_VALUE, which selects nothing: current 3 with op 1 and 1 gives 4, while
     * op 2 and 3 gives 0 and then MAX_VALUE.
     */
    private ColumnRowLocation mod_columnrow_location(ColumnRowLocation location, Map map, List model) {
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
                    switch (dii.getOp()) {
                    case 1: // 相对偏移: 加
                        d = new LocationDim(column_row, (byte) 0, index + dii.getIndex());
                        break;
                    case 2: // 相对偏移: 减
                        d = new LocationDim(column_row, (byte) 0, index - dii.getIndex());
                        break;
                    default:
                        if (dii.getIndex() == 0) {
                            d = new LocationDim(column_row, (byte) 0, index);
                        } else {
                            d = dii;
                        }
                        break;
                    }
                    if (d.getIndex() == 0) {
                        d.setIndex(Integer.MAX_VALUE);
                    }
                    break;
                }
            }
            // Cells the location does not name take the current index when the path has one.
            if (d == null) {
                Integer integer = (Integer) map.get(column_row);
                if (integer != null) {
                    d = new LocationDim(column_row, (byte) 0, integer);
                }
            }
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
        // Filter mode: keeps the given BEs whose ancestors, walked from the target's parent cell
        // up to the root of the chain, are the CEs at the requested indices.
        if (bottom_be_array != null) {
            if (location == ColumnRowLocation.ALL) {
                return bottom_be_array;
            }
            List cbe = new ArrayList();
            for (int ii = 0; ii < bottom_be_array.length; ii++) {
                BE tbe = bottom_be_array[ii];
                BE bi = tbe;
                boolean matched = true;
                // Starts at the second-last entry, because the last entry is the target cell
                // itself.
                for (int index = model.size() - 1 - 1; index >= 0; index--) { // c1
                    ColumnRow column_row = (ColumnRow) model.get(index);
                    BE o = null;
                    CE ce = null;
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
                    // Moves to the BE of the matching parent on this chain.
                    bi = o;
                    CE[] be_ce_array = bi.ce_array;
                    // Index 0 accepts any CE; a positive index counts from 1 and a negative one
                    // from the end; out of range rejects the BE.
                    int index_extend = cc_location_columnrow_index(location, column_row);
                    if (index_extend == 0) // 对「全部」定位的 0 位元素
                    {
                    } else if (index_extend > 0
                            && index_extend <= be_ce_array.length) {
                        if (be_ce_array[index_extend - 1] != ce) {// 匹配不上游离
                            matched = false;
                            break;
                        }
                    } else if (index_extend < 0
                            && (index_extend + be_ce_array.length) >= 0) {
                        if (be_ce_array[be_ce_array.length + index_extend] != ce) {// 匹配不上游离
                            matched = false;
                            break;
                        }
                    } else { // 索引越界
                        matched = false;
                        break;
                    }
                } // c1
                if (matched) {
                    cbe.add(tbe);
                }
            }

            return (BE[]) cbe.toArray(new BE[cbe.size()]);

        }
        // Search mode with ALL: every BE of the target cell.
        if (location == ColumnRowLocation.ALL) {
            return cc_be_list_all((ColumnRow) model.get(model.size() - 1));
        }
        List current_ce_array = null;
        // Walks down the chain from the root: the root's CEs at its index, then for each following
        // cell the CEs of child BEs under the selected CEs, again at that cell's index.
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

        // Finally the BEs of the target cell under the selected CEs are returned; with a one-cell
        // chain, all BEs of the cell.
        ColumnRow column_row = (ColumnRow) model.get(model.size() - 1);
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

    /**
     * Index requested for a cell; 0, meaning all, when the location does not name it.
     */
    private static int cc_location_columnrow_index(ColumnRowLocation location, ColumnRow column_row) {
        LocationDim ds[] = location.getDims();
        for (int i = 0; i < ds.length; i++) {
            if (ds[i].getColumnrow().equals(column_row)) {
                return ds[i].getIndex();
            }
        }
        return 0;
    }

    private BE[] cc_be_list_all(ColumnRow column_row) {
        return getBEB5BEB2D(column_row, false).get_be_array();
    }

    /**
     * CEs of every BE of a cell, filtered by index: 0 keeps all, a positive index picks by 1-based
     * position, a negative one from the end, and an out-of-range one picks nothing. With 4 CEs, -1
     * picks the 4th and 5 picks none.
     */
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
     * Top of the BE stack, or null when no BE is being computed.
     */
    private BE current_cc_BE() {
        LinkedList lil = (LinkedList) calculator.getAttribute(BE_CC_LIST);
        if (lil.size() > 0) {
            return (BE) lil.getLast();
        }
        return null;
    }

    /**
     * Top of the CE stack, or null when no CE is being evaluated.
     */
    private CE current_cc_CE() {
        LinkedList lil = (LinkedList) calculator.getAttribute(CUR_CE_LIST);
        if (lil.size() > 0) {
            return (CE) lil.getLast();
        }
        return null;
    }

    /**
     * Box at the calculator's current cell, as set during post-processing and form handling.
     */
    private Box current_cc_Box() {
        ColumnRow tcr = calculator.getCurrentColumnRow();
        if (tcr == null) {
            return null;
        }
        return boxer2D.getBox(tcr.getRow(), tcr.getColumn());
    }

    /**
     * Values of a data column reference at the current position. Rows come from the current BE's
     * lineage in this table, or all rows when the lineage has none. No rows give null, one row its
     * value, and several rows an FArray.
     */
    private Object resolveAnDSColumn(String td_name, TableDataColumn dsc) {
        TableData td = __name2TableData(td_name);
        try {
            if (td == null || td.getColumnCount() == 0 || td.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
        // With no current BE the rows are an empty array, not null, so the result is null.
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
        // Rows of td for a BE: its own when it expanded on td, else the left parent's, else the up
        // parent's.
        if (be == null) {
            return new int[0];
        }
        int rows[];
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
        // Only CEs expanded from data carry rows; others give null, so the caller tries the other
        // parent.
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
     * Resolves a cell reference relative to the box's CE location; a null box or CE resolves with
     * an empty location.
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
     * true when the box of any CE has been marked deleted.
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
