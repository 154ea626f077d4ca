/*
 * Holds one user's identity, password, contact fields, organization and superior settings, and an
 * ordered list of role names. PrivilegeUtils finds the user by ID and turns each role name into a
 * Role through the privilege manager, skipping names that match no role. When privileges are on
 * and no role names are signed in directly, a user with no role names gets null roles and so no
 * reportlet or node access.
 */
package com.fr.web.privilege.core;

import com.fr.web.privilege.User;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <p>
 * Implementation of the User object
 * <p>
 */

public class UserImpl implements User {
    
    private String id;
    private String name;
    private String password;
    /**
     * Role names in the order addRoleName added them; no null or duplicate check is made, and
     * getCurrentUserRoles adds the matching Role once per occurrence.
     */
    private java.util.List roleNameList = new ArrayList();

    private String orgID;
    private String[] organizationNames;
    
    //User的其他属性
    private String phone;
    private String email;
    private String description;
    
    /**
     * 替代关系方式
     */
    private int superiorType = 0;
    
    //上级主管ID
    private String superiorUserID = null;
    //上级主管角色名
    private String superiorRoleName = null;
    //上级主管行政组织
    private String[] organizationNamesOfSuperiorRole = null;
    
    /**
     * This member indicating whether this user can be removed.
     */
    protected boolean removable = true;
    
    
    public String getID() {
        return this.id;
    }

    public void setID(String id) {
        this.id = id;
    }
    
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * 设置用户所属行政组织的id
     */
    public void setOrgID(String orgID) {
    	this.orgID = orgID;
    }
    
    /**
     * 返回用户所属行政组织的id
     */
    public String getOrgID() {
    	return this.orgID;
    }
    
    /**
     * 设置用户所属的行政组织的名字
     */
    public void setOrgNames(String[] organizationNames) {
        // Stores the caller's array itself, so later changes to it show through getOrgNames and in
        // clones.
        this.organizationNames = organizationNames;
    }

    /**
     * 返回用户所属的行政组织的名字数组
     */
    public String[] getOrgNames() {
        return this.organizationNames;
    }
    
    /**
     * 添加角色名
     */
    public void addRoleName(String roleName) {
        roleNameList.add(roleName);
    }

    /**
     * 返回角色名数量
     */
    public int getRoleNameCount() {
        return roleNameList.size();
    }

    /**
     * 返回对应索引上的角色名
     */
    public String getRoleName(int index) {
        // The index must be from 0 to getRoleNameCount()-1, or ArrayList throws
        // IndexOutOfBoundsException.
        return (String) roleNameList.get(index);
    }
    
    /**
     * 整个列表全部去掉
     */
    public void clearAllRoleNames() {
        // Afterwards getCurrentUserRoles returns null for this user unless role names are signed
        // in directly, and getCurrentUserGlobalTableDataList adds nothing.
        roleNameList.clear();
    }
    
    /**
     * 获取替代关系方式
     */
    public int getSuperiorType() {
    	return this.superiorType;
    }
    
    /**
     * 设置替代关系方式
     */
    public void setSuperiorType(int type) {
    	this.superiorType = type;
    }
    
    /**
     * 获取上级主管的角色
     */
    public String getSuperiorRoleName() {
    	return this.superiorRoleName;
    }
    
    /**
     * 设置上级主管的角色
     */
    public void setSuperiorRoleName(String superiorRoleName) {
    	this.superiorRoleName = superiorRoleName;
    }
    
    /**
     * 获取上级主管所在行政组织
     */
    public String[] getSuperiorOrgNames() {
    	return this.organizationNamesOfSuperiorRole;
    }
    
    /**
     * 设置上级主管所在行政组织
     */
    public void setSuperiorOrgNames(String[] organizationNames) {
    	this.organizationNamesOfSuperiorRole = organizationNames;
    }
    
    /**
     * 获取上级主管的ID
     */
    public String getSuperiorUserID() {
    	return this.superiorUserID;
    }
    
    /**
     * 设置上级主管的ID
     */
    public void setSuperiorUserID(String superiorUserID) {
    	this.superiorUserID = superiorUserID;
    }
    
    
    public void readXML(Element elem) {

    }
    
    public void writeXML(PrintWriter writer) {
    	
    }
    
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; only the role name list is rebuilt below, so both
        // organization-name arrays stay shared with the original.
        UserImpl userImpl = (UserImpl) super.clone();
        
        List list = new ArrayList();
        
        for(int i = 0; i < this.getRoleNameCount(); i++) {
            list.add(this.getRoleName(i));
        }
        
        // With its own list, addRoleName or clearAllRoleNames on either user leaves the other's
        // roles unchanged.
        userImpl.roleNameList = list;
        return userImpl;
    }   
    
    public String toString() {
        return this.getName();
    }
    
    /**
     * (non-Javadoc)
     * @see com.fr.web.privilege.User#removable()
     */
    public boolean removable() {
        // True from the field default unless a subclass sets the protected field.
        return this.removable;
    }
}
