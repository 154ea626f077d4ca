/*
 * Collects what one user or role may reach: server menu codes, names of connections, server data
 * sources and server dictionaries, and three sets of file fragments for design, view and form
 * access. Each add method ignores a value already present, so every list behaves as an ordered
 * set. readXML clears all seven lists before filling them from child elements, writeXML emits only
 * the non-empty lists inside a Privilege element, and clone gives the copy its own lists, with
 * each FileFrag cloned.
 */
package com.fr.web.privilege;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.list.IntList;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 用户或角色所拥有的权限
 *
 */
public class Privilege implements XMLable {
	
	/**
	 * Codes stored in serverMenuList; addServerMenu accepts any int, not only these eleven values.
	 */
	public static final int MENU_CONNECTION_LIST = 0;
	public static final int MENU_SERVER_CONFIG_MANAGER = 1;
	public static final int MENU_FUNCTION_MANAGER = 2;
	public static final int MENU_GLOBAL_PARAMETER = 3;
	public static final int MENU_PRIVILEGE_MANAGER = 4;
	public static final int MENU_EDIT_PRINTER_GROUP = 5;
	public static final int MENU_SCHEDULED_REPORT = 6;
	public static final int MENU_GLOBAL_TABLEDATA = 7;
	public static final int MENU_GLOBAL_DICTIONARY = 8;
	public static final int MENU_FACE_MANAGER = 9;
	public static final int MENU_STYLE_LIST = 10;
	
	private IntList serverMenuList = new IntList();
	private List connectionList = new ArrayList();
	private List serverDSList = new ArrayList();
	private List serverDicList = new ArrayList();
	private FileFragList designList = new FileFragList();
	private FileFragList viewList = new FileFragList();
	private FileFragList formList = new FileFragList();
	
	/**
	 * Joins connection, data source and dictionary names on writing and is passed to String.split
	 * on reading; it is the same text as PrivilegeConstants.ROLE_NAME_SEPARTOR.
	 */
	private static final String SEPARATER_STRING = ".,;";
	
	public void addServerMenu(int serverMenu) {
		// Keeping menu codes unique means removeServerMenu only ever needs to drop the first
		// match.
		if (serverMenuList.contain(serverMenu)) {
			return;
		}
		serverMenuList.add(serverMenu);
	}
	
	public int getServerMenuCount() {
		return serverMenuList.size();
	}
	
	/**
	 * Returns -1 rather than throwing when index is outside 0 to count minus one.
	 */
	public int getServerMunu(int index) {
		if (index < 0 || index >= getServerMenuCount())
			return -1;
		return serverMenuList.get(index);
	}
	
	public void clearServerMenu() {
		serverMenuList.clear();
	}
	
	public void removeServerMenu(int sm) {
		int i = serverMenuList.indexOf(sm);
		if (i > -1) {
			serverMenuList.remove(i);
		}
	}
	
	public void addConnection(String connection) {
		// Duplicate names, compared with equals, are skipped; the same rule holds for data sources
		// and dictionaries below.
		if (!connectionList.contains(connection))
			connectionList.add(connection);
	}
	
	public int getConnectionCount() {
		return connectionList.size();
	}
	
	public String getConnection(int index) {
		// Out-of-range indexes give null, as do getServerDS and getServerDic.
		if (index < 0 || index >= getConnectionCount())
			return null;
		return (String)connectionList.get(index);
	}
	
	public void clearConnection() {
		connectionList.clear();
	}
	
	public void removeConnection(String connection) {
		// Removing a name that is absent leaves the list unchanged.
		connectionList.remove(connection);
	}
	
	public void addServerDS(String dataSource) {
		if (!serverDSList.contains(dataSource))
			serverDSList.add(dataSource);
	}
	
	public int getServerDSCount() {
		return serverDSList.size();
	}
	
	public String getServerDS(int index) {
		if (index < 0 || index >= getServerDSCount())
			return null;
		return (String)serverDSList.get(index);
	}
	
