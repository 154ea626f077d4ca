package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

/**
 * 十字标志: a filled thick cross, two bars of length 2s and thickness s/2.
 */
public class CrossMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.fillRect(g, x - s, y - s / 4, 2 * s, s / 2);
		GraphHelper.fillRect(g, x - s / 4, y - s, s / 2, 2 * s);
	}
}
