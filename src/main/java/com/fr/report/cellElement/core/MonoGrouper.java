/*
 * Returns one group per given row, holding that row's raw column value, in the given order and
 * without merging duplicates.
 */
package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * [无组运算函数，直接取每一行的值作为计算单元格的值。
 */

public class MonoGrouper extends RecordGrouper {
	/**
	 * 构造MonoGrouper
	 *
	 */
	public MonoGrouper() {
		
	}
	
	/**
	 * 分组
	 * @param data 表数据
	 * @param col 列数
	 * @param rows 行数组
	 * @param cal 计算环境
	 * @return 分组组合
	 *
	 */
	public Group[] group(TableData data, int col, int rows[], Calculator cal) {
		List groupList = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            try {
				// If reading a row throws, the failure is logged and that row is left out, so the
				// result can be shorter than rows.
				groupList.add(new Group(data.getValueAt(row, col), new int[]{row}));
			} catch (TableDataException exp) {
			    FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
			}
        }
		return (Group []) groupList.toArray(new Group[groupList.size()]);
	}
}
