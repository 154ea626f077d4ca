/*
 * Describes one entry of the server file tree: a slash-separated path relative to the environment,
 * whether it is a directory, and an optional lock holder. LocalEnv.listFile builds entries.
 * writeXML prints each one as a self-closing Node element, and readXML restores it from those
 * attributes.
 */
package com.fr.base.dav;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 *
 * 文件在客户端的显示
 * 
 */
public class FileNode implements Serializable, Cloneable{
	
    protected boolean isDirectory;
    protected String envPath;
    protected String lock;
    
    public FileNode(){
        super();
    }

    public FileNode(String path, boolean isDir){  
        this.envPath = path;
        this.isDirectory = isDir;
    }
    
    /**
     * Takes the text after the last slash, so "reportlets/a/b.cpt" gives "b.cpt", and a path
     * without a slash is returned whole.
     */
    public String getName(){
        if (envPath == null) return null;
        int lastSlash = envPath.lastIndexOf("/");
        if (lastSlash < 0) return envPath;
        return envPath.substring(lastSlash + 1);
    }
    
    public boolean isDirectory(){
        return isDirectory;
    }
    
    public void setDirectory(boolean isDirectory){
        this.isDirectory = isDirectory;
    }
    
    public String getEnvPath(){
        return envPath;
    }
    
    public void setEnvPath(String path){
        this.envPath = path;
    }
    
    public String getLock() {
        return lock;
    }
    
    public void setLock(String lock) {
        this.lock = lock;
    }
    
    /**
     * Expects a non-null path containing a slash: "a/b.cpt" gives "a", and "/x" gives an empty
     * string.
     */
    public String getParent(){
        int lastSlash = envPath.lastIndexOf("/");
        return envPath.substring(0, lastSlash);
    }
    
    /**
     * All three fields must match, including the lock holder, so the same path locked and unlocked
     * counts as unequal.
     */
    public boolean equals(Object obj){
    	if(!(obj instanceof FileNode)){
    		return false;
    	}
    	
    	return ((FileNode)obj).isDirectory == isDirectory
    			&& ComparatorUtils.equals(((FileNode)obj).envPath, envPath)
    			&& ComparatorUtils.equals(((FileNode)obj).lock, lock); 
    }
    
    public void readXML(Element envPath_Element){
        String temp = null;
        
        // Boolean.valueOf treats anything other than "true" (ignoring case) as false. A missing
        // attribute leaves the current value unchanged.
        if ((temp = BaseUtils.getAttrValue(envPath_Element, "isDir")) != null){
            setDirectory(Boolean.valueOf(temp).booleanValue());
        }
        
        if ((temp = BaseUtils.getAttrValue(envPath_Element, "envPath")) != null){
            setEnvPath(temp);
        }
        
        if ((temp = BaseUtils.getAttrValue(envPath_Element, "lock")) != null){
            setLock(temp);
        }
    }
    
    public void writeXML(PrintWriter pw){
        pw.print("<Node");
        
        pw.print(" isDir=\"" + this.isDirectory() + "\"");
        
        pw.print(" envPath=\"" + BaseXMLUtils.xmlAttrEncode(this.getEnvPath()) + "\"");
        // The lock attribute is omitted when it is null, so reading the node back leaves lock null
        // as well.
        if (this.getLock() != null) {
            pw.print(" lock=\"" + BaseXMLUtils.xmlAttrEncode(this.getLock()) + "\"");
        }
        
        pw.println(" />");
    }
    
    /**
     * A locked entry shows as, for example, "b.cpt(locked by x)".
     */
    public String toString() {
        String name = this.getName();
        if (lock != null){
            name = name + "(locked by " + lock + ")";
        }
        return name;
    }
}
