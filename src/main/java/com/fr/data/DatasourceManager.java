/*
 * Keeps three registries keyed by name (connections, table data and dictionaries), each in its own
 * ListMap, and saves or loads all three as one XML block. Callers add, rename, remove and clear
 * entries by name. getTableData and getDictionary hand out clones, while writeXML, the type
 * filters and getDictionarys work on the stored instances through the private getStored methods or
 * the map directly. readXML first empties every registry, then fills them from the current map
 * elements, their older tag spellings and two legacy layouts. writeXML writes ConnectionMap,
 * TableDataMap and DictMap in that order, skipping names whose value is null.
 */
package com.fr.data;

import com.fr.base.BaseUtils;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.core.NO;
import com.fr.base.core.util.ListMap;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;
import com.fr.report.io.xml.ReportDeprecatedXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Datasource manager.
 *  
 */
public class DatasourceManager extends XMLFileManager {
    
    /** connection map*/
    private ListMap nameConnectionMap = new ListMap();

    /** table data map*/
    private ListMap nameTableDataMap = new ListMap();

    /** dictionary map*/
    private ListMap nameDictionaryMap = new ListMap();
    
    /**
     * Constructor.
     */
    public DatasourceManager() {
        super();
    }

    /**
     * return the connection name iterator
     */
    public Iterator getConnectionNameIterator() {
        // The iteration order here sets the order in which writeXML writes Connection entries.
        return nameConnectionMap.keySet().iterator();
    }

    /**
     * Return the connection with the given name.
     */
    public Connection getConnection(String name) {
        return (Connection) nameConnectionMap.get(name);
    }

    /**
     * Put the given connection with the given name into the pool.
     */
    public void putConnection(String name, Connection connection) {
        // A null connection removes the old entry, and put is then still called with null;
        // getConnection returns null for that name and writeXML skips it.
        if(connection == null) {
            nameConnectionMap.remove(name);
        }
        nameConnectionMap.put(name, connection);
    }

    /**
     * Remove the connection with the given name from the pool.
     */
    public void removeConnection(String name) {
        nameConnectionMap.remove(name);
    }

    /**
     * Remove all the connections.
     */
    public void clearAllConnection() {
        nameConnectionMap.clear();
    }

    /**
     * return the tabledata name iterator
     */
    public Iterator getTableDataNameIterator() {
        return nameTableDataMap.keySet().iterator();
    }

    /**
     * Return the stored tabledata with the given name.
     */
    private TableData getStoredTableData(String name) {
        return (TableData) nameTableDataMap.get(name);
    }

    /**
     * Return the tabledata with the given name.
     */
    public TableData getTableData(String name) {
        // A clone is returned so callers can change their copy without touching the registry; an
        // unknown name and a failed clone both give null, and the failure is logged as a warning.
        TableData td = getStoredTableData(name);
        try {
            return td == null ? null : (TableData) td.clone();    
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        } 
    }

    /**
     * Put the given tabledata with the given name into the pool.
     */
    public void putTableData(String name, TableData td) {
        if(td == null) {
            nameTableDataMap.remove(name);
        }
        nameTableDataMap.put(name, td);
    }
    
    /**
     * Rename tabledata
     * @param orName original name
     * @param newName new name
     * @return change successfully, return true, elsewise return false
     */
    public boolean renameTableData(String orName, String newName){
    	// Succeeds only when orName exists and newName is free, so no entry is overwritten;
    	// renaming a name to itself returns false because newName is already present. The value is
    	// put under newName at the index orName held.
    	if(nameTableDataMap.containsKey(orName) && !nameTableDataMap.containsKey(newName)){
    		int index = nameTableDataMap.indexOf(orName);
    		nameTableDataMap.put(index, newName, nameTableDataMap.get(orName));
    		return true;
    	}
    	return false;
    }

    /**
     * Remove the tabledata with the given name from the pool.
     */
    public void removeTableData(String name) {
        nameTableDataMap.remove(name);
    }

    /**
     * Remove all the tabledata.
     */
    public void clearAllTableData() {
        nameTableDataMap.clear();
    }

    /**
     * Remove all the tabledata which is instance of the class type.
     */
    public void clearAllTableData(Class type) {
        // A null type removes nothing.
        if(type == null) {
            return;
        }
        // Names are gathered first and removed in a second loop, so the map is not changed while
        // its key iterator is in use; the stored instance is tested, so no clone is made. With a,
        // b, c stored and only b matching, only b is removed.
        java.util.List removeObjectNames = new ArrayList();
        Iterator iter = getTableDataNameIterator();
        while(iter.hasNext()) {
            String name = (String) iter.next();
            if(type.isInstance(getStoredTableData(name))) {
                removeObjectNames.add(name);
            }
        }
        for(int i = 0; i < removeObjectNames.size(); i++) {
            // Appending "" turns the list element, typed Object, back into the String key.
            removeTableData(removeObjectNames.get(i) + "");
        }
    }

