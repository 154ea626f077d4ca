package com.fr.web;

import static com.fr.web.WebDoubles.sessionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import javax.servlet.ServletContext;

import com.fr.base.FRContext;
import com.fr.data.impl.NameDictionary;
import com.fr.report.CellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.DictPresent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HTML view through ReportServlet, with the webapp folder src/main/webapp and its sample
 * template; the servlet objects are the stand-ins of WebDoubles.
 */
public class ReportServletTest {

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

    /** The sample reportlet answers its page, whose frame loads page 0 of a new session. */
    @Test
    public void reportletPage() throws Exception {
        String html = get("reportlet=sample.cpt");
        assertTrue(html, html.startsWith("<html>"));
        assertTrue(html, html.indexOf("<title>sample</title>") > 0);
        assertTrue(html, html.indexOf("page_content&pn=0") > 0);
    }

    /** page_content and sheet_content give the computed cells; a request parameter changes them. */
    @Test
    public void pageContentAndParameter() throws Exception {
        String sessionID = sessionOf(get("reportlet=sample.cpt"));
        String page = get("op=page_content&pn=0&sessionID=" + sessionID);
        assertTrue(page, page.indexOf(">World<") > 0);
        assertTrue(page, page.indexOf(">7.5<") > 0);
        assertTrue(page, page.indexOf(">Hello, World<") > 0);
        String sheet = get("op=sheet_content&sessionID=" + sessionID);
        assertTrue(sheet, sheet.indexOf(">Hello, World<") > 0);

        String bob = get("op=page_content&pn=0&sessionID=" + sessionOf(get("reportlet=sample.cpt&name=Bob")));
        assertTrue(bob, bob.indexOf(">Hello, Bob<") > 0);
        assertTrue(bob, bob.indexOf("World") < 0);
    }

    /**
     * The page's toolbar has the page buttons and the buttons that the settings show: by default
     * page setup, flash and server print, export and email, not PDF.
     */
    @Test
    public void reportletToolbar() throws Exception {
        String html = get("reportlet=sample.cpt");
        assertTrue(html, html.indexOf("if (\"true\" == \"true\") {\n    var buttons = [{text:'First',") > 0);
        String[] shown = {"lastPage", "pageSetup", "flashPrint", "printReportServer", "exportReport", "emailReport"};
        for (int i = 0; i < shown.length; i++) {
            assertTrue(shown[i], html.indexOf("handler:pageEl." + shown[i] + ",scope:pageEl}") > 0);
        }
        assertTrue(html, html.indexOf("pageEl.exportReportToPDF,") < 0 && html.indexOf("pageEl.pdfPrint,") < 0);
        assertTrue(html, html.indexOf("\"north\" == \"south\"") > 0);
    }

    /**
     * The page shows the parameter form, which still offers the parameter after the report ran;
     * its query reruns the report with the given value.
     */
    @Test
    public void parameterForm() throws Exception {
        String html = get("reportlet=sample.cpt");
        assertTrue(html, html.indexOf("if (\"true\" == \"true\")") > 0);
        String sessionID = sessionOf(html);
        get("op=page_content&pn=0&sessionID=" + sessionID);
        String form = get("op=param&sessionID=" + sessionID);
        assertTrue(form, form.indexOf(">name:<") > 0);
        assertTrue(form, form.indexOf("value:&quot;World&quot;") > 0);

        assertEquals("", get("op=dialog_parameters&name=Bob&sessionID=" + sessionID));
        String page = get("op=page_content&pn=0&sessionID=" + sessionID);
        assertTrue(page, page.indexOf(">Hello, Bob<") > 0);
    }

    /**
     * A session of two sheets, the first two pages long: the pages are counted across the sheets,
     * a page number past the end gives the last page, and sheet_content links the other sheet.
     */
    @Test
    public void pagesAndSheets() throws Exception {
        WorkSheet first = new WorkSheet();
        for (int i = 0; i < 60; i++) {
            first.addCellElement(new CellElement(0, i, "row" + i));
        }
        WorkSheet second = new WorkSheet();
        second.addCellElement(new CellElement(0, 0, "second"));
        WorkBook book = new WorkBook();
        book.addReport("S1", first);
        book.addReport("S2", second);
        WebDoubles.putSession("-7", book, false);

        String page = get("op=page_content&pn=1&sessionID=-7");
        assertTrue(page, page.indexOf(">2 / 3<") > 0);
        assertTrue(page, page.indexOf("pn=0\">") > 0 && page.indexOf("pn=2\">") > 0);
        page = get("op=page_content&pn=99&sessionID=-7");
        assertTrue(page, page.indexOf(">3 / 3<") > 0);
        assertTrue(page, page.indexOf(">second<") > 0);
        assertTrue(page, page.indexOf("pn=3") < 0);

        String sheet = get("op=sheet_content&reportIndex=1&sessionID=-7");
        assertTrue(sheet, sheet.indexOf("reportIndex=0\">S1</a>") > 0);
        assertTrue(sheet, sheet.indexOf(">second<") > 0 && sheet.indexOf("row0") < 0);
    }

