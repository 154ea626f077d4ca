/*
 * Holds a cell's write permissions: how rows may be appended, whether deletion is allowed, a
 * default value for inserted cells, and three lists of role names for writing, appending and
 * deleting. The role lists are created lazily on first add, and every getter treats a missing list
 * as empty. readXML and writeXML convert all of this to and from a <CellWriteAttr> element, with
 * each role list joined by the ".,;" separator inside CDATA.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @brief 写属性
 */
public class CellWriteAttr implements XMLable {

	/**
	 * Append modes stored in appendType. APPEND_FALSE is the default and is omitted when writing
	 * XML.
	 */
	public static final int APPEND_CURRENT            = 0;
	public static final int APPEND_CHILD            = 1;
    public static final int APPEND_FALSE            = 2;

	/**
	 * Delete modes stored in deleteType. DELETE_FALSE is the default and is omitted when writing
	 * XML.
	 */
	public static final int DELETE_FALSE              = 0;
	public static final int DELETE_TRUE                = 1;
	
	/**
	 * Kept as bytes, so the setters narrow their int argument: 300 is stored, and read back, as
	 * 44.
	 */
	private byte appendType = CellWriteAttr.APPEND_FALSE;    // 插入类型
	private byte deleteType = CellWriteAttr.DELETE_FALSE;    // 删除类型
	
	private Object                defaultInsertValue  = null;     // 默认插入值
	
	// 角色名列表
	private List        writableRoleNameList = null;
	private List        appendableRoleNameList = null;
	private List        deletableRoleNameList = null;
	
	public CellWriteAttr() {
		super();
	}

	public int getAppendType() {
		return this.appendType;
	}

	public void setAppendType(int type) {
		this.appendType = (byte) type;
	}

	public Object getDefaultInsertValue() {
		return this.defaultInsertValue;
	}
	
	public void setDefaultInsertValue(Object value) {
		this.defaultInsertValue = value;
	}
	
	public int getDeleteType() {
		return this.deleteType;
	}

	public void setDeleteType(int type) {
		this.deleteType = (byte) type;
	}
	// 分割线 以下是角色权限相关
	public int getWritableRoleNameCount() {
	    // A list that was never created and one that was cleared both count as 0.
	    if (writableRoleNameList == null) {
	        return 0;
	    }
	    return writableRoleNameList.size();
	}
	
	public String getWritableRoleName(int index) {
        // Returns null when no name was ever added. Otherwise List.get throws
        // IndexOutOfBoundsException for an index outside 0 to count-1.
        if (writableRoleNameList == null) {
            return null;
        }
        return (String) writableRoleNameList.get(index);
    }
	
	public void addWritableRoleName(String roleName) {
	    // Created on first add. Duplicates and null names are stored as given.
	    if (writableRoleNameList == null) {
	        writableRoleNameList = new ArrayList();
	    }
	    writableRoleNameList.add(roleName);
	}
	
	public void clearAllWritableRoleNames() {
	    // Empties the list but keeps it, so later adds reuse it.
	    if (writableRoleNameList == null) {
	        return;
	    }
	    writableRoleNameList.clear();
	}
	
	public int getAppendableRoleNameCount() {
	    if (appendableRoleNameList == null) {
	        return 0;
	    }
	    return appendableRoleNameList.size();
	}
	
	public String getAppendableRoleName(int index) {
	    if (appendableRoleNameList == null) {
	        return null;
	    }
	    return (String) appendableRoleNameList.get(index);
	}
	
	public void addAppendableRoleName(String appendableRN) {
	    if (appendableRoleNameList == null) {
	        appendableRoleNameList = new ArrayList();
	    }
	    appendableRoleNameList.add(appendableRN);
	}
	
	public void clearAllAppendableRoleNames() {
	    if (appendableRoleNameList == null) {
	        return;
	    }
	    appendableRoleNameList.clear();
	}
	
	public int getDeletableRoleNameCount() {
	    if (deletableRoleNameList == null) {
	        return 0;
	    }
	    return deletableRoleNameList.size();
	}
	
	public String getDeletableRoleName(int i) {
	    if (deletableRoleNameList == null) {
	        return null;
	    }
	    return (String) deletableRoleNameList.get(i);
	}
	
	public void addDeletableRoleName(String deletableRN) {
	    if (deletableRoleNameList == null) {
	        deletableRoleNameList = new ArrayList();
	    }
	    deletableRoleNameList.add(deletableRN);
	}
	
	public void clearAllDeletableRoleNames() {
	    if (deletableRoleNameList == null) {
	        return;
	    }
	    deletableRoleNameList.clear();
	}
	// 分割线 到此为止

