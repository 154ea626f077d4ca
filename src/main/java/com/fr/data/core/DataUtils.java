package com.fr.data.core;

import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.util.function.DataFunction;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.sql.rowset.serial.SerialBlob;

import oracle.jdbc.OracleTypes;

/**
 * Static helpers of the data layer: SQL text, result set values, table data lookups and the text
 * form of dictionary keys and values.
 */
public class DataUtils {
    private DataUtils() {
    }

    /**
     * The JDBC type of a parameter type name of a stored procedure call, e.g. "INTEGER";
     * "CURSOR" gives -10, the Oracle cursor type, and an unknown name VARCHAR.
     */
    public static int calculateOracleType(String typeName) {
        String name = typeName.trim().toUpperCase();
        if ("CURSOR".equals(name)) {
            return OracleTypes.CURSOR;
        }
        try {
            return Types.class.getField(name).getInt(null);
        } catch (Exception e) {
            return Types.VARCHAR;
        }
    }

    /**
     * A new HashMap with the same entries; FCloneable values are cloned.
     */
    public static Map cloneMap(Map map) throws CloneNotSupportedException {
        Map result = new HashMap();
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            result.put(entry.getKey(), value instanceof FCloneable ? ((FCloneable) value).clone() : value);
        }
        return result;
    }

    /**
     * "SELECT * FROM table".
     */
    public static String createSelectSQL(String tableName) {
        return createSelectSQL(null, tableName, null);
    }

    /**
     * "SELECT c1, c2 FROM schema.table"; no schema leaves the table name alone and no columns
     * select all.
     */
    public static String createSelectSQL(String schema, String tableName, String[] columnNames) {
        StringBuffer sb = new StringBuffer("SELECT ");
        if (columnNames == null || columnNames.length == 0) {
            sb.append("*");
        } else {
            for (int i = 0; i < columnNames.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(columnNames[i]);
            }
        }
        sb.append(" FROM ");
        if (schema != null && schema.length() > 0) {
            sb.append(schema).append(".");
        }
        return sb.append(tableName).toString();
    }

    /**
     * A clone of the named table data of the manager, or null.
     */
    public static TableData getClonedTableData(DatasourceManager manager, String name) {
        return manager == null ? null : manager.getTableData(name);
    }

    /**
     * The name a function is shown by, from its class: SumFunction gives "SUM".
     */
    public static String getFunctionDisplayName(DataFunction function) {
        if (function == null) {
            return "";
        }
        String name = function.getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        if (name.endsWith("Function")) {
            name = name.substring(0, name.length() - "Function".length());
        }
        return name.toUpperCase();
    }

    /**
     * The name, made unique among the names by a number suffix: "A" with "A" taken gives "A1".
     */
    public static String getOnlyColumnName(List names, String name) {
        String result = name;
        for (int i = 1; names.contains(result); i++) {
            result = name + i;
        }
        return result;
    }

    /**
     * The value of a column of the current row. A CLOB is read as text, a BLOB is copied into
     * memory so that it stays readable after the connection is closed, and text is re-decoded
     * from the read charset into the write charset when both are given.
     */
    public static Object getResultSetObject(ResultSet rs, int columnType, int columnIndex,
                                            String readCharset, String writeCharset) throws SQLException {
        Object value;
        if (columnType == Types.CLOB || columnType == Types.NCLOB) {
            value = rs.getString(columnIndex);
        } else if (columnType == Types.BLOB) {
            Blob blob = rs.getBlob(columnIndex);
            value = blob == null ? null : new SerialBlob(blob);
        } else {
            value = rs.getObject(columnIndex);
        }
        if (value instanceof String && readCharset != null && readCharset.length() > 0
                && writeCharset != null && writeCharset.length() > 0 && !readCharset.equals(writeCharset)) {
            try {
                value = new String(((String) value).getBytes(readCharset), writeCharset);
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return value;
    }

    /**
     * The value at the row and column, or null when either is out of the table or reading fails.
     */
    public static Object getTableDataValue(TableData tableData, int row, int column) {
        if (tableData == null || row < 0 || column < 0) {
            return null;
        }
        try {
            if (column >= tableData.getColumnCount() || !tableData.hasRow(row)) {
                return null;
            }
            return tableData.getValueAt(row, column);
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Reads what writeDictObject wrote: "I:" Integer, "D:" Double, "B:" Boolean, "T:" Date in
     * milliseconds, "S:" text, "" null. Text without a type prefix is taken as it is.
     */
    public static Object readDictObject(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        if (text.length() < 2 || text.charAt(1) != ':') {
            return text;
        }
        String body = text.substring(2);
        try {
            switch (text.charAt(0)) {
                case 'I':
                    return Integer.valueOf(body);
                case 'D':
                    return Double.valueOf(body);
                case 'B':
                    return Boolean.valueOf(body);
                case 'T':
                    return new Date(Long.parseLong(body));
                case 'S':
                    return body;
                default:
                    return text;
            }
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /**
     * The typed text of a dictionary key or value, encoded for an XML attribute.
     */
    public static String writeDictObject(Object obj) {
        String text;
        if (obj == null) {
            text = "";
        } else if (obj instanceof Integer) {
            text = "I:" + obj;
        } else if (obj instanceof Number) {
            text = "D:" + ((Number) obj).doubleValue();
        } else if (obj instanceof Boolean) {
            text = "B:" + obj;
        } else if (obj instanceof Date) {
            text = "T:" + ((Date) obj).getTime();
        } else {
            text = "S:" + obj;
        }
        return BaseXMLUtils.xmlAttrEncode(text);
    }
}
