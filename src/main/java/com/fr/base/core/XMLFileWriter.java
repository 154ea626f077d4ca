package com.fr.base.core;

import java.io.PrintWriter;

/**
 * Writes the content of an XML file after its declaration (see BaseXMLUtils.writeXMLFile).
 */
public interface XMLFileWriter {
    public void writeFileContent(PrintWriter writer);
}
