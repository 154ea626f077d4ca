/*
 * Marks one wizard element, by its position in the element list, as a group column and holds the
 * summaries shown under each of its groups. The XML methods store the position as an attribute of
 * an IndexGroupAttr element, followed by one IndexSummary element per summary. clone copies the
 * summary list, so edits to a copy do not reach the original.
 */
package com.fr.report.semantic;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IndexGroup implements Serializable , Cloneable {
    /**
     * Position in the report's wizard element list, not a report column.
     */
    private int index;
    private List indexSummaryList = new ArrayList();
    public IndexGroup() {
    }
    public IndexGroup(int index) {
        this.index = index;
    }
    public int getIndex() {
        return this.index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void addIndexSummary(IndexSummary is) {
        indexSummaryList.add(is);
    }
    public int getIndexSummaryCount() {
        return indexSummaryList.size();
    }
    public IndexSummary getIndexSummary(int i) {
        return (IndexSummary)indexSummaryList.get(i);
    }
    public void clearIndexSummarys() {
        indexSummaryList.clear();
    }
    /**
     * Summaries are cleared, but the index is kept when the attribute is absent. A non-numeric
     * value makes Integer.parseInt throw NumberFormatException.
     */
    public void readXML(Element ele) {
        indexSummaryList.clear();
        NodeList children = ele.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element)node;
            String ctn = child.getTagName();
            if ("IndexGroupAttr".equals(ctn)) {
                String indexStr = null;
                if ((indexStr = BaseUtils.getAttrValue(child, "index")) != null)
                    setIndex(Integer.parseInt(indexStr));
            } else if ("IndexSummary".equals(ctn)) {
                IndexSummary is = new IndexSummary();
                is.readXML(child);
                addIndexSummary(is);
            }
        }
    }
    public void writeXML(PrintWriter writer) {
        writer.println("<IndexGroupAttr index=\"" + getIndex() + "\" />");
        if (getIndexSummaryCount() > 0) {
            for (int j = 0; j < getIndexSummaryCount(); j++) {
                IndexSummary is = getIndexSummary(j);
                writer.println("<IndexSummary>");
                is.writeXML(writer);
                writer.println("</IndexSummary>");
            }
        }
    }
    /**
     * super.clone would share the list, so a new list is filled with clones of each summary.
     */
    public Object clone() throws CloneNotSupportedException {
        IndexGroup ig = (IndexGroup)super.clone();
        ig.indexSummaryList = new ArrayList();
        for (int i = 0, len = this.getIndexSummaryCount(); i < len; i++) {
            ig.indexSummaryList.add(this.getIndexSummary(i).clone());
        }
        return ig;
    }
}
