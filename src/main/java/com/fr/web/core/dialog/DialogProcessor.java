/*
 * Serves the report viewer's dialog requests for one session. dealWithRequest looks up the
 * session's SessionIDInfor by its ID and sends an unknown or expired ID to the error handler.
 * Otherwise it dispatches on the op name to one private handler. Read handlers fill a template map
 * and render a bundled HTML template into the response. Submit handlers read request parameters
 * and then change the session's workbook, report settings or page images, or act outward by
 * printing on the server, mailing an exported file or calling a configured processor. They answer
 * with a short text such as true, false, ok or a small object literal, and most open, flush and
 * close their own PrintWriter on the response.
 */
package com.fr.web.core.dialog;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.ListMap;
import com.fr.base.dav.Env;
import com.fr.report.CellElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportConstants;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.UploadedImage;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.report.javaScript.Hyperlink;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.NameJavaScript;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.util.Utils;
import com.fr.web.ConfigManager;
import com.fr.web.Processor;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.MailHelper;
import com.fr.web.core.ReportSettingsManager;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds only static handlers; the private constructor keeps it from being instantiated.
 */
public class DialogProcessor {
    private DialogProcessor() {

    }

    /**
     * Op names are compared without regard to case, and an op that matches no branch writes
     * nothing. The map built here holds the request's template values plus sessionID. Only the
     * print-server, email and Acrobat Reader read handlers receive it; readPageSetup builds its
     * own map the same way.
     */
    public static void dealWithRequest(String op, String sessionID, HttpServletRequest req,
                                       HttpServletResponse res)
            throws Exception {

        // The session map is keyed by the sessionID string from the request; a missing entry means
        // the session timed out or never existed.
        SessionIDInfor sessionIDInfo = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);

        if (sessionIDInfo == null) {
            // The message echoes the ID, and the early return keeps every handler below from
            // running with a null session.
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        Map map = WebUtils.createTemplateMap(req);
        map.put("sessionID", sessionID);
        // Each branch passes its handler only what it uses, so handlers can be reordered freely;
        // the shared map is filled before any branch runs.
        if ("dialog_saveContent".equalsIgnoreCase(op)) {
            saveContent(res);
        } else if ("dialog_writeContent".equalsIgnoreCase(op)) {
            writeContent(sessionIDInfo, req, res, sessionID);
        } else if ("dialog_undoContent".equalsIgnoreCase(op)) {

        } else if ("dialog_tmpSaveContent".equalsIgnoreCase(op)) {
            tmpSaveContent(sessionIDInfo, req, res, sessionID);
        } else if ("dialog_readPageSetupDialog".equalsIgnoreCase(op)) {
            readPageSetup(sessionID, sessionIDInfo, req, res);
        } else if ("dialog_submitPageSetupDialog".equalsIgnoreCase(op)) {
            submitPageSetup(sessionIDInfo, req, res);
        } else if ("dialog_readPrintServerDialog".equalsIgnoreCase(op)) {
            readPrintServerDialog(map, sessionIDInfo, req, res);
        } else if ("dialog_submitPrintServerDialog".equalsIgnoreCase(op)) {
            submitPrintServerDialog(sessionIDInfo, req, res);
        } else if ("dialog_readEmailDialog".equalsIgnoreCase(op)) {
            readEmailDialog(sessionIDInfo, map, res);
        } else if ("dialog_submitEmailDialog".equalsIgnoreCase(op)) {
            submitEmailDialog(sessionIDInfo, req, res);
        } else if ("dialog_submitUploadDialog".equalsIgnoreCase(op)) {
            submitUpload(sessionID, sessionIDInfo, req, res);
        } else if ("dialog_acrobatReaderDialog".equalsIgnoreCase(op)) {
            readAcrobatReaderDialog(map, res);
        } else if ("dialog_parameters".equalsIgnoreCase(op)) {
            //将参数Map存放在缓存MAP中
            sessionIDInfo.addParameterMap(WebUtils.storeHttpParameters(req));
            //清空content的缓存
            sessionIDInfo.clearContent();
        }
    }

    /**
     * Writes only the localized success text followed by "!" and reads no session data.
     */
    private static void saveContent(HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(
                new StringBuffer().append(
                        Inter.getLocText("HTML-Write_Content_Save_Successfully")).append("!").toString()
        );
        writer.flush();
        writer.close();
    }

