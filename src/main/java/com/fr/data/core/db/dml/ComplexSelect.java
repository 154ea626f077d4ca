/*
 * Builds a SELECT statement from parts and returns it prepared with its parameters bound. Callers
 * add tables, each paired with a join keyword, optional output columns, and optional where, group
 * by, having and order by fragments; createPreparedStatement joins their toStatementSQLString text
 * in SQL clause order. The where values are bound first and the having value after them, matching
 * the order of their ? markers. The nested fragments also offer toNormalSQLString, which writes
 * values inline as text rather than as markers.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 复杂查询的类
 */
public class ComplexSelect implements DML {

    /**
     * Written as " distinct " right after select when true; the doubled spaces do not change the
     * SQL.
     */
    private boolean distinct = false;  //用于保存SQL语句中的distinct

    private List tableList = new ArrayList(); //用于保存Table
    /**
     * The join at index i is written before table i; index 0's join is never read, since the first
     * table opens the from clause.
     */
    private List joinList = new ArrayList();  //用于保存join类, 此两个LIST的大小是一样的
    private List columnList = new ArrayList(); //用于保存需要查询的字段名称的信息, 可以为空, 空的话, 代表查所有字段

    private ComplexWhere complexWhere;
    private Group group;
    private Having having;
    private Order order;

    public ComplexSelect() {

    }


    /**
     * 设置是否需要distinct
     * @param distinct 是否
     */
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * 添加表， join默认为inner join
     * @param table 表，不能为空
     */
    public void addTable(Table table) {
        addTable(table, new Join("inner join"));
    }

    /**
     * 添加表
     * @param table 表，不能为空
     * @param join join类型
     */
    public void addTable(Table table, Join join) {
        // Appending to both lists together keeps joinList.get(i) paired with tableList.get(i); the
        // table must be non-null, as it is dereferenced when the SQL is built.
        this.tableList.add(table);
        this.joinList.add(join);
    }

    /**
     * 限定获得的字段
     * @param column 字段
     */
    public void addColumn(Column column) {
        this.columnList.add(column);
    }

    /**
     * 添加WHERE语句
     * @param complexWhere Where语句
     */
    public void setComplexWhere(ComplexWhere complexWhere) {
        this.complexWhere = complexWhere;
    }

    /**
     * 添加Group By语句
     * @param group Group By语句
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * 添加Having语句
     * @param having Having语句
     */
    public void setHaving(Having having) {
        this.having = having;
    }

    /**
     * 添加Order by语句
     * @param order Order by语句
     */
    public void setOrder(Order order) {
        this.order = order;
    }



