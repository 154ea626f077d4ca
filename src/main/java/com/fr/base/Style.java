package com.fr.base;

import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;

import java.awt.Color;
import java.io.Serializable;
import java.text.Format;

import javax.swing.SwingConstants;

/**
 * Style
 * 单元格样式: 字体、背景、边框、对齐、旋转、内边距、行距、格式、文本控制、竖排文字、图片布局.
 * 样式不可变, 只能通过derive方法得到修改后的新样式.
 */
public class Style implements Cloneable, Serializable {

	private static final long serialVersionUID = 2751375476632573245L;

	/**
	 * 默认样式: 默认字体, 无背景, 无边框, 靠左且垂直居中, 左右内边距2.
	 */
	public static final Style DEFAULT_STYLE = new Style();

	private FRFont frFont = FRFont.getInstance();
	private Background background = null;

	// 边框线型, 0为无边框, 线型的宽度由GraphHelper.getLineStyleSize给出
	private int borderTop = 0;
	private Color borderTopColor = Color.black;
	private int borderLeft = 0;
	private Color borderLeftColor = Color.black;
	private int borderBottom = 0;
	private Color borderBottomColor = Color.black;
	private int borderRight = 0;
	private Color borderRightColor = Color.black;

	// 水平对齐: SwingConstants的LEFT, CENTER, RIGHT, 6为两端对齐
	private int horizontalAlignment = SwingConstants.LEFT;
	// 垂直对齐: SwingConstants的TOP, CENTER, BOTTOM
	private int verticalAlignment = SwingConstants.CENTER;

	// 文字旋转角度, 逆时针
	private int rotation = 0;
	// 文本控制: 0自动换行, 1单行显示, 2单行缩放字体, 3多行缩放字体
	private int textStyle = 0;
	// 1为竖排文字
	private int verticalText = 0;
	// 竖排文字方向: 1为各列从左到右, 否则从右到左
	private int textDirection = 0;

	private int paddingLeft = 2;
	private int paddingRight = 2;

	private int spacingBefore = 0;
	private int spacingAfter = 0;
	private int lineSpacing = 0;

	// 图片布局, 见GraphHelper.paintImage, 默认居中
	private int imageLayout = 1;

	private Format format = null;

	private Style() {
	}

	/**
	 * 取得默认的样式.
	 */
	public static Style getInstance() {
		return DEFAULT_STYLE;
	}

