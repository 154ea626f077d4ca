package com.fr.base.background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * 纯色背景. 颜色为null时不绘制.
 */
public class ColorBackground extends Background {

	private static final long serialVersionUID = -2862632355432185291L;

	private Color color = null;

	private ColorBackground(Color color) {
		this.color = color;
	}

	/**
	 * 取得没有颜色的背景.
	 */
	public static ColorBackground getInstance() {
		return new ColorBackground(null);
	}

	public static ColorBackground getInstance(Color color) {
		return new ColorBackground(color);
	}

	public Color getColor() {
		return color;
	}

	public void paint(Graphics g, Shape shape) {
		if (color == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(color);
		g2d.fill(shape);
		g2d.setPaint(oldPaint);
	}

	public int hashCode() {
		return color == null ? 0 : color.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ColorBackground)) {
			return false;
		}
		Color c = ((ColorBackground) obj).color;
		return color == null ? c == null : color.equals(c);
	}
}
