package com.fr.chart;

/**
 * Values shared by the chart painting code.
 */
public class ChartConstants {

	/**
	 * Step of the last date value axis, in milliseconds: PlotUtils stores it when it lays out a
	 * date axis one step before the earliest date, and CategoryPlot adds it back to place values.
	 */
	public static double addForDateStart = 0;
}
