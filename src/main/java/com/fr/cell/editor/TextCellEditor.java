package com.fr.cell.editor;

import com.fr.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTextField;

/**
 * Edits a cell as plain text; Enter ends the input.
 */
public class TextCellEditor extends AbstractCellEditor implements CellEditor {
    protected JTextField textField = new JTextField();

    public TextCellEditor() {
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    public Component getCellEditorComponent(Object value) {
        textField.setText(Utils.objectToString(value));
        return textField;
    }

    public Object getCellEditorValue() {
        return textField.getText();
    }
}
