package com.fr.web.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fr.report.ReportWebAttr;
import com.fr.report.WorkSheet;

public class HTMLWriterUtilsTest {

    /** A report's own CSS and JS imports point at this server's URL. */
    @Test
    public void importsTakeTheServletURL() {
        WorkSheet sheet = new WorkSheet();
        ReportWebAttr attr = sheet.getReportWebAttr();
        attr.setSpecifiedToolbar(true);
        attr.addCssImport("#(servletURL)?op=resource&resource=/a.css");
        attr.addJsImport("#(servletURL)?op=resource&resource=/a.js");
        List reports = new ArrayList();
        reports.add(sheet);
        SessionIDInfor infor = new SessionIDInfor("localhost", new ArrayList(), reports, new ArrayList(), false);

        assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"/app/ReportServer?op=resource&resource=/a.css\"></link>\n",
                HTMLWriterUtils.writeCssLink(infor, "/app/ReportServer"));
        assertEquals("<script type=\"text/javascript\" src=\"/app/ReportServer?op=resource&resource=/a.js\"></script>\n",
                HTMLWriterUtils.writeJsLink(infor, "/app/ReportServer"));
    }
}
