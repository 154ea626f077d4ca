package com.fs.web.core;

import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/**
 * The script fp.js that a page embedding a reportlet loads through op=fs_emb_reportlet, and the
 * toolbar script of op=fs_emb_toolbar.
 */
public class EmbedReportletTest {

    @After
    public void stop() {
        FRContext.setCurrentEnv(null);
    }

    /** The script frames the given address under the title; the values cannot end its strings. */
    @Test
    public void scriptShowsReportlet() throws Exception {
        ReportServlet servlet = WebDoubles.startServer(new HashMap());
        String js = WebDoubles.get(servlet, WebDoubles.newSession(), new String[]{"op", "fs_emb_reportlet",
                "href", "ReportServer?reportlet=sample.cpt", "taskID", "t1", "title", "Sales \"2024\"</script>"});
        assertTrue(js, js.indexOf("var url = \"ReportServer?reportlet=sample.cpt\", id = \"t1\", "
                + "title = \"Sales \\u00222024\\u0022\\u003c\\u002fscript\\u003e\";") > 0);
        assertTrue(js, js.indexOf("url = \"http://localhost:8075/\" + url;") > 0);
    }

    /** The toolbar adds the client print button under the variable it was written to. */
    @Test
    public void toolbarAddsClientPrint() throws Exception {
        ReportServlet servlet = WebDoubles.startServer(new HashMap());
        WorkBook book = new WorkBook();
        book.addReport(new WorkSheet());
        WebDoubles.putSession("-9", book, false);
        String js = WebDoubles.get(servlet, WebDoubles.newSession(), new String[]{"op", "fs_emb_toolbar", "sessionID", "-9"});
        assertTrue(js, js.indexOf("pdfPrintButton = new Ext.Toolbar.Button({") > 0);
        assertTrue(js, js.indexOf("pageToolbar.addButton(pdfPrintButton);") > 0);
    }
}
