package com.fr.web.core.write;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.FRCoreContext;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportGUIAttr;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.CheckBoxCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.FileCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.FormException;
import com.fr.report.core.FormReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.script.Calculator;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.VerifierUtils;
import com.fr.util.Utils;
import com.fr.web.core.CellBackgroundDimension;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.PageDealWith;
import com.fr.web.core.ReportBackgroundDimension;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;
import com.fr.web.privilege.core.PrivilegeUtils;

import java.awt.Image;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Blob;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 这个类处理与服务器端报表进行交互的情况.
 */
public class WriteProcessor {

	private WriteProcessor() {
	}

	
	private static class FormCellWriter implements CellHtmlWriter{
		
		private int reportIndex;
		private SessionIDInfor sessionIDInfor;
		private HttpServletRequest req;
		private String sessionID;
		private Calculator calculator;
		
		public Tag cell2Tag(CellElement ce, Report report) {
			Tag td = new Tag("td");
			
			// 首先写入id值.
			td.attr("id", ColumnRow.valueOf(ce.getColumn(), ce.getRow()) + "-" + this.reportIndex);

			if (ce.getColumnSpan() > 1) {
				td.attr("colSpan", ce.getColumnSpan() + "");
			}
			
			if (ce.getRowSpan() > 1) {
				td.attr("rowSpan", ce.getRowSpan() + "");
			}

			// 0高的单元格不考虑复杂的样式织物.
			int cellHeight = 0;
			for (int i = ce.getRow(), rc = ce.getRow() + ce.getRowSpan(); i < rc; i++) {
				cellHeight = cellHeight + report.getRowHeight(i);
			}
			if (cellHeight == 0) {
				td.css("border-right", "1px solid #C0C0C0");
				td.css("border-left", "1px solid #C0C0C0");
				return td;
			}

			/**
			 * 在无权限的情况下不写入相关的权限信息.
			 */
			boolean[] p = PrivilegeUtils.formCellPrivileges(this.req, ce);

			CellWriteAttr cwa = ce.getCellWriteAttr();

			if (cwa != null && cwa.getAppendType() != CellWriteAttr.APPEND_FALSE && p[1]) {
				if (ce.getCellExpandAttr() != null) {
					if (ce.getCellExpandAttr().getDirection() == 0) {
						td.attr("ap", "row");
					}else if(ce.getCellExpandAttr().getDirection() == 1){
						td.attr("ap", "col");
					}
				}
			}

			if (cwa != null && cwa.getDeleteType() != CellWriteAttr.DELETE_FALSE && p[2]) {
				if (ce.getCellExpandAttr() != null) {
					if (ce.getCellExpandAttr().getDirection() == 0) {
						td.attr("del", "row");
					}else if(ce.getCellExpandAttr().getDirection() == 1){
						td.attr("del", "col");
					}
				}
			}

			CellGUIAttr gui = ce.getCellGUIAttr();
			if (gui == null) {
				gui = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}
			// 获取提示信息
			String tooltipText = gui.getTooltipText();
			if (tooltipText != null) {
				td.attr("title", new StringBuilder("&#10").append(tooltipText).append("&#10").toString());
			}

			boolean isEditor = false;
			if (gui.getEditableState() == 0) {
				ReportGUIAttr repGuiAttr = report.getReportGUIAttr();
				if (repGuiAttr == null) {
					repGuiAttr = new ReportGUIAttr();
				}
				isEditor = repGuiAttr.isEditable();
				if (!repGuiAttr.isEditable()) {
					td.attr("editable", "false");
				}
			}else{
				isEditor = gui.getEditableState() == 1;
			}

			CellEditorDef ced = ce.getCellEditorDef();
			if (ced != null && isEditor  && p[0]) {
				if (ced instanceof TextCellEditorDef) {
					td.attr("editor", "text");

					String regex = "";
					regex = ((TextCellEditorDef) ced).getRegex();
					if (regex.length() > 0) {
						td.attr("regex", regex);
					}

					regex = ((TextCellEditorDef) ced).getErrorMessage();
					if (regex.length() > 0) {
						td.attr("emsg", regex);
					}

					if (((TextCellEditorDef) ced).isMultiLine()) {
						td.attr("multiline", "true");
					}

					if (!((TextCellEditorDef) ced).isAllowBlank()) {
						td.attr("blank", "false");
					}

				} else if (ced instanceof NumberCellEditorDef) {
					td.attr("editor", "number");

					NumberCellEditorDef numberEditorDef = (NumberCellEditorDef) ced;
					if (numberEditorDef.getMaxValue() != Double.MAX_VALUE) {
						td.attr("mxv", numberEditorDef.getMaxValue() + "");
					}
					if (numberEditorDef.getMinValue() != -Double.MAX_VALUE) {
						td.attr("mnv", numberEditorDef.getMinValue() + "");
					}

					td.attr("dec", numberEditorDef.getMaxDecimalLength() + "");
					td.attr("isNeg", String.valueOf(numberEditorDef.isAllowNegative()));
					td.attr("isDec", String.valueOf(numberEditorDef.isAllowDecimals()));
				} else if (ced instanceof ComboBoxCellEditorDef) {
					if (ced instanceof CheckBoxCellEditorDef) {
						td.attr("editor", "checkbox");
					} else {
						td.attr("editor", "combo");
					}

					Dictionary dict = ((ComboBoxCellEditorDef) ced).getDictionary();
					if (dict != null) {
						td.attr("dict", "d" + this.sessionIDInfor.getDictionaryIndex(dict, true));
					}

					String filterName = ((ComboBoxCellEditorDef) ced).getFilter();
					if (filterName != null) {
						td.attr("fi", CodeUtils.cjkEncode(filterName));
					}

				} else if (ced instanceof DateCellEditorDef) {
					td.attr("editor", "date");
				}else if(ced instanceof FileCellEditorDef){
					td.attr("editor", "file");
				}
			}

			if (Boolean.TRUE.equals(ce.getAttribute(CellElementAttribute.DEL))) {
				td.cls("del");
			}

			Object format = ce.getStyle().getFormat();
			if (format == null && ced instanceof DateCellEditorDef) {
				String formatText = ((DateCellEditorDef) ced).getFormatText();
				format = new SimpleDateFormat(formatText);
			}

			if (format instanceof SimpleDateFormat) {
				td.attr("fmt", "D" + ((SimpleDateFormat) format).toPattern().trim());
			} else if (format instanceof DecimalFormat) {
				td.attr("fmt", ((DecimalFormat) format).toPattern().trim());
			} else if (format == TextFormat.getInstance()) {
				td.attr("fmt", "T");
			}

			Object ob = ce.getValue();
			if (ce.getCellGUIAttr() != null && !ce.getCellGUIAttr().isVisible()) {
				return td;
			}

			if (ob instanceof Formula) {
				td.attr("fm", ((Formula)ob).getContent().substring(1));
				ob = ((Formula) ob).getResult();
			}

			if (ob instanceof Blob) {
				Blob blob = (Blob) ob;
				if (gui.isShowAsImage()) {
					try {
						ob = BaseUtils.readImage(blob.getBinaryStream());
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				} else {
					try {
						ob = Utils.inputStreamToString(blob.getBinaryStream());
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
			}

			// 这里对在写状态下添加超链接的情况进行处理.
			Tag hyperLinkSpan = td;

			NameJavaScriptGroup njsg = ce.getNameHyperlinkGroup();
			if (njsg != null && njsg.size() > 0) {
				Tag span = new Tag("span");
				span.css("cursor", "pointer");
				span.attr("onclick", new StringBuilder("FR.doHyperlink(event||window.event, ")
						.append(HTMLWriterUtils.writeJSLinkContent(njsg, this.req, this.sessionIDInfor))
						.append(")").toString());
				
				td.sub(span);
				hyperLinkSpan = span;
			}
			
			Present present = ce.getPresent();
			DictPresent dp = null;
			if (present != null && present instanceof DictPresent) {
				if(this.calculator == null) {
					this.calculator = new Calculator(report);
				}
				dp = (DictPresent) present;
				
				calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
				
				td.attr("dictP", "d"
	                        + this.sessionIDInfor.getDictionaryIndex(
	                                dp.getDictionary(), true));
			}
			boolean isImage = false;
			
			String s = "";
			
			// 看看ob的情况是只写图片,还是只写文字呢.
			if (ob instanceof Painter || ob instanceof Image || gui.isShowAsImage()) {
				int width = 0;
				for (int i = ce.getColumn(), rc = ce.getColumn() + ce.getColumnSpan(); i < rc; i++) {
					width = width + report.getColumnWidth(i);
				}

				HTMLWriterUtils.writeCellElementImageValue(hyperLinkSpan, ce, width, cellHeight, this.req, this.sessionIDInfor, this.sessionID);
				isImage = true;
			} else if (ob != null) {
				if (ob instanceof java.util.Date) {
					td.attr("cv", BaseCoreConstants.dateTimeFormat.format((java.util.Date)ob));
					if (format == null) {
						format = BaseCoreConstants.dateFormat;
					}
				}else if(ob.toString().length() > 0){
					td.attr("cv", Utils.objectToString(ob));
				}
				
				if (format == null && ob instanceof String && ob.toString().length() > 0) {
					td.attr("fmt", "T");
				}
				if (dp != null) {
					ob = dp.present(ob, calculator);
				}
				
				s = PaintUtils.valueToText(ob, (Format) format);

				// 没有编辑器时对文本进行html编码
				if (ced == null) {
					s = CodeUtils.htmlEncode(s);
				}
				hyperLinkSpan.sub(new TextHtml(s));
			}
			
			Style style = ce.getStyle();
			
			if (isImage) {
				style = style.derivePadding(0, 0).deriveVerticalText(0);
			}
			
			HTMLWriterUtils.style2css(style, td, new CellBackgroundDimension(ce, report), this.sessionID, this.sessionIDInfor, this.req);
			
			return td;
		}
		
		public FormCellWriter(int reportIndex, SessionIDInfor sessionIDInfor, HttpServletRequest req, String sessionID){
			this.reportIndex = reportIndex;
			this.sessionIDInfor = sessionIDInfor;
			this.req = req;
			this.sessionID = sessionID;
		}
		
	}

	/**
	 * 处理有关WRITE的请求.
	 **/
    public static void dealWithRequest(String op, String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
    	Map sessionIDMap = FRCoreContext.getSessionIDMap();

		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
		
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuilder("SessionID: \"").append(sessionID).append("\" time out.").toString());
			return;
		}

		if ("write_readcontent".equals(op)) {
			WriteProcessor.readContent(sessionID, sessionIDInfor, req, res);
		} else if ("write_appenddata".equals(op)) {
			WriteProcessor.appendData(sessionIDInfor, req, res);
		} else if ("write_deletedata".equals(op)) {
			WriteProcessor.deleteData(sessionIDInfor, req, res);
		} else if ("write_calculate".equals(op)) {
			WriteProcessor.calculate(req, res);
		}else if("write_verify".equalsIgnoreCase(op)){
			WriteProcessor.verifyReportResult(sessionID, req, res);
		}
    }

