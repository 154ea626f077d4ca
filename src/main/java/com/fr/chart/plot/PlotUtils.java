/*
 * Builds the tick labels and tick values for chart axes from ChartData, and turns finished label
 * lists into positions along an axis. Category axes copy the category labels through an optional
 * Format. Value axes first scan the series values for a range, summing stacked series per
 * category. Then innerRefreshValueAxisList (numbers) or innerRefreshValueAxisListDate (dates held
 * as millisecond values) fills parallel label and value lists, with ticks spaced by a step from
 * getIncrement. isNonDateType picks between these paths by probing the first range label, and
 * caculateAxisPosition later maps a label list onto an axis of a given length.
 */
package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.chart.ChartConstants;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.style.AreaChartStyle;
import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.CategoryChartStyle;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.LineChartStyle;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A holder of static helpers only; the private constructor below keeps it from being instantiated.
 */
public class PlotUtils {

	private PlotUtils() {

	}
	
	/**
	 * Runs calculateDateList on one timestamp and prints every generated calendar. With the flags
	 * as set there, "2008-1-2 10:01:02" yields 60 calendars, 10:01:00 through 10:01:59, one per
	 * line.
	 */
	public static void main(String[] args) {
		List list = Arrays.asList(new String[]{"2008-1-2 10:01:02"});
		List convertList = new ArrayList();
		try {
			calculateDateList(list, convertList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < convertList.size(); i++) {
			GregorianCalendar calendar = (GregorianCalendar)convertList.get(i);
			System.out.println(f.format(calendar.getTime()));
			
		}
		
		 
	}

	/**
	 * Rebuilds axisList in place with one entry per category, in category order.
	 */
	public static void refreshCategoryAxisList(List axisList, ChartData data, Format format) {
		axisList.clear();
		Object categoryLabel;
		for (int i = 0; i < data.getCategoryLabelCount(); i++) {
			categoryLabel = data.getCategoryLabel(i);
			if(format != null){
				// If the Format rejects a label (for example a number format given a plain
				// string), the exception is swallowed and the raw label is kept.
				try{
					categoryLabel = format.format(categoryLabel);
				}catch(Exception ex){
				}
			}
			axisList.add(categoryLabel);
		}
	}

	/**
	 * Parses each string with the fixed pattern, sorts the dates, and fills convertList with
	 * calendars stepping from the earliest to the latest at one granularity. A non-String element
	 * or an unparsable string makes the method throw before anything is added.
	 */
	private static void calculateDateList(List list, List convertList) throws Exception {
		if (list == null || list.size() <= 0)
			return;
		String inputPattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);
		List dateList = new ArrayList();
		// convert string to date
		int size = list.size();
		for (int i = 0; i < size; i++) {
			String s = (String)list.get(i);
			Date date = sdf.parse(s);
			dateList.add(date);
		}
		// sort the inner collection.
		Collections.sort(dateList, new Comparator() {
			public int compare(Object o1, Object o2) {
				Date d1 = (Date)o1;
				Date d2 = (Date)o2;
				if (d1.getTime() < d2.getTime())
					return -1;
				if (d1.getTime() > d2.getTime())
					return 1;
				return 0;
			}
		});
		
		// The list is non-empty here because of the early return, so index 0 and size-1 both
		// exist, and after sorting they are the extremes.
		Date startDate = (Date)dateList.get(0);
		GregorianCalendar startCalendar = new GregorianCalendar();
		startCalendar.setTime(startDate);
		
		Date endDate = (Date)dateList.get(dateList.size() - 1);
		GregorianCalendar endCalendar = new GregorianCalendar();
		endCalendar.setTime(endDate);
		
		// time field..
		int sYear = startCalendar.get(Calendar.YEAR);
		int sMonth = startCalendar.get(Calendar.MONTH);
		int sDate = startCalendar.get(Calendar.DATE);
		int sHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		int sMinute = startCalendar.get(Calendar.MINUTE);
		int sSecond = startCalendar.get(Calendar.SECOND);
		
		int eYear = endCalendar.get(Calendar.YEAR);
		int eMonth = endCalendar.get(Calendar.MONTH);
		int eDate = endCalendar.get(Calendar.DATE);
		int eHour = endCalendar.get(Calendar.HOUR_OF_DAY);
		int eMinute = endCalendar.get(Calendar.MINUTE);
		int eSecond = endCalendar.get(Calendar.SECOND);
		
		boolean year = false;
		boolean month = false;
		boolean day = false;
		boolean hour = false;
		boolean minute = false;
		// Only second is true among the granularity flags, so the second branch runs. Because
		// allDay is true, the range widens to whole minutes: from :00 of the first minute to :59
		// of the last.
		boolean second = true;
		boolean allDay = true;
		
		int interval = Calendar.YEAR;
		
		GregorianCalendar startG = null;
		GregorianCalendar endG = null;
		
		if (year) {
			startG = new GregorianCalendar(sYear, 0, 1);
			endG = new GregorianCalendar(eYear, 0, 1);
			interval = Calendar.YEAR;
		}

		else if (month) {
			if (allDay) {
				startG = new GregorianCalendar(sYear, 0, 1);
				endG = new GregorianCalendar(eYear, 11, 1);
			} else {
				startG = new GregorianCalendar(sYear, sMonth, 1);
				endG = new GregorianCalendar(eYear, eMonth, 1);
			}
			interval = Calendar.MONTH;
		}

		else if (day) {
			if (allDay) {
				startG = new GregorianCalendar(sYear, sMonth, 1);
				int maxDate = endCalendar.getMaximum(Calendar.DATE);
				endG = new GregorianCalendar(eYear, eMonth, maxDate);
			} else {
				startG = new GregorianCalendar(sYear, sMonth, sDate);
				endG = new GregorianCalendar(eYear, eMonth, eDate);
			}
			interval = Calendar.DATE;
		}

		else if (hour) {
			if (allDay) {
				startG = new GregorianCalendar(sYear, sMonth, sDate, 0, 0, 0);
				endG = new GregorianCalendar(eYear, eMonth, eDate, 23, 0, 0);
			} else {
				startG = new GregorianCalendar(sYear, sMonth, sDate, sHour, 0, 0);
				endG = new GregorianCalendar(eYear, eMonth, eDate, eHour, 0, 0);
			}
			interval = Calendar.HOUR;
		}

		else if (minute) {
			if (allDay) {
				startG = new GregorianCalendar(sYear, sMonth, sDate, sHour, 0, 0);
				endG = new GregorianCalendar(eYear, eMonth, eDate, eHour, 59, 0);
			} else {
				startG = new GregorianCalendar(sYear, sMonth, sDate, sHour, sMinute, 0);
				endG = new GregorianCalendar(eYear, eMonth, eDate, eHour, eMinute, 0);
			}
			interval = Calendar.MINUTE;
		}

		else if (second) {
			if (allDay) {
				startG = new GregorianCalendar(sYear, sMonth, sDate, sHour, sMinute, 0);
				endG = new GregorianCalendar(eYear, eMonth, eDate, eHour, eMinute, 59);
			} else {
				startG = new GregorianCalendar(sYear, sMonth, sDate, sHour, sMinute, sSecond);
				endG = new GregorianCalendar(eYear, eMonth, eDate, eHour, eMinute, eSecond);
			}
			interval = Calendar.SECOND;
		}
		

		if (startG != null && endG != null) {
			// The start is always added at least once, since sorting guarantees start <= end. Each
			// step clones before adding so that the calendars already stored in convertList are
			// not shifted by the next add.
			do {
				convertList.add(startG);
				startG = (GregorianCalendar)startG.clone();
				startG.add(interval, 1);
			} while (startG.getTimeInMillis() <= endG.getTimeInMillis());
		}
	}

