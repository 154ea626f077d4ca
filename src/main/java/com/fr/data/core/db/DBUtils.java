/*
 * Static JDBC helpers that bind typed values to statements, map JDBC type codes to report value
 * kinds, close resources, roll back, and probe a query's result columns without fetching rows.
 * checkInColumn builds its statement through prepareStatement. It uses isProcedure to choose
 * between a plain query and a callable one, and getDBProvider to pick the Oracle cursor path.
 * isExsitedTable and refreshDatabase work on the configured data connections rather than on a live
 * Connection. SQLExceptions in the close and rollback helpers are logged at WARNING, not thrown.
 */
package com.fr.data.core.db;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.JNDIDatabaseConnection;
import com.fr.report.script.Primitive;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class DBUtils {

	/**
	 * The private constructor leaves only the static methods for use.
	 */
	private DBUtils() {
	}

	/**
	 * 设置单个列值
	 * @param preparedment PreparedStatement
	 * @param columnIndex int 列序号
	 * @param columnType int 列类型
	 * @param columnValue Object 列值
	 * @throws SQLException SQLException
	 */
	public static void applyColumnTypeValue(PreparedStatement preparedment, int columnIndex, int columnType, Object columnValue) throws SQLException{
		// Every bound value is logged at INFO with its index, target type code and Java class, for
		// example columnIndex:1[4]<--->columnValue:abc[java.lang.String].
		FRContext.getLogger().log(Level.INFO, 
				"columnIndex:" + columnIndex + "[" + columnType + "]" + "<--->" + "columnValue:" + columnValue + "[" + (columnValue == null ? "NULL" : columnValue.getClass().getName()) + "]");

       // Both Java null and the script NULL value bind as SQL NULL of columnType, so the driver
       // receives a typed null.
       if(columnValue == null || Primitive.NULL.equals(columnValue)) {
            preparedment.setNull(columnIndex, columnType);
        } else if(columnValue instanceof String && ((String)columnValue).length() == 0) {
            preparedment.setObject(columnIndex, "");
        } else {
            // Other values go to a handler chosen by the value's runtime class and the target JDBC
            // type. When nothing matches, the factory's unknown-type handler is used, so setValue
            // is always reached.
            SQLTypeHandlerFactory factory = SQLTypeHandlerFactory.buildSQLTypeHanderFactory();
            SQLTypeHandler handler = factory.getTypeHandler(columnValue.getClass(), new Integer(columnType));
            if(handler == null) {
                handler = factory.getUnknownTypeHandler();
            }
            handler.setValue(preparedment, columnIndex, columnValue);
        }
	}

	/**
	 * Maps a java.sql.Types code to a report value kind by scanning the DBConstants groups in a
	 * fixed order: string, number, null, stream, boolean. The first group holding the code wins,
	 * so a code listed in two groups takes the earlier one. A code found in no group falls back to
	 * FR_NULL, the same result as an explicit null type.
	 */
	public static int getColumnFRType(int jdbcType) {
		for(int i = 0; i < DBConstants.STRING_ARRAY.length; i++) {
			if(DBConstants.STRING_ARRAY[i] == jdbcType) {
				return DBConstants.FR_STRING;
			}
		}

		for(int i = 0; i < DBConstants.NUMBER_ARRAY.length; i++) {
			if(DBConstants.NUMBER_ARRAY[i] == jdbcType) {
				return DBConstants.FR_NUMBER;
			}
		}

		for(int i = 0; i < DBConstants.NULL_ARRAY.length; i++) {
			if(DBConstants.NULL_ARRAY[i] == jdbcType) {
				return DBConstants.FR_NULL;
			}
		}

		for(int i = 0; i < DBConstants.STREAM_ARRAY.length; i++) {
			if(DBConstants.STREAM_ARRAY[i] == jdbcType) {
				return DBConstants.FR_STREAM;
			}
		}

		for(int i = 0; i < DBConstants.BOOLEAN_ARRAY.length; i++) {
			if(DBConstants.BOOLEAN_ARRAY[i] == jdbcType) {
				return DBConstants.FR_BOOLEAN;
			}
		}

		return DBConstants.FR_NULL;
	}

	/**
	 * Connection close()的封装,减少重复代码
	 */
	static public void closeConnection(Connection conn) {
		// A null connection is ignored, and an SQLException from close is logged and swallowed, so
		// this can run in finally blocks without hiding an earlier exception.
		try {
			if(conn != null) {
				conn.close();
				conn = null;
			}
		} catch(SQLException exc) {
			FRContext.getLogger().log(Level.WARNING,exc.getMessage(), exc);
		}
	}

	/**
	 * Statement close()的封装,减少重复代码
	 */
	static public void closeStatement(Statement stmt) {
		// Same contract as closeConnection: null is ignored and close failures are only logged.
		try {
			if(stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch(SQLException exc) {
			FRContext.getLogger().log(Level.WARNING,exc.getMessage(), exc);
		}
	}

	/**
	 * ResultSet close()的封装,减少重复代码
	 */
	static public void closeResultSet(ResultSet rs) {
		// Same contract as closeConnection: null is ignored and close failures are only logged.
		try {
			if(rs != null){
				rs.close();
				rs = null;
			}
		} catch(SQLException exc) {
			FRContext.getLogger().log(Level.WARNING, exc.getMessage(), exc);
		}
	}

	/**
	 *
	 * @param conn Connection
	 */
	public static void rollback(Connection conn) {
		// Rolls back only when auto-commit is off, since an auto-commit connection has no open
		// transaction to undo. Either outcome is logged at INFO, and an SQLException is logged
		// rather than thrown.
		if(conn == null)
			return;

		try {
			if(!conn.getAutoCommit()) {
				conn.rollback();
				FRContext.getLogger().log(Level.INFO,"Rollback Successfully");
			} else {
				FRContext.getLogger().log(Level.INFO,
						"Failed to rollback because of the connection is autoCommit");
			}

		} catch(SQLException exc) {
			FRContext.getLogger().log(Level.WARNING, exc.getMessage(), exc);
		}
	}

	/**
	 * 判断给出的SQL语句的结果集列
	 * 
	 * @param conn
	 *            Connection
	 * @param sqlString
	 *            String
	 * @return Object[]
	 * @throws SQLException
	 *             SQLException
	 */
	public static Object[] checkInColumn(Connection conn, String sqlString)
			throws SQLException {
		// Delegates with an empty parameter list, so no placeholder gets bound.
		return checkInColumn(conn, sqlString, new ArrayList());
	}

	/**
	 * Prepares the query with its '?' marks bound to params in order.
	 */
	public static PreparedStatement prepareStatement(Connection conn, String sqlString, List params)
			throws SQLException {
		// List element i binds to placeholder i + 1 through setObject, which leaves type inference
		// to the driver; an empty list binds nothing.
		PreparedStatement ps = conn.prepareStatement(sqlString);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	/**
	 * The same, with the '?' marks of a query that is not a stored procedure bound to params in
	 * order.
	 */
	public static Object[] checkInColumn(Connection conn, String sqlString, List params)
			throws SQLException {
		Statement stmt = null;

		ResultSet rs = null;
		ResultSetMetaData meta;

		// The result is {String[] labels, int[] JDBC types, String[] type names}, with one entry
		// per result column in order. A null connection fails at once with an SQLException.
		if (conn == null) {
			throw new SQLException("Cannot connect to database!");
		}
		try {
			if (!isProcedure(sqlString)) {
				try {
					// Wrapping the query as a derived table with the always-false filter 4 = 5
					// lets the database describe the columns while returning no rows. For example,
					// 'select a from x' becomes 'select * from (select a from x) t where 4 = 5'.
					stmt = prepareStatement(conn, "select * from ("+ sqlString + ") t where 4 = 5", params);
					rs = ((PreparedStatement) stmt).executeQuery();
				} catch (Exception e) {
					// If the wrapped form fails for any reason, its statement is closed and the
					// query is run unchanged with the same parameters, which does fetch rows.
					if (stmt != null) {
						stmt.close();
					}
					stmt = prepareStatement(conn, sqlString, params);
					rs = ((PreparedStatement) stmt).executeQuery();
				}
			} else {// 存储过程
				// The stored procedure path does not bind params.
				stmt = conn.prepareCall(sqlString);
				CallableStatement proc = ((CallableStatement) stmt);
				// 没参数直接获取ResultSet，有参数的话，需要通过注册CURSOR的方式，然后获取
				if (sqlString.indexOf("?") != -1) {
					if (getDBProvider(conn).startsWith(SQLConstants.ORACLE_PREFIX)) {
						proc.registerOutParameter(1, OracleTypes.CURSOR);
						proc.execute();
						if (proc instanceof oracle.jdbc.OracleCallableStatement) {
							rs = ((oracle.jdbc.OracleCallableStatement) proc).getCursor(1);
						} else {
							// When the statement is not Oracle's own class, the out value is used
							// directly if it is a ResultSet. Otherwise its text is run as a new
							// query on a fresh statement.
							Object obj = proc.getObject(1);
							if (obj instanceof ResultSet) {
								rs = (ResultSet) obj;
							} else {
								String sql = obj.toString();
								stmt = conn.createStatement();
								rs = stmt.executeQuery(sql);
							}
						}
					} else {
						rs = proc.executeQuery();
					}
				} else {
					rs = proc.executeQuery();
				}
			}

		} catch (SQLException e) {
			// On an SQLException, whatever was opened so far is closed and the exception is
			// rethrown to the caller.
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			throw e;
		}
		meta = rs.getMetaData();
		int columnLen = meta.getColumnCount();
		String[] columnNames = new String[columnLen];
		int[] columnTypes = new int[columnLen];
		String[] columnTypeNames = new String[columnLen];
		for (int j = 0; j < columnLen; j++) {
			// JDBC metadata is 1-based, hence j + 1 for array slot j. getColumnLabel is used, so
			// column aliases are what gets reported.
			columnNames[j] = meta.getColumnLabel(j + 1);
			columnTypes[j] = meta.getColumnType(j + 1);
			columnTypeNames[j] = meta.getColumnTypeName(j + 1);
			// The scale is read and then discarded.
			meta.getScale(j + 1);
		}
		// The result set was needed only for its metadata, so both resources are closed before
		// returning.
		rs.close();
		stmt.close();
		return new Object[] { columnNames, columnTypes, columnTypeNames };
	}

	/**
	 * Recognises JDBC call escape syntax by checking for '{' followed, after optional spaces, by
	 * CALL in any case. For example, ' { call p(?) }' gives true, while '{?= call f(?)}' gives
	 * false because '?' follows the brace.
	 */
	public static boolean isProcedure(String sqlString) {
		if (sqlString == null) {
			return false;
		}
		if (sqlString.trim().startsWith("{")
				&& sqlString.trim().substring(1).trim().toUpperCase()
						.startsWith("CALL")) {
			return true;
		}
		return false;

	}

	/**
	 * Compares tableName case-insensitively against every table the current environment lists for
	 * dbcon, ignoring schema, so a match in any schema counts. Any exception is logged and yields
	 * false, including a null tableName when at least one table is listed.
	 */
	public static boolean isExsitedTable(DatabaseConnection dbcon, String tableName) {
		try {
			SQLTable tables[] = FRContext.getCurrentEnv().getSQLTables(dbcon);
			for (int i = 0; i < tables.length; i++) {
				if (tableName.equalsIgnoreCase(tables[i].getName()))
					return true;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			FRContext.getLogger().info(exc.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Reduces the driver's product name to a family prefix from SQLConstants, never to a versioned
	 * constant. Oracle, SQL Server and Access need an exact case-insensitive name, while DB2
	 * matches any name containing 'DB2' in upper case. A null connection, a blank name or any
	 * other name gives COMMON.
	 */
	public static String getDBProvider(Connection conn) throws SQLException {
		if (conn == null) {
			return SQLConstants.COMMON;
		}
		DatabaseMetaData metadata = conn.getMetaData();
		String dbProviderName = metadata.getDatabaseProductName();

		if (dbProviderName == null || dbProviderName.trim().length() <= 0) {
			return SQLConstants.COMMON;
		}

		if ("ORACLE".equalsIgnoreCase(dbProviderName)) {
			return SQLConstants.ORACLE_PREFIX;
		} else if ("Microsoft SQL Server".equalsIgnoreCase(dbProviderName)) {
			return SQLConstants.SQLSERVER_PREFIX;
		} else if (dbProviderName.indexOf("DB2") != -1) {
			return SQLConstants.DB2_PREFIX;
		} else if ("ACCESS".equalsIgnoreCase(dbProviderName)){
			return SQLConstants.ACCESS_PREFIX;
		} else {
			return SQLConstants.COMMON;
		}
	}

	/**
	 * 用相同的配置重新创建所有JDBC和JNDI数据连接
	 */
	public static void refreshDatabase() {
		Hashtable table;
		com.fr.data.impl.Connection connection;

		DatasourceManager datasourceManager = FRContext.getDatasourceManager();
		// Each JDBC connection is replaced under its own name by a new object carrying the same
		// driver, URL, user and password. Each JNDI connection is replaced the same way with its
		// context table, JNDI name and charset names. Other connection kinds are left as they are.
		for (Iterator<String> e = datasourceManager.getConnectionNameIterator(); e.hasNext();) {
			String name = e.next();
			connection = datasourceManager.getConnection(name);

			if (connection instanceof DatabaseConnection) {

				if (connection instanceof JDBCDatabaseConnection) {

					JDBCDatabaseConnection newConnection = new JDBCDatabaseConnection();

					String driver = ((JDBCDatabaseConnection) connection).getDriver();
					String url = ((JDBCDatabaseConnection) connection).getURL();
					String user = ((JDBCDatabaseConnection) connection).getUser();
					String password = ((JDBCDatabaseConnection) connection).getPassword();
					newConnection.setDriver(driver);
					newConnection.setURL(url);
					newConnection.setUser(user);
					newConnection.setPassword(password);
					datasourceManager.putConnection(name, newConnection);
				} else if (connection instanceof JNDIDatabaseConnection) {

					JNDIDatabaseConnection newConnection = new JNDIDatabaseConnection();

					table = ((JNDIDatabaseConnection) connection).getContextHashtable();
					String jndiName = ((JNDIDatabaseConnection) connection).getJNDIName();
					String newCharsetName = ((JNDIDatabaseConnection) connection).getNewCharsetName();
					String originalCharsetName = ((JNDIDatabaseConnection) connection).getOriginalCharsetName();
					newConnection.setContextHashtable(table);
					newConnection.setJNDIName(jndiName);
					newConnection.setNewCharsetName(newCharsetName);
					newConnection.setOriginalCharsetName(originalCharsetName);
					datasourceManager.putConnection(name, newConnection);
				}
			}
		}
	}
}
