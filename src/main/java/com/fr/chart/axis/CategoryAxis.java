package com.fr.chart.axis;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Axis that sets tick mark type 1 at construction and adds nothing else beyond wrapping its XML.
 */
public class CategoryAxis extends AbstractAxis {

    public CategoryAxis() {
        setTickMarkType(1);
    }


    /**
     * Read the contents.
     *
     * @param element, the XML element storing the content.
     */
    public void readXML(Element element) {
        super.readXML(element);
    }

    /**
     * Output XML code.
     *
     * @param writer The Write to which the XMl code will be output.
     */
    public void writeXML(PrintWriter writer) {
        // The class attribute carries the concrete class name so the reader can pick the subclass;
        // the parent writes the rest inside this element.
        writer.print("<Axis class=\"" + getClass().getName() + "\"");
        super.writeXML(writer);
        writer.println("</Axis>");
    }
}