	/**
	 * Appends count+2 entries without clearing either list, labels "0", "1", ... paired with
	 * Integer values. For example, 3 categories give "0" through "4". It always returns true.
	 */
	public static boolean refreshXYScatterAxisList(List axisList, List axisValueList, ChartData data, Format format, double increment) {
		int total = data.getCategoryLabelCount() + 2;
		for (int i = 0; i < total; i++) {
			axisList.add("" + i);
			axisValueList.add(new Integer(i));
		}

		return true;
	}

	/**
	 * Covers every series, from index 0 up to getSeriesCount().
	 */
	public static void refreshValueAxisList(List axisList, List axisValueList, ChartData data, Format format, double increment) {
		refreshValueAxisList(axisList, axisValueList, data, 0, data.getSeriesCount(), format, increment);

	}

	/**
	 * Scans series [seriesBegin, seriesEnd) across all categories for the value range, then builds
	 * ticks from it.
	 */
	public static void refreshValueAxisList(List axisList, List axisValueList, ChartData data, int seriesBegin, int seriesEnd, Format format, double increment) {

		boolean isNumberType = isNonDateType(data);

		// For numbers, both extremes start at 0, so zero always lies inside the axis range.
		double maxValue = isNumberType ? 0 : Double.MIN_VALUE;
		double minValue = isNumberType ? 0 : Double.MAX_VALUE;
		double value = 0;

		Number num = null;

		for (int i = seriesBegin; i < seriesEnd; i++) {
			for (int j = 0; j < data.getCategoryLabelCount(); j++) {
				num = data.getValueAt(i, j);

				if (num == null) {
					// A missing value counts as 0 for numeric data but is skipped for date data,
					// where 0 would be a real instant.
					if (!isNumberType)
						continue;
					value = 0;
				} else {
					value = num.doubleValue();
				}

				// Positive numbers can only raise the maximum, and zero or negative numbers can
				// only lower the minimum. For example, values 5, -3 and 8 give max 8 and min -3.
				if (isNumberType) {
					if (value > 0) {
						maxValue = Math.max(maxValue, value);
					} else {
						minValue = Math.min(minValue, value);
					}
				} else {
					maxValue = Math.max(maxValue, value);
					minValue = Math.min(minValue, value);
				}

			}
		}

		if (isNumberType) {
			innerRefreshValueAxisList(axisList, axisValueList, format, maxValue, minValue, increment, false);
		} else {
			innerRefreshValueAxisListDate(axisList, axisValueList, format, maxValue, minValue);
		}
	}

