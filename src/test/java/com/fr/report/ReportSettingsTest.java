package com.fr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fr.base.core.BaseCoreUtils;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ReportSettingsTest {

    @Test
    public void clonedSettingsHaveTheirOwnMargin() throws Exception {
        ReportSettings settings = new ReportSettings();
        ReportSettings copy = (ReportSettings) settings.clone();
        copy.getMargin().setTop(1);
        assertEquals(0.27, settings.getMargin().getTop(), 0);
        assertEquals(0.75, copy.getMargin().getLeft(), 0);
    }

    @Test
    public void savedSettingsReadBackAsSaved() throws Exception {
        ReportSettings settings = new ReportSettings();
        settings.setHeaderHeight(0.53);
        settings.setPreviewBackground(false);
        settings.setMargin(new Margin(0.47, 0.75, 0.47, 0.75));
        StringWriter out = new StringWriter();
        settings.writeXML(new PrintWriter(out, true));

        ReportSettings read = new ReportSettings();
        read.readXML(BaseCoreUtils.parseXML(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement());
        assertEquals(0.53, read.getHeaderHeight(), 0);
        assertFalse(read.isPreviewBackground());
        assertEquals(0.47, read.getMargin().getTop(), 0);
    }
}
