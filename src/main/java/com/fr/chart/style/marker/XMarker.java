package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

/**
 * X标志: two diagonal strokes crossing at the centre.
 */
public class XMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.drawLine(g, x - s, y - s, x + s, y + s);
		GraphHelper.drawLine(g, x - s, y + s, x + s, y - s);
	}
}
