package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

/**
 * Paints the text of a TextHFElement in its font and colour.
 */
public class TextHFPaintable extends HFPaintable {

    public TextHFPaintable(TextHFElement textHFElement) {
        super(textHFElement);
    }

    public void paint(Graphics2D g2) {
        String text = ((TextHFElement) getHFElement()).getText();
        if (text == null || text.length() == 0) {
            return;
        }
        FRFont font = ((TextHFElement) getHFElement()).getFRFont();
        g2.setFont(font);
        g2.setPaint(font.getForeground());
        // the location is the top of the line, drawString wants the baseline
        float ascent = font.getLineMetrics(text, BaseCoreConstants.DEFAULT_FRC).getAscent();
        GraphHelper.drawString(g2, text, getPaintLocation().getX(), getPaintLocation().getY() + ascent);
    }
}