	/**
	 * Covers every series, using the chart-level style as the fallback per-series style.
	 */
	public static double refreshValueAxisStackList(List axisList, List axisValueList, ChartData data, Format format, ChartDescriptor cd, double increment) {
		return refreshValueAxisStackList(axisList, axisValueList, data, 0, data.getSeriesCount(), format, cd, increment);
	}

	/**
	 * 刷新值轴
	 */
	public static double refreshValueAxisStackList(List axisList, List axisValueList, ChartData data, int seriesBegin, int seriesEnd, Format format, ChartDescriptor cd,
			double increment) {
		double maxValue = Double.MIN_VALUE;
		double minValue = Double.MIN_VALUE;

		double value = 0;

		boolean isNumberType = false;
		final ChartStyle mcs = cd.getChartStyle();

		isNumberType = isNonDateType(data);

		int categoryCount = data.getCategoryLabelCount();
		double localMax = 0;

		double localBarMax = 0, localLineMax = 0, localAreaMax = 0;
		double localBarMin = 0, localLineMin = 0, localAreaMin = 0;

		Number num = null;

		// For each category, stacked series are summed separately by style family, positives into
		// local max and negatives into local min, while unstacked values are compared one by one.
		// For example, stacked bars 3, 4 and -2 in one category give localBarMax 7 and localBarMin
		// -2.
		for (int i = 0; i < categoryCount; i++) {

			localBarMax = localLineMax = localAreaMax = 0;
			localBarMin = localLineMin = localAreaMin = 0;

			for (int j = seriesBegin; j < seriesEnd; j++) {

				ChartStyle cs = cd.getChartStyle(j);
				if (cs == null)
					cs = mcs;
				// A series with no style, or with a non-category style, uses the chart-level
				// style. If that style is not bar, line or area either, the value affects only the
				// date minimum seed.
				if (!(cs instanceof CategoryChartStyle))
					cs = mcs;

				num = data.getValueAt(j, i);

				if (num == null) {
					if (!isNumberType)
						continue;
					value = 0;
				} else {
					value = num.doubleValue();
				}

				// For date data the minimum is seeded from the first cell scanned, or from the
				// first non-zero value while it is still 0.
				if (!isNumberType && (value != 0 && minValue == 0 || (i == 0 && j == seriesBegin))) {
					minValue = value;
				}

				if (cs instanceof BarChartStyle) {
					final BarChartStyle bcs = (BarChartStyle) cs;
					if (bcs.isStacked()) {
						if (value > 0) {
							localBarMax = localBarMax + value;
						} else {
							localBarMin = localBarMin + value;
						}
					} else {

						maxValue = Math.max(maxValue, value);
						minValue = Math.min(minValue, value);
					}
				} else if (cs instanceof LineChartStyle) {
					final LineChartStyle lcs = (LineChartStyle) cs;
					if (lcs.isStacked()) {
						if (value > 0) {
							localLineMax = localLineMax + value;
						} else {
							localLineMin = localLineMin + value;
						}
					} else {

						maxValue = Math.max(maxValue, value);
						minValue = Math.min(minValue, value);
					}
				} else if (cs instanceof AreaChartStyle) {
					final AreaChartStyle acs = (AreaChartStyle) cs;
					if (acs.isStacked()) {
						if (value > 0) {
							localAreaMax = localAreaMax + value;
						} else {
							localAreaMin = localAreaMin + value;
						}
					} else {
						maxValue = Math.max(maxValue, value);
						minValue = Math.min(minValue, value);
					}
				}

			}

			// The tallest of the three stacked positive totals for this category competes with the
			// running maximum.
			localMax = Math.max(localBarMax, localLineMax);
			localMax = Math.max(localMax, localAreaMax);
			maxValue = Math.max(maxValue, localMax);

			// Negative stacked totals lower the minimum only for numeric data; a total of exactly
			// 0 is ignored.
			if (isNumberType) {
				if (localBarMin != 0) {
					minValue = Math.min(minValue, localBarMin);
				}

				if (localLineMin != 0) {
					minValue = Math.min(minValue, localLineMin);
				}

				if (localAreaMin != 0) {
					minValue = Math.min(minValue, localAreaMin);
				}
			}

		}
		if (isNumberType)
			return innerRefreshValueAxisList(axisList, axisValueList, format, maxValue, minValue, increment, false);
		return innerRefreshValueAxisListDate(axisList, axisValueList, format, maxValue, minValue);
	}

