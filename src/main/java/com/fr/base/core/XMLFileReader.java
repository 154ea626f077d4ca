package com.fr.base.core;

import org.w3c.dom.Element;

/**
 * Builds an object from the root element of an XML file (see BaseXMLUtils.readXMLFile).
 */
public interface XMLFileReader {
    public Object readFileContent(Element root);
}
