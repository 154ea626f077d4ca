/*
 * Static helpers that turn report models into HTML tags and script text for the web viewer:
 * toolbar button configs, one laid-out page with header, footer, backgrounds and float elements,
 * the cell table, CSS classes for cell styles, parameter and registration forms, and the JSON list
 * a dictionary request returns. writePage calls writeReportHF and writeContent, and writeContent
 * calls writeJSReport, which walks the cells row by row, hands each one to a CellHtmlWriter and
 * pads gaps with blank cells styled by style2css. Every image painted here is stored in the
 * SessionIDInfor and referenced back through an op=page_image URL carrying the session ID and the
 * returned image index, so that session must still hold the image when the browser asks for it.
 * ParameterCellWriter emits the config for parameter widgets, and dealWithDictionary answers the
 * op=dict_N requests those widgets make, using the filter they send and JSONNameSpace to expose
 * the query fields to formulas.
 */
package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.core.util.ListMap;
import com.fr.base.core.util.ListSet;
import com.fr.chart.Chart;
import com.fr.chart.core.ShapeKey;
import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.AbstractCellEditorDef;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CheckBoxCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.FileCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ToolbarIconNameImage;
import com.fr.report.io.core.IOHelper;
import com.fr.report.javaScript.Hyperlink;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.javaScript.ReportletHyperlink;
import com.fr.report.javaScript.WebHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterButton;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.util.Utils;
import com.fr.web.ConfigManager;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.SwingConstants;

public class HTMLWriterUtils {
	
	/**
	 * Maps a font name, as Font.getName returns it, to a CSS class that font2Class applies instead
	 * of an inline font-family. It is filled once in the static block and only read afterwards, so
	 * lookups need no locking.
	 */
	private static Map clsFontFamily;
	
	/**
	 * Shared by all requests and threads; each chart image that gets a hot map takes the next
	 * value, so map names on one page never repeat. It is never reset.
	 */
	private static final AtomicInteger hotMapCounter = new AtomicInteger();
	
	static {
		// An anonymous HashMap subclass filled by its instance initializer; it is serializable
		// like HashMap, hence the serialVersionUID.
		clsFontFamily = new HashMap() {
			private static final long serialVersionUID = -6898424690912166160L;
			
			{
				put("Arial Black", "fnab");
				put("Basic Sans SF", "fnbs");
				put("Book Antiqua", "fnba");
				put("Calibri", "fnci");
				put("Comic Sans MS", "fncs");
				put("Courier New", "fncn");
				put("Elementary SF", "fnes");
				put("Garamond", "fngd");
				put("Georgia", "fnga");
				put("Letter Gothic", "fnlg");
				put("Lucida Console", "fnlc");
				put("Marigold", "fnmd");
				put("MS Sans Serif", "fnms");
				put("MS Gothic", "fnmg");
				put("MS PGothic", "fnmpg");
				put("MS Mincho", "fnmm");
				put("MS P Mincho", "fnmpm");
				put("MingLiU", "fnml");
				put("SimHei", "fnsh");
				put("System", "fnsm");
				put("Tahoma", "fnta");
				put("Times New Roman", "fntn");
				put("Trebuchet MS", "fntms");
				put("Verdana", "fnva");
				put("SimSun", "fnss");
				put("Arial", "fnar");
			}
		};
	}
	
	/**
	 * Only static members exist, so no instance is ever created.
	 */
	private HTMLWriterUtils() {};
	
	
	/**
	 * Collects server printer names: names listed on the report's web attributes are kept only if
	 * the alias ListMap has them as a key or a value, then every member of each listed group is
	 * appended without that check and without removing duplicates. Example: printers {"A","B"},
	 * alias map knows only "A", group "G" holds ["C"] gives [A, C]. If nothing is collected, the
	 * local system printer list is returned instead of the empty list.
	 */
	public static List createServerPrintNameList(ReportWebAttr webAttr, ConfigManager configManager){		
		String[] temp_printers = webAttr.getPrinters();
		String[] temp_printerGroups = webAttr.getPrinterGroups();
		
		// Both arrays count as empty when null or of length 0; only when both are empty does the
		// global server configuration take over, so one non-empty array on the report suppresses
		// the global setting entirely.
		if ((temp_printers==null||(temp_printers!=null&&temp_printers.length<=0)) &&
				(temp_printerGroups==null||(temp_printerGroups!=null&&temp_printerGroups.length<=0))) {
			temp_printers = configManager.getReportWebAttr().getPrinters();
			temp_printerGroups = configManager.getReportWebAttr().getPrinterGroups();
		}
		
		// The group map may be null and is checked before use; the alias map is used without a
		// check.
		ListMap group_listMap = configManager.getPrinterGroupListMap(); 	
		ListMap alias_listMap = configManager.getPrinterAliasListMap();
		List print_list = new ArrayList();
		
		// webAttr中包含的打印机名
		if (temp_printers!=null&&temp_printers.length>0) {
			int len = temp_printers.length;
			for(int i = 0; i < len; i ++){
				String d = temp_printers[i];
				if(alias_listMap.containsKey(d)||alias_listMap.containsValue(d)){
					print_list.add(temp_printers[i]);
				}
			}
		}
		
		// webAttr中包含的打印机名组中打印机名
		if (group_listMap!=null && temp_printerGroups!=null &&temp_printerGroups.length>0) {
			int len = temp_printerGroups.length;
			for(int i = 0; i < len; i ++){
				Object o = group_listMap.get(temp_printerGroups[i]);
				
				// Only ArrayList values are expanded; a group name that maps to anything else, or
				// to nothing, adds no printers.
				if (o!=null && o instanceof ArrayList) {
					ArrayList list = (ArrayList)o;
					for (int k = 0; k < list.size(); k ++) {
						print_list.add(list.get(k));
					}
				}
			}
		}
		
		// 如果列表是空的,直接取本机打印机名字
		if(print_list.size() <= 0){
			// This replaces the list object, so the caller gets the system list itself rather than
			// the empty one built above.
			print_list = GraphHelper.getSystemPrinterNameList();
		}
		
		return print_list;
	}
	
	/**
	 * Builds one JavaScript object literal {text:'…',icon:'…',handler:…,scope:…}; text and icon
	 * appear only when the web attributes make them visible. The text is escaped with
	 * javascriptEncode, but func and scope are inserted raw as script expressions. Example: text
	 * visible, icon hidden, func "pageEl.pdfPrint", scope "this" gives
	 * {text:'Print',handler:pageEl.pdfPrint,scope:this}.
	 */
	public static StringBuffer writeJQueryUXButton(ReportWebAttr rwa, String context, Object icon, String text, String func, String scope) {
		StringBuffer sb = new StringBuffer().append("{");
		String iconName;
    	// A ToolbarIconNameImage is turned into a resource name by appending "_ToolbarIcon" to its
    	// icon name; any other icon object is used through toString, so icon must not be null.
    	if (icon instanceof ToolbarIconNameImage) {
    		iconName = new StringBuffer().append( ((ToolbarIconNameImage)icon).getIconName()).append("_ToolbarIcon").toString();
    	} else {
    		iconName = icon.toString();
    	}
		if (rwa.isTextVisible()) {
    		sb.append("text:'").append(CodeUtils.javascriptEncode(text)).append("',");
    	}
    	if (rwa.isIconVisible()) {
    		sb.append("icon:'").append(WebUtils.createResourceURL(context, iconName)).append("',");
    	}
		sb.append("handler:").append(func).append(",");
		sb.append("scope:").append(scope);
		sb.append("}");
		
		return sb;
	}
	
	/**
	 * Appends to the button array sb ",{...}" for each print, export and email button that the
	 * settings show; the handlers are those of pageEl (page.html), run on scope, whose open(op)
	 * opens the op.
	 */
	public static void writeJQueryUXOutputButtons(StringBuffer sb, ReportWebAttr webAttr, String httpURL, String scope) {
		// The four arrays are parallel: index i in each describes the same button, and their order
		// is the order the buttons appear. Adding or removing a button means editing all four at
		// the same position. Example: only isShowPDF and isShowEmail true appends
		// ",{…pageEl.exportReportToPDF…},{…pageEl.emailReport…}".
		boolean[] shown = {webAttr.isShowPrintClientFlash(), webAttr.isShowPrintClientPDF(), webAttr.isShowPrint(),
				webAttr.isShowPDF(), webAttr.isShowExcel(), webAttr.isShowExport(), webAttr.isShowEmail()};
		Object[] icons = {webAttr.getFlashPrintIconObject(), webAttr.getPdfPrintIconObject(), webAttr.getServerPrintIconObject(),
				webAttr.getPdfIconObject(), webAttr.getExcelIconObject(), webAttr.getExportIconObject(), webAttr.getEmailIconObject()};
		// These are localization keys passed through Inter.getLocText, not display text.
		String[] texts = {"Utils-Print[Client]", "Utils-Print[Client]", "ReportServerP-Print[Server]",
				"ReportServerP-PDF", "Excel", "Export", "Email"};
		String[] jsOps = {"flashPrint", "pdfPrint", "printReportServer",
				"exportReportToPDF", "exportReportToExcel", "exportReport", "emailReport"};
		for (int i = 0; i < shown.length; i++) {
			if (shown[i]) {
				// Each button is written with a leading comma, so sb must already hold at least
				// one array element before this call.
				sb.append(",").append(writeJQueryUXButton(webAttr, httpURL, icons[i],
						Inter.getLocText(texts[i]), "pageEl." + jsOps[i], scope));
			}
		}
	}

