package com.fr.web.privilege.core;

import com.fr.web.privilege.Org;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Implementation of the organization node: id, name, description and child organizations.
 */
public class OrgImpl implements Org {

    private String id;
    private String name;
    private String description;
    private List childList = new ArrayList();

    /**
     * This member indicating whether this organization can be removed.
     */
    protected boolean removable = true;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addChild(Org org) {
        childList.add(org);
    }

    public int getChildCount() {
        return childList.size();
    }

    public Org getChild(int i) {
        return (Org) childList.get(i);
    }

    public void clearChildren() {
        childList.clear();
    }

    public boolean removable() {
        return removable;
    }

    public void readXML(Element elem) {
    }

    public void writeXML(PrintWriter writer) {
    }

    /**
     * The copy gets clones of the child organizations.
     */
    public Object clone() throws CloneNotSupportedException {
        OrgImpl cloned = (OrgImpl) super.clone();
        cloned.childList = new ArrayList();
        for (int i = 0; i < childList.size(); i++) {
            cloned.childList.add(((Org) childList.get(i)).clone());
        }
        return cloned;
    }

    public String toString() {
        return getName();
    }
}
