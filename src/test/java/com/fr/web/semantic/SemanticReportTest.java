package com.fr.web.semantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Group and cross reports built by the semantic wizard pages from the PRODUCT table of the sample
 * database FRDemo, viewed through ReportServlet.
 */
public class SemanticReportTest {
    private static final String TABLE = "<TableDataMap><NameTableData name=\"ds1\">"
            + "<TableData class=\"com.fr.data.impl.DBTableData\">"
            + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName><![CDATA[FRDemo]]></DatabaseName></Connection>"
            + "<Query><![CDATA[SELECT CATEGORY, NAME, PRICE, STOCK FROM PRODUCT]]></Query></TableData>"
            + "</NameTableData></TableDataMap><ParameterAttributes showParameterWindow=\"false\" />";

    // what group.html and cross.html build from their fields as they come
    private static final String GROUP = "<GroupWizardRpt>" + TABLE
            + "<WizardCellElement><WCellAttr tableDataName=\"ds1\" columnName=\"CATEGORY\" /></WizardCellElement>"
            + "<WizardCellElement><WCellAttr tableDataName=\"ds1\" columnName=\"NAME\" /></WizardCellElement>"
            + "<WizardCellElement><WCellAttr tableDataName=\"ds1\" columnName=\"PRICE\" /></WizardCellElement>"
            + "<WizardCellElement><WCellAttr tableDataName=\"ds1\" columnName=\"STOCK\" /></WizardCellElement>"
            + "<IndexGroup><IndexGroupAttr index=\"0\" />"
            + "<IndexSummary><IndexSummaryAttr index=\"2\" functionIndex=\"1\" /></IndexSummary>"
            + "<IndexSummary><IndexSummaryAttr index=\"3\" functionIndex=\"3\" /></IndexSummary>"
            + "</IndexGroup></GroupWizardRpt>";
    private static final String CROSS = "<CrossWizardRpt>" + TABLE
            + "<RowWizardCellElement><WCellAttr tableDataName=\"ds1\" columnName=\"CATEGORY\" /></RowWizardCellElement>"
            + "<ColumnWizardCellElement><WCellAttr tableDataName=\"ds1\" columnName=\"NAME\" /></ColumnWizardCellElement>"
            + "<SummaryWizardCellElement><WCellAttr tableDataName=\"ds1\" columnName=\"STOCK\" summary=\"1\" /></SummaryWizardCellElement>"
            + "</CrossWizardRpt>";

    private ReportServlet server;
    private HttpSession session = WebDoubles.newSession();

    @Before
    public void start() throws Exception {
        server = WebDoubles.startServer(new File("src/main/webapp"));
    }

    @After
    public void stop() {
        server.destroy();
        FRContext.setCurrentEnv(null);
    }

    private String get(String[] params) throws Exception {
        return WebDoubles.get(server, session, params);
    }

    private static BasicDataSource pool() {
        JDBCDatabaseConnection db = (JDBCDatabaseConnection) FRContext.getDatasourceManager().getConnection("FRDemo");
        return (BasicDataSource) ConnectionPoolManager.getConnectionPoolManager().getDataSource(
                db.getDriver(), db.getURL(), db.getUser(), db.getPassword());
    }

    /** The texts of the cells of page 0 of a reportlet session, row by row. */
    private String cells(String page) throws Exception {
        String html = get(new String[]{"op", "page_content", "pn", "0", "sessionID", WebDoubles.sessionOf(page)});
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("(<tr )|font-family:Dialog;\">([^<]*)</td>").matcher(html);
        while (m.find()) {
            sb.append(m.group(1) != null ? "|" : m.group(2) + " ");
        }
        return sb.toString();
    }

    /** The wizard XML shown through ViewReportlet, as the page's preview does. */
    private String view(String xml) throws Exception {
        return cells(get(new String[]{"reportlet", "com.fr.web.semantic.ViewReportlet", "semanticRpt", xml}));
    }

    /** Grouped by CATEGORY, each group followed by the SUM of PRICE and the AVERAGE of STOCK. */
    @Test
    public void groupReport() throws Exception {
        assertEquals("|CATEGORY NAME PRICE STOCK "
                + "|BAKERY Bread 2.30 60 |CATEGORYSummary  2.3 60 "
                + "|DAIRY Cheese 4.50 35 |Milk 1.05 80 |CATEGORYSummary  5.55 57.5 "
                + "|FRUIT Apple 1.20 150 |Banana 0.80 200 |CATEGORYSummary  2 175 ", view(GROUP));
    }

    /** CATEGORY down, NAME across, the SUM of STOCK in the cells. */
    @Test
    public void crossReport() throws Exception {
        assertEquals("|Apple Banana Bread Cheese Milk "
                + "|BAKERY 0 0 60 0 0 |DAIRY 0 0 0 35 80 |FRUIT 150 200 0 0 0 ", view(CROSS));
    }

    /**
     * The manage page lists a group report saved by its page; opening it gives the group page that
     * loads the saved XML back, the saved report views as the preview did, and delete removes it.
     */
    @Test
    public void savedReports() throws Exception {
        // the manage page makes the table fr_semantic that the reports are kept in
        String list = get(new String[]{"op", "semantic"});
        int active = pool().getNumActive();
        assertTrue(list, list.indexOf("value=\"semantic_group\"") > 0);
        assertEquals("", get(new String[]{"op", "semantic_group_save", "name", "byCategory", "semanticRpt", GROUP}));
        list = get(new String[]{"op", "semantic"});
        assertTrue(list, list.indexOf("<td>byCategory</td>") > 0);
        assertTrue(list, list.indexOf("?op=semantic_open&name=byCategory") > 0);

        String page = get(new String[]{"op", "semantic_open", "name", "byCategory"});
        assertTrue(page, page.indexOf("<title>Group report byCategory</title>") > 0);
        assertTrue(page, page.indexOf("if (\"true\" == \"true\")") > 0);
        assertEquals(GROUP, get(new String[]{"op", "semantic_open_xml", "name", "byCategory"}).trim());

        assertEquals(view(GROUP), cells(get(new String[]{"reportlet", "com.fr.web.semantic.ViewSemanticDSReportlet", "name", "byCategory"})));

        get(new String[]{"op", "semantic_delete", "name", "byCategory"});
        list = get(new String[]{"op", "semantic"});
        assertTrue(list, list.indexOf("byCategory") < 0);
        // each op gave its connections back to the pool
        assertEquals(active, pool().getNumActive());
    }

    /** Opening the manage page grants the session no role. */
    @Test
    public void managePageGrantsNoRole() throws Exception {
        get(new String[]{"op", "semantic"});
        assertNull(session.getAttribute("FR_ROLE_NAME"));
    }

    /** A definition that is no wizard report is not saved over the report of its name. */
    @Test
    public void unknownDefinitionKeepsTheSavedReport() throws Exception {
        get(new String[]{"op", "semantic"});
        get(new String[]{"op", "semantic_group_save", "name", "kept", "semanticRpt", GROUP});
        get(new String[]{"op", "semantic_group_save", "name", "kept", "semanticRpt", "<OtherRpt />"});
        assertEquals(GROUP, get(new String[]{"op", "semantic_open_xml", "name", "kept"}).trim());
        get(new String[]{"op", "semantic_delete", "name", "kept"});
    }
}
