/*
 * Holds one role's name, description, privilege and a list of organization-name arrays, with a
 * clone that gives the copy its own privilege and list. PrivilegeUtils matches roles by the string
 * from getName, and reads getPrivilege for the view, form and server data source entries a role
 * grants.
 */
package com.fr.web.privilege.core;

import com.fr.web.privilege.Privilege;
import com.fr.web.privilege.Role;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <p>
 * Implementation of the Role object.
 * <p>
 */

public class RoleImpl implements Role {

    private String  name;
    private Privilege privilege = new Privilege();
    private String description;

    /**
     * Each element is a whole String array as passed to addOrgNames, so the count is the number of
     * arrays added, not of names.
     */
    private java.util.List organizationNamesList = new ArrayList();

    /**
     * This member indicating whether this role can be removed.
     */
    protected boolean removable = true;
    
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Privilege getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(Privilege privilege) {
        this.privilege = privilege;
    }
    
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * 添加角色对应的org列表
     */
    public void addOrgNames(String[] orgs) {
        organizationNamesList.add(orgs);
    }

    /**
     * 返回列表的大小
     */
    public int getOrgNamesCount() {
        return organizationNamesList.size();
    }

    /**
     * 返回对应索引上的org列表
     */
    public String[] getOrgNames(int index) {
        return (String[]) organizationNamesList.get(index);
    }
    
    /**
     * 整个列表全部去掉
     */
    public void clearAllOrgNames() {
        organizationNamesList.clear();
    }
    
    public void readXML(Element elem) {

	}
    
    public void writeXML(PrintWriter writer) {
    	
    }
    
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the privilege is cloned and the list rebuilt
        // below; the rebuilt list still holds the same String arrays, so changing an array's
        // contents shows in both roles.
        RoleImpl roleImpl = (RoleImpl) super.clone();
        if(this.getPrivilege() != null) {
            roleImpl.setPrivilege((Privilege)this.getPrivilege().clone());
        }
        
        List list = new ArrayList();
        for(int i = 0; i < organizationNamesList.size(); i++) {
            list.add(organizationNamesList.get(i));
        }
        
        roleImpl.organizationNamesList = list;
        return roleImpl;
    }
    
    public String toString() {
        return this.getName();
    }
    
    /**
     * (non-Javadoc)
     * @see com.fr.web.privilege.Role#removable()
     */
    public boolean removable() {
        // PrivilegeUtils.hasLegalAccess grants every reportlet path to a role for which this
        // returns false, before it looks at the role's privilege.
        return this.removable;
    }
}
