package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;

/**
 * The total number of pages; ReportHF sets it as the text for each page it paints.
 */
public class NumberOfPageHFElement extends TextHFElement {

    public NumberOfPageHFElement() {
    }

    public NumberOfPageHFElement(FRFont frFont) {
        setFRFont(frFont);
    }
}
