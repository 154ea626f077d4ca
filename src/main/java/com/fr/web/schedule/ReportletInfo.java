/*
 * Holds the reportlet path and the ordered Parameter list that a schedule action runs with, and
 * moves both to and from XML. readXML takes the reporletPath attribute and replaces the parameters
 * with those of a Parameters child element. writeXML emits a ReportletInfo element with the
 * encoded path, followed by the parameters written through ReportXMLUtils. clone gives the copy
 * its own list of cloned parameters, so edits to one side never reach the other.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ReportletInfo is for reportlet-based schedule job.
 */

public class ReportletInfo implements Serializable, Cloneable
{
    /**
     * Stays null until it is set or read; ViewReportScheduleAction.execute returns without doing
     * anything while it is null.
     */
    private String reporletPath = null;
    /**
     * Every element is cast to Parameter by getParameter, clone and writeXML, so only Parameter
     * instances may be added.
     */
    private List parameterList = new ArrayList();

    public ReportletInfo()
    {
    }

    public String getReporletPath()
    {
        return reporletPath;
    }

    public void setReporletPath(String reporletPath)
    {
        this.reporletPath = reporletPath;
    }

    public int getParameterCount()
    {
        return parameterList.size();
    }

    public Parameter getParameter(int index)
    {
        return (Parameter)parameterList.get(index);
    }

    public void addParameter(Parameter parameter)
    {
        parameterList.add(parameter);
    }

    public void setParameter(int index, Parameter parameter)
    {
        parameterList.set(index, parameter);
    }

    public void clearParameters()
    {
        parameterList.clear();
    }

    /**
     * The copy has its own parameter list, with each parameter cloned.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so both objects would share one list; the next line
        // replaces it before any cloned parameters are added.
        ReportletInfo cloned = (ReportletInfo)super.clone();
        cloned.parameterList = new ArrayList();
        for (int i = 0; i < getParameterCount(); i++)
        {
            cloned.addParameter((Parameter)getParameter(i).clone());
        }
        return cloned;
    }

    public void readXML(Element archive)
    {
        String reporletPath;
        // When the attribute is absent, the current path is kept rather than reset to null.
        if ((reporletPath = BaseUtils.getAttrValue(archive, "reporletPath")) != null)
            setReporletPath(reporletPath);

        // parameters
        NodeList nodeList = archive.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);
            if (node instanceof Element)
            {
                Element child = (Element)node;
                if ("Parameters".equals(child.getTagName()))
                {
                    // The list is cleared only when a Parameters element is present, so an archive
                    // without one keeps the existing parameters; with several such elements, only
                    // the last one survives.
                    clearParameters();
                    Parameter parameters[] = ReportXMLUtils.readParameters(child);
                    // A null result leaves the list empty after the clear above.
                    if (parameters != null)
                    {
                        parameterList.addAll(Arrays.asList(parameters));
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer)
    {
        // The path is attribute-encoded so that quotes or ampersands in it keep the element well
        // formed.
        writer.println("<ReportletInfo reporletPath=\""
                        + BaseXMLUtils.xmlAttrEncode(getReporletPath()) + "\">");
        ReportXMLUtils.writeParameters
            (writer, (Parameter[])parameterList.toArray(new Parameter[parameterList.size()]));
        writer.println("</ReportletInfo>");
    }


}