	/**
	 * 根据sessionID得到Form相应的Html页面.
	 **/
	public static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		Map sessionIDMap = FRCoreContext.getSessionIDMap();

		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
		if (sessionIDInfor == null) {
			return;
		}
		
		Map replacedMap = WebUtils.createTemplateMap(req);
		
		replacedMap.put("charset", FRContext.getConfigManager().getServerCharset());
		replacedMap.put("sessionID", sessionID);
		String reportName = sessionIDInfor.displayReportName();
		replacedMap.put("reportlet.title", reportName);
		
		replacedMap.put("FRPane", "FormPane");
		final String httpURL = WebUtils.createHttpURL(req);
		replacedMap.put("toolbarButtons", writeFormToolBar(httpURL, sessionIDInfor));
		replacedMap.put("showToolBar", String.valueOf(sessionIDInfor.getReportWebAttr().isShowToolBar()));
		int toolbarPosition = sessionIDInfor.getReportWebAttr().getToolbarPosition();
		replacedMap.put("position", toolbarPosition == 3 ? "south" : "north");
		replacedMap.put("script", writeFormScript(replacedMap));
		replacedMap.put("csslink",HTMLWriterUtils.writeCssLink(sessionIDInfor,httpURL));
		replacedMap.put("jslink", HTMLWriterUtils.writeJsLink(sessionIDInfor,httpURL));
		try {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			ReportUtils.dealWithTemplate("/com/fr/web/core/page.html", writer, replacedMap);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}
	
