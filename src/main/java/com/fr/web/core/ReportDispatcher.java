/*
 * Routes each report-server HTTP request by its "op" parameter and writes the reply straight to
 * the servlet response. dealWithRequest first checks that the server is still within its allowed
 * running time. It then handles session-ID requests, keep-alive pings and unknown sessions, and
 * asks the privilege layer whether the requested reportlet may be opened. Requests naming a
 * reportlet go to ReportletDealWith. Other requests may first merge submitted cell data into the
 * session's executed workbook, then go to the private handlers here or to other processors. Most
 * handlers find per-session state in FRCoreContext's session map by the "sessionID" parameter, and
 * PDF export and the PDF-print status check share the session's gen-PDF-for-print flag.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.dav.Env;
import com.fr.base.dav.FileNode;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.util.Utils;
import com.fr.web.core.dialog.DialogProcessor;
import com.fr.web.core.parameter.ParameterDealWith;
import com.fr.web.core.write.WriteProcessor;
import com.fr.web.privilege.core.PrivilegeDealWith;
import com.fr.web.privilege.core.PrivilegeUtils;
import com.fr.web.semantic.SemanticDealWith;
import com.fs.web.core.FSDispatcher;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.GrayFilter;

/**
 * Holder of static request handlers only; the private constructor keeps it from being
 * instantiated.
 */
public class ReportDispatcher {

        private ReportDispatcher() {
        }

        /**
         * Entry point for one request, with checks in a fixed order: running time, then
         * op=getSessionID (which needs no session), then session validation, then privileges, then
         * dispatch. A request without a sessionID skips the session checks entirely.
         */
        public static void dealWithRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
                //检测AppServer是否可用
                if (!checkOperation()) {
                        // When checkOperation fails, every op, getSessionID included, gets this
                        // error reply and nothing else runs.
                        ErrorHandler eh = ErrorHandlerHelper.getErrorHandler();
                        eh.error(request, response, "Please restart your web server, or contact ExampleSoft to purchase a license.");
                        return;
                }

                //得到op的值
                String op = WebUtils.getHTTPRequestParameter(request, "op");
                //是否是获取sessionID操作，获取sessionID。
                if ("getSessionID".equals(op)) {
                        SessionDealWith.resSessionID(request, response);
                        return;
                }
                String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
                if (sessionID != null) {
                        // "__conn__" is tested before the map lookup, so a keep-alive ping reaches
                        // refreshLastVisitTime whether or not the ID is still in the session map.
                        if ("__conn__".equals(op)) {
                                SessionDealWith.refreshLastVisitTime(sessionID, response);
                                return;
                        } else if (!FRCoreContext.getSessionIDMap().containsKey(sessionID)) {
                                SessionDealWith.writeSessionTimeout(request, response);
                                return;
                        }
                }

