/*
 * Serves the rows of one database query as table data, where the query text may hold [?name?]
 * parameters. setQuery splits the text into fragments and parameters, and getNewQuery rebuilds
 * executable SQL from them, either inlining values or turning them into bind markers. Column
 * metadata is loaded once by checkInColumn on its own short-lived connection. Rows are read lazily
 * through the connection, statement and result set that initConnectionAndResult opens and release
 * closes. In cached mode cacheHasRow appends rows to rowValueList; otherwise uncacheHasRow keeps
 * only the current row, and moving backwards re-runs the query.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractTableData;
import com.fr.data.Semantic;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.FRCacheList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.SQLConstants;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ParameterHelper;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Table data backed by a JDBC query, read forward only, with each row held as an Object[] with one
 * entry per column.
 */
public class DBTableData extends AbstractTableData implements XMLable {

	/**
     * 数据库连接
     */
    private DatabaseConnection database;

    /**
     * Query text as last given; readXML may later rewrite its [?name?] markers into [?name|value?]
     * form without re-parsing.
     */
    private String query;

    /**
     * query拆分后的片段，参数以[?name?]的形式出现
     */
    private List queryFragList = new ArrayList();

    /**
     * Passed to FRCacheList only when rowValueList is first created in initConnectionAndResult, so
     * a change after the first query run has no effect on the existing list.
     */
    private int cacheRowCount = 4800;

    /**
     * Non-null while a query is open; initConnectionAndResult treats a non-null connection as
     * already initialised, and release sets it back to null.
     */
    private transient java.sql.Connection connection;

    private transient java.sql.Statement statement;

    private transient java.sql.ResultSet resultSet;

    /**
     * Filled together with the two arrays below by checkInColumn; null means metadata has not been
     * loaded yet.
     */
    private transient String[] columnNameArray = null;

    private transient int[] columnTypeArray = null;
    
    private transient String[] columnTypeNameArray = null;

    /**
     * Set once the result set is exhausted or a read failed; cacheHasRow then answers only from
     * rowValueList and never reopens the query.
     */
    private transient boolean isCheckRowOver = false;

    /**
     * Cached rows in result-set order; its size also tells initConnectionAndResult how many rows
     * to skip when a query is reopened.
     */
    private transient List rowValueList = null;
    private boolean cache = true;


    //NOCACHE相关----------------------
    private transient int currentRowIndex = -1;
    /**
     * Uncached mode: currentRowIndex is the index of the row in currentRowValue (-1 before the
     * first row), and _rowCount is only set when the result set has been read to its end.
     */
    private transient int _rowCount = 0;
    private transient Object[] currentRowValue = null;

	/**
	 * Created on the first formula-valued parameter and reused by later query rebuilds.
	 */
	private Calculator cal = null;

    public DBTableData() {
        this("sun.jdbc.odbc.JdbcOdbcDriver", "", "", "", "");
    }

    public DBTableData(String driver, String url, String user, String password, String query) {
        this(new JDBCDatabaseConnection(driver, url, user, password), query);
    }

    /**
     * setQuery runs after setDatabase and matches the new query's parameters against whatever
     * getParameters returns at that moment.
     */
    public DBTableData(DatabaseConnection database, String query) {
        setDatabase(database);
        setQuery(query);
    }

    public DatabaseConnection getDatabase() {
        return database;
    }

