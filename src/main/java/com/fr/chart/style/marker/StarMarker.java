package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 星形标志: a filled five-pointed star of outer radius s.
 */
public class StarMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GeneralPath p = new GeneralPath();
		for (int i = 0; i < 10; i++) {
			// Points alternate between the outer radius and 0.4 of it, starting straight up.
			double r = (i % 2 == 0) ? s : s * 0.4;
			double a = Math.PI * i / 5 - Math.PI / 2;
			float px = (float) (x + r * Math.cos(a));
			float py = (float) (y + r * Math.sin(a));
			if (i == 0) {
				p.moveTo(px, py);
			} else {
				p.lineTo(px, py);
			}
		}
		p.closePath();
		GraphHelper.fill(g, p);
	}
}
