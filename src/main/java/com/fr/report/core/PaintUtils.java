/*
 * Paints report cells and floating elements onto a Graphics2D, always in the order background,
 * content, border, so borders lie over content and content over background. Content is dispatched
 * by type: Painter, Image and SubReport paint themselves, and anything else becomes text through
 * valueToText and is laid out and drawn by paintCellStyleString. Line breaking is done by
 * getLineTextList, or by getLineTextList_Vertical for vertical text, and text styles 2 and 3 step
 * the font size one point at a time between 1 and 100 to fit the cell's width or height.
 * modCellStyleString does that same sizing without drawing. The static fontAttributeMapCache and
 * tempRectangle2D are shared by every call, and the Rectangle-based overloads translate and clip
 * the Graphics2D and undo it before returning.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.data.condition.ListCondition;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.barcode.BarCodeUtils;
import com.fr.report.core.barcode.BarcodeException;
import com.fr.report.core.barcode.BarcodeImpl;
import com.fr.report.script.core.FunctionHelper;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class PaintUtils {

	private PaintUtils() {

	}


	/**
	 * Leg length, in pixels, of the corner triangles drawn by paintGridCellContent;
	 * getLineTextList_Vertical also compares character widths against it.
	 */
	public static final int	Cell_Mark_Size	= 6;
	/**
	 * Top-left mark, drawn first when the cell has a non-empty highlight group.
	 */
	public static final Color Cell_HightLight_Mark_Color = Color.RED;
	/**
	 * Top-left mark for a non-null present setting, shifted right when the highlight mark is also
	 * drawn.
	 */
	public static final Color Cell_Present_Mark_Color = Color.CYAN;
	/**
	 * Top-right mark for any of the four page-break flags.
	 */
	public static final Color Cell_Pagination_Mark_Color = Color.GREEN;
	/**
	 * Bottom-left mark for cells with an editor definition.
	 */
	public static final Color Cell_Write_Mark_Color = Color.BLUE;
	/**
	 * Bottom-right mark for data columns that carry a filter condition.
	 */
	public static final Color Cell_ConditionFilter_Mark_Color = Color.ORANGE;
	
	/**
	 * Keyed by Font, holding the map from font.getAttributes(); createFontAttributeMap hands back
	 * the cached map itself, so entries a caller puts into it stay there for later callers of the
	 * same font.
	 */
	private static Hashtable fontAttributeMapCache = new Hashtable();//font与attribute的map缓存.


	/**
	 * 无论单元格实际类型,显示字符串.
	 *
	 */
	public static void paintCellElement(Graphics2D g2d, CellElement ce, int maxW, int maxH){

		//paint background
		paintBackground(g2d, ce.getStyle(), maxW, maxH);

		// Drawn between background and border so the border lines are painted last and cover the
		// edges of the content.
		paintContent(g2d, ce.getValue(), ce.getStyle(), maxW, maxH);

		//paint border
		paintBorder(g2d, ce.getStyle(), maxW, maxH);
	}

	/**
	 * 在grid中单元格采用此方法的意义就是可以画高亮,分页,图片等标签.
	 *
	 */
	public static void paintGridCellContent(Graphics2D g2d, CellElement ce, int maxW, int maxH) {
		//paint background
		paintBackground(g2d, ce.getStyle(), maxW, maxH);

		// markCount counts the top-left marks already drawn, so each next one is moved right by
		// markSize; with both highlight and present marks the first covers x 0..6 and the second x
		// 6..12.
		int markSize = Cell_Mark_Size;
		int markCount = 0;
		//注意GeneralPath中没有moveTo和lineTo,得到的不是三角形而是窗子图.
		//高亮标签
		if (ce.getHighlightGroup() != null && ce.getHighlightGroup().size() > 0) {
			// The current paint is saved and put back after filling, so the text drawing later in
			// this method is not tinted by the mark colour.
			Paint p = g2d.getPaint();
			g2d.setPaint(Cell_HightLight_Mark_Color);
			// Triangle with corners (0,0), (0,6) and (6,0); filling closes the open path back to
			// its start.
			GeneralPath lt_triangle = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			lt_triangle.moveTo(0, 0);
			lt_triangle.lineTo(0, markSize);
			lt_triangle.lineTo(markSize, 0);
			GraphHelper.fill(g2d, lt_triangle);
			g2d.setPaint(p);

			markCount++;
		}

		//存在
		if (ce.getPresent() != null) {
			Paint p = g2d.getPaint();
			g2d.setPaint(Cell_Present_Mark_Color);
			GeneralPath lt_triangle = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			// Same triangle shifted by markCount * markSize, so it sits next to the highlight mark
			// when that one was drawn.
			lt_triangle.moveTo(0 + markCount * markSize, 0);
			lt_triangle.lineTo(0 + markCount * markSize, markSize);
			lt_triangle.lineTo(markSize + markCount * markSize, 0);
			GraphHelper.fill(g2d, lt_triangle);
			g2d.setPaint(p);

			markCount++;
		}

		// 右上角标签
		// 分页
		if (ce.getCellPageAttr() != null && 
				(ce.getCellPageAttr().isPageAfterColumn() || 
						ce.getCellPageAttr().isPageBeforeColumn() ||
						ce.getCellPageAttr().isPageAfterRow() || 
						ce.getCellPageAttr().isPageBeforeRow())) {
			Paint p = g2d.getPaint();
			g2d.setPaint(Cell_Pagination_Mark_Color);
			GeneralPath lt_triangle = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			// Right-angled triangle hugging the top-right corner: (maxW,0), (maxW,6), (maxW-6,0).
			lt_triangle.moveTo(maxW, 0);
			lt_triangle.lineTo(maxW, markSize);
			lt_triangle.lineTo(maxW - markSize, 0);
			GraphHelper.fill(g2d, lt_triangle);
			g2d.setPaint(p);
		}

		// 填报
		if (ce.getCellEditorDef() != null) {
			Paint p = g2d.getPaint();
			g2d.setPaint(Cell_Write_Mark_Color);
			GeneralPath lt_triangle = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			// Legs here are markSize + 1, i.e. 7 pixels, anchored at the bottom-left corner
			// (0,maxH).
			lt_triangle.moveTo(0, maxH);
			lt_triangle.lineTo(markSize + 1, maxH);
			lt_triangle.lineTo(0, maxH - 1 - markSize);
			GraphHelper.fill(g2d, lt_triangle);
			g2d.setPaint(p);
		}

		// With no value, only the marks above are drawn; the filter mark and the content are
		// skipped, and this method paints no border in any case.
		if (ce.getValue() == null)
			return;

		//条件过滤标签: 数据列的条件不为null, 且不是关联条件个数为0的ListCondition
		if (ce.getValue() instanceof DSColumn &&
				((DSColumn) ce.getValue()).getCondition() != null &&
				(!(((DSColumn) ce.getValue()).getCondition() instanceof ListCondition) ||
						(((ListCondition) ((DSColumn) ce.getValue()).getCondition()).getJoinConditionCount() != 0))) {
			// The filter mark appears when the condition is non-null and is either not a
			// ListCondition or a ListCondition with at least one join condition.
			Paint p = g2d.getPaint();
			g2d.setPaint(Cell_ConditionFilter_Mark_Color);
			GeneralPath lt_triangle = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			lt_triangle.moveTo(maxW, maxH);
			lt_triangle.lineTo(maxW - 1 - markSize, maxH);
			lt_triangle.lineTo(maxW, maxH - 1 - markSize);
			GraphHelper.fill(g2d, lt_triangle);
			g2d.setPaint(p);
		}

		//paint content
		Object content = ce.getValue();
		Style style = ce.getStyle();
		// An uploaded image is painted through its Image; a Formula is not unwrapped here but is
		// resolved later inside valueToText.
		if (content instanceof UploadedImage) {
			content = ((UploadedImage) content).getImage();
		}

		if (content instanceof Painter) {
			((Painter) content).paint(g2d, maxW, maxH, style);
		} else if (content instanceof Image) {
			Image img = (Image) content;
			GraphHelper.paintImage(g2d, maxW, maxH, img, style, style.getImageLayout(), maxW, maxH);
		} else if (content instanceof SubReport) {
			((SubReport) content).paint(g2d, maxW, maxH);
		} else {
			// Null content never reaches here because of the early return above, so str is the
			// formatted text of the value or formula result.
			String str = valueToText(content, style.getFormat());

			CellExpandAttr cea = ce.getCellExpandAttr();
			if (cea != null) {
				// Direction 0 prefixes a down arrow and 1 a right arrow; any other direction
				// leaves the text unchanged. paintCellStyleString switches to the Dialog font for
				// text that starts with these arrows in an English locale.
				if (cea.getDirection() == 0) {
					str = '\u2193' + str;
				} else if (cea.getDirection() == 1) {
					str = '\u2192' + str;
				}
			}

			BarcodeAttr bra = CellUtils.getBarcodeAttr(ce);

			if (bra != null && str.matches("\\d+")) {
				paintBarcode(g2d, maxW, maxH, str, style, bra);
			} else {
				// paintCellStyleString may return a style whose font was resized for text styles 2
				// and 3, and that style is written back into the cell so later measurement and
				// painting use the fitted font.
				ce.setStyle(paintCellStyleString(g2d, maxW, maxH, str, style));
			}
		}
	}


	/**
	 * 悬浮单元格背景和边框的绘制比较特殊，它的背景参照是整个报表界面，所以于普通单元格的绘制不大一样。
	 *
	 */
	public static void paintFloatElement(Graphics2D g2d, FloatElement fb, int maxW, int maxH) {
		// Same background-content-border sequence as for a grid cell, over a box of maxW by maxH
		// at the current origin.
		paintBackground(g2d, fb.getStyle(), maxW, maxH);

		//paint content
		paintContent(g2d, fb.getValue(), fb.getStyle(), maxW, maxH);

		//paint border
		paintBorder(g2d, fb.getStyle(), maxW, maxH);
	}

	/**
	 * draw_rect places the element and clip_rect is taken relative to it, as the three Rectangle
	 * overloads below all offset clip_rect by draw_rect's origin.
	 */
	public static void paintFloatElement(Graphics2D g2d, FloatElement fb, Rectangle draw_rect, Rectangle clip_rect){
		//paint background
		paintBackground(g2d, fb.getStyle(), draw_rect, clip_rect);

		//paint content
		paintContent(g2d, fb.getValue(), fb.getStyle(), draw_rect, clip_rect);

		//paint border
		paintBorder(g2d, fb.getStyle(), draw_rect, clip_rect);
	}

	/**
	 * 绘制内容
	 */
	public static void paintContent(Graphics2D g2d, Object value, Style style, int maxW, int maxH){
		// Null value draws nothing; a null style falls back to Style.DEFAULT_STYLE so formatting
		// and alignment still have values.
		Object content = value;
		if(content == null){
			return;
		}

		Style nowStyle = style;
		if (nowStyle == null) {
			nowStyle = Style.DEFAULT_STYLE;
		}

		// A Formula is replaced by its result before dispatch; a null result then becomes "" in
		// valueToText and paintCellStyleString draws nothing for it.
		if (content instanceof Formula) {
			content = ((Formula) content).getResult();
		}

		if (content instanceof UploadedImage) {
			content = ((UploadedImage) content).getImage();
		}

		// Order of checks decides how a value that is several of these types is drawn: Painter
		// wins over Image, Image over SubReport.
		if (content instanceof Painter) {
			((Painter) content).paint(g2d, maxW, maxH, nowStyle);
		} else if (content instanceof Image) {
			Image img = (Image) content;
			GraphHelper.paintImage(g2d, maxW, maxH, img, nowStyle, nowStyle.getImageLayout(), maxW, maxH);
		} else if (content instanceof SubReport) {
			((SubReport) content).paint(g2d, maxW, maxH);
		} else {
			String str = valueToText(content, nowStyle.getFormat());
			paintCellStyleString(g2d, maxW, maxH, str, nowStyle);
		}
	}

	/**
	 * Same type dispatch as the int version, but drawn at draw_rect's position and limited to
	 * clip_rect, which is interpreted in draw_rect's coordinate space.
	 */
	public static void paintContent(Graphics2D g2d, Object value, Style style, Rectangle draw_rect, Rectangle clip_rect){
		Object content = value;
		if (content == null) {
			return;
		}
		Style nowStyle = style;
		if (nowStyle == null) {
			nowStyle = Style.DEFAULT_STYLE;
		}
		if (content instanceof Formula) {
			content = ((Formula) content).getResult();
		}
		if (content instanceof UploadedImage) {
			content = ((UploadedImage) content).getImage();
		}

		// The old clip is kept because g2d.clip only narrows the current clip; setClip at the end
		// restores it, and the reverse translate restores the origin.
		Shape oldClip = g2d.getClip();
		g2d.translate(draw_rect.getX(), draw_rect.getY());
		g2d.clip(clip_rect);

		if (content instanceof Painter) {
			((Painter) content).paint(g2d, draw_rect.getWidth(), draw_rect.getHeight(), nowStyle);
		} else if (content instanceof SubReport) {
			((SubReport) content).paint(g2d, draw_rect.getWidth(), draw_rect.getHeight());
		} else if (content instanceof Image) {
			Image img = (Image) content;
			// Width and height are truncated to int for the image painter, so fractional sizes
			// lose their fraction.
			GraphHelper.paintImage(g2d, (int)draw_rect.getWidth(), (int)draw_rect.getHeight(), img, nowStyle, nowStyle.getImageLayout(), (int)draw_rect.getWidth(), (int)draw_rect.getHeight());
		} else {
			String str = valueToText(content, nowStyle.getFormat());
			paintCellStyleString(g2d, draw_rect.width, draw_rect.height, str, nowStyle);
		}

		g2d.translate(-draw_rect.getX(), -draw_rect.getY());
		g2d.setClip(oldClip);
	}

	/**
	 * Reused by the double-based paintBackground instead of allocating a rectangle per call; each
	 * call resets it just before handing it to Background.paint.
	 */
	private static Rectangle2D tempRectangle2D = new Rectangle2D.Double(0,0,0,0);

	/**
	 * 绘制背景
	 */
	public static void paintBackground(Graphics2D g2d, Style style, double maxW, double maxH){
		// A null style paints nothing, unlike the Rectangle overload, which falls back to the
		// default style.
		if(style == null){
			return;
		}

		Background bg = style.getBackground();
		if(bg != null){
			tempRectangle2D.setRect(0, 0, maxW, maxH);
			bg.paint(g2d, tempRectangle2D);
		}
	}

	/**
	 * Only the clipped part is filled, in the caller's coordinates: draw_rect at (100,50) with
	 * clip_rect (10,5,30,20) fills the rectangle (110,55,30,20).
	 */
	public static void paintBackground(Graphics2D g2d, Style style, Rectangle draw_rect, Rectangle clip_rect){
		Style nowStyle = style == null ? Style.DEFAULT_STYLE : style;
		Background bg = nowStyle.getBackground();
		if (bg != null) {
			bg.paint(g2d, new Rectangle(draw_rect.x + clip_rect.x, draw_rect.y + clip_rect.y, clip_rect.width, clip_rect.height));
		}
	}

	/**
	 * 绘制边框
	 */
	public static void paintBorder(Graphics2D g2d, Style style, double maxW, double maxH){
		// Draws the four borders on the box 0..maxW by 0..maxH at the current origin; a null style
		// draws nothing and a border value of 0 means no line on that side.
		if(style == null){
			return;
		}

		//左右边框线宽的一半,用于延长上下边框
		int left_w_offset = 0;
		// Half widths come from integer division, so a 3-pixel left line gives an offset of 1 and
		// the top and bottom lines start at x = -1, reaching into the corner the left line covers.
		int right_w_offset = 0;
		if(style.getBorderLeft() != 0){
			left_w_offset = (GraphHelper.getLineStyleSize(style.getBorderLeft()) / 2);
		}

		if(style.getBorderRight() != 0){
			right_w_offset = (GraphHelper.getLineStyleSize(style.getBorderRight()) / 2);
		}

		//上下边框线宽的一半,用于延长左右边框
		int top_h_offset = 0;
		int bottom_h_offset = 0;
		if(style.getBorderTop() != 0){
			top_h_offset = (GraphHelper.getLineStyleSize(style.getBorderTop()) / 2);
		}
		if(style.getBorderBottom() != 0){
			bottom_h_offset = (GraphHelper.getLineStyleSize(style.getBorderBottom()) / 2);
		}

		//draw border. 依次为 上左下右
		if(style.getBorderTop() != 0){
			// Drawn top, left, bottom, right, so at each corner the later line covers the earlier
			// one; each call also sets the paint, leaving the last border colour on the
			// Graphics2D.
			g2d.setPaint(style.getBorderTopColor());
			GraphHelper.drawLine(g2d, 0 - left_w_offset, 0 , maxW + right_w_offset, 0, style.getBorderTop());
		}
		if(style.getBorderLeft() != 0){
			g2d.setPaint(style.getBorderLeftColor());
			GraphHelper.drawLine(g2d, 0, 0 - top_h_offset, 0, maxH + bottom_h_offset , style.getBorderLeft());
		}
		if(style.getBorderBottom() != 0){
			g2d.setPaint(style.getBorderBottomColor());
			GraphHelper.drawLine(g2d, 0 - left_w_offset, maxH, maxW + right_w_offset, maxH, style.getBorderBottom());
		}
		if(style.getBorderRight() != 0){
			g2d.setPaint(style.getBorderRightColor());
			GraphHelper.drawLine(g2d, maxW, 0 - top_h_offset, maxW, maxH  + bottom_h_offset, style.getBorderRight());
		}
	}

	/**
	 * Borders go around the part of the element that lies inside clip_rect, not around the whole
	 * element; a null clip_rect draws around the full draw_rect box.
	 */
	public static void paintBorder(Graphics2D g2d, Style style, Rectangle draw_rect, Rectangle clip_rect){
		g2d.translate(draw_rect.getX(), draw_rect.getY());

		Rectangle new_paint_rect = new Rectangle(0, 0, draw_rect.width, draw_rect.height);
		//如果传进来的clip_rect为null,则按照整个格子来画.
		if (clip_rect != null) {
			// clip_rect is intersected in draw_rect's local space, where the element spans (0,0)
			// to (width,height).
			new_paint_rect = new_paint_rect.intersection(clip_rect);
		}

		// Second translation moves the origin to the visible part's corner so the line coordinates
		// below can start at 0.
		g2d.translate(new_paint_rect.getX(), new_paint_rect.getY());

		// A null style falls back to Style.DEFAULT_STYLE, so borders are drawn by whatever that
		// style defines.
		Style nowStyle = style;
		if(nowStyle == null){
			nowStyle = Style.DEFAULT_STYLE;
		}

		//左右边框线宽的一半,用于延长上下边框
		int left_w_offset = 0;
		// Same half-width extension as the double version, so horizontal lines reach over the ends
		// of the vertical ones.
		int right_w_offset = 0;
		if (nowStyle.getBorderLeft() != 0) {
			left_w_offset = (GraphHelper.getLineStyleSize(nowStyle.getBorderLeft()) / 2);
		}
		if (nowStyle.getBorderRight() != 0) {
			right_w_offset = (GraphHelper.getLineStyleSize(nowStyle.getBorderRight()) / 2);
		}

		//上下边框线宽的一半,用于延长左右边框
		int top_h_offset = 0;
		int bottom_h_offset = 0;
		if (nowStyle.getBorderTop() != 0) {
			top_h_offset = (GraphHelper.getLineStyleSize(nowStyle.getBorderTop()) / 2);
		}
		if (nowStyle.getBorderBottom() != 0) {
			bottom_h_offset = (GraphHelper.getLineStyleSize(nowStyle.getBorderBottom()) / 2);
		}

		//draw border. 依次为 上左下右
		if (nowStyle.getBorderTop() != 0) {
			g2d.setPaint(nowStyle.getBorderTopColor());
			GraphHelper.drawLine(g2d, 0 - left_w_offset, 0, new_paint_rect.getWidth() + right_w_offset, 0, nowStyle.getBorderTop());
		}
		if (nowStyle.getBorderLeft() != 0) {
			g2d.setPaint(nowStyle.getBorderLeftColor());
			GraphHelper.drawLine(g2d, 0, 0 - top_h_offset, 0, new_paint_rect.getHeight() + bottom_h_offset, nowStyle.getBorderLeft());
		}
		if (nowStyle.getBorderBottom() != 0) {
			g2d.setPaint(nowStyle.getBorderBottomColor());
			GraphHelper.drawLine(g2d, 0 - left_w_offset, new_paint_rect.getHeight(), new_paint_rect.getWidth() + right_w_offset, new_paint_rect.getHeight(), nowStyle.getBorderBottom());
		}

		if (nowStyle.getBorderRight() != 0) {
			g2d.setPaint(nowStyle.getBorderRightColor());
			GraphHelper.drawLine(g2d, new_paint_rect.getWidth(), 0 - top_h_offset, new_paint_rect.getWidth(), new_paint_rect.getHeight() + bottom_h_offset, nowStyle.getBorderRight());
		}

		// Both translations are undone in reverse order, leaving the Graphics2D origin as the
		// caller passed it.
		g2d.translate(-new_paint_rect.getX(), -new_paint_rect.getY());
		g2d.translate(-draw_rect.getX(), -draw_rect.getY());
	}

	/**
	 * Converts a cell value to display text: null gives "", a Formula whose result
	 * ReportHelper.isNull accepts gives the formula's content text, and otherwise the result is
	 * formatted according to the kind of Format, falling back to Utils.objectToString when
	 * formatting fails.
	 */
	public static String valueToText(Object value, Format format){
		Object content = value;
		String str = null;

		if(content != null){
			if (content instanceof Formula) {
				Formula formula = (Formula) content;
				// For a formula with an empty result the formula's own content is shown rather
				// than an empty cell.
				if (ReportHelper.isNull(formula.getResult())) {
					return formula.getContent();
				}
				content = formula.getResult();
			}

			if(format != null){
				// A DateFormat formats Date values directly; other values are parsed from their
				// toString with FunctionHelper.Date_FORMAT and then Date_FORMAT1, and are shown
				// unformatted if both parses fail.
				if (format instanceof DateFormat) {
					if (content instanceof Date) {
						try{
							str = format.format(content);
						}catch(Exception exc){
							str = Utils.objectToString(content);
						}
					} else {
						try{
							// Only ParseException is caught on this path, so an exception thrown
							// by format.format after a successful parse leaves the method.
							str = format.format(FunctionHelper.Date_FORMAT.parse(content.toString()));
						}catch(ParseException e){
							try{
								str = format.format(FunctionHelper.Date_FORMAT1.parse(content.toString()));
							}catch(ParseException excp){
								str = Utils.objectToString(content);
							}
						}
					}
				} else if (format instanceof NumberFormat) { // 数字类型.
					if (content instanceof Number) {
						try{
							// Every Number is formatted through its double value, so long or
							// BigDecimal values that a double cannot hold exactly are rounded
							// first.
							double num = ((Number) content).doubleValue();
							str = ((NumberFormat) format).format(num);
						}catch(Exception exc){
							str = Utils.objectToString(content);
						}
					} else {
						// Non-numbers are converted to text and parsed with Double.parseDouble;
						// "12.5" is formatted as a number, while "abc" fails to parse and is kept
						// as "abc".
						str = Utils.objectToString(content);
						//数字格式化时，参数类型不是Number时，采用parseDouble转换
						try{
							str = ((NumberFormat) format).format(Double.parseDouble(str));
						} catch (Exception exc){
							//无法转换时保留原字符串
						}
					}
				} else {
					try{
						str = format.format(content);
					}catch(Exception exc){
						str = Utils.objectToString(content);
					}
				}
			} else{
				str = Utils.objectToString(content);
			}
		}else{
			str = "";
		}
		return str;
	}

	/**
	 * Only ASCII letters count, so getLineTextList keeps runs of A-Z and a-z together as one word
	 * while every other character, including digits and CJK characters, can be broken after.
	 */
	public static boolean isLetter(char c)
	{
		return c>='A' && c<='Z' || c>='a' && c<='z';
	}

	/**
	 * 换行.
	 * <p><b>WARNING</b><br>
	 * 如果其中包含"\n"这个字符串,程序认为这样的情况下换行.
	 */
	public static List getLineTextList(String s, Style cs, double w)
	{
		// Null or empty text gives an empty list, rotated text gives the whole string as one line,
		// a non-zero text style splits only at line breaks, and text style 0 wraps to the width
		// less left and right padding.
		List list = new ArrayList();

		if (s==null || s.length()<=0)
			return list;

		// Reassigning cs makes a null style behave as Style.DEFAULT_STYLE for rotation, text
		// style, font and padding.
		cs = cs == null ? Style.DEFAULT_STYLE : cs;
		if(cs.getRotation() != 0){
			list.add(s);
			return list;
		}

		// Metrics of the cell's font measure each character for wrapping in the text style 0
		// branch below.
		FontMetrics fm = GraphHelper.getFontMetrics(cs.getFRFont());
		// With a non-zero text style no width wrapping happens; a real newline or the
		// two-character sequence backslash then n ends a line, and a lone backslash is kept as
		// text.
		if(cs.getTextStyle() != 0)
		{
			StringBuffer sbTmp;
			sbTmp = new StringBuffer();
			for (int i = 0; i < s.length(); i++)
			{
				char ch = s.charAt(i);
				if (ch == '\\')
				{
					if ((i + 1) < s.length() && s.charAt(i + 1) == 'n')
					{
						i++;
						list.add(sbTmp.toString());
						sbTmp.delete(0, sbTmp.length());
					}
					else
						sbTmp.append(ch);
				}
				else if(ch == '\n'){
					list.add(sbTmp.toString());
					sbTmp.delete(0, sbTmp.length());
				}
				else
				{
					sbTmp.append(ch);
				}
			}
			// A trailing empty segment is dropped, so "a\n" yields ["a"] while "\na" yields ["",
			// "a"].
			if (sbTmp.length() > 0)
			{
				list.add(sbTmp.toString());
				sbTmp.delete(0, sbTmp.length());
			}
			return list;
		}


		// w becomes the usable width, e.g. 100 with padding 2 and 2 gives 96.
		w =  w - cs.getPaddingLeft() - cs.getPaddingRight();//padding_left + padding_right.
		// sbLine holds the text already placed on the current line and sbWord the pending word: a
		// run of ASCII letters, or a single other character. Their widths are sums of
		// fm.charWidth.
		StringBuffer sbLine = new StringBuffer();
		int sbLineW = 0;
		StringBuffer sbWord = new StringBuffer();
		int sbWordW = 0;

		for (int i = 0; i < s.length(); i++)
		{
			// Letter following a letter: the current word grows instead of being committed to the
			// line.
			if (i != 0 && isLetter(s.charAt(i)) && isLetter(s.charAt(i - 1)))	// 如果两个(以上)字母相连,不拆
			{
				// When a word is too wide even alone, the line so far and the word are emitted as
				// separate lines and the word restarts with the current letter, so long words are
				// cut at the width.
				if (sbWordW + fm.charWidth(s.charAt(i)) > w)	// 一个单词都放不下,只好拆了.
				{
					if (sbLineW > 0)
					{
						list.add(sbLine.toString());
						sbLine.delete(0, sbLine.length());
						sbLineW = 0;
					}
					list.add(sbWord.toString());
					sbWord.delete(0, sbWord.length());
					sbWordW = 0;
				}

				sbWord.append(s.charAt(i));
				sbWordW += fm.charWidth(s.charAt(i));
			}
			else if (s.charAt(i) == '\n')
			{
				// At a real newline the pending word joins the line if it fits, otherwise the line
				// and the word become two lines; both buffers are then reset.
				if (sbLineW + sbWordW > w && sbLine.length()>0)
				{
					list.add(sbLine.toString());
					list.add(sbWord.toString());
				}
				else{
					sbLine.append(sbWord);
					list.add(sbLine.toString());
				}
				sbLine.delete(0, sbLine.length());
				sbLineW = 0;
				sbWord.delete(0, sbWord.length());
				sbWordW = 0;
			}
			else if (s.charAt(i) == '\\' && (i + 1) < s.length() && s.charAt(i + 1) == 'n')
			{
				// Backslash followed by n is handled exactly like a real newline; i++ skips the n.
				i++;
				if (sbLineW + sbWordW > w && sbLine.length()>0)
				{
					list.add(sbLine.toString());
					list.add(sbWord.toString());
				}
				else{
					sbLine.append(sbWord);
					list.add(sbLine.toString());
				}
				sbLine.delete(0, sbLine.length());
				sbLineW = 0;
				sbWord.delete(0, sbWord.length());
				sbWordW = 0;
			}
			else
			{
				// A double backslash is collapsed: i++ skips the first one, so the second is the
				// character that becomes the new word.
				if (s.charAt(i) == '\\' && (i + 1) < s.length() && s.charAt(i + 1) == '\\')
				{
					i++;
				}

				// 当前行放不下,换行
				if (sbLineW + sbWordW > w && sbLine.length()>0)
				{
					// Before the previous word is committed, the line is emitted if line plus word
					// exceed w; a non-empty line check keeps an over-wide first word from
					// producing an empty line.
					list.add(sbLine.toString());
					sbLine.delete(0, sbLine.length());
					sbLineW = 0;
				}

				// The pending word joins the line and the current character starts a new
				// one-character word.
				sbLine.append(sbWord);
				sbLineW += sbWordW;
				sbWord.delete(0, sbWord.length());
				sbWordW = 0;
				sbWord.append(s.charAt(i));
				sbWordW = fm.charWidth(s.charAt(i));
			}
		}
		// Final flush adds at least one entry, so "\n" gives ["", ""]; with 10-pixel characters
		// and w = 20, "ab cd" gives ["ab", " ", "cd"] because the space stays on the line that
		// then overflows.
		if (sbLineW + sbWordW > w  && sbLine.length()>0)
		{
			list.add(sbLine.toString());
			list.add(sbWord.toString());
		}
		else{
			sbLine.append(sbWord);
			list.add(sbLine.toString());
		}
		return list;
	}
	
	/**
	 * 竖排文字换行: 先把字符串截成列, 再把列转置成横向的行.
	 * textDirection为1时各列从左到右排列, 否则从右到左.
	 * 非竖排时按普通方式换行.
	 */
	public static List getLineTextList_Vertical(String s, Style cs, double w){
		// Lays out vertical text by cutting the string into columns and transposing them into
		// horizontal rows; w is the column length limit, which callers pass as the cell height.
		// When vertical text is off this is plain getLineTextList.
		if(cs.getVerticalText() != 1){
			return getLineTextList(s, cs, w);
		}
		List li = new ArrayList();
		if (s==null || s.length()<=0){
			return li;
		}
		if(cs == null){
			return getLineTextList(s, Style.DEFAULT_STYLE, w);
		}
		// Rotated vertical text is returned unchanged as a single line.
		if(cs.getRotation() != 0){
			li.add(s);
			return li;
		}
		List list = new ArrayList();
		int col_num_max = 0;
		FontMetrics fm = GraphHelper.getFontMetrics(cs.getFRFont());
		// Each character in a column takes one full line height of the font.
		int lineH =  fm.getHeight();

		// 将原字符串转化为按列截取的字符串列表
		if(cs.getTextStyle() == 0)//自动换行
		{
			// Available column length is w less left and right padding, even though w is a height
			// here.
			double maxH = w - cs.getPaddingLeft() - cs.getPaddingRight();
			boolean isFirstSpace = true;
			int col_num = 0;
			int col_h = 0;
			StringBuffer sbTmp;
			sbTmp = new StringBuffer();
			for (int i = 0; i < s.length(); i++)
			{
				char ch = s.charAt(i);
				// Once a non-space character has been seen, every later space in the whole string
				// is skipped; only leading spaces are kept.
				if(ch == ' ' && !isFirstSpace){
					continue;//出现非空格字符后，跳过其后的空格
				}
				// A real newline starts a new column; col_num_max has already been raised for the
				// previous column's characters as they were added.
				if (ch == '\n')
				{
					list.add(sbTmp.toString());//把换行符分割的文字放到列表中
					sbTmp.delete(0, sbTmp.length());
					col_h = 0;
					col_num = 0;
				}
				else{
					if(ch != ' '){
						isFirstSpace = false;
					}
					if (ch == '\\')
					{
						if ((i + 1) < s.length() && s.charAt(i + 1) == 'n')
						{
							// Backslash then n also starts a new column; the n is skipped and the
							// column count is folded into col_num_max.
							i++;
							list.add(sbTmp.toString());//把换行符分割的文字放到列表中
							sbTmp.delete(0, sbTmp.length());
							col_h = 0;
							col_num++;
							col_num_max = Math.max(col_num_max, col_num);
							col_num = 0;
							continue;
						}
						sbTmp.append(ch);
						col_h += lineH;
						col_num++;
						col_num_max = Math.max(col_num_max, col_num);
					}else{//说明只是正常的字符
						sbTmp.append(ch);
						col_h += lineH;
						col_num++;
						col_num_max = Math.max(col_num_max, col_num);
					}
					// Overflow moves the last character into a new column: with line height 16 and
					// maxH 40, the third character makes 48 > 40, so the column keeps two
					// characters and the third starts the next, at height 16.
					if(col_h > maxH){
						//超过高度、把最后一个字符移到新列中
						list.add(sbTmp.substring(0, sbTmp.length()-1));
						sbTmp.delete(0, sbTmp.length()-1);
						col_h = lineH;
						col_num_max = Math.max(col_num_max, col_num - 1);
						col_num = 1;
					}
				}
			}
			// The last column is always added, even when empty.
			list.add(sbTmp.toString());
		}else{//不换行: 所有字符放在同一列中
			// With wrapping off, all characters go into one column; real newlines and backslash-n
			// pairs are dropped, and col_num_max is the number of characters kept.
			StringBuffer sbTmp;
			sbTmp = new StringBuffer();
			for (int i = 0; i < s.length(); i++)
			{
				char ch = s.charAt(i);
				if (ch != '\n')
				{
					if (ch == '\\' && (i + 1) < s.length() && s.charAt(i + 1) == 'n')
					{
						i++;
					}else{
						sbTmp.append(ch);
						col_num_max++;
					}
				}
			}
			list.add(sbTmp.toString());
			sbTmp.delete(0, sbTmp.length());
		}
		// Row col_id takes character col_id from every column; a column that is too short
		// contributes two spaces, and a character exactly Cell_Mark_Size wide is followed by one
		// space.
		for(int col_id = 0;col_id<col_num_max;col_id++){
			StringBuffer sbTmp;
			sbTmp = new StringBuffer();
			// Text direction 1 reads the columns first to last, so columns ["abc", "de"] give rows
			// like "ad", "be", "c" plus padding; any other direction reads them last to first,
			// giving "da", "eb", padding plus "c".
			if(cs.getTextDirection() == 1){
				for(int row_id = 0;row_id<list.size();row_id++){
					if(((String)list.get(row_id)).length()>col_id){
						char new_char = ((String)list.get(row_id)).charAt(col_id);
						sbTmp.append(new_char);
						if(fm.charWidth(new_char) == Cell_Mark_Size ){
							sbTmp.append(' ');
						}
					}else{
						sbTmp.append(' ');
						sbTmp.append(' ');
					}
				}
			}else{
				for(int row_id = list.size()-1;row_id>=0;row_id--){
					if(((String)list.get(row_id)).length()>col_id){
						char new_char = ((String)list.get(row_id)).charAt(col_id);
						sbTmp.append(new_char);
						if(fm.charWidth(new_char) == Cell_Mark_Size ){
							sbTmp.append(' ');
						}
					}else{
						sbTmp.append(' ');
						sbTmp.append(' ');
					}
				}
			}
			li.add(sbTmp.toString());
		}
		return li;
	}

	/**
	 * Width of the cell's formatted text in its font plus 2 pixels on each side; a null cell gives
	 * 0, and the cell's style must be non-null since it is dereferenced.
	 */
	public static double getPreferredWidth(CellElement ce, int _type_width){
		if(ce == null){
			return 0;
		}
		Object value = ce.getValue();
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		}

		Style style = ce.getStyle();

		String s = valueToText(value, style.getFormat());

		double ret = 0;
		FontMetrics fm = GraphHelper.getFontMetrics(style.getFRFont());
		ret = fm.stringWidth(s);

		// 左右各留2像素
		ret += 2 + 2;
		return ret;
	}

	/**
	 * 在给定宽度下某格子值所需要的高度
	 */
	public static int analyzeCellElementPreferredHeight(CellElement ce, int w){
		// A Formula with a null result is measured as "", giving height 0.
		Object value = ce.getValue();
		Style style = ce.getStyle();

		if (value instanceof Formula) {
			if (((Formula) value).getResult() != null) {
				value = ((Formula) value).getResult();
			} else {
				value = "";
			}
		}
		return analyzeCellElementPreferredHeight(valueToText(value, style.getFormat()), style, w);
	}

	/**
	 * Empty text gives 0; rotated text uses the height of its rotated bounding box; otherwise the
	 * number of wrapped lines times the font height, e.g. 3 lines of height 16 give 48. Spacing
	 * before, after and between lines is not included.
	 */
	public static int analyzeCellElementPreferredHeight(String str, Style style, int w)
	{
		if(style == null){
			style = Style.DEFAULT_STYLE;
		}

		if (str == null || str.length() <= 0)
			return 0;

		if (style.getRotation() != 0){
			return (int) GraphHelper.stringDimension(str, style.getFRFont(), -style.getRotation(), BaseCoreConstants.DEFAULT_FRC).getHeight();
		}
		return getLineTextList(str, style, w).size() * GraphHelper.getFontMetrics(style.getFRFont()).getHeight();
	}

	/**
	 * 计算自动缩放字体后的样式, 不做绘制.
	 */
	public static Style modCellStyleString(int _w, int _h, String s, Style cs){
		
		// Works out the style paintCellStyleString would end up with for text styles 2 and 3,
		// without drawing; other text styles return cs unchanged. Vertical text is wrapped against
		// _h, as in paintCellStyleString.
		List li = null;
		
		if(cs.getVerticalText() == 1){
			li = getLineTextList_Vertical(s, cs, _h);
		}else{
			li = getLineTextList(s, cs, _w);
		}
		
		// Text style 2 fits the widest line to the width less padding: the font shrinks one point
		// at a time until that line fits, or grows until it would overflow and then steps back one
		// point.
		if(cs.getTextStyle() == 2){
			FRFont ft = cs.getFRFont();
			int now_w_max = 0;
			String must_get_str = "";
			
			for(int i=0;i<li.size();i++){
				if(GraphHelper.getFontMetrics(ft).stringWidth((String)li.get(i)) > now_w_max){
					must_get_str = (String)li.get(i);
					now_w_max = GraphHelper.getFontMetrics(ft).stringWidth((String)li.get(i));
				}
			}
			
			// When every line measures 0 wide nothing is resized.
			if(now_w_max > 0){
						
				// If size 1 is reached before the line fits, the original cs is returned with its
				// font unchanged.
				if (now_w_max > _w - cs.getPaddingLeft() - cs.getPaddingRight()) {
					for (;;) {
						if (ft.getSize() <= 1) {
							return cs;
						}
						ft = ft.applySize(ft.getSize() - 1);
						int fw = GraphHelper.getFontMetrics(ft).stringWidth(must_get_str);
						if (fw <= _w - cs.getPaddingLeft() - cs.getPaddingRight()) {
							//cs为原始的style
							cs = cs.deriveFRFont(ft);
							break;
						}
					}

				}else if(now_w_max < _w - cs.getPaddingLeft() - cs.getPaddingRight()){
					for (;;) {
						if (ft.getSize() >= 100) {
							return cs;
						}
						ft = ft.applySize(ft.getSize() + 1);
						int fw = GraphHelper.getFontMetrics(ft).stringWidth(must_get_str);
						if (fw > _w - cs.getPaddingLeft() - cs.getPaddingRight()) {
							ft = ft.applySize(ft.getSize() - 1);
							fw = GraphHelper.getFontMetrics(ft).stringWidth(must_get_str);
							cs = cs.deriveFRFont(ft);
							break;
						}
					}
				}
			}
		}else if(cs.getTextStyle() == 3){
			FRFont ft = cs.getFRFont();
			List gas_list = new ArrayList();
			// Each line is rewrapped with a copy of the default style set to text style 0, so
			// getLineTextList wraps to _w using the default style's padding rather than cs's.
			Style tmp_cs = Style.DEFAULT_STYLE.deriveTextStyle(0);
			int max_h = GraphHelper.getFontMetrics(ft).getHeight();
			for(int i=0;i<li.size();i++){
				tmp_cs = tmp_cs.deriveFRFont(ft);
				List tmp_li = getLineTextList((String)li.get(i), tmp_cs, _w);
				for(int li_i=0;li_i<tmp_li.size();li_i++){
					gas_list.add((String)tmp_li.get(li_i));
				}
			}
			
			// Text style 3 fits the total height: rewrapped line count times font height is
			// compared with _h, e.g. 5 lines of 16 pixels (80) in a 60-pixel cell shrink the font.
			if (gas_list.size() * max_h > _h) {
				for (;;) {
					if (ft.getSize() <= 1) {
						return cs;
					}
					ft = ft.applySize(ft.getSize() - 1);
					gas_list.clear();
					for(int i=0;i<li.size();i++){
						tmp_cs = tmp_cs.deriveFRFont(ft);
						List tmp_li = getLineTextList((String)li.get(i), tmp_cs, _w);
						for(int li_i=0;li_i<tmp_li.size();li_i++){
							gas_list.add((String)tmp_li.get(li_i));
						}
					}
					int fontH = GraphHelper.getFontMetrics(ft).getHeight();
					if (gas_list.size() * fontH <= _h) {
						//cs为原始的style
						cs = cs.deriveFRFont(ft);
						break;
					}
				}

			}else if(gas_list.size() * max_h < _h){
				// When there is room to spare the font grows until the rewrapped text is taller
				// than _h, then steps back one point; size 100 ends the search and returns cs
				// unchanged.
				for (;;) {
					if (ft.getSize() >= 100) {
						return cs;
					}
					ft = ft.applySize(ft.getSize() + 1);
					gas_list.clear();
					for(int i=0;i<li.size();i++){
						tmp_cs = tmp_cs.deriveFRFont(ft);
						List tmp_li = getLineTextList((String)li.get(i), tmp_cs, _w);
						for(int li_i=0;li_i<tmp_li.size();li_i++){
							gas_list.add((String)tmp_li.get(li_i));
						}
					}
					int fontH = GraphHelper.getFontMetrics(ft).getHeight();
					if (gas_list.size() * fontH > _h) {
						ft = ft.applySize(ft.getSize() - 1);
						fontH = GraphHelper.getFontMetrics(ft).getHeight();
						cs = cs.deriveFRFont(ft);
						break;
					}
				}

			}
		}
		
		return cs;
	}

	public static Style paintCellStyleString(Graphics2D g2d, int maxW,
			int maxH, String str, Style style) {

		// A null string returns the style untouched; an empty string goes on but produces no
		// lines, so it returns at the empty-list check below.
		if (str == null || str.length() < 0) {
			return style;
		}

		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}

		FontRenderContext frc = g2d.getFontRenderContext();
		FRFont fr = style.getFRFont();

		//英文环境下, 扩展方向箭头使用Dialog字体显示
		Locale loc = FRContext.getLocale();

		// In an English locale, text starting with an expand arrow is drawn in Dialog with the
		// cell font's style and size.
		if (Locale.ENGLISH.equals(loc) && (str.startsWith("\u2193") || str.startsWith("\u2192"))) {//向下、向右扩展标记
			fr = FRFont.getInstance("Dialog", fr.getStyle(), fr.getSize());
		}
		
		// Font and paint are changed only when they differ, and they are left set on the
		// Graphics2D after the method returns.
		if (!ComparatorUtils.equals(fr, g2d.getFont())) {
			g2d.setFont(fr);
		}

		// Text colour is the font's foreground colour.
		Color color = fr.getForeground();
		if(!ComparatorUtils.equals(color, g2d.getPaint())){
			g2d.setPaint(color);
		}

		// Metrics are read after the font is set, so they describe fr; the fitting branches below
		// still use them for the original size.
		FontMetrics fm = g2d.getFontMetrics();
		//字符串在单元格中的水平对齐
		int horizontalAlign = style.getHorizontalAlignment();

		// Rotated horizontal text is drawn as one string centred on (x, y), which defaults to the
		// cell centre; vertical text ignores rotation here.
		if (style.getRotation() != 0 && style.getVerticalText() == 0) { // 旋转
			
			Font attributeFont = fr;

			// Takes the cached attribute map for this font and puts the rotation transform into
			// it.
			Map attributes = createFontAttributeMap(attributeFont);

			// 旋转格式
			AffineTransform at = new AffineTransform();
			// The angle is negated because a positive Java2D rotation turns clockwise on screen,
			// where y grows downward.
			at.rotate(-Math.toRadians(style.getRotation()));
			attributes.put(TextAttribute.TRANSFORM, new TransformAttribute(at));

			double x = maxW / 2.0;
			double y = maxH / 2.0;
			Dimension2D d = GraphHelper.stringDimension(str, style.getFRFont(), -style.getRotation(), frc);

			// Alignment applies only when the rotated box is narrower than the cell; alignment 2
			// puts the centre at half the box width, so a 40-wide box in a 100-wide cell is
			// centred at x = 20 and touches the left edge.
			if (d.getWidth() < maxW) {
				if (horizontalAlign == 2) {
					x = d.getWidth() / 2.0;
				} else if (horizontalAlign == 4) {
					// Right alignment also moves left by paddingLeft times the cosine of the
					// rotation.
					x = maxW - d.getWidth() / 2.0 - style.getPaddingLeft() * Math.cos(Math.toRadians(style.getRotation()));
				}
			}
			// Vertical alignment 1 moves the box to the top and 3 to the bottom, again only when
			// it is shorter than the cell.
			if (d.getHeight() < maxH) {
				if (style.getVerticalAlignment() == 1) {
					y = d.getHeight() / 2.0;
				} else if (style.getVerticalAlignment() == 3) {
					y = maxH - d.getHeight() / 2.0 - style.getPaddingLeft() * Math.sin(Math.toRadians(style.getRotation()));
				}
			}

			GraphHelper.drawRotatedString(g2d, str, x, y, -style.getRotation());
		} 
		
		else { // 不旋转的情况
			List gas_list;
			
			// Vertical text is wrapped against the cell height, since its columns run downward.
			if(style.getVerticalText() == 1){
				gas_list = getLineTextList_Vertical(str, style, maxH);//竖排文字
			}else{
				gas_list = getLineTextList(str, style, maxW);
			}
			

			// A zero or negative width, or text that produced no lines, draws nothing.
			if (maxW <= 0 || gas_list.size() == 0) {
				return style;
			}

			int ascent = fm.getAscent();//字符顶端到基线的距离
			int lineHeight = fm.getHeight();//一行文本的总高度.

			// Example: 3 lines of height 16 with 2 before, 2 after and line spacing 1 give 48 + 2
			// + 2 + 3 = 55.
			int textMaxH = lineHeight * gas_list.size();//文字区域总高度

			int gas_spacing_before = style.getSpacingBefore();//文字上边距
			int gas_spacing_after = style.getSpacingAfter();//文字下边距
			int gas_spacing_lines = style.getLineSpacing();//文字行间距

			int mistake = 0;
			int default_y = ascent;

			//总高度textMaxH是行的个数乘以一行的高度，如果还有一定的上下边距,则加上这部分高度
			textMaxH = textMaxH + (gas_spacing_before + gas_spacing_after + gas_spacing_lines * gas_list.size());

			// Alignment 0 centres only when the text fits; alignment 3 may give a negative offset,
			// so overflowing text starts above the top edge; top alignment keeps offset 0.
			if(style.getVerticalAlignment() == 0){ //居中对齐
				if(maxH > textMaxH){
					mistake = (maxH - textMaxH)/2;
				}
			}else if(style.getVerticalAlignment() == 3){//底端对齐
				mistake = maxH - textMaxH;
			}

			// Baseline of the first line: offset + ascent + spacing before + line spacing; a
			// 55-high block centred in 100 with ascent 12 starts at 22 + 12 + 2 + 1 = 37.
			int gas_y = mistake + default_y + (gas_spacing_before + gas_spacing_lines);
			// Text style 2 resizes the font so the widest line fills the width, then lays out the
			// lines with its own vertical positioning.
			if (style.getTextStyle() == 2) { // 自动缩小字体以显示完全.
				FRFont ft = fr;
				// This is the font set above for the cell, put back after drawing so the resized
				// font does not stay on the Graphics2D.
				Font oldFont = g2d.getFont();
				int now_w_max = 0;
				String must_get_str = "";
				// The widest line is chosen with metrics of the original font and is the only line
				// measured while resizing.
				for (int i = 0; i < gas_list.size(); i++) {
					if (fm.stringWidth((String) gas_list.get(i)) > now_w_max) {
						must_get_str = (String) gas_list.get(i);
						now_w_max = fm.stringWidth((String) gas_list.get(i));
					}
				}
				if (now_w_max > 0) {

					if (now_w_max > maxW - style.getPaddingLeft() - style.getPaddingRight()) {
						// hasBreaked turns true only when a fitting size is found; reaching size 1
						// first leaves both the style and the Graphics2D font unchanged.
						boolean hasBreaked = false;
						for (;;) {
							if (ft.getSize() <= 1) {
								break;
							}
							ft = ft.applySize(ft.getSize() - 1);
							int fw = GraphHelper.getFontMetrics(ft).stringWidth(must_get_str);
							if (fw <= maxW - style.getPaddingLeft() - style.getPaddingRight()) {
								hasBreaked = true;
								break;
							}
						}
						if (hasBreaked) {
							style = style.deriveFRFont(ft);

							if (!ComparatorUtils.equals(ft, g2d.getFont())) {
								g2d.setFont(ft);
							}
						}
					} else if (now_w_max < maxW - style.getPaddingLeft() - style.getPaddingRight()) {
						// Growing continues until a size is too wide or size 100 is reached; at
						// 100 nothing changes.
						boolean hasBreaked = false;
						for (;;) {
							if (ft.getSize() >= 100) {
								break;
							}
							ft = ft.applySize(ft.getSize() + 1);
							int fw = GraphHelper.getFontMetrics(ft).stringWidth(must_get_str);
							if (fw > maxW - style.getPaddingLeft() - style.getPaddingRight()) {
								hasBreaked = true;
								break;
							}
						}
						if (hasBreaked) {
							//取最后一个仍能放下的字号
							ft = ft.applySize(ft.getSize() - 1);
							// The size one step back is the largest that still fits; it becomes
							// the returned style's font and the drawing font.
							int fw = GraphHelper.getFontMetrics(ft).stringWidth(must_get_str);
							style = style.deriveFRFont(ft);
							if (!ComparatorUtils.equals(ft, g2d.getFont())) {
								g2d.setFont(ft);
							}
						}
					}
				}
				
				// Line height is re-read because the font may have changed size.
				lineHeight = g2d.getFontMetrics().getHeight();
				// gas_y is kept only for vertical alignments other than 0, 1 and 3; this branch
				// ignores spacing before and after when placing text.
				int text_draw_h = gas_y;
				//确定文字Y坐标的位置  
				if (style.getVerticalAlignment() == 1){
					text_draw_h = 0;
				}else if(style.getVerticalAlignment() == 0){
					text_draw_h = 0;
					if(maxH > lineHeight*gas_list.size()){
						text_draw_h = (maxH - lineHeight*gas_list.size())/2;
					}
				}else if(style.getVerticalAlignment() == 3){//底端对齐
					text_draw_h = maxH - lineHeight*gas_list.size();
				}

				// Baseline of the first line is the top of the text block plus the ascent of the
				// possibly resized font.
				int text_draw_y = text_draw_h + g2d.getFontMetrics().getAscent();

				for (int i = 0; i < gas_list.size(); i++) {
					double text_draw_x = style.getPaddingLeft();
					int text_w = g2d.getFontMetrics().stringWidth((String) gas_list.get(i));
					// Alignment 2 starts at paddingLeft, 0 centres within maxW less paddingRight,
					// and 4 ends paddingRight before the right edge.
					if(horizontalAlign != 2){
						if(horizontalAlign == 0){
							text_draw_x = (maxW - text_w - style.getPaddingRight())/2.0;
						}else if(horizontalAlign == 4){
							text_draw_x = maxW - style.getPaddingRight() - text_w;
						}
					}
					// Alignment 6 spreads a line's characters so the first starts at paddingLeft
					// and the last ends near maxW less paddingRight.
					if(horizontalAlign == 6){
						String tempText = ((String)gas_list.get(i));
						double perCharTrueWidth = 0;
						if (tempText.length() > 1) {
							// The step uses int division: usable width 96, last character 10 wide
							// and 5 characters give (96 - 10) / 4 = 21, not 21.5. A single
							// character gets step 0.
							perCharTrueWidth = (maxW - style.getPaddingLeft() - style.getPaddingRight() - g2d.getFontMetrics().charWidth(tempText.charAt(tempText.length()-1)))/(tempText.length()-1);
						}
						for(int charId = 0;charId<tempText.length();charId++){
							char newChar = tempText.charAt(charId);
							GraphHelper.drawString(g2d, new String(new StringBuffer().append(newChar)), style.getPaddingLeft() + charId*perCharTrueWidth, text_draw_y);
						}
					}else{
						GraphHelper.drawString(g2d, (String) gas_list.get(i), text_draw_x, text_draw_y);
					}
					// Each following baseline drops by one line height plus the line spacing.
					text_draw_y = text_draw_y + lineHeight + gas_spacing_lines;
				}
				g2d.setFont(oldFont);
			}else if (style.getTextStyle() == 3) { //自动缩小字体填充行高（包括空行）
				FRFont ft = fr;
				Font oldFont = g2d.getFont();
				g2d.setFont(ft);

				// gas_list_real holds the lines after rewrapping each line of gas_list at maxW.
				List gas_list_real = new ArrayList();

				// Text style 0 on a default-style copy makes getLineTextList wrap by width; the
				// copy's font is updated to each candidate size.
				Style tmp_cs = Style.DEFAULT_STYLE.deriveTextStyle(0);
				
				for (int i = 0; i < gas_list.size(); i++) {
					tmp_cs = tmp_cs.deriveFRFont(ft);
					List tmp_li = getLineTextList((String) gas_list.get(i), tmp_cs, maxW);
					for (int li_i = 0; li_i < tmp_li.size(); li_i++) {
						gas_list_real.add((String) tmp_li.get(li_i));
					}
				}
				// The first comparison uses the line height of the original font.
				if (gas_list_real.size() * lineHeight > maxH) {
					boolean hasBreaked = false;
					for (;;) {
						if (ft.getSize() <= 1) {
							break;
						}
						ft = ft.applySize(ft.getSize() - 1);
						gas_list_real.clear();
						for (int i = 0; i < gas_list.size(); i++) {
							tmp_cs = tmp_cs.deriveFRFont(ft);
							List tmp_li = getLineTextList((String) gas_list.get(i), tmp_cs, maxW);
							for (int li_i = 0; li_i < tmp_li.size(); li_i++) {
								gas_list_real.add((String) tmp_li.get(li_i));
							}
						}
						// Every candidate size is set on the Graphics2D so the height read next
						// matches it.
						g2d.setFont(ft);

						lineHeight = g2d.getFontMetrics(ft).getHeight();
						if (gas_list_real.size() * lineHeight <= maxH) {
							hasBreaked = true;
							break;
						}
					}
					// Only a size that fits is stored in the returned style; if size 1 is reached
					// without fitting, the style keeps its original font.
					if (hasBreaked) {
						style = style.deriveFRFont(ft);
					}
				} else if (gas_list_real.size() * lineHeight < maxH) {
					// Growth stops at size 100, or at the first size whose rewrapped lines are
					// taller than maxH.
					boolean hasBreaked = false;
					for (;;) {
						if (ft.getSize() >= 100) {
							break;
						}
						ft = ft.applySize(ft.getSize() + 1);
						gas_list_real.clear();
						for (int i = 0; i < gas_list.size(); i++) {
							tmp_cs = tmp_cs.deriveFRFont(ft);
							List tmp_li = getLineTextList((String) gas_list.get(i), tmp_cs, maxW);
							for (int li_i = 0; li_i < tmp_li.size(); li_i++) {
								gas_list_real.add((String) tmp_li.get(li_i));
							}
						}
						g2d.setFont(ft);

						lineHeight = g2d.getFontMetrics(ft).getHeight();
						if (gas_list_real.size() * lineHeight > maxH) {
							hasBreaked = true;
							ft = ft.applySize(ft.getSize() - 1);
							break;
						}
					}
					// After stepping back one point the lines are rewrapped and the font and line
					// height are reset so drawing matches the chosen size.
					if (hasBreaked) {
						style = style.deriveFRFont(ft);
						gas_list_real.clear();
						for (int i = 0; i < gas_list.size(); i++) {
							tmp_cs = tmp_cs.deriveFRFont(ft);
							List tmp_li = getLineTextList((String) gas_list.get(i), tmp_cs, maxW);
							for (int li_i = 0; li_i < tmp_li.size(); li_i++) {
								gas_list_real.add((String) tmp_li.get(li_i));
							}
						}
						g2d.setFont(ft);
						lineHeight = g2d.getFontMetrics(ft).getHeight();
					}
				}

				// Vertical placement works as in the text style 2 branch, counting the rewrapped
				// lines.
				int text_draw_h = gas_y;
				//确定文字Y坐标的位置  
				if (style.getVerticalAlignment() == 1){
					text_draw_h = 0;
				}else if(style.getVerticalAlignment() == 0){
					text_draw_h = 0;
					if(maxH > lineHeight*gas_list_real.size()){
						text_draw_h = (maxH - lineHeight*gas_list_real.size())/2;
					}
				}else if(style.getVerticalAlignment() == 3){//底端对齐
					text_draw_h = maxH - lineHeight*gas_list_real.size();
				}

				int text_draw_y = text_draw_h + g2d.getFontMetrics().getAscent();

				// Drawing matches the text style 2 branch, including the int-divided step for
				// alignment 6.
				for (int i = 0; i < gas_list_real.size(); i++) {
					double text_draw_x = style.getPaddingLeft();
					int text_w = g2d.getFontMetrics().stringWidth((String) gas_list_real.get(i));
					if(horizontalAlign != 2){
						if(horizontalAlign == 0){
							text_draw_x = (maxW - text_w - style.getPaddingRight())/2.0;
						}else if(horizontalAlign == 4){
							text_draw_x = maxW - style.getPaddingRight() - text_w;
						}
					}
					if(horizontalAlign == 6){
						String tempText = ((String)gas_list_real.get(i));
						double perCharTrueWidth = 0;
						if (tempText.length() > 1) {
							perCharTrueWidth = (maxW - style.getPaddingLeft() - style.getPaddingRight() - g2d.getFontMetrics().charWidth(tempText.charAt(tempText.length()-1)))/(tempText.length()-1);
						}
						for(int charId = 0;charId<tempText.length();charId++){
							char newChar = tempText.charAt(charId);
							GraphHelper.drawString(g2d, new String(new StringBuffer().append(newChar)), style.getPaddingLeft() + charId*perCharTrueWidth, text_draw_y);
						}
					}else{
						GraphHelper.drawString(g2d, (String) gas_list_real.get(i), text_draw_x, text_draw_y);
					}
					text_draw_y = text_draw_y + lineHeight + gas_spacing_lines;
				}
				// The entry font is restored so the resized font does not carry over to later
				// drawing.
				g2d.setFont(oldFont);

			}else { // 不自动缩小字体，不旋转，从左到右
				// Default path with no resizing; each line is drawn at gas_y, which starts at the
				// baseline computed above and moves down by line height plus line spacing.
				for (int i = 0; i < gas_list.size(); i++) {
					str = (String) gas_list.get(i);
					int str_w = fm.stringWidth(str);

					// copy_mode 1 marks a line wider than the width less padding, e.g. a 110-wide
					// line in a 100-wide cell with padding 2 and 2.
					int copy_mode = 0;
					if (str_w > maxW - style.getPaddingLeft() - style.getPaddingRight()) {
						copy_mode = 1;
					}
					int text_draw_x = style.getPaddingLeft();
					if(horizontalAlign != 2){
						if(horizontalAlign == 0){
							// Centring here uses the full cell width and ignores padding, unlike
							// the resizing branches.
							text_draw_x = (maxW - str_w)/2;
						}else if(horizontalAlign == 4){
							text_draw_x = maxW - style.getPaddingRight() - str_w;
							// Right-aligned Tahoma text is moved left by a third of the character
							// count, in pixels, when the current thread's FRCoreContext.TMAP entry
							// is Boolean.TRUE; a 12-character line moves 4 pixels.
							if(Boolean.TRUE == (Boolean) FRCoreContext.TMAP.get(Thread.currentThread()) &&
									ComparatorUtils.equals(fr.getFontName(), "Tahoma")){
								text_draw_x = text_draw_x - str.length()/3;                           				
							}
						}
					}

					// Alignment 6 spreads the characters when text style is 0, or when text style
					// is 1 and the line fits.
					if ((horizontalAlign == 6 && style.getTextStyle() == 0)
							|| (horizontalAlign == 6
								&& style.getTextStyle() == 1 && copy_mode == 0)) { //左右平铺
						String tempText = str;
						//1.当文字未超出单元格宽度时进行平铺
						double perCharTrueWidth = 0;
						if (tempText.length() > 1) {
							perCharTrueWidth = (maxW - style.getPaddingLeft() - style.getPaddingRight() - fm.charWidth(tempText.charAt(tempText.length()-1)))/(tempText.length()-1);
						}
						for(int charId = 0;charId<tempText.length();charId++){
							char newChar = tempText.charAt(charId);
							String newString = new String(new StringBuffer().append(newChar));
							double text_draw_x_temp = style.getPaddingLeft() + charId*perCharTrueWidth;
							// With text style 1 only the first line is drawn in the spread layout;
							// later lines are skipped.
							if (style.getTextStyle() != 1 || i == 0) {
								GraphHelper.drawString(g2d, newString, text_draw_x_temp, gas_y);
							}
						}
					} else if (horizontalAlign == 6 && style.getTextStyle() == 1 && copy_mode == 1) {//左右平铺
						// An overflowing line with alignment 6 and text style 1 is cut before the
						// first character that takes it past maxW and drawn from text_draw_x.
						String tempText = str;
						//2.当文字超出单元格宽度时截断显示
						StringBuffer stringBuffer = new StringBuffer();
						for(int charId = 0;charId<tempText.length();charId++){
							stringBuffer.append(tempText.charAt(charId));
							// The test uses the full maxW, so a line that overflows only because
							// of padding never exceeds it and the loop ends without drawing.
							if (fm.stringWidth(new String(stringBuffer)) > maxW) {
								char[] tmp_buf = new char[charId];
								stringBuffer.getChars(0, charId, tmp_buf, 0);
								GraphHelper.drawString(g2d, new String(tmp_buf), text_draw_x, gas_y);
								break;
							}
						}
					} else {
						// Other cases draw the line whole at its aligned x; parts past the cell
						// edge are cut only by whatever clip the caller set.
						GraphHelper.drawString(g2d, (String) gas_list.get(i), text_draw_x, gas_y);
					}
					gas_y = gas_y + lineHeight + gas_spacing_lines;
				}
			}
		}

		// Returns the style after any font resizing; callers such as paintGridCellContent keep it.
		return style;
	}

	/**
	 * Draws str as a barcode centred in the cell; style must be non-null since its font and
	 * background are read.
	 */
	public static void paintBarcode(Graphics2D g2d, int maxW,
			int maxH, String str, Style style, BarcodeAttr barcode) {
		BarcodeImpl bi = null;
		// If the attribute and text cannot make a barcode, a barcode from a default BarcodeAttr
		// with null text is tried; if that also fails a warning is logged and nothing is drawn.
		try {
			bi = BarCodeUtils.getBarcodeImpl(barcode, str);
		} catch (BarcodeException e2) {
			try {
				bi = BarCodeUtils.getBarcodeImpl(new BarcodeAttr(), null);
			} catch (BarcodeException e3) {
				FRContext.getLogger().log(Level.WARNING, e3.getMessage(), e3);
				return;
			}
		}
		// The cell font and its foreground colour are applied to the barcode; the background is
		// copied only when it is a plain colour.
		if (style.getFRFont() != null) {
			bi.setFont(style.getFRFont());
			bi.setForeground(style.getFRFont().getForeground());
		}
		Background background = style.getBackground();
		if (background != null && background instanceof ColorBackground) {
			bi.setBackground(((ColorBackground) background).getColor());
		}
		// Centring uses integer division: a 120-wide barcode in a 200-wide cell is drawn at x =
		// 40.
		bi.draw(g2d, (maxW - bi.getWidth()) / 2, (maxH - bi.getHeight()) / 2);
	}

	
	/**
	 *  从字体构建attribute的map, 并按字体缓存.
	 */
	public static Map createFontAttributeMap(Font font) {  
		// The attribute map is built once per font and reused from the cache on later calls.
		Map attributes = (Map)fontAttributeMapCache.get(font);
		if (attributes == null) {
			attributes = font.getAttributes();
			
			fontAttributeMapCache.put(font, attributes);
		}
		
		// Strikethrough on an FRFont is added to the map on every call, so it ends up in the
		// cached map as well.
		if (font instanceof FRFont) {
			if (((FRFont) font).isStrikethrough()) {
				attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			}
		}
		// The cached map itself is returned, not a copy, so entries the caller adds are seen by
		// later callers of the same font.
		return attributes;
	}
}
