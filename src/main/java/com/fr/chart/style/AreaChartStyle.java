package com.fr.chart.style;

import com.fr.base.BaseUtils;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 面积图样式: the alpha of the filled areas and their optional border.
 */
public class AreaChartStyle extends CategoryChartStyle {

	private float alpha = 0.5f;
	private boolean isDrawBorder = false;
	private Color borderLineColor = Color.black;

	public float getAlpha() {
		return alpha;
	}

	public boolean isDrawBorder() {
		return isDrawBorder;
	}

	public Color getBorderLineColor() {
		return borderLineColor;
	}

	public void readXML(Element element) {
		super.readXML(element);
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && node.getNodeName().equals("AreaStyle")) {
				Element child = (Element) node;
				String attr;
				if ((attr = BaseUtils.getAttrValue(child, "alpha")) != null) {
					alpha = Float.parseFloat(attr);
				}
				if ((attr = BaseUtils.getAttrValue(child, "isDrawBorder")) != null) {
					isDrawBorder = Boolean.valueOf(attr).booleanValue();
				}
				if ((attr = BaseUtils.getAttrValue(child, "borderLineColor")) != null) {
					borderLineColor = new Color(Integer.parseInt(attr), true);
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		writer.print("<AreaStyle alpha=\"" + alpha + "\" isDrawBorder=\"" + isDrawBorder + "\"");
		if (borderLineColor != null) {
			writer.print(" borderLineColor=\"" + borderLineColor.getRGB() + "\"");
		}
		writer.println(" />");
	}
}
