/*
 * Writes edited report rows back to one database table, using a template row that names the table,
 * its key columns and where each column's value comes from. execute opens the connection named by
 * dbName and turns off auto-commit. It then hands off to commitTODB, which reads the table's
 * column types and asks the report for one UpdateInsertRow per changed row. For each row,
 * commitTODB builds either a Delete, or an Update plus Insert pair (Insert alone when there are no
 * key columns). It runs updates with insert as fallback, then the deletes, and commits, rolling
 * back if anything fails. readXML and readOldXML rebuild the template from two XML layouts, and
 * writeXML writes the newer one.
 */
package com.fr.report.write;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.UpdateInsertRow;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.Report;
import com.fr.report.core.FormException;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 执行的SQL的规则。包括数据库名，执行update/insert的表名，语句和其他配置属性
 */
public class BuiltInSQLSubmiter extends AbstractSubmiter {
	
	/**
	 * Name of the connection resolved by NameDatabaseConnection in execute.
	 */
	private String dbName = null;//执行的数据库名字
	/**
	 * Template row: table name, key column names, and a column-to-value map whose values are a
	 * ColumnRow, a Parameter or a constant object. report.dealWithUpdateInsertRow expands it into
	 * concrete rows.
	 */
	private UpdateInsertRow updateInsertRow = null;
	
	/**
	 * 构造函数
	 */
	public BuiltInSQLSubmiter() {
		super();
		this.updateInsertRow = new UpdateInsertRow();		
	}
	
	

	public String getDBName() {
		return this.dbName;
	}

	public void setDBName(String dbName) {
		this.dbName = dbName;
	}


	/**
	 * 返回
	 * @return 返回执行的sql规则
	 */
	public UpdateInsertRow getUpdateInsertRow() {
		return this.updateInsertRow;
	}

