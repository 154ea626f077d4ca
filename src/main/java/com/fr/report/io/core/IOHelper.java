/*
 * Static helpers that write a report as delimited text, build CSS declarations for fonts and
 * borders, and write or read a report's template XML. The two XML methods share a style list kept
 * per thread by SynchronizedStyleList, fetched for the current thread and removed when done.
 * exportReport writes the report body inside a WorkBook or Report root, then a StyleList from that
 * list. generateReport first loads the Version and style elements, then lets the report read the
 * whole root, then applies the parameter map.
 */
package com.fr.report.io.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IOHelper {
	private IOHelper() {
	};

	/**
	 * Writes cell texts row by row, padding with delimiters up to each cell's column and printing
	 * empty lines for skipped rows; it depends on the iterator giving cells in ascending row
	 * order. Example with ',' and cells a at (0,0), b at (0,2), c at (2,1): row 0 builds "a,,b",
	 * reaching row 2 prints it plus one empty line for row 1, then ",c" is printed last.
	 */
	public static void innerExportReport(Report report, OutputStream out, char delimiter, String encoding) {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(out, encoding));
		} catch (UnsupportedEncodingException e) {
			// fail to new output stream writer by ecoding , use the default
			// encording and hope it will work.
			e.printStackTrace();
			pw = new PrintWriter(out);
		}
		StringBuffer lineBuf = null;
		Iterator it = report.cellIterator();
		int prevRow = 0;
		int prevCol = 0;
		while (it.hasNext()) {
			CellElement cellElement = (CellElement) it.next();
			Object value = cellElement.getValue();
			// A null value becomes an empty string, so an empty cell still holds its column
			// position.
			if (value == null)
				value = "";
			String str = PaintUtils.valueToText(value, cellElement.getStyle().getFormat());
			int col = cellElement.getColumn();
			int row = cellElement.getRow();
			if (row > prevRow) {
				if (lineBuf != null)
					pw.println(lineBuf.toString());
				// Before any line has been started the count begins at prevRow itself, so a first
				// cell at row 2 prints two empty lines; otherwise the row just printed is skipped.
				for (int i = (lineBuf != null ? prevRow + 1 : prevRow); i < row; i++)
					pw.println();
				lineBuf = new StringBuffer();
				prevRow = row;
				for (int i = 0; i < col; i++)
					lineBuf.append(delimiter);
				lineBuf.append(str);
				prevCol = col;
			} else {
				if (lineBuf == null)
					lineBuf = new StringBuffer();
				// Only col minus prevCol delimiters are added, so a cell whose column is not past
				// the previous one is joined with no delimiter.
				for (int i = prevCol; i < col; i++)
					lineBuf.append(delimiter);
				lineBuf.append(str);
				prevCol = col;
			}
		}
		// The final line is printed without a line separator, and closing the PrintWriter also
		// closes the caller's stream.
		if (lineBuf != null)
			pw.print(lineBuf.toString());
		pw.flush();
		pw.close();

	}

	/**
	 * A null font gives an empty string, and the size is the integer point size with no unit. For
	 * an FRFont, strikethrough plus underline gives "text-decoration: line-through  underline;",
	 * and subscript or superscript is shown as small-caps.
	 */
	public static String createCSSFont(Font font) {
		if (font == null)
			return "";

		StringBuffer buf = new StringBuffer();
		buf.append("font-family:").append(font.getName()).append(";");
		buf.append("font-size:").append(font.getSize()).append(";");
		if (font.isBold())
			buf.append("font-weight:bold;");
		if (font.isItalic())
			buf.append("font-style:italic;");
		if (font instanceof FRFont) {
			FRFont cfont = (FRFont) font;
			buf.append("color:").append(Utils.javaColorToCSSColor(cfont.getForeground())).append(";");
			buf.append("text-decoration:");
			if (!cfont.isStrikethrough() && cfont.getUnderline() == 0)
				buf.append(" none");
			else {
				if (cfont.isStrikethrough())
					buf.append(" line-through ");
				if (cfont.getUnderline() != 0)
					buf.append(" underline");
			}
			buf.append(";");
			if (cfont.isSubscript() || cfont.isSuperscript())
				buf.append("font-variant:small-caps;");
		}

		return buf.toString();
	}

	public static String createCSSBorder(int direction, int borderType, Color color) {
		return createCSSBorder(direction, borderType, Utils.javaColorToCSSColor(color));
	}

	/**
	 * Direction values outside 1 to 4 keep the plain "border" prefix, and a border type not listed
	 * below yields only the colour declaration. Example: direction 3, type 6, colour "#000000"
	 * gives "border-bottom-color:#000000;border-bottom-style:double;border-bottom-width:2px;".
	 */
	public static String createCSSBorder(int direction, int borderType, String color) {
		StringBuffer buf = new StringBuffer();
		String border = "border";
		// direction: 1 top, 2 left, 3 bottom, 4 right
		if (direction == 1)
			border = border + "-top";
		else if (direction == 4)
			border = border + "-right";
		else if (direction == 3)
			border = border + "-bottom";
		else if (direction == 2)
			border = border + "-left";

		buf.append(border).append("-color:").append(color).append(";");

		// map the border line type code to a CSS style and width
		if (borderType == 0) {
			buf.append(border).append("-style:solid;");
			buf.append(border).append("-width:0px;");
		} else if (borderType == 1) {
			buf.append(border).append("-style:solid;");
			buf.append(border).append("-width:1px;");
		} else if (borderType == 2) {
			buf.append(border).append("-style:solid;");
			buf.append(border).append("-width:2px;");
		} else if (borderType == 6) {
			buf.append(border).append("-style:double;");
			buf.append(border).append("-width:2px;");
		} else if (borderType == 3 || borderType == 4 || borderType == 14) {
			buf.append(border).append("-style:dashed;");
			buf.append(border).append("-width:1px;");
		} else if (borderType == 5) {
			buf.append(border).append("-style:solid;");
			buf.append(border).append("-width:3px;");
		} else if (borderType == 7) {
			buf.append(border).append("-style:dotted;");
			buf.append(border).append("-width:1px;");
		} else if (borderType == 8 || borderType == 10 || borderType == 12 || borderType == 13) {
			buf.append(border).append("-style:dashed;");
			buf.append(border).append("-width:2px;");
		} else if (borderType == 9 || borderType == 11) {
			buf.append(border).append("-style:dotted;");
			buf.append(border).append("-width:2px;");
		}

		return buf.toString();
	}

	/**
	 * Matches the widths createCSSBorder writes for the listed types: 0, 1 and 3 for types 0, 1
	 * and 5, 1 for types 3, 4, 7 and 14, and 2 for the rest. Unlike createCSSBorder, any unlisted
	 * type also gets 2.
	 */
	public static int getBorderWidth(int borderType) {
		switch (borderType) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 5:
			return 3;
		case 3:
		case 4:
		case 7:
		case 14:
			return 1;
		default:
			return 2;
		}

	}

	/**
	 * Export the report as template XML.
	 * @param report The report.
	 * @param out The output stream.
	 * @throws Exception Report is not correct.
	 */
	public static void exportReport(Report report, OutputStream out) throws Exception {
		if (report == null) {
			throw new Exception("Report cannot be null.");
		}
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new OutputStreamWriter(out, "UTF8"));
		} catch (UnsupportedEncodingException unsup) {
			FRContext.getLogger().log(Level.WARNING, unsup.getMessage(), unsup);
			writer = new PrintWriter(out);
		}
		// Initialize the synchronized cell style list which is default provided
		// by the proxy synchronized list.
		SynchronizedStyleList cellStyleList = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());
		// write the report

		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		// The root is WorkBook for a workbook and otherwise Report with the class name as
		// attribute; these are the root names generateReport reads back.
		if (report instanceof WorkBook)
		{
			writer.println("<WorkBook>");
		} else {
			writer.println("<Report class=\"" + report.getClass().getName() + "\">");
		}

		// writer version
		writer.println("<Version>6.2</Version>");

		// The StyleList follows the report body and comes from the per-thread list fetched before
		// it; null entries in that list are skipped.
		report.writeXML(writer);

		writer.println("<StyleList>");
		int styleCount = cellStyleList.getStyleCount();
		for (int i = 0; i < styleCount; i++) {
			Style cellStyle = cellStyleList.getStyle(i);
			if (cellStyle != null) {
				ReportXMLUtils.writeStyle(writer, cellStyle);
			}
		}
		writer.println("</StyleList>");
		if (report instanceof WorkBook) {
			writer.println("</WorkBook>");
		} else {
			writer.println("</Report>");
		}

		writer.flush();
		writer.close();
		SynchronizedStyleList.removeSynchronizedCellStyleList(Thread.currentThread());
	}

	/**
	 * Generate a report according to the specific input stream.
	 * @param map Parameter name value.
	 * @param in the input stream.
	 * @return Report.
	 * @throws Exception Report is not correct.
	 */
	public static Report generateReport(Map map, InputStream in) throws Exception {
		return generateReport(map, in, "UTF8");
	}

	/**
	 * 生成Report.
	 * 
	 * @param map
	 *            参数列表
	 * @param in
	 *            输入流
	 * @param encoding
	 *            编码方式
	 * @throws Exception
	 *             读Report XML异常
	 */
	public static Report generateReport(Map map, InputStream in, String encoding) throws Exception {
		// A null stream, an unparsable document, or a missing root or root name each end in an
		// Exception carrying a localized message.
		if (in == null)
			throw new Exception(Inter.getLocText("Cannot_Found_Template_File") + ".");
		Document doc = BaseCoreUtils.parseXML(in, encoding);
		if (doc == null)
			throw new Exception(Inter.getLocText("Cannot_Parse_Template_File") + ".");

		Element root = doc.getDocumentElement();
		if (root == null)
			throw new Exception(Inter.getLocText("Error_Template_File") + ".");

		String name = root.getNodeName();

		if (name == null)
			throw new Exception(Inter.getLocText("Error_Template_File") + ".");

		// 得到Report
		Report report = null;
		if (name.equals("Report")) {
			String className = null;
			className = BaseUtils.getAttrValue(root, "class");
			if (className != null) {
				report = ReportXMLUtils.readReportFromClassName(className);
			}
		} else if (name.equals("WorkBook")) {
			report = new WorkBook();
		} else {
			// 如果没有指定className
			try {
				// Any other root name is tried as a class name. A Report subclass is instantiated,
				// and a non-Report class gives a WorkSheet. A load or instantiation failure is
				// logged as a warning and also gives a WorkSheet.
				Class reportClass = FRCoreContext.classForName(name);
				if (Report.class.isAssignableFrom(reportClass)) {
					report = (Report) reportClass.newInstance();
				} else {
					report = new WorkSheet();
				}
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				report = new WorkSheet();
			}
		}

		// Initialize the synchronized cell style list which is default provided
		// by the proxy synchronized list.
		SynchronizedStyleList cellStyleList = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());

		NodeList children = root.getChildNodes();
		Node cnode = null;
		Element chelem = null;
		String celementName = null;
		// This first pass puts the Version value into the per-thread SynchronizedVersion and each
		// Style or CellStyle element into the per-thread style list before readXML runs. Other
		// child elements are left to readXML, and Version text that is not a number makes
		// parseDouble throw.
		for (int i = 0; i < children.getLength(); i++) {
			cnode = children.item(i);
			if ((cnode instanceof Element) == false) {
				continue;
			}
			chelem = (Element) cnode;
			celementName = chelem.getNodeName();
			if (celementName.equals("Version")) {
				String value = BaseUtils.getElementValue(chelem);
				if (value != null) {
					SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setVersion(Double.parseDouble(value));
				}
			} else if ("StyleList".equals(celementName) || "CellStyleList".equals(celementName)) {
				NodeList listStyles = chelem.getChildNodes();
				Node styleNode = null;
				for (int j = 0; j < listStyles.getLength(); j++) {
					styleNode = listStyles.item(j);
					if ((styleNode instanceof Element) == false) {
						continue;
					}
					Element styleElem = (Element) styleNode;
					String nodeName = styleElem.getNodeName();
					if ("Style".equals(nodeName) || "CellStyle".equals(nodeName)) {
						Style cstyle = ReportXMLUtils.readFullStyle(styleElem);
						cellStyleList.addStyle(cstyle);
					}
				}
			}
		}
		// The finally block releases the per-thread style list even when readXML throws.
		try {
			report.readXML(root);
		} finally {
			SynchronizedStyleList.removeSynchronizedCellStyleList(Thread.currentThread());
		}
		// Parameter values from the map are applied only after the whole template has been read.
		ReportHelper.applyParameterNameValuesToReport(report, map);
		return report;
	}

}
