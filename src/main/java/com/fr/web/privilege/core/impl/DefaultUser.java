/*
 * Reads and writes one user as a User XML element. Scalar fields are stored as attributes, and
 * organization names, role names, a description and an optional superior are stored as CDATA child
 * elements. readXML accepts attributes and children in any order and sets only what is present.
 * writeXML omits blank attributes and empty lists, and writes the Superior block only when the
 * superior type differs from SUPERIOR_NONE. Organization names are joined with ;..; and role names
 * with .,;, the same separators DefaultRole uses.
 */
package com.fr.web.privilege.core.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.web.privilege.core.UserImpl;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultUser extends UserImpl {

    public DefaultUser() {
        super();
    }

    @Override
    public void readXML(Element ele) {
        // Each attribute is applied on its own, so a missing one leaves whatever value the
        // constructor or an earlier call set.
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
        attr = BaseUtils.getAttrValue(ele, "password"); //$NON-NLS-1$
        if(attr != null){
            // The stored password text is passed through ReportXMLUtils.unPasswordString before it
            // reaches setPassword.
            setPassword(ReportXMLUtils.unPasswordString(attr));
        }
        attr = BaseUtils.getAttrValue(ele, "phone"); //$NON-NLS-1$
        if (attr != null) {
            setPhone(attr);
        }
        attr = BaseUtils.getAttrValue(ele, "email"); //$NON-NLS-1$
        if (attr != null) {
            setEmail(attr);
        }
        attr = BaseUtils.getAttrValue(ele, "orgID"); //$NON-NLS-1$
        if (attr != null) {
            setOrgID(attr);
        }

        NodeList children = ele.getChildNodes();
        for (int i = 0, len = children.getLength(); i < len; i++) {
            Node child = children.item(i);
            if (!(child instanceof Element)) {
                continue;
            }
            Element cele = (Element) child;

            String name = cele.getTagName();
            if ("OrganizationNames".equals(name)) { //$NON-NLS-1$
                String cdata = BaseUtils.getElementValue(cele);
                if (cdata != null) {
                    // The whole CDATA becomes one array that replaces the earlier organization
                    // names: Sales;..;East gives {Sales, East}.
                    String[] oNames = cdata.split(";..;");
                    this.setOrgNames(oNames);
                }
            } else if ("RoleNames".equals(name)) { //$NON-NLS-1$
                String cdata = BaseUtils.getElementValue(cele);
                if (cdata != null) {
                    // Each role name is passed to addRoleName in order, so Admin.,;Viewer adds
                    // Admin and then Viewer. Unlike setOrgNames above, nothing here clears names
                    // already present.
                    String[] rNames = cdata.split(".,;");
                    if (rNames == null || rNames.length <= 0) {
                        continue;
                    }
                    for (int j = 0, rlen = rNames.length; j < rlen; j++) {
                        this.addRoleName(rNames[j]);
                    }
                }
            } else if ("Description".equals(name)) { //$NON-NLS-1$
                String cdata = BaseUtils.getElementValue(cele);
                if (cdata != null) {
                    setDescription(cdata);
                }
            } else if ("Superior".equals(name)) {
                String type = BaseUtils.getAttrValue(cele, "type");
                if (type != null) {
                    // A non-numeric type makes Integer.parseInt throw NumberFormatException, which
                    // ends readXML with the attributes and earlier children already applied.
                    setSuperiorType(Integer.parseInt(type));
                }

                // Superior children hold the superior's role name, that role's organization names
                // joined by ;..;, and a user ID. Each is applied only when its element has text.
                NodeList superiorNodes = cele.getChildNodes();
                for (int j = 0; j < superiorNodes.getLength(); j++) {
                    Node preChild = superiorNodes.item(j);
                    if (!(preChild instanceof Element)) {
                        continue;
                    }
                    Element preElement = (Element)preChild;

                    String preName = preElement.getNodeName();
                    if ("RoleName".equals(preName)) {
                        String cdata = BaseUtils.getElementValue(preElement);
                        if (cdata != null) {
                            setSuperiorRoleName(cdata);
                        }
                    } else if ("OrganizationNamesOfSuperiorRole".endsWith(preName)) {
                        String cdata = BaseUtils.getElementValue(preElement);
                        if (cdata != null) {
                            String[] oNames = cdata.split(";..;");
                            this.setSuperiorOrgNames(oNames);
                        }
                    } else if ("UserID".equals(preName)) {
                        String cdata = BaseUtils.getElementValue(preElement);
                        if (cdata != null) {
                            setSuperiorUserID(cdata);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void writeXML(PrintWriter writer) {
        writer.print("<User");//$NON-NLS-1$
        // r is written only as false, which matches how readXML restores it.
        if (!removable) {
            writer.print(" r=\"" + removable + "\"");
        }

        // Each attribute is written only when it is non-blank after trimming, and its value goes
        // through BaseXMLUtils.xmlAttrEncode.
        if (this.getID() != null && this.getID().trim().length() > 0) {
            writer.print(" id=\"" + BaseXMLUtils.xmlAttrEncode(this.getID()) + "\""); //$NON-NLS-1$
        }

        if (this.getName() != null && this.getName().trim().length() > 0) {
            writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(this.getName()) + "\""); //$NON-NLS-1$
        }

        if (this.getPassword() != null && this.getPassword().trim().length() > 0) {
            writer.print(" password=\""); //$NON-NLS-1$
            writer.print(BaseXMLUtils.xmlAttrEncode(this.getPassword()) + "\"");//$NON-NLS-1$
        }
        if (this.getPhone() != null && this.getPhone().trim().length() > 0) {
            writer.print(" phone=\"" + BaseXMLUtils.xmlAttrEncode(this.getPhone()) + "\"");//$NON-NLS-1$
        }
        if (this.getEmail() != null && this.getEmail().trim().length() > 0) {
            writer.print(" email=\"" + BaseXMLUtils.xmlAttrEncode(this.getEmail()) + "\"");//$NON-NLS-1$
        }
        if (this.getOrgID() != null && this.getOrgID().trim().length() > 0) {
            writer.print(" orgID=\"" + BaseXMLUtils.xmlAttrEncode(this.getOrgID()) + "\"");
        }
        writer.println(">");

        // Organization names are written between the CDATA markers with ;..; between them, so
        // {Sales, East} becomes Sales;..;East.
        String[] orgNames = this.getOrgNames();
        if (orgNames != null && orgNames.length > 0) {
            writer.println("<OrganizationNames>"); //$NON-NLS-1$
            writer.print("<![CDATA["); //$NON-NLS-1$
            for (int i = 0, len = orgNames.length; i < len; i++) {
                if (i != 0) {
                    writer.print(";..;"); //$NON-NLS-1$
                }
                 writer.print(orgNames[i]);
            }
            writer.println("]]>"); //$NON-NLS-1$
            writer.println("</OrganizationNames>"); //$NON-NLS-1$
        }
        // Role names are read by index through getRoleNameCount and getRoleName and joined with
        // .,;, the separator readXML splits on.
        int roleNameCount = this.getRoleNameCount();
        if (roleNameCount > 0) {
            writer.println("<RoleNames>"); //$NON-NLS-1$
            writer.print("<![CDATA[");
            for (int i = 0; i < roleNameCount; i++) {
                if (i != 0) {
                    writer.print(".,;");
                }
                writer.print(this.getRoleName(i));
            }
            writer.println("]]>"); //$NON-NLS-1$
            writer.println("</RoleNames>"); //$NON-NLS-1$
        }
        String description = this.getDescription();
        // A description that is blank after trimming is not written, so whitespace-only text does
        // not survive a write followed by a read.
        if (description != null && description.trim().length() > 0) {
            writer.println("<Description>");
            writer.println("<![CDATA[" + getDescription() + "]]>");
            writer.println("</Description>");
        }
        // When the type equals SUPERIOR_NONE, the whole Superior block is skipped, and the role
        // name, organization names and user ID are not written even if they are set.
        if (this.getSuperiorType() != SUPERIOR_NONE) {
            writer.println("<Superior type=\"" + this.getSuperiorType() + "\">");

            // Unlike the attributes, RoleName and UserID are written whenever they are non-null,
            // including empty strings.
            if (this.getSuperiorRoleName() != null) {
                writer.println("<RoleName>"); //$NON-NLS-1$
                writer.println("<![CDATA[" + this.getSuperiorRoleName() + "]]>"); //$NON-NLS-1$
                writer.println("</RoleName>"); //$NON-NLS-1$
            }
            //OrganizationNamesOfSuperiorRole
            String[] superiorOrgNames = this.getSuperiorOrgNames();
            // Uses the same ;..; join as the user's own organization names, which matches the
            // split in readXML.
            if (superiorOrgNames != null && superiorOrgNames.length > 0) {
                writer.println("<OrganizationNamesOfSuperiorRole>"); //$NON-NLS-1$
                writer.print("<![CDATA["); //$NON-NLS-1$
                for (int i = 0, len = superiorOrgNames.length; i < len; i++) {
                    if (i != 0) {
                        writer.print(";..;"); //$NON-NLS-1$
                    }
                     writer.print(superiorOrgNames[i]);
                }
                writer.println("]]>"); //$NON-NLS-1$
                writer.println("</OrganizationNamesOfSuperiorRole>"); //$NON-NLS-1$
            }

            if (this.getSuperiorUserID() != null) {
                writer.println("<UserID>"); //$NON-NLS-1$
                writer.println("<![CDATA[" + this.getSuperiorUserID() + "]]>"); //$NON-NLS-1$
                writer.println("</UserID>"); //$NON-NLS-1$
            }
            writer.println("</Superior>");
        }
        writer.println("</User>"); //$NON-NLS-1$
    }
}
