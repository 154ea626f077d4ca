package com.fr.cell.undo;

import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.Report;

/**
 * A saved state of a ReportPane: a copy of its report, its selection and both scroll positions.
 */
public class ReportState {
    private Report report;
    private GridSelection gridSelection;
    private int verticalValue;
    private int horizontalValue;
    private boolean cacheable;

    /**
     * @param cacheable true lets the pane take the saved report itself when the state is
     *                  restored; false restores a copy, so the saved report is never changed and
     *                  the state can be restored again and again
     */
    public ReportState(Report report, GridSelection gridSelection, int verticalValue,
                       int horizontalValue, boolean cacheable) {
        this.report = report;
        this.gridSelection = gridSelection;
        this.verticalValue = verticalValue;
        this.horizontalValue = horizontalValue;
        this.cacheable = cacheable;
    }

    /**
     * Puts this state into the pane.
     */
    public void restore(ReportPane reportPane) throws CloneNotSupportedException {
        reportPane.setReport(cacheable ? report : (Report) report.clone());
        if (gridSelection != null) {
            reportPane.setGridSelection((GridSelection) gridSelection.clone());
        }
        reportPane.getVerticalScrollBar().setValue(verticalValue);
        reportPane.getHorizontalScrollBar().setValue(horizontalValue);
        reportPane.setCurrentReportState(this);
        reportPane.fireGridSelectionChanged();
        reportPane.fireReportDataChangeListener();
    }
}
