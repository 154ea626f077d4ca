package com.fr.chart.style.marker;

import com.fr.base.FCloneable;

import java.awt.Graphics2D;
import java.io.Serializable;

/**
 * 数据点标记: paints its shape centred at a point with the current paint of the graphics.
 */
public interface Marker extends FCloneable, Serializable {

	/**
	 * Paints the marker centred at (x, y); s is its half size (radius).
	 */
	public void paint(Graphics2D g, double x, double y, double s);
}
