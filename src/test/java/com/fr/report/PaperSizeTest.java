package com.fr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class PaperSizeTest {

    @Test
    public void defaultPaperIsA4AndIsLeftOutOfTheSettingsXML() throws Exception {
        assertEquals(PaperSize.PAPERSIZE_A4, new PaperSize());
        assertEquals(new PaperSize(8.27, 11.69), PaperSize.PAPERSIZE_A4.clone());
        assertFalse(PaperSize.PAPERSIZE_TABLOID.equals(PaperSize.PAPERSIZE_LEDGER));

        ReportSettings settings = new ReportSettings();
        StringWriter text = new StringWriter();
        settings.writeXML(new PrintWriter(text, true));
        assertFalse(text.toString().indexOf("<PaperSize") >= 0);

        settings.setPaperSize(new PaperSize(8.5, 11));
        text = new StringWriter();
        settings.writeXML(new PrintWriter(text, true));
        assertTrue(text.toString().indexOf("<PaperSize width=\"8.5\" height=\"11.0\" />") >= 0);
    }

    @Test
    public void clonedSettingsHaveTheirOwnMargin() throws Exception {
        ReportSettings settings = new ReportSettings();
        ReportSettings copy = (ReportSettings) settings.clone();
        copy.getMargin().setTop(1);
        assertEquals(0.27, settings.getMargin().getTop(), 0);
        assertEquals(0.75, copy.getMargin().getLeft(), 0);
    }
}
