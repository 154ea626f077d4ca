package com.fr.base;

import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.XMLFileReader;
import com.fr.base.core.XMLFileWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A manager kept in an XML file of the Env's resources (functions.xml, config.xml, ...):
 * readXML gets the file's root element, writeXML writes the root element.
 */
public abstract class XMLFileManager implements XMLFileReader, XMLFileWriter {

    // when the file was last read, 0 before that; the config monitor reloads newer files
    private long lastReadTime = 0L;

    public abstract void readXML(Element root);

    public abstract void writeXML(PrintWriter writer);

    /**
     * Reads this manager from a UTF-8 XML stream; a failed read counts as read too, so that the
     * monitor reads the file again once it is mended.
     */
    public void readInputStreamXML(InputStream in) throws Exception {
        lastReadTime = System.currentTimeMillis();
        BaseXMLUtils.readXMLFile(in, this);
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    /**
     * Writes this manager as a UTF-8 XML file to the stream, which is closed afterwards.
     */
    public void writeOutputStreamXML(OutputStream out) {
        BaseXMLUtils.writeXMLFile(out, this);
    }

    public Object readFileContent(Element root) {
        readXML(root);
        return this;
    }

    public void writeFileContent(PrintWriter writer) {
        writeXML(writer);
    }
}
