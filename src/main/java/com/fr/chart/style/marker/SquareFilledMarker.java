package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 实心方形标志: a filled square of side 2s.
 */
public class SquareFilledMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.fill(g, new Rectangle2D.Double(x - s, y - s, 2 * s, 2 * s));
	}
}