	/**
	 * Clears both lists and fills them with ticks from max down to min, then returns the step
	 * used. Positive ticks are inserted at index 0, zero follows, and negatives are appended.
	 * Example: min -2, max 7, increment 0 gives step 2 and ticks 8, 6, 4, 2, 0, -2.
	 */
	public static double innerRefreshValueAxisList(List axisList, List axisValueList, Format format, double maxValue, double minValue, double increment, boolean isXYPlot) {

		Double smallSpan = new Double(0.0D);
		int spanTime = 0;

		axisList.clear();
		axisValueList.clear();

		double newMaxValue = ChartUtils.fixDoubleValue(maxValue);
		// A maximum of 0 becomes 1 so that an all-zero or empty series still gets a non-empty
		// range.
		newMaxValue = (newMaxValue == 0.0D) ? 1.0D : newMaxValue;

		double newMinValue = ChartUtils.fixDoubleValue(minValue);

		// An inverted range becomes [min, min+1]. An equal range is anchored at zero: 5..5 becomes
		// 0..5, and -3..-3 becomes -3..1.
		if (newMaxValue < newMinValue) {
			newMaxValue = newMinValue + 1;
		} else if (newMaxValue == newMinValue) {
			if (newMaxValue > 0) {
				newMinValue = 0;
			} else {
				newMaxValue = 1;
			}
		}

		// A caller's step is kept only if it is positive and smaller than the range; otherwise
		// getIncrement picks one.
		if (increment <= 0 || newMaxValue - newMinValue <= increment) {
			increment = getIncrement(newMinValue, newMaxValue);
		}

		if (newMinValue <= 0) {
			axisList.add(smallSpan);
			axisValueList.add(smallSpan);
		}

		double raise = 0;
		if (newMaxValue > 0) {
			do {
				raise = raise + increment;

				// When the minimum is positive, ticks below it are skipped. For example, with min
				// 3 and step 2 the ticks start at 4.
				if (raise < newMinValue)
					continue;
				// XY plots stop at the last tick inside the range; other plots keep one tick at or
				// past the maximum, as 8 for a maximum of 7.
				if (raise > newMaxValue && isXYPlot)
					break;

				Double spanD = new Double(raise);
				axisList.add(spanTime, spanD);
				axisValueList.add(spanTime, spanD);

			} while (!(raise >= newMaxValue && !isXYPlot));
		}

		if (newMinValue < 0) {
			raise = 0;
			do {
				raise = raise - increment;
				if (raise > newMaxValue)
					continue;
				if (raise < newMinValue && isXYPlot)
					break;

				Double spanD = new Double(raise);

				axisList.add(spanD);
				axisValueList.add(spanD);

			} while (!(raise <= newMinValue && !isXYPlot));
		}

		// Only the label list becomes strings; axisValueList keeps the Double values for
		// positioning.
		for (int i = 0; i < axisList.size(); i++) {
			if (format != null) {
				axisList.set(i, "" + format.format(axisList.get(i)));
			} else {
				axisList.set(i, Utils.objectToString(axisList.get(i)));
			}
		}

		return increment;
	}

