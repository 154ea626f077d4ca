package com.fr.web.core;

import static com.fr.web.WebDoubles.sessionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fr.base.FRContext;
import com.fr.data.impl.NameDictionary;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.io.TemplateExporter;
import com.fr.report.parameter.Parameter;
import com.fr.util.Consts;
import com.fr.util.Utils;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The designer, search, dictionary, multi-reportlet, tree, resource and unknown ops through
 * ReportServlet, on a copy of src/main/webapp in a temporary folder (the ops write into it).
 */
public class ReportDispatcherOpsTest {

    private static File webapp;
    private static ReportServlet servlet;

    /** The headers (and "content-type") the last request answered. */
    private static Map headers;

    @BeforeClass
    public static void init() throws Exception {
        webapp = WebDoubles.copyWebapp();
        servlet = WebDoubles.startServer(webapp);
    }

    @AfterClass
    public static void destroy() {
        servlet.destroy();
        Utils.deleteFile(webapp);
    }

    /** The designer signs in, lists the reportlets, opens the sample and saves it back under a new name. */
    @Test
    public void designerOpensAndSavesTemplate() throws Exception {
        String signIn = get("op=design_sign_in&user=admin&password=admin", null);
        Matcher m = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(signIn);
        assertTrue(signIn, m.find());
        String id = m.group(1);

        String list = get("op=design_list_file&file_path=reportlets&current_uid=" + id + "&id=" + id, null);
        assertTrue(list, list.indexOf("reportlets/sample.cpt") > 0);

        byte[] zip = getBytes("op=design_open_report&report_path=sample.cpt&id=" + id, null);
        assertTrue(zip.length > 0);
        get("op=design_save_report&report_path=copy.cpt&id=" + id, zip);
        WorkBook copy = (WorkBook) FRContext.getCurrentEnv().readTemplateReport("copy.cpt");
        assertEquals("=$name", copy.getReport(0).getCellElement(1, 0).getValue().toString());

        assertTrue(get("op=design_list_file&file_path=reportlets&current_uid=x&id=nobody", null)
                .endsWith(DesignProcessor.INVALID_USER));
    }

    /**
     * lucene_user builds the index of the user documents under the env folder and finds a page;
     * a search before the documents' home was set builds no index that would hide them.
     */
    @Test
    public void luceneIndexesAndSearches() throws Exception {
        File home = new File(webapp, "home");
        File docs = new File(home, "WebReport/document/user");
        docs.mkdirs();
        WebDoubles.write(new File(docs, "index.html"), "<html><head><title>Index</title></head><body>crosstab</body></html>");
        WebDoubles.write(new File(docs, "guide.html"), "<html><head><title>Guide</title></head><body>A crosstab report</body></html>");
        String old = System.getProperty(Consts.APP_NAME + "_HOME");
        System.clearProperty(Consts.APP_NAME + "_HOME");
        assertEquals("", get("op=lucene_user&query=crosstab", null));
        String noQuery = get("op=lucene_user", null);
        assertTrue(noQuery, noQuery.indexOf("no query specified.") >= 0);
        System.setProperty(Consts.APP_NAME + "_HOME", home.getPath());
        try {
            String found = get("op=lucene_user&query=crosstab", null);
            assertTrue(found, found.indexOf("{text:'Guide',href:'guide.html'") > 0);
            assertTrue(found, found.indexOf("Index") < 0);
            assertTrue(new File(Consts.getEnvHome(), "document/userIndex").isDirectory());
        } finally {
            if (old == null) {
                System.clearProperty(Consts.APP_NAME + "_HOME");
            } else {
                System.setProperty(Consts.APP_NAME + "_HOME", old);
            }
        }
    }

