package com.fr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.JButton;

import org.junit.Test;

public class PreviewPaneTest {

    private static JButton button(Container c, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JButton && text.equals(((JButton) children[i]).getText())) {
                return (JButton) children[i];
            }
            if (children[i] instanceof Container) {
                JButton b = button((Container) children[i], text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static int shownPage(PreviewPane pane) {
        ReportPage[] pages = pane.innerPreviewPane.getReportPages();
        assertEquals(1, pages.length);
        return pages[0].getCurrentPageNumber();
    }

    private static void mouse(PreviewPane pane, int id, int x, int y) {
        pane.innerPreviewPane.dispatchEvent(new MouseEvent(pane.innerPreviewPane, id, 0L, 0, x, y, 1, false));
    }

    @Test
    public void draggedLeftMarginRunsTheReportAgain() {
        WorkSheet sheet = new WorkSheet();
        sheet.setCellValue(0, 0, "margin");
        Env old = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(System.getProperty("java.io.tmpdir") + File.separator + "WEB-INF"));
        try {
            PreviewPane pane = new PreviewPane();
            pane.setSize(800, 600);
            // with no page shown a mouse move offers nothing
            mouse(pane, MouseEvent.MOUSE_MOVED, 10, 10);
            pane.print(sheet);
            ReportPage rp = pane.innerPreviewPane.getReportPages()[0];
            int x = rp.getMarginLeft() + Math.max(0, (pane.innerPreviewPane.getWidth() - rp.getPaperWidth()) / 2);
            int y = rp.getPaperHeight() / 2;
            mouse(pane, MouseEvent.MOUSE_PRESSED, x, y);
            mouse(pane, MouseEvent.MOUSE_DRAGGED, x + 24, y);
            mouse(pane, MouseEvent.MOUSE_RELEASED, x + 24, y);
            // 24 pixels at 96 to the inch: a quarter inch more, on the new page and the caller's sheet
            double left = rp.getMarginLeft() / 96.0 + 0.25;
            assertEquals(left, sheet.getReportSettings().getMargin().getLeft(), 1e-9);
            assertEquals(rp.getMarginLeft() + 24, pane.innerPreviewPane.getReportPages()[0].getMarginLeft());
            // a click inside an edge's band, off its line, changes nothing and runs nothing again;
            // in a pane taller than the page the top margin is found where it is drawn, 8 pixels down
            int right = x - rp.getMarginLeft() + rp.getPaperWidth() - rp.getMarginRight() + 2;
            double rightMargin = sheet.getReportSettings().getMargin().getRight();
            ReportPage shown = pane.innerPreviewPane.getReportPages()[0];
            mouse(pane, MouseEvent.MOUSE_PRESSED, right, y);
            mouse(pane, MouseEvent.MOUSE_RELEASED, right, y);
            assertEquals(rightMargin, sheet.getReportSettings().getMargin().getRight(), 1e-9);
            assertTrue(shown == pane.innerPreviewPane.getReportPages()[0]);
            pane.innerPreviewPane.setSize(pane.innerPreviewPane.getWidth(), 3000); // a tall window stretches it
            mouse(pane, MouseEvent.MOUSE_PRESSED, x + 100, 8 + rp.getMarginTop());
            mouse(pane, MouseEvent.MOUSE_DRAGGED, x + 100, 8 + rp.getMarginTop() + 24);
            mouse(pane, MouseEvent.MOUSE_RELEASED, x + 100, 8 + rp.getMarginTop() + 24);
            assertEquals(rp.getMarginTop() / 96.0 + 0.25, sheet.getReportSettings().getMargin().getTop(), 1e-9);

            // pages handed in have no report to run again, so a drag on the margin does nothing
            pane.print(sheet.execute(new HashMap()).generateReportPageIterator());
            mouse(pane, MouseEvent.MOUSE_MOVED, x + 24, y);
            mouse(pane, MouseEvent.MOUSE_PRESSED, x + 24, y);
            mouse(pane, MouseEvent.MOUSE_RELEASED, x + 24, y);
            assertEquals(left, sheet.getReportSettings().getMargin().getLeft(), 1e-9);
        } finally {
            FRContext.setCurrentEnv(old);
        }
    }

    @Test
    public void executedWorkBookIsPagedWithNextAndPrevious() {
        WorkSheet long1 = new WorkSheet();
        for (int r = 0; r < 120; r++) {
            long1.setCellValue(0, r, new Formula("=" + r + "*2"));
        }
        WorkSheet short2 = new WorkSheet();
        short2.setCellValue(0, 0, "last sheet");
        WorkBook book = new WorkBook();
        book.addWorkSheet("a", long1);
        book.addWorkSheet("b", short2);

        Env old = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(System.getProperty("java.io.tmpdir") + File.separator + "WEB-INF"));
        try {
            PreviewPane pane = new PreviewPane();
            pane.setSize(800, 600);
            pane.print(book);
            JButton next = button(pane, "Next");
            JButton previous = button(pane, "Previous");
            assertEquals(1, shownPage(pane));
            assertFalse(previous.isEnabled());

            int pages = 1;
            while (next.isEnabled()) {
                next.doClick(0);
                pages++;
                assertEquals(pages, shownPage(pane));
            }
            // 120 rows of 19 pixels need more than one page, and the second sheet has its own
            assertTrue(pages >= 3);
            assertEquals("last sheet", pane.innerPreviewPane.getReportPages()[0].toReport().getCellValue(0, 0));

            assertTrue(previous.isEnabled());
            previous.doClick(0);
            assertEquals(pages - 1, shownPage(pane));
            assertTrue(next.isEnabled());
            // the caller's book is not executed in place
            assertTrue(long1.getCellValue(0, 5) instanceof Formula);

            // pages handed in after a report leave no report for Page Setup to run again
            assertTrue(button(pane, "Page Setup").isEnabled());
            pane.print(short2.execute(new HashMap()).generateReportPageIterator());
            assertFalse(button(pane, "Page Setup").isEnabled());
        } finally {
            FRContext.setCurrentEnv(old);
        }
    }

    @Test
    public void previousAfterAShortLastWindowShowsAFullOne() {
        WorkBook book = new WorkBook();
        for (int i = 0; i < 3; i++) {
            WorkSheet sheet = new WorkSheet();
            sheet.setCellValue(0, 0, "sheet " + i);
            book.addWorkSheet("s" + i, sheet);
        }
        Env old = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(System.getProperty("java.io.tmpdir") + File.separator + "WEB-INF"));
        try {
            PreviewPane pane = new PreviewPane();
            pane.setShowPageCount(2);
            pane.setSize(800, 600);
            pane.print(book);
            assertEquals(2, pane.innerPreviewPane.getReportPages().length);
            button(pane, "Next").doClick(0);
            assertEquals(1, pane.innerPreviewPane.getReportPages().length);
            button(pane, "Previous").doClick(0);
            assertEquals(2, pane.innerPreviewPane.getReportPages().length);
        } finally {
            FRContext.setCurrentEnv(old);
        }
    }
}
