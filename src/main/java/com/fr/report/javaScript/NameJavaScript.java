/*
 * Pairs a name with one script action so the action can be listed and looked up by name. In XML
 * the name is an attribute and the action is a nested element, both read and written through the
 * report XML helpers. clone copies the action as well as the name.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;
import com.fr.base.Nameable;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NameJavaScript implements java.io.Serializable, XMLable, Nameable {

    private String name;

    private JavaScript javaScript;

    public NameJavaScript() {

    }

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(JavaScript javaScript) {
        this.javaScript = javaScript;
    }

    public void readXML(Element element) {
        String name;
        // A missing name attribute keeps the current name.
        if ((name = BaseUtils.getAttrValue(element, "name")) != null) {
            this.setName(name);
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element childElement = (Element) child;
                String child_name = childElement.getNodeName();
                // Both the older Hyperlink tag and the JavaScript tag are accepted; if several
                // appear, the last one read wins.
                if ("Hyperlink".equals(child_name) || "JavaScript".equals(child_name)) {
                    this.setJavaScript(ReportXMLUtils.readJavaScript(childElement));
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // The name is attribute-encoded because it sits inside a double-quoted attribute.
        writer.println("<NameJavaScript name=\"" + BaseXMLUtils.xmlAttrEncode(this.name) + "\">");

        ReportXMLUtils.writeJavaScript(writer, this.javaScript);

        writer.println("</NameJavaScript>");
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScript cloned = (NameJavaScript) super.clone();
        // The action is cloned too, so changing the copy's action does not touch this one.
        cloned.setJavaScript((JavaScript) this.javaScript.clone());
        return cloned;
    }
}
