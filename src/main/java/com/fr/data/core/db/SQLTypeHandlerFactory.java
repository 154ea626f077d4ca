package com.fr.data.core.db;

import com.fr.data.core.db.dml.BigDecimalTypeHandler;
import com.fr.data.core.db.dml.BlobTypeHandler;
import com.fr.data.core.db.dml.BooleanTypeHandler;
import com.fr.data.core.db.dml.ByteArrayTypeHandler;
import com.fr.data.core.db.dml.ByteTypeHandler;
import com.fr.data.core.db.dml.ClobTypeHandler;
import com.fr.data.core.db.dml.DBDateTypeHandler;
import com.fr.data.core.db.dml.DBTimeTypeHandler;
import com.fr.data.core.db.dml.DBTimestampTypeHandler;
import com.fr.data.core.db.dml.DateOnlyTypeHandler;
import com.fr.data.core.db.dml.DateTypeHandler;
import com.fr.data.core.db.dml.DoubleTypeHandler;
import com.fr.data.core.db.dml.FloatTypeHandler;
import com.fr.data.core.db.dml.IntegerTypeHandler;
import com.fr.data.core.db.dml.LongTypeHandler;
import com.fr.data.core.db.dml.ObjectTypeHandler;
import com.fr.data.core.db.dml.ShortTypeHandler;
import com.fr.data.core.db.dml.StringTypeHandler;
import com.fr.data.core.db.dml.TimeOnlyTypeHandler;
import com.fr.data.core.db.dml.UnknownTypeHandler;
import com.fr.data.core.db.dml.UploadedImageTypeHandler;
import com.fr.report.core.UploadedImage;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the SQLTypeHandler that binds a value of a Java class into a column of a JDBC type.
 * Each class has a default handler (under the null JDBC type) and may have others for given
 * JDBC types, e.g. a String goes into a CLOB column by ClobTypeHandler.
 */
public class SQLTypeHandlerFactory {
    private static SQLTypeHandlerFactory factory = null;

    // Class -> Map(Integer JDBC type or null -> SQLTypeHandler)
    private Map typeHandlerMap = new HashMap();
    private SQLTypeHandler unknownTypeHandler = new UnknownTypeHandler(this);
    private SQLTypeHandler objectTypeHandler = new ObjectTypeHandler();

    /**
     * The shared factory, built on first use.
     */
    public static synchronized SQLTypeHandlerFactory buildSQLTypeHanderFactory() {
        if (factory == null) {
            factory = new SQLTypeHandlerFactory();
        }
        return factory;
    }

    private SQLTypeHandlerFactory() {
        SQLTypeHandler blob = new BlobTypeHandler();
        SQLTypeHandler bool = new BooleanTypeHandler();

        register(String.class, null, new StringTypeHandler());
        register(String.class, Types.CLOB, new ClobTypeHandler());
        register(String.class, Types.BLOB, blob);
        register(String.class, Types.BIT, bool);
        register(String.class, Types.BOOLEAN, bool);
        register(Boolean.class, null, bool);
        register(Byte.class, null, new ByteTypeHandler());
        register(Short.class, null, new ShortTypeHandler());
        register(Integer.class, null, new IntegerTypeHandler());
        register(Long.class, null, new LongTypeHandler());
        register(Float.class, null, new FloatTypeHandler());
        register(Double.class, null, new DoubleTypeHandler());
        register(BigDecimal.class, null, new BigDecimalTypeHandler());
        register(java.util.Date.class, null, new DateTypeHandler());
        register(java.util.Date.class, Types.DATE, new DateOnlyTypeHandler());
        register(java.util.Date.class, Types.TIME, new TimeOnlyTypeHandler());
        register(java.sql.Date.class, null, new DBDateTypeHandler());
        register(java.sql.Time.class, null, new DBTimeTypeHandler());
        register(java.sql.Timestamp.class, null, new DBTimestampTypeHandler());
        register(byte[].class, null, new ByteArrayTypeHandler());
        register(byte[].class, Types.BLOB, blob);
        register(BufferedImage.class, null, new ByteArrayTypeHandler());
        register(BufferedImage.class, Types.BLOB, blob);
        register(UploadedImage.class, null, new UploadedImageTypeHandler());
        register(UploadedImage.class, Types.BLOB, blob);
    }

    private void register(Class type, int jdbcType, SQLTypeHandler handler) {
        register(type, new Integer(jdbcType), handler);
    }

    private void register(Class type, Integer jdbcType, SQLTypeHandler handler) {
        Map map = (Map) typeHandlerMap.get(type);
        if (map == null) {
            map = new HashMap();
            typeHandlerMap.put(type, map);
        }
        map.put(jdbcType, handler);
    }

    /**
     * The handler of the class for the JDBC type, else the class's default. For a class with no
     * handler this is null, or ObjectTypeHandler when no JDBC type is given.
     */
    public SQLTypeHandler getTypeHandler(Class type, Integer jdbcType) {
        Map map = (Map) typeHandlerMap.get(type);
        SQLTypeHandler handler = null;
        if (map != null) {
            handler = (SQLTypeHandler) map.get(jdbcType);
            if (handler == null) {
                handler = (SQLTypeHandler) map.get(null);
            }
        }
        if (handler == null && jdbcType == null) {
            handler = objectTypeHandler;
        }
        return handler;
    }

    /**
     * The handler for values of a class with no handler of its own.
     */
    public SQLTypeHandler getUnknownTypeHandler() {
        return unknownTypeHandler;
    }
}
