package com.fr.cell.undo;

import javax.swing.undo.UndoManager;

/**
 * The undo history of a ReportPane, made of ReportStateEdits.
 */
public class ReportUndoManager extends UndoManager {
}
