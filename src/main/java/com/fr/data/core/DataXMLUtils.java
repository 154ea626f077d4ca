/*
 * Converts data-layer objects (connections, table data, dictionaries, comparators and conditions)
 * to and from XML. Each reader takes the element's class attribute and maps known class-name
 * suffixes to concrete types. Other names are loaded reflectively, and the new instance then reads
 * the rest of the same element. Each writer emits a wrapper tag whose class attribute is the
 * object's runtime class name and lets the object write the body, so the matching reader can
 * rebuild it. Older formats, such as legacy dictionary names and old line-join conditions, are
 * translated into current types.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.ClassComparator;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.JoinCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.define.SelectionColumn;
import com.fr.data.impl.C3P0Database;
import com.fr.data.impl.Connection;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.DirectoryConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.JNDIDatabaseConnection;
import com.fr.data.impl.LogTableData;
import com.fr.data.impl.MapDictionary;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.NameDictionary;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.ProxoolDatabase;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.report.cellElement.Formula;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.util.Comparator;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
public class DataXMLUtils{
	private DataXMLUtils(){}
    /**
     * Moves a stored function class name into the current package in two chained steps, so both
     * older prefixes end up in the same place: "com.fr.data.function.X" becomes
     * "com.fr.data.impl.function.X" and then "com.fr.data.util.function.X". Names without either
     * prefix pass through unchanged.
     */
    public static DataFunction readXMLDataFunction(String class_name){
        String name= Utils.replaceAllString(class_name, "com.fr.data.function","com.fr.data.impl.function");
        name= Utils.replaceAllString(name, "com.fr.data.impl.function", "com.fr.data.util.function");
        try{
            // Any failure to load, instantiate or cast the class is logged and falls through to a
            // NoneFunction, so this method never returns null.
            return (DataFunction) FRCoreContext.classForName(name).newInstance();
        } catch (Exception ex){
            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
        }
        return new NoneFunction();
    }
    /**
     * Returns null when the element has no class attribute or when reflective loading fails. Known
     * types are matched with endsWith, so any package prefix works; for example,
     * "a.b.JDBCDatabase" yields a JDBCDatabaseConnection.
     */
    public static Connection readXMLConnection(Element elem){
        Connection lite = null;
        String class_name;
        if ((class_name = BaseUtils.getAttrValue(elem, "class")) != null){
            if (class_name.endsWith(".JDBCDatabase")){
                lite = new JDBCDatabaseConnection();
            } else if (class_name.endsWith(".JNDIDatabase")){
                lite = new JNDIDatabaseConnection();
            } else if (class_name.endsWith(".C3P0Database")){
            	lite = new C3P0Database();
            } else if (class_name.endsWith(".ProxoolDatabase")){
            	lite = new ProxoolDatabase();
            } else if (class_name.endsWith(".NameDatabase")){
                lite = new NameDatabaseConnection();
            } else if (class_name.endsWith(".DirectoryConnection") || class_name.endsWith(".TextDatasource")){
            	//DirectoryConnection和TextDatasource都读为DirectoryConnection
                lite = new DirectoryConnection();
            } else{
                try{
                    // Unknown names must be fully qualified, loadable classes with a no-argument
                    // constructor that implement Connection; otherwise the error is logged and
                    // lite stays null.
                    lite = (Connection) FRCoreContext.classForName(class_name).newInstance();
                } catch (Exception ex){
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
            // The instance reads its own attributes and children from the same element that
            // carried the class attribute.
            if (lite != null){
            	lite.readXML(elem);
            }
        }
        return lite;
    }
    public static void writeXMLConnection(PrintWriter writer, Connection connection){
        writeXMLConnection(writer,connection,null);
    }

    /**
     * Writes <Connection name="..." class="...">body</Connection>. The name is attribute-escaped,
     * while the class name is printed as is. A null connection writes nothing, and the closing tag
     * is printed without a trailing newline.
     */
    public static void writeXMLConnection(PrintWriter writer, Connection connection, String name){
        if (connection == null){
            return;
        }
        writer.print("<Connection");
        if (name != null){
            writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"");
        }
        writer.print(" class=\"");
        // The full runtime class name lets readXMLConnection resolve it, either by suffix or
        // reflectively.
        writer.print(connection.getClass().getName());
        writer.println("\">");
        connection.writeXML(writer);
        writer.print("</Connection>");

    }
    /**
     * Works like readXMLConnection. The legacy names ".JDBCTableData" and the bare "JDBCTableData"
     * also map to DBTableData. It returns null when there is no class attribute or loading fails.
     */
    public static TableData readXMLTableData(Element elem){
        TableData td = null;
        String class_name;
        if ((class_name = BaseUtils.getAttrValue(elem, "class")) != null){
            if (class_name.endsWith(".DBTableData") ||class_name.endsWith(".JDBCTableData") || class_name.equals("JDBCTableData")){
	            td = new DBTableData();
            } else if (class_name.endsWith(".LogTableData")){
	            td = new LogTableData();
            } else if (class_name.endsWith(".EmbeddedTableData")){
	            td = new EmbeddedTableData();
            }else if (class_name.endsWith(".NameTableData")){
	            td = new NameTableData();
            }else{
                try{
                    td = (TableData) FRCoreContext.classForName(class_name).newInstance();
                } catch (Exception ex){
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
            if (td != null){
                td.readXML(elem);
            }
        }
        return td;
    }
    public static void writeXMLTableData(PrintWriter writer, TableData tableData){
        writeXMLTableData(writer, tableData, null);
    }	

    /**
     * Same layout as writeXMLConnection, but with a <TableData> tag, and the closing tag ends with
     * a newline.
     */
    public static void writeXMLTableData(PrintWriter writer, TableData tableData, String name){
        if (tableData == null){
            return;
        }
        writer.print("<TableData");
        if (name != null){
            writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"");
        }
        writer.print(" class=\"");
        writer.print(tableData.getClass().getName());
        writer.println("\">");
        tableData.writeXML(writer);
        writer.println("</TableData>");
    }
    /**
     * Reads the <Dictionary> form written by writeXMLDictionary. It returns null when there is no
     * class attribute or the reflective load fails.
     */
    public static Dictionary readXMLDictionary(Element elem){
        Dictionary dictionary = null;
        String class_name;
        if ((class_name = BaseUtils.getAttrValue(elem, "class")) != null){
            if (class_name.endsWith(".TableDataDictionary")){
                dictionary = new TableDataDictionary();
            } else if (class_name.endsWith(".DatabaseDictionary")){
                dictionary = new DatabaseDictionary();
            } else if (class_name.endsWith(".MapDictionary")){
                dictionary = new MapDictionary();
            } else if (class_name.endsWith(".NameDictionary")){
                dictionary = new NameDictionary();
            } else if (class_name.endsWith(".CustomDictionary")){
            	dictionary = new CustomDictionary();
            } else{
                try{
                    dictionary = (Dictionary) FRCoreContext.classForName(class_name).newInstance();
                } catch (Exception ex){
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
            if (dictionary != null){
                dictionary.readXML(elem);
            }
        }
        return dictionary;
    }
    public static void writeXMLDictionary(PrintWriter writer,Dictionary dictionary){
        writeXMLDictionary(writer,dictionary,null);
    }

    /**
     * Writes nothing for a null dictionary; otherwise it writes <Dictionary name class> around the
     * dictionary's own XML.
     */
    public static void writeXMLDictionary(PrintWriter writer,Dictionary dictionary,String name){
        if (dictionary == null){
            return;
        }
        writer.print("<Dictionary");
        if (name != null){
            writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"");
        }
        writer.print(" class=\"");
        writer.print(dictionary.getClass().getName());
        writer.println("\">");
        dictionary.writeXML(writer);
        writer.println("</Dictionary>");
    }
    /**
     * Reads the older <Dict> form and maps legacy names onto current dictionary types; for
     * example, ".SimpleDBMap" becomes a DatabaseDictionary and ".ListMap" becomes a
     * CustomDictionary. Unlike readXMLDictionary, a failed reflective load falls back to a
     * MapDictionary instead of leaving the result null.
     */
    public static Dictionary readDictionary(Element elem){
        Dictionary dict = null;
        String class_name;
        if ((class_name = BaseUtils.getAttrValue(elem, "class")) != null){
            if (class_name.endsWith(".DBDict") || class_name.endsWith(".DBMap") ||
            class_name.endsWith(".JDBCMap") || class_name.endsWith(".SimpleDBMap")){
                dict = new DatabaseDictionary();
            } else if (class_name.endsWith(".CustomDictionary") || class_name.endsWith(".CustomDict") ||
                    class_name.endsWith(".CustomMap") || class_name.endsWith(".ListMap")){
                dict = new CustomDictionary();
            } else if (class_name.endsWith(".TableDataDict") || class_name.endsWith(".TableDataMap")){
                dict = new TableDataDictionary();
            } else if (class_name.endsWith(".NameDict") || class_name.endsWith(".NameMap")){
                dict = new NameDictionary();
            } else{
                try{
                    dict = (Dictionary) FRCoreContext.classForName(class_name).newInstance();
                } catch (Exception ex){
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                    dict = new MapDictionary();
                }
            }
            // readXML is called without a null check; this relies on the MapDictionary fallback in
            // the catch block.
            dict.readXML(elem);
        }
        return dict;
    }
    public static void writeDictionary(PrintWriter writer,Dictionary dictionary){
        writeDictionary(writer,dictionary,null);
    }

    /**
     * Requires a non-null dictionary, because getClass is called with no early return. It writes
     * the <Dict> tag that readDictionary reads back, without a trailing newline.
     */
    public static void writeDictionary(PrintWriter writer,Dictionary dictionary,String name){
        writer.print("<Dict");
        if (name != null){
            writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"");
        }
        writer.print(" class=\"");
        writer.print(dictionary.getClass().getName());
        writer.println("\">");
        dictionary.writeXML(writer);
        writer.print("</Dict>");
    }
    /**
     * ClassComparator is the only built-in type. Other names are loaded reflectively, and a
     * failure leaves the result null.
     */
    public static Comparator readXMLComparator(Element elem){
        Comparator comparator = null;
        String cls_name;
        if ((cls_name = BaseUtils.getAttrValue(elem, "class")) != null){
            if (cls_name.endsWith(".ClassComparator")){
                comparator = new ClassComparator();
            } else{
                try{
                    comparator = (Comparator) FRCoreContext.classForName(cls_name).newInstance();
                } catch (Exception ex){
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
            // State is read only for XMLable comparators; plain comparators keep their no-argument
            // state. instanceof is false for null, so a failed load skips this step.
            if (comparator instanceof XMLable){
                ((XMLable)comparator).readXML(elem);
            }
        }
        return comparator;
    }
    /**
     * Non-XMLable comparators produce an empty <Comparator class="..."></Comparator>, which
     * readXMLComparator rebuilds through the no-argument constructor. No newlines are printed.
     */
    public static void writeXMLComparator(PrintWriter writer,Comparator comparator){
        if (comparator == null)
            return;
        writer.print("<Comparator");
        writer.print(" class=\"");
        writer.print(comparator.getClass().getName());
        writer.print("\">");
        if (comparator instanceof XMLable){
            ((XMLable)comparator).writeXML(writer);
        }
        writer.print("</Comparator>");
    }
    /**
     * A failed reflective load falls back to an empty ListCondition, so any element with a class
     * attribute yields a non-null condition. Without the attribute, the result is null.
     */
    public static Condition readXMLCondition(Element elem){
        Condition condition = null;
        String cls_name;
        if ((cls_name = BaseUtils.getAttrValue(elem, "class")) != null){
            if (cls_name.endsWith(".CommonCondition")){
                condition = new CommonCondition();
            } else if (cls_name.endsWith(".FormulaCondition")){
                condition = new FormulaCondition();
            } else if (cls_name.endsWith(".ListCondition")){
                condition = new ListCondition();
            } else if (cls_name.endsWith(".ObjectCondition")){
                condition = new ObjectCondition();
            } else{
                try{
                    condition = (Condition) FRCoreContext.classForName(cls_name).newInstance();
                } catch (Exception ex){
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                    condition = new ListCondition();
                }
            }
            // Only XMLable conditions get their state from the element.
            if (condition instanceof XMLable){
                ((XMLable)condition).readXML(elem);
            }
        }
        return condition;
    }
    /**
     * Writes nothing for null. The class attribute is the runtime class name, and the body is
     * written only for XMLable conditions.
     */
    public static void writeXMLCondition(PrintWriter writer,Condition condition){
        if (condition == null){
            return;
        }
        writer.print("<Condition class=\"" + condition.getClass().getName() + "\">");
        if (condition instanceof XMLable){
            ((XMLable)condition).writeXML(writer);
        }
        writer.println("</Condition>");
    }

    /**
     * Gathers every LineJoinCondition child of an old-format element, in document order, into one
     * ListCondition, with one JoinCondition per child. Text nodes and other child elements are
     * skipped.
     */
    public static Condition readOldLineJionConditionListToLiteCondition(Element child){
        ListCondition listCondition = new ListCondition();
        NodeList children = child.getChildNodes();

        for (int i = 0; i < children.getLength(); i++){
            Node node = children.item(i);
            if (!(node instanceof Element)){
                continue;
            }
            Element tmpChild = (Element) node;
            String nodeName = tmpChild.getNodeName();

            if ("LineJoinCondition".equals(nodeName)){
                listCondition.addJoinCondition(readOldLineJoinConditionToJoinCondition(tmpChild));
            }
        }

        // Returns null instead of an empty ListCondition when no LineJoinCondition children were
        // found.
        return listCondition.getJoinConditionCount() > 0 ? (Condition) listCondition : null;
    }

    /**
     * Turns one old LineJoinCondition element into a JoinCondition. It reads an optional integer
     * join attribute; a non-numeric value makes parseInt throw. It also reads three optional
     * children: SelectionColumn (by its name attribute), Condition (read as a Compare) and Formula
     * (its text). If a child kind repeats, the last one wins.
     */
    private static JoinCondition readOldLineJoinConditionToJoinCondition(Element elem){
        JoinCondition condition = new JoinCondition();

        String attr = null;
        if ((attr = BaseUtils.getAttrValue(elem, "join")) != null){
            condition.setJoin(Integer.parseInt(attr));
        }

        SelectionColumn col = null;
        Compare operator = null;
        Formula formula = null;

        NodeList children = elem.getChildNodes();
        for (int i = 0; i < children.getLength(); i++){
            Node node = children.item(i);

            if (!(node instanceof Element))
                continue;

            Element tmpChild = (Element) node;
            String nodeName = tmpChild.getNodeName();

            if (nodeName.equals("SelectionColumn")){
                String name = null;
                if ((name = BaseUtils.getAttrValue(tmpChild, "name")) != null){
                    col = new SelectionColumn(name);
                }
            } else if (nodeName.equals("Condition")){
                // Created with initial values and then handed the element to read itself.
                operator = new Compare(0, "");
                operator.readXML(tmpChild);
            } else if (nodeName.equals("Formula")){
                formula = new Formula(BaseUtils.getElementValue(tmpChild));
            }
        }

        String type = null;
        // A type of 1 wraps the Formula child in a FormulaCondition. Any other number, or a
        // missing type attribute, builds a CommonCondition from the column name (set only when a
        // SelectionColumn had a name) and the compare. Children that were absent leave formula or
        // compare null.
        if ((type = BaseUtils.getAttrValue(elem, "type")) != null){
            int conditionType = Integer.parseInt(type);
            if (conditionType == 1){
                FormulaCondition formulaCondition = new FormulaCondition();
                formulaCondition.setFormula(formula);
                condition.setCondition(formulaCondition);
            } else{
                CommonCondition commonCondition = new CommonCondition();
                if (col != null){
                    commonCondition.setColumnName(col.getName());
                }
                commonCondition.setCompare(operator);
                condition.setCondition(commonCondition);
            }
        } else{
            CommonCondition commonCondition = new CommonCondition();
            if (col != null){
                commonCondition.setColumnName(col.getName());
            }
            commonCondition.setCompare(operator);
            condition.setCondition(commonCondition);
        }

        return condition;
    }
}
