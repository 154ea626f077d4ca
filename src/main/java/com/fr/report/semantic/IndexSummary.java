/*
 * One summary item: which wizard element to summarize and which aggregate function to apply,
 * persisted as two attributes of a single IndexSummaryAttr element.
 */
package com.fr.report.semantic;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IndexSummary implements Serializable , Cloneable {
    /**
     * Position of the summarized element in the wizard element list; GroupWizardRpt maps it to a
     * report column with indexOfGroupList.
     */
    private int index;
    // 1 SUM, 2 COUNT, 3 AVERAGE, 4 MAX, 5 MIN
    private int functionIndex = 1;
    /**
     * Defaults to element 0 with function 1.
     */
    public IndexSummary() {
        this(0);
    }
    public IndexSummary(int index) {
        this(index, 1);
    }
    public IndexSummary(int index, int functionIndex) {
        this.index = index;
        this.functionIndex = functionIndex;
    }
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public int getFunctionIndex() {
        return functionIndex;
    }
    public void setFunctionIndex(int functionIndex) {
        this.functionIndex = functionIndex;
    }
    /**
     * Absent attributes leave the current values, and other child tags are ignored. A non-numeric
     * value makes Integer.parseInt throw NumberFormatException.
     */
    public void readXML(Element ele) {
        NodeList children = ele.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element)node;
            if ("IndexSummaryAttr".equals(child.getTagName())) {
                String indexStr      = null;
                String functionIndex = null;
                if ((indexStr = BaseUtils.getAttrValue(child, "index")) != null)
                    setIndex(Integer.parseInt(indexStr));
                if ((functionIndex = BaseUtils.getAttrValue(child, "functionIndex")) != null)
                    setFunctionIndex(Integer.parseInt(functionIndex));
            }
        }
    }
    public void writeXML(PrintWriter writer) {
        writer.println("<IndexSummaryAttr " +
            "index=\"" + getIndex() + "\" " +
            "functionIndex=\"" + getFunctionIndex() + "\" />");
    }
    /**
     * Both fields are primitives, so the shallow copy from super.clone is independent of the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
