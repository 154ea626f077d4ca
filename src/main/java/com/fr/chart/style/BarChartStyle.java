package com.fr.chart.style;

import com.fr.base.BaseUtils;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 柱形图样式: flat, simulated 3D, 3D box or cylinder bars, optionally transparent and bordered.
 */
public class BarChartStyle extends CategoryChartStyle {

	private boolean is3D = false;
	// 3D柱形画成圆柱
	private boolean isCubic3D = false;
	// 平面上模拟的3D效果
	private boolean is3DSimulation = false;
	private boolean isTransparency = false;
	private boolean isDrawBorder = false;
	private Color borderLineColor = Color.black;
	// 柱形占分类宽度的比例
	private double barSpacePecent = 0.6;
	// 3D深度占分类轴十二分之一的比例, the depth the other category styles get
	private double offSetPecent = 1 / 1.5;

	public boolean is3D() {
		return is3D;
	}

	public boolean isCubic3D() {
		return isCubic3D;
	}

	public boolean is3DSimulation() {
		return is3DSimulation;
	}

	public boolean isTransparency() {
		return isTransparency;
	}

	public boolean isDrawBorder() {
		return isDrawBorder;
	}

	public Color getBorderLineColor() {
		return borderLineColor;
	}

	public double getBarSpacePecent() {
		return barSpacePecent;
	}

	public double getOffSetPecent() {
		return offSetPecent;
	}

	public void readXML(Element element) {
		super.readXML(element);
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && node.getNodeName().equals("BarStyle")) {
				Element child = (Element) node;
				String attr;
				if ((attr = BaseUtils.getAttrValue(child, "is3D")) != null) {
					is3D = Boolean.valueOf(attr).booleanValue();
				}
				if ((attr = BaseUtils.getAttrValue(child, "isCubic3D")) != null) {
					isCubic3D = Boolean.valueOf(attr).booleanValue();
				}
				if ((attr = BaseUtils.getAttrValue(child, "is3DSimulation")) != null) {
					is3DSimulation = Boolean.valueOf(attr).booleanValue();
				}
				if ((attr = BaseUtils.getAttrValue(child, "isTransparency")) != null) {
					isTransparency = Boolean.valueOf(attr).booleanValue();
				}
				if ((attr = BaseUtils.getAttrValue(child, "isDrawBorder")) != null) {
					isDrawBorder = Boolean.valueOf(attr).booleanValue();
				}
				if ((attr = BaseUtils.getAttrValue(child, "borderLineColor")) != null) {
					borderLineColor = new Color(Integer.parseInt(attr), true);
				}
				if ((attr = BaseUtils.getAttrValue(child, "barSpacePecent")) != null) {
					barSpacePecent = Double.parseDouble(attr);
				}
				if ((attr = BaseUtils.getAttrValue(child, "offSetPecent")) != null) {
					offSetPecent = Double.parseDouble(attr);
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		writer.print("<BarStyle is3D=\"" + is3D + "\" isCubic3D=\"" + isCubic3D + "\" is3DSimulation=\"" + is3DSimulation
				+ "\" isTransparency=\"" + isTransparency + "\" isDrawBorder=\"" + isDrawBorder
				+ "\" barSpacePecent=\"" + barSpacePecent + "\" offSetPecent=\"" + offSetPecent + "\"");
		if (borderLineColor != null) {
			writer.print(" borderLineColor=\"" + borderLineColor.getRGB() + "\"");
		}
		writer.println(" />");
	}
}
