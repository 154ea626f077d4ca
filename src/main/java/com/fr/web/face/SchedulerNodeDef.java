/*
 * Node definition that points at a scheduler task and action. It adds taskName and actionName,
 * read from and written to a ScheduleAttributes element after the base name and role elements.
 * From these it builds a relative ReportServer schedule URI.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 调度器节点定义
 *
 */
public class SchedulerNodeDef extends AbstractNodeDef {

    /**
     * 任务名
     */
    private String taskName = null;

    /**
     * 动作名
     */
    private String actionName = null;

    public SchedulerNodeDef() {
        super();
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String createURI(HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();
        // The request argument is not used. For task t1 and action a1 the result has the shape
        // ReportServer?op=schedule&task=<cjkEncode of t1>&action=<cjkEncode of a1>.
        sb.append("ReportServer").append("?");
        sb.append("op=schedule").append("&").append("task=").append(CodeUtils.cjkEncode(getTaskName()));
        sb.append("&").append("action=").append(CodeUtils.cjkEncode(getActionName()));

        return sb.toString();
    }

    /**
     * 读取
     */
    public void readXML(Element parent) {
        // The base class reads Attributes and RoleNames first; this loop scans the same children
        // again and acts only on ScheduleAttributes.
        super.readXML(parent);

        NodeList children = parent.getChildNodes();

        int length = children.getLength();
        for (int i = 0; i < length; i++) {
            Node child = children.item(i);

            if (child instanceof Element) {
                Element ele = (Element) child;
                String tagName = ele.getTagName();

                if ("ScheduleAttributes".equals(tagName)) {
                    String value;
                    // A missing attribute leaves the field as it was, null by default.
                    if ((value = BaseUtils.getAttrValue(ele, "taskName")) != null) {
                        setTaskName(value);
                    }
                    if ((value = BaseUtils.getAttrValue(ele, "actionName")) != null) {
                        setActionName(value);
                    }
                }
            }
        }
    }

    /**
     * 写入
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        // ScheduleAttributes is always written, with null fields left out, so reading the output
        // back leaves those fields null.
        writer.print("<ScheduleAttributes");
        if (getTaskName() != null) {
            writer.print(" taskName=\"" + BaseXMLUtils.xmlAttrEncode(getTaskName()) + "\"");
        }
        if (getActionName() != null) {
            writer.print(" actionName=\"" + BaseXMLUtils.xmlAttrEncode(getActionName()) + "\"");
        }
        writer.print(" />");
    }

    /**
     * Strings are immutable, so the copy needs no more than AbstractNodeDef's clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
