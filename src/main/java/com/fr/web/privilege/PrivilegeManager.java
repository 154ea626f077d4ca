/*
 * Holds the privilege configuration: the switches for privilege checking, LDAP and multiple
 * sign-in, the user and role lists, the organization tree and the LDAP settings. readXML rebuilds
 * all of this from an element. It creates users, roles and the tree through PrivilegeFactory and
 * lets each one parse its own child element, and writeXML emits the same structure back. Lookups
 * scan the lists in order with ComparatorUtils.equals. Counting through getUserCount or
 * getRoleCount inserts a SuperUser or SuperRole when the list is empty, so every index-based loop
 * here sees at least one entry.
 */
package com.fr.web.privilege;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.ComparatorUtils;
import com.fr.web.privilege.core.impl.SuperOrg;
import com.fr.web.privilege.core.impl.SuperRole;
import com.fr.web.privilege.core.impl.SuperUser;
import com.fr.web.privilege.ldap.LDAPConfigure;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 权限管理器.
 *
 */
public class PrivilegeManager extends XMLFileManager {
	private List userList = new ArrayList();
	private List roleList = new ArrayList();
	/**
	 * Root of the organization tree. It may stay null, because getOrg(String[]) reads this field
	 * directly while getOrg() fills it with a SuperOrg on its first call.
	 */
	private Org org;
	private boolean usePrivilege = false;
	private boolean useLDAP = false;//使用ldap管理权限开关
	private boolean supportMultiSignIn = true;
	private LDAPConfigure ldapConfigure=new LDAPConfigure();

	/**
	 * 设置部门
	 * @param org 部门
	 */
	public void setOrg(Org org) {
		this.org = org;
	}

	/**
	 * 得到部门
	 * @return 部门
	 */
	public Org getOrg() {
		// Lazily installs a SuperOrg so this getter never returns null. readXML resets the field
		// to null, so the default comes back unless the XML held an Organization element.
		if(org == null) {
			org = new SuperOrg();
		}
		return org;
	}
	
	/**
	 * 根据名字数组得到org组织树上的节点.
	 * @param names - 名字数组
	 * @return org节点
	 * 
	 */
    public Org getOrg(String[] names) {
        // Names are matched starting with the children of the root, so names[0] names a
        // first-level child, not the root itself.
        return populateOrgFromNames(org, names, 0);
    }

    private Org populateOrgFromNames(Org org, String[] names, int depth) {
        // Once every name has been consumed, the current node is the answer. An empty or null
        // array therefore yields the root, and a null root yields null.
        if (org == null || names == null || names.length <= depth) {
            return org;
        }

        int count = org.getChildCount();
        for (int i = 0; i < count; i++) {
            Org tempOrg = org.getChild(i);
            // The first child with an equal name is followed. For names {"A","B"} the walk goes
            // from the root to child A, then to A's child B, and returns B. Later siblings with
            // the same name are never visited.
            if (ComparatorUtils.equals(tempOrg.getName(), names[depth])) {
                return populateOrgFromNames(tempOrg, names, depth + 1);
            } 
        }
        
        // No child at this depth matches, so the whole lookup returns null.
        return null;
    }
	
	public boolean isSupportMultiSignIn() {
		return this.supportMultiSignIn;		
	}
	
	public void setSupportMultiSignIn(boolean supportMultiSignIn) {
		this.supportMultiSignIn = supportMultiSignIn;
	}

	/**
	 * 添加一个用户.
	 * 
	 * @param user 用户
	 */
	public void addUser(User user) {
		// A user equal to one already listed is ignored, so re-adding has no effect.
		if (!userList.contains(user)) {
			userList.add(user);
		}
	}
	
	/**
	 * 删除一个用户.
	 * 
	 * @param user 用户
	 */
	public void removeUser(User user) {
		userList.remove(user);
	}

	/**
	 * 得到用户个数.
	 * 
	 * @return 用户个数
	 */
	public int getUserCount() {
			// Counting has a side effect: an empty list receives a SuperUser, so after clearUsers
			// the next count reports 1, not 0.
			if (userList.size() <= 0) {
				userList.add(new SuperUser());
			}
		return userList.size();
	}

