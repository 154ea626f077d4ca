package com.fr.report.cellElement;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The text format (Excel's "@"): values are shown as they are, and text is read back as text.
 * There is one instance, which callers compare with ==.
 */
public class TextFormat extends Format {
    private static final TextFormat INSTANCE = new TextFormat();

    private TextFormat() {
    }

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(obj);
    }

    public Object parseObject(String source, ParsePosition pos) {
        String text = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return text;
    }

    // keeps the single instance when a Style is deserialized
    private Object readResolve() {
        return INSTANCE;
    }
}
