package com.fr.cell;

import com.fr.report.WorkSheet;

/**
 * A pane to show the WorkSheet.
 */
public class JWorkSheet extends ReportPane {
    /**
     * The Constructor.
     */
    public JWorkSheet() {
        // Starts with an empty WorkSheet.
        this(new WorkSheet());
    }

    /**
     * The Constructor.
     *
     * @param workSheet the WorkSheet object
     */
    public JWorkSheet(WorkSheet workSheet) {
        this(workSheet, null);
    }

    /**
     * The Constructor.
     *
     * @param workSheet the WorkSheet object
     * @param grid      the Grid object
     */
    public JWorkSheet(WorkSheet workSheet, Grid grid) {
        super(grid);
        this.setReport(workSheet);

        // Called after setReport, once the sheet is attached.
        this.undoRecord();
    }

    /**
     * Returns the WorkSheet Object.
     *
     * @return the WorkSheet Object
     */
    public WorkSheet getWorkSheet() {
        // Throws ClassCastException if a report other than a WorkSheet was set.
        return (WorkSheet) this.getReport();
    }

    /**
     * Sets the WorkSheet Object.
     *
     * @param workSheet the WorkSheet Object
     */
    public void setWorkSheet(WorkSheet workSheet) {
        this.setReport(workSheet);
    }

}