    /**
     * Returns null when con is null or no table was added. Otherwise the clauses are appended in
     * SQL order, the text is logged at INFO and prepared on con, and the returned statement
     * belongs to the caller, who must close it.
     */
    public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
        if (con == null) {
            return null;
        }
        int tableSize = this.tableList.size();
        if (tableSize <= 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer("select ");
        if (distinct) {
            sb.append(" distinct ");
        }

        //select
        int columnSize = this.columnList.size();
        if (columnSize <= 0) { //没有指定字段，认为查所有字段
            // Each table contributes its qualifier plus .*, e.g. ADMIN with alias a and B without
            // one give a.*, B.*, each name as rendered by SQLUtils.toSQLString.
            for (int i = 0; i < tableSize; i++) {
                Table table = (Table) this.tableList.get(i);
                if (i != 0) {
                    sb.append(", ");
                }
                sb.append(table.toStatementSQLString()).append(".*"); //查询此表的所有字段名称
            }
        } else {
            for (int i = 0; i < columnSize; i++) {
                Column column = (Column) this.columnList.get(i);
                if (i != 0) {
                    sb.append(", ");
                }
                sb.append(column.toStatementSQLString());
            }
        }

        //from
        sb.append(" from ");
        for (int i = 0; i < tableSize; i++) {
            Table table = (Table) this.tableList.get(i);
            if (i != 0) {
                // Joins start at the second table, e.g. A then B with a left join give from A left
                // join B.
                Join join = (Join) this.joinList.get(i);
                sb.append(join.toStatementSQLString());
            }
            // fromString is used here, not the qualifier, so aliases get their as clause and
            // subqueries their parentheses.
            sb.append(table.fromString());
        }

        //获得 Where 后面的语句
        if(complexWhere != null) {
            // Each fragment supplies its own leading space and keyword, and empty fragments give
            // the empty string, so they can be appended directly.
            sb.append(complexWhere.toStatementSQLString());
        }

        //Group by
        if(group != null) {
            sb.append(group.toStatementSQLString());
        }

        //Having
        if(this.having != null) {
            sb.append(having.toStatementSQLString());
        }

        //Order By
        if(this.order != null) {
            sb.append(order.toStatementSQLString());
        }
        // The text is logged before preparing; bound values do not appear in it.
        FRContext.getLogger().log(Level.INFO, sb.toString());

        PreparedStatement stmt = con.prepareStatement(sb.toString());
        // Parameter positions are 1-based and follow the ? markers left to right; where markers
        // precede the having one, so the where values are bound first and the having value takes
        // the position they return, e.g. two where values fill 1 and 2 and having takes 3.
        int index = 1;
        if (complexWhere != null) {
            index = complexWhere.applyColumnTypeValue(stmt, index);
        }
        if(this.having != null) {
            having.applyColumnTypeValue(stmt, index);
        }
        return stmt;
    }

    /**
     * 对一些字段使用JOIN来链接显示时, 默认为 inner join, 当然也可以设置为left join等等
     */
    public static class Join implements Fragment {
        /**
         * Written verbatim between single spaces, e.g. left join becomes " left join "; its text
         * is not checked.
         */
        private String type = "inner join"; //默认是INNER JOIN

        public Join(String type) {
            this.type = type;
        }

        public String toStatementSQLString() {
            return new StringBuffer().append(" ").append(this.type).append(" ").toString();
        }

        public String toNormalSQLString() {
            return toStatementSQLString();
        }

        public String toString() {
            return toStatementSQLString();
        }
    }

    /**
     * 表名称的信息, 可能是SELECT语句
     */
    public static class Table implements Fragment {
        private String table;      //表名
        private String tableAlias;  //表的别名 主要用于 JOIN 与 Where

        public Table(String table) {
            this(table, null);
        }

        public Table(String table, String tableAlias) {
            this.table = table;
            this.tableAlias = tableAlias;
        }

        /**
         * Gives the qualifier for columns and table.* in the select list: the alias when set,
         * otherwise the table text, both through SQLUtils.toSQLString with the COMMON provider.
         */
        public String toStatementSQLString() {
            if (this.tableAlias == null) {
                return SQLUtils.toSQLString(this.table, "COMMON");
            } else {
                return SQLUtils.toSQLString(this.tableAlias, "COMMON");
            }
        }

        public String toNormalSQLString() {
            return toStatementSQLString();
        }

        /**
         * Gives the from-clause text. With an alias, table text that starts, after trimming, with
         * lowercase select and a space is wrapped in parentheses as a subquery; the test is
         * case-sensitive. Without an alias the text is written unwrapped.
         */
        public String fromString() {
            if (this.tableAlias == null) {
                return SQLUtils.toSQLString(this.table, "COMMON");
            } else {
                if (this.table.trim().startsWith("select ")) {
                    return new StringBuffer().append("(").append(SQLUtils.toSQLString(this.table, "COMMON")).append(")").append(" as ").append(this.tableAlias).toString();
                } else {
                    return new StringBuffer().append(SQLUtils.toSQLString(this.table, "COMMON")).append(" as ").append(this.tableAlias).toString();
                }
            }
        }

        public String toString() {
            return toStatementSQLString();
        }
    }

    /**
     * A table-qualified column, used in the select list, in conditions, as a compared value, and
     * in group and order clauses.
     */
    public static class Column implements Fragment {
        private Table table;
        private String columnName;
        private String columnAlias;