    public void setDatabase(DatabaseConnection database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setCache(boolean isCache) {
    	this.cache = isCache;
    }

    public boolean isCache() {
    	return this.cache;
    }
    
    /**
     * Passing false also empties the cached rows, so later reads refill rowValueList from the
     * current result-set position.
     */
    public void setRowCheckedOver(boolean is) {
        this.isCheckRowOver = is;
        if(false == is) this.rowValueList.clear();
    }

    public boolean isRowCheckedOver(){
        return this.isCheckRowOver;
    }
    
    /**
     * Parses the query into queryFragList and a fresh parameter array, then copies value, display
     * name, editor, shown flag and type from the first existing parameter with the same name; an
     * existing parameter with a null value is set to "" first, so both end up with "". Parameters
     * absent from the new query are dropped.
     */
    public void setQuery(String query) {
    	this.query = query;
        // Cleared before the null check, so a null query leaves no fragments but keeps the old
        // parameters.
        this.queryFragList.clear();

        if (query == null) {
            return ;
        }

        Parameter[] ps = ParameterHelper.analyzeParametersFromQuery(query, queryFragList);
        Parameter[] pms = getParameters();
        // 由于sql中自带的参数的值，是在FineReporter中编写的，所以这个值可能会与连接数据库中变量的值不同
        // 由于参数的值要以数据库连接为准，所以，在这里要做些匹配的工作
        if(ps != null && ps.length > 0 && pms != null && pms.length > 0) {
        	for(int i = 0, size = ps.length; i < size; i++) {
        		Parameter p = ps[i];
        		for(int j = 0, cnt = pms.length; j < cnt; j++) {
        			Parameter pm = pms[j];
        			if(ComparatorUtils.equals(p.getName(), pm.getName())) {
        				if(pm.getValue() == null) {
        					pm.setValue("");
        				}
        				p.setValue(pm.getValue());//参数值
        				p.setDisplayName(pm.getDisplayName()); //参数名称
        				p.setCellEditorDef(pm.getCellEditorDef());//编辑器类型
        				p.setShown(pm.isShown());//是否显示
        				p.setType(pm.getType()); //参数类型
        				break;
        			}
        		}
        	}
        }
        // Replaces the parameter array wholesale with the parsed ones.
        this.parameters = ps;
    }

    /**
     * 取得cacheRowCount 的值
     */
    public int getCacheRowCount() {
        return this.cacheRowCount;
    }

    /**
     * 设置cacheRowCount 的值
     */
    public void setCacheRowCount(int cacheRowCount) {
        this.cacheRowCount = cacheRowCount;
    }
    
	/**
	 * With values null the parameter values are written into the SQL text. Otherwise (stored
	 * procedures excepted) each parameter becomes a '?' and its value is added to values; a
	 * quoted literal holding parameters becomes one '?' whose value is the literal's text.
	 */
	private String getNewQuery(List values) {
        StringBuffer newQuery = new StringBuffer();
        // Stored-procedure queries always get their values inlined, whatever values is.
        boolean bind = values != null && !DBUtils.isProcedure(this.query);
        StringBuffer literal = null;
        
        // 第一遍扫描获得hashtable
        Map paramValues = new HashMap();
        // Name-to-value map; when two parameters share a name, the later one wins.
        for(int i = 0; i < parameters.length; i++) {
            paramValues.put(parameters[i].getName(), parameters[i].getValue());
        }


        for (int i = 0; i < queryFragList.size(); i++) {
            String fragment = (String)queryFragList.get(i);
            if (fragment.startsWith("[?") && fragment.endsWith("?]")) {
                // Strips the [? and ?] markers to get the parameter name.
                fragment = fragment.substring(fragment.indexOf("[?") + 2, fragment.indexOf("?]"));
                Object value = paramValues.get(fragment);

                // A Formula is evaluated from its content minus the first character; if evaluation
                // fails, the formula's own text is used, and a missing value becomes "".
                if (value != null) {
                	if(value instanceof Formula) {
                		Formula formula = (Formula)value;
                		if(cal == null) {
                			cal = new Calculator();
                		}
                		try {
                			value = cal.eval(formula.getContent().substring(1));
                		} catch(UtilEvalError e) {
                			value = formula.toString();
                		}
                	}
                } else {
                    value = "";
                }
                if (!bind) {
                    newQuery.append(value);
                } else if (literal != null) {
                    literal.append(value);
                } else {
                    // the quote that opens a literal still open before the parameter
                    int open = -1;
                    // Walks the quotes already emitted: an unpaired quote opens or closes a
                    // literal, and a doubled quote inside an open literal is skipped as an escape.
                    // For "a='x''y" the quote at 2 opens, the pair at 4-5 is skipped, so open
                    // stays 2.
                    for (int k = newQuery.indexOf("'"); k >= 0; k = newQuery.indexOf("'", k + 1)) {
                        if (open < 0) {
                            open = k;
                        } else if (k + 1 < newQuery.length() && newQuery.charAt(k + 1) == '\'') {
                            k++;
                        } else {
                            open = -1;
                        }
                    }
                    if (open >= 0) {
                        // The literal's text after the opening quote, unescaped, plus the value
                        // becomes the start of one bound string, and the SQL is cut back to before
                        // the quote so the whole literal turns into a single '?'.
                        literal = new StringBuffer(Utils.replaceAllString(newQuery.substring(open + 1), "''", "'")).append(value);
                        newQuery.setLength(open);
                    } else {
                        // A parameter outside quotes is bound directly, so values stays in the
                        // same order as the '?' markers.
                        values.add(value);
                    }
                    newQuery.append("?");
                }
            } else {
                if (literal != null) {
                    // While a literal is open, looks for its closing quote, skipping doubled
                    // quotes; with none, the whole fragment joins the literal and nothing is
                    // emitted.
                    int close = fragment.indexOf("'");
                    while (close >= 0 && close + 1 < fragment.length() && fragment.charAt(close + 1) == '\'') {
                        close = fragment.indexOf("'", close + 2);
                    }
                    if (close < 0) {
                        literal.append(Utils.replaceAllString(fragment, "''", "'"));
                        continue;
                    }
                    // The literal is complete: its unescaped text is bound, and the rest of the
                    // fragment after the closing quote is emitted as SQL.
                    values.add(literal.append(Utils.replaceAllString(fragment.substring(0, close), "''", "'")).toString());
                    literal = null;
                    fragment = fragment.substring(close + 1);
                }
                newQuery.append(fragment.toString());
            }
        }

        // Logged on every rebuild, including the ones made only for metadata or error messages.
        StringBuffer sb = new StringBuffer("Query SQL of DBTableData: \n");
        sb.append(newQuery.toString());
        FRContext.getLogger().log(Level.INFO, sb.toString());
        return newQuery.toString();
    }

    /**
     * 取得列数
     */
    public int getColumnCount() throws TableDataException {
        // Triggers the one-time metadata load.
        checkInColumn();
        return columnNameArray.length;
    }

    /**
     * Returns the semantic name when a semantic maps the raw column name, otherwise the raw name.
     */
    public String getColumnName(int col) throws TableDataException {
        checkInColumn();
        if (getSemantic() != null) {
            String s = getSemantic().getColumnSemantic(columnNameArray[col]);
            if (s == null) {
                return columnNameArray[col];
            }
            return s;
        }
        return columnNameArray[col];
    }

    public Class getColumnClass(int columnIndex) throws TableDataException {
        checkInColumn();
        int columnType = getColumnType(columnIndex);
        // INTEGER is checked before the general mapping, which would report numbers as Double.
        if (columnType == Types.INTEGER) {
            return Integer.class;
        }
        int FRType = DBUtils.getColumnFRType(columnType);
        if (FRType == DBConstants.FR_STRING) {
            return String.class;
        } else if (FRType == DBConstants.FR_NUMBER) {
            return Double.class;
        } else if (FRType == DBConstants.FR_BOOLEAN) {
            return Boolean.class;
        } else {
            return Object.class;
        }
    }

    /**
     * Dispatches on the cache flag; both paths may open the query on first use.
     */
    public boolean hasRow(int rowIndex) throws TableDataException {
        boolean result = false ;
        if (this.cache) {
            result = cacheHasRow(rowIndex);
        } else {
            result = uncacheHasRow(rowIndex);
        }
        return result;
    }

    /**
     * Reads forward only until rowIndex is cached. With 5 rows cached, hasRow(9) reads rows 6 to
     * 10, returns true and leaves the connection open for later calls.
     */
    private boolean cacheHasRow(int rowIndex) throws TableDataException {
        if(this.rowValueList != null && this.rowValueList.size() > rowIndex){
            return true;
        }
        if(this.isCheckRowOver) return false;


        //初始化
        initConnectionAndResult();
        // No connection means no rows.
        if(this.connection == null) return false;

        //添加cache到rowValueList中
        int colLength = getColumnCount();
        String readCharset = this.getDatabase().getOriginalCharsetName();
        String writeCharset = this.getDatabase().getNewCharsetName();
        try {
            while (this.resultSet.next()) {
                Object row[] = new Object[colLength];
                for (int j = 0; j < colLength; j++) {
                    // A column that fails to convert is stored as null, and the row is still kept.
                    try {
                        row[j] = DataUtils.getResultSetObject(this.resultSet, this.columnTypeArray[j], j + 1, readCharset, writeCharset);
                    } catch (SQLException e) {
                        // 取值失败时该列置为null
                        row[j] = null;
                    }
                }
                this.rowValueList.add(row);
                // Stops as soon as the wanted row exists, keeping the result set positioned for
                // the next call.
                if(this.rowValueList.size() > rowIndex) return true;
            }
            // Exhausted: mark done and close; the check near the top then stops any reopening.
            this.isCheckRowOver = true;
            // 结果集已读完，释放连接
            release();

        } catch (Exception e) {
            try {
                this.release();
            } catch (Exception e2) {
            	
            }
            this.isCheckRowOver = true;
            // getNewQuery(null) rebuilds the SQL with values inlined, only for the message.
            throw new TableDataException(e.getMessage() + "\nQuery is:" + this.getNewQuery(null) + "\nrowIndex to get is:" + rowIndex,e);
        }

        if(this.rowValueList.size() > rowIndex) return true;
        return false;
    }

    /**
     * Forward-only cursor: it returns true at once if the current row is at or past rowIndex,
     * skips earlier rows without reading them, and loads values only for row rowIndex.
     */
    private boolean uncacheHasRow(int rowIndex) throws TableDataException {
        if(this.currentRowIndex >= rowIndex) return true;

        //初始化
        initConnectionAndResult();
        if(this.connection == null) return false;


        //获取rowValues
        int colLength = getColumnCount();
        try {
            while (this.resultSet.next()) {
                this.currentRowIndex++;
                if(this.currentRowIndex < rowIndex) continue;
                this.currentRowValue = new Object[colLength];
                for (int j = 0; j < colLength; j++) {
                    try {
                        this.currentRowValue[j] = DataUtils.getResultSetObject(this.resultSet, this.columnTypeArray[j], j + 1,
                                this.getDatabase().getOriginalCharsetName(), this.getDatabase().getNewCharsetName());
                    } catch (SQLException e) {
                        this.currentRowValue[j] = null;
                    }
                }
                return true;
            }
            // Example: with 3 rows, hasRow(10) ends with currentRowIndex 2, so _rowCount becomes 3
            // and the cursor resets to -1.
            this._rowCount = this.currentRowIndex + 1;
            this.currentRowIndex = -1;
            //结果集已读完，说明rowIndex已超过总行数
            this.isCheckRowOver = true;
            this.release();
            return false;
        } catch (Exception e) {
            try {
                this.release();
            } catch (Exception e2) {
                
            }
            this.isCheckRowOver = true;
            throw new TableDataException(e.getMessage() + "\nQuery is:" + this.getNewQuery(null) + "\nrowIndex to get is:" + rowIndex,e);
        }
    }

    /**
     * 取行数, 高性能要求不要调用此方法
     */
    public int getRowCount() throws TableDataException {
        // Reads everything: in cached mode every row is stored, and in uncached mode the scan ends
        // by closing the query, so the next getValueAt re-runs it.
        hasRow(Integer.MAX_VALUE);
        return cache?this.rowValueList.size():this._rowCount;
    }

    /**
     * Uncached reads go forward with hasRow; going backwards closes the query, reopens it and
     * scans from the start again.
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if(!this.cache){
            if(this.currentRowIndex < rowIndex){
                hasRow(rowIndex);
            }else if(this.currentRowIndex > rowIndex){
                //只能往前迭代，如果后退，就要release，再重新构建
                try {
                    this.release();
                } catch (Exception e) {
                    throw new TableDataException(e.getMessage(),e);
                }
                this.initConnectionAndResult();
                this.hasRow(rowIndex);
            }
            // Row not reached or column out of range yields null, not an exception.
            if(this.currentRowIndex != rowIndex || this.currentRowValue.length <= columnIndex || columnIndex < 0) return null;
            return this.currentRowValue[columnIndex];
        }

        Object[] rowValues = null;
        // The cached path returns null for rows past the end instead of throwing.
        if(this.hasRow(rowIndex)){
            rowValues = (Object[])this.rowValueList.get(rowIndex);
        }

        if(rowValues == null && rowIndex >= this.rowValueList.size() && this.hasRow(rowIndex)){
            rowValues = (Object[])this.rowValueList.get(rowIndex);
        }

        if(rowValues == null) return null;
        if(columnIndex >= rowValues.length || columnIndex < 0) return null;
        return rowValues[columnIndex];
    }

    /**
     * 设置参数
     */
    public void setParameters(Parameter[] ps) {
        // New values take effect the next time getNewQuery runs, when a query or the metadata is
        // next opened; rows already cached are kept.
        this.parameters = ps;
    }

    /**
     * 重置当前数据集
     */
    public void reset() {
        // Closes the open query but keeps cached rows and metadata, so a reopen skips the rows
        // already cached; a close failure is rethrown unchecked.
        try {
            this.release();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(),e);
        }
        // Nulled here as well, because release changes nothing when the connection is already
        // null.
        this.connection = null;
        this.resultSet = null;
        this.statement = null;
    }