    /**
     * The parameter form of a template whose parameter picks from the database dictionary
     * "Category" links dict_N, which answers the dictionary's entries, or one text by its key.
     */
    @Test
    public void dictionaryEntries() throws Exception {
        Parameter p = new Parameter("cat");
        ComboBoxCellEditorDef def = new ComboBoxCellEditorDef();
        def.setDictionary(new NameDictionary("Category"));
        p.setCellEditorDef(def);
        WorkSheet sheet = new WorkSheet();
        ReportParameterAttr attr = new ReportParameterAttr();
        attr.addParameter(p);
        sheet.setReportParameterAttr(attr);
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        FileOutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/reportlets/dict.cpt"));
        new TemplateExporter(out).exportReport(book);
        out.close();

        String sessionID = sessionOf(get("reportlet=dict.cpt", null));
        String form = get("op=param&sessionID=" + sessionID, null);
        Matcher m = Pattern.compile("op=dict_(\\d+)").matcher(form);
        assertTrue(form, m.find());
        String entries = get("op=dict_" + m.group(1) + "&sessionID=" + sessionID, null);
        assertTrue(entries, entries.startsWith("[{value:") && entries.endsWith("}]"));
        assertTrue(entries, entries.indexOf("{value:\"FRUIT\",text:\"Fruit\"}") > 0);
        assertEquals("Dairy", get("op=dict_" + m.group(1) + "&key=DAIRY&sessionID=" + sessionID, null));
    }

    /** reportlets= runs two reportlets, each with its own parameter, in one session. */
    @Test
    public void twoReportletsInOnePage() throws Exception {
        String sessionID = sessionOf(get("reportlets=({reportlet:sample.cpt,name:Ann},{reportlet:sample.cpt,name:Bob})", null));
        String sheets = get("op=sheet_content&sessionID=" + sessionID, null);
        assertTrue(sheets, sheets.indexOf(">Hello, Ann<") > 0);
        String second = get("op=sheet_content&reportIndex=1&sessionID=" + sessionID, null);
        assertTrue(second, second.indexOf(">Hello, Bob<") > 0);
    }

    /** A template of 100 rows, named twice by reportlets=, exports to Excel as two sheets of 100 rows. */
    @Test
    public void excelExportOfTwoLongReportlets() throws Exception {
        WorkSheet sheet = new WorkSheet();
        for (int i = 0; i < 100; i++) {
            sheet.setCellValue(0, i, "row " + i);
        }
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        FileOutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/reportlets/long.cpt"));
        new TemplateExporter(out).exportReport(book);
        out.close();

        String sessionID = sessionOf(get("reportlets=({reportlet:long.cpt},{reportlet:long.cpt})", null));
        HSSFWorkbook xls = new HSSFWorkbook(new ByteArrayInputStream(getBytes("op=export&format=excel&sessionID=" + sessionID, null)));
        assertEquals(2, xls.getNumberOfSheets());
        for (int i = 0; i < 2; i++) {
            assertEquals(99, xls.getSheetAt(i).getLastRowNum());
            assertEquals("row 99", xls.getSheetAt(i).getRow(99).getCell((short) 0).getRichStringCellValue().getString());
        }
    }

    /** __treeview__ lists the templates of reportlets/. */
    @Test
    public void treeViewListsTemplates() throws Exception {
        String tree = get("op=__treeview__", null);
        assertTrue(tree, tree.indexOf("{text:'sample.cpt',dir:'sample.cpt'}") > 0);
    }

    /** resource serves a classpath image and a classpath style sheet with their content types. */
    @Test
    public void classpathResource() throws Exception {
        byte[] gif = getBytes("op=resource&resource=com/fr/cell/images/cursor/cursor_hmove.gif", null);
        assertEquals("image/gif", headers.get("content-type"));
        assertEquals("GIF8", new String(gif, 0, 4, "ISO8859-1"));
        String css = get("op=resource&resource=/com/fr/web/core/reportPage.css", null);
        assertTrue(((String) headers.get("content-type")).startsWith("text/css"));
        assertTrue(css, css.indexOf("{") > 0);
    }

    /** An op nobody answers is named back; test answers the installed text. */
    @Test
    public void unknownOperation() throws Exception {
        assertEquals("Unresolvable Operation:nosuchop", get("op=nosuchop", null).trim());
        assertEquals("ReportServer installed successfully!", get("op=test", null).trim());
    }


    private static String get(String query, byte[] body) throws Exception {
        return new String(getBytes(query, body), "UTF-8");
    }

    private static byte[] getBytes(String query, byte[] body) throws Exception {
        return WebDoubles.send(servlet, query, body, headers = new HashMap());
    }
}