        public Column(Table table, String columnName) {
            this(table, columnName, null);
        }

        public Column(Table table, String columnName, String columnAlias) {
            this.table = table;
            this.columnName = columnName;
            this.columnAlias = columnAlias;
        }

        public String toStatementSQLString() {
            StringBuffer sb = new StringBuffer();
            // The table's alias replaces its name when set, e.g. table ADMIN with alias a and
            // column ID give a.ID, each part passed through SQLUtils.toSQLString.
            sb.append(this.table.toStatementSQLString()).append(".").append(SQLUtils.toSQLString(this.columnName, "COMMON"));
            // The alias is appended after the column text with " as ".
            if (columnAlias != null && columnAlias.trim().length() > 0) {
                sb.append(" as ").append(SQLUtils.toSQLString(columnAlias, "COMMON"));
            }
            return sb.toString();
        }

        public String toNormalSQLString() {
            return toStatementSQLString();
        }

        public String toString() {
            return toStatementSQLString();
        }
    }

    /**
     * WHERE语句
     */
    public static class ComplexWhere implements Fragment {
        /**
         * These five lists are parallel: entry i of each describes one condition, and addColumn
         * appends to all of them at once so they stay equal in length.
         */
        private List columnList = new ArrayList();                  //ColumnName
        private IntList columnTypeList = new IntList();            //ColumnType
        private List columnValueList = new ArrayList();            //ColumnValue, 可能是值, 也可能是别的字段
        private IntList compareTypeList = new IntList();           //Compare Operation
        /**
         * Entry 0's relation is never read, as nothing precedes it.
         */
        private IntList relationTypeList = new IntList();          //SQL 中, relationType = 0 代表AND, 其他代表OR


        /**
         * 添加字段的信息
         *
         * @param column 列信息，譬如  ADMIN.ID
         * @param value  列值  9000
         */
        public void addColumn(Column column, Object value) {
            // Uses VARCHAR as the type, compare type 0 and relation 0, which joins with AND.
            addColumn(column, Types.VARCHAR, 0, value);
        }

        public void addColumn(Column column, int columnType, int compareType, Object value) {
            addColumn(column, columnType, compareType, value, 0);
        }

        public void addColumn(Column column, int columnType, int compareType, Object value, int relation) {
            // A null column adds nothing to any list, so the parallel lists stay aligned.
            if (column == null) {
                return;
            }
            this.columnList.add(column);
            this.columnTypeList.add(columnType);
            this.compareTypeList.add(compareType);
            this.columnValueList.add(value);
            this.relationTypeList.add(relation);
        }

        /**
         * Writes each condition as column text, an operator chosen by
         * SQLUtils.refreshOPAndValueString for its compare type, then ? or, for a Column value,
         * that column inline. E.g. ID with 9000, then NAME against another Column with relation 1,
         * give " where <ID><op>? OR <NAME><op><other>". No conditions give the empty string.
         */
        public String toStatementSQLString() {

            int columnSize = this.columnList.size();
            StringBuffer sb = new StringBuffer();
            if (columnSize > 0) {
                sb.append(" where ");   //需要加 Where 关键字

                String OPString = "=";
                String valueString = "?";
                for (int i = 0; i < columnSize; i++) {
                    Column column = (Column) this.columnList.get(i);
                    int relationType = this.relationTypeList.get(i);
                    if (i != 0) {
                        sb.append(relationType == 0 ? " AND " : " OR ");
                    }
                    // Only the operator is taken from the result, so the marker stays ?; the
                    // previous entry's operator is passed in as the starting value.
                    OPString = SQLUtils.refreshOPAndValueString(this.compareTypeList.get(i), OPString, valueString)[0];

                    //获得列与列值及相应的比较符号
                    sb.append(column.toStatementSQLString()).append(OPString);

                    Object columnValue = this.columnValueList.get(i);
                    if (columnValue instanceof Column) {
                        sb.append(((Column) columnValue).toNormalSQLString());
                    } else {
                        sb.append(valueString);
                    }
                }
            }
            return sb.toString();
        }

