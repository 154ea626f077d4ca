package com.fr.chart.style;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A style whose plot area has a border, a background and grid lines, kept in a Plot element.
 */
public interface PlotableStyle {

	public void readPlotableXML(Element element);

	public void writePlotableXML(PrintWriter writer);
}
