package com.fr.cell.editor;

import java.awt.Component;

/**
 * Edits the value of one cell in the grid. The grid shows the component over the cell; the editor
 * calls stopCellEditing when the input is done, and the grid then writes getCellEditorValue into
 * the cell.
 */
public interface CellEditor extends javax.swing.CellEditor {
    /**
     * @param value the value of the cell, null for an empty cell
     * @return the component that edits it
     */
    public Component getCellEditorComponent(Object value);
}
