/*
 * Runs one SQL string, taken as written, against the connection named by dbName; neither the
 * report nor parameterMap is used. readXML takes the name and SQL from DBName and SQL text
 * elements, or takes the name from a Database connection element, and writeXML writes back only
 * the DBName/SQL form.
 */
package com.fr.report.write;

import com.fr.base.BaseUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.Report;
import com.fr.report.core.FormException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 自由的SQL提交,用户直接输入SQL
 */
public class FreeSQLSubmiter extends AbstractSubmiter {

	private String dbName;//执行的数据库名字
	private String sql;    //用户直接输入执行的sql语句

	/**
	 * 构造函数
	 */
	public FreeSQLSubmiter() {
		super();
	}

	public String getDBName() {
		return dbName;
	}

	public void setDBName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * 返回SQL语句
	 * @return 返回执行的sql规则
	 */
	public String getSQL() {
		return this.sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	/**
	 * 在指定的模板数据下提交该规则
	 * @param report 指定的模板数据
	 * @param parameterMap 执行该语句的参数
	 * @throws Exception 执行出错时抛出
	 */
	public void execute(Report report, Map parameterMap) throws Exception {
		// Returns silently when either the connection name or the SQL is missing.
		if(this.dbName == null || this.sql == null) {
			return;
		}
		NameDatabaseConnection databaseConnection = new NameDatabaseConnection(dbName);
		Connection con = null;
		try {
			con = databaseConnection.createConnection();
		} catch (Exception e) {
			if (con != null) {
				DBUtils.rollback(con);
			}
			throw new FormException("can't connect to Database: " + this.dbName
									+ "\n"
									+ e.getMessage(), e);
		}
		//直接执行Database与SQL文, 异常直接上抛
			try {
				Statement statement;
				statement = con.createStatement();
				// The statement runs on the connection as created; the connection's auto-commit
				// mode is left unchanged.
				statement.execute(sql);
			} catch (Exception e) {
				if (con != null) {
					DBUtils.rollback(con);
				}
				throw new FormException("submiter error happens.\n"
						+ e.getMessage(), e);
			} finally {
				if (con != null) {
					DBUtils.closeConnection(con);
				}
			}
	}

	/**
	 * 读取xml文件
	 * @param tmpEle xml标签
	 */
	public void readXML(Element tmpEle) {
		NodeList nodeList = tmpEle.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);
			if (node instanceof Element){
				Element element = (Element)node;
				String tag = element.getTagName();
				if ("DBName".equals(tag)) {
					String temp = null;
					if ((temp = BaseUtils.getElementValue(element)) != null) {
						this.setDBName(temp);
					}
				} else if ("SQL".equals(tag)) {
					String temp = null;
					if ((temp = BaseUtils.getElementValue(element)) != null) {
						this.setSQL(temp);
					}
				} else if ("Database".equals(tag)) {
					//从<Database>连接中取出数据库名字
					this.setDBName(((NameDatabaseConnection)DataXMLUtils.readXMLConnection(element)).getName());
				}
			}
		}
	}

	/**
	 * 输出xml
	 * @param output xml节点
	 */
	public void writeXML(PrintWriter output) {
		// Both values are wrapped in CDATA sections, matching the DBName and SQL elements that
		// readXML reads back as text.
		output.println("<DBName><![CDATA[" + this.getDBName() + "]]></DBName>");
		output.println("<SQL><![CDATA[" + this.getSQL() + "]]></SQL>");
	}
}
