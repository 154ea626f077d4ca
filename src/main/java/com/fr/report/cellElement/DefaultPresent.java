/*
 * Presentation with no settings: XML reading and writing do nothing, and present is inherited.
 */
package com.fr.report.cellElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 缺省逻辑
 */
public class DefaultPresent extends AbstractPresent {

	public DefaultPresent() {

	}

	public void readXML(Element element) {

	}

	public void writeXML(PrintWriter writer) {

	}

}
