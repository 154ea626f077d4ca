package com.fr.report.io.xml;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.ObjectXML;
import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.highlight.BackgroundHighlightAction;
import com.fr.report.highlight.ColWidthHighlightAction;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.FRFontHighlightAction;
import com.fr.report.highlight.ForegroundHighlightAction;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightAction;
import com.fr.report.highlight.RowHeightHighlightAction;
import com.fr.report.javaScript.JavaScript;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterProcessor;
import com.fr.report.parameter.UnitProcessor.UnitProcessor;

import java.awt.Color;
import java.awt.Image;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the pieces of the report template XML: cell and float elements, styles,
 * values, parameters, presents, editors, highlights, scripts, groupers and formats.
 * Polymorphic pieces are written as an element with a "class" attribute holding the runtime
 * class and the piece's own writeXML inside; they are read back by creating that class.
 */
public class ReportXMLUtils {
	private ReportXMLUtils() {
	}

	// ---- cells and float elements ----

	/**
	 * Reads the C elements of a CellElementList into the sheet.
	 */
	public static void readReportCellElementList(Element element, WorkSheet sheet) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && ("C".equals(node.getNodeName()) || "CellElement".equals(node.getNodeName()))) {
				CellElement cellElement = new CellElement();
				cellElement.readXML((Element) node);
				sheet.addCellElement(cellElement);
			}
		}
	}

	/**
	 * Writes a cell as C with its position and spans, and its style as an index into the style
	 * list of the current thread; CellElement.readXML reads these attributes back.
	 */
	public static void writeCellElement(PrintWriter writer, CellElement cellElement) {
		writer.print("<C c=\"" + cellElement.getColumn() + "\" r=\"" + cellElement.getRow() + "\"");
		if (cellElement.getColumnSpan() != 1) {
			writer.print(" cs=\"" + cellElement.getColumnSpan() + "\"");
		}
		if (cellElement.getRowSpan() != 1) {
			writer.print(" rs=\"" + cellElement.getRowSpan() + "\"");
		}
		Style style = cellElement.getStyle();
		if (!Style.DEFAULT_STYLE.equals(style)) {
			writer.print(" s=\"" + SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).indexOfStyle(style) + "\"");
		}
		writer.println(">");
		cellElement.writeXML(writer);
		writer.println("</C>");
	}

	public static void readReportFloatElementList(Element element, AbstractReport report) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && "FloatElement".equals(node.getNodeName())) {
				FloatElement floatElement = new FloatElement();
				floatElement.readXML((Element) node);
				report.addFloatElement(floatElement);
			}
		}
	}

	public static void writeFloatElement(PrintWriter writer, FloatElement floatElement) {
		writer.println("<FloatElement>");
		floatElement.writeXML(writer);
		writer.println("</FloatElement>");
	}

	/**
	 * The report of the named class; a name that is not a loadable, concrete Report (such as the
	 * report classes of older versions) gives a WorkSheet.
	 */
	public static Report readReportFromClassName(String className) {
		try {
			Class reportClass = FRCoreContext.classForName(className);
			if (Report.class.isAssignableFrom(reportClass)) {
				return (Report) reportClass.newInstance();
			}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return new WorkSheet();
	}

	// ---- styles ----

	private static final String[] BORDER_SIDES = new String[]{"Top", "Bottom", "Left", "Right"};

	/**
	 * Reads a Style element: one with an index attribute refers to the style list of the current
	 * thread, any other holds the whole style.
	 */
	public static Style readStyle(Element element) {
		String index = BaseUtils.getAttrValue(element, "index");
		if (index != null) {
			return SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).getStyle(Integer.parseInt(index));
		}
		return readFullStyle(element);
	}

	/**
	 * Writes the style as its index in the style list of the current thread, adding it there.
	 */
	public static void writeIndexStyle(PrintWriter writer, Style style) {
		writer.println("<Style index=\"" + SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).indexOfStyle(style) + "\" />");
	}

	/**
	 * Reads the form written by writeStyle; what is absent keeps the default style's value.
	 */
	public static Style readFullStyle(Element element) {
		Style style = Style.getInstance();
		String value;
		if ((value = BaseUtils.getAttrValue(element, "hAlign")) != null) {
			style = style.deriveHorizontalAlignment(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(element, "vAlign")) != null) {
			style = style.deriveVerticalAlignment(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(element, "rotation")) != null) {
			style = style.deriveRotation(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(element, "textStyle")) != null) {
			style = style.deriveTextStyle(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(element, "verticalText")) != null) {
			style = style.deriveVerticalText(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(element, "textDirection")) != null) {
			style = style.deriveTextDirection(Integer.parseInt(value));
		}
		if ((value = BaseUtils.getAttrValue(element, "imageLayout")) != null) {
			style = style.deriveImageLayout(Integer.parseInt(value));
		}
		style = style.derivePadding(intAttr(element, "paddingLeft", style.getPaddingLeft()), intAttr(element, "paddingRight", style.getPaddingRight()));
		style = style.deriveSpacing(intAttr(element, "spacingBefore", style.getSpacingBefore()),
				intAttr(element, "spacingAfter", style.getSpacingAfter()), intAttr(element, "lineSpacing", style.getLineSpacing()));

		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			String tagName = child.getNodeName();
			if (BaseXMLUtils.isFRFontTagName(tagName)) {
				style = style.deriveFRFont(BaseXMLUtils.readFRFont(child));
			} else if ("Background".equals(tagName)) {
				style = style.deriveBackground(BaseXMLUtils.readBackground(child));
			} else if ("Format".equals(tagName)) {
				style = style.deriveFormat(readFormat(child));
			} else if ("Border".equals(tagName)) {
				// sides in the order of Style.deriveBorder: top, bottom, left, right
				Element[] sides = new Element[BORDER_SIDES.length];
				for (int k = 0; k < sides.length; k++) {
					sides[k] = firstChild(child, BORDER_SIDES[k]);
				}
				style = style.deriveBorder(intAttr(sides[0], "style", style.getBorderTop()), colorAttr(sides[0], style.getBorderTopColor()),
						intAttr(sides[1], "style", style.getBorderBottom()), colorAttr(sides[1], style.getBorderBottomColor()),
						intAttr(sides[2], "style", style.getBorderLeft()), colorAttr(sides[2], style.getBorderLeftColor()),
						intAttr(sides[3], "style", style.getBorderRight()), colorAttr(sides[3], style.getBorderRightColor()));
			}
		}
		return style;
	}

	/**
	 * Writes the whole style; only what differs from the default style is written.
	 */
	public static void writeStyle(PrintWriter writer, Style style) {
		Style d = Style.DEFAULT_STYLE;
		writer.print("<Style");
		writeIntAttr(writer, "hAlign", style.getHorizontalAlignment(), d.getHorizontalAlignment());
		writeIntAttr(writer, "vAlign", style.getVerticalAlignment(), d.getVerticalAlignment());
		writeIntAttr(writer, "rotation", style.getRotation(), d.getRotation());
		writeIntAttr(writer, "textStyle", style.getTextStyle(), d.getTextStyle());
		writeIntAttr(writer, "verticalText", style.getVerticalText(), d.getVerticalText());
		writeIntAttr(writer, "textDirection", style.getTextDirection(), d.getTextDirection());
		writeIntAttr(writer, "imageLayout", style.getImageLayout(), d.getImageLayout());
		writeIntAttr(writer, "paddingLeft", style.getPaddingLeft(), d.getPaddingLeft());
		writeIntAttr(writer, "paddingRight", style.getPaddingRight(), d.getPaddingRight());
		writeIntAttr(writer, "spacingBefore", style.getSpacingBefore(), d.getSpacingBefore());
		writeIntAttr(writer, "spacingAfter", style.getSpacingAfter(), d.getSpacingAfter());
		writeIntAttr(writer, "lineSpacing", style.getLineSpacing(), d.getLineSpacing());
		writer.println(">");
		if (style.getFRFont() != null && !style.getFRFont().equals(d.getFRFont())) {
			BaseXMLUtils.writeFRFont(writer, style.getFRFont());
		}
		if (style.getBackground() != null) {
			BaseXMLUtils.writeBackground(writer, style.getBackground());
		}
		int[] lines = new int[]{style.getBorderTop(), style.getBorderBottom(), style.getBorderLeft(), style.getBorderRight()};
		Color[] colors = new Color[]{style.getBorderTopColor(), style.getBorderBottomColor(), style.getBorderLeftColor(), style.getBorderRightColor()};
		StringBuffer border = new StringBuffer();
		for (int k = 0; k < lines.length; k++) {
			// a side is written when its line or colour differs from the default (none, black)
			if (lines[k] != 0 || (colors[k] != null && !Color.black.equals(colors[k]))) {
				border.append("<").append(BORDER_SIDES[k]).append(" style=\"").append(lines[k]).append("\"");
				if (colors[k] != null) {
					border.append(" color=\"").append(colors[k].getRGB()).append("\"");
				}
				border.append(" />");
			}
		}
		if (border.length() > 0) {
			writer.println("<Border>" + border + "</Border>");
		}
		if (style.getFormat() != null) {
			writeFormat(writer, style.getFormat());
		}
		writer.println("</Style>");
	}

	private static void writeIntAttr(PrintWriter writer, String name, int value, int defaultValue) {
		if (value != defaultValue) {
			writer.print(" " + name + "=\"" + value + "\"");
		}
	}

	private static int intAttr(Element element, String name, int defaultValue) {
		String value = element == null ? null : BaseUtils.getAttrValue(element, name);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	private static Color colorAttr(Element element, Color defaultValue) {
		String value = element == null ? null : BaseUtils.getAttrValue(element, "color");
		return value == null ? defaultValue : new Color(Integer.parseInt(value), true);
	}

	// ---- formats ----

	/**
	 * Reads a Format element: the class attribute names the format and the text is its pattern.
	 */
	public static Format readFormat(Element element) {
		String className = BaseUtils.getAttrValue(element, "class");
		String pattern = BaseUtils.getElementValue(element);
		if (className == null && pattern == null) {
			return null;
		} else if (className == null || className.endsWith(".DecimalFormat")) {
			return new DecimalFormat(pattern == null ? "" : pattern);
		} else if (className.endsWith(".SimpleDateFormat")) {
			return pattern == null ? new SimpleDateFormat() : new SimpleDateFormat(pattern);
		} else if (className.endsWith(".TextFormat")) {
			return TextFormat.getInstance();
		}
		Object format = newInstance(className);
		if (pattern != null && format instanceof DecimalFormat) {
			((DecimalFormat) format).applyPattern(pattern);
		} else if (pattern != null && format instanceof SimpleDateFormat) {
			((SimpleDateFormat) format).applyPattern(pattern);
		}
		return format instanceof Format ? (Format) format : null;
	}

	public static void writeFormat(PrintWriter writer, Format format) {
		writer.print("<Format class=\"" + format.getClass().getName() + "\">");
		String pattern = null;
		if (format instanceof DecimalFormat) {
			pattern = ((DecimalFormat) format).toPattern();
		} else if (format instanceof SimpleDateFormat) {
			pattern = ((SimpleDateFormat) format).toPattern();
		}
		if (pattern != null) {
			writer.print("<![CDATA[" + pattern + "]]>");
		}
		writer.println("</Format>");
	}

	// ---- values ----

	public static Object readObject(Element element) {
		return readObject(element, false, null);
	}

	/**
	 * Reads a value written by writeObject. The readers of shown values (cells, float elements,
	 * highlights) pass true and the cell the value is read for; every value form reads the same
	 * way for them. An element with a class attribute but no t (the older "Object" form) holds an
	 * XMLable; one with neither holds a String.
	 */
	public static Object readObject(Element element, boolean shownValue, CellElement cellElement) {
		String type = BaseUtils.getAttrValue(element, "t");
		String className = BaseUtils.getAttrValue(element, "class");
		String text = BaseUtils.getElementValue(element);
		if (type == null && className != null) {
			type = "XMLable";
		}
		if (type == null || "S".equals(type)) {
			// a String without text is the empty string
			return text == null ? "" : text;
		} else if ("XMLable".equals(type)) {
			return readXMLable(element, className, null);
		} else if ("Image".equals(type)) {
			Element imageElement = firstChild(element, "Image");
			return imageElement == null ? null : ObjectXML.readImage(imageElement);
		} else if (text == null) {
			return null;
		} else if ("I".equals(type)) {
			return Integer.valueOf(text);
		} else if ("L".equals(type)) {
			return Long.valueOf(text);
		} else if ("D".equals(type)) {
			return Double.valueOf(text);
		} else if ("F".equals(type)) {
			return Float.valueOf(text);
		} else if ("BigDecimal".equals(type)) {
			return new BigDecimal(text);
		} else if ("B".equals(type)) {
			return Boolean.valueOf(text);
		} else if ("Date".equals(type)) {
			return new Date(Long.parseLong(text));
		}
		return text;
	}

	/**
	 * Writes a value as an O element whose t attribute tells its type; XMLable values carry
	 * their class. Other objects are written as their text. Nothing is written for null.
	 */
	public static void writeObject(PrintWriter writer, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof XMLable) {
			writer.println("<O t=\"XMLable\" class=\"" + value.getClass().getName() + "\">");
			((XMLable) value).writeXML(writer);
			writer.println("</O>");
			return;
		}
		if (value instanceof Image) {
			writer.println("<O t=\"Image\">");
			ObjectXML.writeImage(writer, (Image) value);
			writer.println("</O>");
			return;
		}
		String type = null;
		String text = value.toString();
		if (value instanceof Integer) {
			type = "I";
		} else if (value instanceof Long) {
			type = "L";
		} else if (value instanceof Double) {
			type = "D";
		} else if (value instanceof Float) {
			type = "F";
		} else if (value instanceof BigDecimal) {
			type = "BigDecimal";
		} else if (value instanceof Boolean) {
			type = "B";
		} else if (value instanceof Date) {
			type = "Date";
			text = String.valueOf(((Date) value).getTime());
		}
		writer.print(type == null ? "<O>" : "<O t=\"" + type + "\">");
		// CDATA cannot hold "]]>", so such text is escaped instead
		if (text.indexOf("]]>") >= 0) {
			writer.print(BaseXMLUtils.xmlAttrEncode(text));
		} else {
			writer.print("<![CDATA[" + text + "]]>");
		}
		writer.println("</O>");
	}

	// ---- parameters ----

	public static Parameter readParameter(Element element) {
		Parameter parameter = new Parameter();
		parameter.readXML(element);
		return parameter;
	}

	public static void writeParameter(PrintWriter writer, Parameter parameter) {
		writer.println("<Parameter>");
		parameter.writeXML(writer);
		writer.println("</Parameter>");
	}

	/**
	 * The Parameter children of a Parameters element, in order.
	 */
	public static Parameter[] readParameters(Element element) {
		List list = new ArrayList();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && "Parameter".equals(node.getNodeName())) {
				list.add(readParameter((Element) node));
			}
		}
		return (Parameter[]) list.toArray(new Parameter[list.size()]);
	}

	/**
	 * Writes a Parameters element; nothing for a null array, so it reads back as null.
	 */
	public static void writeParameters(PrintWriter writer, Parameter[] parameters) {
		if (parameters == null) {
			return;
		}
		writer.println("<Parameters>");
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i] != null) {
				writeParameter(writer, parameters[i]);
			}
		}
		writer.println("</Parameters>");
	}

	public static ParameterProcessor readParameterProcessor(Element element) {
		return (ParameterProcessor) readXMLable(element, BaseUtils.getAttrValue(element, "class"), ParameterProcessor.class);
	}

	public static void writeParameterProcessor(PrintWriter writer, ParameterProcessor processor) {
		writeXMLable(writer, "PP", processor);
	}

	public static UnitProcessor readUnitProcessor(Element element) {
		return (UnitProcessor) readXMLable(element, BaseUtils.getAttrValue(element, "class"), UnitProcessor.class);
	}

	public static void writeUnitProcessor(PrintWriter writer, UnitProcessor processor) {
		writeXMLable(writer, "UP", processor);
	}

	// ---- cell attributes ----

	public static Present readPresent(Element element) {
		return (Present) readXMLable(element, BaseUtils.getAttrValue(element, "class"), Present.class);
	}

	public static void writePresent(PrintWriter writer, Present present) {
		writeXMLable(writer, "Present", present);
	}

	public static CellEditorDef readCellEditorDef(Element element) {
		return (CellEditorDef) readXMLable(element, BaseUtils.getAttrValue(element, "class"), CellEditorDef.class);
	}

	public static void writeCellEditorDef(PrintWriter writer, CellEditorDef cellEditorDef) {
		writeXMLable(writer, "CellEditorDef", cellEditorDef);
	}

	/**
	 * Older templates kept the cell editor inside CellGUIAttr; it is moved to the cell.
	 */
	public static void readCellEditorDef2CellElement(Element element, CellElement cellElement) {
		Element editorElement = firstChild(element, "CellEditorDef");
		if (editorElement != null) {
			cellElement.setCellEditorDef(readCellEditorDef(editorElement));
		}
	}

	/**
	 * Reads the older CellExpandAttr element, which spelled some attributes out in full.
	 */
	public static void readOldCellExpandAttr(Element element, CellExpandAttr attr) {
		attr.readXML(element);
		String value;
		if ((value = BaseUtils.getAttrValue(element, "direction")) != null) {
			attr.setDirection(Byte.parseByte(value));
		}
		if ((value = BaseUtils.getAttrValue(element, "leftParent")) != null) {
			attr.setLeftParentColumnRow(BaseUtils.convertCellStringToColumnRow(value));
			attr.setLeftParentDefault(false);
		}
		if ((value = BaseUtils.getAttrValue(element, "upParent")) != null) {
			attr.setUpParentColumnRow(BaseUtils.convertCellStringToColumnRow(value));
			attr.setUpParentDefault(false);
		}
	}

	/**
	 * Reads an RG element; the older GC and SpecifiedGroupAttr elements had no class and were a
	 * function grouping and a custom grouping.
	 */
	public static RecordGrouper readXMLRecordGrouper(Element element) {
		String className = BaseUtils.getAttrValue(element, "class");
		if (className == null) {
			className = "SpecifiedGroupAttr".equals(element.getNodeName()) ? CustomGrouper.class.getName() : FunctionGrouper.class.getName();
		}
		return (RecordGrouper) readXMLable(element, className, RecordGrouper.class);
	}

	public static void writeXMLRecordGrouper(PrintWriter writer, RecordGrouper grouper) {
		writeXMLable(writer, "RG", grouper);
	}

	// ---- highlights ----

	public static Highlight readHighlight(Element element) {
		String className = BaseUtils.getAttrValue(element, "class");
		return (Highlight) readXMLable(element, className == null ? DefaultHighlight.class.getName() : className, Highlight.class);
	}

	public static void writeHighlight(PrintWriter writer, Highlight highlight) {
		writeXMLable(writer, "Highlight", highlight);
	}

	public static HighlightAction readHighlightAction(Element element) {
		return (HighlightAction) readXMLable(element, BaseUtils.getAttrValue(element, "class"), HighlightAction.class);
	}

	/**
	 * Older highlights kept what they change in a DefaultAttr element: font, background,
	 * foreground colour, row height and column width, each applied to the cell only.
	 */
	public static void readOldDefaultHighlight(Element element, DefaultHighlight highlight) {
		String value;
		if ((value = BaseUtils.getAttrValue(element, "foreground")) != null) {
			highlight.addHighlightAction(new ForegroundHighlightAction(new Color(Integer.parseInt(value), true), 0));
		}
		if ((value = BaseUtils.getAttrValue(element, "rowHeight")) != null) {
			highlight.addHighlightAction(new RowHeightHighlightAction(Integer.parseInt(value)));
		}
		if ((value = BaseUtils.getAttrValue(element, "columnWidth")) != null) {
			highlight.addHighlightAction(new ColWidthHighlightAction(Integer.parseInt(value)));
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			if (BaseXMLUtils.isFRFontTagName(node.getNodeName())) {
				highlight.addHighlightAction(new FRFontHighlightAction(BaseXMLUtils.readFRFont((Element) node), 0));
			} else if ("Background".equals(node.getNodeName())) {
				highlight.addHighlightAction(new BackgroundHighlightAction(BaseXMLUtils.readBackground((Element) node), 0));
			}
		}
	}

	// ---- scripts ----

	public static JavaScript readJavaScript(Element element) {
		return (JavaScript) readXMLable(element, BaseUtils.getAttrValue(element, "class"), JavaScript.class);
	}

	public static void writeJavaScript(PrintWriter writer, JavaScript javaScript) {
		writeXMLable(writer, "JavaScript", javaScript);
	}

	// ---- passwords ----

	private static final String PASSWORD_MARK = "___";

	/**
	 * Encodes a password for the XML files: the mark followed by four hex digits per char, so it
	 * does not show as plain text. This hides it from a glance only. A null password gives "".
	 */
	public static String passwordString(String password) {
		if (password == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(PASSWORD_MARK);
		for (int i = 0; i < password.length(); i++) {
			String hex = Integer.toHexString(password.charAt(i));
			sb.append("0000".substring(hex.length())).append(hex);
		}
		return sb.toString();
	}

	/**
	 * Decodes what passwordString wrote; a value without the mark is a plain password and is
	 * returned as it is.
	 */
	public static String unPasswordString(String value) {
		if (value == null || !value.startsWith(PASSWORD_MARK) || (value.length() - PASSWORD_MARK.length()) % 4 != 0) {
			return value;
		}
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = PASSWORD_MARK.length(); i < value.length(); i += 4) {
				sb.append((char) Integer.parseInt(value.substring(i, i + 4), 16));
			}
		} catch (NumberFormatException e) {
			// a plain password that only looks encoded
			return value;
		}
		return sb.toString();
	}

	// ---- helpers ----

	/**
	 * Writes tag with the class attribute and the object's own XML; nothing for null.
	 */
	private static void writeXMLable(PrintWriter writer, String tag, Object object) {
		if (object == null) {
			return;
		}
		writer.println("<" + tag + " class=\"" + object.getClass().getName() + "\">");
		if (object instanceof XMLable) {
			((XMLable) object).writeXML(writer);
		} else if (object instanceof JavaScript) {
			((JavaScript) object).writeXML(writer);
		}
		writer.println("</" + tag + ">");
	}

	/**
	 * Creates the named class and lets it read the element; null when the class is missing,
	 * cannot be created or is not of the expected type.
	 */
	private static Object readXMLable(Element element, String className, Class expected) {
		Object object = newInstance(className);
		if (object == null || (expected != null && !expected.isInstance(object))) {
			return null;
		}
		if (object instanceof XMLable) {
			((XMLable) object).readXML(element);
		} else if (object instanceof JavaScript) {
			((JavaScript) object).readXML(element);
		}
		return object;
	}

	private static Object newInstance(String className) {
		if (className == null) {
			return null;
		}
		try {
			return FRCoreContext.classForName(className).newInstance();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot create " + className, e);
			return null;
		}
	}

	private static Element firstChild(Element element, String tagName) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && tagName.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}
}