    /**
     * 取得columnIndex列的数据类型
     */
    private int getColumnType(int columnIndex) throws TableDataException {
        // An out-of-range index returns type 0 rather than throwing.
        checkInColumn();

        if (columnIndex < 0 || columnIndex >= this.columnTypeArray.length) {
            return 0;
        }

        return this.columnTypeArray[columnIndex];
    }

    /**
     * Runs at most once per open query: it builds the SQL with bound values, opens a connection,
     * creates the row list the first time, resets the uncached cursor, executes by one of four
     * paths, then skips already-cached rows.
     */
    private void initConnectionAndResult() throws TableDataException {
        if(this.connection != null) return;//若不为null，则已经初始化过了
        List values = new ArrayList();
        String newQuery = this.getNewQuery(values);
        try {
            DatabaseConnection db = this.getDatabase();
            if(db == null) {
                throw new TableDataException("Database cannot be null!");
            }
            
        	this.connection = this.getDatabase().createConnection();
            if( this.connection == null ) {
            	throw new TableDataException("Cannot connect to database: " + db.toString());
            }
            
            if (this.rowValueList == null)
            	this.rowValueList = new FRCacheList( this.cacheRowCount ,"DBRow");
            // A newly executed result set starts at its first row, so the uncached cursor starts
            // over.
            this.currentRowIndex = -1;
            this.currentRowValue = new Object[0];
            this._rowCount = 0;
            
            // For procedures getNewQuery has already inlined all values, so values stays empty.
            if(DBUtils.isProcedure(newQuery)) {//判断是否为存储过程
            	String provider = DBUtils.getDBProvider(this.connection);
            	if(provider.startsWith(SQLConstants.ORACLE_PREFIX)){
            		// Oracle form with '?': parameter 1 is registered as a cursor output and read
            		// as the result set after execute.
            		if(newQuery.indexOf("?") != -1){
            			this.statement = connection.prepareCall(newQuery);
		            	CallableStatement callableStatement = (CallableStatement)this.statement;
		            	// -10: Oracle游标类型
		            	callableStatement.registerOutParameter(1, OracleTypes.CURSOR);
		            	callableStatement.execute();
		            	// An Oracle statement hands back the cursor directly; otherwise a
		            	// ResultSet output is used as is, and any other object's text is run as a
		            	// new query on a fresh statement.
		            	if(callableStatement instanceof OracleCallableStatement){
		            		this.resultSet = ((OracleCallableStatement)callableStatement).getCursor(1);
		            	}else{
		            		Object obj = callableStatement.getObject(1);
		            		if(obj instanceof ResultSet){
		            			this.resultSet = (ResultSet)obj;
		            		}else{
		            			String tmpquery = obj.toString();
		            			this.statement = this.connection.createStatement();
		            			this.resultSet = this.statement.executeQuery(tmpquery);
		            		}
		            	}
		        	}else if(newQuery.indexOf("$[") != -1){
		        		Map parameterTypes = new HashMap();//cache参数类型
		        		int cursorIndex = 1;//游标输出位置
		        		int paramIndex = cursorIndex;//参数位置
		        		boolean hasCursor = false;
		        		StringBuffer sb = new StringBuffer();
		        		//将$[type]$形式的参数替换为?，并记录其类型，[@type]$形式的为游标输出
		        		for(int i = 0 ,j = 0, size = newQuery.length(); i < size; ){
		        			i = newQuery.indexOf("$[", j);
		        			if(i < 0) {
		        				 sb.append(newQuery.substring(j));//将存储过程语句去掉类型信息，来执行sql
		        				 break;
		        			}
		        			sb.append(newQuery.substring(j,i));
		        			int indexOfEnd = newQuery.indexOf("]$",i + 2);
		        			if(indexOfEnd <= i) break;
		        			String colId = newQuery.substring(i + 2, indexOfEnd);
		        			
		        			// An empty $[]$ marker is removed without adding a '?', so later
		        			// positions do not shift.
		        			if(colId == null || colId.length() <= 0) {
		        				j = indexOfEnd + 2;//加上]$的长度
		        				continue;
		        			}
		        			// A leading @ picks this position as the cursor, and a later @
		        			// overrides it; without any @, the first cursor-typed position is
		        			// used, and position 1 is the fallback.
		        			if(colId.startsWith("@")) {//以@开头的参数作为游标输出
		        				cursorIndex = paramIndex;
		        				hasCursor = true;
		        				colId = colId.substring(1);
		        			}
	        				int type = DataUtils.calculateOracleType(colId);
	        				if(type == OracleTypes.CURSOR) {
	        					if(!hasCursor) {
	        						cursorIndex = paramIndex;
	        					} 
	        					hasCursor = true;
	        				}
	        				
	        				// Each position is registered by its own index, so the map's iteration
	        				// order does not matter.
	        				parameterTypes.put(new Integer(paramIndex), new Integer(type));
	        				j = indexOfEnd + 2;
	        				sb.append("?");
	        				paramIndex++;
		        		}
		        		
		        		this.statement = connection.prepareCall(sb.toString());
		        		CallableStatement cst = (CallableStatement)this.statement;
		        		for (Iterator iterator = parameterTypes.keySet().iterator(); iterator.hasNext();) {
		        			Integer key = (Integer)iterator.next();
		        			cst.registerOutParameter(key.intValue(), ((Integer)parameterTypes.get(key)).intValue());
		        		}
		        		cst.execute();
		        		if(cst instanceof OracleCallableStatement){
		            		this.resultSet = ((OracleCallableStatement)cst).getCursor(cursorIndex);
		            	}else{
		            		Object obj = cst.getObject(cursorIndex);
		            		if(obj instanceof ResultSet){
		            			this.resultSet = (ResultSet)obj;
		            		}else{
		            			String tmpquery = obj.toString();
		            			this.statement = this.connection.createStatement();
		            			this.resultSet = this.statement.executeQuery(tmpquery);
		            		}
		            	}
        	
        			}
            	} else {
	            	// Procedure on other databases: called with no registered outputs and read
	            	// with executeQuery.
	            	this.statement = this.connection.prepareCall(newQuery);
		            CallableStatement callableStatement = (CallableStatement)this.statement;
		            this.resultSet = callableStatement.executeQuery();
            	}
            } else {//若不是
              // Plain query: bound values fill the '?' markers in the order getNewQuery collected
              // them.
              this.statement = DBUtils.prepareStatement(this.connection, newQuery, values);
              this.resultSet = ((PreparedStatement)this.statement).executeQuery();
            }
            StringBuffer sb = new StringBuffer();
            sb.append("This query is finished  \n");
            FRContext.getLogger().log(Level.INFO, sb.toString());
            
            // After a reset or a reopen, rows already in rowValueList are skipped so the next read
            // appends the row after them; this holds only if the re-run query returns the same
            // rows in the same order.
            int size = this.rowValueList.size();
            for (int i = 0; i != size; i++) {
            	this.resultSet.next();//跳过已缓存的行，使结果集与rowValueList对齐
            }
        } catch (Exception e) {
            try {
                this.release();
            } catch (Exception e2) {
            	
            }
            throw new TableDataException("Query:" + newQuery + "\n" + e.getMessage(),e);
        }
    }

