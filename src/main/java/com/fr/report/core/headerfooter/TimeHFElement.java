package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;

import java.text.DateFormat;

/**
 * The current time, written with the format when painted.
 */
public class TimeHFElement extends DateHFElement {

    public TimeHFElement() {
        super(FRFont.getInstance(), DateFormat.getTimeInstance());
    }

    public TimeHFElement(FRFont frFont, DateFormat format) {
        super(frFont, format);
    }
}
