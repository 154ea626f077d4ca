package com.fr.web.core;

import static org.junit.Assert.assertEquals;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.ReportSettings;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportSettingsManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /** Saving the settings of a reportlet replaces its earlier ones and keeps those of others. */
    @Test
    public void savesOneEntryPerReportlet() throws Exception {
        Env old = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(folder.getRoot().getPath()));
        try {
            ReportSettings landscape = new ReportSettings();
            landscape.setOrientation(1);
            ReportSettingsManager.adjustXML("rs.xml", "a.cpt", landscape);
            ReportSettingsManager.adjustXML("rs.xml", "b.cpt", new ReportSettings());
            ReportSettingsManager.adjustXML("rs.xml", "a.cpt", new ReportSettings());

            String xml = Utils.inputStreamToString(new FileInputStream(
                    new File(folder.getRoot(), "resources" + File.separator + "rs.xml")));
            assertEquals(1, count(xml, "path=\"a.cpt\""));
            assertEquals(1, count(xml, "path=\"b.cpt\""));
            assertEquals(0, count(xml, "orientation=\"1\""));
        } finally {
            FRContext.setCurrentEnv(old);
        }
    }
}