	/**
	 * Emits two script statements: "<func>Button = new Ext.Toolbar.Button({…})" whose handler is
	 * frPane.<func> and whose scope is always this, then "pageToolbar.addButton(<scope>);". The
	 * scope argument is therefore the expression added to the toolbar, not the button's scope.
	 * Example: func "print", scope "printButton" gives a printButton declaration followed by
	 * pageToolbar.addButton(printButton). The page script must define frPane and pageToolbar.
	 */
	public static StringBuffer writeExtToolbarButton(ReportWebAttr rwa, String context, Object icon, String text, String func, String scope) {
		StringBuffer toolbar = new StringBuffer();

		toolbar.append("\n");
    	String iconName;
    	if (icon instanceof ToolbarIconNameImage) {
    		iconName = new StringBuffer().append( ((ToolbarIconNameImage)icon).getIconName()).append("_ToolbarIcon").toString();
    	} else {
    		iconName = icon.toString();
    	}
		
    	toolbar.append(func).append("Button = new Ext.Toolbar.Button({");
    	if (rwa.isTextVisible()) {
    		toolbar.append("text:'");
    		toolbar.append(CodeUtils.javascriptEncode(text));
    		toolbar.append("',");
    	}
    	if (rwa.isIconVisible()) {
    		toolbar.append("icon:'");
    		toolbar.append(WebUtils.createResourceURL(context, iconName));
        	toolbar.append("',");
    	}
    	toolbar.append("cls:'x-btn-text-icon',");
    	toolbar.append("scope:this,");
    	toolbar.append("handler:").append("frPane.").append(func);
    	toolbar.append("});");
    	
    	toolbar.append("\n");
    	toolbar.append("pageToolbar.addButton(").append(scope).append(");");
		return toolbar;
	}
	
	/**
	 * Lays out one report page inside ctt: an optional full-width background div, then a content
	 * div the size of the paper holding header, body and footer, each placed inside the margins.
	 * All sizes are truncated to whole pixels. Example: paper 600x800, margins 20, header 30,
	 * footer 40 gives header (20,20,560,30), body (20,50,560,690) and footer at top 740, or 741
	 * outside BROWSER_IE.
	 */
	public static void writePage(Tag ctt, ReportPage rp, SessionIDInfor sessionIDInfor, HttpServletRequest req, String id, String context) {
		
		double pw = rp.getPaperWidth();
		double ph = rp.getPaperHeight();
		double ml = rp.getMarginLeft();
		double mt = rp.getMarginTop();
		double mr = rp.getMarginRight();
		double mb = rp.getMarginBottom();
		
		// The browser background comes from the original workbook's web attributes, not from the
		// page, and is painted as a page background, so it may repeat.
		Background bg = sessionIDInfor.getOriginalWorkBook().getReportWebAttr().getBackground();
		if (bg != null) {
			Tag div_bg = new Tag("div");
			ctt.sub(div_bg);
			div_bg.attr("id", "browserBGDIV").css("overflow", "hidden").css("width", "100%").css("height", new StringBuffer().append((int)ph).append("px").toString()).css("position", "absolute");
			
			writeBackground(div_bg, bg, new ReportBackgroundDimension((int)pw, (int)ph), true, id, sessionIDInfor, req);
		}
		
		Tag div_content = new Tag("div");
		ctt.sub(div_content);
		div_content.attr("id", "contentDIV").css("overflow", "hidden").css("position", "relative").css("left", "0px").css("top", "0px");
		div_content.css("width", new StringBuffer().append((int)pw).append("px").toString()).css("height", new StringBuffer().append((int)ph).append("px").toString());
		
		ReportHF header = rp.getHeader();
		if (header != null) {
			Rectangle2D rect = new Rectangle2D.Double(ml, mt, pw - ml - mr, rp.getHeaderHeight());
			
			// A header or footer with no area is skipped; a BufferedImage with a zero or negative
			// side would throw IllegalArgumentException in writeReportHF.
			if (rect.getWidth() > 0 && rect.getHeight() > 0) {
				writeReportHF(div_content, header, rect, rp, sessionIDInfor, context, id);
			}
		}
		
		// The body rectangle is what remains between the margins after removing header and footer
		// heights; writeContent may center the content inside it.
		writeContent(div_content, rp, new Rectangle2D.Double(ml, mt + rp.getHeaderHeight(), pw - ml - mr, ph - mt - mb - rp.getHeaderHeight() - rp.getFooterHeight()), sessionIDInfor, req, id);
		
		ReportHF footer = rp.getFooter();
		if (footer != null) {
			// 浏览器类型0(IE)之外页脚下移一像素
			Rectangle2D rect = new Rectangle2D.Double(ml, ph - mb - rp.getFooterHeight() + (WebUtils.getClientBrowser(req)==WebUtils.BROWSER_IE?0:1), pw - ml - mr, rp.getFooterHeight());
			
			if (rect.getWidth() > 0 && rect.getHeight() > 0) {
				writeReportHF(div_content, footer, rect, rp, sessionIDInfor, context, id);
			}
		}
	}
	
	/**
	 * Paints a header or footer into a white ARGB image of the rectangle's size, stores it in the
	 * session and shows it as the background image of an absolutely positioned div. The URL is
	 * built from the passed context, unlike writeBackground, which derives it from the request.
	 */
	private static void writeReportHF(Tag content, ReportHF rhf, Rectangle2D rect, ReportPage rp, SessionIDInfor sessionIDInfor, String context, String id) {
		Tag div_rhf = new Tag("div");
		content.sub(div_rhf);
		div_rhf.css("overflow", "hidden");
		div_rhf.css("position", "absolute");
		div_rhf.css("left", new StringBuffer().append((int)rect.getX()).append("px").toString());
		div_rhf.css("top", new StringBuffer().append((int)rect.getY()).append("px").toString());
		div_rhf.css("width", new StringBuffer().append((int)rect.getWidth()).append("px").toString());
		div_rhf.css("height", new StringBuffer().append((int)rect.getHeight()).append("px").toString());
		
		BufferedImage buffImg = new BufferedImage((int)rect.getWidth(), (int)rect.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = buffImg.createGraphics();
		Rectangle2D rect_img = new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight());
		
		g2d.setPaint(Color.white);
		GraphHelper.fill(g2d, rect_img);
		
		// The page number and total page count are handed to the header or footer painter along
		// with the image size.
		rhf.paint(g2d, rect_img, (int)rect_img.getWidth(), (int)rect_img.getHeight(), rp.getCurrentPageNumber(), rp.getTotalPages());
		
		buffImg.flush();
		g2d.dispose();
		
		// The returned index is the only link between the div and its image; it becomes the
		// imageIndex parameter of the page_image request.
		int index = sessionIDInfor.addReportPageImage(buffImg);
		
		div_rhf.css("background-image", new StringBuffer().append("url(").append(context).append("?op=page_image&sessionID=").append(id).append("&imageIndex=").append(index).append("&format=png").append(")").toString());
	}
	
	/**
	 * Measures the area the report uses, extends it to cover every float element, optionally
	 * centers it in rect, then writes the page background div, the content div with the cell
	 * table, and one absolutely positioned div per float element. Float positions are computed
	 * twice, once to measure and once to place, from the same column and row offsets.
	 */
	private static void writeContent(Tag content, ReportPage rp, Rectangle2D rect, SessionIDInfor sessionIDInfor, HttpServletRequest req, String id) {
		Report r = rp.toReport();
		
		DynamicValueList col_vl = ReportHelper.getColumnWidthList(r);
		DynamicValueList row_vl = ReportHelper.getRowHeightList(r);
		
		// The cell area is the sum of all column widths and row heights, held at least 1 so an
		// empty report still gets a positive size.
		int width = Math.max(col_vl.getRangeValueFromZero(r.getColumnCount()), 1);
		int height = Math.max(row_vl.getRangeValueFromZero(r.getRowCount()), 1);
		
		Iterator floatIterator = r.floatIterator();
		
		while (floatIterator.hasNext()) {
        	FloatElement floatElement = (FloatElement)floatIterator.next();        	
	        // A float's left edge is the offset of its anchor column plus its own left distance.
	        // Example: widths 80 and 120 before column 2, left distance 10 gives 210; a 100-wide
	        // float then needs width 311 because 1 is added to its size.
	        int left = col_vl.getRangeValueFromZero(floatElement.getColumn()) + floatElement.getLeftDistance();
	        int top = row_vl.getRangeValueFromZero(floatElement.getRow())  + floatElement.getTopDistance();
	        int w = floatElement.getSize().width + 1; 
	        int h = floatElement.getSize().height + 1;
	        width = Math.max(width, left + w);
	        height = Math.max(height, top + h);
		}
        
        // Two extra pixels are added on each axis after the floats are included.
        width = width + 2;
        height = height + 2;
		
        double rect_x = 0;
        double rect_y = 0;
        if (rp.isHorizontalCenterOnPage()) {
        	// Centering halves the spare space, which becomes negative when the content is wider
        	// or taller than rect, moving it up or left of the rectangle.
        	rect_x = (rect.getWidth() - width) / 2;
        }
        if (rp.isVerticalCenterOnPage()) {        	
        	rect_y = (rect.getHeight() - height) / 2;
        }
		
        if (rp.getBackground() != null) {
			Tag div_bg = new Tag("div");
			content.sub(div_bg);
			div_bg.css("overflow", "hidden");
			div_bg.css("position", "absolute");
			// The offset is a double, so the CSS value reads like "35.0px".
			div_bg.css("left", new StringBuffer().append((rect_x + rect.getX())).append("px").toString());
			div_bg.css("top", new StringBuffer().append((rect_y + rect.getY())).append("px").toString());
			div_bg.css("width", new StringBuffer().append(width).append("px").toString());
			div_bg.css("height", new StringBuffer().append(height).append("px").toString());
				
			// The report background is painted at the measured content size and not repeated,
			// since isPageBackground is false.
			writeBackground(div_bg, rp.getBackground(), new ReportBackgroundDimension(width, height), false, id, sessionIDInfor, req);
		}
		
		Tag div_content = new Tag("div");
		content.sub(div_content);
		div_content.css("overflow", "hidden");
		div_content.css("position", "absolute");
		div_content.css("left", new StringBuffer().append((rect_x + rect.getX())).append("px").toString());
		div_content.css("top", new StringBuffer().append((rect_y + rect.getY())).append("px").toString());
		// The content div is 5 pixels wider and taller than the measured size.
		div_content.css("width", new StringBuffer().append(width + 5).append("px").toString());
		div_content.css("height", new StringBuffer().append(height + 5).append("px").toString());
		
		// PageCellWriter renders each cell; level 0 becomes the suffix of the ids of the blank
		// cells.
		Tag tag = writeJSReport(r, 0, new PageCellWriter(sessionIDInfor, req, id), id, sessionIDInfor, req);
		div_content.sub(tag);
		
		// A new iterator is needed because the first pass consumed the earlier one.
		Iterator it = r.floatIterator();
		while (it.hasNext()) {
        	FloatElement fe = (FloatElement)it.next();
        	Tag img_hd = null;
        	
        	NameJavaScriptGroup nhjsg = fe.getNameHyperlinkGroup();
	    	// With hyperlinks, a clickable span wraps the float's div and calls FR.doHyperlink
	    	// with the encoded link list.
	    	if (nhjsg != null && nhjsg.size() > 0) {
	    		img_hd = new Tag("span");
	    		img_hd.attr("onclick", new StringBuffer().append("FR.doHyperlink(event ||window.event,").append(writeJSLinkContent(nhjsg, req, sessionIDInfor).toString()).append(")").toString());
	    		img_hd.css("cursor", "pointer");
		    }
	    	
	    	int left = col_vl.getRangeValueFromZero(fe.getColumn()) + fe.getLeftDistance();
	        int top = row_vl.getRangeValueFromZero(fe.getRow())  + fe.getTopDistance();
	        int w = fe.getSize().width + 1; 
	        int h = fe.getSize().height + 1;
	        
			Tag div_floatCell = new Tag("div");
			// Without a link the div itself is added to the content; with one, the span is added
			// and holds the div.
			if (img_hd == null) {
				img_hd = div_floatCell;
			} else {
				img_hd.sub(div_floatCell);
			}
			div_content.sub(img_hd);
			div_floatCell.css("overflow", "hidden");
			div_floatCell.css("position", "absolute");
			div_floatCell.css("left", new StringBuffer().append(left).append("px").toString());
			div_floatCell.css("top", new StringBuffer().append(top).append("px").toString());
			div_floatCell.css("width", new StringBuffer().append(w).append("px").toString());
			div_floatCell.css("height", new StringBuffer().append(h).append("px").toString());
			// The image is painted at the enlarged size w by h, which writeFloatElementImageValue
			// shrinks by one pixel for painting.
			writeFloatElementImageValue(div_floatCell, fe, w, h, req, sessionIDInfor, id);
        }
	}
	
