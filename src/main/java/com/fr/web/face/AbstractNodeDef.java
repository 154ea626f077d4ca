/*
 * Base node definition that holds a name and a list of role names, reads and writes both as XML,
 * and clones with its own role list. readXML takes the name from the name attribute of an
 * Attributes element and the roles from the text of a RoleNames element. writeXML emits the same
 * two elements, joining roles with the same separator. Subclasses call super for these two
 * elements and then handle their own.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 图形化界面节点定义
 *
 */
public abstract class AbstractNodeDef implements NodeDef {
    private String name;

    /**
     * 具有访问权限的角色
     */
    private List roleNameList = new ArrayList();

    public AbstractNodeDef() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRoleNameCount() {
        return roleNameList.size();
    }

    public String getRoleName(int index) {
        return (String) roleNameList.get(index);
    }

    public void addRoleName(String roleName) {
        roleNameList.add(roleName);
    }

    public void clearAllRoleNames() {
        roleNameList.clear();
    }

    public void readXML(Element element) {
        NodeList children = element.getChildNodes();

        int length = children.getLength();

        for (int i = 0; i < length; i++) {
            Node child = children.item(i);
            if (child instanceof Element) {

                Element ele = (Element) child;
                String tagName = ele.getTagName();

                if ("Attributes".equals(tagName)) {
                    String value;
                    // A missing name attribute leaves the current name unchanged.
                    if ((value = BaseUtils.getAttrValue(ele, "name")) != null) {
                        setName(value);
                    }
                } else if ("RoleNames".equals(tagName)) {
                    String value;
                    // Role names are added to whatever the list already holds, because nothing
                    // clears it first, so reading twice into one object repeats them.
                    if ((value = BaseUtils.getElementValue(ele)) != null) {
                        // The separator is the one writeXML puts between names, e.g. the text
                        // "admin.,;guest" gives "admin" and "guest".
                        String[] roleNames = value.split(".,;");
                        if (roleNames != null && roleNames.length > 0) {
                            for (String roleName : roleNames) {
                                addRoleName(roleName);
                            }
                        }
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // The Attributes element is always written, self-closing and with the name attribute only
        // when a name is set; the name is encoded as an XML attribute.
        writer.print("<Attributes");
        if (getName() != null) {
            writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\"");
        }

        writer.print(" />");

        int count = getRoleNameCount();
        // RoleNames is left out when there are no roles, so reading the output back gives an empty
        // role list.
        if (count > 0) {
            writer.println("<RoleNames>");
            // Inside CDATA the role names go out as raw text, without XML encoding.
            writer.print("<![CDATA[");
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    writer.print(".,;");
                }
                writer.print(getRoleName(i));
            }
            writer.println("]]>");
            writer.println("</RoleNames>");
        }
    }

    /**
     * The copy gets its own roleNameList holding the same role names.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractNodeDef cloned = (AbstractNodeDef) super.clone();
        cloned.roleNameList = new ArrayList(this.roleNameList);
        return cloned;
    }
}
