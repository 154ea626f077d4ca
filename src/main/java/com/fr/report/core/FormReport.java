package com.fr.report.core;

import com.fr.base.ColumnRow;

/**
 * 表单对应的Report接口.
 * <p>
 * 
 */
public interface FormReport {

	/**
	 * 添加数据(insert action)
	 * <p>
	 * 
	 * @param cr
	 *            列行号
	 * @throws FormException
	 *             操作失败异常
	 */
	public void appendData(ColumnRow cr) throws FormException;

	/**
	 * 删除数据
	 * <p>
	 * 
	 * @param cr
	 *            列行号
	 * @throws FormException
	 *             操作失败异常
	 */
	public void deleteData(ColumnRow cr) throws FormException;
}
