package com.fr.base;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * An object that reads itself from an XML element and writes itself back as XML.
 * It can also be cloned, since readers hold it as XMLable alone.
 */
public interface XMLable extends Cloneable {
    /**
     * Reads this object's settings from the element.
     */
    public void readXML(Element element);

    /**
     * Writes this object's settings as XML.
     */
    public void writeXML(PrintWriter writer);

    /**
     * Object.clone is protected, so it is declared public here.
     */
    public Object clone() throws CloneNotSupportedException;
}
