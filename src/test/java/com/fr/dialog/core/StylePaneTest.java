package com.fr.dialog.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.cell.JWorkSheet;
import com.fr.report.WorkSheet;

import java.text.DecimalFormat;

import javax.swing.JComboBox;

import org.junit.Test;

public class StylePaneTest {

    @Test
    public void chosenFormatGoesToEverySelectedCell() {
        WorkSheet ws = new WorkSheet();
        ws.setCellValue(0, 0, new Double(1));
        JWorkSheet sheet = new JWorkSheet(ws);
        sheet.getGridSelection().setOnlyCellBounds(0, 0, 2, 1);
        StylePane pane = new StylePane();
        pane.populate(sheet);
        // The format pane holds a label and the list of formats; item 1 is the number format.
        JComboBox formats = (JComboBox) pane.getFormatPane().getComponent(1);
        formats.setSelectedIndex(1);

        assertTrue(pane.update(sheet));
        assertEquals(new DecimalFormat("#,##0.00"), ws.getCellElement(0, 0).getStyle().getFormat());
        assertEquals(new DecimalFormat("#,##0.00"), ws.getCellElement(1, 0).getStyle().getFormat());
        // Nothing left to change the second time.
        assertFalse(pane.update(sheet));
    }
}
