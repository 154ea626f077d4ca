package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.io.xml.ReportXMLUtils;
import com.mchange.v2.c3p0.DataSources;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.sql.DataSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 使用C3P0连接池管理的数据库连接.
 */
public class C3P0Database extends AbstractDatabaseConnection {
	
	/**
	 * With the no-argument constructor, these field defaults are replaced by empty strings.
	 */
	private String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
    private String url = "";
    private String user = "";
    private String password = "";
    private boolean encryptPassword = true;
    /**
     * The value -1 means "not configured". Only values above zero reach the pool or the XML.
     */
    private int minPoolSize = -1;
    private int maxPoolSize = 1;
    private int maxIdleTime = -1;
    private int maxStatements = -1;
    private int acquireIncrement = -1;
    private int initialPoolSize = -1;
    private int idleConnectionTestPeriod = -1;
    
    private DataSource ds;
    
    public C3P0Database(){
    	this("","","","");
    }

    public C3P0Database(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * init() runs on the first call; later connections come from the same pool.
     */
    public java.sql.Connection createConnection() throws SQLException {
        if (ds == null) {
            init();
        }
        return ds.getConnection();
    }

    /**
     * Opens one connection and closes it at once; any SQLException reaches the caller.
     */
    public void testConnection() throws SQLException {
        createConnection().close();
    }

    /**
     * Loads the JDBC driver class, then builds an unpooled source wrapped in a C3P0 pooled source.
     * A null driver only logs a warning and pooling still proceeds.
     */
    private void init() {    	
        if (driver == null) {
        	FRContext.getLogger().warning("No JDBC Driver class was specified by property driver_class");
        } else {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException ignored) {
                // If the system class loader cannot find the driver, the product's own loader is
                // tried before giving up.
                try {
                    FRCoreContext.classForName(driver);
                }catch(ClassNotFoundException e){
                    String msg = "JDBC Driver class not found: " + driver;
                    FRContext.getLogger().log(Level.SEVERE, msg, e);
                    // A missing driver stops creation here with an unchecked exception after
                    // logging.
                    throw new RuntimeException(msg, e);
                }
            }
        }

        try {
            Properties config = new Properties();

            // Non-positive settings are left out so C3P0 applies its own defaults for them.
            if (minPoolSize > 0) {
                config.put("minPoolSize", new Integer(minPoolSize));
            }
            if (maxPoolSize > 0) {
                config.put("maxPoolSize", new Integer(maxPoolSize));
            }
            if (maxIdleTime > 0) {
                config.put("maxIdleTime", new Integer(maxIdleTime));
            }
            if (maxStatements > 0) {
                config.put("maxStatements", new Integer(maxStatements));
            }
            if (acquireIncrement > 0) {
                config.put("acquireIncrement", new Integer(acquireIncrement));
            }
            if (initialPoolSize > 0) {
                config.put("initialPoolSize", new Integer(initialPoolSize));
            }
            if (idleConnectionTestPeriod > 0) {
                config.put("idleConnectionTestPeriod", new Integer(idleConnectionTestPeriod));
            }

            DataSource unpooled = DataSources.unpooledDataSource(url, user, password);

            // the Map overload, as the Properties one reads the Integer values as null strings
            ds = DataSources.pooledDataSource(unpooled, (Map) config);

        } catch (Exception e) {
        	FRContext.getLogger().log(Level.SEVERE, "could not instantiate C3P0 connection pool", e);
        }
    }
    
