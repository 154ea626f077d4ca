package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.ConditionGroup;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.highlight.AbstractHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

// FIXME 重构整个类
public final class SE {

	/**
	 * 列位置: oi是原来的列号, i是展开后新的列号
	 */
	private static final class BoxC {
		int i = 0;					//新的列号
		int oi = 0;					//原来的列号

		BoxC(int oi, int i) {
			this.oi = oi;
			this.i = i;
		}

		public String toString() {
			return "COL:[" + oi + "->" + i + "]";
		}
	}

	/**
	 * 展开结果中的一个格子, 由行位置和列位置确定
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
	 * DyRectCEList的静态快照: 位置以及展开时得到的边界
	 */
	private static final class StaticCEList {
		List ce_list;		//引用一个List
		int column = 0;							//列号
		int row = 0;							//行号
		int gen_left = 0;						//展开时得到的左边界
		int gen_top = 0;						//展开时得到的顶边界
		int gen_right = 0;						//展开时得到的右边界
		int gen_bottom = 0;						//展开时得到的底边界

		public String toString() {
			return ce_list.size()
				+ "*" + "[" + column + "," + row + "]"
				+ "\u2605"
				+ "[" + gen_left + "," + gen_top + ","
				+ gen_right + "," + gen_bottom + "]";
		}
	}

	/**
	 * 展开得到的CE, 记录其对应的数据行号
	 */
	private static final class CE_Extend extends CE {
		int[] rows;		//展开时, 当前CE有效的行号

		CE_Extend(int[] rows, Object cv, BE be_from) {
			super(cv, be_from);
			this.rows = rows;
		}

		public String toString() {
			return "CE:" + be_from.beb.columnrow_from() + "<" + hashCode() + ">";
		}
	}

	private WorkSheet report;
	private Calculator calculator;							//公式计算器
	private Map parameterMap;						//当前参数
	private FamilyMember[][] genealogy;					//有值单元格家族成员关系

