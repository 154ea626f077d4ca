package com.fr.chart.style;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 折线图样式: line and markers of each series, and whether the first point sits on the axis.
 */
public class LineChartStyle extends CategoryChartStyle {

	private boolean isShowLine = true;
	private boolean isShowMarker = true;
	private int markerSize = 5;
	// 首点从坐标轴起画, instead of the middle of the first category
	private boolean isStartFromZero = false;

	public boolean isShowLine() {
		return isShowLine;
	}

	public boolean isShowMarker() {
		return isShowMarker;
	}

	public int getMarkerSize() {
		return markerSize;
	}

	public boolean isStartFromZero() {
		return isStartFromZero;
	}

	public void readXML(Element element) {
		super.readXML(element);
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && node.getNodeName().equals("LineStyle")) {
				Element child = (Element) node;
				String attr;
				if ((attr = BaseUtils.getAttrValue(child, "isShowLine")) != null) {
					isShowLine = Boolean.valueOf(attr).booleanValue();
				}
				if ((attr = BaseUtils.getAttrValue(child, "isShowMarker")) != null) {
					isShowMarker = Boolean.valueOf(attr).booleanValue();
				}
				if ((attr = BaseUtils.getAttrValue(child, "markerSize")) != null) {
					markerSize = Integer.parseInt(attr);
				}
				if ((attr = BaseUtils.getAttrValue(child, "isStartFromZero")) != null) {
					isStartFromZero = Boolean.valueOf(attr).booleanValue();
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		writer.println("<LineStyle isShowLine=\"" + isShowLine + "\" isShowMarker=\"" + isShowMarker
				+ "\" markerSize=\"" + markerSize + "\" isStartFromZero=\"" + isStartFromZero + "\" />");
	}
}
