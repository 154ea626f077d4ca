/*
 * Opens JDBC connections through Proxool pools, and proxoolType picks one of three modes. In the
 * existing-pool mode, proxoolLocation names a pool already in memory. In the XML and properties
 * modes, it is a configuration file that configureOnce loads, and configureOnce returns the alias
 * of the pool that file added. init turns the mode and location into the proxool.-prefixed alias
 * that createConnection passes to DriverManager, so init runs before every connection. The static
 * FILE_ALIASES map, touched only inside the synchronized configureOnce, is shared by every
 * instance, so a file already mapped is not loaded again.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;
import org.logicalcobwebs.proxool.configuration.PropertyConfigurator;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Proxool database connection.
 *
 */
public class ProxoolDatabase extends AbstractDatabaseConnection {
    /**
     * Prefix of Proxool's JDBC URL: a pool alias "sales" becomes the URL "proxool.sales".
     */
    private final static String PROXOOL_JDBC_STEM = "proxool.";
    public final static String PROXOOL_XML = "fr.proxool.xml";
    public final static String PROXOOL_PROPERTIES = "fr.proxool.properties";
    public final static String PROXOOL_EXISTING_POOL = "fr.proxool.existing_pool";
    /**
     * Default mode, also used by readXML when the type attribute is absent.
     */
    private String proxoolType = PROXOOL_EXISTING_POOL;

    /**
     * Pool alias in the existing-pool mode, and path of the configuration file in the other two
     * modes.
     */
    private String proxoolLocation;
    /**
     * Set by init and read right after it by createConnection.
     */
    private String proxoolAlias;

    // file path -> alias of the pool the file configured, so that each file is configured once
    private static final Map FILE_ALIASES = new HashMap();

    public ProxoolDatabase() {
    }

    public ProxoolDatabase(String type, String location) {
        this.proxoolLocation = location;
        this.proxoolType = type;
    }

    /**
     * Type and location are set together; an empty or null location makes init throw in each of
     * the three modes.
     */
    public void setProxoolInfo(String type, String location) {
        this.proxoolLocation = location;
        this.proxoolType = type;
    }

    /**
     * init runs on every call; in the XML and properties modes the file is configured only on the
     * first.
     */
    public java.sql.Connection createConnection() throws Exception {
        init();
        // The proxool.-prefixed alias works as the JDBC URL, and the Proxool driver looks up the
        // pool with it.
        return DriverManager.getConnection(proxoolAlias);
    }

    public void testConnection() throws Exception {
        // Opens one connection and closes it at once; any failure from init or the driver reaches
        // the caller.
        createConnection().close();
    }

    /**
     * Configures the pool according to the proxool type and sets the pool alias.
     *
     * @throws Exception
     */
    private void init() throws Exception {

        if (this.getProxoolType().equals(PROXOOL_EXISTING_POOL)) {
            // Assume the pool has already been configured
            // Check that the pool alias has been set
            if (proxoolLocation == null || proxoolLocation.length() == 0) {
                String message
                        = "Cannot configure Proxool Provider to use an existing in memory pool without the "
                        + "proxool.pool_alias"
                        + "  property set.";
                FRContext.getLogger().log(Level.SEVERE, message);
                throw new Exception(message);
            } else {
                // For example, location "sales" gives alias "proxool.sales"; no file is read in
                // this mode.
                proxoolAlias = PROXOOL_JDBC_STEM + proxoolLocation;
                FRContext.getLogger().log(Level.INFO,
                        "Configuring Proxool Provider using existing pool in memory: "
                                + proxoolLocation);
            }
        } else if (this.getProxoolType().equals(PROXOOL_XML)) {
            // Configure the pool from a JAXP XML file
            FRContext.getLogger().log(Level.INFO,
                    "Configuring Proxool Provider using JAXPConfigurator: "
                            + proxoolLocation);

            if (proxoolLocation == null || proxoolLocation.length() == 0) {
                String message
                        = "Cannot configure Proxool Provider to use JAXP without the "
                        + "proxool.pool_alias"
                        + "  property set.";
                FRContext.getLogger().log(Level.SEVERE, message);
                throw new Exception(message);
            }
            try {
                // A ProxoolException from loading the file is logged and rethrown as a plain
                // Exception that names the file and keeps the cause.
                proxoolAlias = PROXOOL_JDBC_STEM + configureOnce(proxoolLocation, true);
            } catch (ProxoolException e) {
                String message =
                        "Proxool Provider unable to load JAXP configurator file: "
                                + proxoolLocation;
                FRContext.getLogger().log(Level.SEVERE, message, e);
                throw new Exception(message, e);
            }
            FRContext.getLogger().log(Level.INFO,
                    "Configuring Proxool Provider to use pool alias: "
                            + proxoolAlias);
        } else if (this.getProxoolType().equals(PROXOOL_PROPERTIES)) {
            // Configure the pool from a properties file
            FRContext.getLogger().log(Level.INFO,
                    "Configuring Proxool Provider using Properties File: "
                            + proxoolLocation);

            if (proxoolLocation == null || proxoolLocation.length() == 0) {
                String message
                        = "Cannot configure Proxool Provider to use Properties File without the "
                        + "proxool.pool_alias"
                        + " property set.";
                FRContext.getLogger().log(Level.SEVERE, message);
                throw new Exception(message);
            }
            try {
                // Shares FILE_ALIASES with the XML branch, and the map is keyed by path only, so a
                // path first loaded in one mode gives the same alias in the other.
                proxoolAlias = PROXOOL_JDBC_STEM + configureOnce(proxoolLocation, false);
            } catch (ProxoolException e) {
                String message =
                        "Proxool Provider unable to load load Property configurator file: " + proxoolLocation;
                FRContext.getLogger().log(Level.SEVERE, message, e);
                throw new Exception(message, e);
            }
            FRContext.getLogger().log(Level.INFO,
                    "Configuring Proxool Provider to use pool alias: "
                            + proxoolAlias);
        }
    }

