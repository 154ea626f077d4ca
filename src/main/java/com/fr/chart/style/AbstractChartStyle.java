package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.io.PrintWriter;
import java.text.Format;
import java.text.NumberFormat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Settings every chart style shares: the plot area (background and border), the value labels
 * (shown or not, format, font, direction, rotation, border and background) and the shadow. The
 * value labels and the shadow are kept in a Values element; each style writes its own Plot.
 */
public abstract class AbstractChartStyle implements ChartStyle {

	// 绘图区背景和边框; the same light blue as ChartCoreConstants.BG_COLOR and BG_BORDER_COLOR
	// (not read from there: ChartCoreConstants builds a style while it initialises).
	private Background plotBackground = ColorBackground.getInstance(new Color(171, 222, 239));
	private int plotBorderLineStyle = 1;
	private Color plotBorderLineColor = new Color(82, 185, 219);

	// 数值标签
	private boolean isShowValues = false;
	private Format valuesFormat = NumberFormat.getInstance();
	private FRFont valuesFRFont = FRFont.getInstance();
	private int isVerticalText = 0;
	private int valuesRotation = 0;
	private int valuesBorderStyle = 0;
	private Color valuesBorderColor = Color.black;
	private Background valuesBackground = null;

	// 阴影
	private boolean shownShallow = false;

	public Background getPlotBackground() {
		return plotBackground;
	}

	public void setPlotBackground(Background plotBackground) {
		this.plotBackground = plotBackground;
	}

	public int getPlotBorderLineStyle() {
		return plotBorderLineStyle;
	}

	public void setPlotBorderLineStyle(int plotBorderLineStyle) {
		this.plotBorderLineStyle = plotBorderLineStyle;
	}

	public Color getPlotBorderLineColor() {
		return plotBorderLineColor;
	}

	public void setPlotBorderLineColor(Color plotBorderLineColor) {
		this.plotBorderLineColor = plotBorderLineColor;
	}

	public boolean isShowValues() {
		return isShowValues;
	}

	public Format getValuesFormat() {
		return valuesFormat;
	}

	public FRFont getValuesFRFont() {
		return valuesFRFont;
	}

	public void setValuesFRFont(FRFont valuesFRFont) {
		this.valuesFRFont = valuesFRFont;
	}

	/**
	 * Text direction of the value labels, as ChartUtils.paintText takes it.
	 */
	public int getIsVerticalText() {
		return isVerticalText;
	}

	public int getValuesRotation() {
		return valuesRotation;
	}

	public int getValuesBorderStyle() {
		return valuesBorderStyle;
	}

	public Color getValuesBorderColor() {
		return valuesBorderColor;
	}

	public Background getValuesBackground() {
		return valuesBackground;
	}

	public boolean shownShallow() {
		return shownShallow;
	}

	/**
	 * Copies the shared settings into the given style; formats, fonts and backgrounds are shared,
	 * not cloned.
	 */
	public void copyPropertiesTo(AbstractChartStyle style) {
		style.plotBackground = plotBackground;
		style.plotBorderLineStyle = plotBorderLineStyle;
		style.plotBorderLineColor = plotBorderLineColor;
		style.isShowValues = isShowValues;
		style.valuesFormat = valuesFormat;
		style.valuesFRFont = valuesFRFont;
		style.isVerticalText = isVerticalText;
		style.valuesRotation = valuesRotation;
		style.valuesBorderStyle = valuesBorderStyle;
		style.valuesBorderColor = valuesBorderColor;
		style.valuesBackground = valuesBackground;
		style.shownShallow = shownShallow;
	}

	/**
	 * The backgrounds and the format are cloned, so the copy can change them on its own.
	 */
	public Object clone() throws CloneNotSupportedException {
		AbstractChartStyle style = (AbstractChartStyle) super.clone();
		if (plotBackground != null) {
			style.plotBackground = (Background) plotBackground.clone();
		}
		if (valuesBackground != null) {
			style.valuesBackground = (Background) valuesBackground.clone();
		}
		if (valuesFormat != null) {
			style.valuesFormat = (Format) valuesFormat.clone();
		}
		return style;
	}

	/**
	 * Reads one child element of a Style: the Values element; other tags are ignored. Missing
	 * attributes keep the current values.
	 */
	public void readXML(Element element) {
		if (!"Values".equals(element.getNodeName())) {
			return;
		}
		String attrValue;
		if ((attrValue = BaseUtils.getAttrValue(element, "isShowValues")) != null) {
			isShowValues = Boolean.valueOf(attrValue).booleanValue();
		}
		if ((attrValue = BaseUtils.getAttrValue(element, "isVerticalText")) != null) {
			isVerticalText = Integer.parseInt(attrValue);
		}
		if ((attrValue = BaseUtils.getAttrValue(element, "rotation")) != null) {
			valuesRotation = Integer.parseInt(attrValue);
		}
		if ((attrValue = BaseUtils.getAttrValue(element, "shownShallow")) != null) {
			shownShallow = Boolean.valueOf(attrValue).booleanValue();
		}
		// A Values element without a Format child means no format.
		valuesFormat = null;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element child = (Element) node;
				String name = child.getNodeName();
				if (name.equals("Border")) {
					if ((attrValue = BaseUtils.getAttrValue(child, "style")) != null) {
						valuesBorderStyle = Integer.parseInt(attrValue);
					}
					if ((attrValue = BaseUtils.getAttrValue(child, "color")) != null) {
						valuesBorderColor = new Color(Integer.parseInt(attrValue), true);
					}
				} else if (name.equals("Background")) {
					valuesBackground = BaseXMLUtils.readBackground(child);
				} else if (BaseXMLUtils.isFRFontTagName(name)) {
					valuesFRFont = BaseXMLUtils.readFRFont(child);
				} else if (name.equals("Format")) {
					valuesFormat = ReportXMLUtils.readFormat(child);
				}
			}
		}
	}

	/**
	 * Writes the Values element that readXML reads.
	 */
	public void writeXML(PrintWriter writer) {
		writer.println("<Values isShowValues=\"" + isShowValues + "\" isVerticalText=\"" + isVerticalText
				+ "\" rotation=\"" + valuesRotation + "\" shownShallow=\"" + shownShallow + "\">");
		writer.print("<Border style=\"" + valuesBorderStyle + "\"");
		if (valuesBorderColor != null) {
			writer.println(" color=\"" + valuesBorderColor.getRGB() + "\" />");
		} else {
			writer.println(" />");
		}
		BaseXMLUtils.writeBackground(writer, valuesBackground);
		if (valuesFRFont != null) {
			BaseXMLUtils.writeFRFont(writer, valuesFRFont);
		}
		if (valuesFormat != null) {
			ReportXMLUtils.writeFormat(writer, valuesFormat);
		}
		writer.println("</Values>");
	}
}
