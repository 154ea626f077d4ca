package com.fr.report.cellElement;

/**
 * Editor definition for a cell that takes an uploaded file when the report is written.
 */
public class FileCellEditorDef extends AbstractCellEditorDef {
}
