package com.fr.data.core.db;

import java.sql.Types;

/**
 * The kinds of column (FR types) that the JDBC types fall into; DBUtils.getColumnFRType maps a
 * JDBC type by the arrays below.
 */
public class DBConstants {
    private DBConstants() {
    }

    public static final int FR_NULL = 0;
    public static final int FR_STRING = 1;
    public static final int FR_NUMBER = 2;
    public static final int FR_BOOLEAN = 3;
    /**
     * Large or binary columns, which are not used in WHERE comparisons.
     */
    public static final int FR_STREAM = 4;

    public static final int[] STRING_ARRAY = {Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR,
            Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR};
    public static final int[] NUMBER_ARRAY = {Types.TINYINT, Types.SMALLINT, Types.INTEGER,
            Types.BIGINT, Types.FLOAT, Types.REAL, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL};
    public static final int[] NULL_ARRAY = {Types.NULL};
    public static final int[] STREAM_ARRAY = {Types.CLOB, Types.NCLOB, Types.BLOB, Types.BINARY,
            Types.VARBINARY, Types.LONGVARBINARY};
    public static final int[] BOOLEAN_ARRAY = {Types.BIT, Types.BOOLEAN};
}