        /**
         * Writes the clause with values inline instead of markers: stream-typed entries are
         * dropped, string-typed values are wrapped in double quotes, and others use
         * String.valueOf, so a null value appears as null.
         */
        public String toNormalSQLString() {

            int columnSize = this.columnList.size();
            StringBuffer sb = new StringBuffer();
            if (columnSize > 0) {
                sb.append(" where ");

                String OPString = "=";
                String valueString = "";
                // Tracks whether a condition has been written yet, so a dropped first entry leaves
                // no leading AND or OR.
                boolean firElem = true;
                for (int i = 0; i < columnSize; i++) {
                    int columnType = this.columnTypeList.get(i);
                    int javaColumnType = DBUtils.getColumnFRType(columnType);
                    //不支持二进制的字段信息, 主要是blob一般没有意义
                    if (javaColumnType == DBConstants.FR_STREAM) {
                        continue;
                    }

                    //获得列值
                    Column anotherColumn = null;
                    Object columnValue = this.columnValueList.get(i);
                    if (columnValue instanceof Column) {
                        anotherColumn = (Column) columnValue;
                        valueString = "";
                    } else {
                        // Non-column values are written with their text, e.g. a number.
                        valueString = String.valueOf(this.columnValueList.get(i));
                    }

                    //获得列
                    Column column = (Column) this.columnList.get(i);

                    //获得表达式的 and 或者 or
                    int relationType = this.relationTypeList.get(i);
                    if (!firElem) {
                        sb.append(relationType == 0 ? " AND " : " OR ");
                    }
                    firElem = false;
                    // Both the operator and the value text may be replaced for the compare type,
                    // and the replaced value is what gets written.
                    String[] opAndValue = SQLUtils.refreshOPAndValueString(this.compareTypeList.get(i), OPString, valueString);
                    OPString = opAndValue[0];
                    valueString = opAndValue[1];

                    //获得列与列值及相应的比较符号
                    sb.append(column.toStatementSQLString()).append(OPString);
                    if (anotherColumn != null) {
                        sb.append(anotherColumn.toNormalSQLString());
                    } else {
                        if (javaColumnType == DBConstants.FR_STRING) {
                            sb.append("\"").append(valueString).append("\"");
                        } else {
                            sb.append(valueString);
                        }
                    }
                }
            }
            return sb.toString();
        }

        public String toString() {
            return toNormalSQLString();
        }

        /**
         * Binds every non-column value at index, index+1, ... and returns the next free index. A stmt that is
         * null or an index below 1 returns index unchanged.
         */
        public int applyColumnTypeValue(PreparedStatement stmt, int index) throws SQLException {
            if (stmt == null || index <= 0) {
                return index;
            }
            int columnSize = this.columnList.size();
            // Column-valued entries are written inline with no "?", so they take no slot here.
            int next = index;
            for (int i = 0; i < columnSize; i++) {
                int columnType = this.columnTypeList.get(i);
                Object columnValue = this.columnValueList.get(i);
                if (columnValue instanceof Column) {
                    continue;
                }
                // Entries are visited in the order toStatementSQLString writes its markers, so
                // position next lines up with the matching ?; DBUtils picks the setter from
                // columnType.
                DBUtils.applyColumnTypeValue(stmt, next++, columnType, columnValue);
            }
            return next;
        }
    }

    /**
     * Group by clause over columns in insertion order; null columns are ignored, and with no
     * columns the clause is the empty string.
     */
    public static class Group implements Fragment {
        private List columnList = new ArrayList(); //ColumnName

        public void addColumn(Column column) {
            if (column != null) {
                this.columnList.add(column);
            }
        }

        public String toStatementSQLString() {
            StringBuffer sb = new StringBuffer();

            int columnSize = this.columnList.size();
            if (columnSize > 0) {
                sb.append(" group by ");
                // E.g. columns a.X and a.Y give " group by a.X, a.Y".
                for (int i = 0; i < columnSize; i++) {
                    Column column = (Column) this.columnList.get(i);
                    if (i != 0) {
                        sb.append(", ");
                    }
                    sb.append(column.toStatementSQLString());
                }
            }
            return sb.toString();
        }

