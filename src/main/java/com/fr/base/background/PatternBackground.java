package com.fr.base.background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * 图案背景: 用8x8的点阵图案平铺, 置位的点画前景色, 其余画背景色.
 */
public class PatternBackground extends Background {

	private static final long serialVersionUID = 3316329451524318475L;

	/**
	 * 图案表, 每个图案8行, 每行一个字节, 最高位是最左边的点.
	 */
	private static final int[][] PATTERNS = new int[][] {
		{0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55}, // 50%灰
		{0x88, 0x22, 0x88, 0x22, 0x88, 0x22, 0x88, 0x22}, // 25%灰
		{0x77, 0xDD, 0x77, 0xDD, 0x77, 0xDD, 0x77, 0xDD}, // 75%灰
		{0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00}, // 横线
		{0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88}, // 竖线
		{0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01}, // 左上到右下斜线
		{0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80}, // 左下到右上斜线
		{0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // 网格
		{0x81, 0x42, 0x24, 0x18, 0x18, 0x24, 0x42, 0x81}  // 斜网格
	};

	private int patternIndex = 0;
	private Color foreground = Color.black;
	private Color background = Color.white;

	public PatternBackground() {
	}

	public int getPatternIndex() {
		return patternIndex;
	}

	public void setPatternIndex(int patternIndex) {
		this.patternIndex = patternIndex;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void paint(Graphics g, Shape shape) {
		int[] rows = PATTERNS[Math.abs(patternIndex) % PATTERNS.length];
		int fg = foreground == null ? 0 : foreground.getRGB();
		int bg = background == null ? 0 : background.getRGB();
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				img.setRGB(x, y, (rows[y] & (0x80 >> x)) != 0 ? fg : bg);
			}
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(new TexturePaint(img, new Rectangle(0, 0, 8, 8)));
		g2d.fill(shape);
		g2d.setPaint(oldPaint);
	}

	public int hashCode() {
		return patternIndex;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PatternBackground)) {
			return false;
		}
		PatternBackground pb = (PatternBackground) obj;
		return patternIndex == pb.patternIndex && same(foreground, pb.foreground)
				&& same(background, pb.background);
	}

	private static boolean same(Color c1, Color c2) {
		return c1 == null ? c2 == null : c1.equals(c2);
	}
}