                //判断当前报表请求所有者是否已登录
                String reportlet = WebUtils.getHTTPRequestParameter(request, "reportlet");
                //report请求,求取细粒度权限值
                String reportlets = WebUtils.getHTTPRequestParameter(request, "reportlets");
                // No privilege check runs when neither reportlet nor reportlets is given;
                // otherwise accessReportlet decides, and a refusal goes to dealWithNoPrivilege.
                if ((reportlet == null && reportlets == null) || PrivilegeUtils.accessReportlet(request, reportlet, false)) {
                        // Only requests with no reportlet, no reportlets and no __rtype__ are
                        // treated as operations; any one of those parameters sends the request to
                        // ReportletDealWith, even when op is also set.
                        if (reportlet == null && reportlets == null && WebUtils.getHTTPRequestParameter(request, "__rtype__") == null) {
                          //已执行的报表，应用提交的单元格数据
                                if (sessionID != null) {
                                        // Submitted report XML is merged before the op runs, so
                                        // the handler that follows (export, paging, printing)
                                        // works on the updated and recalculated workbook.
                                        SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
                                        if (infor != null) {
                                                String reportXML = WebUtils.getHTTPRequestParameter(request, "reportXML");
                                                if (reportXML != null && reportXML.length() > 0) {
                                                        applyExecutedReportData(infor, reportXML);
                                                }
                                        }
                                }
                                // With op absent, nothing is written to the response.
                                if (op != null) {
                                        // This test uses the original op and is case-sensitive, so
                                        // "FS" falls through to the lower-cased checks below and
                                        // ends as an unresolvable operation.
                                        if ("fs".equals(op) || op.startsWith("fs_")) {
                                                FSDispatcher.dealWithRequest(request, response);
                                        }
                                        else {
                                        	// Every later comparison uses the lower-cased op, so
                                        	// "Export" and "export" reach the same handler, and
                                        	// handlers given lowerOp receive it lower-cased.
                                        	String lowerOp = op.toLowerCase();
                                            // This exact match must stay ahead of the "dialog_"
                                            // prefix test below, or the Acrobat Reader page would
                                            // be sent to DialogProcessor.
                                            if (lowerOp.equals("dialog_acrobatreaderdialog")) {
                                                PrintWriter out = WebUtils.createPrintWriter(response);
                                                // The template is rendered with an empty map, so no
                                                // request values are substituted into it.
                                                ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", out, new HashMap());
                                                out.flush();
                                                out.close();
                                            } else if (lowerOp.equals("resource")) {
                                                dealWithResource(request, response);
                                            } else if (lowerOp.equals("page_content")) {
                                                PageDealWith.readReportPageContent(request, response);
                                            } else if (lowerOp.equals("page_image")) {
                                                PageDealWith.readReportPageImage(request, response);
                                            } else if (lowerOp.equals("export")) {
                                                    // Passing false keeps the PDF Content-disposition
                                                    // type as "attachment".
                                                    dealWithExport(request, response, sessionID, false);
                                            } else if (lowerOp.equals("fr_checkpdfprint")) {
                                                dealWithCheckPDFPrint(request, response);
                                            } else if (lowerOp.equals("fr_pdfprint")) {
                                                dealWithPDFPrint(request, response);
                                            } else if (lowerOp.equals("flash_getflashprintsetting")) {
                                                dealWithGetFlashPrintSetting(response);
                                            } else if (lowerOp.equals("flash_getpagecount")) {
                                                dealWithGetPageCount(request, response);
                                            } else if (lowerOp.equals("flash_print")) {
                                                dealWithPaintReportPage(request, response, true);
                                            } else if (lowerOp.equals("png_print")) {
                                                dealWithPaintReportPage(request, response, false);
                                            } else if (lowerOp.equals("email")) {
                                                dealWithEmail(request, response);
                                            } else if (lowerOp.equals("closesessionid")) {
                                                // The reply is "ok" once closeSession returns,
                                                // whether or not the session existed.
                                                SessionDealWith.closeSession(sessionID, null);
                                                PrintWriter out = WebUtils.createPrintWriter(response);
                                                out.write("ok");
                                                out.flush();
                                                out.close();
                                            } else if (lowerOp.startsWith("write_")) {
                                                WriteProcessor.dealWithRequest(lowerOp, sessionID, request, response);
                                            } else if (lowerOp.startsWith("dialog_")) {
                                                DialogProcessor.dealWithRequest(lowerOp, sessionID, request, response);
                                            } else if (lowerOp.startsWith("sheet_content")) {
                                                SheetDealWith.readReportPageContent(request, response);
                                            } else if (lowerOp.startsWith("dict_")) {
                                                    HTMLWriterUtils.dealWithDictionary(request, response, lowerOp, sessionID);
                                            } else if (lowerOp.equals("schedule") || lowerOp.startsWith("schedule_")) {
                                                    ScheduleDealWith.dealWithRequest(request, response);
                                            } else if (lowerOp.equals("semantic") || lowerOp.startsWith("semantic_")) {
                                                    SemanticDealWith.dealWithRequest(request, response);
                                            } else if ("download".equals(lowerOp)) {
                                                    dealWithDownload(request, response);
                                            } else if (lowerOp.equals("test")) {
                                                dealWithTest(response);
                                            } else if (lowerOp.equals("reg") || lowerOp.startsWith("reg_")) {
                                                    RegProcessor.dealWithRequest(request, response);
                                            } else if (lowerOp.startsWith("design_")) {
                                                    DesignProcessor.dealWithRequest(request, response);
                                            } else if (lowerOp.startsWith("lucene_")) {
                                                    LuceneDealWith.dealWithRequest(request, response);
                                            } else if (lowerOp.equals("td")) {
                                                PrivilegeDealWith.dealWithCurrentUserGlobalTableData(request, response);
                                            } else if (lowerOp.equals("param")) {
                                                    ParameterDealWith.dealWithRequest(request, response);
                                            } else if ("__treeview__".equals(lowerOp)) {
                                                dealWithTreeView(request, response);
                                            } else if ("__env_resource__".equals(lowerOp)) {
                                                dealWithEnvResource(request, response);
                                            } else if (lowerOp.startsWith("utils_")) {
                                                UtilsDealWith.dealWithOperation(request, response);
                                            } else if (lowerOp.equals("appserver_config")) {
                                                    checkAppServerConfig(request, response);
                                            } else {
                                                // Any op not matched above gets a plain-text reply
                                                // naming the lower-cased op.
                                                dealWithUnresolvableOperation(response, lowerOp);
                                            }
                                        }
                                        
                                }
                        } else {
                                ReportletDealWith.dealWithReportlet(request, response);
                        }
                } else {
                        //没有权限，交给Privilege
                        PrivilegeDealWith.dealWithNoPrivilege(request, response);
                }
        }

        //只对直接提交的内容修改
        private static void applyExecutedReportData(SessionIDInfor infor, String reportXML) throws Exception {
                // Merges a submitted workbook into the session's executed workbook, matching
                // reports by index and cells by column and row, then recalculates. The XML is
                // decoded as UTF-8 and parsed by TemplateImporter into a separate workbook. Page
                // info held by the session is cleared before the merge, even when the submission
                // holds no cells. The executed workbook must have at least as many reports as the
                // submitted one, and the parameter-map list needs one map per executed report.
                ByteArrayInputStream is = new ByteArrayInputStream(reportXML.getBytes("UTF-8"));
                WorkBook submitWb = (WorkBook) new TemplateImporter(is).generateReport();
                //执行后的才Recalucate
                WorkBook executedWorkBook = infor.getExecutedWorkBook();
                //清除原来的分页信息.
                infor.clearReportPage();
                // Set as soon as any submitted cell is visited, even one whose target keeps its
                // byte[] value; a submission with no cells skips recalculation.
                boolean changed = false;
                int reportCount = submitWb.getReportCount();
                for (int i = 0; i < reportCount; i++) {
                        Report nr = submitWb.getReport(i);
                        Report r = executedWorkBook.getReport(i);

                        Iterator cellItr = nr.cellIterator();
                        while (cellItr.hasNext()) {
                                CellElement ce = (CellElement) cellItr.next();
                                // A submitted cell at column 2, row 5 of report 0 updates the
                                // executed cell at (2, 5) of report 0, and an empty cell is
                                // created there first when none exists.
                                CellElement content = r.getCellElement(ce.getColumn(), ce.getRow());
                                if (content == null) {
                                        content = new CellElement(ce.getColumn(), ce.getRow());
                                        r.addCellElement(content, false);
                                }
                                //byte[]的值不更新
                                if (!(content.getValue() instanceof byte[])) {
                                        content.setValue(ce.getValue());
                                }
                                changed = true;

                        }
                }
                if (changed) {
                        List paraMapList = infor.getParaMapList();
                        int executedReportCount = executedWorkBook.getReportCount();
                        // Every executed report is recalculated, including reports the submission
                        // did not touch, each with the parameter map at the same index.
                        for (int i = 0; i < executedReportCount; i++) {
                                Report r = executedWorkBook.getReport(i);
                                r.recalculate((Map) paraMapList.get(i));
                        }
                }
        }

        /**
         * Serves a named resource. Names ending in "_toolbaricon", in any case, become GIF toolbar
         * icons. Any other name is typed by setResourceContentType and is then either rendered as
         * a template (FILE) or copied byte for byte from BaseUtils.readResource.
         */
        private static void dealWithResource(HttpServletRequest request, HttpServletResponse response) throws Exception {
                String resource = WebUtils.getHTTPRequestParameter(request, "resource");

                if (resource.toLowerCase().endsWith("_toolbaricon")) {
                        response.setContentType("image/gif");
                        // The suffix is 12 characters long, so "Save_ToolbarIcon" yields the
                        // toolbar name "Save", keeping the case of the original parameter.
                        String toolbarName = resource.substring(0, resource.length() - "_toolbaricon".length());
                        Image img = FRContext.getConfigManager().getReportWebAttr().getToolbarIconImage(toolbarName);
                        // Waits for the image to finish loading, so the gray filter and the GIF
                        // writer work on complete image data.
                        GraphHelper.waitForImage(img);
                        boolean disabled = false;
                        String disabledStr = WebUtils.getHTTPRequestParameter(request, "disabled");
                        if (disabledStr != null) {
                                // Boolean.valueOf gives true only for "true" in any case; a value
                                // such as "1" leaves the icon enabled.
                                disabled = Boolean.valueOf(disabledStr).booleanValue();
                        }
                        if (disabled) {
                                img = GrayFilter.createDisabledImage(img);
                        }
                        try {
                                OutputStream out = response.getOutputStream();
                                BaseUtils.writeImage(img, "gif", out);
                                out.flush();
                                out.close();
                        } catch (Exception e) {
                                // Icon-writing failures are logged at SEVERE and then reported to
                                // the client through the error handler.
                                FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
                                ErrorHandler eh = ErrorHandlerHelper.getErrorHandler();
                                eh.error(request, response, e);
                        }
                        return;
                }

                int resourceType = setResourceContentType(resource, response);
                try {
                        // FILE resources (scripts, stylesheets, XML and unrecognised extensions)
                        // are rendered through ReportUtils.dealWithTemplate with the request's
                        // template map; images and the remaining types are streamed unchanged.
                        if (resourceType == WebUtils.FILE) {
                                PrintWriter out = WebUtils.createPrintWriter(response);
                                ReportUtils.dealWithTemplate(resource, out, WebUtils.createTemplateMap(request));
                                out.close();
                        } else {
                                // A name without a leading slash or backslash gets File.separator
                                // prepended, so "foo.png" becomes "/foo.png" where the separator
                                // is "/".
                                if (!(resource.startsWith("/") || resource.startsWith("\\"))) {
                                        resource = File.separator + resource;
                                }
                                
                                InputStream is = null;
                                if (is == null) {
                                        is = BaseUtils.readResource(resource);
                                }
                                OutputStream out = response.getOutputStream();
                                try {
                                        // Errors during the copy produce no reply, and the output
                                        // stream is closed afterwards in either case.
                                        Utils.copyBinaryTo(is, out);
                                        out.flush();
                                } catch (Exception e){
                                        
                                }
                                out.close();
                                is.close();
                        }
                } catch (Exception e) {
                        // Failures here, such as a resource that cannot be read, are only logged,
                        // and no error reply is sent.
                        FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
                }
        }


		/**
         * 按format参数导出报表
         */
        static void dealWithExport(HttpServletRequest request, HttpServletResponse response, String sessionID, boolean isAnyword) throws Exception {

                // A caller passing null makes the method read sessionID from the request; an
                // unknown session ends the method before the response is touched.
                if (sessionID == null) {
                        sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
                }

                SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
                if (infor == null) {
                        return;
                }

                String format = WebUtils.getHTTPRequestParameter(request, "format");
                // reset drops any headers and buffered body set earlier, so only the headers set
                // below reach the client.
                response.reset();

                String reportName = infor.displayReportName();
                // Whitespace in the display name becomes underscores, so "Sales Report" is sent as
                // "Sales_Report".
                reportName = reportName.replaceAll("\\s", "_");

                String resultName;

                // IE gets the name URL-encoded as UTF-8. Past 147 characters, it gets the name's
                // bytes in the server charset instead. Each CJK character encodes to nine
                // characters ("%XX" for each of its three bytes), so 17 of them give 153 and take
                // the fallback.
                if (WebUtils.getClientBrowser(request) == WebUtils.BROWSER_IE){
                        resultName = reportName;
                        resultName = URLEncoder.encode(resultName, "UTF-8");
                        if (resultName.length() > 147) {
                                resultName = new String(reportName.getBytes(FRContext.getConfigManager().getServerCharset()), "ISO8859-1");
                        }
                } else {
                        // Other browsers get the UTF-8 bytes wrapped one per character in an
                        // ISO8859-1 string, so the header carries the raw UTF-8 bytes of the name.
                        resultName = new String(reportName.getBytes("UTF-8"), "ISO8859-1");
                }
                
                response.setHeader("Cache-Control","public");
                response.setHeader("Cache-Control","max-age=180");

                Exporter exporter;
                // Each branch sets the content type, an "extension" header and a
                // Content-disposition with the matching suffix; an unrecognised format is reported
                // through the error handler, and no exporter is created.
                if (format.equalsIgnoreCase("PDF")) {
                        response.setContentType("application/pdf");
                        response.setHeader("extension", "pdf");
                        // The anyword flag changes only the PDF disposition, from "attachment" to
                        // "anyword"; every other format uses "attachment".
                        if (isAnyword) {
                                response.setHeader("Content-disposition", new StringBuffer().append("anyword; filename=").append(resultName).append(".pdf").toString());
                        } else {
                                response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(resultName).append(".pdf").toString());
                        }
                        exporter = new PDFExporter();
                } else if (format.equalsIgnoreCase("Excel")) {
                        response.setContentType("application/x-excel");
                        response.setHeader("extension", "xls");
                        response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(resultName).append(".xls").toString());
                        exporter = new ExcelExporter();
                } else if (format.equalsIgnoreCase("Word")) {
                        response.setContentType("application/msword");
                        response.setHeader("extension", "doc");
                        response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(resultName).append(".doc").toString());
                        exporter = new WordExporter();
                } else if (format.equalsIgnoreCase("SVG")) {
                        response.setContentType("image/svg+xml");
                        response.setHeader("extension", "svg");
                        response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(resultName).append(".svg").toString());
                        exporter = new SVGExporter();
                } else if (format.equalsIgnoreCase("CSV")) {
                        response.setContentType("application/octet-stream");
                        response.setHeader("extension", "csv");
                        response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(resultName).append(".csv").toString());
                        exporter = new CSVExporter();
                } else if (format.equalsIgnoreCase("Text")) {
                        response.setContentType("application/octet-stream");
                        response.setHeader("extension", "txt");
                        response.setHeader("Content-disposition", new StringBuffer().append("attachment; filename=").append(resultName).append(".txt").toString());
                        exporter = new TextExporter();
                } else {
                        ErrorHandler eh = ErrorHandlerHelper.getErrorHandler();
                        eh.error(request, response, new StringBuffer().append("Cannot recognize the specifed export format:").append(format).toString());
                        return;
                }

                OutputStream out = response.getOutputStream();
                exporter.setOutputStream(out);
                try {
                        // Paginated formats (PDF, Word, SVG) export from the session's report
                        // pages. Excel, CSV and Text export a clone of the executed workbook
                        // rather than the session's workbook object itself.
                        if (exporter instanceof PDFExporter) {
                                // The flag is set only when isPDFPrint is exactly "true" and is
                                // cleared after the stream closes; while it is set,
                                // dealWithCheckPDFPrint answers "gening".
                                infor.setGenPDF4Print(ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request, "isPDFPrint"), "true"));
                                exporter.exportReport(infor.toReportPageIterator());
                        } else if (exporter instanceof WordExporter || exporter instanceof SVGExporter) {
                                exporter.exportReport(infor.toReportPageIterator());
                        } else {
                                WorkBook localWorkBook = (WorkBook) infor.getExecutedWorkBook().clone();
                                exporter.exportReport(localWorkBook);
                        }
                } catch (Exception e) {
                        // Export errors are logged at WARNING and passed to the error handler; the
                        // catch does not rethrow, so the flush, close and flag reset below still
                        // run.
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        ErrorHandler eh = ErrorHandlerHelper.getErrorHandler();
                        eh.error(request, response, e);
                }
                out.flush();
                out.close();
                infor.setGenPDF4Print(false);
        }


        //检查PDF打印文件是否仍在生成中
        private static void dealWithCheckPDFPrint(HttpServletRequest request, HttpServletResponse response) throws Exception {

                // Polled by the client while a print PDF is generated. It answers "error_1" for an
                // unknown session, "gening" while dealWithExport holds the session's print flag,
                // and "ok" otherwise.
                response.setContentType("text/html");
                PrintWriter writer = WebUtils.createPrintWriter(response);
                String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
                SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);

                if (infor == null) {
                        writer.print("error_1");
                } else {
                        if (infor.isGenPDF4Print()) {
                                writer.print("gening");
                        } else {
                                writer.print("ok");
                        }
                }
                writer.flush();
                writer.close();
        }

        //根据服务器配置决定是否弹出flash打印窗口
        private static void dealWithGetFlashPrintSetting(HttpServletResponse response) throws Exception {
                PrintWriter writer = WebUtils.createPrintWriter(response);
                // Replies with the literal text "true" or "false" from the server configuration.
                boolean popupFlashPrintSetting = FRContext.getConfigManager().isPopupFlashPrintSetting();
                writer.write(popupFlashPrintSetting + "");
                writer.flush();
                writer.close();
        }

        //flash 总页数
        private static void dealWithGetPageCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
                String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
                // The count is the total page count of the report page stored at index 0 of the
                // session named in the request.
                int pageCount = ((SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID)).getIndexAndReportPage(0).getReportPage().getTotalPages();
                PrintWriter writer = WebUtils.createPrintWriter(response);
                writer.write(pageCount + "");
                writer.flush();
                writer.close();
        }

        //向浏览器绘制报表
        private static void dealWithPaintReportPage(HttpServletRequest request, HttpServletResponse response, boolean isFlash) throws Exception {

                // Streams one report page as Flash or PNG. "pn" selects the page index and
                // defaults to 0; a non-numeric value makes parseInt throw NumberFormatException.
                String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
                int index = 0;
                String indexStr = WebUtils.getHTTPRequestParameter(request, "pn");
                if (indexStr != null) {
                        index = Integer.parseInt(indexStr);
                }

                SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
                if (infor == null) {
                        // An unknown session gets the plain text "done" instead of page data.
                        resFlashDone(response);
                        return;
                }
                IndexAndReportPage iar = infor.getIndexAndReportPage(index);
                OutputStream out = response.getOutputStream();
                if (isFlash) {
                        response.setContentType("application/x-shockwave-flash");
                        ReportUtils.reportPage2Flash(iar.getReportPage(), out);
                } else {
                        response.setContentType("image/png");
                        iar.getReportPage().writePNGImage(out);
                }
                out.flush();
                out.close();
        }

        /**
         * Plain-text "done" reply, sent when the requested session is not in the session map.
         */
        private static void resFlashDone(HttpServletResponse response) throws Exception {
                response.setContentType("text/plain");
                PrintWriter out = WebUtils.createPrintWriter(response);
                out.print("done");
                out.flush();
                out.close();
        }

		/**
         * Pdf 打印
         *
         * @param request  请求
         * @param response 响应
         * @throws Exception 异常
         */
        static void dealWithPDFPrint(HttpServletRequest request, HttpServletResponse response) throws Exception {
                // Answers with an HTML OBJECT element whose src points back to this servlet's
                // export op with format=pdf and isPDFPrint=true, so the embedded reader loads the
                // PDF written by dealWithExport. Without a sessionID a new one is generated, and
                // if that yields null the method returns with nothing written.
                response.setContentType("text/html");
                String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
                if (sessionID == null) {
                        sessionID = SessionDealWith.generateSessionID(request, response);
                        if (sessionID == null) {
                                return;
                        }
                }
                //创建TemplateMap
                Map templateMap = WebUtils.createTemplateMap(request);
                // frandom appends a random number and the current time, so each print URL differs
                // from earlier ones and a previously fetched PDF is not reused.
                String url = new StringBuffer().
                        append(templateMap.get("servletURL")).
                        append("?op=export&sessionID=").
                        append(sessionID).append("&format=pdf").
                        append("&frandom=").append(Math.random()).append(System.currentTimeMillis()).append("&isPDFPrint=true").toString();
                //codebase为true时输出带控件下载地址的可见PDF控件
                if ("true".equals(WebUtils.getHTTPRequestParameter(request, "codebase"))) {
                        // With codebase=true the element fills the page, and its codebase points
                        // to op=resource&resource=/AdobeReader.exe, which setResourceContentType
                        // serves as an attachment named AcrobatReader.exe.
                        String codebase = new StringBuffer().
                                append("<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'").
                                append(" codebase=\"").append(templateMap.get("servletURL")).
                                append("?op=resource&resource=/AdobeReader.exe\">").toString();

                        codebase = new StringBuffer().append(codebase).
                                append("<param name='src' value='").append(url).
                                append("'></OBJECT>").toString();

                        PrintWriter out = WebUtils.createPrintWriter(response);
                        out.print(codebase);
                        out.flush();
                        out.close();

                } else {

                        // Otherwise the element is zero by zero, so the PDF loads without a
                        // visible viewer area.
                        String param = new StringBuffer().append("<OBJECT ID='PDFReader' WIDTH='0' HEIGHT='0' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'>"
                        ).append("<param name='src' value='").append(url).append("'></OBJECT>").toString();

                        PrintWriter out = WebUtils.createPrintWriter(response);
                        out.print(param);
                        out.flush();
                        out.close();
                }
        }

        /**
         * Exports the session's report to a file in the cache directory and mails it, writing an
         * HTML status page as it goes. The page head is written before the session lookup, so for
         * an unknown session the reply ends after the head.
         */
        private static void dealWithEmail(HttpServletRequest request, HttpServletResponse response) throws Exception {
                String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
                response.setContentType("text/html");
                PrintWriter out = WebUtils.createPrintWriter(response);
                out.println("<html><head>");
                out.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
                out.println(new StringBuffer().append("<link rel='stylesheet' href='").append(WebUtils.createHttpURL(request)).append("?op=resource&resource=/com/fr/web/core/reportPage.css' type='text/css'>").toString());
                out.println(new StringBuffer().append("<title>").append(Inter.getLocText("Email")).append("</title>").toString());
                out.println("</head><body>");

                SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
                if (infor == null) {
                        return;
                }

                // The extension only names the file. HTML maps to "zip" but gets no exporter
                // below, so HTML, like Word with its empty extension, ends in the error page.
                String appendix = "";
                String format = WebUtils.getHTTPRequestParameter(request, "format");

                if (format.equalsIgnoreCase("PDF")) {
                        appendix = "pdf";
                } else if (format.equalsIgnoreCase("Excel")) {
                        appendix = "xls";
                } else if (format.equalsIgnoreCase("SVG")) {
                        appendix = "svg";
                } else if (format.equalsIgnoreCase("HTML")) {
                        appendix = "zip";
                } else if (format.equalsIgnoreCase("CSV")) {
                        appendix = "csv";
                } else if (format.equalsIgnoreCase("Text")) {
                        appendix = "txt";
                }

                // The file goes to <cache>/_<millis>/report.<ext>; while that exists, new names
                // use a fresh timestamp and report_0, report_1 and so on until one is free.
                File file = new File(FRContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report.").append(appendix).toString());
                for (int i = 0; file.exists(); i++) {
                        file = new File(FRContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report_").append(i).append(".").append(appendix).toString());
                }

                // Creates the _<millis> directory, which is new for each timestamp.
                Utils.mkdirs(file.getParentFile());

                FileOutputStream fos = new FileOutputStream(file);

                Exporter exporter = null;

                if (format.equalsIgnoreCase("PDF")) {
                        exporter = new PDFExporter(fos);
                } else if (format.equalsIgnoreCase("Excel")) {
                        exporter = new ExcelExporter(fos);
                } else if (format.equalsIgnoreCase("SVG")) {
                        exporter = new SVGExporter(fos);
                } else if (format.equalsIgnoreCase("CSV")) {
                        exporter = new CSVExporter(fos);
                } else if (format.equalsIgnoreCase("Text")) {
                        exporter = new TextExporter(fos);
                }

                try {
                        if (exporter != null) {
                                // PDF and SVG export from report pages; Excel, CSV and Text take
                                // the executed workbook itself, not a clone.
                                if (exporter instanceof PDFExporter || exporter instanceof SVGExporter) {
                                        exporter.exportReport(infor.toReportPageIterator());
                                } else {
                                        exporter.exportReport(infor.getExecutedWorkBook());
                                }
                        } else {
                                throw new Exception(new StringBuffer().append("Cannot recognize the specifed export format:").append(format).toString());
                        }

                        // The file and its directory are registered for deletion when the JVM
                        // exits, not after the mail is sent.
                        file.deleteOnExit();
                        file.getParentFile().deleteOnExit();//退出时将生成的本地文件及其父目录删除
                } catch (Exception e) {
                        // An export failure prints the stack trace into the page between Back and
                        // Close buttons and returns before any mail is sent; the finally block
                        // closes the file stream in both cases.
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        out.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
                        out.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
                        out.println("<pre>");
                        e.printStackTrace(out);
                        out.println("</pre>");
                        out.println("<br>");
                        out.println("</body></html>");
                        out.flush();
                        out.close();
                        return;
                } finally {
                        fos.close();
                }


                try {
                        ReportWebAttr reportWebAttr = FRContext.getConfigManager().getReportWebAttr();
                        // The SMTP host and credentials are read from the server's report web
                        // settings and applied on every call.
                        MailHelper.setSMTPHost(reportWebAttr.getMailHost(), reportWebAttr.getUser(), reportWebAttr.getPassword());

                        // Recipients, sender, subject and body all come from request parameters
                        // and go unchanged to MailHelper.send, along with the exported file.
                        String to = WebUtils.getHTTPRequestParameter(request, "to");
                        String cc = WebUtils.getHTTPRequestParameter(request, "cc");
                        String bcc = WebUtils.getHTTPRequestParameter(request, "bcc");
                        String from = WebUtils.getHTTPRequestParameter(request, "from");
                        String subject = WebUtils.getHTTPRequestParameter(request, "subject");
                        String content = WebUtils.getHTTPRequestParameter(request, "message");
                        MailHelper.send(to, cc, bcc, from, subject, content, file);
                        out.println("Send successfully...<br>");

                } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        out.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
                        out.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
                        out.println("<p>");
                        out.println("<pre>");
                        out.println("Send failed...");
                        e.printStackTrace(out);
                        out.println("</pre>");
                        out.println("</body></html>");
                        out.flush();
                        out.close();
                        return;
                }

                // Success path: the Back and Close buttons follow the success message, and the
                // page is closed.
                out.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
                out.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
                out.println("</body></html>");
                out.flush();
                out.close();
        }

        /**
         * Sends a byte array held by the session, chosen by the "sidx" index, as an attachment
         * under the name the session stores for that index.
         */
        private static void dealWithDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {
                String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
                SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
                // sidx is required; a missing or non-numeric value makes parseInt throw
                // NumberFormatException.
                int sidx = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "sidx"));
                byte[] bytes = infor.getSerializable(sidx);
                response.setHeader("Pragma", "No-cache");
                response.setHeader("Cache-Control", "max-age=180");

                String fileName = infor.getSerializableName(sidx);
                String resultName;
                
                // Same browser split as dealWithExport: URL-encoding for IE, raw UTF-8 bytes in an
                // ISO8859-1 string otherwise, here with no length limit.
                if (WebUtils.getClientBrowser(request) == WebUtils.BROWSER_IE){
                        resultName = URLEncoder.encode(fileName, "UTF-8");
                } else {
                        resultName = new String(fileName.getBytes("UTF-8"), "ISO8859-1");
                }
                
                response.setHeader( "Content-disposition", new StringBuffer().append("attachment; filename=").append(resultName).toString());
                // content type.
                fileName = resultName.toLowerCase();
                
                // The type is chosen from the encoded, lower-cased name. URLEncoder keeps letters
                // and dots, so "Sales Q1.PDF" becomes "Sales+Q1.PDF" and still ends in ".pdf".
                if (fileName.endsWith(".pdf")) {
                        response.setContentType("application/pdf");
                        response.setHeader("extension", "pdf");
                } else if (fileName.endsWith(".xls")) {
                        response.setContentType("application/x-excel");
                        response.setHeader("extension", "xls");
                } else if (fileName.endsWith(".doc")) {
                        response.setContentType("application/msword");
                        response.setHeader("extension", "doc");
                } else if (fileName.endsWith(".svg")) {
                        response.setContentType("image/svg+xml");
                        response.setHeader("extension", "svg");
                } else if (fileName.endsWith(".csv")) {
                        response.setContentType("application/octet-stream");
                        response.setHeader("extension", "csv");
                } else if (fileName.endsWith(".txt")) {
                        response.setContentType("application/octet-stream");
                        response.setHeader("extension", "txt");
                } else {
                        // Unrecognised extensions are sent as application/x-msdownload, with no
                        // extension header.
                        response.setContentType("application/x-msdownload");
                }
                OutputStream out = response.getOutputStream();

                out.write(bytes);
                out.flush();
                out.close();
        }

        private static void dealWithTest(HttpServletResponse response) throws IOException {
                PrintWriter writer = WebUtils.createPrintWriter(response);
                // Fixed text confirming that the report servlet answers.
                writer.println("ReportServer installed successfully!");
                writer.flush();
                writer.close();
        }

        private static void dealWithUnresolvableOperation(HttpServletResponse response, String op) throws IOException {
                PrintWriter writer = WebUtils.createPrintWriter(response);
                // Echoes the op back, as lower-cased by dealWithRequest.
                writer.println(new StringBuffer().append("Unresolvable Operation:").append(op).toString());
                writer.flush();
                writer.close();
        }

        /**
         * Renders tree.html with the server charset and a "reportlets" entry holding the array
         * text built by writeJSON, such as
         * "[{text:'sales',items:[{text:'a.cpt',dir:'sales/a.cpt'}]}]".
         */
        private static void dealWithTreeView(HttpServletRequest request, HttpServletResponse response) throws IOException {
                PrintWriter writer = WebUtils.createPrintWriter(response);
                Map map = WebUtils.createTemplateMap(request);
                map.put("charset", FRContext.getConfigManager().getServerCharset());
                StringBuffer sb = writeJSON("reportlets");
                map.put("reportlets", new StringBuffer("[").append(sb).append("]").toString());
                ReportUtils.dealWithTemplate("/com/fr/web/core/tree.html", writer, map);
                writer.flush();
                writer.close();
        }

        /**
         * Recursively builds the comma-separated object literals for one directory of the current
         * environment: subdirectories first, then files, each group in listing order. A listing
         * that fails or is empty returns an empty buffer, so an empty directory contributes
         * "items:[]". Strings are single-quoted and keys are unquoted, so the result is a
         * JavaScript literal rather than strict JSON.
         */
        private static StringBuffer writeJSON(String name) {
                StringBuffer sb = new StringBuffer();
                FileNode file[] = null;
                try {
                        file = FRContext.getCurrentEnv().listFile(name);//get Reportlet;
                } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                if (file == null || file.length == 0) {
                        return sb;
                }
                StringBuffer dirItems = new StringBuffer();
                StringBuffer fileItems = new StringBuffer();
                for (int i = 0, size = file.length; i < size; i++) {
                        FileNode fn = file[i];
                        // Strips "reportlets" plus one separator, 11 characters, from the
                        // environment path, so "reportlets/sales/a.cpt" becomes "sales/a.cpt".
                        String envPath = fn.getEnvPath().substring("reportlets".length() + 1);
                        if (ComparatorUtils.equals(fn.getName(), ".svn"))
                                continue;
                        // Each node goes into either the directory buffer or the file buffer, so
                        // that the two groups can be joined with a single comma at the end.
                        StringBuffer items = fn.isDirectory() ? dirItems : fileItems;
                        if (items.length() > 0) {
                                items.append(',');
                        }
                        items.append("{");
                        items.append("text:").append('\'').append(fn.getName()).append('\'');
                        if (!fn.isDirectory()) {
                                items.append(",");
                                // Files carry their relative path as "dir", JavaScript-escaped and
                                // then CJK-encoded. Directories carry their children as "items",
                                // built by recursing on the full environment path.
                                items.append("dir:").append('\'').append(CodeUtils.cjkEncode(CodeUtils.javascriptEncode(envPath))).append('\'');
                        } else if (fn.isDirectory()) {
                                items.append(",");
                                items.append("items:").append('[').
                                        append(writeJSON(fn.getEnvPath())).
                                        append(']');
                        }
                        items.append("}");
                }
                sb.append(dirItems);
                // The joining comma is added only when both groups are non-empty, so no leading or
                // trailing comma appears.
                if (dirItems.length() > 0 && fileItems.length() > 0) {
                        sb.append(',');
                }
                sb.append(fileItems);
                return sb;
        }

        /**
         * Streams a file from the current environment, with the content type chosen by extension.
         * The type is set before the path check, so a path with a ".." segment gets headers but an
         * empty body. Read and copy errors likewise produce no reply.
         */
        private static void dealWithEnvResource(HttpServletRequest request, HttpServletResponse response) throws Exception {
                String resource = WebUtils.getHTTPRequestParameter(request, "resource");
                setResourceContentType(resource, response);
                if (hasParentSegment(resource)) {
                        return;
                }
                try {
                        InputStream is = FRContext.getCurrentEnv().fileInputStream(resource);
                        OutputStream out = response.getOutputStream();
                        Utils.copyBinaryTo(is, out);
                        out.close();
                        is.close();
                } catch (Exception e) {
                        
                }
        }

        private static boolean hasParentSegment(String path) {
                // Splits on both "/" and "\" and looks for a segment that is ".." after trimming:
                // "a/../b" and "a\ .. \b" return true, while "a/..b" returns false.
                String[] parts = path.split("[/\\\\]");
                for (int i = 0; i < parts.length; i++) {
                        if ("..".equals(parts[i].trim())) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Sets the content type from the resource's extension, compared case-insensitively, and
         * tells dealWithResource how to serve it. It returns IMAGE for png, gif and jpg; FILE for
         * js, css, xml and any unrecognised extension, which defaults to text/html; and OTHER for
         * swf, jnlp, xls and exe.
         */
        private static int setResourceContentType(String resource, HttpServletResponse response) {
                String lowerRes = resource.toLowerCase();
                if (lowerRes.endsWith(".png")) {
                        response.setContentType("image/png");
                        return WebUtils.IMAGE;
                } else if (lowerRes.endsWith(".gif")) {
                        response.setContentType("image/gif");
                        return WebUtils.IMAGE;
                } else if (lowerRes.endsWith(".jpg")) {
                        response.setContentType("image/jpeg");
                        return WebUtils.IMAGE;
                } else if (lowerRes.endsWith(".js")) {
                        response.setContentType("application/x-javascript");
                        return WebUtils.FILE;
                } else if (lowerRes.endsWith(".css")) {
                        response.setContentType("text/css");
                        return WebUtils.FILE;
                } else if (lowerRes.endsWith(".xml")) {
                        response.setContentType("text/xml");
                        return WebUtils.FILE;
                } else if (lowerRes.endsWith(".swf")) {
                        response.setContentType("application/x-shockwave-flash");
                } else if (lowerRes.endsWith(".jnlp")) {
                        response.setContentType("application/x-java-jnlp-file");
                } else if (lowerRes.endsWith(".xls")) {
                        response.setContentType("application/vnd.ms-excel");
                } else if (lowerRes.endsWith(".exe")) {
                        // Every .exe is offered as an attachment named AcrobatReader.exe, whatever
                        // the requested name; dealWithPDFPrint's codebase link ends up here.
                        response.setContentType("application/x-msdownload");
                        response.setHeader("extension", "exe");
                        response.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");
                } else {
                        response.setContentType("text/html");
                        return WebUtils.FILE;
                }
                return WebUtils.OTHER;
        }

        //服务器启动满7天后不再可用
        private static boolean checkOperation() {
                // Returns false unless the current environment is a ServerEnv, and false once
                // seven days have passed since the "__initTime_" servlet-context attribute. The
                // limit is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. An initTime of
                // 0 means the limit never applies.
                boolean isOperation = true;
                Env env = FRContext.getCurrentEnv();
                if (env == null || !(env instanceof ServerEnv)) {
                        isOperation = false;
                } else {
                        ServletContext context = ((ServerEnv) env).getServletContext();
                        long initTime = (Long) context.getAttribute("__initTime_");
                        if (initTime != 0 && (System.currentTimeMillis() - initTime >= 7 * 24 * 60 * 60 * 1000)) {
                                isOperation = false;
                        }
                }
                return isOperation;
        }

        /*
         * 检测应用服务器配置
         */
        private static void checkAppServerConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
                PrintWriter out = WebUtils.createPrintWriter(response);
                // Reports free, total and max JVM memory in whole megabytes, truncated by integer
                // division: 268,435,456 bytes shows as 256M, and 1,048,575 bytes as 0M.
                Runtime runtime = Runtime.getRuntime();
                out.println("The memory configuration of the server:<br>");
                out.println(new StringBuffer().append("Free memory:").append(runtime.freeMemory()/ 1024 / 1024).append("M<br>").toString());
                out.println(new StringBuffer().append("Total memory:").append(runtime.totalMemory()/ 1024 / 1024).append("M<br>").toString());
                out.println(new StringBuffer().append("Max memory:").append(runtime.maxMemory()/ 1024 / 1024).append("M").toString());
                out.flush();
                out.close();
        }
}
