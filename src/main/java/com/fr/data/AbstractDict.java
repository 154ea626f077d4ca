package com.fr.data;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Base class for data dictionary
 *
 */
public abstract class AbstractDict implements Dictionary{
    
    /**
     * Reading and writing XML do nothing here; subclasses with state must override both.
     */
    public AbstractDict(){
        
    }
    
    /**
     * Read XML
     */
    public void readXML(Element element){
    }
    
    /**
     * Write XML
     */
    public void writeXML(PrintWriter writer){
    }
    
    /**
     * Clone
     */
    public Object clone() throws CloneNotSupportedException {
        
        // Shallow copy only; subclasses holding mutable fields must copy them after this call.
        return super.clone();
    }
}
