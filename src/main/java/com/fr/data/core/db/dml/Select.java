/*
 * Builds a SELECT statement over one table. addColumnName collects column names, setWhere attaches
 * an optional Where, and genTmpSelectSQLString produces the SELECT ... FROM head with names quoted
 * through SQLUtils. toStatementSQLString appends the Where with ? placeholders, and
 * createPreparedStatement prepares that text and binds the Where values from parameter index 1.
 * toNormalSQLString instead appends the Where with its values written into the text. Both string
 * forms return null when the table name is null or empty.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 数据库查询语句的生成
 *
 */
//SELECT column_name,column_name FROM table_name WHERE (column_name OPERATOR value) AND|OR (column_name OPERATOR value)
public class Select extends AbstractDML implements Fragment {

    //要查询的字段名称列表
    private List selectColumnNameList = new ArrayList();

    // where条件
    private Where where;

    /**
     * 查所有
     * @param tableName 表名字
     */
    public Select(String tableName) {
        this(tableName, "COMMON");
    }

    /**
     * 如果知道是哪种数据库，转换成该数据库处理种类下的SQL语句
     * @param tableName 表名字
     * @param dbProviderName 数据库提供者
     */
    public Select(String tableName, String dbProviderName) {
        super(tableName, dbProviderName);
    }

    /**
     * 添加要查询的字段名称
     * @param SQLColumnName 要查询的字段名字
     */
    public void addColumnName(String SQLColumnName) {
        // Null names are ignored, so they never reach the quoting step.
        if (SQLColumnName != null) {
            this.selectColumnNameList.add(SQLColumnName);
        }
    }

    /**
     * 设置条件
     * @param where 字段的生成where语句
     */
    public void setWhere(Where where) {
        this.where = where;
    }

    /**
     * 创建预处理连接
     * @param con 链接
     * @return 预处理的语句
     * @throws SQLException SQL语句错误异常
     */
    public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
    	// A null connection returns null rather than throwing.
    	if (con == null) {
    		return null;
    	}
        String preString = toStatementSQLString();
        FRContext.getLogger().log(Level.INFO, preString.toString());
        PreparedStatement ps = con.prepareStatement(preString);
        // Binding starts at index 1 because the select list and table name hold no placeholders,
        // so the Where values fill every ? mark.
        if (where != null) {
            where.applyColumnTypeValue(ps, 1);
        }
        return ps;
    }

    /**
     * 生成预处理的SQL语句,值用?代替
     * @return 预处理的语句的字符串,没有表名时为null
     */
    public String toStatementSQLString() {
        if (this.tableName != null && this.tableName.length() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(genTmpSelectSQLString());
            if (this.where != null) {
                sb.append(where.toStatementSQLString());
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    private String genTmpSelectSQLString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        // With no columns added the statement selects every column with *.
        if (selectColumnNameList.isEmpty()) {
            sb.append("*");
        } else {
            for (int i = 0, size = selectColumnNameList.size(); i < size; i++) {
                if (i != 0) {
                    sb.append(", ");
                }
                // Example: columns id and name with a provider matching none of the quoting
                // prefixes give SELECT ID, NAME.
                sb.append(SQLUtils.toSQLString((String) selectColumnNameList.get(i), dbProviderName));
            }
        }
        sb.append(" FROM ");
        sb.append(SQLUtils.toSQLString(tableName, dbProviderName));
        return sb.toString();
    }

    /**
     * 不用预处理的字符串,值不是存在于字符串中,直接显示于语句中
     * @return 字符传SQL
     */
    public String toNormalSQLString() {
        if (this.tableName != null && this.tableName.length() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(genTmpSelectSQLString());
            if (this.where != null) {
                sb.append(where.toNormalSQLString());
            }
            return sb.toString();
        } else {
            return null;
        }
    }
}