	private static StringBuffer writeFormScript(Map map) {
		StringWriter scriptWriter = new StringWriter();
		try {
			PrintWriter pw = new PrintWriter(scriptWriter);
			ReportUtils.dealWithTemplate("/com/fr/web/core/tpl_write_script.js", pw, map);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return scriptWriter.getBuffer();
	}

	/**
	 * 读某张报表的真实数据.
	 */
	private static void readContent(String sessionID, SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {

		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		
		WorkBook workbook = sessionIDInfor.getExecutedWorkBook();
		
		Report elementCase = workbook.getReport(reportIndex);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// the frame shows this alone, so it links the cell styles (.del hides deleted rows)
		writer.println(PageDealWith.styleLink(WebUtils.createHttpURL(req)));

		writeReportPane(writer, elementCase, reportIndex, WebUtils.createHttpURL(req), sessionIDInfor, sessionID, req);
		
		writer.flush();
		writer.close();
	}

	private static void writeReportPane(PrintWriter writer, Report elementCase, int reportIndex,String httpURL, SessionIDInfor sessionIDInfor, String sessionID, HttpServletRequest req) {
		if (elementCase.getReportWebAttr().getBackground() != null) {

			int horizontalTotal = ReportHelper.getRowHeightList(elementCase).getRangeValue(0, elementCase.getRowCount());
			int verticalTotal = ReportHelper.getColumnWidthList(elementCase).getRangeValue(0, elementCase.getColumnCount());
			Tag tag = new Tag("div");
			Background b = elementCase.getReportWebAttr().getBackground();
			HTMLWriterUtils.writeBackground(tag, b,new ReportBackgroundDimension(verticalTotal, horizontalTotal),true,sessionID,sessionIDInfor,req);
			tag.css("height", "100%");
			tag.css("width", "100%");
			tag.css("position","absolute");
			tag.writeHtml(writer);
		}
		
		final int WIDTHLIMIT = ReportHelper.getColumnWidthList(elementCase).getRangeValue(0, elementCase.getColumnCount()) + 2;
		final int HEIGHTLIMIT = ReportHelper.getRowHeightList(elementCase).getRangeValue(0, elementCase.getRowCount()) + 2;
		Tag divContainer = new Tag("div");
		
		divContainer.css("position", "absolute");
		divContainer.cls("sheet-container");
		//elementCase转换成页面对应的加载的需要的html
		Tag divReport = HTMLWriterUtils.writeJSReport(elementCase, reportIndex, 
				new FormCellWriter(reportIndex, sessionIDInfor, req, sessionID),
				sessionID, sessionIDInfor, req);
		
		divContainer.sub(divReport);
		
		Tag divForm = new Tag ("div");
		divContainer.sub(divForm);
		
		divForm.cls("fD");

		Tag sTS = new Tag ("span");
		divForm.sub(sTS);
		sTS.cls("tS");
		sTS.css("display","none");
		sTS.sub(new TextHtml("<img width=\"1\" height=\"1\" src=\"" + httpURL + "?op=resource&resource=/com/fr/web/images/s.gif\"/>"));
		
		Tag sFSC = new Tag ("div");
		divForm.sub(sFSC);
		sFSC.cls("fSC");
		sFSC.sub(new TextHtml("<img width=\"1\" height=\"1\" style=\"display:none;\"src=\"" + httpURL + "?op=resource&resource=/com/fr/web/images/s.gif\"/>"));
		
		//文本输入框
		Tag divTextArea = new Tag("div");
		divContainer.sub(divTextArea);
		divTextArea.cls("x-editor");
		divTextArea.css("position", "absolute");
		divTextArea.css("display", "none");
		divTextArea.css("z-index", "4");
		divTextArea.css("padding-left", "0px");
		
		divContainer.writeHtml(writer);
		
		if(!flagString.equals("success")){
			Tag registrationTag = WebUtils.createRegistrationTag(req);
			registrationTag.writeHtml(writer);
		}
	}
	
	/**
	 * 对表单报表的某行或者某列添加数据.
	 */
	private static void appendData(SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		int column = Integer.parseInt(req.getParameter("column"));
		int row = Integer.parseInt(req.getParameter("row"));
		WorkBook workbook = sessionIDInfor.getExecutedWorkBook();
		Report report = workbook.getReport(reportIndex);
		List map = sessionIDInfor.getParaMapList();

		if (report instanceof FormReport) {
			try {
				((FormReport) report).appendData(ColumnRow.valueOf(column, row));
				report.recalculate((Map) (map.get(reportIndex)));
			} catch (FormException e) {
				PrintWriter writer = WebUtils.createPrintWriter(res);
				writer.print(e.getMessage());
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * 对张表的某行或者某列进行删除.
	 */
	private static void deleteData(SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		int column = Integer.parseInt(req.getParameter("column"));
		int row = Integer.parseInt(req.getParameter("row"));
		WorkBook workbook = sessionIDInfor.getExecutedWorkBook();
		Report report = workbook.getReport(reportIndex);
		
		List map = sessionIDInfor.getParaMapList();

		if (report instanceof FormReport) {
			try {
				((FormReport) report).deleteData(ColumnRow.valueOf(column, row));
				report.recalculate((Map) (map.get(reportIndex)));
			} catch (FormException e) {
				PrintWriter writer = WebUtils.createPrintWriter(res);
				writer.print(e.getMessage());
				writer.flush();
				writer.close();
			}
		}
    }

    private static StringBuffer writeFormToolBar(String httpURL, SessionIDInfor sessionIDInfor) {
        final ReportWebAttr webAttr = sessionIDInfor.getReportWebAttr();
        StringBuffer sb = new StringBuffer("[");
		String submit_jsOp = "mainEl.verifyAndWriteReport";
		sb.append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, "/com/fr/web/images/file/save.png",
				Inter.getLocText("Submit"), submit_jsOp, "mainEl"));
		

		WorkBook workbook = sessionIDInfor.getOriginalWorkBook();
		boolean hasVerifier = false;
		for(int i=0;i<workbook.getReportCount();i++){
			Report report = workbook.getReport(i);
			if(report.getReportWriteAttr().getValueVerifierCount() >0){
				hasVerifier = true;
			}
		}
		if(hasVerifier){
			String verify_jsOp = "mainEl.verifyReport";
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(webAttr,httpURL,"/com/fr/web/images/verify.gif",Inter.getLocText("Verify-Verify"),verify_jsOp, "mainEl"));
		}
    	
		boolean hasAppendRow = false;
		boolean hasAppendColumn = false;
		boolean hasDeleteRow = false;
		boolean hasDeleteColumn = false;
		for(int j=0;j<workbook.getReportCount();j++){
			Iterator iter = workbook.getReport(j).cellIterator();
			while(iter.hasNext()){
				CellElement ce = (CellElement)iter.next();
				CellWriteAttr cwa = ce.getCellWriteAttr();
				if(cwa == null){
					continue;
				}
				CellExpandAttr cea = ce.getCellExpandAttr();
				if(cea == null){
					continue;
				}
				if(cwa.getAppendType() != CellWriteAttr.APPEND_FALSE){
					switch(cea.getDirection()){
					case 0:
						hasAppendRow = true;
						break;
					case 1:
						hasAppendColumn = true;
						break;
					}
				}
				if(cwa.getDeleteType() != CellWriteAttr.DELETE_FALSE){
					switch(cea.getDirection()){
					case 0:
						hasDeleteRow = true;
						break;
					case 1:
						hasDeleteColumn = true;
						break;
					}
				}
				if(hasAppendColumn && hasAppendRow && hasDeleteColumn && hasDeleteRow){
					break;
				}
			}
			if(hasAppendColumn && hasAppendRow && hasDeleteColumn && hasDeleteRow){
				break;
			}
		}
		if(hasAppendRow){
			String append_row_jsOp = "mainEl.appendReportRow";
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, "/com/fr/web/images/appendRow.png",
					Inter.getLocText("Utils-Add_Row"), append_row_jsOp, "mainEl"));
		}
		
		if(hasAppendColumn){
			String append_col_jsOp = "mainEl.appendReportColumn";
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, "/com/fr/web/images/appendColumn.png",
					Inter.getLocText("Utils-Add_Column"), append_col_jsOp, "mainEl"));
		}
		
