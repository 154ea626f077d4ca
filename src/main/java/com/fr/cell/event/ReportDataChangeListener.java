package com.fr.cell.event;

import java.util.EventListener;

/**
 * Called when the report data of the pane changed.
 */
public interface ReportDataChangeListener extends EventListener {
    public void reportDataChanged(ReportDataChangeEvent evt);
}