	/**
	 * Dates arrive as millisecond values. The first tick sits one step before the minimum with
	 * value 0, and every later value is an offset from that base, so labels pair with offsets
	 * rather than absolute times.
	 */
	private static double innerRefreshValueAxisListDate(List axisList, List axisValueList, Format format, double maxValue, double minValue) {

		axisList.clear();
		axisValueList.clear();

		double newMaxValue = ChartUtils.fixDoubleValue(maxValue);
		newMaxValue = (newMaxValue == 0.0D) ? 1.0D : newMaxValue;

		double newMinValue = ChartUtils.fixDoubleValue(minValue);

		if (newMaxValue <= newMinValue) {
			newMaxValue = newMinValue + 1;
		}

		double day = getIncrement(newMinValue,newMaxValue);
		// The step is written to a shared static field before the base tick is computed, so other
		// code reading it sees the step of the most recent date axis built.
		ChartConstants.addForDateStart = day;
		Double smallSpan = new Double(newMinValue - ChartConstants.addForDateStart);
		axisList.add(new Date(smallSpan.longValue()));
		axisValueList.add(new Double(0));

		int spanTime = 0;
		double raise = 0;

		if (newMaxValue - smallSpan.doubleValue() > 0) {
			do {
				raise = raise + day;

				Double spanD = new Double(raise);

				// Like the numeric path, each new tick goes to index 0, so labels run from the
				// latest date down to the base.
				axisList.add(spanTime, new Date(spanD.longValue() + smallSpan.longValue()));
				axisValueList.add(spanTime, spanD);

			} while (!(raise >= newMaxValue - smallSpan.doubleValue()));
		}

		if (newMaxValue - smallSpan.doubleValue() < 0) {
			do {
				raise = raise - day;

				Double spanD = new Double(raise);

				axisList.add(new Date(spanD.longValue() + (long) smallSpan.doubleValue()));
				axisValueList.add(spanD);

			} while (!(raise <= newMaxValue - smallSpan.doubleValue()));
		}

		for (int i = 0; i < axisList.size(); i++) {

			if (format != null) {
				// Without a Format, the label is the first ten characters of the string form,
				// which must be at least that long or substring throws.
				axisList.set(i, "" + format.format(axisList.get(i)));
			} else {
				String temp = Utils.objectToString(axisList.get(i));
				axisList.set(i, temp.substring(0, 10));
			}
		}

		return day;
	}

	/**
	 * Takes a third of the range, scales it by a power of ten into roughly (1, 10], maps it to 1,
	 * 2 or 4, and scales back. Range 9 gives 3, then 2. Range 0.9 gives 0.3, scaled to 3, so 2 ×
	 * 0.1 = 0.2. Range 300 gives 100, scaled to 10, so 4 × 10 = 40. Callers pass max > min, since
	 * a zero range would make the logarithm infinite.
	 */
	private static double getIncrement(double newMinValue, double newMaxValue) {
		double realIncrement = 1.0;
		double increment = 0;
		double scale = 1.0;
		increment = (newMaxValue - newMinValue) / 3;
		if (increment <= 1) {
			scale = Math.pow(10, Math.ceil(Math.log(1 / increment) / Math.log(10)));
			increment = increment * scale;
			scale = 1.0 / scale;
		}

		if (increment > 10) {
			scale = Math.pow(10, Math.ceil(Math.log(increment) / Math.log(10)) - 1);
			increment = increment / scale;
		}

		if (increment <= 2) {
			realIncrement = 1.0;
		} else if (increment <= 4) {
			realIncrement = 2.0;
		} else if (increment <= 5) {
			realIncrement = 4.0;
		} else if (increment <= 10) {
			realIncrement = 4.0;
		}

		realIncrement = realIncrement * scale;
		return realIncrement;
	}

