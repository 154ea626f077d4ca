package com.fr.report.write;

import com.fr.base.BaseUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;

import java.io.PrintWriter;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Submits through a Submiter class of the user's, named in the template and made anew for
 * every submit.
 */
public class ClassSubmiter extends AbstractSubmiter {
    private String className;

    public void execute(Report report, Map parameterMap) throws Exception {
        // Without a class name nothing is submitted.
        if (className == null) {
            return;
        }
        Submiter submiter = (Submiter) FRCoreContext.classForName(className).newInstance();
        submiter.execute(report, parameterMap);
    }

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element && "ClassAttr".equals(node.getNodeName())) {
                String temp = BaseUtils.getAttrValue((Element) node, "className");
                if (temp != null) {
                    className = temp;
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        if (className != null) {
            writer.println("<ClassAttr className=\"" + className + "\" />");
        }
    }
}
