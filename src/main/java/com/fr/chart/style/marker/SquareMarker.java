package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 方形标志: a square outline of side 2s.
 */
public class SquareMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.draw(g, new Rectangle2D.Double(x - s, y - s, 2 * s, 2 * s));
	}
}
