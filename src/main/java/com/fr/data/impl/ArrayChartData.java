package com.fr.data.impl;

import com.fr.data.AbstractChartData;

import java.sql.Date;

/**
 * Chart data backed by plain arrays, where the data is indexed as data[series][category].
 */
public class ArrayChartData extends AbstractChartData {
	
	private String[] seriesLabelNames;
	private String[] xLabelNames;
	private Object[][] baseArrayData;

	/**
	 * 构造ChartData
	 *
	 *
	 * @param seriesLabelNames
	 * @param xLabelNames
	 * @param data
	 */
	public ArrayChartData(String[] seriesLabelNames, String[] xLabelNames, Object[][] data) {
		super();
		this.seriesLabelNames = seriesLabelNames;
		this.xLabelNames = xLabelNames;
        baseArrayData = data;
    }
	
    public int getXLabelCount() {
        return this.getCategoryLabelCount();
    }

    public int getCategoryLabelCount() {
        return xLabelNames.length;
    }

    public Object getXLabel(int categoryIndex) {
        return this.getCategoryLabel(categoryIndex);
    }

    public Object getCategoryLabel(int xLabelIndex) {
        return xLabelNames[xLabelIndex];
    }

    public int getSeriesCount() {
        return seriesLabelNames.length;
    }

    public Object getSeriesLabel(int seriesIndex) {
        return seriesLabelNames[seriesIndex];
    }

    /**
     * Numbers are returned as they are. A java.sql.Date becomes its epoch milliseconds as a Long.
     * A String is parsed from its first ten characters as yyyy-mm-dd into milliseconds. Any other
     * type, or null, gives null.
     */
    public Number getValueAt(int seriesIndex, int xLabelIndex) {
        Object obj;
        Number result = null;
        obj = baseArrayData[seriesIndex][xLabelIndex];

        Long res = new Long(0);

        if (obj instanceof Number) {
            result = (Number)obj;
        } else if (obj instanceof java.sql.Date) {
            //将时间抓换成millisend在来计算
            java.sql.Date dd = (java.sql.Date)obj;
            result = new Long(dd.getTime());
        } else if (obj instanceof String) {
            //把串取前10位，转换成java.sql.Date再求上值
            try {
                // The string must have at least ten characters in yyyy-mm-dd form for valueOf to
                // accept it.
                java.sql.Date dd = java.sql.Date.valueOf(obj.toString().substring(0, 10));
                result = new Long(dd.getTime());
            } catch (IllegalArgumentException e) {
                result = null;
            } catch (StringIndexOutOfBoundsException e) {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    public Object getRangeLabel(int seriesIndex, int xLabelIndex) {
        return baseArrayData[seriesIndex][xLabelIndex];

    }

}
