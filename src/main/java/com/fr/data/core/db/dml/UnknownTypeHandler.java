/*
 * Binds a value of unknown SQL type by looking up a handler for the value's runtime class in the
 * SQLTypeHandlerFactory and delegating to it. A static block probes once, through reflection, for
 * Class.getEnclosingClass and stores the outcome in a flag. When the flag is set, setValue asks
 * the factory for the enclosing class instead, falling back to the runtime class when that is null
 * or the call fails.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;
import com.fr.data.core.db.SQLTypeHandlerFactory;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 用于SQL语句的赋值处理的类
 */
public class UnknownTypeHandler implements SQLTypeHandler {

    static {
        try {
            // getEnclosingClass is 1.5 only
            Class clazz = loadClass("java.lang.Class");
            getBaseClass(clazz);

            usingJavaPre5 = false;

        } catch (NoSuchMethodException e) {
            usingJavaPre5 = true;
        }
        usingJavaPre5 = false;
    }

    private SQLTypeHandlerFactory factory;

    /**
     * 构造函数
     */
    public UnknownTypeHandler(SQLTypeHandlerFactory factory) {
        this.factory = factory;
    }

    @Override
    public void setValue(PreparedStatement ps, int i, Object parameter) throws SQLException {
        // A null parameter throws NullPointerException here.
        Class clazz = parameter.getClass();

        if (usingJavaPre5) {
            try {
                clazz = getBaseClass(clazz);
            } catch (Exception e) {
                clazz = null;
            }
        }

        if (clazz == null) {
            clazz = parameter.getClass();
        }
        factory.getTypeHandler(clazz, null).setValue(ps, i, parameter);
    }

    //通过反射调用getEnclosingClass取外部类
    private static Class getBaseClass(Class clazz) throws NoSuchMethodException {
        String methodName = "getEnclosingClass";
        Class[] parameterTypes = null;
        Object[] params = null;
        try {
            Method method = clazz.getClass().getMethod(methodName, parameterTypes);
            // Any reflection failure is rethrown as NoSuchMethodException carrying the original
            // message.
            return (Class) method.invoke(clazz, params);
        } catch (Exception e) {
            throw new NoSuchMethodException(e.getMessage());
        }
    }

    //静态变量类型，现在不在使用了
    static Class classClass;

    //按名字加载类
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as NoClassDefFoundError, an Error that the static block's
            // NoSuchMethodException catch does not handle.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static boolean usingJavaPre5;
}
