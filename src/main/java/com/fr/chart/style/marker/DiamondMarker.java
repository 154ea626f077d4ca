package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 菱形标志: a diamond outline whose corners lie s from the centre.
 */
public class DiamondMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.draw(g, diamond(x, y, s));
	}

	static GeneralPath diamond(double x, double y, double s) {
		GeneralPath p = new GeneralPath();
		p.moveTo((float) x, (float) (y - s));
		p.lineTo((float) (x + s), (float) y);
		p.lineTo((float) x, (float) (y + s));
		p.lineTo((float) (x - s), (float) y);
		p.closePath();
		return p;
	}
}
