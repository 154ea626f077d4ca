/*
 * Wraps raw text as an HTML fragment, output trimmed and with null as empty; no encoding happens
 * here, so callers encode beforehand.
 */
package com.fr.web.core.html;

public class TextHtml extends Html {

    private String text;

    public TextHtml(String t) {
        this.text = t;
    }

    public String toHtml() {
        return this.text==null?"":this.text.trim();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
