/*
 * Identifies a column of a TableData either by a 1-based number or by a name, through two private
 * subclasses that only the createColumn factories build. getColumnIndex resolves either form to a
 * 0-based index, or to -1 when no column matches. A name starting with an equals sign is first
 * evaluated with the Calculator and the result resolved again. Names of the form "#n" are read as
 * numbers, and other names are matched against the table's column names in order. isFirstColumn
 * and isLastColumn compare the column with the table's ends, while readXML and writeXML store it
 * as an attribute of an element the caller owns.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.logging.Level;

import org.w3c.dom.Element;

/**
 * 表示如何选择选择Tabledata的列.
 *
 * TableDataColumn可以用两种方式标识同一列
 *  一种是列的序号, 这个可以省点事, 但结果可能是工作流的, 而不是能看得懂的.
 *                       还有, 在表里面添加列或上下拉拽的时候 有可能对'列序号'造成影响
 *  另一种是列的名字, 这样可读性强, 而且比较健壮, 但代价是效率比较低, 第一次计算之后, 可以根据列名, 进行缓存
 */

public class TableDataColumn implements Serializable, Cloneable {

    //防止被继承
    private TableDataColumn() {
    }

//=================================Static Factory==============================


    public static TableDataColumn createColumn(String columnName) {
        // Any string, including a formula or a "#n" form, becomes a name; only getColumnIndex
        // interprets it.
        return new ColumnName(columnName);
    }

    public static TableDataColumn createColumn(int columnIndex) {
        // The index is taken as 1-based and not checked here; getColumnIndex maps out-of-range
        // values to -1.
        return new ColumnIndex(columnIndex);
    }

//=================================Utils=======================================