	/**
	 * 复制出一个新样式, 供derive方法修改.
	 */
	private Style copy() {
		try {
			return (Style) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	public FRFont getFRFont() {
		return frFont;
	}

	public Style deriveFRFont(FRFont frFont) {
		Style s = copy();
		s.frFont = frFont;
		return s;
	}

	public Background getBackground() {
		return background;
	}

	public Style deriveBackground(Background background) {
		Style s = copy();
		s.background = background;
		return s;
	}

	public int getBorderTop() {
		return borderTop;
	}

	public Color getBorderTopColor() {
		return borderTopColor;
	}

	public int getBorderLeft() {
		return borderLeft;
	}

	public Color getBorderLeftColor() {
		return borderLeftColor;
	}

	public int getBorderBottom() {
		return borderBottom;
	}

	public Color getBorderBottomColor() {
		return borderBottomColor;
	}

	public int getBorderRight() {
		return borderRight;
	}

	public Color getBorderRightColor() {
		return borderRightColor;
	}

	/**
	 * 设置四条边框, 依次为上下左右.
	 */
	public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor,
			int left, Color leftColor, int right, Color rightColor) {
		Style s = copy();
		s.borderTop = top;
		s.borderTopColor = topColor;
		s.borderBottom = bottom;
		s.borderBottomColor = bottomColor;
		s.borderLeft = left;
		s.borderLeftColor = leftColor;
		s.borderRight = right;
		s.borderRightColor = rightColor;
		return s;
	}

	public Style deriveBorderTop(int top, Color topColor) {
		return deriveBorder(top, topColor, borderBottom, borderBottomColor,
				borderLeft, borderLeftColor, borderRight, borderRightColor);
	}

	public Style deriveBorderLeft(int left, Color leftColor) {
		return deriveBorder(borderTop, borderTopColor, borderBottom, borderBottomColor,
				left, leftColor, borderRight, borderRightColor);
	}

	/**
	 * 去掉四条边框和背景, 其余不变.
	 */
	public Style deriveBorderBackgroundNone() {
		return deriveBorder(0, borderTopColor, 0, borderBottomColor,
				0, borderLeftColor, 0, borderRightColor).deriveBackground(null);
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public Style deriveHorizontalAlignment(int horizontalAlignment) {
		Style s = copy();
		s.horizontalAlignment = horizontalAlignment;
		return s;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public Style deriveVerticalAlignment(int verticalAlignment) {
		Style s = copy();
		s.verticalAlignment = verticalAlignment;
		return s;
	}

	public int getRotation() {
		return rotation;
	}

	public Style deriveRotation(int rotation) {
		Style s = copy();
		s.rotation = rotation;
		return s;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public Style deriveTextStyle(int textStyle) {
		Style s = copy();
		s.textStyle = textStyle;
		return s;
	}

	public int getVerticalText() {
		return verticalText;
	}

	public Style deriveVerticalText(int verticalText) {
		Style s = copy();
		s.verticalText = verticalText;
		return s;
	}

	public int getTextDirection() {
		return textDirection;
	}

	public Style deriveTextDirection(int textDirection) {
		Style s = copy();
		s.textDirection = textDirection;
		return s;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public Style derivePadding(int left, int right) {
		Style s = copy();
		s.paddingLeft = left;
		s.paddingRight = right;
		return s;
	}

	public int getSpacingBefore() {
		return spacingBefore;
	}

	public int getSpacingAfter() {
		return spacingAfter;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	/**
	 * 设置段前、段后与行间距.
	 */
	public Style deriveSpacing(int before, int after, int line) {
		Style s = copy();
		s.spacingBefore = before;
		s.spacingAfter = after;
		s.lineSpacing = line;
		return s;
	}

	public int getImageLayout() {
		return imageLayout;
	}

	public Style deriveImageLayout(int imageLayout) {
		Style s = copy();
		s.imageLayout = imageLayout;
		return s;
	}

	public Format getFormat() {
		return format;
	}

	public Style deriveFormat(Format format) {
		Style s = copy();
		s.format = format;
		return s;
	}

	public int hashCode() {
		int rst = horizontalAlignment ^ (verticalAlignment << 4) ^ (rotation << 8)
				^ (borderTop + borderLeft + borderBottom + borderRight);
		if (frFont != null) rst += frFont.hashCode();
		if (background != null) rst += background.hashCode();
		return rst;
	}

	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof Style)) return false;
		Style s = (Style) obj;
		return ComparatorUtils.equals(frFont, s.frFont)
				&& ComparatorUtils.equals(background, s.background)
				&& borderTop == s.borderTop && ComparatorUtils.equals(borderTopColor, s.borderTopColor)
				&& borderLeft == s.borderLeft && ComparatorUtils.equals(borderLeftColor, s.borderLeftColor)
				&& borderBottom == s.borderBottom && ComparatorUtils.equals(borderBottomColor, s.borderBottomColor)
				&& borderRight == s.borderRight && ComparatorUtils.equals(borderRightColor, s.borderRightColor)
				&& horizontalAlignment == s.horizontalAlignment && verticalAlignment == s.verticalAlignment
				&& rotation == s.rotation && textStyle == s.textStyle
				&& verticalText == s.verticalText && textDirection == s.textDirection
				&& paddingLeft == s.paddingLeft && paddingRight == s.paddingRight
				&& spacingBefore == s.spacingBefore && spacingAfter == s.spacingAfter
				&& lineSpacing == s.lineSpacing && imageLayout == s.imageLayout
				&& ComparatorUtils.equals(format, s.format);
	}

	/**
	 * 样式不可变, 克隆返回自身.
	 */
	public Object clone() throws CloneNotSupportedException {
		return this;
	}
}
