package com.fr.report.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.FRCoreContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.CellElement;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.web.WebDoubles;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.SessionIDInfor;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

/**
 * Each export of a sheet executed the way the web export does (SessionIDInfor), read back in its
 * own format; the Excel import; and ReportDispatcher's export and print ops.
 */
public class ExportersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Env oldEnv;
    private SessionIDInfor infor;

    @Before
    public void setUp() {
        oldEnv = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(folder.getRoot().getPath()));

        WorkSheet sheet = new WorkSheet();
        CellElement title = new CellElement(0, 0, 2, 1, "Fruit sales");
        title.setStyle(Style.getInstance().deriveFRFont(FRFont.getInstance("Arial", Font.BOLD, 16))
                .deriveHorizontalAlignment(SwingConstants.CENTER)
                .deriveBackground(ColorBackground.getInstance(Color.yellow)));
        sheet.addCellElement(title);
        sheet.addCellElement(new CellElement(0, 1, "apple"));
        CellElement amount = new CellElement(1, 1, new Double(1234.5));
        amount.setStyle(Style.getInstance().deriveFormat(new DecimalFormat("0.00")));
        sheet.addCellElement(amount);
        sheet.addCellElement(new CellElement(1, 2, "pear"));
        WorkBook book = new WorkBook();
        book.addReport("Sales", sheet);

        List reports = new ArrayList();
        reports.add(book);
        List paraMaps = new ArrayList();
        paraMaps.add(new HashMap());
        List paths = new ArrayList();
        paths.add("sales.cpt");
        infor = new SessionIDInfor("127.0.0.1", paths, reports, paraMaps, false);
    }

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(oldEnv);
    }

    /** Exports as ReportDispatcher does: pages for PDF and Word, a clone of the executed book else. */
    private byte[] export(Exporter exporter) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.setOutputStream(out);
        if (exporter instanceof PDFExporter || exporter instanceof WordExporter) {
            exporter.exportReport(infor.toReportPageIterator());
        } else {
            exporter.exportReport((WorkBook) infor.getExecutedWorkBook().clone());
        }
        return out.toByteArray();
    }

    @Test
    public void pdfHoldsTheSheetText() throws Exception {
        PdfReader reader = new PdfReader(export(new PDFExporter()));
        assertEquals(1, reader.getNumberOfPages());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text, text.indexOf("Fruit sales") >= 0);
        assertTrue(text, text.indexOf("1234.50") >= 0);
        assertTrue(text, text.indexOf("pear") >= 0);
    }

    @Test
    public void excelReadsBackWithValuesAndStyles() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(export(new ExcelExporter())));
        assertEquals("Sales", wb.getSheetName(0));
        HSSFSheet sheet = wb.getSheetAt(0);
        HSSFCell title = sheet.getRow(0).getCell((short) 0);
        assertEquals("Fruit sales", title.getRichStringCellValue().getString());
        HSSFCellStyle titleStyle = title.getCellStyle();
        assertEquals(HSSFCellStyle.ALIGN_CENTER, titleStyle.getAlignment());
        assertEquals(HSSFFont.BOLDWEIGHT_BOLD, wb.getFontAt(titleStyle.getFontIndex()).getBoldweight());
        assertEquals(HSSFCellStyle.SOLID_FOREGROUND, titleStyle.getFillPattern());
        short[] rgb = wb.getCustomPalette().getColor(titleStyle.getFillForegroundColor()).getTriplet();
        assertEquals(255, rgb[0]);
        assertEquals(255, rgb[1]);
        assertEquals(0, rgb[2]);
        Region merged = sheet.getMergedRegionAt(0);
        assertEquals(0, merged.getColumnFrom());
        assertEquals(1, merged.getColumnTo());
        HSSFCell amount = sheet.getRow(1).getCell((short) 1);
        assertEquals(HSSFCell.CELL_TYPE_NUMERIC, amount.getCellType());
        assertEquals(1234.5, amount.getNumericCellValue(), 0);
        assertEquals("#0.00", wb.createDataFormat().getFormat(amount.getCellStyle().getDataFormat()));
        assertEquals("pear", sheet.getRow(2).getCell((short) 1).getRichStringCellValue().getString());
    }

    @Test
    public void excelImportReadsValuesSpansAndFills() throws Exception {
        // built as Excel itself stores a solid fill: the colour is the fill's foreground
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("Data");
        HSSFRow row = sheet.createRow(0);
        row.createCell((short) 0).setCellValue(new org.apache.poi.hssf.usermodel.HSSFRichTextString("head"));
        HSSFCellStyle fill = wb.createCellStyle();
        fill.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        fill.setFillForegroundColor(HSSFColor.YELLOW.index);
        fill.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        row.getCell((short) 0).setCellStyle(fill);
        sheet.addMergedRegion(new Region(0, (short) 0, 0, (short) 1));
        sheet.createRow(1).createCell((short) 1).setCellValue(42);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);

        WorkBook book = new ExcelImporter(new ByteArrayInputStream(out.toByteArray())).generateWorkBook();
        assertEquals("Data", book.getSheetName(0));
        Report report = book.getReport(0);
        CellElement head = report.getCellElement(0, 0);
        assertEquals("head", head.getValue());
        assertEquals(2, head.getColumnSpan());
        assertEquals(SwingConstants.RIGHT, head.getStyle().getHorizontalAlignment());
        assertEquals(Color.yellow, ((ColorBackground) head.getStyle().getBackground()).getColor());
        assertEquals(new Double(42), report.getCellElement(1, 1).getValue());
    }

    @Test
    public void wordHoldsTheText() throws Exception {
        DefaultStyledDocument doc = new DefaultStyledDocument();
        new RTFEditorKit().read(new ByteArrayInputStream(export(new WordExporter())), doc, 0);
        String text = doc.getText(0, doc.getLength());
        assertTrue(text, text.indexOf("Fruit sales") >= 0);
        assertTrue(text, text.indexOf("1234.50") >= 0);
        assertTrue(text, text.indexOf("pear") >= 0);
    }

    @Test
    public void wordLeavesOutOnlyTheHiddenColumns() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(0, 0, "apple"));
        sheet.addCellElement(new CellElement(3, 0, "pear"));
        sheet.setColumnWidth(1, 0);
        sheet.setColumnWidth(2, 0);
        WorkBook book = new WorkBook();
        book.addReport("Hidden", sheet);
        List reports = new ArrayList();
        reports.add(book);
        List paraMaps = new ArrayList();
        paraMaps.add(new HashMap());
        List paths = new ArrayList();
        paths.add("hidden.cpt");
        // export() exports this sheet from now on
        infor = new SessionIDInfor("127.0.0.1", paths, reports, paraMaps, false);
        DefaultStyledDocument doc = new DefaultStyledDocument();
        new RTFEditorKit().read(new ByteArrayInputStream(export(new WordExporter())), doc, 0);
        String text = doc.getText(0, doc.getLength());
        assertTrue(text, text.indexOf("pear") >= 0);
    }

    @Test
    public void excelKeepsTheLetterPaperSize() throws Exception {
        WorkBook book = (WorkBook) infor.getExecutedWorkBook().clone();
        book.getReport(0).getReportSettings().setPaperSize(PaperSize.PAPERSIZE_LETTER);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelExporter exporter = new ExcelExporter();
        exporter.setOutputStream(out);
        exporter.exportReport(book);
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(HSSFPrintSetup.LETTER_PAPERSIZE, wb.getSheetAt(0).getPrintSetup().getPaperSize());
    }

    @Test
    public void csvAndTextKeepEachValueInItsRowAndColumn() throws Exception {
        String[] csv = new String(export(new CSVExporter())).split("\r?\n");
        assertEquals("Fruit sales", csv[0]);
        assertEquals("apple,1234.50", csv[1]);
        assertEquals(",pear", csv[2]);
        // a line whose first cell is not in column A keeps its leading tabs
        String[] text = new String(export(new TextExporter())).split("\r?\n");
        assertEquals("Fruit sales", text[0]);
        assertEquals("apple\t1234.50", text[1]);
        assertEquals("\tpear", text[2]);
    }

    @Test
    public void svgIsXmlWithTheTexts() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // the SVG DTD is not fetched
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        NodeList texts = factory.newDocumentBuilder().parse(new ByteArrayInputStream(export(new SVGExporter()))).getElementsByTagName("text");
        List found = new ArrayList();
        for (int i = 0; i < texts.getLength(); i++) {
            found.add(texts.item(i).getTextContent());
        }
        assertTrue(found.toString(), found.contains("Fruit sales"));
        assertTrue(found.toString(), found.contains("1234.50"));
    }

    @Test
    public void imageExportIsAReadablePng() throws Exception {
        ImageExporter exporter = new ImageExporter();
        exporter.setSuffix("png");
        byte[] png = export(exporter);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(infor.getIndexAndReportPage(0).getReportPage().getPaperWidth(), image.getWidth());
    }

    @Test
    public void swfIsAFlashMovie() throws Exception {
        byte[] swf = export(new SWFExporter());
        assertEquals("WS", new String(swf, 1, 2, "ISO-8859-1"));
        assertTrue(swf.length > 100);
    }

    @Test
    public void dispatcherAnswersExportAndPrintOps() throws Exception {
        ServletContext context = WebDoubles.context(folder.getRoot());
        context.setAttribute("__initTime_", new Long(0));
        Env env = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new ServerEnv(context));
        String sessionID = "export-test";
        FRCoreContext.getSessionIDMap().put(sessionID, infor);
        try {
            Map params = new HashMap();
            params.put("sessionID", sessionID);
            params.put("op", "export");
            params.put("format", "Excel");
            Map headers = new HashMap();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ReportDispatcher.dealWithRequest(request(params), response(headers, body));
            assertEquals("application/x-excel", headers.get("content-type"));
            assertEquals("attachment; filename=sales.xls", headers.get("Content-disposition"));
            assertEquals("Fruit sales", new HSSFWorkbook(new ByteArrayInputStream(body.toByteArray()))
                    .getSheetAt(0).getRow(0).getCell((short) 0).getRichStringCellValue().getString());

            params.put("format", "PDF");
            body.reset();
            ReportDispatcher.dealWithRequest(request(params), response(headers, body));
            assertEquals("application/pdf", headers.get("content-type"));
            assertTrue(new PdfTextExtractor(new PdfReader(body.toByteArray())).getTextFromPage(1).indexOf("apple") >= 0);
            assertTrue(!infor.isGenPDF4Print());

            params.put("op", "png_print");
            body.reset();
            ReportDispatcher.dealWithRequest(request(params), response(headers, body));
            assertEquals("image/png", headers.get("content-type"));
            assertNotNull(ImageIO.read(new ByteArrayInputStream(body.toByteArray())));

            params.put("op", "fr_pdfprint");
            body.reset();
            ReportDispatcher.dealWithRequest(request(params), response(headers, body));
            String html = new String(body.toByteArray(), "UTF-8");
            assertTrue(html, html.indexOf("?op=export&sessionID=export-test&format=pdf") >= 0);
            assertTrue(html, html.indexOf("isPDFPrint=true") >= 0);
        } finally {
            FRCoreContext.getSessionIDMap().remove(sessionID);
            FRContext.setCurrentEnv(env);
        }
    }

    private HttpServletRequest request(Map params) {
        return WebDoubles.request(WebDoubles.newSession(), params);
    }

    private HttpServletResponse response(Map headers, ByteArrayOutputStream body) {
        return WebDoubles.response(body, headers);
    }
}
