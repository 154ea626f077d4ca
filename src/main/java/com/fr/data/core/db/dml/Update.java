package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 数据库数据更新语句的生成
 */
// UPDATE table_name SET column_name=value,column_name=value WHERE column_name=value
public class Update extends AbstractDML {

	//需要更新的字段名字列表
	private List updateColumnNameList = new ArrayList();
	//需要更新的字段类型
	private IntList updateColumnTypeList = new IntList();
	//需要更新的值列表
	private List updateColumnValueList = new ArrayList();

	//需要的条件
	private Where where;


	/**
	 * 更新没有条件
	 * @param tableName 表名字
	 */
	public Update(String tableName) {
		this(tableName, null);
	}


	/**
	 * 更新有条件
	 * @param tableName 表名字
	 * @param where 条件
	 */
	public Update(String tableName, Where where) {
		this(tableName, "COMMON", where);
	}


	/**
	 * 更新有条件
	 * @param tableName 表名字
	 * @param dbProviderName  数据库名字
	 * @param where 条件
	 */
	public Update(String tableName, String dbProviderName, Where where) {
		super(tableName, dbProviderName);
		this.where = where;
	}


	/**
	 * 设置限制条件
	 * @param where 条件
	 */
	public void setWhere(Where where) {
		this.where = where;
	}


	/**
	 * 添加需要更新的字段
	 * @param SQLColumnName 更新的字段名字
	 * @param columnType 字段的类型
	 * @param value 字段的内容
	 */
	public void addColumn(String SQLColumnName, int columnType, Object value) {
		// Null names are skipped before anything is added, so the three lists keep the same
		// length.
		if (SQLColumnName == null) {
			return;
		}
		// The name, type and value are appended together, so index i describes one column in every
		// list.
		this.updateColumnNameList.add(SQLColumnName);
		this.updateColumnTypeList.add(columnType);
		this.updateColumnValueList.add(value);
	}


	/**
	 * 获取预处理语句
	 * @param con 数据库连接
	 * @return PreparedStatement 返回预处理语句
	 * @throws SQLException 异常
	 */
	public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
		if (con == null) {
			return null;
		}
		if (this.tableName != null && this.tableName.length() > 0) {
			// With no SET columns there is no valid UPDATE, so null is returned.
			if (this.updateColumnNameList.isEmpty()) {
				return null;
			} else {
				StringBuffer sb = new StringBuffer();
				//UPDATE table_name SET column_name=value,column_name=value WHERE column_name=value
				sb.append("UPDATE ");
				sb.append(SQLUtils.toSQLString(this.tableName, this.dbProviderName));
				sb.append(" SET ");

				int size = updateColumnNameList.size();
				for (int i = 0; i < size; i++) {
					if (i != 0) {
						sb.append(", ");
					}
					sb.append(SQLUtils.toSQLString((String) this.updateColumnNameList.get(i), this.dbProviderName));
					sb.append("=?");
				}

				//预处理的语句使用?作为通配符的话，where的语句，一定得用toStatementSQLString
				if (this.where != null) {
					sb.append(where.toStatementSQLString());
				}
				FRContext.getLogger().log(Level.INFO, sb.toString());

				PreparedStatement ps = con.prepareStatement(sb.toString());
				// SET values fill placeholders 1 to size in the order they were added.
				for (int i = 0; i < size; i++) {
					DBUtils.applyColumnTypeValue(ps, i + 1, this.updateColumnTypeList.get(i), this.updateColumnValueList.get(i));
				}
				if (this.where != null) {
					// WHERE values follow the SET values; with 2 SET columns the first condition
					// binds at index 3.
					this.where.applyColumnTypeValue(ps, size + 1);
				}
				return ps;
			}
		}
		return null;
	}

}
