package com.fr.chart.style;

import java.awt.Color;
import java.io.Serializable;

/**
 * 仪表盘区间: a labelled range of the dial from a begin to an end value, drawn with an outline of
 * the given stroke size and color and filled with a background color; a null color draws nothing.
 */
public class MeterInterval implements Serializable {

	private String label;
	private double beginValue;
	private double endValue;
	private Color outlineColor;
	private float outlineStrokeSize;
	private Color backgroundColor;

	/**
	 * An interval without outline and background colors.
	 */
	public MeterInterval(String label, double beginValue, double endValue, float outlineStrokeSize) {
		this(label, beginValue, endValue, null, outlineStrokeSize, null);
	}

	public MeterInterval(String label, double beginValue, double endValue, Color outlineColor,
			float outlineStrokeSize, Color backgroundColor) {
		this.label = label;
		this.beginValue = beginValue;
		this.endValue = endValue;
		this.outlineColor = outlineColor;
		this.outlineStrokeSize = outlineStrokeSize;
		this.backgroundColor = backgroundColor;
	}

	public String getLabel() {
		return label;
	}

	public double getBeginValue() {
		return beginValue;
	}

	public double getEndValue() {
		return endValue;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public float getOutlineStrokeSize() {
		return outlineStrokeSize;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}
}
