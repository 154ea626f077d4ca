package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.script.Calculator;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The unpaged view of a session's report: op=sheet_content answers sheet "reportIndex"
 * (default 0) of the executed workbook whole, as one HTML table, with links to the other sheets.
 */
public class SheetDealWith {

    private SheetDealWith() {
    }

    public static void readReportPageContent(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        SessionIDInfor infor = PageDealWith.liveSession(req, res);
        if (infor == null) {
            return;
        }

        WorkBook workBook = infor.getExecutedWorkBook();
        String indexStr = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        int reportIndex = indexStr == null ? 0 : Integer.parseInt(indexStr);
        String context = WebUtils.createHttpURL(req);

        Tag body = new Tag("body");
        if (workBook.getReportCount() > 1) {
            Tag tabs = new Tag("div").cls("sheet-tabs");
            body.sub(tabs);
            for (int i = 0; i < workBook.getReportCount(); i++) {
                Tag tab = new Tag(i == reportIndex ? "b" : "a");
                if (i != reportIndex) {
                    tab.attr("href", new StringBuffer().append(context).append("?op=sheet_content&sessionID=")
                            .append(sessionID).append("&reportIndex=").append(i).toString());
                }
                tabs.sub(tab.sub(new TextHtml(CodeUtils.htmlEncode(workBook.getSheetName(i))))).sub(new TextHtml("&nbsp;"));
            }
        }
        if (reportIndex >= 0 && reportIndex < workBook.getReportCount()) {
            Report report = workBook.getReport(reportIndex);
            final Calculator calculator = new Calculator(report);
            // each cell shows its present (its dictionary's text), as the paged view does
            body.sub(HTMLWriterUtils.writeJSReport(report, reportIndex, new PageCellWriter(infor, req, sessionID) {
                public Tag cell2Tag(CellElement ce, Report r) {
                    if (ce.getPresent() != null) {
                        calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                        Object value = ce.getPresent().present(ce.getValue(), calculator);
                        ce = ce.deriveCellElement(ce.getColumn(), ce.getRow());
                        ce.setValue(value);
                    }
                    return super.cell2Tag(ce, r);
                }
            }, sessionID, infor, req));
        }
        PageDealWith.writeHtmlPage(res, context, infor.displayReportName(), body);
    }
}
