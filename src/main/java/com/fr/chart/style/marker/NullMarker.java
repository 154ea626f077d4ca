package com.fr.chart.style.marker;

import java.awt.Graphics2D;

/**
 * 无标志: paints nothing, for series shown without markers.
 */
public class NullMarker extends AbstractMarker {

	public void paint(Graphics2D g, double x, double y, double s) {
	}
}
