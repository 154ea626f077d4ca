package com.fr.web.schedule;

/**
 * Base of the schedule actions: a name and the reportlet (path and parameters) the action runs.
 */
public abstract class AbstractScheduleAction implements ScheduleAction {

    private String name;
    private ReportletInfo reportletInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReportletInfo getReportletInfo() {
        return reportletInfo;
    }

    public void setReportletInfo(ReportletInfo reportletInfo) {
        this.reportletInfo = reportletInfo;
    }

}
