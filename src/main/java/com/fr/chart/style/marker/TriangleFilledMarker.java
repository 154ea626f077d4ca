package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

/**
 * 实心三角形标志: a filled upward triangle inside the 2s square.
 */
public class TriangleFilledMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.fill(g, TriangleMarker.triangle(x, y, s));
	}
}