    /**
     * Submits the edited data of every sheet, hands the report to the configured processor, and
     * replies "true" or "false". When the workbook's write attributes define a "success" or "fail"
     * named hyperlink, the flag is followed by ",;," and a window.location assignment to that
     * link.
     */
    private static void writeContent(SessionIDInfor sessionIDInfo, HttpServletRequest req,
                                     HttpServletResponse res, String sessionID)
            throws Exception {
        // The executed workbook is held as a Report so writeReportData can walk it; the redirect
        // links come only from its top-level write attributes.
        Report result = sessionIDInfo.getExecutedWorkBook();
        ReportWriteAttr reportWriteAttr = result.getReportWriteAttr();
        // Read before the try block so the success path and the catch block can both look up their
        // link.
        NameJavaScriptGroup nameJavaScriptGroup = null;
        if (reportWriteAttr != null && reportWriteAttr.getLinks() != null) {
            nameJavaScriptGroup = reportWriteAttr.getLinks();
        }

        // Any exception from submitting, loading the processor or building the link ends in the
        // catch block, which reports false.
        try {
            //写入数据
            writeReportData(sessionIDInfo, result, WebUtils.storeHttpParameters(req), req, res);

            //将写入的数据交给配置的后台处理器
            String processPath = FRContext.getConfigManager().getProcessorPath();
            if (processPath != null) {
                // The processor class is named in the server configuration and a fresh instance is
                // created per request with newInstance, so the class needs an accessible
                // no-argument constructor; without a configured path this step is skipped.
                Processor processor = (Processor) FRCoreContext.classForName(processPath).newInstance();
                if (processor != null) {
                    // The processor sees the same report object after writeReportData has
                    // submitted its sheets.
                    processor.dealWithOperation(req, res, result, sessionID);
                }
            }

            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(true);
            //跳转链接处理
            if (nameJavaScriptGroup != null) {
                // Only a link that is a Hyperlink produces a redirect; other JavaScript kinds
                // attached under the same name are ignored.
                NameJavaScript njs = nameJavaScriptGroup.getNameHyperlink("success");
                if (njs != null && njs.getJavaScript() != null) {
                    JavaScript js = njs.getJavaScript();
                    if (js instanceof Hyperlink) {
                        Hyperlink hyperlink = (Hyperlink) js;
                        // The URL is built with the session's original parameters, then every
                        // "#(servletURL)" is replaced by the servlet URL from
                        // WebUtils.createHttpURL, so a target "#(servletURL)?op=x" becomes that
                        // URL followed by "?op=x".
                        String href = hyperlink.createURL(req, sessionIDInfo.getOriginalParametersList());
                        href = Utils.replaceAllString(href, "#(servletURL)", WebUtils.createHttpURL(req));
                        // The reply then reads like true,;,window.location="...", with ",;,"
                        // setting the flag apart from the script.
                        writer.print(new StringBuffer().append(",;,").
                                append("window.location=\"").append(href).append("\"").toString());
                    }
                }
            }
            writer.flush();
            writer.close();
        } catch (Exception e) {
            // The failure is logged at WARNING with its stack trace before the "false" reply is
            // built.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(false);
            //跳转链接处理
            if (nameJavaScriptGroup != null) {
                // Same layout as the success path, but with the link named "fail" and a leading
                // false.
                NameJavaScript njs = nameJavaScriptGroup.getNameHyperlink("fail");
                if (njs != null && njs.getJavaScript() != null) {
                    JavaScript js = njs.getJavaScript();
                    if (js instanceof Hyperlink) {
                        Hyperlink hyperlink = (Hyperlink) js;
                        String href = hyperlink.createURL(req, sessionIDInfo.getOriginalParametersList());
                        href = Utils.replaceAllString(href, "#(servletURL)", WebUtils.createHttpURL(req));
                        writer.print(new StringBuffer().append(",;,")
                                .append("window.location=\"").append(href).append("\"").toString());
                    }
                }
            }
            writer.flush();
            writer.close();
        }
    }

    /**
     * Walks a WorkBook sheet by sheet in index order, recursing so nested workbooks are flattened,
     * and calls submit on each sheet's write attributes with the same parameter map. A sheet
     * without write attributes is skipped and a null report is ignored. An exception from one
     * sheet propagates, so sheets after it are not submitted.
     */
    private static void writeReportData(SessionIDInfor sessionIDInfo, Report report,
                                        Map parameterMap, HttpServletRequest req,
                                        HttpServletResponse response)
            throws Exception {
        if (report instanceof WorkBook) {
            WorkBook workbook = (WorkBook) report;
            int reportCount = workbook.getReportCount();
            for (int i = 0, len = reportCount; i < len; i++) {
                writeReportData(
                        sessionIDInfo, workbook.getReport(i), parameterMap, req, response
                );
            }
        } else if (report != null) {
            ReportWriteAttr rwa = report.getReportWriteAttr();
            if (rwa == null) {
                return;
            }
            rwa.submit(report, parameterMap);
        }
    }