    /**
     * Returns the names of all the tabledata which is instance of the class type.
     */
    public String[] getTableDataNames(Class type) {
        // Unlike getDictionarys, a null type gives null here rather than an empty array; a type
        // with no matches gives an empty array.
        if(type == null) {
            return null;
        }
        java.util.List tdNames = new ArrayList();
        Iterator iter = getTableDataNameIterator();
        while(iter.hasNext()) {
            String name = (String) iter.next();
            if(type.isInstance(getStoredTableData(name))) {
                tdNames.add(name);
            }
        }
        String[] tmpNames = new String[tdNames.size()];
        tdNames.toArray(tmpNames);
        return tmpNames;
    }

    /**
     * Return the dictionary name iterator
     */
    public Iterator getDictionaryNameIterator() {
        return nameDictionaryMap.keySet().iterator();
    }

    /**
     * Return the stored dictionary with the given name.
     */
    private Dictionary getStoredDictionary(String name) {
        return (Dictionary) nameDictionaryMap.get(name); 
    }

    /**
     * Return the dictionary with the given name.
     */
    public Dictionary getDictionary(String name) {
        // The assignment to FCloneable compiles because Dictionary is an FCloneable; as with
        // getTableData, the caller gets a clone, or null on a missing name or failed clone.
        FCloneable dict = getStoredDictionary(name);
        try {
            return dict == null ? null : (Dictionary) dict.clone();    
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        } 
    }

    /**
     * Put the given dictionary with the given name into the pool.
     */
    public void putDictionary(String name, Dictionary dict) {
        if(dict == null) {
            nameDictionaryMap.remove(name);
        }
        nameDictionaryMap.put(name, dict);
    }
    
    /**
     * Rename dictionary
     * @param orName original name
     * @param newName new name
     * @return change successfully, return true, elsewise return false
     */
    public boolean renameDictionary(String orName, String newName){
    	// Same rule as renameTableData: fails when orName is missing or newName is already used,
    	// including when both names are equal.
    	if(nameDictionaryMap.containsKey(orName) && !nameDictionaryMap.containsKey(newName)){
    		int index = nameDictionaryMap.indexOf(orName);
    		nameDictionaryMap.put(index, newName, nameDictionaryMap.get(orName));
    		return true;
    	}
    	return false;
    }

    /**
     * Remove the dictionary with the given name from the pool.
     */
    public void removeDictionary(String name) {
        nameDictionaryMap.remove(name);
    }

    /**
     * Remove all the dictionaries.
     */
    public void clearAllDictionary() {
        nameDictionaryMap.clear();
    }

    /**
     * Return the dictionaries of the given class type.
     */
    public Dictionary[] getDictionarys(Class type) {
        // Returns the stored dictionaries themselves, not clones, in key order; a null type gives
        // an empty array.
        if(type == null) {
            return new Dictionary[0];
        }
        ArrayList list = new ArrayList();
        Iterator ite = getDictionaryNameIterator();
        while(ite.hasNext()) {
            Dictionary dict = getStoredDictionary((String)ite.next());
            if(type.isInstance(dict)) {
                list.add(dict);
            }
        }
        return (Dictionary[])list.toArray(new Dictionary[list.size()]);        
    }

    /**
     * Remove all the dictionaries of the given class type.
     */
    public void clearAllDictionary(Class type) {
        if(type == null) {
            return;
        }
        java.util.List removeObjectNames = new ArrayList();
        Iterator iter = getDictionaryNameIterator();
        while(iter.hasNext()) {
            String name = (String) iter.next();
            if(type.isInstance(getStoredDictionary(name))) {
                removeObjectNames.add(name);
            }
        }
        for(int i = 0; i < removeObjectNames.size(); i++) {
            removeDictionary(removeObjectNames.get(i) + "");
        }
    }