	/**
	 * Returns true if the range is a non date range.
	 * 
	 * @param chartData
	 *            the ChartData to check
	 * @return true if the range is a non date range.
	 */
	public static boolean isNonDateType(final ChartData chartData) {

		// Only cell (0,0) is inspected. Empty data, a Number, an unrecognised type, or a string
		// whose first ten characters fail java.sql.Date.valueOf (including strings shorter than
		// ten) count as numeric. A Date, or a parsable date string, counts as date.
		int seriesCount = chartData.getSeriesCount();
		int catCount = chartData.getCategoryLabelCount();
		if (seriesCount == 0 || catCount == 0)
			return true;
		Object obj = chartData.getRangeLabel(0, 0);
		if (obj instanceof Number)
			return true;
		else if (obj instanceof String) {
			try {
				java.sql.Date.valueOf(obj.toString().substring(0, 10));
				return false;
			} catch (Exception exp) {
				return true;
			}
		} else if (obj instanceof Date)
			return false;

		return true;
	}

	/**
	 * 把范围标签转成数字<br>
	 * 要考虑时间转换成数字的情况.
	 * 
	 * @param s
	 *            范围标签
	 * @return 数字
	 */
	public static Number dateToNumber(Object s) {
		// A Date converts directly to epoch milliseconds. Anything else is parsed through its
		// string form with the context's default date format, and a ParseException yields null
		// instead of throwing.
		if (s == null)
			return null;
		if (s instanceof Date)
			return new Long(((Date) s).getTime());
		Number n = null;
		try {
			n = new Long(FRContext.getDefaultValues().getDateFormat().parse(s + "").getTime());
		} catch (ParseException e) {
			n = null;
		}
		return n;
	}

	/**
	 * 获得最小时间
	 * 
	 * @param chartData
	 *            用户输入
	 * @return 最小的时间
	 */
	public static long getMindate(final ChartData chartData) {
		// Returns 0 for numeric data. Otherwise it returns the smallest non-null value as a long,
		// with the first non-null cell seeding the minimum while the flag still shows nothing
		// seen.
		long minDate = 0L;
		if (isNonDateType(chartData))
			minDate = 0L;
		else {
			boolean dateNotExistsInTheData = true;
			for (int row = 0; row < chartData.getSeriesCount(); row++) {
				for (int col = 0; col < chartData.getCategoryLabelCount(); col++) {
					if (chartData.getValueAt(row, col) != null) {
						if (row == 0 && col == 0 || minDate == 0 && dateNotExistsInTheData) {
							minDate = chartData.getValueAt(row, col).longValue();
						} else {
							minDate = Math.min(chartData.getValueAt(row, col).longValue(), minDate);
						}
						dateNotExistsInTheData = false;
					}
				}
			}
		}
		return minDate;
	}

	/**
	 * 获得最大日期
	 * 
	 * @param chartData
	 *            数据
	 * @return 返回最大的时间
	 */
	public static long getMaxdate(final ChartData chartData) {
		// Mirrors getMindate: it returns 0 for numeric data, otherwise the largest non-null value,
		// seeded by the first non-null cell.
		long maxDate = 0L;
		if (isNonDateType(chartData))
			maxDate = 0L;
		else {
			boolean dateExistsInTheData = true;
			for (int row = 0; row < chartData.getSeriesCount(); row++) {
				for (int col = 0; col < chartData.getCategoryLabelCount(); col++) {
					if (chartData.getValueAt(row, col) != null) {
						if (row == 0 && col == 0 || maxDate == 0 && dateExistsInTheData) {
							maxDate = chartData.getValueAt(row, col).longValue();
						} else {
							maxDate = Math.max(chartData.getValueAt(row, col).longValue(), maxDate);
						}
						dateExistsInTheData = false;
					}
				}
			}
		}
		return maxDate;
	}

	/**
	 * 反转列表
	 * 
	 * @param list
	 *            列表
	 */
	public static void reverseAxisLabelList(List list) {
		// Reverses in place, so every holder of this list sees the new order.
		Collections.reverse(list);
	}

