package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.DoubleDimension2D;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * A piece of text in one font.
 */
public class TextHFElement extends HFElement {
    private String text = "";
    private FRFont frFont = FRFont.getInstance();

    public TextHFElement() {
    }

    public TextHFElement(String text, FRFont frFont) {
        this.text = text;
        this.frFont = frFont;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    /**
     * The bounds of the text in its font; empty text still has the height of a line.
     */
    public Dimension2D getSize() {
        String str = getText();
        Rectangle2D bounds = getFRFont().getStringBounds(str == null ? "" : str, BaseCoreConstants.DEFAULT_FRC);
        return new DoubleDimension2D(bounds.getWidth(), bounds.getHeight());
    }
}