		if(hasDeleteRow){
			String delete_row_jsOp = "mainEl.deleteReportRow";
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, "/com/fr/web/images/deleteRow.png",
					Inter.getLocText("Utils-Delete_Row"), delete_row_jsOp, "mainEl"));
		}
		if(hasDeleteColumn){
			String delete_col_jsOp = "mainEl.deleteReportColumn";
			sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, "/com/fr/web/images/deleteColumn.png",
					Inter.getLocText("Utils-Delete_Column"), delete_col_jsOp, "mainEl"));
		}
        
        HTMLWriterUtils.writeJQueryUXOutputButtons(sb, webAttr, httpURL, "mainEl");
        return sb.append("]");
    }
    
    /**
     * 计算前端提交的一组表达式, 日期结果转为JSON对象.
     */
	private static void calculate(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String json = WebUtils.getHTTPRequestParameter(req, "__pending__");
		JSONArray ja = new JSONArray(json);
		Calculator c = new Calculator();

		int len = ja.length();

		Object[] values = new Object[len];

		for (int i = 0; i < len; i++) {
			String s = ja.getString(i);

			Object o = c.eval(s);
			if(o instanceof Date){
				o = new JSONObject().put("date", new Long(((Date)o).getTime()));
			}
			values[i] = o;
		}

		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONArray result = new JSONArray(values);
		result.write(pw);
		pw.flush();
		pw.close();
	}
	
	private static void verifyReportResult(String sessionID, HttpServletRequest req, HttpServletResponse res)throws IOException{
		Map sessionIDMap = FRCoreContext.getSessionIDMap();

		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
		
		WorkBook wb = sessionIDInfor.getExecutedWorkBook();
		ValueVerifier[] vvs = VerifierUtils.checkValueVerifiers(wb);
		List verifierList = new ArrayList();
		// 类型为1的校验结果放在前面
		for(int i=0;i<vvs.length;i++){
			ValueVerifier vv = vvs[i];
			if(vv.getType() == ValueVerifier.ERROR){
				verifierList.add(0,vv);
			}else if(vv.getType() == ValueVerifier.WARNING){
				verifierList.add(vv);
			}
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write("[");
		for(int i=0,len = verifierList.size();i<len;i++){
			if(i > 0){
				pw.write(",");
			}
			ValueVerifier vv = (ValueVerifier)verifierList.get(i);
			pw.write(new StringBuilder("{expression:")
					.append(JSONObject.quote(vv.getExpression()))
					.append(",").append("message:").toString());
			if(vv.getType() == ValueVerifier.ERROR){
				pw.write(JSONObject.quote(vv.getMessage()));
			}else{
				pw.write(JSONObject.quote(Inter.getLocText("Verify-Formular_Parser_Error")));
			}
			pw.write("}");
		}
		pw.write("]");
		pw.flush();
		pw.close();
	}

    private static String flagString = "success";
}