    /**
     * Follows the same order as writeContent: walk the workbook, call the configured processor,
     * then reply. The walk gets an empty parameter map, and the reply is the localized saved or
     * failed text instead of a flag.
     */
    private static void tmpSaveContent(SessionIDInfor sessionIDInfo, HttpServletRequest req,
                                       HttpServletResponse res, String sessionID)
            throws Exception {
        WorkBook workbook = sessionIDInfo.getExecutedWorkBook();

        try {
            // Collections.EMPTY_MAP is immutable, so nothing along this path may add to the
            // parameter map.
            tmpSaveReportData(sessionIDInfo, workbook, Collections.EMPTY_MAP, req);

            //将暂存的报表传到后台
            String processPath = FRContext.getConfigManager().getProcessorPath();
            if (processPath != null) {
                // As in writeContent, the class named in the configuration is instantiated anew
                // for each request and given the whole workbook.
                Processor processor = (Processor) FRCoreContext.classForName(processPath).newInstance();
                if (processor != null) {
                    processor.dealWithOperation(req, res, workbook, sessionID);
                }
            }

            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(
                    new StringBuffer().append(
                            Inter.getLocText("HTML-Write_Content_Save_Successfully")).append("!").toString());
            writer.flush();
            writer.close();
        } catch (Exception e) {
            // Any failure above, including a processor error, is logged and answered with the
            // localized "failed" text.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(
                    new StringBuffer().append(
                            Inter.getLocText("HTML-Write_Content_Save_Failed")).append("!").toString());
            writer.flush();
            writer.close();
        }
    }

    /**
     * Recurses through the sheets of a WorkBook in index order with the same map; a report that is
     * not a WorkBook ends that branch of the recursion.
     */
    private static void tmpSaveReportData(SessionIDInfor sessionIDInfo, Report report,
                                          Map parameterMap, HttpServletRequest req)
            throws Exception {
        if (report instanceof WorkBook) {
            WorkBook workbook = (WorkBook) report;
            int reportCount = workbook.getReportCount();
            for (int i = 0, len = reportCount; i < len; i++) {
                tmpSaveReportData(
                        sessionIDInfo, workbook.getReport(i), parameterMap, req
                );
            }
        }
    }

    /**
     * Renders printServer.html with a select of the server printers configured for this report.
     * The page number "pn" is passed through as pageIndex so the later submit can print the
     * current page.
     */
    private static void readPrintServerDialog(Map map, SessionIDInfor sessionIDInfo,
                                              HttpServletRequest req,
                                              HttpServletResponse res)
            throws Exception {

        List<String> printDeviceList = HTMLWriterUtils.createServerPrintNameList(
                sessionIDInfo.getReportWebAttr(), FRContext.getConfigManager()
        );

        StringBuffer sb = new StringBuffer();
        sb.append("<select name='serverPrinter' style='width:360px'>");
        // An empty printer list yields an empty select element.
        for (int i = 0; i < printDeviceList.size(); i++) {
            String item = printDeviceList.get(i);
            String selected = "";
            // Only the first printer is preselected, so the first entry of the configured list
            // acts as the default choice.
            if (i == 0) {
                selected = " selected ";
            }
            sb.append("<option value='");
            sb.append(item);
            sb.append("'");
            sb.append(selected);
            sb.append(">");
            sb.append(item);
            sb.append("</option>");
        }
        sb.append("</select>");
        map.put("PrinterServerNameList", sb);

        // Without "pn" the template map gets no pageIndex key at all.
        String pageIndexStr = WebUtils.getHTTPRequestParameter(req, "pn");
        if (pageIndexStr != null) {
            map.put("pageIndex", pageIndexStr);
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/printServer.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Chooses the pages to print from "range", then prints them on the chosen server printer and
     * replies true or false. "all" prints every page of the session, "current" prints the single
     * page at pageIndex, and "specify" prints the listed one-based page numbers.
     */
    private static void submitPrintServerDialog(SessionIDInfor sessionIDInfo,
                                                HttpServletRequest req,
                                                HttpServletResponse res)
            throws Exception {

        Iterator iterator = null;
        String pagePrintStr = WebUtils.getHTTPRequestParameter(req, "range");
        if (pagePrintStr.equals("all")) {
            iterator = sessionIDInfo.toReportPageIterator();
        } else if (pagePrintStr.equals("current")) {
            // The pageIndex value is used without adjustment, unlike the "specify" numbers, which
            // are shifted down by one.
            int index = Integer.parseInt(
                    WebUtils.getHTTPRequestParameter(req, "pageIndex"));
            List tmpList = new ArrayList();
            tmpList.add(sessionIDInfo.getIndexAndReportPage(index).getReportPage());
            iterator = tmpList.iterator();
        } else if (pagePrintStr.equals("specify")) {
            String pageNumber = WebUtils.getHTTPRequestParameter(req, "specify");
            List tmpList = new ArrayList();
            // The comma-separated text is parsed into integers, sorted and passed through
            // removeEqual, so pages reach the printer in ascending order however they were typed.
            IntList il = IntList.toIntListDecimal(pageNumber, ',');
            il.sort();
            il.removeEqual();
            for (int i = 0, len = il.size(); i < len; i++) {
                // Page numbers are one-based on the form, so "2,5" fetches session pages 1 and 4.
                tmpList.add(sessionIDInfo.
                        getIndexAndReportPage(il.get(i) - 1).getReportPage());
            }
            iterator = tmpList.iterator();
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);

        try {
            // The form value may be an alias; when the configured alias map has an entry for it,
            // the mapped value's string form is the printer name actually used.
            String printName = WebUtils.getHTTPRequestParameter(req, "serverPrinter");
            ListMap printerMap = FRContext.getConfigManager().getPrinterAliasListMap();
            if (printerMap != null && printerMap.get(printName) != null) {
                printName = printerMap.get(printName).toString();
            }

            // An empty or missing printer name falls back to the print overload that takes no
            // printer name.
            if (printName != null && printName.length() > 0) {
                GraphHelper.print(iterator, false, printName, null);
            } else {
                GraphHelper.print(iterator, false, null);
            }

            // True is written only when printing returned without a PrinterException; other
            // exceptions leave the method before anything is written.
            pw.print(true);
        } catch (PrinterException ex) {
            ex.printStackTrace();
            pw.print(false);
        }

        pw.flush();
        pw.close();
    }

    /**
     * Renders pageSetup.html from the session's ReportSettings. Sizes and margins are held in
     * inches and shown in millimetres when FRContext's locale equals Locale.CHINA, otherwise in
     * inches. The same locale test picks the unit label and the units of the predefined-size
     * labels.
     */
    private static void readPageSetup(String sessionID, SessionIDInfor sessionIDInfo,
                                      HttpServletRequest req,
                                      HttpServletResponse res)
            throws Exception {
        Locale reportLocale = FRContext.getLocale();
        Map templateMap = WebUtils.createTemplateMap(req);
        templateMap.put("sessionID", sessionID);
        //获取页面设置
        ReportSettings reportSettings = sessionIDInfo.getReportSettings();

        int paperDirection = reportSettings.getOrientation();
        PaperSize paperSize = reportSettings.getPaperSize();
        Margin margin = reportSettings.getMargin();
        double left = margin.getLeft();
        double top = margin.getTop();
        double right = margin.getRight();
        double bottom = margin.getBottom();

        // A session without a paper size is shown as A4, both in the select and in the custom
        // width and height fields.
        if (paperSize == null) {
            paperSize = PaperSize.PAPERSIZE_A4;
        }

        // Becomes true at the first predefined entry equal to the current size; it decides whether
        // the "predefined" or the "custom" radio button is checked.
        boolean is_exist_predefined = false;
        // a radio button not chosen gets an empty placeholder
        templateMap.put("predefined", "");

        StringBuffer paperSize_sb = new StringBuffer();
        paperSize_sb.append("<select name=\"predefinedPaperSize\">");
        // Each entry of PaperSizeNameSizeArray is a pair of display name and PaperSize; the name
        // is both the option value and the start of its label, which submitPageSetup matches back
        // by name.
        for (int i = 0; i < BaseCoreConstants.PaperSizeNameSizeArray.length; i++) {
            Object[] paper = BaseCoreConstants.PaperSizeNameSizeArray[i];
            if (is_exist_predefined == false &&
                    ComparatorUtils.equals(paperSize, paper[1])) {
                templateMap.put("predefined", "checked");
                is_exist_predefined = true;
            }
            paperSize_sb.append("<option value=\"")
                    .append(paper[0])
                    .append("\" ");
            // Every entry equal to the current size gets "selected", independent of the flag
            // above.
            if (ComparatorUtils.equals(paperSize, paper[1])) {
                paperSize_sb.append("selected");
            }

            paperSize_sb.append(">")
                    .append(paper[0])
                    .append(" [");
            PaperSize ps = (PaperSize) paper[1];
            // Under the China locale the label shows millimetres, otherwise it shows the raw inch
            // values, for example "NAME [WxH unit]".
            if (ComparatorUtils.equals(Locale.CHINA, reportLocale)) {
                paperSize_sb.append(Utils.doubleToString(
                        BaseCoreUtils.convertInchesToMillimeters(ps.getWidth())))
                        .append("x")
                        .append(Utils.doubleToString(
                                BaseCoreUtils.convertInchesToMillimeters(ps.getHeight())))
                        .append(" ")
                        .append(Inter.getLocText("PageSetup-mm"));
            } else {
                paperSize_sb.append(ps.getWidth())
                        .append("x")
                        .append(ps.getHeight())
                        .append(" ")
                        .append(Inter.getLocText("PageSetup-inches"));
            }

            paperSize_sb.append("]")
                    .append("</option>");
        }
        paperSize_sb.append("</select>");
        templateMap.put("predefinedPaperSize", paperSize_sb);

        // Any orientation other than PORTRAIT checks the landscape button, so exactly one of the
        // two is checked.
        templateMap.put("portrait", paperDirection == ReportConstants.PORTRAIT ? "checked" : "");
        templateMap.put("landscape", paperDirection == ReportConstants.PORTRAIT ? "" : "checked");

        if (ComparatorUtils.equals(Locale.CHINA, reportLocale)) {
            templateMap.put("Unit", Inter.getLocText("PageSetup-mm"));
        } else {
            templateMap.put("Unit", Inter.getLocText("PageSetup-inches"));
        }

        // Exactly one of "predefined" and "custom" ends up checked: custom whenever no predefined
        // entry matched.
        templateMap.put("custom", is_exist_predefined ? "" : "checked");
        // in the unit the submit reads: millimetres for China, inches otherwise
        boolean mm = ComparatorUtils.equals(Locale.CHINA, reportLocale);
        templateMap.put("paperwidth", Utils.doubleToString(
                mm ? BaseCoreUtils.convertInchesToMillimeters(paperSize.getWidth()) : paperSize.getWidth()));
        templateMap.put("paperheight", Utils.doubleToString(
                mm ? BaseCoreUtils.convertInchesToMillimeters(paperSize.getHeight()) : paperSize.getHeight()));

        if (ComparatorUtils.equals(Locale.CHINA, reportLocale)) {
            templateMap.put("topmargin", Utils.doubleToString(
                    BaseCoreUtils.convertInchesToMillimeters(top)));
            templateMap.put("leftmargin", Utils.doubleToString(
                    BaseCoreUtils.convertInchesToMillimeters(left)));
            templateMap.put("bottommargin", Utils.doubleToString(
                    BaseCoreUtils.convertInchesToMillimeters(bottom)));
            templateMap.put("rightmargin", Utils.doubleToString(
                    BaseCoreUtils.convertInchesToMillimeters(right)));
        } else {
            templateMap.put("topmargin", Utils.doubleToString(top));
            templateMap.put("leftmargin", Utils.doubleToString(left));
            templateMap.put("bottommargin", Utils.doubleToString(bottom));
            templateMap.put("rightmargin", Utils.doubleToString(right));
        }

        // The saving checkbox is offered only when the request carries a "reportSettings"
        // parameter. It has no value attribute, so a browser submits it as "on", which is the
        // value submitPageSetup tests for.
        if (WebUtils.getHTTPRequestParameter(req, "reportSettings") != null) {
            templateMap.put("saveReportSettings", new StringBuffer()
                    .append("<input type =\"checkbox\" name=\"saving\"  checked>")
                    .append(Inter.getLocText("PageSetup-Saving_current_settings_to_server"))
                    .append(".<br>")
                    .toString());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/pageSetup.html",
                writer, templateMap);
        writer.flush();
        writer.close();
    }

    /**
     * Clears the session content first, then updates the session's ReportSettings object in place
     * from the form, optionally stores the settings on the server, and replies "ok". A field that
     * is missing or not a number leaves its setting unchanged, and its parse error is only
     * printed.
     */
    private static void submitPageSetup(SessionIDInfor sessionIDInfo,
                                        HttpServletRequest req,
                                        HttpServletResponse res)
            throws Exception {

        sessionIDInfo.clearContent();

        // The returned settings object is changed directly and never stored back, so these edits
        // act on whatever getReportSettings hands out.
        ReportSettings reportSettings = sessionIDInfo.getReportSettings();
        //Orientation
        if (ComparatorUtils.equals(
                WebUtils.getHTTPRequestParameter(req, "orientation"), "1")) {
            // Only "1" selects landscape; any other value, including a missing one, sets portrait.
            reportSettings.setOrientation(ReportConstants.LANDSCAPE);
        } else {
            reportSettings.setOrientation(ReportConstants.PORTRAIT);
        }
        //PaperSize
        String pagesizeString = WebUtils.getHTTPRequestParameter(req, "pagesize");
        // "0" means a predefined size chosen by name and "1" a custom width and height; a missing
        // or different value keeps the current paper size.
        if (pagesizeString != null) {
            if (ComparatorUtils.equals(pagesizeString, "0")) {
                String paper_size_name = WebUtils.getHTTPRequestParameter(req, "predefinedPaperSize");
                // The submitted name is matched against the display names; when nothing matches,
                // the paper size stays as it was.
                for (int i = 0; i < BaseCoreConstants.PaperSizeNameSizeArray.length; i++) {
                    Object[] paper = BaseCoreConstants.PaperSizeNameSizeArray[i];
                    if (ComparatorUtils.equals(paper_size_name, paper[0])) {
                        reportSettings.setPaperSize((PaperSize) paper[1]);
                    }
                }
            } else if (ComparatorUtils.equals(pagesizeString, "1")) {
                //设置其它纸型
                double paperWidth = PaperSize.PAPERSIZE_A4.getWidth();
                // A4 supplies the custom width and height when a field is missing or fails to
                // parse, so one bad field still yields a complete size.
                double paperHeight = PaperSize.PAPERSIZE_A4.getHeight();
                String paperwidthString = WebUtils.getHTTPRequestParameter(req, "paperwidth");
                if (paperwidthString != null) {
                    try {
                        // Each submitted dimension goes through convertChinaMillToInch before it
                        // is stored, since settings are held in inches while readPageSetup may
                        // display millimetres.
                        paperWidth = FRCoreContext.convertChinaMillToInch(
                                Double.parseDouble(paperwidthString));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
                String paperheightString = WebUtils.getHTTPRequestParameter(req, "paperheight");
                if (paperheightString != null) {
                    try {
                        paperHeight = FRCoreContext.convertChinaMillToInch(
                                Double.parseDouble(paperheightString));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }

                reportSettings.setPaperSize(new PaperSize(paperWidth, paperHeight));
            }
        }
        //topmargin
        String topmarginString = WebUtils.getHTTPRequestParameter(req, "topmargin");
        // Each margin is handled on its own, so one unparseable field does not stop the others
        // from being applied.
        if (topmarginString != null) {
            try {
                double topMargin = FRCoreContext.convertChinaMillToInch(
                        Double.parseDouble(topmarginString));
                reportSettings.getMargin().setTop(topMargin);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        //leftmargin
        String leftmarginString = WebUtils.getHTTPRequestParameter(req, "leftmargin");
        if (leftmarginString != null) {
            try {
                double leftMargin = FRCoreContext.convertChinaMillToInch(
                        Double.parseDouble(leftmarginString));
                reportSettings.getMargin().setLeft(leftMargin);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        //bottommargin
        String bottommarginString = WebUtils.getHTTPRequestParameter(req, "bottommargin");
        if (bottommarginString != null) {
            try {
                double bottomMargin = FRCoreContext.convertChinaMillToInch(
                        Double.parseDouble(bottommarginString));
                reportSettings.getMargin().setBottom(bottomMargin);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        //rightmargin
        String rightmarginString = WebUtils.getHTTPRequestParameter(req, "rightmargin");
        if (rightmarginString != null) {
            try {
                double rightMargin = FRCoreContext.convertChinaMillToInch(
                        Double.parseDouble(rightmarginString));
                reportSettings.getMargin().setRight(rightMargin);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        //把页面设置保存到服务器上
        if ("on".equals(WebUtils.getHTTPRequestParameter(req, "saving"))) {
            // The stored settings apply to the report paths derived from the session's reportlet
            // list; without the XML parameter nothing is saved, even when the box was ticked.
            String xmlstr = WebUtils.getHTTPRequestParameter(req, "reportSettings");
            if (xmlstr != null) {
                ReportSettingsManager.adjustXML(new StringBuffer().append("").append(xmlstr).toString(),
                        SessionIDInfor.getReportSettingReportPaths(sessionIDInfo.getReportletPathList()),
                        reportSettings);
            }
        }

        // "ok" is sent even when some fields were ignored because they failed to parse.
        res.setContentType("text/html");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("ok");
        writer.flush();
        writer.close();
    }

    /**
     * Renders email.html with the sender address prefilled from the session's web attributes;
     * without those attributes the template gets no fromAddress key.
     */
    private static void readEmailDialog(SessionIDInfor sessionIDInfo,
                                        Map templateMap, HttpServletResponse res)
            throws Exception {

        ReportWebAttr rwa = sessionIDInfo.getReportWebAttr();
        if (rwa != null) {
            templateMap.put("fromAddress", Utils.objectToString(rwa.getFromEmailAddress()));
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/email.html", pw, templateMap);
        pw.flush();
        pw.close();
    }

    /**
     * Exports the session's report in the requested format to a new file under the cache
     * directory, mails it with the addresses and text from the form, and replies true or false.
     * The export settles the reply first: a failed export answers false at once and no mail is
     * sent.
     */
    private static void submitEmailDialog(SessionIDInfor sessionIDInfo,
                                          HttpServletRequest req,
                                          HttpServletResponse res)
            throws Exception {

        ConfigManager cm = FRContext.getConfigManager();
        // Whitespace becomes underscores, so "Sales Report Q1" becomes "Sales_Report_Q1".
        String filename = sessionIDInfo.displayReportName().replaceAll("\\s", "_");
        String exported_filename;

        // For Internet Explorer the name is URL-encoded; for other browsers its UTF-8 bytes are
        // reread as ISO8859-1, one character per byte. The result names the file on disk and so
        // the attachment.
        if (WebUtils.getClientBrowser(req) == WebUtils.BROWSER_IE) {
            //IE下对文件名做URL编码
            exported_filename = URLEncoder.encode(filename, "UTF-8");
        } else {
            exported_filename = new String(filename.getBytes("UTF-8"), "ISO8859-1");
        }

        PrintWriter presult = WebUtils.createPrintWriter(res);
        String suffix = "";
        // The format names are compared without regard to case; an unlisted format keeps an empty
        // suffix and is rejected when the exporter is chosen below.
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        if (format.equalsIgnoreCase("PDF")) {
            suffix = "pdf";
        } else if (format.equalsIgnoreCase("Excel")) {
            suffix = "xls";
        } else if (format.equalsIgnoreCase("SVG")) {
            suffix = "svg";
        } else if (format.equalsIgnoreCase("HTML")) {
            suffix = "zip";
        } else if (format.equalsIgnoreCase("CSV")) {
            suffix = "csv";
        } else if (format.equalsIgnoreCase("Text")) {
            suffix = "txt";
        } else if (format.equalsIgnoreCase("Word")) {
            suffix = "doc";
        }

        // The file goes into its own folder "_" plus the current milliseconds under the cache
        // directory, e.g. _<millis>/Sales.pdf, so exports made at different moments do not share a
        // folder.
        File filePath = new File(FRContext.getCacheDirectory(), new StringBuffer().append("_")
                .append(System.currentTimeMillis()).append(File.separator).append(exported_filename)
                .append(".").append(suffix).toString());

        // On a clash a fresh timestamp is taken and a counter is added, giving names such as
        // Sales_0.pdf, then Sales_1.pdf, until the path is free.
        int i = 0;
        while (filePath.exists()) {
            filePath = new File(FRContext.getCacheDirectory(), new StringBuffer().append("_")
                    .append(System.currentTimeMillis()).append(File.separator).append(exported_filename)
                    .append("_").append(i).append(".").append(suffix).toString());
            i++;
        }

        File parent = filePath.getParentFile();
        // The timestamp folder does not exist yet and must be created before the output stream can
        // be opened.
        Utils.mkdirs(parent);

        // The stream is opened before the format is checked, so the unknown-format branch closes
        // it itself and the export path closes it in finally.
        FileOutputStream out = new FileOutputStream(filePath);
        Exporter exporter = null;
        if (format.equalsIgnoreCase("PDF")) {
            exporter = new PDFExporter(out);
        } else if (format.equalsIgnoreCase("Excel")) {
            exporter = new ExcelExporter(out);
        } else if (format.equalsIgnoreCase("SVG")) {
            exporter = new SVGExporter(out);
        } else if (format.equalsIgnoreCase("CSV")) {
            exporter = new CSVExporter(out);
        } else if (format.equalsIgnoreCase("Text")) {
            exporter = new TextExporter(out);
        } else if (format.equalsIgnoreCase("Word")) {
            exporter = new WordExporter(out);
        } else {
            out.close();
            // An unknown format is reported through the error handler rather than as a false
            // reply.
            ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuffer()
                    .append("Cannot recognize the specifed export format:").append(format).toString());
            return;
        }
        try {
            // PDF and Word are exported from the session's page iterator, that is page by page;
            // the other formats receive the whole executed workbook.
            if (exporter instanceof PDFExporter) {
                exporter.exportReport(sessionIDInfo.toReportPageIterator());
            } else if (exporter instanceof WordExporter) {
                exporter.exportReport(sessionIDInfo.toReportPageIterator());
            } else {
                exporter.exportReport(sessionIDInfo.getExecutedWorkBook());
            }

            // Registered for deletion only when the JVM exits, so the file is still on disk when
            // it is attached below.
            filePath.deleteOnExit();
            filePath.getParentFile().deleteOnExit();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            presult.print(false);
            presult.flush();
            presult.close();
            return;
        } finally {
            out.close();
        }

        try {

            // Mail server settings come from the server configuration's web attributes, while
            // readEmailDialog takes the sender address from the session's attributes.
            ReportWebAttr rwa = cm.getReportWebAttr();
            MailHelper.setSMTPHost(rwa.getMailHost(), rwa.getUser(), rwa.getPassword());
            // All addresses, the subject and the message body are taken from the form exactly as
            // submitted; the exported file is the attachment.
            MailHelper.send(
                    WebUtils.getHTTPRequestParameter(req, "to"),
                    WebUtils.getHTTPRequestParameter(req, "cc"),
                    WebUtils.getHTTPRequestParameter(req, "bcc"),
                    WebUtils.getHTTPRequestParameter(req, "from"),
                    WebUtils.getHTTPRequestParameter(req, "subject"),
                    WebUtils.getHTTPRequestParameter(req, "message"),
                    filePath
            );

            // True means both the export and the send finished without an exception.
            presult.print(true);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            presult.print(false);
        }
        presult.flush();
        presult.close();

    }

    /**
     * Stores the first uploaded file in one cell of the session's workbook and replies with an
     * object literal like {image:true,url:"..."}. The URL lets the page show the image or download
     * the file. Outside a ServerEnv the method returns without writing any reply, because
     * SmartUpload needs the servlet context.
     */
    private static void submitUpload(String sessionID, SessionIDInfor sessionIDInfo,
                                     HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        Env env = FRContext.getCurrentEnv();
        if (!(env instanceof ServerEnv)) {
            return;
        }
        final ServletContext context = ((ServerEnv) env).getServletContext();

        // Sheet index, column and row default to 0 when a parameter is missing or not a number, so
        // the upload lands in the first cell of the first sheet.
        int row = 0;
        int col = 0;
        int reportIndex = 0;
        // Starts true, so the reply for a request without files says image:true and points at the
        // error image.
        boolean isImage = true;
        StringBuffer sb = new StringBuffer();
        // initialize must be called before upload, and upload before getFiles, since the files are
        // read from the request during upload.
        SmartUpload mySmartUpload = new SmartUpload();

        // Initialization
        mySmartUpload.initialize(context, req, res);

        // Upload files from client
        mySmartUpload.upload();
        SmartFiles files = mySmartUpload.getFiles();
        // With no file, the URL is the servlet URL plus a resource request for the bundled
        // error.png.
        if (files.getCount() <= 0) {
            sb.append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/images/error.png");
        } else {
            //获取此次上传指定的报表块索引，单元格位置
            WorkBook workBook = sessionIDInfo.getExecutedWorkBook();
            String reportIndexStr = WebUtils.getHTTPRequestParameter(req, "reportIndex");
            if (reportIndexStr != null) {
                try {
                    reportIndex = Integer.parseInt(reportIndexStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            String columnStr = WebUtils.getHTTPRequestParameter(req, "col");
            if (columnStr != null) {
                try {
                    col = Integer.parseInt(columnStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            String rowStr = WebUtils.getHTTPRequestParameter(req, "row");
            if (rowStr != null) {
                try {
                    row = Integer.parseInt(rowStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // An index at or beyond the sheet count stores nothing and leaves the URL empty, so
            // the reply is {image:true,url:""}.
            if (workBook.getReportCount() > reportIndex) {
                Report report = workBook.getReport(reportIndex);
                // Cells are addressed column first; a missing cell is created and added to the
                // sheet so the upload always has a target.
                CellElement ce = report.getCellElement(col, row);
                if (ce == null) {
                    ce = new CellElement(col, row);
                    report.addCellElement(ce, false);
                }
                // Only the first file counts; any further files in the same request are ignored.
                SmartFile sf = files.getFile(0);
                byte[] content = sf.getBytes();
                String uploadContentType = sf.getContentType();
                // Any content type containing "image", such as "image/png", is treated as an
                // image.
                isImage = uploadContentType.indexOf("image") >= 0;
                if (isImage) {
                    UploadedImage image = new UploadedImage(content);
                    ce.setValue(image);
                    // The image is also registered with the session, and its index goes into a
                    // page_image URL that asks for PNG output.
                    int imageIndex = sessionIDInfo.addReportPageImage(image.getImage());
                    sb.append(WebUtils.createHttpURL(req));
                    sb.append("?op=page_image&sessionID=");
                    sb.append(sessionID);
                    sb.append("&imageIndex=");
                    sb.append(imageIndex);
                    sb.append("&format=png");
                } else {
                    // A non-image is stored as its raw bytes in the cell and also registered with
                    // the session for download.
                    ce.setValue(content);

                    String filename = sf.getFileName();
                    String serverEncoding = FRContext.getConfigManager().getServerCharset();
                    // The name's bytes in the configured server charset are reread as UTF-8 before
                    // it is stored with the content.
                    filename = new String(filename.getBytes(serverEncoding), "UTF8");
                    // The returned index is the sidx the download URL below refers to.
                    int sidx = sessionIDInfo.addSerializable(filename, content);

                    sb.append(WebUtils.createHttpURL(req));
                    sb.append("?op=download&sessionID=");
                    sb.append(sessionID);
                    sb.append("&sidx=");
                    sb.append(sidx);
                }
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Example reply for a document: {image:false,url:"<servlet
        // URL>?op=download&sessionID=<id>&sidx=0"}.
        writer.print(new StringBuffer().append("{image:").append(isImage).append(",url:\"")
                .append(sb.toString()).append("\"").append("}").toString());
        writer.flush();
        writer.close();

    }

    /**
     * Renders loadAcrobatReader.html with the shared template map through a writer created with
     * the UTF8 charset, not the default one the other handlers use.
     */
    private static void readAcrobatReaderDialog(Map map, HttpServletResponse res)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF8");
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html",
                writer, map);

        writer.flush();
        writer.close();
    }
}