    /**
     * 根据tableDataColumn, 从tableData中, 得到column的序号
     *
     * @param tableDataColumn TableDataColumn
     * @param tableData       表格数据
     * @return 列的序号
     */
    public static int getColumnIndex(TableDataColumn tableDataColumn, TableData tableData, Calculator calculator) {
        // A failed column count is logged and treated as 0. Every index and "#n" form then
        // resolves to -1, and the name search runs no iterations.
        int tableColumnCount = 0;
        try {
            tableColumnCount = tableData.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        if (tableDataColumn instanceof ColumnIndex) {
            int column = ((ColumnIndex) tableDataColumn).getIndex();
            // Converts from 1-based to 0-based: with 5 columns, 3 gives 2, while 0 or 6 give -1.
            if (column <= 0 || column > tableColumnCount) {
                return -1;//该列超出指定的列范围,代表不存在该列
            } else {
                return column - 1;//1代表第一列
            }
        } else if (tableDataColumn instanceof ColumnName) {
            String columnName = ((ColumnName) tableDataColumn).getName();

            //首先判断它是不是公式
            if (columnName.startsWith("=")) {
                try {
                    Object obj = calculator.eval(columnName.substring(1));
                    if (obj instanceof Number) {
                        return getColumnIndex(TableDataColumn.createColumn(((Number) obj).intValue()), tableData, calculator);
                    } else {
                        return getColumnIndex(TableDataColumn.createColumn(obj.toString()), tableData, calculator);
                    }
                } catch (UtilEvalError e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }

            //#1, #2型的列名
            if (columnName.matches("^#\\d+$")) {
                int columnNumber = Integer.parseInt(columnName.substring(1));
                if (columnNumber > tableColumnCount || columnNumber <= 0) {
                    return -1;//该列超出指定的列范围,代表不存在该列
                } else {
                    return columnNumber - 1;
                }
            }

            //遗留的列名, 比如A, B,类型
            //先硬轮
            //TODO 优化
            //遍历整理table
            for (int i = 0; i < tableColumnCount; i++) {
                try {
                    String columnNameOfTableData = tableData.getColumnName(i);
                    if (columnName.equals(columnNameOfTableData)) {
                        return i;
                    }
                } catch (TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }


        }
        //如果都找不到
        return -1;
    }

    /**
     * 得到tableDataColumn的名字
     *
     * @param tableDataColumn 表格数据列
     * @return 列的名字
     */

    public static String getColumnName(TableDataColumn tableDataColumn) {
        // Null gives null. An index column yields its "#n" text, e.g. index 2 gives "#2", which
        // getColumnIndex resolves back to the same column.
        if (tableDataColumn == null) return null;

        if (tableDataColumn instanceof ColumnName) {
            return ((ColumnName) tableDataColumn).getName();
        } else {

            return tableDataColumn.toString();
        }
    }

    /**
     * @return true: 是第一列
     */
    public static boolean isFirstColumn(TableDataColumn tableDataColumn, TableData tableData) {
        try {
            // A null table, an empty one or a failed count all give false.
            if ((tableData == null) || (tableData.getColumnCount() <= 0)) return false;
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return false;
        }

        // An index is first when it equals 1. A name must equal the first column's name exactly,
        // so "#1" or a formula is not resolved here, and a failing lookup gives false.
        if (tableDataColumn instanceof ColumnIndex) {
            // 列序号从1开始
            return ((ColumnIndex) tableDataColumn).getIndex() == 1;
        } else if (tableDataColumn instanceof ColumnName) {
            String fName = null;
            try {
                fName = tableData.getColumnName(0);
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return false;
            }
            String mName = ((ColumnName) tableDataColumn).getName();
            return mName.equals(fName);
        }
        return false;
    }

    /**
     * @return true: 是最后一列
     */
    public static boolean isLastColumn(TableDataColumn tableDataColumn, TableData tableData) {
        if (tableData == null) {
            return false;
        }
        int tableColumnCount = 0;
        try {
            tableColumnCount = tableData.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // A failed count is logged and left at 0, which gives false here.
        if (tableColumnCount <= 0) {
            return false;
        }

        // With 4 columns, index 4 is last, and a name must equal the name of the column at 0-based
        // position 3.
        if (tableDataColumn instanceof ColumnIndex) {
            // 列序号从1开始
            return ((ColumnIndex) tableDataColumn).getIndex() == tableColumnCount;
        } else if (tableDataColumn instanceof ColumnName) {
            String lName = null;
            try {
                lName = tableData.getColumnName(tableColumnCount - 1);
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return false;
            }
            String mName = ((ColumnName) tableDataColumn).getName();
            return mName.equals(lName);
        }
        return false;
    }


//=========================COLUMN_NAME_IMPL========================================

    private static class ColumnName extends TableDataColumn {
        private String name;

        public ColumnName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * A name column equals another name column with the same exact name and never equals an
         * index column, even "#2" against index 2.
         */
        public boolean equals(Object o) {
            return (o instanceof ColumnName) && ((ColumnName) o).name.equals(name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return this.name;
        }

    }

//=========================COLUMN_INDEX_IMPL========================================

    private static class ColumnIndex extends TableDataColumn {
        private int index;

        public ColumnIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public boolean equals(Object o) {
            return (o instanceof ColumnIndex) && ((ColumnIndex) o).index == index;
        }

        public int hashCode() {
            // The index itself serves as the hash, matching equals on the index alone.
            return index;
        }

        public String toString() {
            // Gives the same "#n" text that getColumnIndex reads back as a 1-based number.
            return "#" + index;
        }
    }

//========================================================================

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the name reference or the index value, and String is immutable, so
        // the copy shares no changeable state.
        return super.clone();
    }

//============================读写XML=================================

    public static TableDataColumn readXML(Element el) {
        String c;
        // columnName is checked first, then ci as 1-based, then columnIndex, which is 0-based and
        // shifted by one. So columnIndex="0" and ci="1" both give the first column, and with none
        // of them null is returned.
        if (((c = BaseUtils.getAttrValue(el, "columnName")) != null)) {
            return createColumn(c);
        } else if (((c = BaseUtils.getAttrValue(el, "ci")) != null)) {
            return createColumn(Integer.parseInt(c));
        } else if (((c = BaseUtils.getAttrValue(el, "columnIndex")) != null)) {
            return createColumn(Integer.parseInt(c) + 1);
        }
        return null;
    }

    public static void writeXML(PrintWriter writer, TableDataColumn column) {
        // Writes one attribute, with a leading space, into an element the caller has opened.
        // Indexes always use ci and names are attribute-encoded, while a null or any other value
        // writes nothing.
        if (column instanceof ColumnIndex) {
            writer.print(" ci=\"" + ((ColumnIndex) column).index + "\"");
        } else if (column instanceof ColumnName) {
            writer.print(" columnName=\"" + BaseXMLUtils.xmlAttrEncode(((ColumnName) column).name) + "\"");
        }
    }
}
