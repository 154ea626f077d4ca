package com.fr.chart.plot;

import com.fr.data.ChartData;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 绘图区: paints the chart data inside the given bounds.
 */
public interface Plot {

	public void paint(Graphics2D g2d, Rectangle2D bounds, ChartData chartData);
}
