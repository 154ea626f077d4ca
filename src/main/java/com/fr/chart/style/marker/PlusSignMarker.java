package com.fr.chart.style.marker;

import com.fr.base.core.GraphHelper;

import java.awt.Graphics2D;

/**
 * 加号标志
 */
public class PlusSignMarker extends AbstractMarker {

	/**
	 * 绘制加号标志
	 *@param g   画笔
	 *@param x   中心点X坐标
	 *@param y   中心点Y坐标
	 *@param s   标志半径
	 */
	public void paint(Graphics2D g, double x, double y, double s) {
		// Draws a horizontal and a vertical stroke of length 2*s crossing at (x, y); s = 5 gives
		// 10-unit strokes.
		GraphHelper.drawLine(g, x - s, y, x + s, y);
		GraphHelper.drawLine(g, x, y + s, x, y - s);
	}
}
