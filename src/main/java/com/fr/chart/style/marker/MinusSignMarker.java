package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

/**
 * 减号标志: a horizontal stroke of length 2s.
 */
public class MinusSignMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.drawLine(g, x - s, y, x + s, y);
	}
}
