/*
 * Holds one condition of a SQL clause: an optional joining word (append), a left operand, an
 * operator and a right side that is either a Parameter or a plain value. toString joins these into
 * SQL text, and the query processor combines several conditions into a clause. readXML and
 * writeXML keep the three strings as attributes and the right side as a child element.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SQLQueryCondition implements XMLable {

    // APPEND如果为null标志其为第一块
    private String append;
    private String left;
    private String operator;
    // right为参数或者是对象。
    private Object right;

    /**
     * Defaults: no append, empty left, "=" operator and a new Parameter named by the localized
     * text for "Parameter". readXML starts from these, so any attribute missing from the XML keeps
     * its default.
     */
    public SQLQueryCondition() {
        this(null, "", "=", new Parameter(Inter.getLocText("Parameter")));
    }

    public SQLQueryCondition(String left, String operator, Object right) {
        this(null, left, operator, right);
    }

    /**
     * No value is checked here, so null left or operator are stored as given.
     */
    public SQLQueryCondition(String append, String left, String operator, Object right) {
        this.left = left;
        this.right = right;
        this.append = append;
        this.operator = operator;
    }

    public String getAppend() {
        return append;
    }

    public void setAppend(String append) {
        this.append = append;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String l) {
        this.left = l;
    }

    public Object getRight() {
        return right;
    }

    public void setRight(Object r) {
        this.right = r;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String o) {
        this.operator = o;
    }

    /**
     * 从xml读入变量定义
     *
     * @param element XML元素
     */
    public void readXML(Element element) {

    	String append;
    	// Each attribute is set only when present, so a missing one never clears the current
    	// value.
    	if ((append = BaseUtils.getAttrValue(element, "append")) != null) {
    		this.setAppend(append);
    	}
    	    
    	String left;
    	if ((left = BaseUtils.getAttrValue(element, "left")) != null) {
    		this.setLeft(left);
    	}
    	
    	String op;
    	if ((op = BaseUtils.getAttrValue(element, "op")) != null) {
    		this.setOperator(op);
    	}

    	NodeList children = element.getChildNodes();
    	
        // A Parameter child becomes a Parameter right side, and an Object or O child becomes a
        // plain value. If several appear, the last one wins.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element firstElement = (Element) child;
                String firstElementTagName = firstElement.getNodeName();
                if ("Parameter".equals(firstElementTagName)) {
                    this.setRight(ReportXMLUtils.readParameter(firstElement));
                }else if ("Object".equals(firstElementTagName) || "O".equals(firstElementTagName)) {
                    this.setRight(ReportXMLUtils.readObject(firstElement));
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
    	writer.print("<SQLQueryCondition ");
    	// Null attributes are left out, which makes readXML keep its defaults for them on the way
    	// back in.
    	if(this.append != null){
    		writer.print("append=\"" + BaseXMLUtils.xmlAttrEncode(this.getAppend()) + "\" ");
    	}
    	if (this.left != null) {
    		writer.print("left=\"" + BaseXMLUtils.xmlAttrEncode(this.getLeft()) + "\" ");
         }
        if (this.operator != null) {
        	writer.print("op=\"" + BaseXMLUtils.xmlAttrEncode(this.getOperator()) + "\" ");
        }
        writer.println(">");
        
             
        Object obj = this.getRight();
        // The right side is written the same way readXML reads it, so Parameter and plain values
        // survive a round trip.
        if (obj instanceof Parameter) {
            ReportXMLUtils.writeParameter(writer, (Parameter) obj);
        } else {
            ReportXMLUtils.writeObject(writer, obj);
        }

        writer.println("</SQLQueryCondition>");
    }

    /**
     * Object.clone copies fields by reference, so a clone shares the same right-side object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * EXISTS and NOT EXISTS leave out the left operand. For example, append "AND", left "a",
     * operator "=" and right 5 give "AND a = 5". With a null append, the leading word and its
     * space are dropped.
     */
    public String toString() {
    	if (operator.equals("EXISTS") || operator.equals("NOT EXISTS")) {
    		return (this.append != null ? this.append + " " : "") +
	           this.operator + " " + this.right;
    	} else {
        return (this.append != null ? this.append + " " : "") +
               this.left + " " + this.operator + " " + this.right;
    	}
    }
}
