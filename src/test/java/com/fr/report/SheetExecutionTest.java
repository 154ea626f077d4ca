package com.fr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.core.DeathCycleException;
import com.fr.report.core.PaginateReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.highlight.ValueHighlightAction;

/**
 * Runs sheets built in code through WorkSheet.execute and checks the expanded result.
 */
public class SheetExecutionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Env oldEnv;

    @Before
    public void setEnv() {
        // function classes are looked up through the current env
        oldEnv = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(folder.getRoot().getPath()));
    }

    @After
    public void restoreEnv() {
        FRContext.setCurrentEnv(oldEnv);
    }

    private static EmbeddedTableData sales() {
        EmbeddedTableData t = new EmbeddedTableData();
        t.addColumn("region", String.class);
        t.addColumn("month", String.class);
        t.addColumn("amount", Integer.class);
        Object[][] rows = {{"East", "Jan", new Integer(10)}, {"West", "Jan", new Integer(5)},
                {"East", "Feb", new Integer(20)}, {"West", "Feb", new Integer(7)}, {"North", "Jan", new Integer(1)}};
        for (int i = 0; i < rows.length; i++) {
            t.addRow(new ArrayList(Arrays.asList(rows[i])));
        }
        return t;
    }

    private static DSColumn column(String name) {
        DSColumn c = new DSColumn();
        c.setDSName("ds");
        c.setColumnName(name);
        return c;
    }

    private static DSColumn list(String name) {
        DSColumn c = column(name);
        FunctionGrouper g = new FunctionGrouper();
        g.setDivideMode(FunctionGrouper.LIST_MODE);
        c.setGrouper(g);
        return c;
    }

    // direction 0 expands top to bottom, 1 left to right
    private static CellElement cell(int c, int r, int rowSpan, Object value, int direction) {
        CellElement ce = new CellElement(c, r, 1, rowSpan, value);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection((byte) direction);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    private static WorkSheet sheet() {
        WorkSheet s = new WorkSheet();
        s.putTableData("ds", sales());
        return s;
    }

    @Test
    public void failedExecutionReleasesTableDataAndCalculator() {
        final int[] released = {0};
        WorkSheet s = new WorkSheet();
        s.putTableData("ds", new EmbeddedTableData() {
            public void release() throws Exception {
                released[0]++;
            }
        });
        // A1 and B1 name each other as left parent, so building the report fails
        for (int c = 0; c < 2; c++) {
            CellElement ce = cell(c, 0, 1, "x", 0);
            ce.getCellExpandAttr().setLeftParentDefault(false);
            ce.getCellExpandAttr().setLeftParentColumnRow(ColumnRow.valueOf(1 - c, 0));
            s.addCellElement(ce);
        }
        try {
            s.execute(new HashMap());
            fail();
        } catch (DeathCycleException expected) {
            // the parent loop is reported
        }
        assertEquals(1, released[0]);
        assertNull(FRCoreContext.currentCalculator());
    }

    private static Object value(Report r, int c, int r0) {
        Object v = r.getCellValue(c, r0);
        return v instanceof Formula ? ((Formula) v).getResult() : v;
    }

    private static String text(Report r, int c, int r0) {
        Object v = value(r, c, r0);
        return v == null ? null : v.toString();
    }

    @Test
    public void groupedColumnExpandsDownWithFollowingAndSummaryFormulas() {
        WorkSheet s = sheet();
        s.addCellElement(new CellElement(0, 0, "Region"));
        s.addCellElement(cell(0, 1, 1, column("region"), 0));
        s.addCellElement(cell(1, 1, 1, column("amount"), 0));
        s.addCellElement(new CellElement(2, 1, new Formula("=B2*2")));
        s.addCellElement(new CellElement(1, 2, new Formula("=COUNT(B2)")));
        s.addCellElement(new CellElement(2, 2, new Formula("=MAX(C2)")));
        s.addCellElement(new CellElement(0, 3, new Formula("=$p+1")));
        Map p = new HashMap();
        p.put("p", new Integer(41));
        Report r = s.execute(p);

        // East groups rows 1 and 3 and spans their two rows; West and North follow
        assertEquals("East", r.getCellValue(0, 1));
        assertEquals(2, r.getCellElement(0, 1).getRowSpan());
        assertEquals("West", r.getCellValue(0, 3));
        assertEquals("North", r.getCellValue(0, 5));
        Object[] amounts = {new Integer(10), new Integer(20), new Integer(5), new Integer(7), new Integer(1)};
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(amounts[i], r.getCellValue(1, i + 1));
            assertEquals(String.valueOf(((Integer) amounts[i]).intValue() * 2), text(r, 2, i + 1));
        }
        assertEquals("5", text(r, 1, 6));
        assertEquals("40", text(r, 2, 6));
        assertEquals("42", text(r, 0, 7));
        assertEquals(8, r.getRowCount());
    }

    @Test
    public void crossTableAndLeftToRightExpansion() {
        WorkSheet s = sheet();
        s.addCellElement(cell(0, 1, 1, column("region"), 0));
        s.addCellElement(cell(1, 0, 1, column("month"), 1));
        s.addCellElement(cell(1, 1, 1, column("amount"), 2));
        s.addCellElement(new CellElement(1, 2, new Formula("=MAX(B2)")));
        s.addCellElement(new CellElement(1, 3, new Formula("=B1+\"!\"")));
        Report r = s.execute(new HashMap());

        assertEquals("Jan", r.getCellValue(1, 0));
        assertEquals("Feb", r.getCellValue(2, 0));
        assertEquals("East", r.getCellValue(0, 1));
        assertEquals("West", r.getCellValue(0, 2));
        assertEquals("North", r.getCellValue(0, 3));
        assertEquals(new Integer(10), r.getCellValue(1, 1));
        assertEquals(new Integer(20), r.getCellValue(2, 1));
        assertEquals(new Integer(5), r.getCellValue(1, 2));
        assertEquals(new Integer(7), r.getCellValue(2, 2));
        assertEquals(new Integer(1), r.getCellValue(1, 3));
        // column maxima follow the months, and the label follows its month
        assertEquals("10", text(r, 1, 4));
        assertEquals("20", text(r, 2, 4));
        assertEquals("Jan!", text(r, 1, 5));
        assertEquals("Feb!", text(r, 2, 5));
    }

    @Test
    public void subtotalsOrdersAndPositionsFollowTheirGroup() {
        WorkSheet s = sheet();
        // region spans the amount row and its subtotal row
        s.addCellElement(cell(0, 0, 2, column("region"), 0));
        DSColumn amount = list("amount");
        amount.setResult("=$$$*10");
        s.addCellElement(cell(1, 0, 1, amount, 0));
        s.addCellElement(new CellElement(1, 1, new Formula("=MAX(B1)")));
        s.addCellElement(new CellElement(2, 0, new Formula("=&B1")));
        s.addCellElement(new CellElement(3, 0, new Formula("=A1[A1:-1]")));
        Report r = s.execute(new HashMap());

        assertEquals("East", r.getCellValue(0, 0));
        assertEquals(3, r.getCellElement(0, 0).getRowSpan());
        assertEquals("100", String.valueOf(r.getCellValue(1, 0)));
        assertEquals("200", String.valueOf(r.getCellValue(1, 1)));
        assertEquals("200", text(r, 1, 2));
        assertEquals("West", r.getCellValue(0, 3));
        assertEquals("70", text(r, 1, 5));
        assertEquals("North", r.getCellValue(0, 6));
        assertEquals("10", text(r, 1, 7));
        // position inside the group restarts per group; the previous group is reachable
        assertEquals("1", text(r, 2, 0));
        assertEquals("2", text(r, 2, 1));
        assertEquals("1", text(r, 2, 3));
        assertEquals("East", text(r, 3, 3));
        assertEquals("West", text(r, 3, 6));
    }

    @Test
    public void parameterFilterAndHighlightApplyToExpandedCells() {
        WorkSheet s = sheet();
        DSColumn amount = list("amount");
        FormulaCondition filter = new FormulaCondition();
        filter.setFormula(new Formula("=amount >= $min"));
        amount.setCondition(filter);
        CellElement ce = cell(0, 0, 1, amount, 0);
        DefaultHighlight big = new DefaultHighlight();
        FormulaCondition over = new FormulaCondition();
        over.setFormula(new Formula("=$$$ > 8"));
        big.setCondition(over);
        big.addHighlightAction(new ValueHighlightAction("big"));
        ce.setHighlightGroup(new HighlightGroup(new Highlight[] {big}));
        s.addCellElement(ce);
        Map p = new HashMap();
        p.put("min", new Integer(6));
        Report r = s.execute(p);

        assertEquals(3, r.getRowCount());
        assertEquals("big", r.getCellValue(0, 0));
        assertEquals("big", r.getCellValue(0, 1));
        assertEquals(new Integer(7), r.getCellValue(0, 2));
    }

    @Test
    public void longResultIsCutIntoPagesRepeatingTheHeaderRow() {
        WorkSheet s = new WorkSheet();
        EmbeddedTableData t = new EmbeddedTableData();
        t.addColumn("n", Integer.class);
        for (int i = 0; i < 200; i++) {
            t.addRow(new ArrayList(Arrays.asList(new Object[] {new Integer(i)})));
        }
        s.putTableData("ds", t);
        DSColumn n = new DSColumn();
        n.setDSName("ds");
        n.setColumnName("n");
        s.addCellElement(new CellElement(0, 0, "Head"));
        s.addCellElement(cell(0, 1, 1, n, 0));
        ReportPageAttr attr = new ReportPageAttr();
        attr.setRepeatHeaderRowFrom(0);
        attr.setRepeatHeaderRowTo(0);
        s.setReportPageAttr(attr);
        Report r = s.execute(new HashMap());
        assertEquals(201, r.getRowCount());

        int pages = 0;
        int rows = 0;
        for (Iterator it = r.generateReportPageIterator(); it.hasNext();) {
            ReportPage page = (ReportPage) it.next();
            pages++;
            int[] heights = page.getRowHeightArray();
            int sum = 0;
            for (int i = 0; i < heights.length; i++) {
                sum += heights[i];
            }
            // every page after the first starts with the repeated header row
            rows += pages == 1 ? heights.length : heights.length - 1;
            assertTrue(sum > 0);
            assertEquals(pages, page.getCurrentPageNumber());
        }
        assertTrue(pages > 1);
        assertEquals(201, rows);
    }

    @Test
    public void pageCellsAreCopiedIntoTheJoinedSheet() {
        WorkSheet s = new WorkSheet();
        s.addCellElement(new CellElement(0, 0, "Head"));
        s.addCellElement(new CellElement(1, 1, "Body"));
        Report r = ReportUtils.createReportFromReportPages(s.generateReportPageIterator());
        assertEquals("Head", r.getCellValue(0, 0));
        assertEquals("Body", r.getCellValue(1, 1));
    }

    @Test
    public void joinedPagesDoNotOverwriteEachOther() {
        WorkSheet s = new WorkSheet();
        for (int i = 0; i < 200; i++) {
            s.addCellElement(new CellElement(0, i, new Integer(i)));
        }
        Report r = ReportUtils.createReportFromReportPages(s.generateReportPageIterator());
        Set values = new HashSet();
        for (Iterator it = r.cellIterator(); it.hasNext();) {
            values.add(((CellElement) it.next()).getValue());
        }
        assertEquals(200, values.size());
        assertEquals(new Integer(0), r.getCellValue(0, 0));
    }

    @Test(timeout = 20000)
    public void pageIterationEndsWhenBuildingAPageFails() {
        final Thread caller = Thread.currentThread();
        WorkSheet s = new WorkSheet();
        s.addCellElement(new CellElement(0, 0, "Head"));
        // the settings can be read while the pages are planned, but not while they are built
        PaginateReport report = new PaginateReport(s) {
            public ReportSettings getReportSettings() {
                if (Thread.currentThread() != caller) {
                    throw new IllegalStateException("settings are not available");
                }
                return super.getReportSettings();
            }
        };
        Iterator it = report.generateReportPageIterator();
        assertFalse(it.hasNext());
    }
}
