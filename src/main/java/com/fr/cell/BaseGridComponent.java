package com.fr.cell;

import javax.swing.JComponent;

/**
 * Base of the parts of a ReportPane (grid, headers, corner): each knows the pane it belongs to.
 */
public class BaseGridComponent extends JComponent {
    private ReportPane reportPane;

    public ReportPane getReportPane() {
        return reportPane;
    }

    public void setReportPane(ReportPane reportPane) {
        this.reportPane = reportPane;
    }
}