	public void clearServerDS() {
		serverDSList.clear();
	}
	
	public void removeServerDS(String dataSource) {
		serverDSList.remove(dataSource);
	}
	
	public void addServerDic(String dic) {
		if (!serverDicList.contains(dic))
			serverDicList.add(dic);
	}
	
	public int getServerDicCount() {
		return serverDicList.size();
	}
	
	public String getServerDic(int index) {
		if (index < 0 || index >= getServerDicCount())
			return null;
		return (String)serverDicList.get(index);
	}
	
	public void clearServerDic() {
		serverDicList.clear();
	}
	
	public void removeServerDic(String dic) {
		serverDicList.remove(dic);
	}
	
	public void addDesign(FileFrag design) {
		// FileFrag.equals compares path and directory flag, so the same path may appear twice,
		// once as file and once as folder.
		if (!designList.contains(design))
			designList.addFileFrag(design);
	}
	
	public void addDesign(FileFrag[] designs) {
		// A null or empty array does nothing; otherwise elements go through the single add one by
		// one, keeping order and skipping duplicates.
		if (designs == null || designs.length <= 0)
			return;
		
		for (int i = 0; i < designs.length; i++)
			addDesign(designs[i]);
	}
	
	public int getDesignCount() {
		return designList.size();
	}
	
	public FileFrag getDesign(int index) {
		// Range checking is left to FileFragList, so a bad index gives null.
		return designList.getFileFrag(index);
	}
	
	public void clearDesign() {
		designList.clear();
	}
	
	public void removeDesign(FileFrag design) {
		designList.remove(design);
	}
	
	public void removeDesign(FileFrag[] designs) {
		// Each element is removed by equality, not identity, so a freshly built FileFrag with the
		// same path and flag removes the stored one.
		if (designs == null || designs.length <= 0)
			return;
		
		for (int i = 0; i < designs.length; i++)
			removeDesign(designs[i]);
	}
	
	/**
	 * View and form lists follow the same add, remove and lookup rules as the design list.
	 */
	public void addView(FileFrag ff) {
		if (!viewList.contains(ff))
			viewList.addFileFrag(ff);
	}
	
	public void addView(FileFrag[] ff) {
		if (ff == null || ff.length <= 0)
			return;
		
		for (int i = 0; i < ff.length; i++)
			addView(ff[i]);
	}
	
	public int getViewCount() {
		return viewList.size();
	}
	
	public FileFrag getView(int index) {
		return viewList.getFileFrag(index);
	}
	
	public void clearView() {
		viewList.clear();
	}
	
	public void removeView(FileFrag view) {
		viewList.remove(view);
	}
	
	public void removeView(FileFrag[] view) {
		if (view == null || view.length <= 0)
			return;
		
		for (int i = 0; i < view.length; i++)
			removeView(view[i]);
	}
	
	public void addForm(FileFrag ff) {
		if (!formList.contains(ff))
			formList.addFileFrag(ff);
	}
	
	public void addForm(FileFrag[] ff) {
		if (ff == null || ff.length <= 0)
			return;
		
		for (int i = 0; i < ff.length; i++)
			addForm(ff[i]);
	}
	
	public int getFormCount() {
		return formList.size();
	}
	
	public FileFrag getForm(int index) {
		return formList.getFileFrag(index);
	}
	
	public void clearForm() {
		formList.clear();
	}
	
	public void removeForm(FileFrag form) {
		formList.remove(form);
	}
	
	public void removeForm(FileFrag[] form) {
		if (form == null || form.length <= 0)
			return;
		
		for (int i = 0; i < form.length; i++)
			removeForm(form[i]);
	}

