package com.fr.data.condition;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.DataXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One entry of a ListCondition: a condition and how it joins the entries before it (0 "and",
 * 1 "or").
 */
public class JoinCondition implements XMLable {
    private int join;
    private Condition condition;

    public JoinCondition() {
    }

    public JoinCondition(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public int getJoin() {
        return this.join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public Condition getCondition() {
        return this.condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public boolean equals(Object obj) {
        return obj instanceof JoinCondition && ((JoinCondition)obj).join == this.join
                && ComparatorUtils.equals(((JoinCondition)obj).condition, this.condition);
    }

    /**
     * Reads the join attribute and the Condition child of a JoinCondition element.
     */
    public void readXML(Element element) {
        String join = BaseUtils.getAttrValue(element, "join");
        if (join != null) {
            this.join = Integer.parseInt(join);
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && "Condition".equals(node.getNodeName())) {
                this.condition = DataXMLUtils.readXMLCondition((Element)node);
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<JoinCondition join=\"" + this.join + "\">");
        DataXMLUtils.writeXMLCondition(writer, this.condition);
        writer.println("</JoinCondition>");
    }

    /**
     * The condition is cloned too.
     */
    public Object clone() throws CloneNotSupportedException {
        JoinCondition jc = (JoinCondition)super.clone();
        if (this.condition != null) {
            jc.condition = (Condition)this.condition.clone();
        }
        return jc;
    }
}
