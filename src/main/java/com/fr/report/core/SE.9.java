package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.TableData;
import com.fr.report.CellElement;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.SingleRowNameSpace;
import com.fr.report.script.core.parser.ConditionalOrExpression;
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
 * Calculation state is shared through Calculator attributes keyed by private Object instances, so
 * these keys cannot clash with any other attribute.
 */
public final class SE {

    /**
     * 以下为基本成员变量
     *
     */

    /** 计算器 */
    private Calculator calculator;

    // 计算器中保存当前SE的属性键
    private static final Object CUR_SE = new Object();

    // 计算器中保存正在计算的BE堆栈的属性键
    private static final Object BE_CC_LIST = new Object();

    // 计算器中保存正在计算的BE集合的属性键 用于检测循环引用
    private static final Object BE_CC_SET = new Object();

    /*
     * The smart expression begin
     */

    /** 普通格子引用BE向量图里的BE可以放置的子格子 */
    private static class CE implements PE {
        // 子格子的值
        Object obj;
       
        // 生成这个CE的BE
        BE be_from;

        Box
                box;

        // 自己在ColumnRow到BE的数组结果中的位置
        // 即表示这个CE是这个格子里面的第result_index个子格子
        // start from 1
        int result_index;

        /**
         * Keyed by ColumnRow of the child cell. It stays null until bring_son_be_list first runs.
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
            // This only appends to a list that bring_son_be_list has already built. Before that,
            // the list is built later from the BEB, so nothing is lost.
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
            if (son_ColumnRow_BEList_M == null) {

                return;
            }

            List sons = null;
            ColumnRow cr = ColumnRow.valueOf(sourceBE.get_ce_from().getColumn(),
                    sourceBE.get_ce_from().getRow());

            sons = (List) son_ColumnRow_BEList_M.get(cr);
            if (sons != null) {
                sons.remove(sourceBE);
                // Replacements go to the end of the list, not to the position sourceBE held.
                sons.addAll(Arrays.asList(be_array));
            }
        }

        /**
         * Lazily builds and caches, per ColumnRow, the BEs of cell ca whose left or up parent is
         * this exact CE. CUR_SE must be set on the calculator.
         */
        private List bring_son_be_list(Calculator calculator, ColumnRow ca) {
            if (son_ColumnRow_BEList_M == null) {
                son_ColumnRow_BEList_M = new HashMap();
            }
            List list = (List) son_ColumnRow_BEList_M.get(ca);
            if (list == null) {
                SE smart_expression = (SE) calculator.getAttribute(CUR_SE);
                BEB beb = smart_expression.getBEB5BEB2D(ca, false);
                List list1 = new ArrayList();
                BE bes[] = beb.get_be_array();
                for (int i = 0; i < bes.length; i++) {
                    BE be = bes[i];
                    // Compared by reference, so only BEs created directly under this CE match.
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

            // obj is used only when there is no box or the box has no cell element.
            return obj;
        }

        public String toString() {
            // Requires be_from and its beb to be set.
            return new StringBuffer().append("CE:").append(
                    be_from.beb.columnrow_from()).append("<").append(this.hashCode())
                    .append(">").toString();
        }
    }

    /** 根据格子代码创建CE的方式构造的特定CE，CE_Extend里面的CE要多一个行特征 */
    private static final class CE_Extend extends CE {

        // the row features
        int[] rows;

        CE_Extend(int[] rows, Object obj, BE be_from) {
            super(obj, be_from);
            this.rows = rows;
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
        PE left;
        PE up;

        // 自己从属的BEB
        BEB beb;

        // BE的下级计算单元 类型依据CE_arrays所从属的BEB的ce_from的value类型决定
        CE[] ce_array;

        BE(PE left, PE up) {
            this.left = left;
            this.up = up;
        }

        /**
         * A plain BE always yields exactly one CE holding the cell's value.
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
            // The CE array is computed once and cached. BE_CC_SET and BE_CC_LIST on the calculator
            // must already exist. The cleanup below runs only on a normal return, so an exception
            // leaves this BE in both and a later call for it reports a death cycle.
            if (ce_array == null) {
                Set cur_BE_set = (Set) cal.getAttribute(BE_CC_SET);
                // BE does not override equals or hashCode, so the set tracks object identity. A
                // clone counts as a different BE.
                if (cur_BE_set.contains(this)) {
                    throw new DeathCycleException(
                            "Death cycle exists at calculating " + get_ce_from());
                }
                cur_BE_set.add(this);
                // 记录正在计算的BE
                LinkedList ce_stack = (LinkedList) cal.getAttribute(BE_CC_LIST);
                ce_stack.add(this);
                ce_array = __cc_ce_array(cal);
                CellElement from = get_ce_from();

                // A multiple of -1 means no batch expansion, so CEs are numbered as they are.
                // Result indices are always 1-based.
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
                    // Pads with empty CE_Extend entries up to the next multiple of v. For example,
                    // 5 CEs with v = 3 start at i = 2 and add one, giving 6. When the length is
                    // already a multiple, i starts at 0 and the loop adds nothing.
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
                // This pops the entry added above. That holds because nested cc_ce_array calls pop
                // their own entries first, in last-in-first-out order.
                ce_stack.removeLast();
            }
            return ce_array;
        }

        /**
         * For example, with 4 CEs, index 2 gives ces[1], -1 gives ces[3] and -4 gives ces[0].
         * Index 0, 5 or -5 gives null.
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
         * The appended CE gets the new length as its 1-based result index.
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

            // Even the first CE added to an empty BE gets index 1 here.
            ce.mark_result_index(this.ce_array.length);
        }

        protected CellElement get_ce_from() {
            return beb.ce_from;
        }

        /**
         * This is a shallow copy: the clone shares left, up, beb and the same ce_array array.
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

    /** 根据格子代码创建BE的方式构造的特定BE，BE_Extend里面的CE要多一个行特征 */
    private static final class BE_Extend extends BE {
        int[] rows;

        BE_Extend(PE left, PE up) {
            super(left, up);
        }

        protected CE[] __cc_ce_array(Calculator cal) {
            // value of this cell,we must transform to the CEs
            // according to the varieties of the value

            Object obj = get_ce_from().getValue();
            SE smart_expression = (SE) cal.getAttribute(CUR_SE);
            // The kind of value in the cell decides how it expands into CEs. CUR_SE must be set on
            // the calculator.
            if (obj instanceof DSColumn) {
                return smart_expression.dealWithBEDSColumn(this, (DSColumn) obj);
            } else if (obj instanceof SubReport) {
                return smart_expression.dealWithSubReport(this, (SubReport) obj);
            } else {
                return smart_expression.dealWithBENormal(this, obj);
            }
        }

        public String toString() {
            return new StringBuffer().append("BE_Extend:").append(
                    beb.columnrow_from()).append("<").append(this.hashCode())
                    .append(">").toString();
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
         * Each BE gets its back-reference before the array is stored. The array is kept by
         * reference, not copied, and must not be null.
         */
        BEB(BE be_array[], CellElement ce_from) {
            for (int i = 0; i < be_array.length; i++) {
                be_array[i].beb = this;
            }
            set_be_array(be_array);
            this.ce_from = ce_from;
        }

        /**
         * The array grows by one slot per call, copying the old entries. A null BE is ignored.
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

        private ColumnRow columnrow_from() {
            return ColumnRow.valueOf(ce_from.getColumn(), ce_from.getRow());
        }

        private BE[] get_be_array() {
            return be_array;
        }

        private void set_be_array(BE[] be_array) {
            this.be_array = be_array;
        }

        public String toString() {
            return new StringBuffer().append("BEB[").append(columnrow_from())
                    .append(":").append(be_array == null ? 0 : be_array.length)
                    .append("]").toString();
        }
    }

    // 记录BE之间的父子关系
    private static final class BE_BESet_M {
        // 父BE到子BE集合的映射
        private Map relations = new HashMap();

        // 所有直接和间接的子BE
        private Set posterity(BE be) {
            // Collects sons recursively without a visited set, so relations must stay acyclic or
            // this never ends.
            Set result = new HashSet();
            Set sons = (Set) relations.get(be);
            if (sons == null) {
                return result;
            }
            result.addAll(sons);
            for (Object son : sons) {
                result.addAll(posterity((BE) son));
            }
            return result;
        }

        /**
         * A null parent is ignored, and a son already present is not added twice.
         */
        private void push_son(BE parent, BE son) {
            if (parent == null) {
                return;
            }
            Set sons = (Set) relations.get(parent);
            if (sons == null) {
                sons = new HashSet();
                relations.put(parent, sons);
            }
            sons.add(son);
        }

        private void delete_sons(BE parent) {
            if (parent == null) {
                return;
            }
            relations.remove(parent);
        }

        private void remove_son_be(BE parent, BE son) {
            if (parent == null) {
                return;
            }
            Set sons = (Set) relations.get(parent);
            if (sons != null) {
                sons.remove(son);
            }
        }
    }

    // 格子在扩展后所处的位置
    private static abstract class Box {
        BoxR box_row;
        BoxC box_column;

        CellElement cellElement;

        Box(BoxR row, BoxC column) {
            this.box_row = row;
            this.box_column = column;
        }
 
        //得到列
        public int getColumn() {
            return box_column.i;
        }

        //得到行
        public int getRow() {
            return box_row.i;
        }
 
        public abstract int getColumnSpan();

        public abstract int getRowSpan();

        public abstract CE location_tar();

        public abstract CellElement baseCellElement(int row, int column);

        public abstract Object cc_box_cv();

        public String toString() {
            return new StringBuffer().append("Box[").append(
                    ColumnRow.valueOf(box_column.i, box_row.i)).append("]")
                    .toString();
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

        ArraySerialComparator1(ConditionalOrExpression[] con_array,
                boolean[] order_array, int[] rowIndices,
                Calculator calculator, SingleRowNameSpace ns) {
            this.con_array = con_array;
            this.order_array = order_array;
            this.rowIndices = rowIndices;
            this.calculator = calculator;
            this.ns = ns;
            // Cache of expressions by row positions, where null means not yet evaluated. A failed
            // evaluation is stored as Primitive.NULL and is not retried.
            this.evaluated_results = new Object[con_array.length][rowIndices.length];
        }

        /**
         * 比较逻辑<br>
         * <li>表达式的演算值会缓存起来，避免多次运算<br>
         * <li>从第0个表达式开始逐个表达式顺序比较<br>
         */
        public int compare(Object arg1, Object arg2) {
            // Arguments are Integer positions into rowIndices, not row numbers.
            int i1 = ((Integer) arg1).intValue();
            int i2 = ((Integer) arg2).intValue();
            int result = 0;
            // 条件数组是越靠前的越重要 任何一个就可以决定了
            for (int i = 0; i < evaluated_results.length; i++) {
                result = ComparatorUtils.compare(cc_condition_result(i, i1),
                        cc_condition_result(i, i2));
                if (result != 0) {
                    // true keeps the ascending result and false negates it. For example, a
                    // comparison of -1 becomes 1 for descending.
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
            Object result = evaluated_results[expression_index][rowIndices_index];
            if (result == null) {
                int index = rowIndices[rowIndices_index];
                // Expressions read the current row from the shared namespace, so it must be set
                // before each eval. It stays at the last evaluated row afterwards.
                ns.setRowIndex(index);
                try {
                    result = con_array[expression_index].eval(calculator);
                } catch (UtilEvalError e) {
                    String message = "error happens at calculate formula\n"
                            + "formula expression is " + con_array[expression_index]
                            + "\n" + "error message is " + e.getMessage();
                    FRContext.getLogger().log(Level.WARNING, message, e);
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

        ArraySerialComparator2(Object[] obj_array, boolean order) {
            this.obj_array = obj_array;
            this.order = order;
        }

        /**
         * 比较逻辑<br>
         * <li>按序号取出值数组中的元素进行比较<br>
         */
        public int compare(Object arg1, Object arg2) {
            int i1 = ((Integer) arg1).intValue();
            int i2 = ((Integer) arg2).intValue();
            // Arguments are Integer positions into obj_array.
            int result = ComparatorUtils.compare(obj_array[i1], obj_array[i2]);
            return order ? result : -result;
        }
    }

    /*
     * The smart expression end
     */
}
