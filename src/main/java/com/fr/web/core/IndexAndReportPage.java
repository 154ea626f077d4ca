package com.fr.web.core;

import com.fr.report.ReportPage;

/**
 * A page of a session's report together with its index (0-based, already clamped to the pages there are).
 */
public class IndexAndReportPage {

    private int index;
    private ReportPage reportPage;

    public IndexAndReportPage(int index, ReportPage reportPage) {
        this.index = index;
        this.reportPage = reportPage;
    }

    public int getIndex() {
        return index;
    }

    public ReportPage getReportPage() {
        return reportPage;
    }
}