	/**
     * 读入XML
     *
     * @param parent XML元素
     */
    public void readXML(Element parent) {
    	// Clearing first makes reading replace the current privileges instead of merging with
    	// them; an element that is absent leaves its list empty.
    	clearServerMenu();
    	clearServerDS();
    	clearServerDic();
    	clearConnection();
    	clearDesign();
    	clearView();
    	clearForm();
    	
    	NodeList nodes = parent.getChildNodes();
    	for (int i = 0; i < nodes.getLength(); i++) {
    		Node child = nodes.item(i);
    		if (child instanceof Element) {
    			Element c = (Element)child;
    			String tagName = c.getTagName();
    			
    			String v;
    			if ("ServerMenus".equals(tagName)) {
    				// Menu codes are comma separated integers; Integer.parseInt throws
    				// NumberFormatException on any piece that is not a plain integer, which ends
    				// the read with the lists only partly filled.
    				if ((v = BaseUtils.getElementValue(c)) != null) {
    					String[] s = v.split(",");
    					for (int j = 0; j < s.length; j++) {
    						addServerMenu(Integer.parseInt(s[j]));
    					}
    				}
    			} else if ("Connections".equals(tagName)) {
    				if ((v = BaseUtils.getElementValue(c)) != null) {
    					// For example, the text a.,;b yields the names a and b, matching the way
    					// writeXML joins them.
    					String[] s = v.split(SEPARATER_STRING);
    					for (int j = 0; j < s.length; j++)
    						addConnection(s[j]);
    				}
    			} else if ("ServerDSs".equals(tagName)) {
    				if ((v = BaseUtils.getElementValue(c)) != null) {
    					String[] s = v.split(SEPARATER_STRING);
    					for (int j = 0; j < s.length; j++)
    						addServerDS(s[j]);
    				}
    			} else if ("ServerDics".equals(tagName)) {
    				if ((v = BaseUtils.getElementValue(c)) != null) {
    					String[] s = v.split(SEPARATER_STRING);
    					for (int j = 0; j < s.length; j++)
    						addServerDic(s[j]);
    				}
    			} else if ("Designs".equals(tagName))
    				addDesign(readFileFrags(c));
    			else if ("Views".equals(tagName))
    				addView(readFileFrags(c));
    			else if ("Forms".equals(tagName))
    				addForm(readFileFrags(c));
    		}
    	}
    }
    
    /**
     * Reads only direct FileFrag children, ignoring other tags and text nodes, and removes
     * duplicates through a temporary FileFragList before returning an array in document order; an
     * element without such children yields an empty array, which the array add methods ignore.
     */
    private FileFrag[] readFileFrags(Element parent) {
    	FileFragList fragList = new FileFragList();
    	NodeList nodes = parent.getChildNodes();
    	for (int i = 0; i < nodes.getLength(); i++) {
    		Node child = nodes.item(i);
    		if (child instanceof Element) {
    			Element c = (Element)child;
    			String tagName = c.getTagName();
    			
    			if ("FileFrag".equals(tagName)) {
    				FileFrag ff = new FileFrag();
    				ff.readXML(c);
    				fragList.addFileFrag(ff);
    			}
    		}
    	}
    	return fragList.toArray();
    }