    /**
     * Configures the pools of the JAXP (xml) or properties file on its first call and answers the
     * alias of the pool that the file added.
     */
    private static synchronized String configureOnce(String file, boolean xml) throws ProxoolException {
        // A path already mapped returns its stored alias without loading the file again.
        String alias = (String) FILE_ALIASES.get(file);
        if (alias == null) {
            // Snapshot of the pool aliases taken before configuring, so the pool the file adds can
            // be told apart from pools that already existed.
            List before = Arrays.asList(ProxoolFacade.getAliases());
            if (xml) {
                JAXPConfigurator.configure(file, false);
            } else {
                PropertyConfigurator.configure(file);
            }
            String[] aliases = ProxoolFacade.getAliases();
            // Stops at the first alias missing from the snapshot: before [a], after [a, b] gives
            // b, and the caller then builds "proxool.b".
            for (int i = 0; alias == null && i < aliases.length; i++) {
                if (!before.contains(aliases[i])) {
                    alias = aliases[i];
                }
            }
            // The path is stored exactly as given, so two spellings of the same file count as
            // different files.
            FILE_ALIASES.put(file, alias);
        }
        return alias;
    }

    /**
     * Return Proxool Type
     *
     * @return Proxool类型
     */
    private String getProxoolType() {
        return proxoolType;
    }

    public void readXML(Element element) {
        // The superclass reads its own attributes first; then the ProxoolDatabaseAttr child is
        // read.
        super.readXML(element);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element child = (Element) node;
                if ("ProxoolDatabaseAttr".equals(child.getTagName())) {
                    // Defaults are reset for each ProxoolDatabaseAttr element, so a missing
                    // location clears any earlier one.
                    String type = PROXOOL_EXISTING_POOL;
                    String location = null;

                    String att = null;
                    if ((att = BaseUtils.getAttrValue(child, "type")) != null) {
                        type = att;
                    }
                    if ((att = BaseUtils.getAttrValue(child, "proxoolLocation")) != null) {
                        location = att;
                    }
                    // Both fields are overwritten even when an attribute is absent; a missing
                    // type falls back to the existing-pool default.
                    this.setProxoolInfo(type, location);
                }
            }
        }
    }


    public void writeXML(PrintWriter writer) {
        // The superclass output comes first, matching the order readXML reads in.
        super.writeXML(writer);

        writer.print("<ProxoolDatabaseAttr");
        // The attribute names match the ones readXML looks for, and xmlAttrEncode encodes both
        // values for use inside double quotes.
        writer.print(" type=\"" + BaseXMLUtils.xmlAttrEncode(this.getProxoolType()) + "\"");
        writer.print(" proxoolLocation=\"" + BaseXMLUtils.xmlAttrEncode(proxoolLocation) + "\"");

        writer.println(" />");
    }

}
