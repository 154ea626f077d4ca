package com.fr.cell.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.KeyValuePair;
import com.fr.cell.core.JNumberField;
import com.fr.report.cellElement.Formula;

import javax.swing.JTextField;

import org.junit.Test;

public class CellEditorsTest {

    @Test
    public void generalEditorReadsFormulasAndNumbers() {
        GeneralCellEditor editor = new GeneralCellEditor();
        JTextField field = (JTextField) editor.getCellEditorComponent(null);
        field.setText("=A1+1");
        assertTrue(editor.getCellEditorValue() instanceof Formula);
        field.setText("12.5");
        assertEquals(new Double(12.5), editor.getCellEditorValue());
        field.setText("1,2a");
        assertEquals("1,2a", editor.getCellEditorValue());
    }

    @Test
    public void comboBoxGivesTheKeyOfTheChosenItem() {
        ComboBoxCellEditor editor = new ComboBoxCellEditor(new Object[]{
                new KeyValuePair("bj", "Beijing"), new KeyValuePair("sh", "Shanghai")});
        editor.getCellEditorComponent("sh");
        assertEquals("sh", editor.getCellEditorValue());
        editor.getCellEditorComponent("unknown");
        assertEquals("bj", editor.getCellEditorValue());
    }

    @Test
    public void numberFieldKeepsToItsLengthsAndRange() {
        JNumberField field = new JNumberField(3, 2, 0, 500);
        NumberCellEditor editor = new NumberCellEditor(field);
        editor.getCellEditorComponent(new Double(12));
        assertEquals("12", field.getText());
        field.setText("");
        field.replaceSelection("-5");
        assertEquals("", field.getText());
        field.replaceSelection("1234");
        assertEquals("", field.getText());
        field.replaceSelection("12.345");
        assertEquals("", field.getText());
        field.replaceSelection("999.5");
        // Typed within the lengths, but kept within the range.
        assertEquals(new Double(500), editor.getCellEditorValue());
    }
}
