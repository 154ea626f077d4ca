package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.Report;
import com.fr.report.WorkBook;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 报表精灵模板.
 */
public interface WizardRpt extends XMLable, Serializable, Cloneable {

	/**
	 * 产生报表
	 * @return 一个完全定义的报表
	 */
	public WorkBook generateReport();


	/**
	 * 插入到指定Report的指定位置
	 *
	 * @param dst 指定的Report
	 * @param columnRow 指定的位置
	 */
	public void insertIntoReport(Report dst, ColumnRow columnRow);


	/**
	 * 得到数据集名字迭代器
	 * @return 每个表数据的名字在迭代器中占有一个元素
	 */
	public Iterator getTableDataNameIterator();

	/**
	 * 得到指定的数据集
	 *
	 * @param tableDataName 数据集的名字
	 * @return TableData或null
	 */
	public TableData getTableData(String tableDataName);

	/**
	 * 设置数据集(如果数据集名字tableDataName没有出现过,添加;
	 *            如果出现过,替换)
	 *
	 * @param tableDataName 数据集的名字
	 * @param tableData     表数据
	 */
	public void putTableData(String tableDataName, TableData tableData);


	/**
	 * 修改数据集名字
	 *
	 * @param oldName 旧名字
	 * @param newName 新名字
	 * @return 是否修改成功
	 */
	public boolean renameTableData(String oldName, String newName);


	/**
	 * 删除数据集
	 * @param tableDataName 数据集的名字
	 */
	public void removeTableData(String tableDataName);

	/**
	 * 删除所有数据集
	 */
	public void clearAllTableData();
}
