/*
 * Static helpers that shape SQL text per database provider: one quotes an identifier in that
 * provider's style, the other maps a comparison code to an operator and a wildcard-wrapped value.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLConstants;

/**
 * SQL语句的常用工具
 */
public class SQLUtils {

	private SQLUtils() {
	}

	/**
	 * 转换成数据库格式的SQL语句字符串,不同数据库SQL有所差异
	 * @param originalSQLText 原有的字符串
	 * @param dbProviderName 数据库提供者
	 * @return 修正过的SQL语句字符串
	 */
	public static String toSQLString(String originalSQLText, String dbProviderName) {
		if (originalSQLText== null) {
			return null;
		}
		// A null or blank provider name falls back to SQLConstants.COMMON before the prefix
		// checks.
		String dbpn = (dbProviderName == null || dbProviderName.trim().length() <= 0) ? SQLConstants.COMMON : dbProviderName;
		// Names are upper-cased first, so quoted identifiers always reach the database in upper
		// case.
		originalSQLText = originalSQLText.toUpperCase();

		if (dbpn.startsWith(SQLConstants.ORACLE_PREFIX)
				|| dbpn.startsWith(SQLConstants.DB2_PREFIX)) {
			// Example: " orders " with a provider starting with ORACLE_PREFIX gives ORDERS inside
			// double quotes.
			return new StringBuffer().append("\"").append(originalSQLText.trim()).append("\"").toString();
		} else if (dbpn.startsWith(SQLConstants.SQLSERVER_PREFIX)
				|| dbpn.startsWith(SQLConstants.ACCESS_PREFIX)) {
			return   new StringBuffer().append("[").append(originalSQLText.trim()).append("]").toString();
		} else {
			return new StringBuffer().append("").append(originalSQLText.trim()).append("").toString();
		}
	}


	/**
	 * 刷新操作符和值
	 * @param genSQLType 生成选择SQL时使用的参数
	 * @param OP 原有的操作符
	 * @param valueString 原有的值
	 * @return 操作符和值
	 */
	public static String[] refreshOPAndValueString(int genSQLType, String OP, String valueString) {

		String relationOP;
		// Codes 0 to 5 give plain operators and keep the value; 6 to 11 give like or not like with
		// % added; any other code gives =. Example: code 10 and ab give like and %ab%.
		switch (genSQLType) {
		case 2:
			relationOP = ">";
			break;
		case 4:
			relationOP = "<";
			break;
		case 3:
			relationOP = ">=";
			break;
		case 5:
			relationOP = "<=";
			break;
		case 0:
			relationOP = "=";
			break;
		case 1:
			relationOP = "!=";
			break;
		case 6:
			relationOP = " like ";
			valueString = valueString + "%";
			break;
		case 7:
			relationOP = " not like ";
			valueString = valueString + "%";
			break;
		case 8:
			relationOP = " like ";
			valueString = "%" + valueString;
			break;
		case 9:
			relationOP = " not like ";
			valueString = "%" + valueString;
			break;
		case 10:
			relationOP = " like ";
			valueString =  "%" + valueString + "%";
			break;
		case 11:
			relationOP = " not like ";
			valueString = "%" + valueString + "%";
			break;
		default:
			relationOP = "=";
			break;
		}
		return new String[]{relationOP, valueString};
	}

}
