package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 三角形标志: an upward triangle outline inside the 2s square.
 */
public class TriangleMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.draw(g, triangle(x, y, s));
	}

	static GeneralPath triangle(double x, double y, double s) {
		GeneralPath p = new GeneralPath();
		p.moveTo((float) x, (float) (y - s));
		p.lineTo((float) (x + s), (float) (y + s));
		p.lineTo((float) (x - s), (float) (y + s));
		p.closePath();
		return p;
	}
}
