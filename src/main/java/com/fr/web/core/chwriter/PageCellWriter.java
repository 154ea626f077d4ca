/*
 * Renders one report cell as an HTML td tree for paged web output. cell2Tag adds up the spanned
 * row heights and column widths from the report. It then builds td, an optional clickable span, a
 * div of class fx, and a one-cell table whose inner td holds the value as an image, a nested
 * sub-report or encoded text. Borders and background go on the outer td, and the other style
 * properties become CSS on the inner td. The request, session info and session id kept at
 * construction are passed to every HTMLWriterUtils call and to the writer made for sub-reports.
 */
package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.io.core.IOHelper;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.util.Utils;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.awt.Image;
import java.sql.Blob;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class PageCellWriter implements CellHtmlWriter {

	private HttpServletRequest req;

	private SessionIDInfor sessionIDInfor;

	private String sessionID;

	/**
	 * Only stores the three values for later use in cell2Tag; nothing is computed here.
	 */
	public PageCellWriter(SessionIDInfor sessionIDInfor, HttpServletRequest req, String sessionID) {

		this.sessionIDInfor = sessionIDInfor;
		this.req = req;
		this.sessionID = sessionID;

	}

	/**
	 * 转为Tag.
	 * @param cellEle 单元格.
	 * @param report 报表
	 * @return Tag
	 */
	public Tag cell2Tag(CellElement cellEle, Report report) {
		Tag td = new Tag("td");
		if (cellEle.getColumnSpan() > 1) {
			// The span is written only when greater than one, so a single cell gets no colSpan or
			// rowSpan attribute; appending "" just turns the int into a string.
			td.attr( "colSpan", new StringBuffer().append(cellEle.getColumnSpan()).append("").toString());
		}

		if (cellEle.getRowSpan() > 1) {
			td.attr( "rowSpan", new StringBuffer().append(cellEle.getRowSpan()).append("").toString());
		}

		int h = 0;

		// Height is the sum of the rows the cell covers; for example, row 3 with rowSpan 2 adds
		// the heights of rows 3 and 4.
		for (int i = cellEle.getRow(), len = cellEle.getRow() + cellEle.getRowSpan(); i < len; i++) {
			h += report.getRowHeight(i);
		}
		// When every spanned row has zero height, the td is hidden and returned with only its span
		// attributes, with no tooltip, link, content or style.
		if (h == 0) {
			td.css( "display", "none");
			return td;
		}
		//处理提示.
		CellGUIAttr cellGUIAttr = cellEle.getCellGUIAttr();
		// A missing GUI attribute falls back to the shared default, so the later isShowAsImage
		// calls need no null check.
		if (cellGUIAttr == null) {
			cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
		}

		String tooltip = cellGUIAttr.getTooltipText();
		if (tooltip != null) {
			// The tooltip is HTML-encoded and wrapped in &#10; entities, giving a line break
			// before and after it in the title.
			td.attr("title", new StringBuffer().append("&#10;").append(CodeUtils.htmlEncode(tooltip)).append("&#10;").toString());
		}

		//父节点.
		Tag ptag = td;

		// With a non-empty hyperlink group, content is nested in a clickable span instead of
		// directly in the td, and ptag tracks which of the two receives the content div.
		NameJavaScriptGroup hyperlinkGroup = cellEle.getNameHyperlinkGroup();
		if (hyperlinkGroup != null && hyperlinkGroup.size() > 0) {
			//超链Tag.
			Tag hyperLink = new Tag( "span");
			hyperLink.css( "cursor", "pointer");
			hyperLink.attr( "onclick", new StringBuffer().append("FR.doHyperlink(event||window.event,").append(HTMLWriterUtils.writeJSLinkContent(
					hyperlinkGroup, req, sessionIDInfor)).append(")").toString());

			System.out.println(new StringBuffer().append("doHyperlink(event||window.event,").append(HTMLWriterUtils.writeJSLinkContent(
					hyperlinkGroup, req, sessionIDInfor)).append(")").toString());
			td.sub(hyperLink);
			ptag = hyperLink;

		}

		// This tests the raw attribute, not the defaulted one, so a cell with no GUI attribute
		// counts as visible; an invisible cell keeps its span, tooltip and link span but gets no
		// content or style.
		if (cellEle.getCellGUIAttr() != null && !cellEle.getCellGUIAttr().isVisible()) {
			return td;
		}

		int w = 0;
		// Width is summed over the spanned columns in the same way as height.
		for (int i = cellEle.getColumn(), len = cellEle.getColumn() + cellEle.getColumnSpan(); i < len; i++) {
			w += report.getColumnWidth(i);
		}

		//去掉上下边框后的内容高度.
		int contentH = h -
			IOHelper.getBorderWidth(cellEle.getStyle().getBorderTop());
		// Content height is the spanned height minus the top and bottom border widths; for
		// example, 20px of rows with 1px borders gives 18.
		contentH -= IOHelper.getBorderWidth(cellEle.getStyle().getBorderBottom());

		// The div height is clamped at zero when the borders are taller than the rows, while the
		// inner td below takes contentH unclamped.
		Tag fx = new Tag("div").cls("fx").css( "height",
				new StringBuffer().append(contentH > 0 ? contentH : 0).append("px").toString());
		ptag.sub(fx);

		Tag innerTd = new Tag("td").css( "height", contentH + "px");
		innerTd.css( "width", new StringBuffer().append(w).append("px").toString());
		Tag tblTag = new Tag("table").sub(new Tag("tbody").sub(new Tag("tr").sub(innerTd)));
		fx.sub(tblTag);

		//单元格写值.
		Object value = cellEle.getValue();
		// A formula cell shows its computed result rather than the formula object.
		if (value instanceof Formula) {
			value = ((Formula)value).getResult();
		}

		// Blob data is read as an image when show-as-image is set, and as text otherwise; if
		// reading fails, a warning is logged and value stays the Blob.
		if (value instanceof Blob) {
			Blob blob = (Blob)value;

			if (cellGUIAttr.isShowAsImage()) {
				try {
					value = BaseUtils.readImage(blob.getBinaryStream());
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			} else {
				try {
					value = Utils.inputStreamToString(blob.getBinaryStream());
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}

		Style style = cellEle.getStyle();
		//Painter等.
		boolean isPicture = false;
		// The image path is taken for painters and images, and for any value at all when
		// show-as-image is set; the helper fills innerTd using the w by contentH content box.
		if ((value instanceof Painter) || (value instanceof Image) || (cellGUIAttr.isShowAsImage())) {
			HTMLWriterUtils.writeCellElementImageValue(innerTd, cellEle, w, contentH, req, sessionIDInfor, sessionID);
			isPicture = true;
		}
		//子报表
		else if (value instanceof SubReport) {
			innerTd.css( "vertical-align", "top").css( "padding", "0px");

			// A sub-report with no packaged report leaves the inner td empty; otherwise the nested
			// report is rendered with a new PageCellWriter that shares this writer's session data.
			if (((SubReport)value).getPackee() != null) {
				innerTd.sub(HTMLWriterUtils.writeJSReport(((SubReport)value).getPackee(), -1, new PageCellWriter(
						sessionIDInfor, req, sessionID), sessionID, sessionIDInfor, req));
			}

			//其它
		} else if (value != null) {
			// The value is formatted with the cell's format, the style is adapted to the w by
			// contentH box and this text, and the text is HTML-encoded before it is inserted.
			String text = PaintUtils.valueToText(value, cellEle.getStyle().getFormat());
			style = PaintUtils.modCellStyleString(w, contentH, text, style);
			innerTd.sub(new TextHtml(CodeUtils.htmlEncode(text)));
		}

		// Pictures drop padding and vertical text so the image fills the content box.
		if (isPicture) {
			style = style.derivePadding(0, 0).deriveVerticalText(0);
		}

		//边框.
		HTMLWriterUtils.border2Class(style, td);

		//背景. 
		ReportBackgroundDimension reportBackgroundDimension = new ReportBackgroundDimension(w, h);
		// The background is sized to the full w by h of the cell, borders included, and is
		// attached to the outer td.
		HTMLWriterUtils.writeBackground(td, style.getBackground(), reportBackgroundDimension, false, sessionID,
				sessionIDInfor, req);

		//处理属性.
		HTMLWriterUtils.style2css(style.deriveBorderBackgroundNone(), innerTd, reportBackgroundDimension, sessionID,
				sessionIDInfor, req);

		return td;
	}
}
