package com.fr.data.core.db.dml;

import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库查询语句的Where选择创建
 */
// WHERE (column_name OPERATOR value) AND|OR (column_name OPERATOR value)
public class Where implements Fragment {

    //数据库的名字
    private String dbProviderName = "COMMON";

    //选择中的字段名字列表
    private List columnNameList = new ArrayList();
    //选择中的类型列表
    private IntList columnTypeList = new IntList();
    //选择中的比较方式列表
    private IntList compareTypeList = new IntList();
    //选择中的值列表
    private List columnValueList = new ArrayList();
    //选择中的关系列表
    private IntList relationTypeList = new IntList();

    public Where() {
        this("COMMON");
    }

    /**
     * @param dbProviderName 数据库操作类型name，得知道数据库是什么type
     */
    public Where(String dbProviderName) {
        this.dbProviderName = dbProviderName;
    }

    /**
     * 添加一个字段作为条件
     * @param columnName 字段的名称
     * @param columnValue 字段的值
     */
    public void addColumn(String columnName, Object columnValue) {
        // The short form uses column type 12, compare type 0 and relation 0, and relation 0 joins
        // conditions with AND.
        addColumn(columnName,
                12,
                0,
                columnValue,
                0);
    }


    /**
     * 添加一个字段作为条件
     * @param columnName 字段的名称
     * @param columnType 字段的类型
     * @param columnElColumnType 使用的比较方式
     * @param columnValue 字段的值
     */
    public void addColumn(String columnName, int columnType, int columnElColumnType, Object columnValue) {
        addColumn(columnName, columnType, columnElColumnType, columnValue, 0);
    }


    /**
     * 添加一个字段作为条件
     * @param columnName 字段的名称
     * @param columnType 字段的类型
     * @param columnElColumnType 使用的比较方式
     * @param columnValue 字段的值
     * @param relationShip 字段的关系
     */
    public void addColumn(String columnName, int columnType, int columnElColumnType, Object columnValue, int relationShip) {
        // Null names are ignored, so all five lists stay the same length and share index i.
        if (columnName != null) {
            this.columnNameList.add(columnName);
            this.columnTypeList.add(columnType);
            this.compareTypeList.add(columnElColumnType);
            this.columnValueList.add(columnValue);
            this.relationTypeList.add(relationShip);
        }
    }


    /**
     * 组合一个预处理的SQL语句，使用?代替
     * @return 预处理的语句的字符串
     */
    public String toStatementSQLString() {
        int size = this.columnNameList.size();
        StringBuffer sb = new StringBuffer();
        if (size > 0) {
            sb.append(" WHERE ");
            //生成Where条件
            //(column_name OPERATOR value)
            String OP = "=";
            String columnValueString = "?";// 先用?代替
            for (int i = 0; i < size; i++) {

                int connectType = this.relationTypeList.get(i);
                //在其中添加逻辑关系符，每两个中间
                if (i != 0) {
                    // Relation 0 joins with AND and any other value joins with OR; the first
                    // condition's relation is never written.
                    sb.append(connectType == 0 ? " AND " : " OR ");
                }

                OP = SQLUtils.refreshOPAndValueString(this.compareTypeList.get(i), OP, columnValueString)[0];

                //column_name
                sb.append(SQLUtils.toSQLString((String) this.columnNameList.get(i), this.dbProviderName));
                //OPERATOR(=)
                sb.append(OP);
                //value
                sb.append(columnValueString);
            }
        }
        return sb.toString();
    }


    /**
     * 预处理语句赋值参数
     * @param ps 预处理
     * @param startParameterIndex 开始的位置
     * @return 为属性赋值的位置
     * @throws SQLException SQL连接异常
     */
    public int applyColumnTypeValue(PreparedStatement ps, int startParameterIndex) throws SQLException {
        // A null statement or a start index of zero or less binds nothing and returns the start
        // unchanged.
        if (ps == null || startParameterIndex <= 0) {
            return startParameterIndex;
        }
        int size = this.columnNameList.size();
        for (int i = 0; i < size; i++) {
            DBUtils.applyColumnTypeValue(
                    ps,
                    startParameterIndex + i,
                    this.columnTypeList.get(i),
                    this.columnValueList.get(i));
        }
        // Returns the next free index; a start of 3 with 2 conditions returns 5.
        return startParameterIndex + size;
    }


    /**
     * 获取没有预处理的字符串,值直接在语句中
     * @return 返回字符串
     */
    public String toNormalSQLString() {
        int size = this.columnNameList.size();
        StringBuffer sb = new StringBuffer();
        if (size > 0) {
            sb.append(" WHERE ");
            //(column_name OPERATOR value)
            String OP = "=";
            boolean exitFlag = false;
            for (int i = 0; i < size; i++) {

                int dataType = DBUtils.getColumnFRType(this.columnTypeList.get(i));//列的类型
                //暂不支持stream的查询
                if (dataType == DBConstants.FR_STREAM) {
                    continue;
                }
                // Values are written with toString, and null throws.
                String columnValue = this.columnValueList.get(i).toString();
                //含有双引号或反斜杠的值跳过该条件
                int index = columnValue.indexOf("'");
                // Single quotes are doubled; conditions whose value holds a double quote or a backslash
                // are dropped, not escaped, so the text can have fewer conditions than were added.
                if (index != -1) {
                    columnValue = columnValue.replace("'", "''");
                }
                index = columnValue.indexOf("\"");
                if (index != -1) {
                    continue;
                }
                index = columnValue.indexOf("\\");
                if (index != -1) {
                    continue;
                }

                int connectType = this.relationTypeList.get(i);
                //在其中添加逻辑关系符，每两个中间
                if (exitFlag) {
                    sb.append(connectType == 0 ? " AND " : " OR ");
                }
                exitFlag = true;

                String[] opAndValue = SQLUtils.refreshOPAndValueString(this.compareTypeList.get(i), OP, columnValue);
                OP = opAndValue[0];
                columnValue = opAndValue[1];

                //column_name
                sb.append(SQLUtils.toSQLString((String) this.columnNameList.get(i), this.dbProviderName));
                //OPERATOR(=)
                sb.append(OP);
                //value
                if (dataType == DBConstants.FR_STRING || !isNumericLiteral(columnValue)) {
                    sb.append("'").append(columnValue).append("'");
                } else {
                    sb.append((columnValue.trim()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Counts as numeric anything BigDecimal parses after trimming, such as -1.5 or 1E3.
     */
    public static boolean isNumericLiteral(String value) {
        try {
            new BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String toString() {
        // toString shows the form with literal values, not the one with placeholders.
        return this.toNormalSQLString();
    }
}
