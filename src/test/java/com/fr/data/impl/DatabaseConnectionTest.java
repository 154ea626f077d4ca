package com.fr.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.fr.data.core.DataXMLUtils;
import com.fr.web.WebDoubles;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseConnectionTest {

    private static Connection roundTrip(Connection connection) throws Exception {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        DataXMLUtils.writeXMLConnection(writer, connection);
        writer.flush();
        assertFalse(out.toString().indexOf("secret") >= 0);
        return DataXMLUtils.readXMLConnection(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement());
    }

    @Test
    public void connectionsSurviveXMLWithoutPlainPassword() throws Exception {
        JDBCDatabaseConnection jdbc = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:a", "sa", "secret");
        jdbc.setOriginalCharsetName("GBK");
        assertEquals(jdbc, roundTrip(jdbc));

        JNDIDatabaseConnection jndi = new JNDIDatabaseConnection();
        jndi.setJNDIName("java:comp/env/jdbc/x");
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, FakeContextFactory.class.getName());
        jndi.setContextHashtable(env);
        assertEquals(jndi, roundTrip(jndi));

        DirectoryConnection dir = new DirectoryConnection();
        dir.setLocation("/data/text");
        assertEquals(dir, roundTrip(dir));
    }

    static final java.sql.Connection SQL_CONNECTION = (java.sql.Connection)fake(java.sql.Connection.class, null);

    /** Answers any lookup of "java:comp/env/jdbc/x" with a DataSource giving SQL_CONNECTION. */
    public static class FakeContextFactory implements InitialContextFactory {
        public Context getInitialContext(Hashtable environment) {
            return (Context)fake(Context.class, fake(DataSource.class, SQL_CONNECTION));
        }
    }

    private static Object fake(Class type, final Object answer) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("lookup") && !"java:comp/env/jdbc/x".equals(args[0])) {
                    throw new IllegalArgumentException(String.valueOf(args[0]));
                }
                return method.getName().equals("lookup") || method.getName().equals("getConnection") ? answer : null;
            }
        });
    }

    @Test
    public void jndiLooksTheDataSourceUpInTheGivenContext() throws Exception {
        JNDIDatabaseConnection jndi = new JNDIDatabaseConnection();
        jndi.setJNDIName("java:comp/env/jdbc/x");
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, FakeContextFactory.class.getName());
        jndi.setContextHashtable(env);
        assertSame(SQL_CONNECTION, jndi.createConnection());
    }

    private static final String FRDEMO = "jdbc:h2:mem:frdemo;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:com/fr/data/sample.sql'";

    /** The number of rows of PRODUCT through a connection of the given one. */
    private static int products(DatabaseConnection connection) throws Exception {
        java.sql.Connection con = connection.createConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM PRODUCT");
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }

    @Test
    public void c3p0PoolGivesRows() throws Exception {
        C3P0Database c3p0 = new C3P0Database("org.h2.Driver", FRDEMO, "sa", "");
        assertEquals(5, products(c3p0));
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void proxoolPropertiesFileGivesRowsTwice() throws Exception {
        File file = folder.newFile("proxool.properties");
        WebDoubles.write(file, "jdbc-0.proxool.alias=frdemo\njdbc-0.proxool.driver-class=org.h2.Driver\n"
                + "jdbc-0.proxool.driver-url=" + FRDEMO + "\njdbc-0.user=sa\njdbc-0.password=\n");
        ProxoolDatabase proxool = new ProxoolDatabase(ProxoolDatabase.PROXOOL_PROPERTIES, file.getPath());
        assertEquals(5, products(proxool));
        assertEquals(5, products(proxool));
    }
}
