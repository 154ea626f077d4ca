package com.fr.web.core;

import static com.fr.web.WebDoubles.sessionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.CellElement;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.TemplateExporter;
import com.fr.report.write.ValueVerifier;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;
import com.fr.util.Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The download, env resource, table data, app server, registration, flash print and form append
 * and delete ops through ReportServlet, on a copy of src/main/webapp in a temporary folder whose
 * config.xml asks for the flash print setting dialog.
 */
public class MoreOpsTest {

    private static File webapp;
    private static ReportServlet servlet;

    /** The headers (and "content-type") the last request answered. */
    private static Map headers;

    @BeforeClass
    public static void init() throws Exception {
        webapp = WebDoubles.copyWebapp();
        File config = new File(webapp, "WEB-INF/resources/config.xml");
        WebDoubles.write(config, Utils.inputStreamToString(new FileInputStream(config)).replaceFirst("</ReportServerParameter>",
                "<FlashPrint popupFlashPrintSetting=\"true\" /></ReportServerParameter>"));
        servlet = WebDoubles.startServer(webapp);
    }

    @AfterClass
    public static void destroy() {
        servlet.destroy();
        Utils.deleteFile(webapp);
    }

    /** A file uploaded into a cell of the session is served back by download under its own name. */
    @Test
    public void uploadedFileDownloads() throws Exception {
        String sessionID = sessionOf(get("reportlet=sample.cpt", null));
        String body = "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n"
                + "some notes\r\n"
                + "--XyZ--\r\n";
        headers = new HashMap();
        String answer = new String(WebDoubles.send(servlet, WebDoubles.request(WebDoubles.newSession(),
                WebDoubles.query("op=dialog_submitUploadDialog&col=1&row=1&sessionID=" + sessionID),
                body.getBytes("ISO-8859-1"), "multipart/form-data; boundary=XyZ"), headers), "UTF-8");
        assertEquals("{image:false,url:\"/ReportServer?op=download&sessionID=" + sessionID + "&sidx=0\"}", answer);

        assertEquals("some notes", get("op=download&sidx=0&sessionID=" + sessionID, null));
        assertEquals("attachment; filename=notes.txt", headers.get("Content-disposition"));
        assertEquals("txt", headers.get("extension"));
    }

    /** __env_resource__ serves a file of the env folder (WEB-INF), nothing above it. */
    @Test
    public void envResource() throws Exception {
        String cpt = get("op=__env_resource__&resource=reportlets/sample.cpt", null);
        assertEquals(Utils.inputStreamToString(new FileInputStream(new File(webapp, "WEB-INF/reportlets/sample.cpt"))), cpt);
        assertEquals("text/html", headers.get("content-type"));
        assertEquals("", get("op=__env_resource__&resource=reportlets/../../WEB-INF/web.xml", null));
    }

    /** td lists the server table data the user's roles may use, each with its columns. */
    @Test
    public void currentUserTableData() throws Exception {
        EmbeddedTableData fruit = new EmbeddedTableData();
        fruit.addColumn("NAME", String.class);
        fruit.addColumn("PRICE", Double.class);
        FRContext.getDatasourceManager().putTableData("Fruit", fruit);
        FRContext.getPrivilegeManager().getRoleWithName("Administrator").getPrivilege().addServerDS("Fruit");

        HttpSession session = WebDoubles.newSession();
        session.setAttribute("FR_USER_ID", "admin");
        String td = WebDoubles.get(servlet, session, new String[]{"op", "td"});
        assertEquals("<li><span>Fruit</span><ul><li><span tdName=\"Fruit\">NAME</span></li>"
                + "<li><span tdName=\"Fruit\">PRICE</span></li></ul></li>", td);
        assertEquals("", get("op=td", null));
    }

    /**
     * With no license file the server is unregistered: reg answers the registration page, whose
     * form reg_load gives; reg_failed answers its text.
     */
    @Test
    public void registrationUnregistered() throws Exception {
        String page = get("op=reg", null);
        assertTrue(page, page.indexOf("<title>Registration</title>") > 0);
        assertTrue(page, page.indexOf("/ReportServer?op=reg_load") > 0);
        String form = get("op=reg_load", null);
        assertTrue(form, form.indexOf("id=\"fr_reg_form\"") > 0);
        assertTrue(form, form.indexOf("companyName") > 0 && form.indexOf("concurrency") > 0);
        assertEquals("Registration failed! please contact finereport!", get("op=reg_failed", null).trim());
    }

