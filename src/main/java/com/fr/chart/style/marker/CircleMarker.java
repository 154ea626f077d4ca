package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * 圆形标志: a circle outline of radius s.
 */
public class CircleMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.draw(g, new Ellipse2D.Double(x - s, y - s, 2 * s, 2 * s));
	}
}