	/**
	 * 得到用户.
	 * 
	 * @param index 索引
	 * @return 用户
	 */
	public User getUser(int index) {
		return (User) userList.get(index);
	}
	
	/**
	 * 返回所有用户ID号.
	 * 
	 * @return 返回所有用户ID号
	 */
	public String[] getAllUserIDs() {
		int count = getUserCount();
		String[] ids = new String[count];
		
		for (int i = 0; i < count; i++) {
			ids[i] = getUser(i).getID();
		}
		
		return ids;
	}
	
	/**
	 * 返回所有权限组的名称.
	 * 
	 * @return 返回所有权限组的名称
	 */
	public String[] getAllRoleNames() {
		int count = getRoleCount();
		String[] names = new String[count];
		
		for (int i = 0; i < count; i++) {
			names[i] = getRole(i).getName();
		}
		
		return names;
	}

	/**
	 *  清除使用者.
	 */
	public void clearUsers() {
		userList.clear();
	}
	
	/**
	 * 根据ID得到用户.
	 * 
	 * @param id ID
	 * @return 具备ID的用户
	 */
	public User getUserWithID(String id) {
		int count = getUserCount();
		
		for (int i = 0; i < count; i++) {
			User user = getUser(i);
			if (ComparatorUtils.equals(id, user.getID())) {
				return user;
			}
		}
		
		return null;
	}
	
	/**
	 * 得到此部门的所有用户.
	 * 
	 * @param org 部门
	 * @return 此部门的所有用户
	 */
	public User[] getUserWithOrg(Org org) {
		if(org == null) {
			// A null department gives null rather than an empty array, while a department with no
			// members gives an empty array.
			return null;
		}
		
		java.util.List list = new ArrayList();
		String id = org.getID();
		
		for(int i = 0; i < getUserCount(); i++) {
			User user = getUser(i);
			if(ComparatorUtils.equals(user.getOrgID(), id)) {
				list.add(user);
			}
		}
		
		return (User[]) list.toArray(new User[list.size()]);
	}
	
	/**
	 * 得到具备权限的用户组.
	 * 
	 * @param role 权限组
	 * @return 得到具备权限的用户组
	 */
	public User[] getUserWithRole(Role role) {
		if(role == null) {
			return null;
		}
		
		java.util.List list = new ArrayList();
		String name = role.getName();
		
		for(int i = 0; i < getUserCount(); i++) {
			User user = getUser(i);
			for(int j = 0; j < user.getRoleNameCount(); j++) {
				if(ComparatorUtils.equals(user.getRoleName(j), name)) {
					list.add(user);
					// Stops at the first matching role name, so a user who lists the same role
					// twice is added only once.
					break;
				}
			}
		}
		
		return (User[]) list.toArray(new User[list.size()]);
	}

	/**
	 * 添加一个权限组.
	 *  
	 * @param role 权限组
	 */
	public void addRole(Role role) {
		if (!roleList.contains(role)) {
			roleList.add(role);
		}
	}

	/**
	 * 权限组的个数.
	 * 
	 * @return 权限组的个数
	 */
	public int getRoleCount() {
			// Same rule as getUserCount: an empty role list gains a SuperRole when it is first
			// counted.
			if (roleList.size() <= 0) {
				roleList.add(new SuperRole());
			}
		return roleList.size();
	}

	/**
	 * 得到权限组.
	 * 
	 * @param index 索引
	 * @return 权限组
	 */
	public Role getRole(int index) {
		return (Role) roleList.get(index);
	}
	
	/**
	 * 删除一个权限组.
	 * 
	 * @param role 需要删除的权限组
	 */
	public void removeRole(Role role) {
		roleList.remove(role);
	}
	
	/**
	 * 清除所有的权限组.
	 * 
	 */
	public void clearRoles() {
		roleList.clear();
	}
	
	/**
	 * 根据名字得到权限组.
	 * 
	 * @param name 名字
	 * @return 得到权限组
	 */
	public Role getRoleWithName(String name) {
		int count = getRoleCount();
		
		for (int i = 0; i < count; i++) {
			Role role = getRole(i);
			if (ComparatorUtils.equals(name, role.getName())) {
				return role;
			}
		}
		
		return null;
	}

