package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;

/**
 * The number of the current page; ReportHF sets it as the text for each page it paints.
 */
public class PageNumberHFElement extends TextHFElement {

    public PageNumberHFElement() {
    }

    public PageNumberHFElement(FRFont frFont) {
        setFRFont(frFont);
    }
}
