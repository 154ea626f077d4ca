/*
 * Reads and writes a role as a Role XML element holding its name, removable flag, description,
 * organization-name groups and an optional Privilege. Organization names are kept as groups, each
 * an array of names. In the XML all groups share one CDATA text: groups are separated by .,; and
 * names within a group by ;..;. readXML takes attributes and child elements in any order, while
 * writeXML emits the name, r, Description, OrganizationNames and the privilege in that fixed
 * order.
 */
package com.fr.web.privilege.core.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.web.privilege.Privilege;
import com.fr.web.privilege.core.RoleImpl;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultRole extends RoleImpl{
    public DefaultRole(){
        super();
    }

    @Override
    public void readXML(Element ele) {
        String attr = BaseUtils.getAttrValue(ele, "name"); //$NON-NLS-1$
        if (attr != null) {
            setName(attr);
        }
        // As with organizations, r only carries information when it is false, because writeXML
        // omits it otherwise.
        attr = BaseUtils.getAttrValue(ele, "r");
        if (attr != null) {
            removable = Boolean.valueOf(attr);
        }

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
            } else if ("OrganizationNames".equals(name)) { //$NON-NLS-1$
                String cdata = BaseUtils.getElementValue(cele);
                if (cdata != null) {
                    // Splitting happens on two levels. The text A;..;B.,;C first yields the groups
                    // A;..;B and C, and then each group yields {A, B} and {C}, which are added as
                    // separate groups through addOrgNames.
                    String[] orgNameGroups = cdata.split(".,;");
                    for (int j = 0; j < orgNameGroups.length; j++){
                        String[] oNames = orgNameGroups[j].split(";..;");
                        this.addOrgNames(oNames);
                    }
                }
            } else if("Privilege".equals(name)){
                // Each Privilege element creates a plain Privilege that reads its own element.
                // When several appear, setPrivilege keeps only the last one.
                Privilege priv = new Privilege();
                priv.readXML(cele);
                this.setPrivilege(priv);
            }
        }
    }

    @Override
    public void writeXML(PrintWriter writer) {
        writer.print("<Role");

        if (this.getName() != null && this.getName().trim().length() > 0) {
            writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(this.getName()) + "\"");
        }
        if (!removable) {
            writer.print(" r=\"" + removable + "\"");
        }
        writer.println(">");

        if (getDescription() != null && getDescription().trim().length() > 0) {
            writer.println("<Description>");
            writer.println("<![CDATA[" + getDescription() + "]]>");
            writer.println("</Description>");
        }

        // Writing reverses the read example: the groups {A, B} and {C} become A;..;B.,;C. A null
        // or empty group still gets its .,; separator but writes no names.
        int orgNameGroupCount = this.getOrgNamesCount();
        if (orgNameGroupCount > 0) {
            writer.println("<OrganizationNames>"); //$NON-NLS-1$
            writer.print("<![CDATA["); //$NON-NLS-1$
            for(int i = 0; i < orgNameGroupCount; i++){
                if(i != 0){
                    writer.print(".,;");
                }
                String[] oNames = this.getOrgNames(i);
                if (oNames != null && oNames.length > 0) {
                    for (int j = 0, len = oNames.length; j < len; j++) {
                        if (j != 0) {
                            writer.print(";..;"); //$NON-NLS-1$
                        }
                        writer.print(oNames[j]);
                    }
                }
            }
            writer.println("]]>"); //$NON-NLS-1$
            writer.println("</OrganizationNames>"); //$NON-NLS-1$
        }

        // The privilege writes itself inside the Role element, and a null privilege is left out.
        if(this.getPrivilege() != null){            
            this.getPrivilege().writeXML(writer);
        }

        writer.println("</Role>");
    }
}
