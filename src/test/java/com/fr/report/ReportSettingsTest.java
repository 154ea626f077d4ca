package com.fr.report;

import static org.junit.Assert.assertEquals;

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
}
