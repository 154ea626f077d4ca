/*
 * Contract for objects that build a Report from a ReportletRequest, failing with
 * ReportletException.
 */
package com.fr.web;

import com.fr.report.Report;

public interface Reportlet {

    Report createReport(ReportletRequest request)
    throws ReportletException;

}
