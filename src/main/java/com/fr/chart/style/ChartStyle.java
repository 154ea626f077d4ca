package com.fr.chart.style;

import com.fr.base.XMLable;

import java.io.Serializable;

/**
 * 图表样式: the settings of one chart type, kept per series in the ChartDescriptor.
 */
public interface ChartStyle extends XMLable, Serializable {

	/**
	 * Whether the chart draws a shadow along its right and bottom edges.
	 */
	public boolean shownShallow();
}
