package com.fr.cell.event;

import com.fr.cell.ReportPane;

import java.util.EventObject;

/**
 * Tells that the selection of the pane changed; the source is the ReportPane.
 */
public class GridSelectionChangeEvent extends EventObject {
    public GridSelectionChangeEvent(ReportPane reportPane) {
        super(reportPane);
    }
}
