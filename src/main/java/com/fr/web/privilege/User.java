package com.fr.web.privilege;

import com.fr.base.XMLable;

/**
 * 用户接口.
 *
 */
public interface User extends XMLable {
    /**
     * 上级类型:无.
     */
	public final static int SUPERIOR_NONE = 0;
	
    /**
     * 上级类型:角色.
     */
	public final static int SUPERIOR_ROLE = 1;
	
    /**
     * 上级类型:用户.
     */
	public final static int SUPERIOR_USER = 2;
	
	/**
	 * 得到ID.
	 * @return 返回ID
	 */
	public abstract String getID();

	/**
	 * 设置ID.
	 * @param id 设置ID
	 */
	public abstract void setID(String id);

	/**
	 * 得到名字.
	 * @return 返回名字
	 */
	public abstract String getName();

	/**
	 * 设置名字.
	 * @param name 名字
	 */
	public abstract void setName(String name);

	/**
	 * 返回密码.
	 * @return 返回密码
	 */
	public abstract String getPassword();

    /**
     * 设置密码.
     * @param pwd 密码
     */
	public abstract void setPassword(String pwd);

	/**
     * 获取电话号码.
     * @return 电话号码
     */
    public abstract String getPhone();
    
    /**
     * 电话号码.
     * @param tel 电话号码
     */
    public abstract void setPhone(String tel);
    
    /**
     * 获得E-mail邮件地址.
     * @return E-mail 邮件地址
     */
    public abstract String getEmail();
    
    /**
     * 设置E-mail邮件地址.
     * @param em E-mail 邮件地址
     */
    public abstract void setEmail(String em);

    /**
	 * 返回描述.
	 * 
	 * @return 描述
	 */
	public abstract String getDescription();

	/**
	 * 设置描述.
	 * 
	 * @param des 描述
	 */
	public abstract void setDescription(String des);

	/**
     * 设置部门.
     * @param orgID 部门
     */
	public abstract void setOrgID(String orgID);

    /**
     * 获取部门.
     * @return 部门
     */
	public abstract String getOrgID();

    /**
     * 获取部门名称.
     * @return 部门名称
     */
	public abstract String[] getOrgNames();

	/**
     * 设置部门名称.
     * @param orgNames 部门名称
     */
	public abstract void setOrgNames(String[] orgNames);

	/**
     * 加入一个角色名.
     * @param str 角色名
     */
	public abstract void addRoleName(String str);

    /**
     * 得到角色名的个数.
     * @return 角色名的个数
     */
	public abstract int getRoleNameCount();

	/**
     * 得到角色名.
     * @param i 索引
     * @return 角色名
     */
	public abstract String getRoleName(int i);

    /**
     * 清除所有的角色名称.
     */
	public abstract void clearAllRoleNames();

	/**
	 * 得到当前用户的上级是哪种类型.
	 * 
	 * @return 上级类型
	 */
	public abstract int getSuperiorType();

	/**
	 * 设置当前用户上级的类型.
	 * 
	 * @param superiorType 上级类型
	 */
	public abstract void setSuperiorType(int superiorType);

	/**
     * 获得上级角色的名字.
     * 
     * @return 上级角色的名字
     */
	public abstract String getSuperiorRoleName();

	/**
     * 设置上级角色的名字.
     * 
     * @param superiorRoleName 上级角色的名字
     */
	public abstract void setSuperiorRoleName(String superiorRoleName);

	/**
     * 获得上级用户所属组织的名字.
     * 
     * @return 上级用户所属组织的名字
     */
	public abstract String[] getSuperiorOrgNames();

	/**
     * 设置上级用户所属组织的名字.
     * 
     * @param superiorOrgNames 上级用户所属组织的名字
     */
	public abstract void setSuperiorOrgNames(String[] superiorOrgNames);


	/**
     * 得到上级用户的ID.
     * 
     * @return 返回上级用户的ID    
     */
	public abstract String getSuperiorUserID();

	/**
     * 设置上级用户的ID.
     * 
     * @param superiorUserID 上级用户的ID
     */
	public abstract void setSuperiorUserID(String superiorUserID);

	/**
     * 是否可删除.
     * 
     * @return 是否可删除
     */
	public abstract boolean removable();
}