	public void readXML(Element xmlElement) {
		// Attributes are applied in order, so a later one overrides an earlier one: "type"
		// replaces "appType", and "appendable" is applied last.
		String tempo = null;
		if ((tempo = BaseUtils.getAttrValue(xmlElement, "appType")) != null) {
			this.setAppendType(Integer.parseInt(tempo));
		}
		if ((tempo = BaseUtils.getAttrValue(xmlElement, "delType")) != null) {
			this.setDeleteType(Integer.parseInt(tempo));
		}
		if ((tempo = BaseUtils.getAttrValue(xmlElement, "type")) != null) {
			this.setAppendType(Integer.parseInt(tempo));
		}
		// appendable="true" switches only APPEND_FALSE to APPEND_CURRENT and keeps a child mode,
		// while "false" forces APPEND_FALSE. E.g. appType="1" with appendable="true" leaves 1, and
		// with appendable="false" gives 2.
		if ((tempo = BaseUtils.getAttrValue(xmlElement, "appendable")) != null) {
			if (Boolean.valueOf(tempo).booleanValue()) {
			    if (this.appendType == CellWriteAttr.APPEND_FALSE) {
			        this.setAppendType(CellWriteAttr.APPEND_CURRENT);
			    }
			} else {
			    this.setAppendType(CellWriteAttr.APPEND_FALSE);
			}
		}
		// Child elements fill the default value and the role lists. A later <Object> or <O>
		// replaces the value, while role names are appended to whatever the lists already hold.
		NodeList children = xmlElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element child = (Element) node;
				String name = child.getNodeName();
				if ("Object".equals(name) || "O".equals(name)) {
					defaultInsertValue = ReportXMLUtils.readObject(child);		
				} else if("ARoleNames".equals(name)) {
				    if((tempo = BaseUtils.getElementValue(child)) != null) {
				        // split takes a regular expression whose leading dot matches any
				        // character, so each ".,;" written by writeXML is consumed as one
				        // separator: "a.,;b" gives "a" and "b".
				        String[] roleNames = tempo.split(".,;");
				        if(roleNames != null && roleNames.length > 0) {
				            for (int j = 0; j < roleNames.length; j++) {
                                addAppendableRoleName(roleNames[j]);
                            }
				        }
				    }
				} else if("DRoleNames".equals(name)) {
                    if((tempo = BaseUtils.getElementValue(child)) != null) {
                        String[] roleNames = tempo.split(".,;");
                        if(roleNames != null && roleNames.length > 0) {
                            for (int j = 0; j < roleNames.length; j++) {
                                addDeletableRoleName(roleNames[j]);
                            }
                        }
                    }
                }else if("WRoleNames".equals(name) || "RoleNames".equals(name)) {
                    // <RoleNames> is read the same way as <WRoleNames>, into the writable list.
                    if((tempo = BaseUtils.getElementValue(child)) != null) {
                        String[] roleNames = tempo.split(".,;");
                        if(roleNames != null && roleNames.length > 0) {
                            for (int j = 0; j < roleNames.length; j++) {
                                addWritableRoleName(roleNames[j]);
                            }
                        }
                    }
                }
			}
		}
	}
	
	public void writeXML(PrintWriter writer) {
		// The element is always written with its closing tag, even when every setting has its
		// default.
		writer.print("<CellWriteAttr");
		if (appendType != CellWriteAttr.APPEND_FALSE) {
			writer.print(" appType=\"" + appendType + "\"");
		}
		if (deleteType != CellWriteAttr.DELETE_FALSE) {
			writer.print(" delType=\"" + deleteType + "\"");
		}
		writer.println(">");
		if (defaultInsertValue != null) {
			ReportXMLUtils.writeObject(writer, defaultInsertValue);
		} 
		// Each non-empty role list becomes one CDATA block with ".,;" between names; writable
		// names "a" and "b" give <![CDATA[a.,;b]]> inside <WRoleNames>. Empty or missing lists
		// write nothing.
		int roleNameCount = getWritableRoleNameCount();
		if(roleNameCount > 0) {
		    writer.println("<WRoleNames>");
		    writer.print("<![CDATA[");
            for (int i = 0; i < roleNameCount; i++) {
                if(i != 0) {
                    writer.print(".,;");
                }
                writer.print(getWritableRoleName(i));
            }
            writer.println("]]>");
            writer.println("</WRoleNames>");
        }
		roleNameCount = getAppendableRoleNameCount();
		if(roleNameCount > 0) {
            writer.println("<ARoleNames>");
            writer.print("<![CDATA[");
            for (int i = 0; i < roleNameCount; i++) {
                if(i != 0) {
                    writer.print(".,;");
                }
                writer.print(getAppendableRoleName(i));
            }
            writer.println("]]>");
            writer.println("</ARoleNames>");
        }
		roleNameCount = getDeletableRoleNameCount();
		if(roleNameCount > 0) {
            writer.println("<DRoleNames>");
            writer.print("<![CDATA[");
            for (int i = 0; i < roleNameCount; i++) {
                if(i != 0) {
                    writer.print(".,;");
                }
                writer.print(getDeletableRoleName(i));
            }
            writer.println("]]>");
            writer.println("</DRoleNames>");
        }
		writer.println("</CellWriteAttr>");
	}

	/**
	 * Object.clone is shallow, so the copy shares the default insert value with the original; the
	 * role lists are copied.
	 */
	public Object clone() throws CloneNotSupportedException {
		CellWriteAttr cloned = (CellWriteAttr) super.clone();
		// A null list stays null in the copy, and the next add on either object creates that
		// object's own list.
		if (writableRoleNameList != null) {
			cloned.writableRoleNameList = new ArrayList(writableRoleNameList);
		}
		if (appendableRoleNameList != null) {
			cloned.appendableRoleNameList = new ArrayList(appendableRoleNameList);
		}
		if (deletableRoleNameList != null) {
			cloned.deletableRoleNameList = new ArrayList(deletableRoleNameList);
		}
		return cloned;
	}
}
