package com.fr.data.core.db;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.data.core.db.dml.ClobTypeHandler;
import com.fr.data.core.db.dml.DateOnlyTypeHandler;
import com.fr.data.core.db.dml.ObjectTypeHandler;
import com.fr.data.core.db.dml.StringTypeHandler;

import java.sql.Types;
import java.util.Date;

import org.junit.Test;

public class SQLTypeHandlerFactoryTest {

    @Test
    public void handlerByClassAndColumnType() {
        SQLTypeHandlerFactory f = SQLTypeHandlerFactory.buildSQLTypeHanderFactory();
        assertTrue(f.getTypeHandler(String.class, new Integer(Types.CLOB)) instanceof ClobTypeHandler);
        assertTrue(f.getTypeHandler(String.class, new Integer(Types.INTEGER)) instanceof StringTypeHandler);
        assertTrue(f.getTypeHandler(Date.class, new Integer(Types.DATE)) instanceof DateOnlyTypeHandler);
        // a class of its own goes to the unknown handler, which binds it as an object
        assertNull(f.getTypeHandler(StringBuffer.class, new Integer(Types.VARCHAR)));
        assertTrue(f.getTypeHandler(StringBuffer.class, null) instanceof ObjectTypeHandler);
    }
}
