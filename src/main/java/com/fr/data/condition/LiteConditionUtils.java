/*
 * Static helpers that walk a condition tree, descending into ListCondition entries. They copy a
 * tree with cell references resolved, gather parameters, leaf conditions or join entries into a
 * caller's list, rename a column, and shift cell references after a row or column is inserted or
 * removed. The collecting methods append to the list they are given and never clear it. The
 * resolve step works on clones, while the rename and shift methods change the given conditions in
 * place.
 */
package com.fr.data.condition;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.Compare;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class LiteConditionUtils
{
	/**
	 * 将过滤条件中引用的单元格(ColumnRow)替换为该单元格当前的值
	 * @param condition  过滤条件
	 * @param report 表单
	 * @return 转换后的过滤条件
	 */
	public static Condition ColumnRowToValue(Condition condition, Report report) {
		try {
			if (condition instanceof CommonCondition) {
				// The Compare edited below is reached through the clone. A ColumnRow value is
				// replaced by the current value of that cell, or by null when the report has no
				// cell element there.
				CommonCondition common = (CommonCondition) condition.clone();
				Compare compare = common.getCompare();
				Object value = compare.getValue();
				if (value!=null && value instanceof ColumnRow) { //修改Compare的value值
					ColumnRow columnRow = (ColumnRow) value;
					CellElement cellElement = report.getCellElement(columnRow.getColumn(), columnRow.getRow());
					if(cellElement == null) { //如果是一个空的CellElement
						compare.setValue(null);
						return common;
					}
					Object con =cellElement.getValue();
					compare.setValue(con);
				}
				return common;
			} else if (condition instanceof FormulaCondition){
				// Formula and object conditions come back as clones without changes.
				return (FormulaCondition) condition.clone();
			} else if (condition instanceof ObjectCondition){
				return (Condition) condition.clone();
			} else if (condition instanceof ListCondition) {
				// The list is cloned, then each entry's condition is replaced by its own converted
				// copy, so nested lists are handled by recursion. An entry whose condition is null
				// or of an unsupported type becomes an empty ListCondition.
				ListCondition list = (ListCondition) condition.clone();
				for(int i= 0, len=list.getJoinConditionCount(); i<len; i++){
					JoinCondition join = list.getJoinCondition(i);
					join.setCondition(ColumnRowToValue(join.getCondition(), report));
				}
				return list;
			}
		}catch (Exception ex){
			// Any failure, including CloneNotSupportedException, is logged and rethrown unchecked,
			// so callers get no partial result.
			FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}

		// Null and unsupported types end here. An empty ListCondition is true in
		// eval, so such a condition filters nothing.
		return new ListCondition(); //类型不支持时返回空的ListCondition
	}

	/**
	 * 收集过滤条件中所有作为比较值的参数
	 */
	public static void getAllParameters(Condition condition, List list) {
		// Only Compare values that are Parameter instances are collected, and a null Compare is
		// tolerated. FormulaCondition contributes nothing, and the same parameter met twice is
		// added twice.
		if (condition instanceof CommonCondition) {
			Compare compare = ((CommonCondition) condition).getCompare();
			Object value = compare == null ? null : compare.getValue();
			if (value instanceof Parameter) {
				list.add(value);
			}
		} else if (condition instanceof ObjectCondition) {
			Compare compare = ((ObjectCondition) condition).getCompare();
			Object value = compare == null ? null : compare.getValue();
			if (value instanceof Parameter) {
				list.add(value);
			}
		} else if (condition instanceof ListCondition) {
			ListCondition li = (ListCondition)condition;
			int len = li.getJoinConditionCount();
			for (int i = 0; i < len; i++) {
				JoinCondition jc = li.getJoinCondition(i);
				getAllParameters(jc.getCondition(), list);
			}
		}
	}

	/**
	 * 得到所有轻量级的过滤条件如id=3,age=4等，如果有组合条件，就取组合条件里面所有的
	 */
	public static void getAllLiteCondition(Condition condition, List list) {
		// Flattens the tree depth first into leaf conditions in entry order. The join codes are
		// dropped, so the list no longer shows which leaves were joined by AND or OR.
		if (condition == null) {
			return;
		} else if (condition instanceof ListCondition) {
			ListCondition li = (ListCondition)condition;
			int len = li.getJoinConditionCount();
			for (int i = 0; i < len; i++) {
				JoinCondition jc = li.getJoinCondition(i);
				getAllLiteCondition(jc.getCondition(), list);
			}
		} else {
			list.add(condition);
		}
	}

	/**
	 * 得到所有CommonCondition的condition as and or xxxCommonCondition
	 */
	public static void getAllJoinCondition(Condition condition, List list) {
		// Only one level is examined. Direct CommonCondition entries of a ListCondition are added
		// as the same JoinCondition objects with their join codes, and entries holding nested
		// lists or other types are skipped.
		if (condition == null) {
			return;
		} else if (condition instanceof CommonCondition) {  //如果只有一个那肯定就是and了
			list.add(new JoinCondition(0, condition));
		} else if (condition instanceof ListCondition) {
			ListCondition li = (ListCondition)condition;
			int len = li.getJoinConditionCount();
			for (int i = 0; i < len; i++) {
				JoinCondition jc = li.getJoinCondition(i);
				if(jc.getCondition() instanceof CommonCondition){
					list.add(li.getJoinCondition(i));
				}
			}
		}
	}

	/**
	 * 修改轻量级的Condition中以某个列名为条件的过滤条件的列名
	 * @param condition 过滤条件
	 * @param oldName 原列名
	 * @param newName 新列名
	 * @return 更新成功的次数
	 */
	public static int replaceLiteCondition(Condition condition, String oldName, String newName){
		// Renames only a CommonCondition itself or the direct CommonCondition entries of a
		// ListCondition; nested lists are not entered. Example: a list with two entries on column
		// a and one on b, renamed from a to c, returns 2.
		int updateCount = 0;
		if (condition instanceof CommonCondition) {
			if(ComparatorUtils.equals(((CommonCondition) condition).getColumnName(), oldName)){
				((CommonCondition) condition).setColumnName(newName);
				updateCount++;
			}
		}else if(condition instanceof ListCondition){
			int joinConditionCount = ((ListCondition)condition).getJoinConditionCount();
			for(int i=0;i<joinConditionCount;i++){
				JoinCondition joinCondition = ((ListCondition)condition).getJoinCondition(i);
				Condition subCondition = joinCondition.getCondition();
				if(subCondition instanceof CommonCondition && ComparatorUtils.equals(((CommonCondition) subCondition).getColumnName(), oldName)){
					((CommonCondition) subCondition).setColumnName(newName);
					// The sub-condition was changed in place, so storing it and the entry back
					// puts the same objects in again.
					joinCondition.setCondition(subCondition);
					((ListCondition)condition).setJoinCondition(i, joinCondition);
					updateCount++;
				}
			}
		}
		return updateCount;
	}

	/**
	 * Moves cell references when a row is inserted at index row, and a ColumnRow at that row or
	 * below moves down by one. Inserting at row 3 turns a reference to row 5 into 6 and row 3 into
	 * 4, while row 2 stays.
	 */
	public static void convertLiteConditionWhenInsertRow(Condition condition, int row){
		if (condition instanceof CommonCondition) {
			CommonCondition commonCon = (CommonCondition)condition;
			if(commonCon.getCompare()!=null && commonCon.getCompare().getValue() instanceof ColumnRow){
				ColumnRow cr = (ColumnRow)commonCon.getCompare().getValue();
				if(cr!=null && cr.getRow()>=row){
					commonCon.getCompare().setValue(ColumnRow.valueOf(cr.getColumn(),cr.getRow()+1));
				}
			}
		} else if (condition instanceof FormulaCondition){
			Formula formula = ((FormulaCondition)condition).getFormula();
			// The formula content is passed to ScriptUtils.moveRow without its first character,
			// and the result becomes the new content.
			formula.setContent(ScriptUtils.moveRow(formula.getContent().substring(1), row, 1));
		} else if(condition instanceof ListCondition){
			// A list is flattened with getAllLiteCondition first, so every leaf at any depth is
			// shifted exactly once. ObjectCondition leaves match no branch and are left as they
			// are.
			List conditionList = new ArrayList();
			LiteConditionUtils.getAllLiteCondition(condition, conditionList);
			for(int i=0;i<conditionList.size();i++){
				convertLiteConditionWhenInsertRow((Condition)conditionList.get(i), row);
			}
		}
	}

	/**
	 * Mirrors the insert case: references at row or below move up by one. Removing row 4 turns row
	 * 6 into 5 and a reference to row 4 itself into row 3.
	 */
	public static void convertLiteConditionWhenRemoveRow(Condition condition, int row){
		if (condition instanceof CommonCondition) {
			CommonCondition commonCon = (CommonCondition)condition;
			if(commonCon.getCompare()!=null && commonCon.getCompare().getValue() instanceof ColumnRow){
				ColumnRow cr = (ColumnRow)commonCon.getCompare().getValue();
				if(cr!=null && cr.getRow()>=row){
					commonCon.getCompare().setValue(ColumnRow.valueOf(cr.getColumn(),cr.getRow()-1));
				}
			}
		} else if (condition instanceof FormulaCondition){
			Formula formula = ((FormulaCondition)condition).getFormula();
			formula.setContent(ScriptUtils.moveRow(formula.getContent().substring(1), row, -1));
		} else if(condition instanceof ListCondition){
			List conditionList = new ArrayList();
			LiteConditionUtils.getAllLiteCondition(condition, conditionList);
			for(int i=0;i<conditionList.size();i++){
				convertLiteConditionWhenRemoveRow((Condition)conditionList.get(i), row);
			}
		}
	}

	/**
	 * Same as the row insert but on columns: references at column col or to its right move right
	 * by one, so inserting at column 2 turns column 2 into 3 and leaves column 1.
	 */
	public static void convertLiteConditionWhenInsertCol(Condition condition, int col){
		if (condition instanceof CommonCondition) {
			CommonCondition commonCon = (CommonCondition)condition;
			if(commonCon.getCompare()!=null && commonCon.getCompare().getValue() instanceof ColumnRow){
				ColumnRow cc = (ColumnRow)commonCon.getCompare().getValue();
				if(cc!=null && cc.getColumn()>=col){
					commonCon.getCompare().setValue(ColumnRow.valueOf(cc.getColumn()+1,cc.getRow()));
				}
			}
		} else if (condition instanceof FormulaCondition){
			Formula formula = ((FormulaCondition)condition).getFormula();
			formula.setContent(ScriptUtils.moveColumn(formula.getContent().substring(1), col, 1));
		} else if(condition instanceof ListCondition){
			List conditionList = new ArrayList();
			LiteConditionUtils.getAllLiteCondition(condition, conditionList);
			for(int i=0;i<conditionList.size();i++){
				convertLiteConditionWhenInsertCol((Condition)conditionList.get(i), col);
			}
		}
	}

	/**
	 * References at column col or to its right move left by one. Removing column 2 turns column 5
	 * into 4 and column 2 into 1.
	 */
	public static void convertLiteConditionWhenRemoveCol(Condition condition, int col){
		if (condition instanceof CommonCondition) {
			CommonCondition commonCon = (CommonCondition)condition;
			if(commonCon.getCompare()!=null && commonCon.getCompare().getValue() instanceof ColumnRow){
				ColumnRow cc = (ColumnRow)commonCon.getCompare().getValue();
				if(cc!=null && cc.getColumn()>=col){
					commonCon.getCompare().setValue(ColumnRow.valueOf(cc.getColumn()-1,cc.getRow()));
				}
			}
		} else if (condition instanceof FormulaCondition){
			Formula formula = ((FormulaCondition)condition).getFormula();
			formula.setContent(ScriptUtils.moveColumn(formula.getContent().substring(1), col, -1));
		} else if(condition instanceof ListCondition){
			List conditionList = new ArrayList();
			LiteConditionUtils.getAllLiteCondition(condition, conditionList);
			for(int i=0;i<conditionList.size();i++){
				convertLiteConditionWhenRemoveCol((Condition)conditionList.get(i), col);
			}
		}
	}
}
