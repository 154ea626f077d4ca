package com.fr.web.core.dialog;

import static com.fr.web.WebDoubles.sessionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;
import com.fr.web.core.SessionIDInfor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialogs (op=dialog_*) and the write form (op=write) through ReportServlet, with the webapp
 * folder src/main/webapp; the servlet objects are the stand-ins of WebDoubles.
 */
public class DialogProcessorTest {

    private static final File WEBAPP = new File("src/main/webapp");
    private static ReportServlet servlet;

    @BeforeClass
    public static void init() throws Exception {
        servlet = WebDoubles.startServer(WEBAPP);
    }

    @AfterClass
    public static void destroy() {
        servlet.destroy();
    }

    /** The email, server print and page setup dialogs answer their pages with the session's values. */
    @Test
    public void dialogs() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(0, 0, "x"));
        ReportWebAttr rwa = new ReportWebAttr();
        rwa.setSpecifiedToolbar(true);
        rwa.setFromEmailAddress("report@localhost");
        sheet.setReportWebAttr(rwa);
        ReportSettings rs = new ReportSettings();
        rs.setOrientation(1);
        rs.setPaperSize(PaperSize.PAPERSIZE_LEGAL);
        rs.setMargin(new Margin(0.5, 0.25, 1, 2));
        sheet.setReportSettings(rs);
        WorkBook book = new WorkBook();
        book.addReport("S1", sheet);
        WebDoubles.putSession("-11", book, false);

        String email = get("op=dialog_readEmailDialog&sessionID=-11");
        assertTrue(email, email.indexOf("name=\"op\" value=\"email\"") > 0);
        assertTrue(email, email.indexOf("name=\"sessionID\" value=\"-11\"") > 0);
        assertTrue(email, email.indexOf("name=\"from\" size=\"50\" value=\"report@localhost\"") > 0);

        String print = get("op=dialog_readPrintServerDialog&pn=2&sessionID=-11");
        assertTrue(print, print.indexOf("<select name='serverPrinter'") > 0);
        assertTrue(print, print.indexOf("name=\"pageIndex\" value=\"2\"") > 0);
        assertTrue(print, print.indexOf("op=dialog_submitPrintServerDialog&sessionID=-11") > 0);

        String setup = get("op=dialog_readPageSetupDialog&sessionID=-11");
        assertTrue(setup, setup.indexOf("value=\"Legal\" selected") > 0);
        assertTrue(setup, setup.indexOf("name=\"pagesize\" value=\"0\" checked") > 0);
        assertTrue(setup, setup.indexOf("name=\"orientation\" value=\"1\" checked") > 0);
        assertTrue(setup, setup.indexOf("name=\"topmargin\" size=\"6\" value=\"0.5\"") > 0);
        assertTrue(setup, setup.indexOf("name=\"rightmargin\" size=\"6\" value=\"2\"") > 0);
        assertTrue(setup, setup.indexOf("op=dialog_submitPageSetupDialog&sessionID=-11") > 0);
        assertTrue(setup, setup.indexOf("value=\"#(") < 0);
    }

    /**
     * The toolbar's Print (Server) opens the dialog with the page shown, so its "current page"
     * submit finds the page (and then no printer of that name: false).
     */
    @Test
    public void serverPrintOfTheShownPage() throws Exception {
        String html = get("reportlet=sample.cpt");
        assertTrue(html, html.indexOf("this.open(\"dialog_readPrintServerDialog&pn=\" + (pageEl.current() - 1))") > 0);
        String sessionID = sessionOf(html);
        Matcher index = Pattern.compile("name=\"pageIndex\" value=\"([^\"]*)\"")
                .matcher(get("op=dialog_readPrintServerDialog&pn=0&sessionID=" + sessionID));
        assertTrue(index.find());
        assertEquals("false", get("op=dialog_submitPrintServerDialog&range=current&serverPrinter=none&pageIndex="
                + index.group(1) + "&sessionID=" + sessionID).trim());
    }

    /**
     * A page setup submit gives the paper settings to the session; the custom size the dialog
     * shows comes back unchanged when submitted.
     */
    @Test
    public void pageSetupSubmit() throws Exception {
        String sessionID = sessionOf(get("reportlet=sample.cpt"));
        assertEquals("ok", get("op=dialog_submitPageSetupDialog&orientation=1&pagesize=0&predefinedPaperSize=Legal"
                + "&topmargin=1&leftmargin=0.5&sessionID=" + sessionID).trim());
        ReportSettings rs = ((SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID)).getReportSettings();
        assertEquals(1, rs.getOrientation());
        assertEquals(PaperSize.PAPERSIZE_LEGAL, rs.getPaperSize());
        assertEquals(1, rs.getMargin().getTop(), 1e-9);
        assertEquals(0.5, rs.getMargin().getLeft(), 1e-9);
        assertEquals(0.27, rs.getMargin().getBottom(), 1e-9);

        String setup = get("op=dialog_readPageSetupDialog&sessionID=" + sessionID);
        Matcher w = Pattern.compile("name=\"paperwidth\" size=\"6\" value=\"([^\"]*)\"").matcher(setup);
        Matcher h = Pattern.compile("name=\"paperheight\" size=\"6\" value=\"([^\"]*)\"").matcher(setup);
        assertTrue(setup, w.find() && h.find());
        get("op=dialog_submitPageSetupDialog&orientation=0&pagesize=1&paperwidth=" + w.group(1)
                + "&paperheight=" + h.group(1) + "&sessionID=" + sessionID);
        assertEquals(0, rs.getOrientation());
        assertEquals(PaperSize.PAPERSIZE_LEGAL.getWidth(), rs.getPaperSize().getWidth(), 1e-9);
        assertEquals(PaperSize.PAPERSIZE_LEGAL.getHeight(), rs.getPaperSize().getHeight(), 1e-9);
    }

    /**
     * op=write answers the page with the write script filled in; a cell edit sent as reportXML
     * (as the script sends it) is taken by the submit and shows in the recalculated content.
     */
    @Test
    public void writePage() throws Exception {
        String html = get("op=write&reportlet=sample.cpt");
        String sessionID = sessionOf(html);
        assertTrue(html, html.indexOf("if (\"FormPane\" == \"FormPane\")") > 0);
        assertTrue(html, html.indexOf("var mainEl = {") > 0);
        assertTrue(html, html.indexOf("url: \"/ReportServer?sessionID=" + sessionID + "&op=\"") > 0);
        assertTrue(html, html.indexOf("handler:mainEl.verifyAndWriteReport,scope:mainEl") > 0);
        assertTrue(html, html.indexOf("#(script)") < 0 && html.indexOf("#(toolbarButtons)") < 0);

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><WorkBook><Report class=\"com.fr.report.WorkSheet\" name=\"S0\">"
                + "<CellElementList><C c=\"1\" r=\"1\"><O t=\"D\"><![CDATA[4]]></O></C></CellElementList></Report></WorkBook>";
        assertEquals("[]", get("op=write_verify&sessionID=" + sessionID + "&reportXML=" + xml));
        assertEquals("true", get("op=dialog_writeContent&sessionID=" + sessionID));
        String content = get("op=write_readcontent&reportIndex=0&sessionID=" + sessionID);
        assertTrue(content, content.indexOf(">10<") > 0);
    }


    /** Sends a GET with the query "a=1&b=2" (values not encoded) to the servlet and answers the body. */
    private static String get(String query) throws Exception {
        return WebDoubles.get(servlet, WebDoubles.newSession(), WebDoubles.query(query));
    }
}
