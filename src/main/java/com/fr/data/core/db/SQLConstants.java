/*
 * String keys naming database families and their versions. Each versioned key is its family prefix
 * plus a suffix; for example, ORACLE_PREFIX + "10G" gives "ORACLE_10G". A startsWith test on a
 * prefix therefore matches every version of that family. COMMON stands for a database that is not
 * recognised.
 */
package com.fr.data.core.db;

/**
 * SQL相关的常量定义
 */
public class SQLConstants {
    private SQLConstants() {
    }

    public static final String COMMON = "COMMON";

    public static final String ORACLE_PREFIX = "ORACLE_";
    public static final String ORACLE_8I = ORACLE_PREFIX + "8I";
    public static final String ORACLE_9I = ORACLE_PREFIX + "9I";
    public static final String ORACLE_10G = ORACLE_PREFIX + "10G";    

    public static final String SQLSERVER_PREFIX = "SQLSERVER_";
    public static final String SQLSERVER_2000 = SQLSERVER_PREFIX + "2000";
    public static final String SQLSERVER_2005 = SQLSERVER_PREFIX + "2005";
    
    public static final String DB2_PREFIX = "DB2_";
    public static final String DB2_9 = DB2_PREFIX + "9";
    
    public static final String MYSQL_PREFIX = "MYSQL_";
    public static final String MYSQL_5 = MYSQL_PREFIX + "5";
    public static final String MYSQL_6 = MYSQL_PREFIX + "6";
    
    public static final String ACCESS_PREFIX = "ACCESS_";
    public static final String ACCESS_2003 = ACCESS_PREFIX + "2003";
    public static final String ACCESS_2007 = ACCESS_PREFIX + "2007";
}