	/**
	 * 设置是否使用权限.
	 * 
	 * @param set 是否使用权限
	 */
	public void setUsePrivilege(boolean set) {
		usePrivilege = set;
	}

	/**
	 * 是否使用权限.
	 * 
	 * @return 是否使用权限
	 */
	public boolean isUsePrivilege() {
		return usePrivilege;
	}
	//是否使用ldap管理用户权限.
	public boolean isUseLDAP() {
		return useLDAP;
	}
	public void setUseLDAP(boolean useLDAP) {
		this.useLDAP = useLDAP;
	}
	
	public LDAPConfigure getLdapConfigure() {
		return ldapConfigure;
	}
	public void setLdapConfigure(LDAPConfigure configure) {
		ldapConfigure = configure;
	}
	
	/**
     * 根据XML读入.
     * 
     * @param ele XML元素
     */
	public void readXML(Element ele) {
		String str = null;

		// Each switch changes only when its attribute is present. Boolean.valueOf yields true only
		// for "true" in any letter case, so any other text sets false.
		if ((str = BaseUtils.getAttrValue(ele, "usePrivilege")) != null) {
			setUsePrivilege(Boolean.valueOf(str).booleanValue());
		}
		if ((str = BaseUtils.getAttrValue(ele, "useLDAP")) != null) {
			setUseLDAP(Boolean.valueOf(str).booleanValue());
		}
		if ((str = BaseUtils.getAttrValue(ele, "supportMultiSignIn")) != null) {
			setSupportMultiSignIn(Boolean.valueOf(str).booleanValue());
		}

		// The existing org, roles and users are dropped before the children are read, so the
		// element fully replaces them. The three switches and the LDAP settings are not reset
		// here.
		org = null;
		clearRoles();
		clearUsers();

		NodeList children = ele.getChildNodes();
		int len = children.getLength();

		for (int i = 0; i < len; i++) {
			Node childNode = children.item(i);
			if (childNode instanceof Element) {
				Element child = (Element) childNode;
				String tag = child.getTagName();
				// Only Organization, User, Role and LDAPConfig children are read; other elements
				// and text nodes are skipped. A later Organization or LDAPConfig element replaces
				// an earlier one, while users and roles accumulate without duplicates.
				if ("Organization".equals(tag)) {
					Org temOrg = PrivilegeFactory.newInstance().createOrganization();
					temOrg.readXML(child);
					setOrg(temOrg);
				} else if ("User".equals(tag)) {
					User user = PrivilegeFactory.newInstance().createUser();
					user.readXML(child);
					addUser(user);
				} else if ("Role".equals(tag)) {
					Role role = PrivilegeFactory.newInstance().createRole();
					role.readXML(child);
					addRole(role);
				}else if("LDAPConfig".equals(tag)){//从xml装载ldap配置数据
					LDAPConfigure ldapConfigure=new LDAPConfigure();
					ldapConfigure.readXML(child);
					this.setLdapConfigure(ldapConfigure);
				}
			}
		}
	}


	/**
     * 输出XML.
     * 
     * @param writer XML Writer
     */
	public void writeXML(PrintWriter writer) {
		writer.println("<PrivilegeManager usePrivilege=\"" + isUsePrivilege() + "\"" +
									" useLDAP=\"" + isUseLDAP() + "\"" +
									" supportMultiSignIn=\"" + isSupportMultiSignIn() + "\"" + ">");

		// Because getUserCount and getRoleCount insert defaults, at least one User element and one
		// Role element are always written, even for an empty manager.
		int count = getUserCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				getUser(i).writeXML(writer);
			}
		}

		count = getRoleCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				getRole(i).writeXML(writer);
			}
		}
		
		// getOrg supplies a SuperOrg when none is set, so an organization element is written even
		// when readXML found none.
		if (getOrg() != null) {
			getOrg().writeXML(writer);
		}
		//write ldap config info
		if(this.getLdapConfigure()!=null)
		{
			// Skipped only when setLdapConfigure was given null; the field starts with a default
			// LDAPConfigure.
			this.getLdapConfigure().writeXML(writer);
		}
		writer.println("</PrivilegeManager>");
	}

	

	
}
