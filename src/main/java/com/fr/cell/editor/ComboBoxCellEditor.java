package com.fr.cell.editor;

import com.fr.base.KeyValuePair;
import com.fr.base.core.ComparatorUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;

/**
 * Picks the value of a cell from a list. Items that are KeyValuePairs show their value and give
 * their key; choosing an item ends the input.
 */
public class ComboBoxCellEditor extends AbstractCellEditor implements CellEditor {
    private JComboBox comboBox;

    public ComboBoxCellEditor(Object[] items) {
        comboBox = new JComboBox(items);
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    /**
     * Selects the item whose key (or which itself) equals the value, the first one when none does.
     */
    public Component getCellEditorComponent(Object value) {
        int index = comboBox.getItemCount() > 0 ? 0 : -1;
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (ComparatorUtils.equals(keyOf(comboBox.getItemAt(i)), value)) {
                index = i;
                break;
            }
        }
        // Selecting fires the action listener; no editing has started yet, so nothing listens.
        comboBox.setSelectedIndex(index);
        return comboBox;
    }

    public Object getCellEditorValue() {
        return keyOf(comboBox.getSelectedItem());
    }

    private static Object keyOf(Object item) {
        return item instanceof KeyValuePair ? ((KeyValuePair) item).getKey() : item;
    }
}
