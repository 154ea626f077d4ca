package com.fr.chart.core;

import com.fr.base.core.ComparatorUtils;
import com.fr.chart.style.ChartStyle;

import java.io.Serializable;

/**
 * ShapeKey是Shape属性的封装.
 */
public class ShapeKey implements Serializable, Cloneable {
    private Object xLabel = null;
    private double yValue = 0;
    private Object series = null;
    private ChartStyle chartStyle;

    /**
     * 返回X的label
     *
     * @return xLabel
     */
    public Object getXLabel() {
        return xLabel;
    }

    /**
     * 设置X的label
     *
     * @param xLabel Object
     */
    public void setXLabel(Object xLabel) {
        this.xLabel = xLabel;
    }

    /**
     * 返回Y的值
     *
     * @return yValue
     */
    public double getYValue() {
        return yValue;
    }

    /**
     * 设置Y的值
     *
     * @param yValue double
     */
    public void setYValue(double yValue) {
        this.yValue = yValue;
    }

    /**
     * 返回Series的值
     *
     * @return series
     */
    public Object getSeries() {
        return series;
    }

    /**
     * 设置Series的值
     *
     * @param series Object
     */
    public void setSeries(Object series) {
        this.series = series;
    }

    public void setChartStyle(ChartStyle chartStyle){
        this.chartStyle = chartStyle;
    }

    public ChartStyle getChartStyle(){
        return this.chartStyle;
    }

    /**
     * A constant hash keeps hashCode consistent with equals. All keys
     * land in one hash bucket.
     */
    public int hashCode(){
    	return 100;
    }
    
    /**
     * Check whether is equal to the o.
     *
     * @param o the object to be compared.
     * @return true if is equal to the o.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ShapeKey)) {
            return false;
        }
        ShapeKey sk = (ShapeKey) o;

        // The label and series are compared by equals. yValue uses ==, so NaN never matches.
        return ComparatorUtils.equals(getXLabel(), sk.getXLabel())
                && getYValue() == sk.getYValue()
                && ComparatorUtils.equals(getSeries(), sk.getSeries())
                && ComparatorUtils.equals(getChartStyle(), sk.getChartStyle());
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly. xLabel and series stay shared, and only chartStyle
        // is deep-cloned.
        ShapeKey sk = (ShapeKey) super.clone();//浅clone
        if(this.getChartStyle() != null){
            sk.setChartStyle((ChartStyle)this.getChartStyle().clone());
        }
        return sk;
    }

    public String toString() {
        // Throws NullPointerException while series or xLabel is still null.
        return new StringBuffer().append(series.toString()).append(" ").
                append(xLabel.toString()).toString();
    }
}
