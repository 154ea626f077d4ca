/*
 * Organization node contract: identity, name and description accessors, a child list of further
 * Org nodes, and a removable flag, serializable through XMLable.
 */
package com.fr.web.privilege;

import com.fr.base.XMLable;

/**
 * 组织结构接口
 *
 */
public interface Org extends XMLable {
	
	String getID();
	
	void setID(String id);
	
	String getName();
	
	void setName(String name);
	
	String getDescription();
	
	void setDescription(String description);
	
	void addChild(Org org);
	
	int getChildCount();
	
	Org getChild(int i);
	
	void clearChildren();
	
	boolean removable();

}
