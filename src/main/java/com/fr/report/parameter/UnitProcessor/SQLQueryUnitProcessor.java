/*
 * Builds one SQL clause, WHERE by default, from an ordered list of conditions and a map of
 * parameter values. process replaces each Parameter right side with its looked-up value and skips
 * conditions whose value is null or blank. It writes the clause keyword once, before the first
 * kept condition, and drops that condition's joining word. getParameters lists the Parameters the
 * conditions need, and readXML and writeXML keep the query type and condition list.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.base.XMLable;
import com.fr.data.core.db.dml.Where;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//SQL查询的特殊情况。
public class SQLQueryUnitProcessor extends AbstractUnitProcessor implements XMLable {

    public final static String SELECT = "SELECT";

    public final static String FROM = "FROM";

    public final static String WHERE = "WHERE";

    public final static String GROUP_BY = "Group BY";

    public final static String HAVING = "HAVING";

    public final static String ORDER_BY = "ORDER BY";

    public static final String AND = "AND";

    public static final String OR = "OR";

    /**
     * The default matches the writeXML rule, which leaves out the QueryType element for WHERE, so
     * a clause without that element reads back as WHERE.
     */
    private String queryType = WHERE;

    // List of sqlqueryconditon.
    private List conditionList = new ArrayList();

    /**
     * Example: conditions (null, "a", "=", p1 of type 0) and ("AND", "flag", "=", p2 of another
     * type), with p1 mapped to x'y and p2 to true. The first is quoted with its quote doubled,
     * giving " WHERE a = 'x''y'". The second stays unquoted because "true" counts as boolean,
     * giving " WHERE a = 'x''y' AND flag = true". If every condition is skipped, the result is a
     * single space.
     */
    public Object process(Map dataMapper) {
        String sql = " ";
        boolean modified = false;
        for (int i = 0; i < conditionList.size(); i++) {
            SQLQueryCondition qc = (SQLQueryCondition) conditionList.get(i);
            // Right sides that are not Parameters go into the text as they are, through their
            // toString.
            if (qc.getRight() instanceof Parameter) {
                Object v = dataMapper.get(((Parameter) qc.getRight()).getName());
                if (v == null || v.toString().trim().length() == 0) {
                    continue;
                }
                // 字符串类型的参数及不是数值或布尔值的值加上引号，并转义其中的单引号
                if (((Parameter) qc.getRight()).getType() == 0 || !isNumberOrBoolean(v.toString().trim())) {
                    v = "'" + v.toString().replace("'", "''") + "'";
                }
                qc = new SQLQueryCondition(qc.getAppend(), qc.getLeft(), qc.getOperator(), v);
            }
            // The keyword goes in front of the first condition actually kept, not the first in the
            // list. Without dropping its append, a skipped first condition would leave the clause
            // starting with AND or OR.
            if (!modified) {
                sql += this.queryType;
                //去除第一个
                qc = new SQLQueryCondition(null, qc.getLeft(), qc.getOperator(), qc.getRight());
                modified = true;
            }
            sql += (" " + qc);
        }
        return sql;
    }

    private static boolean isNumberOrBoolean(String s) {
        return "true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s) || Where.isNumericLiteral(s);
    }

    public String getQueryType() {
        return this.queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public List getConditionList() {
        return this.conditionList;
    }

    public void setConditionList(List conditionList) {
        this.conditionList = conditionList;
    }

    /**
     * Parameters are collected in list order. A Parameter used by two conditions appears twice.
     */
    public Parameter[] getParameters() {
        List plist = new ArrayList();
        for (int i = 0; i < conditionList.size(); i++) {
            SQLQueryCondition qc = (SQLQueryCondition) conditionList.get(i);
            Object value = qc.getRight();
            if (value instanceof Parameter) {
                plist.add(value);
            }
        }
        return (Parameter[]) plist.toArray(new Parameter[plist.size()]);
    }

    /**
     * 从xml读入变量定义
     *
     * @param element XML元素
     */
    public void readXML(Element element) {
        // Conditions are added to the current list, which is not cleared, so reading into a
        // processor that already has conditions keeps the earlier ones.
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element firstElement = (Element) child;
                if (firstElement.getTagName().equals("QueryType")) {
                    this.queryType = firstElement.getAttribute("value");
                }
                if (firstElement.getTagName().equals("SQLConditionList")) {
                    NodeList list = firstElement.getChildNodes();
                    for (int j = 0; j < list.getLength(); j++) {
                        Node qcNode = list.item(j);
                        if (qcNode instanceof Element) {
                            Element node = (Element) qcNode;
                            // Each condition starts from the SQLQueryCondition defaults before its
                            // own XML is applied.
                            if (node.getTagName().equals("SQLQueryCondition")) {
                                SQLQueryCondition qc = new SQLQueryCondition();
                                qc.readXML(node);
                                conditionList.add(qc);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 转变成xml.
     *
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {
        if (!WHERE.equals(queryType)) {
            writer.println("<QueryType value=\"" + queryType + "\"/>");
        }
        // An empty condition list writes no SQLConditionList element, and reading that back leaves
        // the list empty.
        if (conditionList.size() > 0) {
            writer.println("<SQLConditionList>");
            for (int i = 0; i < conditionList.size(); i++) {
            	  SQLQueryCondition sqc = (SQLQueryCondition)conditionList.get(i);               
                sqc.writeXML(writer);
            }
            writer.println("</SQLConditionList>");
        }
    }

}