	/**
	 * 在指定的模板数据下提交该规则
	 * @param report 指定的模板数据
	 * @param parameterMap 执行该语句的参数
	 * @throws Exception 执行出错时抛出
	 */
	public void execute(Report report, Map parameterMap) throws Exception {
		// A connection failure is rethrown as a FormException that carries the database name.
		NameDatabaseConnection databaseConnection = new NameDatabaseConnection(dbName);
		Connection con = null;
		try {
		    con = databaseConnection.createConnection();
		} catch (Exception e) {
			DBUtils.closeConnection(con);
			throw new FormException("can't connect to Database: " + this.dbName
									+ "\n"
									+ e.getMessage(), e);
		}
		
		try {
			// With manual commit, every statement built in commitTODB is committed or rolled back
			// together. If the driver refuses, the error is ignored, getAutoCommit later reports
			// true, and each statement takes effect as it runs.
			con.setAutoCommit(false);//使其变成手动提交
		} catch (SQLException e) {
			//Do Nothing
		}
		
		// Any failure inside commitTODB is wrapped in a FormException, and the connection is
		// closed on both success and failure.
		try {
			this.commitTODB(con, report);
		} catch (Exception e) {
			throw new FormException("submiter error happens.\n"
					+ e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(con);
		}
	}

	private void commitTODB(Connection con, Report report) throws SQLException {
		//1：获取数据库类别:
		String dbProvider = DBUtils.getDBProvider(con);
		
		//2：判断报表的sql是否需要生效
		String tableName = this.updateInsertRow.getTableName();
		
		// Selecting from the table returns two parallel arrays, column names and their JDBC types,
		// which getColumnType searches for each bound value.
		Object[] temp = DBUtils.checkInColumn(con, DataUtils.createSelectSQL(tableName));
		
		
		String[] columns = (String[])temp[0];
		int[] columnType = (int[])temp[1];

		//3：获取这个数据集下所有被更改的数据:
		UpdateInsertRow[] uirs = report.dealWithUpdateInsertRow(this.updateInsertRow);
		
		// noSqlStatements holds only Delete objects. sqlStatements holds lists that are either
		// [Insert] for key-less rows or [Update, Insert] for keyed rows; the execution loop relies
		// on that size and order.
		List noSqlStatements = new ArrayList();
		List sqlStatements = new ArrayList();
		
		
		
		for (int u = 0; u < uirs.length; u++) {
			//4：遍历到每一条数据	
			UpdateInsertRow uir = uirs[u];
			

			int keyCount = uir.getKeyColumnNameCount();
			//判断执行update还是insert的sql语句
			Where where = new Where(dbProvider);
			// Each key column adds its type and current value to the WHERE clause; with no key
			// columns the Where stays empty.
			for(int k = 0; k < keyCount; k++) {
				String keyName = uir.getKeyColumnName(k);
				int type = getColumnType(columns, columnType, keyName);
				where.addColumn(keyName, type, 0, uir.getColumnValue(keyName));
			}
			
			//得到了要执行的sql语句并保存下来
			if(uir.isDoDelete()) {
				//如果是删除一整行的动作, 直接使用delete语句
				Delete deleter = new Delete(tableName, dbProvider);
				deleter.setWhere(where);
				
				// Deletes are kept apart so they run only after all updates and inserts.
				noSqlStatements.add(deleter);
			} else {
				List sqlStatement = new ArrayList();//存储Update Insert
				int valueCount = uir.getColumnNameValueCount();
				
				//先update, 再insert
				if(keyCount > 0) {
					//主键存在取值进行更新
					Update updater = new Update(tableName, dbProvider, where);
					//添加到数据库执行Statement序列中
					sqlStatement.add(updater);
					// Key columns are left out of the SET list, and values that are null,
					// Primitive.NULL or "" are skipped, so those columns keep their stored values.
					// Example: {id=5 (key), name="", age=30} gives UPDATE ... SET age=30 WHERE
					// id=5.
					for(int i = 0; i < valueCount; i++) {
						String columnName = uir.getColumnName(i);
						if(!uir.containsKeyColumnName(columnName)) {//主键就不用更新了
							Object value = uir.getColumnValue(i);
							if(value != null && value != Primitive.NULL && (!(value instanceof String) || ((String)value).length() != 0)) {
								int type = getColumnType(columns, columnType, columnName);
								updater.addColumn(columnName, type, value);
							}
						}
					}	
				}
				
				// The insert carries every non-empty value, keys included, using the same skip
				// rule as the update. The same example gives INSERT (id, age) VALUES (5, 30).
				Insert inserter = new Insert(tableName, dbProvider);
				//添加到数据库执行Statement序列中
				sqlStatement.add(inserter);
				for(int i = 0; i < valueCount; i++) {
					Object value = uir.getColumnValue(i);
					if(value != null && value != Primitive.NULL && (!(value instanceof String) || ((String)value).length() != 0)) {
						String columnName = uir.getColumnName(i);
						int type = getColumnType(columns, columnType, columnName);
						inserter.addColumn(columnName, type, value);
					}
				}
				
				// Insert,Update存储
				sqlStatements.add(sqlStatement);
			}
		}
		
		PreparedStatement pst = null;//获取Statement
		boolean performRollback = true;//是否执行rollback

		try {
			int i,ii;
			int c = sqlStatements.size();
			for(i = 0; i < c; i++) {
				List sqlList = (List)sqlStatements.get(i);
				// A one-element list is the insert-only case for rows without key columns.
				if(sqlList.size() == 1) {
					Insert idt = (Insert)sqlList.get(0);
					pst = idt.createPreparedStatement(con);
					
					if(pst != null) {
						pst.executeUpdate();
					}
					
					DBUtils.closeStatement(pst);
				} else if(sqlList.size() == 2) {
					// The insert runs only when the update matched no rows or produced no
					// statement, which gives update-else-insert behaviour for keyed rows.
					int updateCount = 0;
					Update upt = (Update)sqlList.get(0);
					pst = upt.createPreparedStatement(con);
					
					//Update 没有执行时updateCount保持0
					if(pst != null) {
						updateCount = pst.executeUpdate();
					}
					DBUtils.closeStatement(pst);
					
					if(updateCount <= 0) {
						Insert ist = (Insert)sqlList.get(1);
						pst = ist.createPreparedStatement(con);
						pst.executeUpdate();
						DBUtils.closeStatement(pst);
					}
				}
			}
			// Deletes run last, after every insert or update has succeeded.
			c = noSqlStatements.size();
			for(ii=0; ii<c; ii++) {
				Delete del = (Delete)noSqlStatements.get(ii);
				pst = del.createPreparedStatement(con);
				pst.executeUpdate();
				DBUtils.closeStatement(pst);
			}
			
			// Commit only when manual commit mode actually took effect in execute.
			if (! con.getAutoCommit()) {
				con.commit();
			}
			
			// Cleared only after every statement and the commit have succeeded; any exception
			// leaves it true, so the finally block rolls back.
			performRollback = false;
			
		} finally {
			// Closes the last statement in case an exception skipped its normal close.
			DBUtils.closeStatement(pst);
			if(performRollback){
				DBUtils.rollback(con);
			}
		}
	}

	
	/**
	 * Linear search on the exact name; a column absent from the table's metadata gets Types.NULL.
	 */
	private int getColumnType(String[] columns, int[] columnType, String columnName) {
		for(int i = 0; i < columns.length; i++) {
			if(ComparatorUtils.equals(columns[i], columnName)) {
				return columnType[i];
			}
		}
		return Types.NULL;
	}

	/**
	 * 读取xml文件
	 * @param tmpEle xml标签
	 */
	public void readXML(Element tmpEle) {
		// Replaces the template outright. The Attributes element supplies the connection name and
		// table name, and each Column element adds a name-value entry and, when flagged, a key
		// column.
		this.updateInsertRow = new UpdateInsertRow();
		
		//先保存下需要对应的列名，以及列名对应单元格的值
		NodeList nodeList = tmpEle.getChildNodes();		
		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);			
			if (node instanceof Element){   
				Element element = (Element)node;
				String tag = element.getNodeName();
				if ("Attributes".equals(tag)) { 	//表属性
					String temp = null;
					if ((temp = BaseUtils.getAttrValue(element, "dsName")) != null) {
						this.setDBName(temp);
					}
					if ((temp = BaseUtils.getAttrValue(element, "tableName")) != null) {
						this.updateInsertRow.setTableName(temp);
					}
				} else if ("Column".equals(tag)) { //表格的某一列信息
					String temp = null;
					String columnName = null;
					if ((temp = BaseUtils.getAttrValue(element, "name")) != null) {
						columnName = temp;
					}
					//标示是否为关键字
					if ((temp = BaseUtils.getAttrValue(element, "isKey")) != null) {
						// Boolean.valueOf marks the column as a key only for "true", ignoring
						// case; any other text leaves it a plain column.
						if (Boolean.valueOf(temp).booleanValue()) {
							this.updateInsertRow.addKeyColumnName(columnName);
						}
					}
					
					Object columnValue = this.readColumnValue(element);
					
					this.updateInsertRow.putColumnNameValue(columnName, columnValue);
				}
			}
		}		
	}
	
	/**
	 * Returns the value of the first recognised child. A ColumnRow child defaults a missing column
	 * or row attribute to 0; a Parameter child or an Object/O child is read through
	 * ReportXMLUtils. With no such child it returns "", which commitTODB skips as an empty value.
	 */
	private Object readColumnValue(Element tmpEle){
	
		NodeList nodeList = tmpEle.getChildNodes();		
		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);			
			if (node instanceof Element){   
				Element element = (Element)node;
				String tag = element.getNodeName();
				if ("ColumnRow".endsWith(tag)) { 
					int col = 0;
					int row = 0;
					
					String columnStr = BaseUtils.getAttrValue(element, "column");
					if(columnStr != null){
						col = Integer.parseInt(columnStr);
					}
					String rowStr = BaseUtils.getAttrValue(element, "row");
					if(rowStr != null){
						row = Integer.parseInt(rowStr);
					}
					
					return ColumnRow.valueOf(col, row);
				} else if ("Parameter".equals(tag)) { 
					return ReportXMLUtils.readParameter(element);
				} else if ("Object".equals(tag) || "O".equals(tag)) { 
					return ReportXMLUtils.readObject(element);
				} 
			}
		}
		
		return "";
	}
	
	/**
	 * Older layout: dsName and tableName are attributes of the element itself rather than of an
	 * Attributes child, and Column children are parsed the same way as in readXML.
	 */
	public void readOldXML(Element tmpEle) {
		this.updateInsertRow = new UpdateInsertRow();
		
		String temp = null;
		if ((temp = BaseUtils.getAttrValue(tmpEle, "dsName")) != null) {
			this.setDBName(temp);
		}
		if ((temp = BaseUtils.getAttrValue(tmpEle, "tableName")) != null) {
			this.updateInsertRow.setTableName(temp);
		}
		
		NodeList nodeList = tmpEle.getChildNodes();		
		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);			
			if (node instanceof Element){   
				Element element = (Element)node;
				if ("Column".equals(element.getNodeName())) {
					temp = null;
					String columnName = null;
					if ((temp = BaseUtils.getAttrValue(element, "name")) != null) {
						columnName = temp;
					}
					//标示是否为关键字
					if ((temp = BaseUtils.getAttrValue(element, "isKey")) != null) {
						if (Boolean.valueOf(temp).booleanValue()) {
							this.updateInsertRow.addKeyColumnName(columnName);
						}
					}
					
					Object columnValue = this.readColumnValue(element);
					this.updateInsertRow.putColumnNameValue(columnName, columnValue);
				}
			}
		}
		
	}

	/**
	 * 输出xml
	 * @param output xml节点
	 */
	public void writeXML(PrintWriter output) {
		
		// Writes the layout readXML expects: one Attributes element, then one Column element per
		// entry, with isKey taken from the template's key set. Each value is written as a
		// ColumnRow, a Parameter or a generic object.
		output.print("<Attributes dsName=\"" + BaseXMLUtils.xmlAttrEncode(this.getDBName()) + "\"");
		if (this.updateInsertRow != null) {
			output.print(" tableName=\"" + BaseXMLUtils.xmlAttrEncode(this.updateInsertRow.getTableName()) + "\"");
		}				
		output.println(" />");
		
		if (this.updateInsertRow != null) {
			int columnCount = this.updateInsertRow.getColumnNameValueCount();
			for (int i = 0; i < columnCount; i++) {
				String columnName = this.updateInsertRow.getColumnName(i);
				output.println("<Column "
						+ "isKey=\"" + this.updateInsertRow.containsKeyColumnName(columnName) + "\""
						+ " name=\"" + BaseXMLUtils.xmlAttrEncode(columnName) + "\">");
				
				Object value = this.updateInsertRow.getColumnValue(i);
				if(value instanceof ColumnRow){
					ColumnRow colRow = (ColumnRow) value;
					output.println("<ColumnRow column=\"" + colRow.getColumn() + "\"" + " row=\""
							+ colRow.getRow() + "\"/>");
				} else if(value instanceof Parameter){
					ReportXMLUtils.writeParameter(output, (Parameter)value);
				} else {
					ReportXMLUtils.writeObject(output, value);
				}
				output.println("</Column>");
			}
		}	
	}

	/**
	 * 报表执行规则的描述
	 * @return 描述
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Produces text such as "update/insert into mydb." followed by the template row's own
		// string form.
		StringBuffer sb = new StringBuffer();

		sb.append("update/insert into ");
		sb.append(this.dbName);
		sb.append(".");
		if (this.updateInsertRow != null) {
			sb.append(this.updateInsertRow);
		}
		
		return sb.toString();
	}


	/**
	 * 克隆
	 * @return 克隆对象
	 * @exception CloneNotSupportedException 不支持克隆异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// The template row is cloned so that a copy can change columns or keys without affecting
		// the original; the dbName string is shared.
		BuiltInSQLSubmiter obj = (BuiltInSQLSubmiter) super.clone();
		if(this.updateInsertRow != null) {
			obj.updateInsertRow = (UpdateInsertRow)this.updateInsertRow.clone();
		}
		return obj;
	}


}