    /**
     * 将本对象写成XML
     *
     * @param writer XML输出流
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<Privilege>");
        // Each section is written only when its list is non-empty, so an empty Privilege reads
        // back with all lists empty as well.
        if (serverMenuList.size() > 0) {
        	writer.println("<ServerMenus>");
        	writer.print("<![CDATA[");
        	// The list's string form loses its first and last characters before going inside
        	// CDATA; readXML then expects what remains to be comma separated integers.
        	String str = serverMenuList.toString();
        	writer.print(str.subSequence(1, str.length() - 1));
        	writer.println("]]>");
        	writer.println("</ServerMenus>");
        }
        if (connectionList.size() > 0) {
        	writer.println("<Connections>");
        	writer.print("<![CDATA[");
        	StringBuffer sb = new StringBuffer();
        	for (int i = 0; i < connectionList.size(); i++) {
        		// The separator goes only between names, so three names a, b and c become
        		// a.,;b.,;c with no trailing separator.
        		if (i != 0)
        		    sb.append(SEPARATER_STRING);
        		sb.append(connectionList.get(i));
        	}
        	writer.print(sb.toString());
        	writer.println("]]>");
        	writer.println("</Connections>");
        }
        if (serverDSList.size() > 0) {
        	writer.println("<ServerDSs>");
        	writer.print("<![CDATA[");
        	StringBuffer sb = new StringBuffer();
        	for (int i = 0; i < serverDSList.size(); i++) {
        		if (i != 0)
        		    sb.append(SEPARATER_STRING);
        		sb.append(serverDSList.get(i));
        	}
        	writer.print(sb.toString());
        	writer.println("]]>");
        	writer.println("</ServerDSs>");
        }
        if (serverDicList.size() > 0) {
        	writer.println("<ServerDics>");
        	writer.print("<![CDATA[");
        	StringBuffer sb = new StringBuffer();
        	for (int i = 0; i < serverDicList.size(); i++) {
        		if (i != 0)
        		    sb.append(SEPARATER_STRING);
        		sb.append(serverDicList.get(i));
        	}
        	writer.print(sb.toString());
        	writer.println("]]>");
        	writer.println("</ServerDics>");
        }
        if (designList.size() > 0) {
        	writer.println("<Designs>");
        	// Each FileFrag writes its own self-closing element, which is the form readFileFrags
        	// expects.
        	for (int i = 0; i < designList.size(); i++)
        		designList.getFileFrag(i).writeXML(writer);
        	writer.println("</Designs>");
        }
        if (viewList.size() > 0) {
        	writer.println("<Views>");
        	for (int i = 0; i < viewList.size(); i++)
        		viewList.getFileFrag(i).writeXML(writer);
        	writer.println("</Views>");
        }
        if (formList.size() > 0) {
        	writer.println("<Forms>");
        	for (int i = 0; i < formList.size(); i++)
        		formList.getFileFrag(i).writeXML(writer);
        	writer.println("</Forms>");
        }
        writer.println("</Privilege>");
    }
	
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies only references, so each list is rebuilt here; the strings and ints
		// are shared or copied as they are, while every FileFrag is cloned so later edits to a
		// fragment in the copy do not reach this object.
		Privilege pri = (Privilege)super.clone();
		IntList serverMenuList = new IntList();
		for (int i = 0; i < this.serverMenuList.size(); i++) {
			serverMenuList.add(this.serverMenuList.get(i));
		}
		pri.serverMenuList = serverMenuList;
		
		List connectionList = new ArrayList();
		for (int i = 0; i < this.connectionList.size(); i++) {
			connectionList.add(this.connectionList.get(i));
		}
		pri.connectionList = connectionList;
		
		List serverDSList = new ArrayList();
		for (int i = 0; i < this.serverDSList.size(); i++) {
			serverDSList.add(this.serverDSList.get(i));
		}
		pri.serverDSList = serverDSList;
		
		List serverDicList = new ArrayList();
		for (int i = 0; i < this.serverDicList.size(); i++) {
			serverDicList.add(this.serverDicList.get(i));
		}
		pri.serverDicList = serverDicList;
		
		FileFragList designList = new FileFragList();
		// Adding through addFileFrag checks equality again, which cannot drop anything here
		// because the source list already holds no duplicates.
		for (int i = 0; i < this.designList.size(); i++) {
			designList.addFileFrag((FileFrag)this.designList.getFileFrag(i).clone());
		}
		pri.designList = designList;
		
		FileFragList viewList = new FileFragList();
		for (int i = 0; i < this.viewList.size(); i++) {
			viewList.addFileFrag((FileFrag)this.viewList.getFileFrag(i).clone());
		}
		pri.viewList = viewList;
		
		FileFragList formList = new FileFragList();
		for (int i = 0; i < this.formList.size(); i++) {
			formList.addFileFrag((FileFrag)this.formList.getFileFrag(i).clone());
		}
		pri.formList = formList;
		
		return pri;
	}
}
