/*
 * Node definition that opens one or more reportlets, each a ReportletInfo with a path and its
 * parameters. readXML and writeXML add ReportletInfo elements after the base elements. createURI
 * turns the list into a ReportServer query: a single reportlet gets its parameters as separate
 * query parameters, while several reportlets are packed into one reportlets value.
 */
package com.fr.web.face;

import com.fr.base.CodeUtils;
import com.fr.report.parameter.Parameter;
import com.fr.web.schedule.ReportletInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewReportletDef extends AbstractNodeDef {

    /**
     * List order is the order of the ReportletInfo elements read and of the reportlets in the URI.
     */
    private List reportletInfoList = new ArrayList();

    public ViewReportletDef() {
        super();
    }

    public int getReportletInfoCount() {
        return reportletInfoList.size();
    }

    public ReportletInfo getReportletInfo(int index) {
        return (ReportletInfo) reportletInfoList.get(index);
    }

    public void addReportletInfo(ReportletInfo reportlet) {
        reportletInfoList.add(reportlet);
    }

    public void setReportletInfo(int index, ReportletInfo reportlet) {
        reportletInfoList.set(index, reportlet);
    }

    public void clearReportletInfos() {
        reportletInfoList.clear();
    }

    public String createURI(HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();
        int count = getReportletInfoCount();

        // With no reportlets nothing is appended, so the result carries no ReportServer path at
        // all.
        if (count > 0) {
            sb.append("ReportServer").append("?");

            // Example: one reportlet with path p and parameter area=east gives
            // ReportServer?reportlet=p&area=east, with the path, each name and each value passed
            // through encodeURIComponent.
            if (count == 1) {
                ReportletInfo reportletInfo = getReportletInfo(0);

                sb.append("reportlet=").append(CodeUtils.encodeURIComponent(reportletInfo.getReporletPath()));

                // 参数
                int parameterCount = reportletInfo.getParameterCount();

                if (parameterCount > 0) {
                    for (int i = 0; i < parameterCount; i++) {
                        sb.append("&");

                        Parameter parameter = reportletInfo.getParameter(i);

                        sb.append(CodeUtils.encodeURIComponent(parameter.getName()));
                        sb.append("=");
                        sb.append(CodeUtils.encodeURIComponent(parameter.valueToString()));
                    }
                }

            } else {
                // Example: p1 with x=1 followed by p2 gives
                // reportlets=({reportlet:p1,x:1},{reportlet:p2}). Commas separate the entries, and
                // also a path from its parameters; each path, name and value is component-encoded.
                sb.append("reportlets=");

                sb.append("(");
                for (int i = 0; i < count; i++) {
                    ReportletInfo reportletInfo = getReportletInfo(i);
                    if (i != 0) {
                        sb.append(",");
                    }

                    sb.append("{");
                    sb.append("reportlet:").append(CodeUtils.encodeURIComponent(reportletInfo.getReporletPath()));

                    // 参数
                    int parameterCount = reportletInfo.getParameterCount();

                    if (parameterCount > 0) {
                        for (int j = 0; j < parameterCount; j++) {
                            sb.append(",");

                            Parameter parameter = reportletInfo.getParameter(j);

                            sb.append(CodeUtils.encodeURIComponent(parameter.getName()));
                            sb.append(":");
                            sb.append(CodeUtils.encodeURIComponent(parameter.valueToString()));
                        }
                    }

                    sb.append("}");
                }
                sb.append(")");
            }
        }

        // The whole string is also passed through cjkEncode, after the parts were
        // component-encoded, so paths and values are encoded twice.
        return CodeUtils.cjkEncode(sb.toString());
    }

    /**
     * 读取
     */
    public void readXML(Element parent) {
        super.readXML(parent);

        NodeList children = parent.getChildNodes();

        int length = children.getLength();
        for (int i = 0; i < length; i++) {
            Node child = children.item(i);

            if (child instanceof Element) {
                Element ele = (Element) child;
                String tagName = ele.getTagName();

                // Each ReportletInfo is appended to the existing list, which is not cleared first.
                if ("ReportletInfo".equals(tagName)) {
                    ReportletInfo reportlet = new ReportletInfo();
                    reportlet.readXML(ele);
                    addReportletInfo(reportlet);
                }
            }
        }
    }

    /**
     * 写入
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        int count = getReportletInfoCount();
        for (int i = 0; i < count; i++) {
            ReportletInfo reportletInfo = getReportletInfo(i);
            reportletInfo.writeXML(writer);
        }
    }

    /**
     * The copy has its own list, with each ReportletInfo cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        ViewReportletDef cloned = (ViewReportletDef) super.clone();
        // A new list is needed because super.clone leaves the copy pointing at this object's list;
        // without it the two would share their reportlets.
        cloned.reportletInfoList = new ArrayList();
        for (int i = 0; i < getReportletInfoCount(); i++) {
            cloned.addReportletInfo((ReportletInfo) getReportletInfo(i).clone());
        }
        return cloned;
    }
}
