package com.fr.base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Default formats and font used where a report sets none (see FRContext.getDefaultValues).
 */
public class DefaultValues {
    private String datePattern = "yyyy-MM-dd";
    private String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    private FRFont frFont = FRFont.getInstance();

    /**
     * A new format each call, since a DateFormat must not be shared between threads.
     */
    public DateFormat getDateFormat() {
        return new SimpleDateFormat(datePattern);
    }

    public DateFormat getDateTimeFormat() {
        return new SimpleDateFormat(dateTimePattern);
    }

    public FRFont getFRFont() {
        return frFont;
    }
}
