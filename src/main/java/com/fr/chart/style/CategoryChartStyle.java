package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 分类图样式 (bar, line and area charts, painted by CategoryPlot): the category X axis and value Y
 * axis, horizontal or vertical layout, stacking, grid lines and striped plot background.
 */
public abstract class CategoryChartStyle extends AbstractChartStyle implements PlotableStyle {

	private CategoryAxis xAxis = new CategoryAxis();
	private ValueAxis yAxis = new ValueAxis();
	private boolean isHorizontal = false;
	private boolean isStacked = false;
	// 绘图区网格线
	private int plotGridLineStyle = 1;
	private Color plotGridLineColor = Color.black;
	// 隔行条纹背景
	private boolean bgStagger = false;

	public CategoryAxis getXAxis() {
		return xAxis;
	}

	public ValueAxis getYAxis() {
		return yAxis;
	}

	/**
	 * True when the categories run down the Y side and the bars grow to the right.
	 */
	public boolean isHorizontal() {
		return isHorizontal;
	}

	/**
	 * True when the series of a category are piled on each other instead of side by side.
	 */
	public boolean isStacked() {
		return isStacked;
	}

	public int getPlotGridLineStyle() {
		return plotGridLineStyle;
	}

	public Color getPlotGridLineColor() {
		return plotGridLineColor;
	}

	/**
	 * True when the plot background is painted in alternate stripes between the value ticks.
	 */
	public boolean getbgStagger() {
		return bgStagger;
	}

	/**
	 * The axes are cloned so the copy does not share them.
	 */
	public Object clone() throws CloneNotSupportedException {
		CategoryChartStyle style = (CategoryChartStyle) super.clone();
		if (xAxis != null) {
			style.xAxis = (CategoryAxis) xAxis.clone();
		}
		if (yAxis != null) {
			style.yAxis = (ValueAxis) yAxis.clone();
		}
		return style;
	}

	/**
	 * Reads the Values, Plot and CategoryStyle children of a Style element; in CategoryStyle the
	 * first Axis is the X axis and the next one the Y axis.
	 */
	public void readXML(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			String name = child.getNodeName();
			if (name.equals("Values")) {
				super.readXML(child);
			} else if (name.equals("Plot")) {
				readPlotableXML(child);
			} else if (name.equals("CategoryStyle")) {
				String attr;
				if ((attr = BaseUtils.getAttrValue(child, "isHorizontal")) != null) {
					isHorizontal = Boolean.valueOf(attr).booleanValue();
				}
				if ((attr = BaseUtils.getAttrValue(child, "isStacked")) != null) {
					isStacked = Boolean.valueOf(attr).booleanValue();
				}
				boolean isReadXAxis = true;
				NodeList axisList = child.getChildNodes();
				for (int j = 0; j < axisList.getLength(); j++) {
					Node axisNode = axisList.item(j);
					if (axisNode instanceof Element && axisNode.getNodeName().equals("Axis")) {
						if (isReadXAxis) {
							xAxis = new CategoryAxis();
							xAxis.readXML((Element) axisNode);
							isReadXAxis = false;
						} else {
							yAxis = new ValueAxis();
							yAxis.readXML((Element) axisNode);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes Values, Plot and CategoryStyle in the form readXML reads.
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		writePlotableXML(writer);
		writer.println("<CategoryStyle isHorizontal=\"" + isHorizontal + "\" isStacked=\"" + isStacked + "\">");
		if (xAxis != null) {
			xAxis.writeXML(writer);
		}
		if (yAxis != null) {
			yAxis.writeXML(writer);
		}
		writer.println("</CategoryStyle>");
	}

	/**
	 * Reads the Plot element: Border, Background and GridLine, and its bgStagger attribute.
	 */
	public void readPlotableXML(Element element) {
		String attr;
		if ((attr = BaseUtils.getAttrValue(element, "bgStagger")) != null) {
			bgStagger = Boolean.valueOf(attr).booleanValue();
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			String name = child.getNodeName();
			if (name.equals("Border")) {
				if ((attr = BaseUtils.getAttrValue(child, "style")) != null) {
					setPlotBorderLineStyle(Integer.parseInt(attr));
				}
				if ((attr = BaseUtils.getAttrValue(child, "color")) != null) {
					setPlotBorderLineColor(new Color(Integer.parseInt(attr), true));
				}
			} else if (name.equals("Background")) {
				setPlotBackground(BaseXMLUtils.readBackground(child));
			} else if (name.equals("GridLine")) {
				if ((attr = BaseUtils.getAttrValue(child, "style")) != null) {
					plotGridLineStyle = Integer.parseInt(attr);
				}
				if ((attr = BaseUtils.getAttrValue(child, "color")) != null) {
					plotGridLineColor = new Color(Integer.parseInt(attr), true);
				}
			}
		}
	}

	public void writePlotableXML(PrintWriter writer) {
		writer.println("<Plot bgStagger=\"" + bgStagger + "\">");
		writer.print("<Border style=\"" + getPlotBorderLineStyle() + "\"");
		if (getPlotBorderLineColor() != null) {
			writer.println(" color=\"" + getPlotBorderLineColor().getRGB() + "\" />");
		} else {
			writer.println(" />");
		}
		writer.print("<GridLine style=\"" + plotGridLineStyle + "\"");
		if (plotGridLineColor != null) {
			writer.println(" color=\"" + plotGridLineColor.getRGB() + "\" />");
		} else {
			writer.println(" />");
		}
		BaseXMLUtils.writeBackground(writer, getPlotBackground());
		writer.println("</Plot>");
	}
}
