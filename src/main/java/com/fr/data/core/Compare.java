package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.core.FArray;
import com.fr.report.script.Primitive;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An operator and the value to compare with, e.g. "> 3". The operator codes are those of
 * ReportCoreConstants.getOperatorString: 0 equals, 1 not equal, 2 greater, 3 greater or equal,
 * 4 less, 5 less or equal, 6/7 (not) begins with, 8/9 (not) ends with, 10/11 (not) contains,
 * 12/13 (not) in.
 */
public class Compare implements Cloneable, Serializable {
    private int op;
    private Object value;

    public Compare(int op, Object value) {
        this.op = op;
        this.value = value;
    }

    public int getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Whether the given value stands in this relation to the compare value. Primitive.NULL counts
     * as null; text operators compare the values' strings; "in" takes an array, a collection, an
     * FArray or a comma separated text.
     */
    public boolean eval(Object obj) {
        Object v = value == Primitive.NULL ? null : value;
        if (obj == Primitive.NULL) {
            obj = null;
        }
        String s = obj == null ? "" : obj.toString();
        String vs = v == null ? "" : v.toString();
        switch (op) {
            case 0:
                return ComparatorUtils.equals(obj, v);
            case 1:
                return !ComparatorUtils.equals(obj, v);
            case 2:
                return ComparatorUtils.compare(obj, v) > 0;
            case 3:
                return ComparatorUtils.compare(obj, v) >= 0;
            case 4:
                return ComparatorUtils.compare(obj, v) < 0;
            case 5:
                return ComparatorUtils.compare(obj, v) <= 0;
            case 6:
                return s.startsWith(vs);
            case 7:
                return !s.startsWith(vs);
            case 8:
                return s.endsWith(vs);
            case 9:
                return !s.endsWith(vs);
            case 10:
                return s.indexOf(vs) >= 0;
            case 11:
                return s.indexOf(vs) < 0;
            case 12:
                return isIn(obj, v);
            case 13:
                return !isIn(obj, v);
            default:
                return false;
        }
    }

    private static boolean isIn(Object obj, Object v) {
        Collection c;
        if (v instanceof Collection) {
            c = (Collection) v;
        } else if (v instanceof FArray) {
            c = ((FArray) v).toList();
        } else if (v instanceof Object[]) {
            c = Arrays.asList((Object[]) v);
        } else {
            c = Arrays.asList((v == null ? "" : v.toString()).split(","));
        }
        for (java.util.Iterator it = c.iterator(); it.hasNext();) {
            if (ComparatorUtils.equals(obj, it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the op attribute and the value from the O (or Object) child.
     */
    public void readXML(Element element) {
        String opValue = BaseUtils.getAttrValue(element, "op");
        if (opValue != null) {
            op = Integer.parseInt(opValue);
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && ("O".equals(node.getNodeName()) || "Object".equals(node.getNodeName()))) {
                value = ReportXMLUtils.readObject((Element) node);
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<Compare op=\"" + op + "\">");
        ReportXMLUtils.writeObject(writer, value);
        writer.println("</Compare>");
    }

    public boolean equals(Object obj) {
        return obj instanceof Compare && ((Compare) obj).op == op
                && ComparatorUtils.equals(((Compare) obj).value, value);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
