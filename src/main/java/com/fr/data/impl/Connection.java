package com.fr.data.impl;

import com.fr.base.FCloneable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

public interface Connection extends FCloneable {
	/**
	 * Tag name used for the element that wraps a connection in XML.
	 */
	public static final String XML_TAG = "Connection";

	public void readXML(Element reader);

	public void writeXML(PrintWriter writer);
}
