/*
 * Builds a report from the XML text in the semanticRpt request parameter via
 * SemanticDealWith.createReport.
 */
package com.fr.web.semantic;

import com.fr.report.Report;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;

public class ViewReportlet implements Reportlet {
    public ViewReportlet(){
        super();
    }

    public Report createReport(ReportletRequest req) {
        String strXML = (String)req.getParameter("semanticRpt");

        return SemanticDealWith.createReport(strXML);
    }
}
