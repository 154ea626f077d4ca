/*
 * Holds one path with a directory flag, serializes it as a self-closing FileFrag element with path
 * and isDir attributes, and converts to a FileNode with the same two values. Two instances are
 * equal when both path and flag match.
 */
package com.fr.web.privilege;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.dav.FileNode;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 文件碎片，保存一个文件路径及是否是文件夹标记
 *
 */
public class FileFrag implements XMLable {
	
	private String path;
	private boolean isDir = false;
	
	public FileFrag() {
	}
	
	public FileFrag(String path, boolean isDir) {
		this.path = path;
		this.isDir = isDir;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public boolean isDir() {
		return isDir;
	}
	
	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}
	
	public FileNode toFileNode() {
		return new FileNode(path, isDir);
	}

	/**
     * 读入XML
     *
     * @param parent XML元素
     */
    public void readXML(Element parent) {
    	String v;
    	// A missing attribute leaves the current field untouched, so a fragment read without isDir
    	// keeps false; Boolean.valueOf yields true only for the text true, ignoring case.
    	if ((v = BaseUtils.getAttrValue(parent, "path")) != null)
    		setPath(v);
    	if ((v = BaseUtils.getAttrValue(parent, "isDir")) != null)
    		setDir(Boolean.valueOf(v).booleanValue());
    }

    /**
     * 将本对象写成XML
     *
     * @param writer XML输出流
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<FileFrag path=\"" + BaseXMLUtils.xmlAttrEncode(getPath()) + "\"");
        // The flag is written only when true, and readXML turns its absence back into the same
        // default.
        if (isDir())
        	writer.print(" isDir=\"true\"");
        writer.println(" />");
    }
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public boolean equals(Object o) {
		if (o == null || !(o instanceof FileFrag))
			return false;
		
		FileFrag ff = (FileFrag)o;
		return ff.isDir == isDir && ff.getPath().equals(getPath());
	}
	
	public String toString() {
		return path + (isDir ? "[Dir]" : "");
	}
}
