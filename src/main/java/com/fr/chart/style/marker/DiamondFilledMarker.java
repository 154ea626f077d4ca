package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

/**
 * 实心菱形标志: a filled diamond whose corners lie s from the centre.
 */
public class DiamondFilledMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
		GraphHelper.fill(g, DiamondMarker.diamond(x, y, s));
	}
}
