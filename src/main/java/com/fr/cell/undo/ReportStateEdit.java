package com.fr.cell.undo;

import com.fr.base.FRContext;
import com.fr.cell.ReportPane;

import java.util.logging.Level;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * One step of the pane's undo history: undo puts the state before it back, redo the state after
 * it. The first step, with no state before it, cannot be undone.
 */
public class ReportStateEdit extends AbstractUndoableEdit {
    private ReportPane reportPane;
    private ReportState oldState;
    private ReportState newState;

    public ReportStateEdit(ReportPane reportPane, ReportState oldState, ReportState newState) {
        this.reportPane = reportPane;
        this.oldState = oldState;
        this.newState = newState;
    }

    public boolean canUndo() {
        return super.canUndo() && oldState != null;
    }

    public boolean canRedo() {
        return super.canRedo() && newState != null;
    }

    public void undo() throws CannotUndoException {
        super.undo();
        restore(oldState);
    }

    public void redo() throws CannotRedoException {
        super.redo();
        restore(newState);
    }

    private void restore(ReportState state) {
        try {
            state.restore(reportPane);
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }
}
