/*
 * Serves two kinds of embedded-report requests, chosen by the op parameter. For the reportlet op
 * it fills the /com/fs/wp/js/fp.js template with the href, taskID and title parameters, each
 * escaped for use inside a JavaScript string, and writes the result. For the toolbar op it looks
 * up a report session by sessionID. It then builds one string of script statements that add
 * buttons and separators to pageToolbar, based on the session's web attributes and the workbook's
 * cell write settings. Both paths flush and close the response writer once they have written their
 * output.
 */
package com.fs.web.core;

import com.fr.base.Inter;
import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示嵌入的报表
 *
 */
public class EmbedReportletDealWith {
	
	/**
	 * Only static methods are used, so the private constructor keeps instances from being made.
	 */
	private EmbedReportletDealWith() {

	}

	/**
	 * Called by FSDispatcher for ops starting with fs_emb_. Matching ignores case, and any other
	 * op, including null, writes nothing.
	 */
	public static void dealWithRequest(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		
		if(OPConstants.EMBED_REPORTLET.equalsIgnoreCase(op)) {
			dealWithEmbbedReportlet(req, res);
		} else if(OPConstants.EMBED_TOOLBAR.equalsIgnoreCase(op)) {
			dealWithEmbbedToolbar(req, res);
		}
	}
	
	private static void dealWithEmbbedReportlet(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		//当前节点
		String taskId = WebUtils.getHTTPRequestParameter(req, "taskID"); 

		// title
		String title = WebUtils.getHTTPRequestParameter(req, "title");

		String href = WebUtils.getHTTPRequestParameter(req, "href");

		// The map starts from the framework's request-based template variables, and the three puts
		// below replace any entries with the same keys.
		Map templateVariableMap = WebUtils.createTemplateMap(req);
		templateVariableMap.put("URL", escapeJavaScript(href));
		templateVariableMap.put("taskID", escapeJavaScript(taskId));
		templateVariableMap.put("title", escapeJavaScript(title));
		
		// The writer is closed right after rendering, so nothing more can be written to this
		// response.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String template = "/com/fs/wp/js/fp.js";
		ReportUtils.dealWithTemplate(template, writer, templateVariableMap);
		writer.flush();
		writer.close();
	}

	private static String escapeJavaScript(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<'
					|| c == '>' || c == '&' || c == '/' || c == '\u2028'
					|| c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the toolbar as one string of script statements and writes it once at the end. A
	 * missing sessionID, or one not found in FRCoreContext's session map, ends the request with
	 * nothing written.
	 */
	private static void dealWithEmbbedToolbar(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		
		if(sessionID == null) {
			return;
		}
		
		SessionIDInfor sessionIDInfor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(
                sessionID);
        if (sessionIDInfor == null) {
            return;
        }
        
        // This base URL is passed, together with an icon path or icon object, to every button call
        // below.
        String urlContextPath = WebUtils.createHttpURL(req);
        
        ReportWebAttr reportWebAttr = sessionIDInfor.getReportWebAttr();
        
        StringBuffer buffer = new StringBuffer();
		
		
		int useUndo = 1;
		
		// The submit button is added in every case. Each call's last argument is the same name
		// that later statements such as verifyReportButton.disable() refer to.
		buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                urlContextPath, "/com/fr/web/images/file/save.png", Inter
                        .getLocText("Submit"), "writeReport",
                "writeReportButton")); //保存
		