	/**
	 * Maps a template column to its expanded BoxC, measured from the up parent's box, or the left
	 * parent's if there is no up box. With no parent box, the template column number is used
	 * directly as the index.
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
				// Expansion only inserts columns, so the match cannot lie before upBox's new
				// column plus the template distance. For example, up at oi 2 → i 5 and column 4
				// start the search at 7.
				int i = upBox.box_column.i + (column - upBox.box_column.oi);
				for (int j = i, len = boxer.columns.size(); j < len; j++) {
					if (((BoxC) boxer.columns.get(j)).oi == column) {
						t_column = ((BoxC) boxer.columns.get(j)).i; break;
					}
				}
				// t_column is used as an index into boxer.columns, so position k is taken to hold
				// new column k. If nothing matches, the original column number is the index.
				return (BoxC) boxer.columns.get(t_column);
			} else if (column < upBox.box_column.oi) {
				// Search backwards from the shifted position down to 0 for the nearest copy of the
				// earlier template column.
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
		// Regions sorted by top edge are merged into groups whose row spans overlap, and each
		// group is expanded together. For example, [0,1], [1,3] and [5,5] give the groups
		// {[0,1],[1,3]} and {[5,5]}.
		Arrays.sort(ebs, new Comparator() {
			public int compare(Object left, Object right) {
				return ((StaticCEList) left).gen_top - ((StaticCEList) right).gen_top;
			}
		});
		int extend_line = 0;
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
			// Rows inserted by earlier groups push every later group down, so the running total is
			// added to their template rows.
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
		for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
			extend_rows_count = Math.max(extend_rows_count,
				((StaticCEList) ebList.get(i)).ce_list.size());
		}
		// The tallest list in the group sets the number of copies. A count of 1 nails in place. A
		// count of 0 inserts nothing and nails nothing.
		if (extend_rows_count != 1) {
			List need_more_fts = new ArrayList();

			int start_line = Integer.MAX_VALUE;
			int end_line = Integer.MIN_VALUE;
			for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
				StaticCEList eb = (StaticCEList) ebList.get(i);
				start_line = Math.min(start_line, eb.gen_top);
				end_line = Math.max(end_line, eb.gen_bottom);
			}
			row_count = end_line - start_line + 1;
			for (int j = 1; j < extend_rows_count; j++) {
				// One copy of the whole band [start_line, end_line] is made for each value after
				// the first. For example, band 2..3 with 3 values gives 2 copies inserted at row
				// 4.
				need_more_fts.add(new FT(start_line + extend_line, end_line + extend_line));
			}
			if (extend_rows_count > 1) {
				// The number of rows actually inserted is whatever boxer reports, not computed
				// here.
				inserted_rows = boxer.insertRows(end_line + extend_line + 1, (FT[]) need_more_fts.toArray(new FT[need_more_fts.size()]));
			}
		} else {
			row_count = 1;
		}

		for (int j = 0; j < extend_rows_count; j++) {
			for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
				StaticCEList now_eb = (StaticCEList) ebList.get(i);
				CE now_ce = null;
				// Shorter lists are padded with NULL-valued CEs built on the BE of their first CE,
				// so every region fills all copies. Dependent cells are padded as well.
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
			if (extend_columns_count > 1) {
				inserted_columns = boxer.insertColumns(end_column + extend_column + 1, (FT[]) need_more_fts.toArray(new FT[need_more_fts.size()]));
			}
		} else {
			column_count = 1;
		}

		for (int j = 0; j < extend_columns_count; j++) {
			for (int i = 0, i_len = ebList.size(); i < i_len; i++) {
				StaticCEList now_eb = (StaticCEList) ebList.get(i);

				CE now_ce = null;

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
		CellElement ce_from = be.get_ce_from();
		// genealogy is indexed [row][column] by the template cell. Sons are the cells whose
		// expansion depends on this one.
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
				// A son with no BEB gets no padding CE, and neither do its own descendants.
				BEB be_from = getBEB5BEB2D(fm.current.getColumn(), fm.current.getRow(), true);
				if (be_from != null) {
					CE new_ce = new CE(Primitive.NULL, new_be);
					new_be.insert_more_ce(new_ce);
					new_be.beb = be_from;
					ce.store_son_be(new_be);
					new_be.beb.add_more_be(new_be);
					// Recurses so the whole subtree of the padded cell receives NULL-valued CEs in
					// the same direction.
					insertEmptyCE(new_be, new_ce, is_vertical);
				}
			}
		}
	}

	/**
	 * 执行不变的单元格
	 */
	private void ex_steady(List g, Boxer2D box) {
		for (Iterator itr = g.iterator(); itr.hasNext(); ) {
			DyRectCEList regionCal = (DyRectCEList) itr.next();
			List ce_list = regionCal.ce_list;
			// A single CE is nailed alone. Several CEs from a non-expanding region are nailed
			// together as an array at one position.
			if (ce_list.size() == 1) {
				box.__nail((CE) ce_list.get(0), regionCal.row.i, regionCal.column.i);
			} else {
				box.__nail((CE[]) ce_list.toArray(new CE[ce_list.size()]), regionCal.row.i, regionCal.column.i);
			}
		}
	}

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
		int size = c.size();
		for (int i = 0; i < size; i++) {
			Parameter par = (Parameter) c.get(i);
			Object parValue = parameterMap.get(par.getName());
			// Only names present in parameterMap with a non-null value overwrite a parameter. All
			// others keep their current value.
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
	 * Zero CEs give NULL, one gives its value, and several give an FArray. Unless isNoFormula is
	 * set, a Formula is replaced by its result.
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
		// Without a table, the result is an empty row set.
		if (table_data == null) {
			return new int[] {};
		}
		int[] left_source = cc_ce_source((CE) be.left, table_data);
		int[] up_source = cc_ce_source((CE) be.up, table_data);
		// null from a parent means it places no restriction. If neither parent restricts, every
		// row index of the table is taken. If the row count fails, the result is empty.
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
			// When both parents restrict, only rows present in both are kept.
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

		// int_s was sorted in place, so the caller's shorter array is reordered. The result
		// follows the order of the longer array and keeps its duplicates. For example, [5,2,9] and
		// [9,5] give [5,9].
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
		if (ce == null || table_data == null || !(ce instanceof CE_Extend)) {
			return null;
		}
		//当前单元格的来源表格就是当前表格, 就返回自已的来源行号
		if (ce.be_from.beb.sourceTableData == table_data) {
			// Only an expanded CE bound to this very table carries usable rows. A CE from another
			// table passes on its own parents' rows for this table.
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
		// A leading "=" evaluates a formula. null yields the empty table data, a TableData is
		// returned as is, and anything else becomes the name to look up.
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
				// After an evaluation error the name keeps its "=" and is looked up as written.
				name = result.toString();
			} catch (UtilEvalError err) {
				FRContext.getLogger().log(Level.WARNING,
						"error happens at resovle TableData\n" + "formula expression is " + name
								+ "\nerror message is " + err.getMessage(), err);
			}
		}
		// The report's own table data is tried first, then the datasource manager, then the empty
		// table data.
		Report report = calculator.getCurrentReport();
		TableData tData = report.getTableData(name);
		if (tData == null) {
			tData = FRContext.getDatasourceManager().getTableData(name);
			if (tData == null) {
				tData = TableData.EMPTY_TABLEDATA;
			}
			// Whatever was found, the empty table data included, is stored in the report. Later
			// lookups hit at the first step, so parameters are set only on the first fetch.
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
		// A null condition leaves the row set unfiltered.
		if (c == null) {
			return src;
		}
		src = c.evalTableData(targetTableData, src, calculator);
		return src;
	}
	
