package com.fr.cell.event;

import com.fr.cell.ReportPane;

import java.util.EventObject;

/**
 * Tells that the report data of the pane changed; the source is the ReportPane.
 */
public class ReportDataChangeEvent extends EventObject {
    public ReportDataChangeEvent(ReportPane reportPane) {
        super(reportPane);
    }
}
