package com.fr.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.Style;
import com.fr.base.core.FRCoreContext;
import com.fr.base.background.ColorBackground;
import com.fr.cell.core.GridUtils;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

public class ReportPaneTest {

    private static JWorkSheet laidOutSheet(WorkSheet ws) {
        JWorkSheet sheet = new JWorkSheet(ws);
        // The headers take their font from the panel they sit in.
        JPanel holder = new JPanel(new BorderLayout());
        holder.add(sheet);
        holder.setSize(600, 400);
        holder.doLayout();
        sheet.doLayout();
        return sheet;
    }

    @Test
    public void editingWritesTheValueAndUndoTakesItBack() {
        WorkSheet ws = new WorkSheet();
        JWorkSheet sheet = laidOutSheet(ws);
        // The state recorded at the start has nothing before it.
        assertFalse(sheet.canUndo());

        GridUtils.doSelectCell(sheet, 1, 1);
        sheet.getGrid().startEditing();
        ((JTextField) sheet.getGrid().getComponent(0)).setText("12.5");
        sheet.getGrid().stopEditing();
        assertEquals(0, sheet.getGrid().getComponentCount());
        assertEquals(new Double(12.5), sheet.getReport().getCellValue(1, 1));

        assertTrue(sheet.canUndo());
        sheet.undo();
        assertNull(sheet.getReport().getCellValue(1, 1));
        sheet.redo();
        assertEquals(new Double(12.5), sheet.getReport().getCellValue(1, 1));
    }

    @Test
    public void gridPaintsTheCellsOfTheSheetItHolds() {
        WorkSheet ws = new WorkSheet();
        CellElement cell = new CellElement(1, 1, "x");
        cell.setStyle(Style.getInstance().deriveBackground(ColorBackground.getInstance(Color.red)));
        ws.addCellElement(cell);
        JWorkSheet sheet = laidOutSheet(ws);
        BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        sheet.getParent().paint(g);
        g.dispose();
        int red = 0;
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 400; y++) {
                if (img.getRGB(x, y) == Color.red.getRGB()) {
                    red++;
                }
            }
        }
        // one cell of the default size, less its grid lines
        assertTrue("red " + red, red > 500 && red < 2000);
    }

    @Test
    public void copiedBlockIsPastedAtTheNewCell() {
        WorkSheet ws = new WorkSheet();
        ws.setCellValue(0, 0, "a");
        ws.setCellValue(1, 0, "b");
        ws.setCellValue(0, 1, "c");
        JWorkSheet sheet = laidOutSheet(ws);
        sheet.getGridSelection().setOnlyCellBounds(0, 0, 2, 2);
        sheet.copy();
        GridUtils.doSelectCell(sheet, 3, 3);
        assertTrue(sheet.paste());
        assertEquals("a", ws.getCellValue(3, 3));
        assertEquals("b", ws.getCellValue(4, 3));
        assertEquals("c", ws.getCellValue(3, 4));
        assertNull(ws.getCellValue(4, 4));
    }

    @Test
    public void scrollRangeGrowsOnlyOnEndlessRows() {
        WorkSheet ws = new WorkSheet();
        ws.setCellValue(0, 49, "last");
        JWorkSheet sheet = laidOutSheet(ws);
        int extent = sheet.getGrid().getVerticalExtent();
        assertTrue(extent > 0);
        sheet.getVerticalScrollBar().setValue(100);
        assertEquals(100, sheet.getGrid().getVerticalValue());

        sheet.setRowEndless(false);
        sheet.doLayout();
        sheet.getVerticalScrollBar().setValue(100);
        // Bounded rows stop where the last row comes into view.
        assertEquals(50 - sheet.getGrid().getVerticalExtent(), sheet.getGrid().getVerticalValue());
    }

    @Test
    public void copiedTextKeepsTheColumnOfAnEmptyFirstCell() throws Exception {
        WorkSheet ws = new WorkSheet();
        ws.setCellValue(0, 0, "");
        ws.setCellValue(1, 0, "b");
        JWorkSheet sheet = laidOutSheet(ws);
        sheet.getGridSelection().setOnlyCellBounds(0, 0, 2, 1);
        sheet.copy();
        assertEquals("\tb", FRCoreContext.getClipboard(sheet.getGrid()).getContents(null).getTransferData(DataFlavor.stringFlavor));
    }
}