	/**
	 * A ColorBackground becomes only a CSS background-color; any other non-null background is
	 * painted into an image of the given dimension, stored in the session and set as the wrapper's
	 * background through writeBackgroundImageWithURL. A null background writes nothing, and a zero
	 * width or height skips the image. Non-page backgrounds get background-repeat no-repeat so
	 * they appear once.
	 */
	public static void writeBackground(Tag div_wrapper, Background bg, BackgroundDimension bgImageRect, boolean isPageBackground, String id, SessionIDInfor sessionIDInfor, HttpServletRequest req) {
		if (bg instanceof ColorBackground) {
			div_wrapper.css("background-color", Utils.javaColorToCSSColor(((ColorBackground)bg).getColor()));
		} else if (bg != null) {
			int w = bgImageRect.getWidth();
			int h = bgImageRect.getHeight();
			if (w == 0 || h == 0) return;
			
			BufferedImage buffImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = buffImg.createGraphics();
			Rectangle2D rect = new Rectangle2D.Double(0, 0, w, h);
			bg.paint(g2d, rect);
			buffImg.flush();
			g2d.dispose();	
			
			int index = sessionIDInfor.addReportPageImage(buffImg);
			
			if (!isPageBackground) {
				div_wrapper.css("background-repeat", "no-repeat");
			}
			writeBackgroundImageWithURL(div_wrapper, req, new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=page_image&sessionID=").append(id).append("&imageIndex=").append(index).append("&format=png") .toString());
		}
	}
	
	/**
	 * Writes exactly one of two CSS properties for the image: the AlphaImageLoader filter when
	 * WebUtils reports BROWSER_IE, otherwise background-image.
	 */
	private static void writeBackgroundImageWithURL(Tag div_wrapper, HttpServletRequest req, String url) {
		// 浏览器类型0(IE)用AlphaImageLoader滤镜
		if (WebUtils.getClientBrowser(req) == WebUtils.BROWSER_IE) {
			div_wrapper.css("filter", new StringBuffer().append("progid:DXImageTransform.Microsoft.AlphaImageLoader(src='").append(url).append("')").toString());
		} else {		
			div_wrapper.css("background-image", new StringBuffer().append("url(").append(url).append(")").toString());
		}
	}
	
	/**
	 * Builds the argument for FR.doHyperlink: one link gives "{ name : '…' ,  data : "…"}",
	 * several are comma-separated inside " [ … ]", and an empty group gives an empty buffer. The
	 * data is the link's script content built with the session's original parameters, escaped with
	 * javascriptEncode because it sits inside double quotes.
	 */
	public static StringBuffer writeJSLinkContent(NameJavaScriptGroup nameHyperlinkGroup, HttpServletRequest req, SessionIDInfor sessionIDInfor) {
		StringBuffer hyperList = new StringBuffer();
	    if (nameHyperlinkGroup.size() > 1) hyperList.append(" [ ");
	    for (int i = 0; i < nameHyperlinkGroup.size(); i++) {
	    	if (i > 0) hyperList.append(',');
	    	hyperList.append('{');
	    	hyperList.append(" name : '").append(CodeUtils.javascriptEncode(nameHyperlinkGroup.getNameHyperlink(i).getName()));
	    	hyperList.append("' , ").append(" data : \"").append(CodeUtils.javascriptEncode(nameHyperlinkGroup.getNameHyperlink(i).getJavaScript().createJSContent(req, sessionIDInfor.getOriginalParametersList()))).append("\"");
	    	hyperList.append('}');
	    }
	    if (nameHyperlinkGroup.size() > 1) hyperList.append(" ]");
	    
	    return hyperList;
	}
	
	
	/**
	 * Paints the cell value with the cell's style into an ABGR image of width by height, stores it
	 * in the session and emits an img whose src is a spacer resource while the real picture comes
	 * from its CSS background or filter. Width and height must be positive for BufferedImage.
	 */
	public static void writeCellElementImageValue(Tag showContent, CellElement ce, int width, int height, HttpServletRequest req, SessionIDInfor sessionIDInfor, String id) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D ig2 = image.createGraphics();
        ig2.setPaint(Color.white);
        
        PaintUtils.paintContent(ig2, ce.getValue(), ce.getStyle(), width, height);
        		
        image.flush();
        ig2.dispose();
        
        int index = sessionIDInfor.addReportPageImage(image);
        
        Tag img_cell = new Tag("img");
        showContent.sub(img_cell);
        // The visible content is the background, so the src only gives the img a placeholder
        // image.
        img_cell.attr("src", new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/images/s.gif").toString());
        img_cell.css("width", new StringBuffer().append(width).append("px").toString());
        img_cell.css("height", new StringBuffer().append(height).append("px").toString());
        img_cell.css("border", "0");
        
        writeBackgroundImageWithURL(img_cell, req, new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=page_image&sessionID=").append(id).append("&imageIndex=").append(index).append("&format=png") .toString());
        
        
        // A chart with a hot hyperlink gets a client-side image map: the img uses "#cell_hotmap_N"
        // and the map is named without the '#'. Example: counter value 7 gives usemap
        // "#cell_hotmap_7" and map name "cell_hotmap_7". The map is added next to the img inside
        // showContent.
        if (ce.getValue() instanceof Chart) {
        	if ( ((Chart)ce.getValue()).getChartDescriptor().getHotHyperlink() != null ) {
        		String useMapName = "#cell_"+"hotmap_" + hotMapCounter.incrementAndGet();
        		img_cell.attr("usemap", useMapName);
        		Tag tag = writeHotMapOfHotHyperlink(req, (Chart)ce.getValue(), useMapName.substring(1, useMapName.length()), sessionIDInfor);
        		showContent.sub(tag);
        	}
        }
	}
	
	/**
	 * 浮动元素的图形化显示
	 */
	public static void writeFloatElementImageValue(Tag showFloatContent, FloatElement fe, int width, int height, HttpServletRequest req, SessionIDInfor sessionIDInfor, String id) {
        // Same as the cell variant, but the float is painted into width-1 by height-1 of the
        // image, offsetting the one pixel writeContent added. Example: a 100x50 float arrives as
        // 101x51 and is painted at 100x50.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D ig2 = image.createGraphics();
        ig2.setPaint(Color.white);
        
        PaintUtils.paintFloatElement(ig2, fe, width-1, height-1);
        
        image.flush();
        ig2.dispose();
        
        int index = sessionIDInfor.addReportPageImage(image);
        
        Tag img_floatCell = new Tag("img");
		showFloatContent.sub(img_floatCell);
		img_floatCell.attr("src", new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/images/s.gif").toString());
		img_floatCell.css("width", new StringBuffer().append(width).append("px").toString());
		img_floatCell.css("height", new StringBuffer().append(height).append("px").toString());
		img_floatCell.css("border", "0");
        
        writeBackgroundImageWithURL(img_floatCell, req, new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=page_image&sessionID=").append(id).append("&imageIndex=").append(index).append("&format=png") .toString());
        
  
        if (fe.getValue() instanceof Chart) {
        	if ( ((Chart)fe.getValue()).getChartDescriptor().getHotHyperlink() != null ) {
        		// Float maps use the "flot_" prefix, cell maps "cell_", and both share
        		// hotMapCounter.
        		String useMapName = "#flot_"+"hotmap_" + hotMapCounter.incrementAndGet();
        		img_floatCell.attr("usemap", useMapName);
        		Tag tag = writeHotMapOfHotHyperlink(req, (Chart)fe.getValue(), useMapName.substring(1, useMapName.length()), sessionIDInfor);
        		showFloatContent.sub(tag);
        	}
        }
	}
	
	/**
	 * Builds an HTML map with one area per chart shape; returns null when the chart has no hot
	 * hyperlink. For each shape-map entry the hot link is cloned so parameter substitutions do not
	 * alter the chart's own link, and parameters whose value text is exactly "the-First-List" or
	 * "the-Second-List" take the entry's x label or series. If cloning fails, the map built so far
	 * is returned.
	 */
	public static Tag writeHotMapOfHotHyperlink(HttpServletRequest req, Chart chart, String mapName, SessionIDInfor sessionIDInfor){
		Map shapeMap = chart.getChartDescriptor().getShapeMap();
		FCloneable hot_link = chart.getChartDescriptor().getHotHyperlink();
		
		if (hot_link != null) {
			Tag html_map = new Tag("map");
			html_map.attr("name", mapName);
			
			// Area ids run 0, 1, 2 across all entries, not per entry.
			int index = 0; //area的id
			for(Iterator it = shapeMap.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry ent = (Map.Entry)it.next();
				ShapeKey shpKey = (ShapeKey)ent.getKey();
				List shapes = (List)ent.getValue();
				
				JavaScript js = null;
	            try {
	                js = (JavaScript)hot_link.clone();
	            } catch (CloneNotSupportedException ce){
	                return html_map;
	            }
	            
	            if(js instanceof ReportletHyperlink){
	            	Parameter[] ps = ((ReportletHyperlink)js).getParameters();
	            	if(ps != null){
		            	for(int i = 0; i < ps.length; i ++){
		            		Parameter p = ps[i];
		            		// Each parameter must have a non-null value, since its text is
		            		// compared.
		            		String v = p.getValue().toString();
		            		if(v.equals("the-First-List")){
		            			p.setValue(shpKey.getXLabel());
		            		}
		            		if(v.equals("the-Second-List")){
		            			p.setValue(shpKey.getSeries());
		            		}
		            	}
	            	}
	            }
	            
	            // WebHyperlink parameters get the same substitution as ReportletHyperlink
	            // parameters.
	            if(js instanceof WebHyperlink){
	            	Parameter[] ps = ((WebHyperlink)js).getParameters();
	            	if(ps != null){
		            	for(int i = 0; i < ps.length; i ++){
		            		Parameter p = ps[i];
		            		String v = p.getValue().toString();
		            		if(v.equals("the-First-List")){
		            			p.setValue(shpKey.getXLabel());
		            		}
		            		if(v.equals("the-Second-List")){
		            			p.setValue(shpKey.getSeries());
		            		}
		            	}
	            	}
	            }
	            
	            String shp_tool, shp_type;
	            // The alt text is the HTML-encoded text of the entry's key and is shared by all
	            // its shapes.
	            shp_tool = shpKey.toString();
	            // The shape type starts as circle for each entry; codes 1 gives rect, 2 and 3 give
	            // poly, and any other code keeps the current value, which may come from the
	            // previous shape of the same entry.
	            shp_type = "circle";
	            
	            for(int i = 0; i < shapes.size(); i ++){
	            	double[] pos = (double[])shapes.get(i);
					
					// pos[0]为形状类型,其余为坐标
					if(pos.length > 0){
			            switch((int)pos[0]){
			            case 1:
			            	 shp_type = "rect";
			            	 break;
			            case 2:
			            	 shp_type = "poly";
			            	 break;
			            case 3:
			            	 shp_type = "poly";
			            	 break;
			            default:
			            	 break;
			            }
		            }
					
					Tag html_area = new Tag("area");
					html_map.sub(html_area);
					html_area.attr("id", new StringBuffer().append(index).append("").toString());
					html_area.attr("shape", shp_type);
					html_area.attr("alt", CodeUtils.htmlEncode(shp_tool));
					// The hot link must be a Hyperlink; its URL is built with the session's
					// original parameters and, for reportlet and web links, the substituted
					// values.
					html_area.attr("href", ((Hyperlink)js).createURL(req, sessionIDInfor.getOriginalParametersList()));
					html_area.attr("target", ((Hyperlink)js).getTargetFrame());
					StringBuffer sb = new StringBuffer();
					// Coordinates are pos[1] onward joined by commas. Example: {1,10,20,110,60}
					// gives shape rect and coords "10.0,20.0,110.0,60.0", since doubles keep their
					// ".0".
					for(int j = 1; j < pos.length; j ++){
						sb.append(pos[j]);
						if(j != pos.length - 1){
							sb.append(",");
						}
					}
					html_area.attr("coords", sb.toString());
					
					index = index + 1;
				}
    		}
			
			return html_map;
		}
		
		return null;
	}
	
    /**
     * Returns inline CSS for the style's alignment; values other than the listed ones add nothing
     * for that axis. Example: LEFT and vertical CENTER give
     * "text-align:left;vertical-align:middle;".
     */
    public static StringBuffer writeAlign(Style style){
    	StringBuffer sb = new StringBuffer();
    	
    	int hgl = style.getHorizontalAlignment();
    	if(hgl == SwingConstants.LEFT){        	
    		sb.append("text-align:left;");
    	}
    	else if(hgl == SwingConstants.CENTER){
    		sb.append("text-align:center;");  
    	}
    	else if(hgl == SwingConstants.RIGHT){
    		sb.append("text-align:right;");        		
    	}
    	
    	int ver =  style.getVerticalAlignment();
    	if(ver == SwingConstants.TOP){
    		sb.append("vertical-align:top;");        		
    	}
    	else if(ver == SwingConstants.CENTER){
    		sb.append("vertical-align:middle;");        		
    	}
    	else if(ver == SwingConstants.BOTTOM){
    		sb.append("vertical-align:bottom;");        		
    	}
    	
    	return sb;
    }
	
	/**
	 * Builds the report's HTML table: a colgroup with every column width, a table width of their
	 * sum plus 1, and rows created as cells are met. fillTD_map records which grid positions
	 * already have a TD or lie under a span (1) and which are free (0), so blank cells fill only
	 * free places and spans are not duplicated. Cells are expected in ascending column order
	 * within each row, because blank cells to the left of a cell are written before it.
	 */
	public static Tag writeJSReport(Report r, int level, CellHtmlWriter writer, String id, SessionIDInfor sessionIDInfor, HttpServletRequest req) {
		int clientBrowser = WebUtils.getClientBrowser(req);
		Tag body = new Tag("table").cls("x-table").attr("cellSpacing", "0").attr("cellPadding", "0");
		Tag col_colgroup = new Tag("colgroup");
		body.sub(col_colgroup);
		int width = 0;
		int totalwidth = 0;
		int columncount = r.getColumnCount();
		for(int i = 0; i < columncount; i ++) {
			width = r.getColumnWidth(i);
			
			Tag col = new Tag("col");
			col_colgroup.sub(col);
			col.css("width", new StringBuffer().append(width).append("px").toString());
			totalwidth += width;
		}
		body.css("width", new StringBuffer().append(totalwidth + 1).append("px").toString());
		
		Tag tbody = new Tag("tbody");
		body.sub(tbody);
		
		// Only for BROWSER_FIREFOX, when the first row has height 0, one extra zero-height row
		// with a single zero-height cell is added at the top.
		if (clientBrowser == WebUtils.BROWSER_FIREFOX) {
			if (r.getRowHeight(0) == 0) {
				Tag tr = new Tag("tr").css("height", "0px");
				tbody.sub(tr);
				tr.sub(new Tag("td").css("height", "0px"));
			}
		}
		
		Tag tr_inner_tmp = null;
		int rowcount = r.getRowCount();
		// One byte per grid position, rows by columns, all starting free.
		byte[][] fillTD_map = new byte[rowcount][];
		for(int i = 0; i < fillTD_map.length; i ++) {
			byte[] curRow = new byte[columncount];
			for(int j = 0; j < curRow.length; j ++) {
				curRow[j] = 0;
			}
			fillTD_map[i] = curRow;
		}
		
		int previousRowIndex = -1;
		CellElement ce = null;
		for(int rowCount = 0; rowCount < rowcount; rowCount ++) {
			for(Iterator rowIt = r.getRow(rowCount); rowIt.hasNext();) {
				ce = (CellElement)rowIt.next();
				int curRowIndex = ce.getRow();
				int curColIndex = ce.getColumn();
				int ce_height = ce.getRowSpan();
				int ce_width = ce.getColumnSpan();
				// Cells whose span reaches past the grid are logged and skipped. Example: 5 rows,
				// a cell at row 4 with row span 2 ends at row 5, which is not below 5, so it is
				// dropped.
				if(curRowIndex < 0 || (curRowIndex + ce_height - 1) >= rowcount || curColIndex < 0 || (curColIndex + ce_width - 1) >= columncount) {
					FRContext.getLogger().log(Level.WARNING, new StringBuffer().append(ce).append(" out of Range!").toString());
					continue;
				}
				/**
				 * building each row's TR
				 */
				int row_height;
				int row_tmp;
				// Rows are created only when a cell on a later row appears; the rows in between
				// are created and fully padded while catching up.
				if(previousRowIndex < curRowIndex) {
					if(previousRowIndex == -1) {
						// For the first cell, rows 0 through its row are created; all but the last
						// are padded across every column, and the cell's own row is left open.
						// Example: first cell on row 2 creates rows 0, 1, 2 and pads rows 0 and 1.
						for(int j = curRowIndex - previousRowIndex, k = 0; k < j; k ++) {
							row_height = r.getRowHeight(k);
							tr_inner_tmp = (new Tag("tr"));
							tbody.sub(tr_inner_tmp.css("height", new StringBuffer().append(row_height).append("px").toString()));
							if (row_height == 0) {
								if(clientBrowser == WebUtils.BROWSER_IE){
									// Zero-height rows are hidden only for BROWSER_IE; other
									// browsers keep them with height 0px.
									tr_inner_tmp.css("display", "none");
								}
							}
							
							if(k != j - 1) { //当前单元格所在行的td在下面逐格补齐
								fillBlankTD(tr_inner_tmp, fillTD_map, k, columncount - 1, level, id, sessionIDInfor, req);
							}
						}
					} else {
						// Before moving on, the previous row is completed with blanks up to the
						// last column, then the rows up to the current one are created. Example:
						// previous row 1, current row 4 creates rows 2, 3, 4, pads 2 and 3 fully
						// and leaves 4 open.
						fillBlankTD(tr_inner_tmp, fillTD_map, previousRowIndex, columncount - 1, level, id, sessionIDInfor, req);
						for(int k = curRowIndex - previousRowIndex, m = 1; m <= k; m++) {
							row_tmp = previousRowIndex + m;
							row_height = r.getRowHeight(row_tmp);
							tr_inner_tmp = new Tag("tr");
							tbody.sub(tr_inner_tmp.css("height", new StringBuffer().append(row_height).append("px").toString()));
							if (row_height == 0) {
								if(clientBrowser == WebUtils.BROWSER_IE){
									tr_inner_tmp.css("display", "none");
								}
							}
							
							if(m != k)//当前单元格所在行的td在下面逐格补齐
								fillBlankTD(tr_inner_tmp, fillTD_map, row_tmp, columncount - 1, level, id, sessionIDInfor, req);
						}
					}
					previousRowIndex = curRowIndex;
				}
				
				// Free positions left of the cell get blank TDs; positions covered by a row span
				// from above are already 1 and are skipped. Example: a cell at column 3 with
				// column 1 under a span gets blanks for columns 0 and 2 before it.
				fillBlankTD(tr_inner_tmp, fillTD_map, curRowIndex, curColIndex - 1, level, id,  sessionIDInfor, req);
				// Marks the whole span as occupied so later rows and blank fills leave it alone.
				fillContentTD(fillTD_map, curRowIndex, curColIndex, ce_height, ce_width);
				
				// The writer builds the TD, including any colspan and rowspan attributes; this
				// method only decides where it goes.
				Tag cellTd = writer.cell2Tag(ce, r);
				
				tr_inner_tmp.sub(cellTd);
			}
		}
		// After the last cell, its row is completed, then blank rows from fillBlankTR are appended
		// for the rest of its row span and for rows after it; those rows get no TDs.
		if(ce != null) {
			fillBlankTD(tr_inner_tmp, fillTD_map, ce.getRow(), columncount - 1, level, id, sessionIDInfor, req);
			int rs = ce.getRowSpan();
			for(int i = 1; i < rs; i ++) {
				tbody.sub(fillBlankTR(r.getRowHeight(i + ce.getRow())));
			}
			for(int i = rowcount - ce.getRow() - ce.getRowSpan(); i > 0; i --) {
				tbody.sub(fillBlankTR(r.getRowHeight(rowcount - 1 - i)));
			}
		}
		return body;
	}
	
	/**
	 * Adds a blank TD for every free column from 0 to inColumn in row i_row and marks it used;
	 * each gets id "<ColumnRow>-<base_row>" and the default style. A negative column or row does
	 * nothing, which covers a cell in column 0 (inColumn -1) and the starting previousRowIndex of
	 * -1.
	 */
	private static void fillBlankTD(Tag tr, byte[][] fill_map, int i_row, int inColumn, int base_row, String id, SessionIDInfor sessionIDInfor, HttpServletRequest req) {
		if(inColumn < 0 || i_row < 0){
			return;
		}
		for(int i = 0; i <= inColumn; i ++) {
			if(fill_map[i_row][i] == 0) {
				fill_map[i_row][i] = 1;
				Tag td = new Tag("td");
				tr.sub(td);
				td.attr("id", new StringBuffer().append(ColumnRow.valueOf(i, i_row)).append("-").append(base_row).toString());
				style2css(Style.DEFAULT_STYLE, td, BackgroundDimension.NONE, id, sessionIDInfor, req);
			}
		}
	}
	
	/**
	 * Marks every position under a cell's row and column span as used; callers check the span
	 * against the grid first, so the indexes stay in range.
	 */
	private static void fillContentTD(byte[][] fill_map, int i_row, int i_column, int row_span, int col_span) {
		for(int i = 0; i < row_span; i ++) {
			for(int j = 0; j < col_span; j ++) {
				fill_map[i_row + i][i_column + j] = 1;
			}
		}
	}
	
	/**
	 * A zero height hides the row for every browser; otherwise the double height is written as,
	 * for example, "20.0px".
	 */
	private static Tag fillBlankTR(double height) {
		Tag tr = new Tag("tr");
		if(height == 0){
			tr.css("display", "none");
		} else {
			tr.css("height", new StringBuffer().append(height).append("px").toString());
		}
		return tr;
	}
	
	/**
	 * Converts a cell style into classes and inline CSS on td: base class "fh", alignment classes,
	 * border classes, a wrapping class, font classes, background, padding and vertical text.
	 * Horizontal LEFT and vertical CENTER add no class. The dimension is passed to writeBackground
	 * to size a painted background.
	 */
	public static void style2css(Style bs, Tag td, BackgroundDimension dimension, String id, SessionIDInfor sessionIDInfor, HttpServletRequest req) {
		
		td.cls("fh");
		
		//水平对齐		
		switch (bs.getHorizontalAlignment()) {
			case SwingConstants.CENTER:
				td.cls("tac");
				break;
				
			case SwingConstants.RIGHT:
				td.cls("tar");
				break;
		}

		switch (bs.getVerticalAlignment()) {
			case SwingConstants.TOP:
				td.cls("vat");
				break;
			case SwingConstants.BOTTOM:
				td.cls("vab");
				break;
		}
		
		//边框
		border2Class(bs, td);
		
		// Text style 0 or 3 gives class "bw"; every other value gives "nw".
		if (bs.getTextStyle() == 0 || bs.getTextStyle() == 3) {
			td.cls("bw");
		} else {
			td.cls("nw");
		}
		
		//字体
		font2Class(bs.getFRFont(), td);
		writeBackground(td, bs.getBackground(), dimension, false, id, sessionIDInfor, req);
		
		//单元格内边距调整
		int pleft = bs.getPaddingLeft();
		int pright = bs.getPaddingRight();
		
		// Padding below 2 becomes a class such as "pl0" or "pl1", exactly 2 adds nothing, and
		// above 2 is inline CSS. Example: left padding 5 gives padding-left 5px; right padding
		// follows the same rule with "pr" classes.
		if (pleft < 2 ) {
			td.cls(new StringBuffer().append("pl").append(bs.getPaddingLeft()).toString());
		} else {
			if (pleft > 2) {
				td.css("padding-left", new StringBuffer().append(bs.getPaddingLeft()).append("px").toString());			
			}
	    }
		
		if (pright < 2 ) {
			td.cls(new StringBuffer().append("pr").append(bs.getPaddingRight()).toString());
		} else {
			if (pright > 2) {
				td.css("padding-right", new StringBuffer().append(bs.getPaddingRight()).append("px;").toString());			
			}
	    }
		// Vertical text value 1 switches the cell to writing-mode tb-rl and sets the direction
		// properties with it.
		if (bs.getVerticalText() == 1) {
			td.css("direction", "rtl!important");
			td.css("direction", "inherit");
			td.css("writing-mode", "tb-rl");
		}
	}
	
	/**
	 * Chooses border classes with two shortcuts: all four widths 0 gives "b0", all four 1 and
	 * black gives "b1". Otherwise each side in the order right, bottom, left, top gets "<side>1"
	 * when it is 1 and black, or a width class from IOHelper.getBorderWidth with a line class from
	 * __border2Class and either a black class or an inline color, or "<side>0" when the width is
	 * not positive. Example: a red right border of style 1 gets "brw" plus its width, "brss" and
	 * an inline border-right-color.
	 */
	public static void border2Class(Style bs, Tag td){
		if(bs.getBorderLeft() == 0 && bs.getBorderRight() == 0 && bs.getBorderTop() == 0 && bs.getBorderBottom() == 0) {
			td.cls("b0");
			return;
		}
		
		if(bs.getBorderLeft() == 1 && bs.getBorderRight() == 1 && bs.getBorderTop() == 1 && bs.getBorderBottom() == 1 && 
		   ComparatorUtils.equals(bs.getBorderLeftColor(), Color.black) && ComparatorUtils.equals(bs.getBorderRightColor(), Color.black) && 
		   ComparatorUtils.equals(bs.getBorderTopColor(), Color.black) && ComparatorUtils.equals(bs.getBorderBottomColor(), Color.black)) {
			td.cls("b1");
			return;
		}
		
		if(bs.getBorderRight() == 1 && ComparatorUtils.equals(bs.getBorderRightColor(), Color.black)) {
			td.cls("br1");
		} else {
			int curborderWidth;
			if((curborderWidth = IOHelper.getBorderWidth(bs.getBorderRight())) > 0) {
				td.cls(new StringBuffer().append("brw").append(curborderWidth).toString());
				td.cls(__border2Class(bs.getBorderRight(), "r"));
				if(ComparatorUtils.equals(bs.getBorderRightColor(), Color.black)) {
					td.cls("brcb");
				} else {
					td.css("border-right-color", Utils.javaColorToCSSColor(bs.getBorderRightColor()));
				}
			} else {
				td.cls("br0");
			}
		}
		
		if(bs.getBorderBottom() == 1 && ComparatorUtils.equals(bs.getBorderBottomColor(), Color.black)) {
			td.cls("bb1");
		} else {
			int curborderWidth;
			if((curborderWidth = IOHelper.getBorderWidth(bs.getBorderBottom())) > 0) {
				td.cls(new StringBuffer().append("bbw").append(curborderWidth).toString());
				td.cls(__border2Class(bs.getBorderBottom(), "b"));
				if(ComparatorUtils.equals(bs.getBorderBottomColor(), Color.black)) {
					td.cls("bbcb");
				} else {
					td.css("border-bottom-color", Utils.javaColorToCSSColor(bs.getBorderBottomColor()));
				}
			} else {
				td.cls("bb0");
			}
		}
		
		
		if(bs.getBorderLeft() == 1 && ComparatorUtils.equals(bs.getBorderLeftColor(), Color.black)) {
			td.cls("bl1");
		} else {
			int curborderWidth;
			if((curborderWidth = IOHelper.getBorderWidth(bs.getBorderLeft())) > 0) {
				td.cls(new StringBuffer().append("blw").append(curborderWidth).toString());
				td.cls(__border2Class(bs.getBorderLeft(), "l"));
				if(ComparatorUtils.equals(bs.getBorderLeftColor(), Color.black)) {
					td.cls("blcb");
				} else {
					td.css("border-left-color", Utils.javaColorToCSSColor(bs.getBorderLeftColor()));
				}
			} else {
				td.cls("bl0");
			}
		}
		
		
		if(bs.getBorderTop() == 1 && ComparatorUtils.equals(bs.getBorderTopColor(), Color.black)) {
			td.cls("bt1");
		} else {
			int curborderWidth;
			if((curborderWidth = IOHelper.getBorderWidth(bs.getBorderTop())) > 0) {
				td.cls(new StringBuffer().append("btw").append(curborderWidth).toString());
				td.cls(__border2Class(bs.getBorderTop(), "t"));
				if(ComparatorUtils.equals(bs.getBorderTopColor(), Color.black)) {
					td.cls("btcb");
				} else {
					td.css("border-top-color", Utils.javaColorToCSSColor(bs.getBorderTopColor()));
				}
			} else {
				td.cls("bt0");
			}
		}
	}
	
	/**
	 * Maps a border style code and a side letter to a line class: 1, 2 and 5 give "b<side>ss", 6
	 * gives "sd", 7, 9 and 11 give "sdo", and any other code falls through to "sda". Example: (6,
	 * "b") gives "bbsd".
	 */
	private static String __border2Class(int border, String type) {
		switch (border) {
			case 1:
			case 2:
			case 5:
				return new StringBuffer().append("b").append(type).append("ss").toString();
			case 6:
				return new StringBuffer().append("b").append(type).append("sd").toString();
			case 7:
			case 9:
			case 11:
				return new StringBuffer().append("b").append(type).append("sdo").toString();
			default:
		}
		return new StringBuffer().append("b").append(type).append("sda").toString();
	}
	
	/**
	 * Adds font classes: bold "fwb", italic "fsi", a family class from clsFontFamily, a size
	 * class, and for FRFont strikethrough, underline, sub or superscript and a non-black
	 * foreground as inline color. A null font adds nothing.
	 */
	private static void font2Class(Font f, Tag td){
		if(f == null) return;
		if(f.isBold()){
			td.cls("fwb");
		}
		if(f.isItalic()){
			td.cls("fsi");
		}
		String font = f.getName();
		
		// An unmapped family is written inline with its raw name; the mapped "fnss" adds neither a
		// class nor inline CSS.
		String fontCls = (String)clsFontFamily.get(font);
		if(fontCls == null) {
			td.css("font-family",  font);
		} else {
			if(!fontCls.equals("fnss")){
				td.cls(fontCls);
			}
		}
		
		
		int size = f.getSize();
		// Size 12 adds nothing, sizes 8 to 26 get a class such as "f14", and any other size is
		// inline. Example: 30 gives font-size 30px.
		if(size != 12){
			if(size >= 8 && size <= 26){
				td.cls(new StringBuffer().append("f").append(size).toString());
			} else {
			    td.css("font-size", new StringBuffer().append(f.getSize()).append("px").toString());
			}
		}
		
		if(f instanceof FRFont){
			if(((FRFont)f).isStrikethrough()){
				td.cls("tdst");
			}
			if(((FRFont)f).getUnderline() != 0){
				td.cls("tdu");
			}
			if(((FRFont)f).isSubscript() || ((FRFont)f).isSuperscript()){
				td.cls("fvsc");
			}
			Color col = ((FRFont)f).getForeground();
			if(!ComparatorUtils.equals(col, Color.black)) {
				td.css("color", Utils.javaColorToCSSColor(col));			
			}
		}
	}
	
	 /**
     * 返回注册界面.
     * 
     * @param req 请求
     * @return 返回注册界面的表单
     *
     */
	public static Tag writeRegForm(HttpServletRequest req) {
        // Builds the registration form from an in-memory worksheet: labels in column 0 of rows 0
        // to 2, parameter editors from column 1, and two buttons in row 3. It renders through
        // writeJSReport with a ParameterCellWriter and sizes the form from the sheet's column
        // widths plus 10 and row heights plus 45, stored as title, width and height attributes.
        WorkSheet foreWS = new WorkSheet();
        foreWS.setHeader(0, null);
        foreWS.setFooter(0, null);
        foreWS.setColumnWidth(0, 100);

        Tag div_pform = new Tag("form").attr("id", "fr_reg_form");
        
        // Horizontal alignment 4 equals SwingConstants.RIGHT, so labels sit against their editors;
        // alignment 0, used for the button below, equals SwingConstants.CENTER.
        Style textStyle = Style.DEFAULT_STYLE.deriveHorizontalAlignment(4).deriveFRFont(FRFont.getInstance("Dialog", Font.PLAIN, 13));
        CellElement tmpCE = new CellElement(0, 0, new StringBuffer().append(com.fr.base.Inter.getLocText("Registration-Company_Name")).append(":").toString());
        foreWS.addCellElement(tmpCE);
        tmpCE.setStyle(textStyle);

        tmpCE = new CellElement(1, 0, 4, 1, new Parameter("companyName"));
        
        foreWS.addCellElement(tmpCE);
        
        tmpCE = new CellElement(0, 1, new StringBuffer().append(com.fr.base.Inter.getLocText("Registration-Project_Name")).append(":").toString());
        foreWS.addCellElement(tmpCE);
        tmpCE.setStyle(textStyle);

        tmpCE = new CellElement(1, 1, 4, 1, new Parameter("projectName"));

        
        foreWS.addCellElement(tmpCE);
        
        tmpCE = new CellElement(0, 2, new StringBuffer().append(com.fr.base.Inter.getLocText("Registration-Concurrency")).append(":").toString());
        foreWS.addCellElement(tmpCE);
        tmpCE.setStyle(textStyle);

        Parameter connt_p = new Parameter("concurrency");
        connt_p.setType(1);
        tmpCE = new CellElement(1, 2, 4, 1, connt_p);
        
        foreWS.addCellElement(tmpCE);
        
        tmpCE = new CellElement(1, 3, new ParameterButton(com.fr.base.Inter.getLocText("Registration-Use_Authorization_File"), 0));
        tmpCE.setStyle(Style.DEFAULT_STYLE.deriveHorizontalAlignment(0));

        foreWS.addCellElement(tmpCE);

        tmpCE = new CellElement(3, 3, new ParameterButton(com.fr.base.Inter.getLocText("Reset"), 1));
        foreWS.addCellElement(tmpCE);
        
        // Null is passed for the session and ID. In ParameterCellWriter those are reached only for
        // hyperlinks, combo dictionaries, painted values and non-color backgrounds, so this form
        // must hold only plain labels, parameters and buttons.
        Tag div_report = writeJSReport(foreWS, 0, new ParameterCellWriter(null, req, null), null, null, req);
        div_pform.sub(div_report);
        
        // The size is taken after rendering from the sheet itself. Example: one 100-pixel column
        // and others summing to 300 give width 410.
        int windowWidth = ReportHelper.getColumnWidthList(foreWS).getRangeValueFromZero(foreWS.getColumnCount()) + 10;
        int windowHeight = ReportHelper.getRowHeightList(foreWS).getRangeValueFromZero(foreWS.getRowCount()) + 45;
        
        div_pform.attr("title", Inter.getLocText("Registration")).attr("width", new StringBuffer().append("").append(windowWidth).toString()).attr("height", new StringBuffer().append("").append(windowHeight).toString());
        
        return div_pform;
    }
	
	 /**
     * 搜集该报表的所有参数组件
     * 
     * @param id Session ID
     * @param rpa 参数属性
     * @param sessionIDInfor session相关信息
     * @param req 请求
     * @return 返回所有参数的表单
     * @throws Exception 
     *
     */
	public static Tag collectParameterWidget(String id, ReportParameterAttr rpa, SessionIDInfor sessionIDInfor, HttpServletRequest req) throws Exception {	
		// Builds the parameter form. Without a user-defined window, parameters are laid out at
		// most three per row, each as a label and editor pair over two columns, with 10-pixel
		// spacer rows between, followed by a query button across all used columns. With one, the
		// configured worksheet is rendered as is. Popup windows get a title and a size.
		Tag div_pform = new Tag("form").attr("id", "fr_param_form");
		
        WorkSheet foreWS;
        if (!rpa.isUserDefineWindow() || rpa.getParameterForm() == null) {
        	int column_size = 3;
	        foreWS = new WorkSheet();
	        foreWS.setHeader(0, null);
	        foreWS.setFooter(0, null);
	        
	        Style textStyle = Style.DEFAULT_STYLE.deriveHorizontalAlignment(SwingConstants.RIGHT);
	        	        
	        int row = 0;
	        int column = 0;
	        
	        List pList = sessionIDInfor.getShownParameterList();
	        int pSize = pList.size();
	        
	        // Pairs per row are the parameter count capped at 3; with no parameters it is 0 and
	        // the loop below never runs, so its division is never reached.
	        if(pSize > column_size){
	            column = column_size;
	        }else{
	            column = pSize;
	        }
	        
	        Parameter p = null;
	    	String name = null;
	        CellElement tmpCE = null;
	        for(int i = 0; i < pSize; i ++){
	            p = (Parameter)pList.get(i);
				
				// Parameter i goes to column (i % column) * 2 and row (i / column) * 2 + 1, and
				// the row above it becomes a spacer. Example: i 4 with 3 per row gives label at
				// column 2 and editor at column 3 of row 3, with row 2 set to height 10.
				int column_i = i % column * 2;
				row = i / column * 2 + 1;
				foreWS.setRowHeight(row - 1, 10);
				
				name = p.getDisplayName();
				// A blank display name falls back to the parameter's name.
				if(name == null || name.trim().length() <= 0){
					name = p.getName();
				}
	        	
	        	tmpCE = new CellElement(column_i, row, new StringBuffer().append(name).append(":").toString());
	        	tmpCE.setStyle(textStyle);
	            foreWS.addCellElement(tmpCE);
	            tmpCE = new CellElement(column_i + 1, row, p);
	            foreWS.addCellElement(tmpCE);
	        }
	        
	        // A spacer row follows the last parameter row, and the button goes one row below it.
	        foreWS.setRowHeight(row + 1, 10);
	        
	        // The query button starts at column 0, spans all 2 * column used columns and is
	        // centered.
	        tmpCE = new CellElement(0, row + 2, 2 * column, 1, new ParameterButton(Inter.getLocText("Query"), ParameterButton.QUERY_BUTTON));
	        tmpCE.setStyle(textStyle.deriveHorizontalAlignment(SwingConstants.CENTER));
	        
	        new CellElement(column + 1, row + 2, new ParameterButton("Reset", ParameterButton.RESET_BUTTON));
	        foreWS.addCellElement(tmpCE);
	        // An empty cell goes in the row below the button, and that row is set to 10 pixels.
	        tmpCE = new CellElement(0, row + 3);
	        foreWS.addCellElement(tmpCE);
	        
	        foreWS.setRowHeight(row+3, 10);
        } else {
        	foreWS = rpa.getParameterForm();
        }
        
        // The size comes from the sheet before any popup padding is added.
        int windowWidth = ReportHelper.getColumnWidthList(foreWS).getRangeValueFromZero(foreWS.getColumnCount());
        int windowHeight = ReportHelper.getRowHeightList(foreWS).getRangeValueFromZero(foreWS.getRowCount());
        
        Tag div_report = writeJSReport(foreWS, 0, new ParameterCellWriter(sessionIDInfor, req, id), id, sessionIDInfor, req);
        div_pform.sub(div_report);
        
        // Only popup windows get size and title attributes; the title is HTML-encoded and 60 and
        // 45 pixels of padding are added.
        if (rpa.getWindowPosition() == ReportParameterAttr.POPUP) {
        	windowWidth = windowWidth + 60;
        	windowHeight = windowHeight + 45;
        	div_pform.attr("title", CodeUtils.htmlEncode(rpa.getParameterWindowTitle())).attr("width", new StringBuffer().append("").append(windowWidth).toString()).attr("height", new StringBuffer().append("").append(windowHeight).toString());
        }
        
        return div_pform;
	}
	
	
	/**
	 * Answers op "dict_N" by writing dictionary N of the session identified by id. The text after
	 * the first underscore must be an integer, and a negative index writes nothing. With a "key"
	 * parameter only that key's value, or an empty string, is written. Otherwise a JSON-like array
	 * of {value:…,text:…} is written, filtered by the matching combo filter and without duplicate
	 * keys. Example: [{value:1,text:"One"},{value:"b",text:"Two"}].
	 */
	public static void dealWithDictionary(HttpServletRequest req, HttpServletResponse res, String op, String id) throws IOException {
		String[] spl = op.split("_");
		int in = Integer.parseInt(spl[1]);
		if(in < 0) {
			return;
		}
		SessionIDInfor info = (SessionIDInfor)FRCoreContext.getSessionIDMap().get(id);
		Dictionary dict = info.getDictionary(in);
		
		Calculator cal = new Calculator();
		// The calculator works against the original workbook and is recorded in the context for
		// the request; it is released at the end of the list path.
		cal.setCurrentReport(info.getOriginalWorkBook());
		FRCoreContext.recordCalculator(cal);
		
		// An unknown index becomes the empty dictionary, so the list path writes "[]".
		if(dict == null) {
			dict = Dictionary.EMPTY_DICT;
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		
		String key = WebUtils.getHTTPRequestParameter(req, "key");
		if(key != null) {
			Object v = dict.get(key);
			writer.print(v == null ? "" : v);
			writer.flush();
			writer.close();
			return;
	    }
		
		writer.print("[");
		String query = WebUtils.getHTTPRequestParameter(req, "query");
		boolean hasFirst = false;
		String filter = null;
		
		// The query is the JSON the combo sends; its "__fm__" value selects a filter, and its
		// fields become formula variables through JSONNameSpace.
		if (query != null && query.length() > 0) {
			try {
				JSONObject json  = new JSONObject(query);
				String fm = (String)json.get("__fm__");
				List ps = info.getShownParameterList();
				for (int i = 0; i < ps.size(); i++) {
					CellEditorDef def = ((Parameter)ps.get(i)).getCellEditorDef();
					// The filter is taken from the server-side definition of a shown parameter
					// whose combo uses this dictionary, matched against the sent text either raw
					// or cjk-encoded, the form ParameterCellWriter sends; if several match, the
					// last wins.
					if (def instanceof ComboBoxCellEditorDef && ComparatorUtils.equals(((ComboBoxCellEditorDef)def).getDictionary(), dict)) {
						String defFilter = ((ComboBoxCellEditorDef)def).getFilter();
						if (defFilter != null && (defFilter.equals(fm) || CodeUtils.cjkEncode(defFilter).equals(fm))) {
							filter = defFilter;
						}
					}
				}
				// A leading "=" is stripped so the filter can be evaluated as a formula.
				if(filter != null && filter.startsWith("=")) {
					filter = filter.substring(1);
				}
				cal.pushNameSpace(new JSONNameSpace(json));
			} catch (JSONException e) {
				// Malformed JSON or a missing "__fm__" is logged; the list is then written
				// unfiltered and without the query namespace.
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		    }
		}
		
		ListSet rawDataList = new ListSet();
		Object itemKey;
		Object itemData;
		for(Iterator it = dict.entrys(); it.hasNext(); ) {
			Dictionary.Entry ent = (Dictionary.Entry)it.next();
			itemKey = ent.getKey();
			itemData = ent.getValue();
			// Entries with a null key or null value are skipped.
			if(itemKey != null && itemData != null) {
				if(filter != null && cal != null) {
					// The current key is bound to the variable "$$$" so the filter formula can
					// test it.
					cal.set("$$$", itemKey);
					try {
						// Only a result equal to Boolean.FALSE drops the entry; true, null or any
						// other value keeps it, while an evaluation error drops it after logging.
						if(Boolean.FALSE.equals(cal.eval(filter))) {
						  continue;
						}
					} catch (UtilEvalError e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				    	continue;
			        }
				}
			
				// ListSet.add returns false for a key already written, so each key appears once,
				// with the value of its first entry.
				if(!rawDataList.add(itemKey)) continue;
				
				if(hasFirst) {
					writer.print(",");
				} else {
					hasFirst = true;
				}
				writer.print("{value:");
				if(itemKey instanceof Number) {
					try {
						// Numbers are written bare through org.json's formatting, which throws for
						// non-finite values; those are written as 0. Other keys are written as
						// quoted JSON strings.
						writer.print(JSONObject.numberToString((Number)itemKey));
					} catch (JSONException e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
						writer.print("0");
					}
				} else {
					writer.print(JSONObject.quote(itemKey.toString()));
				}
				writer.print(",");
				writer.print("text:");
				if(itemData instanceof Number) {
					try {
						writer.print(JSONObject.numberToString((Number)itemData));
					} catch (JSONException e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
						writer.print("0");
					}
				} else {
					writer.print(JSONObject.quote(itemData.toString()));
				}
				writer.print("}");
			}
		}
		
		writer.print("]");
		writer.flush();
		writer.close();
		FRCoreContext.releaseCalculator();
	}
	
	/**
	 * Writes one stylesheet link per configured CSS import, replacing every "#(servletURL)" with
	 * context. Example: "#(servletURL)/a.css" with context "/rs" gives href "/rs/a.css".
	 */
	public static String writeCssLink(SessionIDInfor sessionInfor, String context) {
		ReportWebAttr rwa = sessionInfor.getReportWebAttr();
		StringBuffer returnTag = new StringBuffer("");
		
		for(int i = 0; i < rwa.getCssListSize(); i ++){
			returnTag.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
            String cssPath = rwa.getCssImport(i);
            cssPath = Utils.replaceAllString(cssPath, "#(servletURL)", context);
            returnTag.append(cssPath).append("\"></link>").append("\n");
		}
		
		return returnTag.toString();
	}
	
	/**
	 * Same as writeCssLink, but writes script tags for the configured script imports.
	 */
	public static String writeJsLink(SessionIDInfor sessionInfor, String context) {
		ReportWebAttr rwa = sessionInfor.getReportWebAttr();
		StringBuffer returnTag = new StringBuffer("");
		
		for(int i = 0; i < rwa.getJSListSize(); i ++){
			returnTag.append("<script type=\"text/javascript\" src=\"");
            String jsPath = rwa.getJsImport(i);
            jsPath = Utils.replaceAllString(jsPath, "#(servletURL)", context);
            returnTag.append(jsPath).append("\"></script>").append("\n");
		}
		
		return returnTag.toString();
	}
	
	/*
     * 参数界面Html输出类
     * 
     */
    private static class ParameterCellWriter implements CellHtmlWriter {
    	/**
    	 * The request supplies the server URL for dictionary links and painted images.
    	 */
    	private HttpServletRequest req;
    	/**
    	 * May be null, as writeRegForm passes it; it is reached for hyperlinks, dictionary
    	 * indexes, painted values and backgrounds.
    	 */
    	private SessionIDInfor sessionIDInfor;
    	/**
    	 * The session ID written into dictionary and image URLs; may be null as well.
    	 */
    	private String id;
    	
    	private Calculator cal = null;
    	public ParameterCellWriter(SessionIDInfor sessionIDInfor, HttpServletRequest req, String id) {
    		this.sessionIDInfor = sessionIDInfor;
    		this.req = req;
    		this.id = id;
    	}
    	
    	/**
    	 * Builds one parameter-form TD: span attributes, a tooltip, an optional hyperlink span,
    	 * then content by value type (a ParameterButton or Parameter becomes a div whose "config"
    	 * attribute holds a script object literal, a Painter or Image is painted, other values
    	 * become encoded text) and finally the CSS from the cell style.
    	 */
    	public Tag cell2Tag(CellElement fce, Report r) {
    		Tag td = new Tag("td");
    		
	        if (fce.getColumnSpan() > 1) {
	        	td.attr("colSpan", new StringBuffer().append(fce.getColumnSpan()).append("").toString());
	        }
	        if (fce.getRowSpan() > 1) {
	        	td.attr("rowSpan", new StringBuffer().append(fce.getRowSpan()).append("").toString());
	        }
	        
	        int height = 0;
	        // Cell height sums the spanned rows. Example: row span 2 over heights 20 and 25 gives
	        // 45.
	        for(int i = fce.getRow(), len = fce.getRow() + fce.getRowSpan(); i < len; i ++) {
	        	height += r.getRowHeight(i);
	        }
	        // A cell of zero height gets only border attributes and its spans, with no content or
	        // style.
	        if(height == 0){
	        	td.attr("border-right", "1px solid #C0C0C0");
	        	td.attr("border-left", "1px solid #C0C0C0");
	            return td;
	        }

	        int width = 0;
	        for(int i = fce.getColumn(), len = fce.getColumn() + fce.getColumnSpan(); i < len; i ++) {
	        	width += r.getColumnWidth(i);
	        }
	        
	        CellGUIAttr cga = fce.getCellGUIAttr();
	        if (cga == null) {
	        	cga = CellGUIAttr.DEFAULT_CELLGUIATTR;
	        }

	        String tip = cga.getTooltipText();
	        if (tip != null) {        	
	        	// The tooltip is HTML-encoded and wrapped in line-feed character references.
	        	td.attr("title", new StringBuffer().append("&#10;").append(CodeUtils.htmlEncode(tip)).append("&#10;").toString());
	        }
	        
	        String context = WebUtils.createHttpURL(this.req);
	        
	        Tag div_wrapper = td;
	        NameJavaScriptGroup nhjsg = fce.getNameHyperlinkGroup();
	        if (nhjsg != null && nhjsg.size() > 0) {
	        	Tag spn_lnk = new Tag("span");
	        	spn_lnk.css("cursor", "pointer");
	        	spn_lnk.attr("onclick", new StringBuffer().append("FR.doHyperlink(event ||window.event,").append(writeJSLinkContent(nhjsg, req, sessionIDInfor).toString()).append(")").toString());
	        	td.sub(spn_lnk);
	        	div_wrapper = spn_lnk;
	    	}
   
            Object value = fce.getValue();
            if (value instanceof Formula) {
            	value = ((Formula)value).getResult();
            }
	           
            boolean isImage = false;
            if (value instanceof ParameterButton) {
            	ParameterButton pb = (ParameterButton)value;

            	Tag div_pb = new Tag("div");
            	div_wrapper.sub(div_pb);

            	// LEFT and RIGHT map to those alignments; every other value centers the button.
            	int hgl = fce.getStyle().getHorizontalAlignment();         
	      	  	String align = "center";
	      	  	if(hgl == SwingConstants.LEFT){
	      	  		align = "left";
	      	  	}else if(hgl == SwingConstants.RIGHT){
	      	  		align = "right";
	      	  	}
	      	  	div_pb.attr("align", align);
            	
            	// Example config: {type:'button',text:"Query",pbType:0,width:160,height:22}; the
            	// name is HTML-encoded and then JSON-quoted, and the size is the cell's.
            	StringBuffer sb = new StringBuffer("{");
            	sb.append("type:'button',");
	        	sb.append("text:").append(JSONObject.quote(CodeUtils.htmlEncode(pb.getName()))).append(",");
	        	sb.append("pbType:").append(pb.getType()).append(",");
            	sb.append("width:").append(width).append(",");
            	sb.append("height:").append(height).append("");
            	sb.append("}");
            	div_pb.attr("config", sb.toString());
            } else if (value instanceof Parameter) {
            	Parameter p = (Parameter)value;
            	CellEditorDef cellEditor = p.getCellEditorDef();
            	// A parameter without an editor is shown as a default text editor.
            	if (cellEditor == null) {
            		cellEditor = new TextCellEditorDef();
            	}

            	String pname = p.getName();
            	Object pvalue = p.getValue();
            	// A null value is sent as an empty string.
            	if (pvalue == null) {
            		pvalue = "";
            	}
            	
            	Tag div_pb = new Tag("div");
            	div_wrapper.sub(div_pb);
            	        	
            	StringBuffer sb = new StringBuffer("{");
	        	sb.append("name:").append(JSONObject.quote(pname)).append(",");
	        	if (cellEditor instanceof DateCellEditorDef) {
	        		String formatText = ((DateCellEditorDef)cellEditor).getFormatText();
	                SimpleDateFormat sdf = new SimpleDateFormat(formatText);
					String vstring;
					// A date editor formats the value with its own pattern only when the parameter
					// type is 5 and the value is a Date; otherwise the value's text is sent.
					if (p.getType() == 5 && pvalue instanceof Date) {
						vstring = sdf.format((Date)pvalue);
					} else {
						vstring = pvalue.toString();
					}
					sb.append("value:").append(JSONObject.quote(vstring)).append(",");
				} else {
					sb.append("value:").append(JSONObject.quote(pvalue.toString())).append(",");
				}
	        	
            	sb.append("width:").append(width).append(",");
            	sb.append("height:").append(height).append(",");

            	// Every editor must extend AbstractCellEditorDef, including the default created
            	// above.
            	sb.append("allowBlank:").append(((AbstractCellEditorDef)cellEditor).isAllowBlank()).append(",");
            	
            	if (cellEditor instanceof TextCellEditorDef) {
            		TextCellEditorDef textCellEditorDef = (TextCellEditorDef)cellEditor;
            		sb.append("type:'text',");
            		// Text and number editors always send -1 for both length limits.
            		sb.append("minLength:").append("-1").append(",");
                	sb.append("maxLength:").append("-1").append(",");
                	sb.append("multiline:").append(textCellEditorDef.isMultiLine()).append(",");
                	sb.append("regex:").append(JSONObject.quote(textCellEditorDef.getRegex())).append(",");
                	sb.append("errorMsg:").append(JSONObject.quote(CodeUtils.htmlEncode(textCellEditorDef.getErrorMessage())));
				} else if (cellEditor instanceof NumberCellEditorDef) {
            		NumberCellEditorDef numberCellEditorDef = (NumberCellEditorDef)cellEditor;
            		sb.append("type:'number',");
                	sb.append("minLength:").append("-1").append(",");
                	sb.append("maxLength:").append("-1").append(",");
                	sb.append("minValue:").append(numberCellEditorDef.getMinValue()).append(",");
                	sb.append("maxValue:").append(numberCellEditorDef.getMaxValue()).append(",");
                	sb.append("maxIntLength:").append(numberCellEditorDef.getMaxIntegerLength()).append(",");
                	sb.append("maxDecLength:").append(numberCellEditorDef.getMaxDecimalLength()).append(",");
                	sb.append("allowDecimals:").append(numberCellEditorDef.isAllowDecimals()).append(",");
                	sb.append("allowNegative:").append(numberCellEditorDef.isAllowNegative()).append("");
				} else if (cellEditor instanceof ComboBoxCellEditorDef) {
					ComboBoxCellEditorDef def = (ComboBoxCellEditorDef)cellEditor;
					// CheckBoxCellEditorDef is handled inside the combo branch and tested first,
					// so check boxes get type 'checkbox' and plain combos 'combo'.
					if (cellEditor instanceof CheckBoxCellEditorDef) {
						sb.append("type:'checkbox',");
					} else {
						sb.append("type:'combo',");
					}
                	
                	sb.append("editable:false,");                	
                	sb.append("autoMode:true");
                	
                	
                	String filter = def.getFilter();
                	if (filter != null && filter.trim().length() > 0) {
                		sb.append(",");
	                	// The filter is sent cjk-encoded as "__fm__", the form dealWithDictionary
	                	// compares against when it looks up the filter.
	                	sb.append("allQuery : {__fm__:").append(JSONObject.quote(CodeUtils.cjkEncode(def.getFilter()))).append("}");
					}
                	Dictionary dict = def.getDictionary();
                	if (dict != null) {
                		sb.append(",");
                		sb.append("mode: 'remote',");
                		// A dictionary gives a remote combo whose URL carries the session ID and
                		// "op=dict_<index>", the index the session assigns to this dictionary and
                		// that dealWithDictionary parses. Example: index 2 gives "&op=dict_2".
                		sb.append("url:'").append(context).append("?sessionID=").append(id).append("").append("&op=dict_").append(sessionIDInfor.getDictionaryIndex(dict, true)).append("'");
					}
                	
				} else if (cellEditor instanceof DateCellEditorDef) {
					DateCellEditorDef def = (DateCellEditorDef)cellEditor;
					sb.append("type:'datetime',");
					String formatText = def.getFormatText();
					sb.append("format:").append(JSONObject.quote(formatText)).append("");
				} else if (cellEditor instanceof FileCellEditorDef) {
				}

            	sb.append("}");
            	div_pb.attr("config", sb.toString());
            } else if (value instanceof Painter || value instanceof Image) {
            	// Painted values are written into the wrapper at the cell's full size.
            	writeCellElementImageValue(div_wrapper, fce, width, height, req, sessionIDInfor, id);
            	isImage = true;
            } else if (value != null) {
            	div_wrapper.sub(new TextHtml(CodeUtils.htmlEncode(PaintUtils.valueToText(value, fce.getStyle().getFormat()))));
            }
            
            Style style = fce.getStyle();
            if (isImage || value instanceof Parameter) {
            	// Image and parameter cells drop padding and vertical text and align left; other
            	// cells keep their style as is.
            	style = style.derivePadding(0, 0).deriveVerticalText(0).deriveHorizontalAlignment(SwingConstants.LEFT);
            } 
            // The background is sized from the cell and the report, so a painted background covers
            // the whole cell.
            style2css(style, td, new CellBackgroundDimension(fce, r), id, sessionIDInfor, req);
            return td;
	    }
    }
    
    /**
     * Resolves formula variables from the query JSON: a ColumnRowRange name is used as its text,
     * an exact key is tried first, then the first key equal ignoring case, and if neither yields a
     * value the lookup falls back to the base namespace. Example: query {"Area":"East"} and
     * variable "area" fails exactly, then matches "Area" and returns "East".
     */
    private static class JSONNameSpace extends AbstractNameSpace {
    	private JSONObject jo;
    	
    	JSONNameSpace (JSONObject jo) {
    		this.jo = jo;
    	}
		
		public Object getVariable(Object name, Calculator c) {
			Object res = null;
			
			if (name instanceof ColumnRowRange) {
				name = ((ColumnRowRange)name).toString();
			}
			
			String vname = (name instanceof String) ? (String)name : null;
			try {
				// A missing key makes org.json throw instead of returning null; the exception is
				// ignored so the case-insensitive search runs.
				res = jo.get(vname);
			}catch (JSONException e) {
				//doNothing
			}
			
			if (res == null) {
				String key;
				for (Iterator it = jo.keys(); it.hasNext();) {
					key = (String)it.next();
					if (vname.equalsIgnoreCase(key)) {
						try {
							res = jo.get(key);
						} catch (JSONException e) {
							//doNothing
						}
						break;
					}
				}
			}
			
			return res == null ? super.getVariable(name, c) : res;
		}
    }
}