        public String toNormalSQLString() {
            return toStatementSQLString();
        }

        public String toString() {
            return toStatementSQLString();
        }
    }

    /**
     * A single having condition; unlike ComplexWhere, when its column is set its value takes one ?
     * marker and one bound position even if the value is a Column.
     */
    public static class Having implements Fragment {
        private Column column; //列信息
        private int columnType; //对应列的类型
        private Object value; //类型值, 例如 select * from table where id = 9000 id就是列, 9000是值
        private int compareType; //比较类型  =, >, < 等等

        public Having(Column column, int columnType, Object value, int compareType) {
            this.column = column;
            this.columnType = columnType;
            this.value = value;
            this.compareType = compareType;
        }


        public String toStatementSQLString() {
            if (this.column == null) {
                return "";
            }

            String OPString = "=";
            String valueString = "?";
            // Only the operator is used, so the text is " having <column><op>?".
            OPString = SQLUtils.refreshOPAndValueString(compareType, OPString, valueString)[0];

            StringBuffer sb = new StringBuffer();
            sb.append(" having ").append(this.column.toStatementSQLString()).append(OPString).append(valueString);

            return sb.toString();
        }

        public String toNormalSQLString() {
            if (this.column == null) {
                return "";
            }

            String OPString = "=";
            String valueString = "";

            int javaColumnType = DBUtils.getColumnFRType(columnType);
            //不能支持二进制的字段信息, 主要是blob吧, 一般没有意义
            if (javaColumnType == DBConstants.FR_STREAM) {
                return "";
            }

            // The value is written inline, null as the text null; string-typed values get double
            // quotes below.
            valueString = String.valueOf(this.value);

            String[] opAndValue = SQLUtils.refreshOPAndValueString(compareType, OPString, valueString);
            OPString = opAndValue[0];
            valueString = opAndValue[1];

            StringBuffer sb = new StringBuffer();
            sb.append(" having ").append(this.column.toStatementSQLString()).append(OPString);
            if (javaColumnType == DBConstants.FR_STRING) {
                sb.append("\"").append(valueString).append("\"");
            } else {
                sb.append(valueString);
            }
            return sb.toString();
        }

        public int applyColumnTypeValue(PreparedStatement stmt, int index) throws SQLException {
            // A null stmt or a position below 1 returns index unchanged and binds nothing;
            // otherwise exactly one value is bound.
            if (stmt == null || index <= 0) {
                return index;
            }
            // index is the next free parameter position
            DBUtils.applyColumnTypeValue(stmt, index, columnType, this.value);
            return index + 1;
        }

        public String toString() {
            return toNormalSQLString();
        }
    }

    /**
     * Order by clause; each column is paired with a direction text written verbatim after it.
     */
    public static class Order implements Fragment {
        private List columnList = new ArrayList(); //ColumnName
        private List typeList = new ArrayList();         //Order 的 Type

        public void addColumn(Column column, String type) {
            // A pair with a null column or null type is dropped whole, keeping both lists aligned.
            if (column == null || type == null) {
                return;
            }
            this.columnList.add(column);
            this.typeList.add(type);
        }

        public String toStatementSQLString() {
            StringBuffer sb = new StringBuffer();

            int columnSize = this.columnList.size();
            if (columnSize > 0) {
                sb.append(" order by ");
                for (int i = 0; i < columnSize; i++) {
                    Column column = (Column) this.columnList.get(i);
                    if (i != 0) {
                        sb.append(", ");
                    }
                    // E.g. a.X with ASC and a.Y with DESC give " order by a.X ASC, a.Y DESC".
                    sb.append(column.toStatementSQLString()).append(" ");
                    sb.append(typeList.get(i));
                }
            }
            return sb.toString();
        }

        public String toNormalSQLString() {
            return toStatementSQLString();
        }

        public String toString() {
            return toStatementSQLString();
        }
    }


}