    /** The flash print asks whether to show its setting dialog, counts the pages and gets each page as SWF. */
    @Test
    public void flashPrint() throws Exception {
        assertEquals("true", get("op=flash_getflashprintsetting", null));
        String sessionID = sessionOf(get("reportlet=sample.cpt", null));
        assertEquals("1", get("op=flash_getpagecount&sessionID=" + sessionID, null));
        byte[] swf = getBytes("op=flash_print&pn=0&sessionID=" + sessionID, null);
        assertEquals("application/x-shockwave-flash", headers.get("content-type"));
        assertEquals("WS", new String(swf, 1, 2, "ISO8859-1"));
    }

    /**
     * On a write session of a form whose cell appends its own row and may be deleted,
     * write_appenddata adds a row with the default value and write_deletedata marks the row deleted.
     */
    @Test
    public void appendAndDeleteRows() throws Exception {
        CellElement item = new CellElement(0, 0, "first");
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte) 0);
        item.setCellExpandAttr(expand);
        CellWriteAttr writeAttr = new CellWriteAttr();
        writeAttr.setAppendType(CellWriteAttr.APPEND_CURRENT);
        writeAttr.setDeleteType(CellWriteAttr.DELETE_TRUE);
        writeAttr.setDefaultInsertValue("added");
        item.setCellWriteAttr(writeAttr);
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(item);
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        FileOutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/reportlets/form.cpt"));
        new TemplateExporter(out).exportReport(book);
        out.close();

        String sessionID = sessionOf(get("op=write&reportlet=form.cpt", null));
        assertEquals("", get("op=write_appenddata&reportIndex=0&column=0&row=0&sessionID=" + sessionID, null));
        String content = get("op=write_readcontent&reportIndex=0&sessionID=" + sessionID, null);
        assertTrue(content, content.indexOf(">first<") > 0 && content.indexOf(">added<") > content.indexOf(">first<"));

        assertEquals("", get("op=write_deletedata&reportIndex=0&column=0&row=1&sessionID=" + sessionID, null));
        content = get("op=write_readcontent&reportIndex=0&sessionID=" + sessionID, null);
        assertTrue(content, content.indexOf("cv=\"added\" fmt=\"T\" class=\"del ") > 0);
        assertTrue(content, content.startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"/ReportServer?op=resource&resource=/com/fr/web/core/reportPage.css\">"));
        assertTrue(content, content.indexOf("cv=\"first\" fmt=\"T\" class=\"fh ") > 0);
        assertEquals("A5 not exist in WorkSheet.", get("op=write_appenddata&reportIndex=0&column=0&row=4&sessionID=" + sessionID, null));
    }

    /** After Add Row the form's rule on D2 still checks every row expanded from it, the added one too. */
    @Test
    public void verifyAfterAppendChecksTheAddedRow() throws Exception {
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("n", Integer.class);
        data.addRow(new ArrayList(Collections.singletonList(new Integer(5))));
        data.addRow(new ArrayList(Collections.singletonList(new Integer(6))));
        WorkSheet sheet = new WorkSheet();
        sheet.putTableData("ds", data);
        DSColumn column = new DSColumn();
        column.setDSName("ds");
        column.setColumnName("n");
        CellElement cell = new CellElement(3, 1, column);
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte) 0);
        cell.setCellExpandAttr(expand);
        CellWriteAttr writeAttr = new CellWriteAttr();
        writeAttr.setAppendType(CellWriteAttr.APPEND_CURRENT);
        writeAttr.setDefaultInsertValue(new Integer(-1));
        cell.setCellWriteAttr(writeAttr);
        sheet.addCellElement(cell);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addValueVerifier(new ValueVerifier("MIN(D2)>=0", "Stock below zero"));
        sheet.setReportWriteAttr(attr);
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        FileOutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/reportlets/verify.cpt"));
        new TemplateExporter(out).exportReport(book);
        out.close();

        String sessionID = sessionOf(get("op=write&reportlet=verify.cpt", null));
        assertEquals("[]", get("op=write_verify&sessionID=" + sessionID, null));
        assertEquals("", get("op=write_appenddata&reportIndex=0&column=3&row=2&sessionID=" + sessionID, null));
        assertEquals("[{expression:\"MIN(D2,D3,D4)>=0\",message:\"Stock below zero\"}]",
                get("op=write_verify&sessionID=" + sessionID, null));
    }


    private static String get(String query, byte[] body) throws Exception {
        return new String(getBytes(query, body), "UTF-8");
    }

    private static byte[] getBytes(String query, byte[] body) throws Exception {
        return WebDoubles.send(servlet, query, body, headers = new HashMap());
    }
}
