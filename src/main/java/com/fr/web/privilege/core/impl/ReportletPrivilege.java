/*
 * Extends Privilege with a type string and an ordered list of reportlet paths. In XML these are
 * stored as an Attributes element with a type attribute and one Reportlet element with a path
 * attribute per path. Both readXML and writeXML let the base Privilege handle its own content
 * first and then handle these elements.
 */
package com.fr.web.privilege.core.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.web.privilege.Privilege;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportletPrivilege extends Privilege {

    private String type;

    /**
     * A raw list of path strings in insertion order, with duplicates kept. readXML appends without
     * clearing it, so call clearAllReportlets first to replace the list rather than extend it.
     */
    private List reportletList = new ArrayList();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addReportlet(String reportletPath) {
        reportletList.add(reportletPath);
    }

    public int getReportletCount() {
        return reportletList.size();
    }

    /**
     * The index must be between 0 and getReportletCount() - 1; otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    public String getReportlet(int index) {
        return (String) reportletList.get(index);
    }

    public void readXML(Element ele) {
        super.readXML(ele);

        NodeList children = ele.getChildNodes();
        for (int i = 0, len = children.getLength(); i < len; i++) {
            Node child = children.item(i);
            if (!(child instanceof Element)) {
                continue;
            }
            Element cele = (Element)child;

            String name = cele.getTagName();
            if ("Attributes".equals(name)) { //$NON-NLS-1$
                String attr = BaseUtils.getAttrValue(cele, "type");
                if (attr != null) {
                    this.setType(attr);
                }
            } else if ("Reportlet".equals(name)) {
                String attr = BaseUtils.getAttrValue(cele, "path");
                if (attr != null) {
                    this.addReportlet(attr);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        // The Attributes element is always written, before any Reportlet lines, and each path
        // below is passed through xmlAttrEncode.
        writer.println("<Attributes type=\"" + getType() + "\" />");
        if (reportletList != null && reportletList.size() > 0) {
            for (int i = 0, len = reportletList.size(); i < len; i++) {
                writer.println("<Reportlet path=\"" + BaseXMLUtils.xmlAttrEncode(reportletList.get(i).toString()) + "\" />");
            }
        }
    }

    public void clearAllReportlets() {
        reportletList.clear();
    }
}
