package com.fr.cell.editor;

import com.fr.report.cellElement.Formula;

/**
 * The editor of cells without an editor definition: text starting with "=" becomes a Formula,
 * text that reads as a number a Double, any other text stays text.
 */
public class GeneralCellEditor extends TextCellEditor {
    public Object getCellEditorValue() {
        String text = textField.getText();
        if (text.startsWith("=")) {
            return new Formula(text);
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
