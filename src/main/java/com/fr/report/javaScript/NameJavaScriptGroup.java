/*
 * Ordered list of named script actions. It can be built from a single action under the name
 * "Default", from given entries, or from XML. readXML replaces the whole list and accepts both the
 * old and the current entry tags. writeXML writes nothing for an empty group, and clone copies
 * each entry deeply.
 */
package com.fr.report.javaScript;

import com.fr.base.FCloneable;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NameJavaScriptGroup implements java.io.Serializable, FCloneable {

    /**
     * Older name for the group element; writeXML writes only XML_TAG.
     */
    public static final String OLD_XML_TAG = "NameHyperlinkGroup";
    public static final String XML_TAG = "NameJavaScriptGroup";

    private List links = new ArrayList();

    public NameJavaScriptGroup() {

    }

    public NameJavaScriptGroup(JavaScript javaScript) {
        this(new NameJavaScript("Default", javaScript));
    }

    public NameJavaScriptGroup(NameJavaScript nameHyperlink) {
        this(new NameJavaScript[]{nameHyperlink});
    }

    public NameJavaScriptGroup(NameJavaScript[] nameHyperlinks) {
        // Arrays.asList gives a view of the array, but addAll copies its references into the
        // group's own list, so later changes to the array do not alter the group.
        links.addAll(Arrays.asList(nameHyperlinks));
    }

    public int size() {
        return links.size();
    }

    public NameJavaScript getNameHyperlink(int i) {
        return (NameJavaScript) links.get(i);
    }

    /**
     * Searches in list order and returns the first entry with exactly that name, or null if none
     * matches.
     */
    public NameJavaScript getNameHyperlink(String name) {
        for (int i = 0; i < links.size(); i++) {
            NameJavaScript njs = getNameHyperlink(i);
            if (njs.getName().equals(name)) {
                return njs;
            }
        }
        return null;
    }

    public void addNameHyperlink(NameJavaScript nameHyperlink) {
        links.add(nameHyperlink);
    }

    public void readXML(Element element) {
        links.clear();

        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element childElement = (Element) child;
                String child_name = childElement.getNodeName();
                if ("NameHyperlink".equals(child_name) || "NameJavaScript".equals(child_name)) {
                    NameJavaScript nameHyperlink = new NameJavaScript();
                    nameHyperlink.readXML(childElement);
                    links.add(nameHyperlink);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // An empty group writes no element at all, not even an empty wrapper.
        if (size() == 0) {
            return;
        }

        writer.println("<" + XML_TAG + ">");
        for (int i = 0; i < size(); i++) {
            getNameHyperlink(i).writeXML(writer);
        }
        writer.println("</" + XML_TAG + ">");
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
        if (this.links != null) {
            // Each entry is cloned, so the copy and the original share no NameJavaScript objects.
            cloned.links = new ArrayList(size());

            int i, len;
            for (i = 0, len = size(); i < len; i++) {
                cloned.links.add((NameJavaScript) this.getNameHyperlink(i).clone());
            }
        }
        return cloned;
    }

}
