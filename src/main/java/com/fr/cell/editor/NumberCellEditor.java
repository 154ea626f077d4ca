package com.fr.cell.editor;

import com.fr.cell.core.JNumberField;
import com.fr.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;

/**
 * Edits a number in a JNumberField, which keeps it to its lengths and range; Enter ends the input.
 */
public class NumberCellEditor extends AbstractCellEditor implements CellEditor {
    private JNumberField numberField;

    public NumberCellEditor(JNumberField numberField) {
        this.numberField = numberField;
        numberField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    public Component getCellEditorComponent(Object value) {
        numberField.setText(value instanceof Number ? Utils.doubleToString(((Number) value).doubleValue()) : "");
        return numberField;
    }

    public Object getCellEditorValue() {
        return new Double(numberField.getValue());
    }
}