    /** In a Chinese locale a parameter sent in UTF-8 reaches the report as written. */
    @Test
    public void chineseParameter() throws Exception {
        Locale old = FRContext.getLocale();
        FRContext.setLocale(Locale.CHINA);
        try {
            String name = new String("\u4e2d\u6587".getBytes("UTF-8"), "ISO-8859-1");
            String page = get("op=page_content&pn=0&sessionID=" + sessionOf(get("reportlet=sample.cpt&name=" + name)));
            assertTrue(page, page.indexOf(">Hello, \u4e2d\u6587<") > 0);
        } finally {
            FRContext.setLocale(old);
        }
    }

    /** SVG export draws the session's pages, with the parameter given and the formulas' results. */
    @Test
    public void svgExportOfTheViewedReport() throws Exception {
        String sessionID = sessionOf(get("reportlet=sample.cpt&name=Bob"));
        String svg = get("op=export&format=svg&sessionID=" + sessionID);
        assertTrue(svg, svg.indexOf(">Hello, Bob<") > 0);
        assertTrue(svg, svg.indexOf(">7.5<") > 0);
    }

    /** sheet_content shows a cell's dictionary text, as page_content does, not its code. */
    @Test
    public void sheetContentAppliesDictionary() throws Exception {
        CellElement cell = new CellElement(0, 0, "FRUIT");
        cell.setPresent(new DictPresent(new NameDictionary("Category")));
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(cell);
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        WebDoubles.putSession("-8", book, false);
        String page = get("op=page_content&pn=0&sessionID=-8");
        assertTrue(page, page.indexOf(">Fruit<") > 0);
        String html = get("op=sheet_content&sessionID=-8");
        assertTrue(html, html.indexOf(">Fruit<") > 0 && html.indexOf("FRUIT") < 0);
    }

    /** Unregistered, the view page and the portal pages show the trial notice after their title. */
    @Test
    public void trialNotice() throws Exception {
        String notice = "<script type=\"text/javascript\">document.write('&nbsp;-&nbsp;<a href=\\'http";
        String html = get("reportlet=sample.cpt");
        assertTrue(html, html.indexOf("<b>sample</b>" + notice) > 0);
        html = get("op=fs");
        assertTrue(html, html.indexOf("<b>Report Portal</b>" + notice) > 0);
        html = get("op=resource&resource=/com/fs/wp/default.html");
        assertTrue(html, html.indexOf("<h3>Welcome" + notice) > 0);
    }

    /** An unknown reportlet and a gone session answer the error page. */
    @Test
    public void errors() throws Exception {
        String html = get("reportlet=nothere.cpt");
        assertTrue(html, html.indexOf("<title>Error</title>") > 0);
        html = get("op=page_content&sessionID=1");
        assertTrue(html, html.indexOf("<title>Error</title>") > 0);
        assertTrue(html, html.indexOf("time out") > 0);
    }

    /** Unregistered, the server keeps its start time: seven days after it, it answers no op. */
    @Test
    public void trialExpires() throws Exception {
        ServletContext context = servlet.getServletContext();
        Long start = (Long) context.getAttribute("__initTime_");
        assertTrue(start.longValue() > 0 && start.longValue() <= System.currentTimeMillis());
        context.setAttribute("__initTime_", new Long(start.longValue() - 7L * 24 * 60 * 60 * 1000));
        try {
            String html = get("reportlet=sample.cpt");
            assertTrue(html, html.indexOf("purchase a license") > 0);
        } finally {
            context.setAttribute("__initTime_", start);
        }
    }


    /** Sends a GET with the query "a=1&b=2" to the servlet and answers the response body. */
    static String get(String query) throws Exception {
        return WebDoubles.get(servlet, WebDoubles.newSession(), WebDoubles.query(query));
    }
}
