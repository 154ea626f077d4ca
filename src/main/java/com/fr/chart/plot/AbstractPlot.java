package com.fr.chart.plot;

import com.fr.chart.ChartDescriptor;

/**
 * Base of the plots: holds the descriptor whose styles, fills and markers the plot paints with,
 * and into which it records the shapes it paints.
 */
public abstract class AbstractPlot implements Plot {

	private ChartDescriptor chartDescriptor;

	public AbstractPlot(ChartDescriptor chartDescriptor) {
		this.chartDescriptor = chartDescriptor;
	}

	public ChartDescriptor getChartDescriptor() {
		return chartDescriptor;
	}
}
