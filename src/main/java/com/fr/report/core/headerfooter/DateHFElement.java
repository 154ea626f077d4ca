package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;

import java.text.DateFormat;
import java.text.Format;
import java.util.Date;

/**
 * Today's date, written with the format when painted.
 */
public class DateHFElement extends TextHFElement {
    private Format format;

    public DateHFElement() {
        this(FRFont.getInstance(), DateFormat.getDateInstance());
    }

    public DateHFElement(FRFont frFont, DateFormat format) {
        setFRFont(frFont);
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * The current date and time in the format.
     */
    public String getText() {
        return format == null ? new Date().toString() : format.format(new Date());
    }

    /**
     * Formats are not thread safe, so each copy gets its own.
     */
    public Object clone() throws CloneNotSupportedException {
        DateHFElement element = (DateHFElement) super.clone();
        if (format != null) {
            element.format = (Format) format.clone();
        }
        return element;
    }
}