	/**
	 * 范围标签点的坐标的计算
	 * 
	 * @param plotType
	 *            绘图区的类型
	 * @param axisLabelList
	 *            范围标签数组
	 * @param axisStartPosList
	 *            范围标签开始点的坐标数组
	 * @param axisLength
	 *            范围轴的长度
	 * @return 范围标签点之间的距离
	 */
	public static float caculateAxisPosition(int plotType, List axisLabelList, List axisStartPosList, double axisLength, boolean isNCD, boolean useMax, double minVal, double maxVal) {
		// Passes a null size list, so segment sizes are computed into a temporary list and
		// discarded; only positions and the spacing reach the caller.
		return caculateAxisPosition(plotType, axisLabelList, axisStartPosList, null, axisLength, isNCD, useMax, minVal, maxVal);
	}

	/**
	 * 范围标签点的坐标的计算(get the point size either)
	 */
	public static float caculateAxisPosition(int plotType, List axisLabelList, List axisStartPosList, List axisPointSizeList, double axisLength, boolean isNCD, boolean useMax,
			double minVal, double maxVal) {
		// Needs at least two labels, since the spacing divides by size-1. Example with useMax:
		// labels 0, 10, 20, minVal -5, maxVal 20, length 300. Then avg is 10 and totalLength is
		// 2.5, giving distance 120, a min offset of 60 and a max offset of 0. Types 1 and 3 give
		// positions 0, 60, 180, 300 with sizes 60, 120, 120, 0.
		float distance = 0;
		float minDisOffSet = 0, maxDisOffSet = 0;

		if (useMax) {
			// With useMax, the first and last labels must be plain numeric strings, or parseDouble
			// throws.
			double first = Double.parseDouble(axisLabelList.get(0).toString());
			double last = Double.parseDouble(axisLabelList.get(axisLabelList.size() - 1).toString());
			double min = Math.min(first, last);
			double max = Math.max(first, last);
			double avg = Math.abs(max - min) / (axisLabelList.size() - 1);
			// minVal为数据局部的最小值，min为刻度的最小值.
			double totalLength = (Math.abs(min - minVal) + Math.abs(maxVal - max)) / avg + axisLabelList.size() - 1.0;
			distance = (float) Math.abs(axisLength / totalLength);

			minDisOffSet = (float) Math.abs(distance * (min - minVal) / avg);
			maxDisOffSet = (float) Math.abs(distance * (maxVal - max) / avg);

		} else {
			distance = (float) axisLength / (axisLabelList.size() - 1);
		}
		if (axisPointSizeList == null)
			axisPointSizeList = new ArrayList<Double>();
		// 类型1、3：从最小值一端开始排列
		if (plotType == 3 || plotType == 1) {
			if (minDisOffSet > 0) {
				axisStartPosList.add(new Double(0));
				axisPointSizeList.add(new Double(minDisOffSet));
			}
			for (int i = 0; i < axisLabelList.size(); i++) {
				axisStartPosList.add(new Double(distance * i + minDisOffSet));

				if (i == axisLabelList.size() - 1) {
					axisPointSizeList.add(new Double(maxDisOffSet));
				} else {
					axisPointSizeList.add(new Double(distance));
				}
			}
			if (maxDisOffSet > 0) {
				axisStartPosList.add(new Double(axisLength));
				axisPointSizeList.add(new Double(0));
			}
		}
		// 类型2、4：从最大值一端开始排列
		if (plotType == 2 || plotType == 4) {
			// For these types the max-side gap leads the axis, and the min-side gap becomes the
			// size of the last label's segment.
			if (maxDisOffSet > 0) {
				axisStartPosList.add(new Double(0));
				axisPointSizeList.add(new Double(maxDisOffSet));
			}

			for (int i = 0; i < axisLabelList.size(); i++) {
				axisStartPosList.add(new Double(distance * i + maxDisOffSet));

				if (i == axisLabelList.size() - 1) {
					axisPointSizeList.add(new Double(minDisOffSet));
				} else {
					axisPointSizeList.add(new Double(distance));
				}
			}
			if (minDisOffSet > 0) {
				axisStartPosList.add(new Double(axisLength));
				axisPointSizeList.add(new Double(0));
			}
		}
		// 范围值是数字的情况.
		if (isNCD) {
			// Each non-zero end gap adds a label for the data extreme, appending min and inserting
			// max at the front, so the label count grows with the positions added above.
			if (minDisOffSet > 0) {
				axisLabelList.add("" + minVal);
			}
			if (maxDisOffSet > 0) {
				axisLabelList.add(0, "" + maxVal);
			}
		}
		return distance;
	}
}
