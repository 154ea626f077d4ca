/*
 * Reads old-format named-datasource XML into an NO that pairs a name with table data.
 * readNamedDatasource_2006_02 picks a reader from the suffix of the class attribute. The JDBC
 * variants build a DBTableData with connection settings, a query and parameters, and the class
 * variant builds a ClassTableData holding only a class name. Each reader walks the direct child
 * elements once, and a name that is never found stays null in the returned NO.
 */
package com.fr.report.io.xml;

import com.fr.base.BaseUtils;
import com.fr.base.core.NO;
import com.fr.data.impl.ClassTableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDeprecatedXMLUtils {
    /**
     * Returns null when the class attribute is absent or ends with none of the three suffixes.
     * Matching uses only the suffix, so any text before ".NamedJDBCDatasource",
     * ".JDBCNamedDatasource" or ".ClassNamedDatasource" is accepted.
     */
    public static NO readNamedDatasource_2006_02(Element element) {

        String className = null;
        if ((className = BaseUtils.getAttrValue(element, "class")) == null) {
            return null;
        }
        if (className.endsWith(".NamedJDBCDatasource") || className.endsWith(".JDBCNamedDatasource")) {
            return readNamedJDBCDatasource_2006_02(element);
        } else if (className.endsWith(".ClassNamedDatasource")) {
            return readNamedClassDatasource_2006_02(element);
        }
        return null;
    }

    /**
     * Children are handled in document order, so a repeated Attributes, Query or Parameters
     * element overwrites what an earlier one set. Unrecognised tags are skipped.
     */
    private static NO readNamedJDBCDatasource_2006_02(Element element) {
        String no = null;
        DBTableData dbtd = new DBTableData();

        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node instanceof Element) {
                Element tempElement = (Element) node;
                String tagName = tempElement.getTagName();
                if (tagName.equals("Attributes")) {
                    String namedJDBCDatasourceName = null;
                    if ((namedJDBCDatasourceName = BaseUtils.getAttrValue(tempElement, "name")) != null) {
                        no = namedJDBCDatasourceName;
                    }
                } else if (tagName.equals("NamedJDBCDatabase") || tagName.equals("JDBCNamedDatabase")) {
                    // The connection is created only when the table has none and is then reused,
                    // so several database elements all set fields on one connection, each field
                    // only when its attribute is present. The cast below needs any connection
                    // already on the table to be a JDBCDatabaseConnection.
                    DatabaseConnection dataBase = dbtd.getDatabase();
                    if (dataBase == null) {
                        dataBase = new JDBCDatabaseConnection();
                        dbtd.setDatabase(dataBase);
                    }
                    JDBCDatabaseConnection jdbcDatabase = (JDBCDatabaseConnection) dataBase;

                    String attrTmp = null;
                    if ((attrTmp = BaseUtils.getAttrValue(tempElement, "driver")) != null) {
                        jdbcDatabase.setDriver(attrTmp);
                    }

                    if ((attrTmp = BaseUtils.getAttrValue(tempElement, "url")) != null) {
                        jdbcDatabase.setURL(attrTmp);
                    }

                    if ((attrTmp = BaseUtils.getAttrValue(tempElement, "user")) != null) {
                        jdbcDatabase.setUser(attrTmp);
                    }

                    if ((attrTmp = BaseUtils.getAttrValue(tempElement, "password")) != null) {
                        // The stored password value is passed through
                        // ReportXMLUtils.unPasswordString before it is set on the connection.
                        jdbcDatabase.setPassword(ReportXMLUtils.unPasswordString(attrTmp));
                    }

                    if ((attrTmp = BaseUtils.getAttrValue(tempElement, "originalCharsetNamee")) != null) {
                        jdbcDatabase.setOriginalCharsetName(attrTmp);
                    }

                    if ((attrTmp = BaseUtils.getAttrValue(tempElement, "newCharsetName")) != null) {
                        jdbcDatabase.setNewCharsetName(attrTmp);
                    }

                } else if (tagName.equals("Query")) {
                    String query = null;
                    // The query is the element's text value; when that value is absent the query
                    // is left as it was.
                    if ((query = BaseUtils.getElementValue(tempElement)) != null) {
                        dbtd.setQuery(query);
                    }
                } else if ("Parameters".equals(tagName)) {
                    // Only direct Parameter children are collected here, and text and other nodes
                    // are skipped.
                    List<Parameter> tempList = new ArrayList<Parameter>();
                    NodeList listPara = tempElement.getChildNodes();
                    for (int j = 0; j < listPara.getLength(); j++) {
                        Node nodePara = listPara.item(j);
                        if (!(nodePara instanceof Element)) {
                            continue;
                        }
                        Element para = (Element) nodePara;
                        if ("Parameter".equals(para.getNodeName())) {
                            tempList.add(ReportXMLUtils.readParameter(para));

                        }
                    }

                    // An empty Parameters element leaves the table's parameters untouched instead
                    // of setting an empty array.
                    if (tempList.size() > 0) {
                        Parameter[] parameters = new Parameter[tempList.size()];
                        tempList.toArray(parameters);

                        dbtd.setParameters(parameters);
                    }

                }
            }
        }
        return new NO(no, dbtd);
    }

    /**
     * Only the Attributes element matters here: its name becomes the NO name and its className
     * goes to the ClassTableData. Every other child is ignored.
     */
    private static NO readNamedClassDatasource_2006_02(Element element) {

        String no = null;
        ClassTableData ctd = new ClassTableData();

        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node instanceof Element) {
                Element tempElement = (Element) node;
                String tagName = tempElement.getTagName();
                if (tagName.equals("Attributes")) {
                    String namedClassDatasourceName = null;
                    if ((namedClassDatasourceName = BaseUtils.getAttrValue(tempElement, "name")) != null) {
                        no = namedClassDatasourceName;
                    }

                    String className = null;
                    if ((className = BaseUtils.getAttrValue(tempElement, "className")) != null) {
                        ctd.setClassName(className);
                    }
                }
            }

        }
        return new NO(no, ctd);
    }

}
