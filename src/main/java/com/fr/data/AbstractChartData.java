package com.fr.data;

/**
 * Base class of the chart data sets.
 */
public abstract class AbstractChartData implements ChartData {
}
