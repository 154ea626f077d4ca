package com.fr.cell.event;

import java.util.EventListener;

/**
 * Called when the selection of the pane changed.
 */
public interface GridSelectionChangeListener extends EventListener {
    public void gridSelectionChanged(GridSelectionChangeEvent evt);
}
