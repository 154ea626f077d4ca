/*
 * Expands a worksheet's cells against table data and builds the expanded result in a new
 * WorkSheet. The constructor copies request parameters into each table data's parameters and into
 * the calculator. execute then records the calculator, resolves default parents, and builds a
 * [row][column] grid of FamilyMemberW nodes linked to their left and up parents. Expansion takes
 * the table data of the first parentless cell holding a DSColumn, sorts the roots by top row, and
 * expands roots whose row ranges overlap together. __inserted_rows carries the downward shift from
 * one expanded group to the next, so the order in which groups are expanded matters.
 */
package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.io.TemplateExporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 报表计算引擎.
 */
public class RSE {

    private WorkSheet report;
    private Map parameterMap;
    private Calculator calculator;
    /**
     * Indexed [row][column] and sized from the sheet's row and column counts; entries stay null
     * where no cell exists.
     */
    private FamilyMemberW[][] genealogy;//家谱
    /**
     * Rows added so far by earlier expanded groups; added to each cloned cell's row so that later
     * groups land below the copies.
     */
    private int __inserted_rows;

    public RSE(WorkSheet report, Map parameterMap) {
        this.report = report;
        this.parameterMap = parameterMap;
        calculator = new Calculator(report);

        // 将所有数据集的参数赋值一下.
        Iterator tableDataNameIterator = this.report.getTableDataNameIterator();
        // Only values present in parameterMap replace a parameter's value; parameters absent from
        // the map keep their own.
        while (tableDataNameIterator.hasNext()) {
            __setParameterValues(this.report.getTableData((String)tableDataNameIterator.next()).getParameters());
        }


    	//先放入总页数和当前页的占位值.
        try{
            calculator.set ("$$totalPage_number", "$$totalPage_number");
            calculator.set ("$$page_number", "$$page_number");
        }catch(Exception e){
            // A failure to set the page values is logged and construction continues.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // Pushed after the page values are set, so formula lookups can also resolve request
        // parameter names.
        calculator.pushNameSpace(new ParameterMapNameSpace(parameterMap));
    }

    /**
     * 报表计算入口.
     */
    public void execute() {
        FRCoreContext.recordCalculator(calculator);//Start recording the current calculator.

        // Must run before buildGenealogy, which reads the left and up parent positions from each
        // cell's CellExpandAttr.
        SheetUtils.calculateDefaultParent(this.report);//计算默认父格
        buildGenealogy();
        ex();

        FRCoreContext.releaseCalculator();
    }

    // 为每个单元格建立父子关系: 左父格和上父格是父亲, 以它们为父格的格子是儿子.
    private void buildGenealogy() {
        genealogy = new FamilyMemberW[report.getRowCount()][report.getColumnCount()];
        // Holds the chain of cells whose parents are being resolved, so that buildFamilyMemberW
        // can detect a parent cycle.
        List tmp_list = new ArrayList();
        for (Iterator it = report.cellIterator(); it.hasNext();) {
            buildFamilyMemberW((CellElement)it.next(), tmp_list);
        }
    }
    
    /**
     * Recursive and memoized: it returns the node already in genealogy if one exists, otherwise
     * builds the parents first. Example: A1 has left parent B1, and B1 has left parent A1.
     * Resolving A1 adds A1 to the list, recurses to B1 and adds it, then reaches A1 again, which
     * is already listed, and throws with [A1, B1, A1].
     */
    private FamilyMemberW buildFamilyMemberW(CellElement ce, List tmp_list) {
        if (ce == null) {
            return null;
        }
        if (genealogy[ce.getRow()][ce.getColumn()] != null) {
            return genealogy[ce.getRow()][ce.getColumn()];
        }

        // The repeated cell is added before throwing so that the message shows the closed loop.
        if (tmp_list.contains(ce)) {
            tmp_list.add(ce);
            throw new DeathCycleException("Death cycle exists when calculate parent: " + tmp_list);
        }

        tmp_list.add(ce);
        CellExpandAttr cellExpandAttr =  ce.getCellExpandAttr();//得到扩展属性,取出父格
        ColumnRow c_r;
        FamilyMemberW leftParent = null;
        FamilyMemberW upParent = null;
        if ((c_r = cellExpandAttr.getLeftParentColumnRow()) != null) {
            // If no cell exists at the parent position, the recursion returns null and the cell is
            // treated as having no left parent.
            leftParent = buildFamilyMemberW(report.getCellElement(c_r.getColumn(), c_r.getRow()), tmp_list);
        }
        if ((c_r = cellExpandAttr.getUpParentColumnRow()) != null) {
            upParent = buildFamilyMemberW(report.getCellElement(c_r.getColumn(), c_r.getRow()), tmp_list);
        }

        // 只有数据列的格子才有TableDataColumn.
        TableDataColumn column = null;
        Object value = ce.getValue();
        if (value instanceof DSColumn) {
            column = ((DSColumn)value).getColumn();
        }
        FamilyMemberW fm = new FamilyMemberW(ce, leftParent, upParent, column);
        // Stored before the cell is removed from tmp_list, so a later request for this cell
        // returns the cached node instead of being seen as a cycle.
        genealogy[ce.getRow()][ce.getColumn()] = fm;
        tmp_list.remove(ce);

        if (leftParent != null) {
            if (leftParent.sons == null) {
                leftParent.sons = new ArrayList();
            }
            leftParent.sons.add(fm);
            // Grows the parent's and every ancestor's rect to cover this cell. A root's rect
            // therefore bounds its whole subtree, which ex_extend_family_member_array uses to
            // group roots. A cell with both parents is added to both sons lists.
            __unionUp(leftParent, fm.rect);
        }
        if (upParent != null) {
            if (upParent.sons == null) {
                upParent.sons = new ArrayList();
            }
            upParent.sons.add(fm);
            __unionUp(upParent, fm.rect);
        }
        return fm;
    }

    // 将rect并入p及其所有祖先的rect.
    private static void __unionUp(FamilyMemberW p, Rect r) {
        if (p == null) {
            return;
        }
        p.rect.union(r);
        __unionUp((FamilyMemberW)p.leftParent, r);
        __unionUp((FamilyMemberW)p.upParent, r);
    }

    // 同步数据源的参数.
    private void __setParameterValues(Parameter[] parameters) {
        if (parameters == null) {
            return;
        }
        for (int i = 0; i < parameters.length; i++) {
            Parameter para = parameters[i];
            Object pv = parameterMap.get(para.getName());
            // Null map values are skipped, so they never clear a parameter.
            if (pv != null) {
                para.setValue(pv);
            }
        }
    }
    // 找出所有根节点, 按第一个根的数据集展开, 结果写入新的WorkSheet.
    private void ex() {
        WorkSheet destination = new WorkSheet();
        TableData tableData = null;

        // 先确定所有的根(没有父格的).
        List root_list = new ArrayList();
        // Scans row by row, so roots are listed in row-major order. Only the first root holding a
        // DSColumn chooses the table data used for all roots.
        for (int i = 0; i < this.genealogy.length; i++) {
            FamilyMemberW[] fms = this.genealogy[i];
            int row_len = fms == null ? 0 : fms.length;
            for (int j = 0; j < row_len; j++) {
                FamilyMemberW fm = fms[j];
                if (fm != null && fm.leftParent == null && fm.upParent == null) {//没有父格的是根
                    root_list.add(fm);
                    if (tableData == null) {
                        Object cell_val = fm.current.getValue();
                        if (cell_val instanceof DSColumn) {
                            tableData = __name2TableData(((DSColumn)cell_val).getDSName());
                        }
                    }
                }
            }
        }
        // With no data-column root, nothing is expanded or exported.
        if (tableData == null) {
            return;
        }

        // 再取所有行的序号
        int [] rows = new int[0];
        try {
            rows = IntList.range(tableData.getRowCount());
        } catch (TableDataException e) {
            // If the row count fails, rows stays empty and the groupers receive no rows.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        FamilyMemberW[] roots = (FamilyMemberW[])root_list.toArray(new FamilyMemberW[root_list.size()]);
        ex_extend_family_member_array(roots, tableData, rows, destination);
        
        try {
			// The expanded sheet is written through TemplateExporter to a fixed file path; errors
			// are only printed.
			new TemplateExporter(new FileOutputStream("f:/out.cpt")).exportReport(destination);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Sorts the given array in place by top row, then sweeps it into clusters whose row ranges
     * chain-overlap. Example: ranges 0..1, 1..3 and 5..5 produce these steps. The first range
     * opens a cluster with max 1. The second has top 1 ≤ 1, so it joins and max becomes 3. The
     * third has top 5 > 3, so it starts a new cluster.
     */
    private void ex_extend_family_member_array(FamilyMemberW[] ml, TableData tableData, int[] rows, Report destination) {
        Arrays.sort(ml, new Comparator() {//按top排序

            public int compare(Object o1, Object o2) {
                return ((FamilyMemberW)o1).rect.top - ((FamilyMemberW)o2).rect.top;
            }

        });
        // The for header has no increment; the inner do-while advances i.
        for (int i = 0, len = ml.length; i < len;) {//行区间相互重叠的成员放在同一组里一起展开
            List top_list = new ArrayList();
            int max = ml[i].rect.bottom;
            FamilyMemberW fm = ml[i];
            int top = fm.rect.top;
            do {
                max = Math.max(max, fm.rect.bottom);
                top_list.add(fm);
                if (++i >= len) {
                    break;
                }
                fm = ml[i];
                top = fm.rect.top;

                // 当前元素的top不超过组内最大bottom时, 仍属于同一组.
            } while (top <= max);
            ex_concurrent_extend_family_member_list((FamilyMemberW[])top_list.toArray(new FamilyMemberW[top_list.size()]), tableData, rows, destination);
        }
    }

    /**
     * Each member is grouped separately. A cell without a data column gets one group holding its
     * own value; a data cell is grouped over rows by its DSColumn's grouper. Group i of every
     * member is written to copy i of the cluster's rows. A member with fewer groups only fills the
     * first copies. Example: rows 2..3 give a height of 2; with 3 groups, the copies start at
     * offsets 0, 2 and 4, and __inserted_rows grows by 4.
     */
    private void ex_concurrent_extend_family_member_list(FamilyMemberW[] ml, TableData tableData, int[] rows, Report destination) {
        // 将所有竖展分组
        Group[][] groups = new Group[ml.length][];
        int max_group_size = 0;
        int bottom = ml[0].rect.bottom;
        for (int i = 0; i < groups.length; i++) {//针对每一个FamilyMemberW
            FamilyMemberW fm = ml[i];
            int column_index = fm.getColumnIndex(tableData);
            // A negative index means no usable data column, so the cell's value is kept as is.
            if (column_index < 0) {
                groups[i] = new Group[] { new Group(fm.current.getValue(), new int[0]) };
            } else {
            	// The cast assumes the cell holds a DSColumn, the only value from which
            	// FamilyMemberW takes its column.
            	groups[i] = ((DSColumn)fm.current.getValue()).getGrouper().group(tableData, column_index, rows, calculator);
            }
            max_group_size = Math.max(max_group_size, groups[i].length);
            bottom = Math.max(bottom, fm.rect.bottom);
        }
        // ml is sorted by top, so the rows of the members span ml[0].rect.top..bottom; each group
        // takes a copy of those rows below the previous one.
        int height = bottom - ml[0].rect.top + 1;

        // 按分组序号逐个加入单元格
        for (int i = 0; i < max_group_size; i++) {
            for (int j = 0; j < groups.length; j++) {
                Group[] one_fm_groups = groups[j];
                if (one_fm_groups.length <= i) {
                    continue;
                }
                CellElement ori_ce = ml[j].current;
                try {
                    // Keeps the column and the spans; only the row moves, by earlier insertions
                    // plus i copies of the cluster height.
                    CellElement c_cell = ori_ce.clone(ori_ce.getColumn(), ori_ce.getRow() + __inserted_rows + i * height, ori_ce.getColumnSpan(), ori_ce.getRowSpan());
                    c_cell.setValue(one_fm_groups[i].getValue());
                    destination.addCellElement(c_cell);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        // Later members sit below these rows, so they move down by the rows added here.
        __inserted_rows += (max_group_size - 1) * height;
    }
    //按数据集的每一行展开fm, 并把展开的行复制到destination中
    private void ex_extend_partition(FamilyMemberW fm, WorkSheet destination) {
        Object val = fm.current.getValue();
        TableData tableData = null;
        if (val instanceof DSColumn) {
            tableData = __name2TableData(((DSColumn)val).getDSName());
        }
        int row_increment = 0;
        try {
            if (tableData != null) {
                String[] columnNames = new String[tableData.getColumnCount()];
                Map nameMap = new HashMap();
                for (int i = 0; i < columnNames.length; i++) {
                    columnNames[i] = tableData.getColumnName(i);
                    nameMap.put(columnNames[i], new Integer(i));
                }

                for (int i = 0; tableData.hasRow(i); i++) {
                    List crl = ex_extend_family_member(fm, tableData, i);

                    // 下面要将左、上分区的行进行合并.
                    int merge_row_count = crl.size();
                    for (int k = 0; k < merge_row_count; k++) {
                        CellElementRow cer = (CellElementRow)crl.get(k);
                        int ori_row_index = cer.get_ori_row_index();
                        int dest_row_index = ori_row_index + row_increment;
                            
                        List v_list = cer.get_v_list();
                        int len = v_list == null ? 0 : v_list.size();
                        for (int ii = 0; ii < len; ii++) {
                            Object ci_val = v_list.get(ii);
                            // The value's index in v_list is its column, so the template cell at
                            // that column and original row supplies the formatting to clone.
                            CellElement ori_ce = report.getCellElement(ii, ori_row_index);
                            if (ori_ce == null) {//原列上的某个格子为空
                                 continue;
                            }
                            try {
                                CellElement c_cell = ori_ce.clone(ii, dest_row_index, ori_ce.getColumnSpan(), ori_ce.getRowSpan());
                                c_cell.setValue(ci_val);
                                destination.addCellElement(c_cell);
                            } catch (CloneNotSupportedException e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }
                    row_increment += merge_row_count;
                }
            }
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Looks in the calculator's current report first, then the datasource manager, and falls back
     * to EMPTY_TABLEDATA. A table data found outside the report is stored in it, so a later call
     * finds it there and its parameters are synced only once per name.
     */
    private TableData __name2TableData(String name) {
        Report report = calculator.getCurrentReport();
        TableData tableData = report.getTableData(name);
        if (tableData == null) {
            tableData = FRContext.getDatasourceManager().getTableData(name);
            if (tableData == null) {
                tableData = TableData.EMPTY_TABLEDATA;
            }
            report.putTableData(name, tableData);
            // 将数据模型的参数值更新一下.
            __setParameterValues(tableData.getParameters());
        }
        return tableData;
    }

    // 对单个fm按扩展方式(左、上)展开列,然后合并.
    private List ex_extend_family_member(FamilyMemberW fm, TableData tableData, int row_index) {
        // 先展开自己, 再展开所有儿子并与自己的行合并.
        int p_column_index = fm.getColumnIndex(tableData);//当前格子对应的数据列

        CellElement pr_ce = fm.current;
        int start_row = pr_ce.getRow();

        List pr_crl = new ArrayList();//父亲扩展的一系列行
        int len = pr_ce.getRowSpan();
        // 将当前格子占用的行取出来.
        for (int i = 0; i < len; i++) {
            CellElementRow r = new CellElementRow(start_row + i);
            pr_crl.add(r);
            if (i == 0) {
                Object val = pr_ce.getValue();
                // Only the first row of the span gets a value: the data value if fm has a data
                // column, otherwise the cell's own value.
                if (p_column_index >= 0) {
                    try {
                        val = tableData.getValueAt(row_index, p_column_index);
                    } catch (TableDataException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
                // 该列的第N行, 内容为val.
                r.set_column_value(pr_ce.getColumn(), val);
            }
        }
        int son_len = fm.sons == null ? 0 : fm.sons.size();
        for (int i = 0; i < son_len; i++) {
            FamilyMemberW son_fm = (FamilyMemberW)fm.sons.get(i);
            List fm_crl = ex_extend_family_member(son_fm, tableData, row_index);

             // 将父分组与子分组下面的每一格进行对齐.
            int index = 0;
            int len2 = fm_crl.size();
            for (int j = 0; j < len2; j++) {
                CellElementRow n_cer = (CellElementRow)fm_crl.get(j);
                int n_c_row_index = n_cer.get_ori_row_index();
                boolean is_merged = false;
                int k = index;
                while (k < pr_crl.size()) {
                    CellElementRow r = (CellElementRow)pr_crl.get(k);
                    int r_row_index = r.get_ori_row_index();
                    if (r_row_index == n_c_row_index) {
                        r.union(n_cer);
                        is_merged = true;
                        break;
                    } else if (n_c_row_index < r_row_index) {
                        for (int kk = r_row_index - 1; kk >= n_c_row_index; kk--) {
                            // 补上缺少的行
                            pr_crl.add(k, new CellElementRow(kk));
                        }
                        // k is not advanced, so the loop re-checks position k, which now holds the
                        // lowest inserted row.
                        continue;
                    }
                    k++;
                }
                if (!is_merged) {// 如果父分组中没有, 则直接将剩下的行加入至父分组的底部.
                    pr_crl.addAll(fm_crl.subList(j, fm_crl.size()));
                    break;
                }
                // The next son row's search starts one position past where this search started.
                index++;// 到下一行中匹配
            }
        }
        return pr_crl;
    }

    /**
     * Adds to FamilyMember the data column, a cached column index and a rect that starts as the
     * cell's area and is widened to cover all descendants.
     */
    private static class FamilyMemberW extends FamilyMember {
        private TableDataColumn column;// cell_element支持扩展的使用此column,如果不支持扩展,则实际column为null
        private int columnIndex = Integer.MIN_VALUE;
        private Rect rect;

        private FamilyMemberW(CellElement ce, FamilyMemberW l, FamilyMemberW u, TableDataColumn column) {
            super(ce, l, u);
            this.column = column;
            // Bounds are inclusive: a cell at column 2 with a column span of 2 ends at column 3.
            rect = new Rect(ce.getColumn(), ce.getRow(), ce.getColumn() + ce.getColumnSpan() - 1, ce.getRow() + ce.getRowSpan() - 1);
        }

        /**
         * Integer.MIN_VALUE marks the index as not yet computed; after the first lookup, the
         * cached value is returned.
         */
        public int getColumnIndex(TableData tableData) {
            if (columnIndex != Integer.MIN_VALUE) {
                return columnIndex;
            }
            this.columnIndex = TableDataColumn.getColumnIndex(column, tableData, null);
            return getColumnIndex(tableData);
        }
    }
    
    /**
     * Holds the values of one original sheet row indexed by column; v_list stays null until a
     * value is set.
     */
    private static class CellElementRow {
        
        private int ori_row_index;
        private List v_list;
        
        public CellElementRow(int ori_row_index) {
            this.ori_row_index = ori_row_index;
        }
        
        public int get_ori_row_index() {
            return ori_row_index;
        }
        
        public List get_v_list() {
            return v_list;
        }
        
        /**
         * Pads with nulls up to the column. Example: on an empty list, column 3 adds 4 nulls and
         * then sets index 3.
         */
        public void set_column_value(int column, Object value) {
            if (this.v_list == null) {
                this.v_list = new ArrayList();
            }
            if (this.v_list.size() <= column) {
                int i = column + 1 - this.v_list.size();
                this.v_list.addAll(Arrays.asList(new Object[i]));
            }
            this.v_list.set(column, value);
        }
        
        /**
         * Null values in cer never overwrite; non-null ones replace this row's value at the same
         * column.
         */
        public void union(CellElementRow cer) {
            int cer_v_list_len = (cer == null || cer.v_list == null) ? 0 : cer.v_list.size();
            for (int i = 0; i < cer_v_list_len; i++) {
                Object cr_column_i_value = cer.v_list.get(i);
                if (cr_column_i_value != null) {
                    this.set_column_value(i, cr_column_i_value);
                }
            }
        }
        
    }

}
