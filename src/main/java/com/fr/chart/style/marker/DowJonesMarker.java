package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

/**
 * 道琼斯标志: the close tick of a stock bar, a horizontal stroke from the point s to the right.
 */
public class DowJonesMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.drawLine(g, x, y, x + s, y);
	}
}
