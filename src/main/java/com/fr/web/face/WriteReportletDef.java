/*
 * Describes a node that opens a reportlet for writing: it holds one ReportletInfo, turns it into a
 * report server address, and reads, writes and clones it after the parent AbstractNodeDef has
 * handled its own part.
 */
package com.fr.web.face;

import com.fr.base.CodeUtils;
import com.fr.report.parameter.Parameter;
import com.fr.web.schedule.ReportletInfo;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 写报表节点描述符
 *
 */
public class WriteReportletDef extends AbstractNodeDef {
	
	/**
	 * Null until set or read from XML; while null, createURI returns an empty string and writeXML
	 * emits no ReportletInfo element.
	 */
	private ReportletInfo reportletInfo;

	public ReportletInfo getReportletInfo() {
		return reportletInfo;
	}
	
	public void setReportletInfo(ReportletInfo reportletInfo) {
		this.reportletInfo = reportletInfo;
	}
	
	public String createURI(HttpServletRequest req) {
		if (reportletInfo == null) return "";
		StringBuffer sb = new StringBuffer();
		sb.append("ReportServer").append("?op=write");
		// The path, and below each parameter name and value, are encoded one by one before the
		// whole string passes through cjkEncode; for path p and one parameter n with value v, the
		// text before that last step is ReportServer?op=write&reportlet=p&n=v, with p, n and v in
		// encoded form.
		sb.append("&reportlet=").append(CodeUtils.encodeURIComponent(reportletInfo.getReporletPath()));
        int pCnt = reportletInfo.getParameterCount();
        if (pCnt > 0) {
            for (int i = 0; i < pCnt; i++) {
                sb.append("&");
                Parameter p = reportletInfo.getParameter(i);
                if (p.getValue() != null) {
                    sb.append(CodeUtils.encodeURIComponent(p.getName())).append("=")
                    	.append(CodeUtils.encodeURIComponent(p.valueToString()));
                }
            }
        }
        return CodeUtils.cjkEncode(sb.toString());
	}
	
	/**
     * 读入XML.
     *
     * @param parent XML元素
     */
    public void readXML(Element parent) {
    	super.readXML(parent);
    	NodeList nodes = parent.getChildNodes();
    	for (int i = 0, size = nodes.getLength(); i < size; i++) {
    		Node child = nodes.item(i);
    		if (child instanceof Element) {
    			Element c = (Element)child;
    			String tagName = c.getTagName();
    			// If several ReportletInfo children appear, each replaces the previous one, so the
    			// last one wins.
    			if ("ReportletInfo".equals(tagName)) {
    				ReportletInfo reportletInfo = new ReportletInfo();
    				reportletInfo.readXML(c);
    				setReportletInfo(reportletInfo);
    			}
    		}
    	}
    }

    /**
     * 将本对象写成XML
     *
     * @param writer XML输出流
     */
    public void writeXML(PrintWriter writer) {
    	super.writeXML(writer);
    	if (getReportletInfo() != null) {
    		getReportletInfo().writeXML(writer);
    	}
    }
	
	/**
	 * The copy gets its own ReportletInfo, with each parameter cloned, so editing one node's
	 * reportlet leaves the other's.
	 */
	public Object clone() throws CloneNotSupportedException {
		WriteReportletDef cloned = (WriteReportletDef) super.clone();
		if (reportletInfo != null) {
			cloned.setReportletInfo((ReportletInfo) reportletInfo.clone());
		}
		return cloned;
	}
}