	/**
	 * 求一个范围的单元格, 解析形如 C1:E2 的范围,
	 * 返回范围内的所有单元格, 每个单元格只取一次
	 */
	private CE[] resolveColumnRowRange(ColumnRowRange columnrow) {
		ColumnRowLiteral from = columnrow.getFrom();
		ColumnRowLiteral to = columnrow.getTo();
		Map col_rol_map = this.cc_columnrow_index_map_default();

		// A range without an end is a single-cell reference.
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
		
		// The endpoint cells are registered first, so the scan below does not add a merged
		// endpoint again from another position it covers.
		ce_set.add(report.getCellElement(from.getTargetColumnRow().getColumn(), from.getTargetColumnRow().getRow()));
		ce_set.add(report.getCellElement(to.getTargetColumnRow().getColumn(), to.getTargetColumnRow().getRow()));
		
		list.addAll(Arrays.asList(resolveColumnRowLiteral(from,col_rol_map)));
		for (int column = min_column; column <= max_column; column++) {
			for (int row = min_row; row <= max_row; row++) {
				CellElement ce = report.getCellElement(column,row);
				if ((column == columnRowFrom.getColumn() && row == columnRowFrom.getRow())
						|| (column == columnRowTo.getColumn() && row == columnRowTo.getRow())||ce_set.contains(ce)) {
					continue;
				}
				// Interior cells are resolved from the cell element's own anchor, not the scanned
				// position. Each cell element contributes once even if it spans several positions.
				list.addAll(Arrays.asList(resolveColumnRow(ColumnRow.valueOf(ce.getColumn(),ce.getRow()),col_rol_map)));
				ce_set.add(ce);
			}
		}
		// The order is the start cell, then interior cells column by column, then the end cell.
		// Only the endpoints keep their location and condition qualifiers.
		list.addAll(Arrays.asList(resolveColumnRowLiteral(to,col_rol_map)));

		return (CE[]) list.toArray(new CE[list.size()]);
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
		// A plain reference with no left or up location, condition, start or end.
		return this.resolveColumnRow(columnrow,null,null,null,null,null,indexmap);
	}

}
