/*
 * Abstract base for HTML fragments: subclasses supply toHtml, and both writeHtml and toString
 * reuse that one string.
 */
package com.fr.web.core.html;

import java.io.PrintWriter;
import java.io.Serializable;

public abstract class Html implements Serializable, Cloneable {

    public Html() {
    }

    public abstract String toHtml();

    public void writeHtml(PrintWriter writer) {
        writer.write(this.toHtml());
    }

    public String toString()
    {
        return toHtml();
    }
}