    /**
     * Uses its own connection, closed in finally, so the shared row-reading connection is
     * untouched; on failure the arrays stay null and the next call tries again.
     */
    private void checkInColumn() throws TableDataException {
        if (this.columnNameArray != null) {
            return;
        }
        Object values[] = {new String[0], new int[0], new String[0]};
        List params = new ArrayList();
        String newQuery = this.getNewQuery(params);
        java.sql.Connection conn = null;
        try {
            conn = this.database.createConnection();
            values = DBUtils.checkInColumn(conn, newQuery, params);
        } catch (Exception e) {
            throw new TableDataException("Query: \"" + newQuery + "\"\n" + e.getMessage(), e);
        }finally{
        	if(conn != null){
        		try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
        	}
        }

        this.columnNameArray = (String[])values[0];
        this.columnTypeArray = (int[])values[1];
        this.columnTypeNameArray = (String[])values[2];
    }

    /**
     * Reads the cache flag, the connection (by class-based reader, by legacy driver, url, user and
     * password attributes, or from a JDBCDatabase element) and the query, then rewrites parameter
     * markers.
     */
    public void readXML(Element rootEl) {
        super.readXML(rootEl);
        NodeList nl = rootEl.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node instanceof Element) {
            	Element el = (Element) node;
                String tag = el.getTagName();
                if ("Attributes".equals(tag)) {
                    String isCache = null;
                    if ((isCache = BaseUtils.getAttrValue(el, "isCache")) != null) {
                        this.setCache(Boolean.valueOf(isCache));
                    }
                } else if ("Connection".equals(tag) || "Database".equals(tag)) {
                	String className;
                	Connection connection;
                	// With a class attribute the generic reader is used, and the result is applied
                	// only if it is a DatabaseConnection.
                	if( (className = BaseUtils.getAttrValue(el, "class")) !=null){
                		connection = DataXMLUtils.readXMLConnection(el);
                		if(connection instanceof DatabaseConnection){
                			this.setDatabase((DatabaseConnection)connection);
                		}
                		
                	}else{
                		JDBCDatabaseConnection  jdbcDb = new  JDBCDatabaseConnection ();
                		// Set before its fields are filled; the setters below change the same
                		// object.
                		this.setDatabase(jdbcDb);
                		String value = null;
		                if ((value = BaseUtils.getAttrValue(el, "driver")) != null) {
		                    jdbcDb.setDriver(value);
		                }
		                if ((value = BaseUtils.getAttrValue(el, "url")) != null) {
		                	jdbcDb.setURL(value);
		                }
		                if ((value = BaseUtils.getAttrValue(el, "user")) != null) {
		                	jdbcDb.setUser(value);
		                }
		                if ((value = BaseUtils.getAttrValue(el, "password")) != null) {
		                	// The stored password goes through ReportXMLUtils.unPasswordString
		                	// before use.
		                	jdbcDb.setPassword(ReportXMLUtils.unPasswordString(value));
		                }
                	}
                } else if ("Query".equals(tag)) {
                    String value = null;
                    if ((value = BaseUtils.getElementValue(el)) != null) {
                        // setQuery re-parses, so the parameters read by super.readXML are matched
                        // by name here.
                        this.setQuery(value);
                    }
                } else if("JDBCDatabase".equals(tag)){
                    DatabaseConnection db = new JDBCDatabaseConnection();
                    db.readXML(el);
                    setDatabase(db);
                }
            }
        }

        // 针对类型为参数的数据集，查询框修改下，SQL的参数也会被编辑的。
        // 注意: 参数只是针对[?parameterName?]格式的参数而言
        Parameter[] ps = getParameters();
        // Runs after all children are read and writes the query field directly, so fragments and
        // parameters are not re-parsed. Example: parameter id with value 5 turns "[?id?]" into
        // "[?id|5?]".
        if( ps != null && ps.length > 0){
            for(int i=0, size=ps.length; i<size; i++){
            	Parameter p = ps[i];
            	this.query = Utils.replaceAllString(query,
            										"[?" + p.getName() + "?]",
            										"[?" + p.getName() + "|" + p.getValue() + "?]");
            }
        }
    }

    /**
     * Writes the cache flag, the connection when present, and the query text as it currently is
     * inside CDATA.
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        writer.println("<Attributes isCache=\"" + isCache() + "\" />");
        if (this.database != null) {
        	DataXMLUtils.writeXMLConnection(writer, database);
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append("<Query><![CDATA[");
        sb.append(this.getQuery());
        sb.append("]]></Query>");
        writer.println(sb.toString());
    }

    /**
     * Closes the result set, then the statement, then the connection; nothing happens when no
     * connection is open.
     */
    public void release() throws Exception {
        if (this.connection != null) {
            if (this.resultSet != null) {
                this.resultSet.close();
            }
            if (this.statement != null) {
                this.statement.close();
            }
            this.connection.close();
            this.connection = null;
            this.resultSet = null;
            this.statement = null;
        }
    }

    public String toString() {
        return this.database + "[Query:" + this.getQuery() + "]";
    }

    /**
     * The copy shares the database object, clones parameters and semantic, then re-parses the
     * query so its parameters take values from the cloned ones; the copy starts with no open query
     * and no cached rows.
     */
    public Object clone() throws CloneNotSupportedException {
        DBTableData  tableData  =  new  DBTableData ();
        tableData.setDatabase(this.getDatabase());
        tableData.parameters = ParameterHelper.cloneParameters(this.getParameters());
        if(this.getSemantic()!=null) tableData.setSemantic((Semantic)this.getSemantic().clone());
        tableData.setQuery(this.getQuery());
        return tableData;
    }

    /**
     * Closes any open query and drops cached rows when the object is collected.
     */
    public void finalize() throws Throwable {
        super.finalize();
        release();
        this.rowValueList.clear();
    }

}