    /**
     * Read XML
     */
    public void readXML(Element element) {
        // Remove the original objects
        clearAllConnection();
        // All three registries are emptied first, so the XML replaces the contents rather than
        // merging with them.
        clearAllTableData();
        clearAllDictionary();
        
        NodeList children = element.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if(node instanceof Element) {
                Element child = (Element)node;
                String tagName = child.getTagName();
                // Each pair of tag names, the current one and its older spelling, is read by the
                // same method; unknown tags are ignored.
                if("ConnectionMap".equals(tagName) || "DatasourceMap".equals(tagName)) {
                    readDatasourceMap(child);
                }else if("TableDataMap".equals(tagName)) {
                    readTableDataMap(child);
                }else if("DictMap".equals(tagName) || "MapMap".equals(tagName)) {
                    readDictionaryMap(child);
                }else if("Databases".equals(tagName)) {
                    // legacy format
                    readDatabases(child);
                }else if(tagName.equals("NamedDatasource")) {
                    // legacy format
                    NO attrObj = ReportDeprecatedXMLUtils.readNamedDatasource_2006_02(child);
                    // Legacy NamedDatasource entries go straight into the table data map,
                    // bypassing putTableData, and are dropped when the reader returns null.
                    if(attrObj != null) {
                        nameTableDataMap.put(attrObj.getName(), attrObj.getObject());
                    }
                }
            }
        }
    }
    
    private void readDatasourceMap(Element element) {
        NodeList children = element.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if(node instanceof Element) {
                Element child = (Element) node;
                String tagName = child.getTagName();
                if("Connection".equals(tagName) || "Datasource".equals(tagName)) {
                    String name = null;
                    String value = null;
                    // An entry is kept only when it has a name attribute and its element reads as
                    // a non-null connection.
                    if((value = BaseUtils.getAttrValue(child, "name")) != null) {
                        name = value;
                    }
                    if(name != null) {
                        Connection connection = DataXMLUtils.readXMLConnection(child);
                        if(connection != null) {
                            putConnection(name, connection);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Read the DatabaseManager databases - deprecated
     * @param element the element corresponding to DatabaseManager
     */
    private void readDatabases(Element element) {
        NodeList children = element.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if(n instanceof Element) {
                Element et = (Element) n;
                if("Database".equals(et.getTagName())) {
                    String name = null;
                    String value = null;
                    NodeList subChildren = et.getChildNodes();
                    for(int k = 0; k < subChildren.getLength(); k++) {
                        Node subNode = subChildren.item(k);
                        if(subNode instanceof Element) {
                            Element subEle = (Element) subNode;
                            if("DatabaseAttr".equals(subEle.getNodeName())) {
                                // If several DatabaseAttr children carry a name, the last one
                                // wins; the connection itself is read from the whole Database
                                // element.
                                if((value = BaseUtils.getAttrValue(subEle, "name")) != null) {
                                    name = value;
                                }
                            }
                        }
                    }

                    if(name != null) {
                        // Unlike readDatasourceMap, there is no null check here, so a connection
                        // that reads as null reaches putConnection, which removes the name and
                        // stores null.
                        putConnection(name, DataXMLUtils.readXMLConnection(et));
                    }
                }
            }
        }
    }
    
    private void readTableDataMap(Element element) {
        NodeList children = element.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if(n instanceof Element) {
                Element et = (Element) n;
                if("TableData".equals(et.getTagName())) {
                    String name = null;
                    String value = null;
                    // As with connections, both a name attribute and a non-null TableData are
                    // required.
                    if((value = BaseUtils.getAttrValue(et, "name")) != null) {
                        name = value;
                    }
                    if(name != null) {
                        TableData td = DataXMLUtils.readXMLTableData(et);
                        if(td != null) {
                            putTableData(name, td);
                        }
                    }
                }
            }
        }
    }
    
    private void readDictionaryMap(Element element) {
        NodeList children = element.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if(n instanceof Element) {
                Element et = (Element) n;
                String tagName = et.getTagName();
                // Dict and Map children are read the same way and need a name and a non-null
                // dictionary.
                if("Dict".equals(tagName) || "Map".equals(tagName)) {
                    String name = null;
                    String value = null;
                    if((value = BaseUtils.getAttrValue(et, "name")) != null) {
                        name = value;
                    }
                    if(name != null) {
                        Dictionary dict = DataXMLUtils.readDictionary(et);
                        if(dict != null) { 
                            putDictionary(name, dict);
                        }
                    }
                }
            }
        }
    }

    /**
     * Write XML
     */
    public void writeXML(PrintWriter writer) {
        // All three map elements are written even when empty, using the tag names readXML checks
        // first.
        writer.println("<DatasourceManager>");
        
        // Datasource
        writer.println("<ConnectionMap>");
        for(Iterator iter = getConnectionNameIterator(); iter.hasNext();) {
            String name = (String) iter.next();
            Connection connection = getConnection(name);
            // Null values, which the put methods can leave behind, are skipped, so no element is
            // written for them.
            if(connection == null) {
                continue;
            }
            DataXMLUtils.writeXMLConnection(writer, connection, name);
        }
        writer.println("</ConnectionMap>");

        // TableData
        writer.println("<TableDataMap>");
        for(Iterator iter = getTableDataNameIterator(); iter.hasNext(); ) {
            String name = (String) iter.next();
            // The stored instance is written directly rather than a clone from getTableData.
            TableData tableData = getStoredTableData(name);
            if(tableData == null) {
                continue;
            }
            DataXMLUtils.writeXMLTableData(writer, tableData, name);
        }
        writer.println("</TableDataMap>");

        // Dictionary
        writer.println("<DictMap>");
        for(Iterator iter = getDictionaryNameIterator(); iter.hasNext(); ) {
            String name = (String) iter.next();
            Dictionary dict = getStoredDictionary(name);
            if(dict == null) {
                 continue;
            }
            DataXMLUtils.writeDictionary(writer, dict, name);
        }
        writer.println("</DictMap>");

        writer.println("</DatasourceManager>");
    }
}
