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
}
