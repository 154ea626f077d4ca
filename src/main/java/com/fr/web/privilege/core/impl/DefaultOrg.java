/*
 * Reads and writes one organization of the privilege tree as an Organization XML element, and
 * recurses into nested organizations kept under a single Child wrapper. readXML fills this
 * instance from the r, id and name attributes, a Description text and each nested Organization,
 * which it builds through the factory and attaches with addChild. writeXML emits the same element
 * and attribute names, so its output has the shape readXML accepts.
 */
package com.fr.web.privilege.core.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.web.privilege.Org;
import com.fr.web.privilege.PrivilegeFactory;
import com.fr.web.privilege.core.OrgImpl;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultOrg extends OrgImpl {

    public DefaultOrg() {
        super();
    }

    @Override
    public void readXML(Element ele) {
        // Boolean.valueOf yields true only for the text true, in any letter case, so any other
        // value of r marks the organization as not removable; a missing r leaves the field as it
        // was.
        String attr = BaseUtils.getAttrValue(ele, "r");
        if (attr != null) {
            removable = Boolean.valueOf(attr);
        }
        attr = BaseUtils.getAttrValue(ele, "id"); //$NON-NLS-1$
        if (attr != null) {
            setID(attr);
        }

        attr = BaseUtils.getAttrValue(ele, "name"); //$NON-NLS-1$
        if (attr != null) {
            setName(attr);
        }

        // Only element children are handled; text and whitespace nodes between tags are skipped,
        // and unknown tag names are ignored.
        NodeList children = ele.getChildNodes();
        for (int i = 0, len = children.getLength(); i < len; i++) {
            Node child = children.item(i);
            if (!(child instanceof Element)) {
                continue;
            }
            Element cele = (Element) child;

            String name = cele.getTagName();
            if ("Description".equals(name)) { //$NON-NLS-1$
                String cdata = BaseUtils.getElementValue(cele);
                if (cdata != null) {
                    setDescription(cdata);
                }
            } else if ("Child".equals(name)) {
                NodeList dchildren = cele.getChildNodes();
                for (int j = 0, dlen = dchildren.getLength(); j < dlen; j++) {
                    Node dchild = dchildren.item(j);
                    if (!(dchild instanceof Element)) {
                        continue;
                    }
                    Element dele = (Element) dchild;
                    if ("Organization".equals(dele.getTagName())) {
                        // Nested organizations come from PrivilegeFactory.newInstance() rather
                        // than from new DefaultOrg, so the factory in use decides their class.
                        // Each one reads its own subtree before it is added, in document order.
                        Org org = PrivilegeFactory.newInstance().createOrganization();
                        org.readXML(dele);
                        this.addChild(org);
                    }
                }
            }
        }
    }

    @Override
    public void writeXML(PrintWriter writer) {
        writer.print("<Organization"); //$NON-NLS-1$
        // r is written only as r="false"; a removable organization carries no r attribute, so on
        // reading the field keeps its existing value.
        if (!removable) {
            writer.print(" r=\"" + removable + "\"");
        }
        writer.print(" id=\"" + getID() + "\""); //$NON-NLS-1$
        if (getName() != null && getName().trim().length() > 0) {
            writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\""); //$NON-NLS-1$
        }
        writer.println(">"); //$NON-NLS-1$
        // A description that is blank after trimming is dropped entirely; otherwise the text is
        // placed inside CDATA.
        if (getDescription() != null && getDescription().trim().length() > 0) {
            writer.println("<Description>");
            writer.println("<![CDATA[" + getDescription() + "]]>");
            writer.println("</Description>");
        }
        int childCount = this.getChildCount();
        // Children are written in index order inside one Child wrapper, each through its own
        // writeXML, which matches the nested loop in readXML.
        if (childCount > 0) {
            writer.println("<Child>"); //$NON-NLS-1$
            for (int i = 0; i < childCount; i++) {
                Org org = this.getChild(i);
                org.writeXML(writer);
            }
            writer.println("</Child>"); //$NON-NLS-1$
        }
        writer.println("</Organization>"); //$NON-NLS-1$
    }
}