		// 撤消
        if (useUndo == 0) {
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, "/com/fr/web/images/undo.png", Inter.getLocText("Undo"), "undoReport",
                    "undoReportButton"));  //撤消
        } else {
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, "/com/fr/web/images/save2.png", "暂存", "tmpSaveReport",
                    "tmpSaveReportButton"));  //暂存
        }
        
        // verify
        buffer.append("\n");
        buffer.append("pageToolbar.add('-');");
        buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                urlContextPath, "/com/fr/web/images/verify.gif", Inter.getLocText("Verify-Verify"),
                "verifyReport", "verifyReportButton")); //验证
        
        buffer.append("\n");
        buffer.append("pageToolbar.add('-');");
        // The verify button is disabled right after being added, so it starts out unusable on the
        // page.
        buffer.append(" verifyReportButton.disable();");

        // 是否可追加行列
        boolean canAppend = false;
        // 是否可删除行列
        boolean canDelete = false;

        // Scans every cell of every report in the original workbook. A cell with write attributes
        // sets canAppend when its append type is not APPEND_FALSE, and sets canDelete when its
        // delete type is not DELETE_FALSE.
        WorkBook workBook = sessionIDInfor.getOriginalWorkBook();

        for (int i = 0; i < workBook.getReportCount(); i++) {
            Iterator iter = workBook.getReport(i).cellIterator();
            while (iter.hasNext()) {
                CellElement element = (CellElement) iter.next();
                if (element.getCellWriteAttr() != null) {
                    if (canAppend == false
                            && element.getCellWriteAttr().getAppendType() != CellWriteAttr.APPEND_FALSE) {
                        canAppend = true;
                    }
                    if (canDelete == false
                            && element.getCellWriteAttr().getDeleteType() != CellWriteAttr.DELETE_FALSE) {
                        canDelete = true;
                    }
                }
                // Stops scanning cells once both flags are set. The same check after the while
                // loop then leaves the report loop, because break only exits the innermost loop.
                if (canAppend && canDelete) {
                    break;
                }
            }
            if (canAppend && canDelete) {
                break;
            }
        }
        
        // The row and column append buttons appear only if at least one cell allows appending.
        // Both start disabled, and the column button is also hidden.
        if (canAppend) {
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, "/com/fr/web/images/appendRow.png", Inter
                            .getLocText("Utils-Add_Row"), "appendReportRow", "appendReportRowButton")); //追加行
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, "/com/fr/web/images/appendColumn.png",
                    Inter.getLocText("Utils-Add_Column"), "appendReportColumn",
                    "appendReportColumnButton")); //追加列
        	
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
        	buffer.append(" appendReportRowButton.disable();");
        	buffer.append(" appendReportColumnButton.disable();");
        	buffer.append(" appendReportColumnButton.hide();");
        }
        
        // The delete buttons follow the same pattern: they are added only when some cell allows
        // deletion, both start disabled, and the column button is hidden.
        if (canDelete) {
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, "/com/fr/web/images/deleteRow.png", Inter
                            .getLocText("Utils-Delete_Row"), "deleteReportRow",
                    "deleteReportRowButton")); //删除行
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, "/com/fr/web/images/deleteColumn.png",
                    Inter.getLocText("Utils-Delete_Column"), "deleteReportColumn",
                    "deleteReportColumnButton"));  //删除列
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
        	buffer.append(" deleteReportRowButton.disable();");
        	buffer.append(" deleteReportColumnButton.disable();");
        	buffer.append(" deleteReportColumnButton.hide();");
        }
        
        // 导出
        // 客户端（flash）打印
        if (reportWebAttr.isShowPrintClientFlash()) {
        	// From here on, each button depends on a single flag of the session's ReportWebAttr
        	// and takes its icon from that object. Each one is followed by a separator statement.
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, reportWebAttr.getPdfPrintIconObject(), Inter
                            .getLocText("Utils-Print[Client]"), "pdfPrint", //客户端打印
                    "pdfPrintButton")); 
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
            
        }
        
        // 服务器打印
        if (reportWebAttr.isShowPrint()) {
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, reportWebAttr.getServerPrintIconObject(),
                    Inter.getLocText("ReportServerP-Print[Server]"), "printReportServer", //服务器打印
                    "printReportServerButton")); 
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
        }
        
        // 导出PDF
        if (reportWebAttr.isShowPDF()) {
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, reportWebAttr.getPdfIconObject(), Inter
                            .getLocText("ReportServerP-PDF"), "exportReportToPDF",
                    "exportReportToPDFButton"));
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
        }
        // 导出EXCEL
        if (reportWebAttr.isShowExcel()) {
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, reportWebAttr.getExcelIconObject(), Inter
                            .getLocText("Excel"), "exportReportToExcel",
                    "exportReportToExcelButton"));
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
        } 
        
        if (reportWebAttr.isShowExport()) {
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, reportWebAttr.getExportIconObject(), Inter
                            .getLocText("Export"), "exportReport",
                    "exportReportButton")); //导出
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
        } 
        if (reportWebAttr.isShowEmail()) {
        	buffer.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
                    urlContextPath, reportWebAttr.getEmailIconObject(), Inter
                            .getLocText("Email"), "emailReport", 
                    "emailReportButton"));
        	buffer.append("\n");
        	buffer.append("pageToolbar.add('-');");
        }
      
        
        
        //增加状态栏信息
        buffer.append("messageItem = new Ext.Toolbar.TextItem(\"\");pageToolbar.add(messageItem);");
        
        
        //输出数据
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// All chosen parts are written in one print and then the writer is flushed and closed.
		writer.print(buffer);
		writer.flush();
		writer.close();
	}
}
