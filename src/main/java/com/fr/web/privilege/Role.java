package com.fr.web.privilege;

import com.fr.base.XMLable;

/**
 * 权限接口.
 *
 */
public interface Role extends XMLable {
	/**
	 * 得到名字.
	 * 
	 * @return 返回名字
	 */
	public abstract String getName();

	/**
	 * 设置名字.
	 * 
	 * @param name 角色名称
	 */
	public abstract void setName(String name);


    /**
     * 角色拥有的权限.
     * @return 权限
     */
	public abstract Privilege getPrivilege();

    /**
     * 设置权限.
     * @param privilege 设置权限
     */
	public abstract void setPrivilege(Privilege privilege);

    /**
     * 得到描述.
     * @return 得到描述
     */
	public abstract String getDescription();

	/**
     * 设置描述.
     * @param des 设置描述
     */
	public abstract void setDescription(String des);

	/**
	 * 增加报表所在orgNames
	 * @param orgNames 报表所在orgNames
	 */
	public abstract void addOrgNames(String[] orgNames);

	/**
	 * 返回orgNames个数
	 * @return orgNames个数
	 */
	public abstract int getOrgNamesCount();

	/**
	 * 返回orgNames
	 * @param i 索引
	 * @return orgNames
	 */
	public abstract String[] getOrgNames(int i);

	/**
	 * 清空orgNames
	 */
	public abstract void clearAllOrgNames();

	/**
     * 是否可删除.
     * @return 是否可删除
     */
	public abstract boolean removable();

}