    /**
     * The charset attributes are read first by the parent; this method then reads the JDBC
     * connection attributes.
     */
    public void readXML(Element reader) {
        super.readXML(reader);
        
        NodeList children = reader.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element ele = (Element)child;

                if ("C3P0DatabaseAttr".equals(ele.getTagName()) || "JDBCDatabaseAttr".equals(ele.getTagName())) {
                    String name;
                    name = BaseUtils.getAttrValue(ele, "driver");
                    if (name != null) {
                        this.setDriver(name);
                    }
                    name = BaseUtils.getAttrValue(ele, "url");
                    if (name != null) {
                        this.setUrl(name);
                    }
                    name = BaseUtils.getAttrValue(ele, "user");
                    if (name != null) {
                        this.setUser(name);
                    }
                    name = BaseUtils.getAttrValue(ele, "password");
                    if (name != null) {
                        // The stored password is always the decoded form; encoding happens again
                        // only when writing.
                        this.setPassword(ReportXMLUtils.unPasswordString(name));
                    }
                    // Boolean.valueOf treats any text other than "true", ignoring case, as false.
                    name = BaseUtils.getAttrValue(ele, "encryptPassword");
                    if (name != null) {
                        this.setEncryptPassword(Boolean.valueOf(name).booleanValue());
                    }
                    this.setMinPoolSize(readIntAttr(ele, "minPoolSize", this.getMinPoolSize()));
                    this.setMaxPoolSize(readIntAttr(ele, "maxPoolSize", this.getMaxPoolSize()));
                    this.setMaxIdleTime(readIntAttr(ele, "maxIdleTime", this.getMaxIdleTime()));
                    this.setMaxStatements(readIntAttr(ele, "maxStatements", this.getMaxStatements()));
                    this.setAcquireIncrement(readIntAttr(ele, "acquireIncrement", this.getAcquireIncrement()));
                    this.setInitialPoolSize(readIntAttr(ele, "initialPoolSize", this.getInitialPoolSize()));
                    this.setIdleConnectionTestPeriod(readIntAttr(ele, "idleConnectionTestPeriod", this.getIdleConnectionTestPeriod()));
                }
            }
        }
    }

    private int readIntAttr(Element ele, String attr, int current) {
        String value = BaseUtils.getAttrValue(ele, attr);
        return value == null ? current : Integer.parseInt(value);
    }

    /**
     * The parent's DatabaseAttr element is written first, then this class's element.
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        
        writer.print("<C3P0DatabaseAttr");
        writer.print(" url=\"" + BaseXMLUtils.xmlAttrEncode(this.getUrl()) + "\"");
        writer.print(" driver=\"" + BaseXMLUtils.xmlAttrEncode(this.getDriver()) + "\"");
        writer.print(" user=\"" + BaseXMLUtils.xmlAttrEncode(this.getUser()) + "\"");
        // When encryptPassword is false, the password is written as plain text.
        if (this.isEncryptPassword()) {
            writer.println(" password=\"" + BaseXMLUtils.xmlAttrEncode(ReportXMLUtils.passwordString(this.getPassword())) + "\"");
        } else {
            writer.println(" password=\"" + BaseXMLUtils.xmlAttrEncode(this.getPassword()) + "\"");
        }
        writer.print(" encryptPassword=\"" + this.isEncryptPassword() + "\"");
        
        // Pool settings appear only when positive, matching the rule used in init().
        if (this.getMinPoolSize() > 0) {
            writer.print(" minPoolSize=\"" + this.getMinPoolSize() + "\"");
        }
        if (this.getMaxPoolSize() > 0) {
            writer.print(" maxPoolSize=\"" + this.getMaxPoolSize() + "\"");
        }
        if (this.getMaxIdleTime() > 0) {
            writer.print(" maxIdleTime=\"" + this.getMaxIdleTime() + "\"");
        }
        if (this.getMaxStatements() > 0) {
            writer.print(" maxStatements=\"" + this.getMaxStatements() + "\"");
        }
        if (this.getAcquireIncrement() > 0) {
            writer.print(" acquireIncrement=\"" + this.getAcquireIncrement() + "\"");
        }
        if (this.getInitialPoolSize() > 0) {
            writer.print(" initialPoolSize=\"" + this.getInitialPoolSize() + "\"");
        }
        if (this.getIdleConnectionTestPeriod() > 0) {
            writer.print(" idleConnectionTestPeriod=\"" + this.getIdleConnectionTestPeriod() + "\"");
        }
        writer.println(" />");
    }
    
    
	 private String getDriver() {
		return driver;
	 }

	 private String getUrl() {
		return url;
	 }

	 private String getUser() {
		return user;
	 }
	
	 private String getPassword() {
		return password;
	 }
	
	 private boolean isEncryptPassword() {
		return encryptPassword;
	 }
	
	 private int getMinPoolSize() {
		return minPoolSize;
	 }
		
	 private int getMaxPoolSize() {
		return maxPoolSize;
	 }
		
	 private int getMaxIdleTime() {
		return maxIdleTime;
	 }
		
	 private int getMaxStatements() {
		return maxStatements;
	 }
		
	 private int getAcquireIncrement() {
	 	return acquireIncrement;
	 }
		
	 private int getInitialPoolSize() {
	 	return initialPoolSize;
	 }
		
	 private int getIdleConnectionTestPeriod() {
	 	return idleConnectionTestPeriod;
	 }
	 
	 public void setDriver(String driver) {
		    this.driver = driver;
	 }
	
	 public void setUrl(String url) {
			this.url = url;
	 }
	
	 public void setUser(String user) {
			this.user = user;
	 }
	
	 public void setPassword(String password) {
			this.password = password;
	 }
	
	 public void setEncryptPassword(boolean encryptPassword) {
			this.encryptPassword = encryptPassword;
	 }
	
	 public void setMinPoolSize(int minPoolSize) {
			this.minPoolSize = minPoolSize;
	 }
	
	 public void setMaxPoolSize(int maxPoolSize) {
			this.maxPoolSize = maxPoolSize;
	 }
	
	 public void setMaxIdleTime(int maxIdleTime) {
			this.maxIdleTime = maxIdleTime;
	 }
	
	 public void setMaxStatements(int maxStatements) {
			this.maxStatements = maxStatements;
	 }
	
	 public void setAcquireIncrement(int acquireIncrement) {
			this.acquireIncrement = acquireIncrement;
	   }
	
	 public void setInitialPoolSize(int initialPoolSize) {
			this.initialPoolSize = initialPoolSize;
	   }
		
	 public void setIdleConnectionTestPeriod(int idleConnectionTestPeriod) {
			this.idleConnectionTestPeriod = idleConnectionTestPeriod;
	   }
}
