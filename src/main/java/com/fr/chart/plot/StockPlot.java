/*
 * Draws stock charts in four layouts, high-low-close and open-high-low-close, each with or without
 * a volume bar, inside a given rectangle, and records a clickable area for every piece it draws.
 * paint sizes the bottom, left and optional right axis strips from their labels and moves a
 * drawing origin onto the zero line of the value scale. It then turns each series value into a
 * vertical offset and hands each category to one of four private painters. The painters draw and
 * return hotspot data, which paint files with the chart descriptor under a ShapeKey. A shared
 * offset keeps those hotspots in the caller's coordinates.
 */
package com.fr.chart.plot;

import com.fr.base.background.Background;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.StockChartStyle;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Series must arrive in a fixed order per layout: volume first when present, then open if used,
 * then high, low, close. When the series count does not match the layout, paint writes an error
 * text in the plot instead of drawing glyphs.
 */
public class StockPlot extends AbstractPlot{
    /**
     * Only passes the descriptor up; the style and axes are read from it each time paint runs.
     */
    public StockPlot(ChartDescriptor cd) {
        super(cd);
    }

    /**
     * Draws the whole chart into r. The caller's g is never translated, because all drawing goes
     * through copies made with create and disposed before returning.
     */
    public void paint(Graphics2D g, Rectangle2D r, ChartData chartData) {
        Graphics2D g2dpaint = (Graphics2D)g.create();
        // offset holds the absolute origin of whichever graphics copy is current, with width as x
        // and height as y. Every hotspot adds it, so hotspots land in g's coordinates rather than
        // those of the translated copy.
        Dimension2D offset = new DoubleDimension2D(r.getX(), r.getY());
        g2dpaint.translate(r.getX(), r.getY());
        
        StockChartStyle s = (StockChartStyle)getChartDescriptor().getChartStyle();
        // subType selects both the series layout and whether a second value axis is built.
        int subType = s.getSubType();
        
        CategoryAxis xAxis = s.getXAxis();
        ValueAxis yAxis = s.getYAxis();
        ValueAxis y2Axis = s.getY2Axis();
        
        ArrayList xList = new ArrayList();
        PlotUtils.refreshCategoryAxisList(xList, chartData, xAxis.getLabelFormat());
        
        ArrayList leftList = new ArrayList();
        java.util.List leftNumList = new ArrayList();
        // For the volume layouts only series 0 (the volume) feeds the left scale, through the
        // range 0 to 1; the price series get their own right scale further down. Otherwise every
        // series shares the left scale. The first element of leftNumList is later used as the top
        // of the scale and the last as the bottom.
        PlotUtils.refreshValueAxisList(leftList, leftNumList, chartData, 0, (subType == StockChartStyle.VOLUMN_HIGH_LOW_CLOSE || subType == StockChartStyle.VOLUMN_OPEN_HIGH_LOW_CLOSE) ? 1 : chartData.getSeriesCount(), yAxis.getLabelFormat(), 0);
        
        ArrayList rightList = new ArrayList();
        java.util.List rightNumList = new ArrayList();
                
        // Label space for each axis is measured before the plot size is known. The right axis
        // keeps zero width unless a volume layout needs it.
        double xAxisHeight = xAxis.getMaxSpace(3, xList, true);
        double leftLabelWidth = yAxis.getMaxSpace(2, leftList, true);
        double rightLabelWidth = 0;
        // leftY and rightY are label line heights, used to leave half a label of room above the
        // top tick and below the bottom one.
        double leftY = GraphHelper.getFontMetrics(yAxis.getLabelFont()).getHeight();
        double rightY = 0;
        
        if(subType == StockChartStyle.VOLUMN_HIGH_LOW_CLOSE || subType == StockChartStyle.VOLUMN_OPEN_HIGH_LOW_CLOSE) {
            PlotUtils.refreshValueAxisList(rightList, rightNumList, chartData, 1, chartData.getSeriesCount(), y2Axis.getLabelFormat(), 0);
            rightLabelWidth = y2Axis.getMaxSpace(2, rightList, true);
            rightY = GraphHelper.getFontMetrics(y2Axis.getLabelFont()).getHeight();
        }        
       
        // What remains after the label strips is the plot area. barWidth and all value scaling
        // below derive from width and height.
        double width = r.getWidth() - leftLabelWidth - rightLabelWidth;
        double height = r.getHeight() - xAxisHeight;
        
        // Rectangles are shifted down by half a label height, so the top tick label is not
        // clipped.
        Rectangle2D xRect = new Rectangle2D.Double(leftLabelWidth, r.getHeight() - xAxisHeight + leftY/2, width, xAxisHeight);
        Rectangle2D leftRect = new Rectangle2D.Double(0, leftY/2, leftLabelWidth, height);
        Rectangle2D rightRect = new Rectangle2D.Double(leftLabelWidth + width, leftY/2, rightLabelWidth, height);
        
        // zeroIndex locates 0.0 among the ticks. When 0 is not the last tick, the scale extends
        // below zero, or indexOf returned -1, which also passes. In that case the x-axis strip
        // moves up to the zero line and the height is recomputed from the axis title space alone.
        // Example: ticks 100, 50, 0, -50 give zeroIndex 2, so (4-1-2)/3, one third of the leftRect
        // height, lies below zero.
        int zeroIndex = leftNumList.indexOf(new Double(0));
        if(zeroIndex < leftNumList.size() - 1){
            xAxisHeight = xAxis.getTitleSpace(3);
            height = r.getHeight() - xAxisHeight - Math.max(leftY, rightY);
            
            leftRect.setRect(leftRect.getX(), leftRect.getY(), leftRect.getWidth(), height);
            rightRect.setRect(rightRect.getX(), rightRect.getY(), rightRect.getWidth(), height);
            
            // chartHeight runs from the zero line to the bottom of r: the below-zero share of the
            // plot, plus the title space, plus half a label height. This puts xRect's top on the
            // zero line.
            double chartHeight = leftRect.getHeight()*(leftNumList.size() - 1 - zeroIndex)/(leftNumList.size() - 1) + xAxisHeight + Math.max(leftY, rightY)/2;
            xRect.setRect(xRect.getX(), r.getHeight() - chartHeight, xRect.getWidth(), chartHeight);
        }
        
        //plot area
        Graphics2D g2dChart = (Graphics2D) g2dpaint.create();
        // From here on, g2dChart's origin is the left end of the zero line. Positive values get
        // negative y (upward) and negative values positive y. offset moves by the same amount so
        // hotspots stay absolute.
        offset.setSize(offset.getWidth()+xRect.getX(), offset.getHeight()+xRect.getY());
        g2dChart.translate(xRect.getX(), xRect.getY());
        
        // y is the height of one tick step. It is used only to place the error text two steps
        // above the zero line.
        double y = Math.abs(height / (leftNumList.size() - 1));
        
        Number first, last;
        double aboveHeight, belowHeight;
        first = (Number)leftNumList.get(0);
        last = (Number)leftNumList.get(leftNumList.size() - 1);
        // aboveHeight and belowHeight split the plot height in the ratio of the top tick to the
        // size of the bottom tick. With height 300 and ticks running from 100 down to -50,
        // aboveHeight = 300*100/150 = 200 and belowHeight = 300*50/150 = 100. When the bottom tick
        // is 0, belowHeight is 0 and the whole height lies above the line.
        aboveHeight = Math.abs(height*first.doubleValue() / (first.doubleValue() + Math.abs(last.doubleValue())));
        belowHeight = Math.abs(height*last.doubleValue() / (first.doubleValue() + Math.abs(last.doubleValue())));
        
        //plot background
        if(s.getPlotBackground() != null) {
            // The background spans from the top tick at -aboveHeight down to the bottom tick,
            // covering the plot only and not the axis strips.
            s.getPlotBackground().paint(g2dChart, new Rectangle2D.Double(0, -aboveHeight, xRect.getWidth(), aboveHeight + belowHeight));
        }
        
        //grid lines
        if(s.getPlotGridLineStyle() != 0) {
            g2dChart.setPaint(s.getPlotGridLineColor());
            // Each tick gets a grid line on the same scale used for values. In the 300/150
            // example, tick 50 maps to 300*50/150 = 100 and is drawn at y = -100, while tick -50
            // is drawn at y = +100. The cast requires the tick list to hold Double objects.
            for(int j = 0; j < leftNumList.size(); j ++) {
                Double number = (Double) leftNumList.get(j);
                if(number.doubleValue() >= 0) {
                    double temp = Math.abs(height * number.doubleValue() / (first.doubleValue() + Math.abs(last.doubleValue())));
                    GraphHelper.drawLine(g2dChart, 0, -temp, xRect.getWidth(), -temp, s.getPlotGridLineStyle());
                }else {
                    double temp = Math.abs(height * number.doubleValue() / (first.doubleValue() + Math.abs(last.doubleValue())));
                    GraphHelper.drawLine(g2dChart, 0, temp, xRect.getWidth(), temp, s.getPlotGridLineStyle());
                } 
            }
        }
        
        if(s.getPlotBorderLineStyle() != 0) {
            g2dChart.setPaint(s.getPlotBorderLineColor());
            // The border is drawn after the grid, so it lies over the top and bottom grid lines,
            // which share its edges.
            GraphHelper.drawRect(g2dChart, 0, -aboveHeight, xRect.getWidth(), aboveHeight + belowHeight, s.getPlotBorderLineStyle()); 
        }
        
        int count = chartData.getSeriesCount();
        
        int categoryCount = chartData.getCategoryLabelCount();
        // Each category owns a slot of barWidth, and glyphs are centred at barWidth/2,
        // 3*barWidth/2 and so on.
        double barWidth = width / categoryCount;
        
        ArrayList elementList;
        
        // High-low-close expects exactly three series, in the order high, low, close.
        if(subType == StockChartStyle.HIGH_LOW_CLOSE) { //高低收图
            if(count != 3) {    //数据错误,报错
                g2dChart.setPaint(Color.red);
                // With a wrong series count, no data is drawn. The error text is wrapped to the
                // plot width less a 2-pixel margin on each side and placed two tick steps above
                // the zero line.
                GraphHelper.drawAutoWrapString(g2dChart, getDataErrorText(subType), 2.0, -2.0*y + 2.0, xRect.getWidth()-4);
            } else {
                double x = barWidth / 2;
                
                Number[] numberArray = new Number[3];
                double[] doubleArray = new double[3];
                double[] yArray = new double[3];
                double prePosition = 0;  //close position of the previous category
                
                for(int j = 0; j < categoryCount; j ++) {
                    ArrayList list = new ArrayList();   //popup link and tip
                    ShapeKey key = new ShapeKey();
                    key.setXLabel(chartData.getCategoryLabel(j));
                    
                    // yArray still holds the previous category's positions here, so yArray[2] is
                    // its close y. On the first pass this is 0, but it is unused because j == 0
                    // skips the close line.
                    prePosition = yArray[2];
                    
                    //get high low close
                    for(int i = 0; i < 3; i ++) {
                        numberArray[i] = chartData.getValueAt(i, j);
                        // A missing value is drawn and labelled as 0.
                        if(numberArray[i] == null) {
                            numberArray[i] = new Double(0);
                        }
                        doubleArray[i] = numberArray[i].doubleValue();
                        
                        // Positive values scale against the top tick and go up; other values scale
                        // against the bottom tick and go down. With aboveHeight 200 and top tick
                        // 100, a value of 75 gives y = -150. With belowHeight 100 and bottom tick
                        // -50, a value of -25 gives y = 50.
                        if(doubleArray[i] > 0) {
                            yArray[i] = -Math.abs(aboveHeight*doubleArray[i] / first.doubleValue());
                        } else {
                            yArray[i] = Math.abs(belowHeight*doubleArray[i] / last.doubleValue());
                        }
                    }
                    
                    // The returned list holds one hotspot per series in series order (high, low,
                    // close), so index i below matches series i.
                    elementList = paintHighLowClose(g2dChart, s, x, numberArray, yArray, offset);
                    
                    // The same key and list objects are handed to setShapeMap on every pass. Each
                    // time, the key's value and series are overwritten and the list grows by one
                    // shape, so at the end the key describes the close and the list holds all
                    // three shapes.
                    for(int i = 0; i < elementList.size(); i ++) {
                        key.setYValue(numberArray[i].doubleValue());
                        key.setSeries(chartData.getSeriesLabel(i));
                        key.setChartStyle(s);
                        list.add(elementList.get(i));
                        getChartDescriptor().setShapeMap(key, list);
                    }
                    
                    // x advances before the close line is drawn, so x - 2*barWidth is the previous
                    // category's centre and x - barWidth is the current one. For j = 1, x becomes
                    // 2.5*barWidth and the line runs from 0.5 to 1.5 bar widths.
                    x += barWidth;
                    
                    //check if need to paint close lines.
                    if(j != 0 && s.getCloseLineStyle() != 0) {
                        g2dChart.setPaint(s.getCloseLineColor());
                        GraphHelper.drawLine(g2dChart, x - 2 * barWidth, prePosition, x - barWidth, yArray[2], s.getCloseLineStyle());                        
                    }                   
                }
            }            
        }else if(subType == StockChartStyle.OPEN_HIGH_LOW_CLOSE){ //開盤高低收圖
            // Open-high-low-close expects four series: open, high, low, close.
            if(count != 4) {
                g2dChart.setPaint(Color.red);
                GraphHelper.drawAutoWrapString(g2dChart, getDataErrorText(subType), 2.0, -2.0*y + 2.0, xRect.getWidth()-4);
            } else {
                double x = barWidth / 2;
                
                Number[] numberArray = new Number[4];
                double[] doubleArray = new double[4];
                double[] yArray = new double[4];
                
                for(int j = 0; j < categoryCount; j ++) {
                    ArrayList list = new ArrayList();   //popup link and tip
                    ShapeKey key = new ShapeKey();
                    key.setXLabel(chartData.getCategoryLabel(j));
                    
                    //get open high low close
                    for(int i = 0; i < 4; i ++) {
                        numberArray[i] = chartData.getValueAt(i, j);
                        if(numberArray[i] == null) {
                            numberArray[i] = new Double(0);
                        }
                        doubleArray[i] = numberArray[i].doubleValue();
                        
                        if(doubleArray[i] > 0) {
                            yArray[i] = -Math.abs(aboveHeight*doubleArray[i] / first.doubleValue());
                        } else {
                            yArray[i] = Math.abs(belowHeight*doubleArray[i] / last.doubleValue());
                        }
                    }
                    
                    // The returned list is the high hotspot, the low hotspot, a "0" or "3"
                    // direction marker, then the body hotspot.
                    elementList = paintOpenHighLowClose(g2dChart, s, x, barWidth, numberArray, doubleArray, yArray, offset);
                    
                    Object value;
                    int keyIndex = 0;
                    for(int i = 0; i < elementList.size(); i ++) {
                        // Indexes 0 and 1 are high and low, which are series 1 and 2; hence i + 1.
                        if(i < 2) { //high low
                            key.setYValue(numberArray[i + 1].doubleValue());
                            key.setSeries(chartData.getSeriesLabel(i + 1));
                            key.setChartStyle(s);
                            list.add(elementList.get(i));
                            getChartDescriptor().setShapeMap(key, list);
                        }else {
                            // The marker is never added to the list. It only decides which series
                            // the body is filed under: open (0) for a down bar, close (3) for an
                            // up bar, in each case the price forming the body's top edge.
                            if(i == 2) { //up/down marker
                                value = elementList.get(i);
                                if(value instanceof String && value.equals("0")) {  //down
                                    keyIndex = 0;
                                }else { //up
                                    keyIndex = 3;
                                }
                                // continue skips filing the marker, so only the body at index 3
                                // reaches the code below.
                                continue;
                            }
                            key.setYValue(numberArray[keyIndex].doubleValue());
                            key.setSeries(chartData.getSeriesLabel(keyIndex));
                            list.add(elementList.get(i));
                            getChartDescriptor().setShapeMap(key, list);
                            key.setChartStyle(s);
                        }
                    }
                    
                    x = x + barWidth;
                }                
            }
        }else if(subType == StockChartStyle.VOLUMN_HIGH_LOW_CLOSE || subType == StockChartStyle.VOLUMN_OPEN_HIGH_LOW_CLOSE) {
            double highY;
            // highY is the y of the right scale's zero line within g2dpaint: the above-zero share
            // of the plot plus half a label. For right ticks 30, 20, 10, 0, -10 and a leftRect
            // height of 300, this is 300*3/4 = 225 plus half a label. When 0 is the last right
            // tick, prices reuse the left zero line at xRect's top.
            if(rightNumList.indexOf(new Double(0)) < rightNumList.size() - 1) {
                highY = leftRect.getHeight()*rightNumList.indexOf(new Double(0))/(rightNumList.size() - 1) + Math.max(leftY, rightY)/2;
            } else {
                highY = xRect.getY();
            }
            
            double highaboveHeight, highbelowHeight;
            Number tempFirst = (Number)rightNumList.get(0);
            Number tempLast = (Number)rightNumList.get(rightNumList.size() - 1);
            // Price values use the right ticks but the same plot height, so both scales fill the
            // same vertical space while keeping different zero lines.
            highaboveHeight = Math.abs(height * tempFirst.doubleValue() / (tempFirst.doubleValue() + Math.abs(tempLast.doubleValue())));
            highbelowHeight = Math.abs(height * tempLast.doubleValue() / (tempFirst.doubleValue() + Math.abs(tempLast.doubleValue())));
            
            //price part, measured against the right axis
            Graphics2D g2dHigh = (Graphics2D) g2dpaint.create();
            // g2dHigh's origin is the right end of the right zero line, so price glyphs use x
            // values counting up from -xRect's width. highx starts at -width + barWidth/2, the
            // same horizontal position as volumeX on g2dChart. offset now describes g2dHigh's
            // origin and is not reset afterwards.
            offset.setSize(offset.getWidth() + xRect.getWidth(), offset.getHeight() - xRect.getY() + highY);
            g2dHigh.translate(xRect.getX() + xRect.getWidth(), highY);
            
            // Volume-high-low-close expects four series: volume, high, low, close.
            if(subType == StockChartStyle.VOLUMN_HIGH_LOW_CLOSE) {  //volume high low close
                if(count != 4) {
                    g2dChart.setPaint(Color.red);
                    // The error text goes on g2dChart and is placed against the left (volume)
                    // scale.
                    GraphHelper.drawAutoWrapString(g2dChart, getDataErrorText(subType), 2.0, -2.0*y + 2.0, xRect.getWidth()-4);
                } else {
                    double volumeX = barWidth / 2;
                    double highx = -xRect.getWidth() + barWidth / 2;
                    Number[] numberArray = new Number[4];
                    double[] doubleArray = new double[4];
                    double[] yArray = new double[4];
                    
                    for(int j = 0; j < categoryCount; j ++) {
                        ArrayList list = new ArrayList();   //popup link and tip
                        ShapeKey key = new ShapeKey();
                        key.setXLabel(chartData.getCategoryLabel(j));
                        
                        //get volume高低收
                        for(int i = 0; i < 4; i ++) {
                            numberArray[i] = chartData.getValueAt(i, j);
                            if(numberArray[i] == null) {
                                numberArray[i] = new Double(0);
                            }
                            doubleArray[i] = numberArray[i].doubleValue();
                            
                            // Only the volume uses the left scale built from series 0. The prices
                            // use the right scale's heights and end ticks.
                            if(i == 0) {    //volume
                                if(doubleArray[i] > 0) {
                                    yArray[i] = -Math.abs(aboveHeight*doubleArray[i] / first.doubleValue());
                                } else {
                                    yArray[i] = Math.abs(belowHeight*doubleArray[i] / last.doubleValue());
                                }
                            } else {
                                if(doubleArray[i] > 0) {
                                    yArray[i] = -Math.abs(highaboveHeight*doubleArray[i] / tempFirst.doubleValue());
                                } else {
                                    yArray[i] = Math.abs(highbelowHeight*doubleArray[i] / tempLast.doubleValue());
                                }
                            }
                        }
                        
                        // The list is the volume area, the high point, the low point, then the
                        // close marker as a Line2D. There is one entry per series in order, so i
                        // matches the series index below.
                        elementList = paintVolumeHighLowClose(g2dChart, g2dHigh, s, volumeX, highx, barWidth, numberArray, doubleArray, yArray, offset);
                        // The volume bar is drawn on g2dChart, so its hotspot is moved back to that origin.
                        shiftArea((double[])elementList.get(0), -xRect.getWidth(), xRect.getY() - highY);
                        
                        for(int i = 0; i < elementList.size(); i ++) {
                            key.setYValue(numberArray[i].doubleValue());
                            key.setSeries(chartData.getSeriesLabel(i));
                            list.add(elementList.get(i));
                            getChartDescriptor().setShapeMap(key, list);
                            key.setChartStyle(s);
                        }
                        
                        // Both x positions step by one slot, which keeps each category's volume
                        // bar and price glyph aligned.
                        volumeX = volumeX + barWidth;
                        highx += barWidth;
                    }
                }
            }else if(subType == StockChartStyle.VOLUMN_OPEN_HIGH_LOW_CLOSE) {
                // Volume-open-high-low-close expects five series: volume, open, high, low, close.
                if(count != 5) {
                    g2dChart.setPaint(Color.red);
                    GraphHelper.drawAutoWrapString(g2dChart, getDataErrorText(subType), 2.0, -2.0*y + 2.0, xRect.getWidth()-4);
                } else {
                    double volumeX = barWidth / 2;
                    double highx = -xRect.getWidth() + barWidth / 2;
                    Number[] numberArray = new Number[5];
                    double[] doubleArray = new double[5];
                    double[] yArray = new double[5];
                    
                    for(int j = 0; j < categoryCount; j ++) {
                        ArrayList list = new ArrayList();   //popup link and tip
                        ShapeKey key = new ShapeKey();
                        key.setXLabel(chartData.getCategoryLabel(j));
                        
                        //get volume开高低收
                        for(int i = 0; i < 5; i ++) {
                            numberArray[i] = chartData.getValueAt(i, j);
                            if(numberArray[i] == null) {
                                numberArray[i] = new Double(0);
                            }
                            doubleArray[i] = numberArray[i].doubleValue();
                            
                            if(i == 0) {    //volume
                                if(doubleArray[i] > 0) {
                                    yArray[i] = -Math.abs(aboveHeight*doubleArray[i] / first.doubleValue());
                                } else {
                                    yArray[i] = Math.abs(belowHeight*doubleArray[i] / last.doubleValue());
                                }
                            } else {
                                if(doubleArray[i] > 0) {
                                    yArray[i] = -Math.abs(highaboveHeight*doubleArray[i] / tempFirst.doubleValue());
                                } else {
                                    yArray[i] = Math.abs(highbelowHeight*doubleArray[i] / tempLast.doubleValue());
                                }
                            }
                        }
                        
                        // The list is the volume area, the high point, the low point, a "1" or "2"
                        // direction marker, then the body area.
                        elementList = paintVolumeOpenHighLowClose(g2dChart, g2dHigh, s, volumeX, highx, barWidth, numberArray, doubleArray, yArray, offset);
                        // The volume bar is drawn on g2dChart, so its hotspot is moved back to that origin.
                        shiftArea((double[])elementList.get(0), -xRect.getWidth(), xRect.getY() - highY);
                        
                        Object value;
                        int keyIndex = 0;   //series index the current shape belongs to
                        for(int i = 0; i < elementList.size(); i ++) {
                            // The switch maps list positions to series: 0 is volume, 1 is high
                            // (series 2), 2 is low (series 3). The marker at 3 picks open (1) for
                            // a down bar or close (4) for an up bar. It is skipped by continue,
                            // which applies to the for loop, and the body at 4 keeps that choice.
                            switch(i) {    
                                case 3: //up/down marker
                                    value = elementList.get(i);
                                    if(value instanceof String && value.equals("1")) {  //down
                                        keyIndex = 1;
                                    }else { //up
                                        keyIndex = 4;
                                    }
                                    continue;
                                case 0:
                                    keyIndex = 0;
                                    break;
                                case 1:
                                    keyIndex = 2;
                                    break;
                                case 2:
                                    keyIndex = 3;
                                    break;
                                case 4:
                                    keyIndex = keyIndex;
                                    break;
                            }    
                            
                            key.setYValue(numberArray[keyIndex].doubleValue());
                            key.setSeries(chartData.getSeriesLabel(keyIndex));
                            list.add(elementList.get(i));
                            getChartDescriptor().setShapeMap(key, list);
                            key.setChartStyle(s);
                        }
                        
                        volumeX = volumeX + barWidth;
                        highx = highx + barWidth;
                    }   
                }
            }
            // g2dHigh is released inside the branch that created it. g2dChart serves every layout
            // and is released after the branches.
            g2dHigh.dispose();
        }
        
        // Axes are painted on g2dpaint after the plot copies are released, so the axis lines and
        // labels are drawn over the background and grid, each into the rectangle worked out above.
        g2dChart.dispose();
        
        //paint axes
        xAxis.paint(g2dpaint, xRect, 3, xList, false);
        yAxis.paint(g2dpaint, leftRect, 2, leftList, false);

        // Only the volume layouts have a right axis. In the others, rightRect has zero width and
        // rightList stays empty.
        if(subType == StockChartStyle.VOLUMN_HIGH_LOW_CLOSE || subType == StockChartStyle.VOLUMN_OPEN_HIGH_LOW_CLOSE) {
            y2Axis.paint(g2dpaint, rightRect, 4, rightList, false);
        }
        g2dpaint.dispose();
    }
    
    //paint high low close
    private ArrayList paintHighLowClose(Graphics2D g2d, StockChartStyle s, double x, Number[] numArray, double[] yArray, Dimension2D offset) {
        
        // Draws one high-low-close glyph at x and returns three hotspots in series order. yArray
        // must already hold the y offsets of high, low and close relative to g2d's origin, and
        // offset must be that origin in absolute coordinates.
        ArrayList elementList = new ArrayList();
        
        //First, paint the high_low vertical line
        if(s.getHighLowLineStyle() != 0) {
            g2d.setPaint(s.getHighLowLineColor());
            // The high-low line is optional, but its two hotspots are always added, so the
            // returned list keeps three entries.
            GraphHelper.drawLine(g2d, x, yArray[0], x, yArray[1], s.getHighLowLineStyle());
        }
        
        // Each point hotspot is a 1-by-1 area at the rounded position, stored as {1, left, bottom,
        // right, top} plus offset. For example, x = 10.4 and y = -20.6 with offset (50, 80) give
        // {1, 60, 60, 61, 59}.
        elementList.add(new double[]{1, Math.round((float)x)+offset.getWidth(), 
                Math.round((float)yArray[0])+1+offset.getHeight(), 
                Math.round((float)x)+1+offset.getWidth(), 
                Math.round((float)yArray[0])+offset.getHeight()});
        elementList.add(new double[]{1, Math.round((float)x)+offset.getWidth(), 
                Math.round((float)yArray[1])+1+offset.getHeight(), 
                Math.round((float)x)+1+offset.getWidth(), 
                Math.round((float)yArray[1])+offset.getHeight()});
        
        //Second, paint the close marker and close lab.       
        g2d.setPaint(s.getCloseMarkerColor());
        // The close marker's hotspot is a square the size of the marker, with its top-left corner
        // at the close point.
        s.getCloseMarker().paint(g2d, x, yArray[2], s.getCloseMarkerSize());
        elementList.add(new double[]{1, x+offset.getWidth(), 
                yArray[2]+s.getCloseMarkerSize()+offset.getHeight(), 
                x+s.getCloseMarkerSize()+offset.getWidth(), 
                yArray[2]+offset.getHeight()});
        
        //Third, paint values
        if(s.isShowValues()) {
            // Every series gets a value label that starts just right of the marker and is centred
            // on its own y. With no format set, the number's plain string form is used.
            for(int i = 0; i < numArray.length; i ++) {
                String value;
                if(s.getValuesFormat() != null) {
                    value = s.getValuesFormat().format(numArray[i]);
                }else {
                    value = Utils.objectToString(numArray[i]);
                }
                Dimension2D dimension = ChartUtils.getTextDimension(value, s.getValuesFRFont(), 
                        s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle());

                double markX, markY;
                markX = x + s.getCloseMarkerSize();
                markY = yArray[i] -dimension.getHeight() / 2;
                
                ChartUtils.paintText(g2d, new Rectangle2D.Double(markX, markY, dimension.getWidth(), dimension.getHeight()), value, s.getValuesBackground(), 
                        s.getValuesFRFont(), s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle(), s.getValuesBorderColor());  
            }
            
        }
        
        return elementList;
    }
    
    //paint open high low close
    private ArrayList paintOpenHighLowClose(Graphics2D g2d, StockChartStyle s, double x, double barWidth, Number[] numArray, double[] doubleArray, double[] yArray, Dimension2D offset) {
        
        // Draws one candle and returns the high hotspot, the low hotspot, a direction marker
        // string and the body hotspot. The candle is the high-low line at x plus a body two thirds
        // of the slot wide between open and close.
        ArrayList elementList = new ArrayList();
        
        //First, paint the high_low vertical line
        if(s.getHighLowLineStyle() != 0) {
            g2d.setPaint(s.getHighLowLineColor());
            // yArray is indexed open, high, low, close, so the line joins indexes 1 and 2.
            GraphHelper.drawLine(g2d, x, yArray[1], x, yArray[2], s.getHighLowLineStyle());
        }
        
        elementList.add(new double[]{1, Math.round((float)x)+offset.getWidth(),
                Math.round((float)yArray[1])+1+offset.getHeight(), 
                Math.round((float)x)+1+offset.getWidth(),
                Math.round((float)yArray[1])+offset.getHeight()});
        elementList.add(new double[]{1, Math.round((float)x)+offset.getWidth(), 
                Math.round((float)yArray[2])+1+offset.getHeight(), 
                Math.round((float)x)+1+offset.getWidth(),
                Math.round((float)yArray[2])+offset.getHeight()});
        
        //Second, paint open and close 
        double openY, bodyHeight;
        Background openBackground;
        int borderStyle;
        Color borderColor;
        // Equal open and close counts as down, giving a zero-height body in the down colours.
        // Because y grows downward, the larger price forms the top edge and bodyHeight is not
        // negative. For example, open 20 at y -80 and close 15 at y -60 give openY -80 and height
        // 20.
        if(doubleArray[0] >= doubleArray[3]) {  //open >= close, down
            openY = yArray[0];
            bodyHeight = yArray[3] - yArray[0];
            openBackground = s.getDownBarBackground();
            borderStyle = s.getDownBarBorderLineStyle();
            borderColor = s.getDownBarBorderLineColor();
            
            elementList.add("0");    //marks a down bar
        } else {    //above
            openY = yArray[3];
            bodyHeight = yArray[0] - yArray[3];
            openBackground = s.getUpBarBackground();
            borderStyle = s.getUpBarBorderLineStyle();
            borderColor = s.getUpBarBorderLineColor();
            
            elementList.add("3");    //marks an up bar
        }
        
        //ues Rectangle2D.Double instead of Rectangle2D
        Rectangle2D.Double bodyRectangle = new Rectangle2D.Double(x - barWidth/3, openY, barWidth * 2 / 3, bodyHeight);
        openBackground.paint(g2d, bodyRectangle);
        // The body hotspot covers the body's full width and height in absolute coordinates.
        elementList.add(new double[]{1, x-barWidth/3+offset.getWidth(), 
                openY+bodyHeight+offset.getHeight(), 
                x+barWidth/3+offset.getWidth(), 
                openY+offset.getHeight()});
        
        // The border is drawn after the fill, so the fill cannot cover it.
        if(borderStyle != 0) {
            g2d.setPaint(borderColor);
            GraphHelper.draw(g2d, bodyRectangle, borderStyle);   
        }
        
        //Third, paint values
        if(s.isShowValues()) {
            for(int i = 0; i < numArray.length; i ++) {
                String value;
                if(s.getValuesFormat() != null) {
                    value = s.getValuesFormat().format(numArray[i]);
                }else {
                    value = Utils.objectToString(numArray[i]);
                }
                
                Dimension2D dimension = ChartUtils.getTextDimension(value, s.getValuesFRFont(), s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle());

                double markX, markY;
                // Labels here start at the line itself rather than right of a marker, because this
                // glyph has no close marker.
                markX = x;
                markY = yArray[i] -dimension.getHeight() / 2;
                ChartUtils.paintText(g2d, new Rectangle2D.Double(markX, markY, dimension.getWidth(), dimension.getHeight()), value, s.getValuesBackground(), 
                        s.getValuesFRFont(), s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle(), s.getValuesBorderColor());  
            }
            
        }
        
        return elementList;
    }
    
    //paint volume high low close
    private ArrayList paintVolumeHighLowClose(Graphics2D g2d, Graphics2D g2dHigh, StockChartStyle s, double volumeX, double highx, double barWidth, Number[] numArray, double[] doubleArray, double[] yArray, Dimension2D offset) {
        
        // Draws a volume bar on g2d (left scale) and the price glyph on g2dHigh (right scale).
        // Every hotspot is built with offset, which paint has set to g2dHigh's origin, so the
        // volume entry comes back in g2dHigh's frame until paint shifts it.
        ArrayList elementList = new ArrayList();
        
        //First, paint the volume rectangle
        Rectangle2D volumeRectangle = new Rectangle2D.Double(volumeX - barWidth/4,
            Math.min(0, yArray[0]), barWidth*1/2, Math.abs(yArray[0]));
        // The bar is half a slot wide, centred on volumeX, and runs from the zero line to the
        // value's y in either direction. For example, y = -40 gives top -40 and height 40, and y =
        // 25 gives top 0 and height 25. A null background skips the fill, but the hotspot is still
        // added.
        if(s.getVolumeBarBackground() != null) {
            s.getVolumeBarBackground().paint(g2d, volumeRectangle);   
        }
        elementList.add(new double[]{1, volumeRectangle.getMinX()+offset.getWidth(), 
                volumeRectangle.getMaxY()+offset.getHeight(),
                volumeRectangle.getMaxX()+offset.getWidth(),  
                volumeRectangle.getMinY()+offset.getHeight()});
        
        if(s.getVolumeBarBorderLineStyle() != 0) {
            g2d.setPaint(s.getVolumeBarBorderLineColor());
            GraphHelper.draw(g2d, volumeRectangle, s.getVolumeBarBorderLineStyle());
        }
        
        
        //Second, paint high_lowy vertical line
        if(s.getHighLowLineStyle() != 0) {
            g2dHigh.setPaint(s.getHighLowLineColor());
            GraphHelper.drawLine(g2dHigh, highx, yArray[1], highx, yArray[2], s.getHighLowLineStyle());
        }
        
        // Points are rounded to whole pixels before forming the 1-by-1 high and low hotspots, as
        // in the other painters.
        Point p1 = new Point(Math.round((float)highx), Math.round((float)yArray[1]));
        Point p2 = new Point(Math.round((float)highx), Math.round((float)yArray[2]));
        elementList.add(new double[]{1, p1.getX()+offset.getWidth(), 
                p1.getY()+1+offset.getHeight(), 
                p1.getX()+1+offset.getWidth(), 
                p1.getY()+offset.getHeight()});
        elementList.add(new double[]{1, p2.getX()+offset.getWidth(), 
                p2.getY()+1+offset.getHeight(), 
                p2.getX()+1+offset.getWidth(), 
                p2.getY()+offset.getHeight()});
        
        //Third, paint the close marker and close lab. 
        g2dHigh.setPaint(s.getCloseMarkerColor());
        // The close marker's hotspot is carried as a Line2D from the marker's bottom-left corner
        // to its top-right corner, rather than as an array.
        s.getCloseMarker().paint(g2dHigh, highx, yArray[3], s.getCloseMarkerSize());
        Line2D.Double adjustLine = new Line2D.Double(highx + offset.getWidth(), 
                yArray[3] + s.getCloseMarkerSize()+offset.getHeight(),
                highx + s.getCloseMarkerSize()+offset.getWidth(), 
                yArray[3]+offset.getHeight());
        elementList.add(adjustLine);
        
        //Forth, paint values
        if(s.isShowValues()) {
            for(int i = 0; i < numArray.length; i ++) {
                String value;
                if(s.getValuesFormat() != null) {
                    value = s.getValuesFormat().format(numArray[i]);
                }else {
                    value = Utils.objectToString(numArray[i]);
                }
                Dimension2D dimension = ChartUtils.getTextDimension(value, s.getValuesFRFont(), s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle());

                double markX, markY;
                // The volume label is centred on the bar. For positive volume it sits just above
                // the bar's top; otherwise its top edge is at the bar's end. Price labels start
                // right of the close marker, are centred on their y, and are drawn on g2dHigh.
                if(i == 0) {    //volume
                    markX = volumeX - dimension.getWidth() / 2;
                    markY = yArray[i];
                    if(doubleArray[0] > 0) {    //up, above the x-axis
                        markY = yArray[i] - dimension.getHeight();
                    }
                    ChartUtils.paintText(g2d, new Rectangle2D.Double(markX, markY, dimension.getWidth(), dimension.getHeight()), value, s.getValuesBackground(), 
                            s.getValuesFRFont(), s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle(), s.getValuesBorderColor());   

                }else {
                    markX = highx + s.getCloseMarkerSize();
                    markY = yArray[i] -dimension.getHeight() / 2;
                    ChartUtils.paintText(g2dHigh, new Rectangle2D.Double(markX, markY, dimension.getWidth(), dimension.getHeight()), value, s.getValuesBackground(), 
                            s.getValuesFRFont(), s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle(), s.getValuesBorderColor());  
                }              
            }
            
        }
        
        return elementList;
    }
    
    //paint volume open high low close
    private ArrayList paintVolumeOpenHighLowClose(Graphics2D g2d, Graphics2D g2dHigh, StockChartStyle s, double volumeX, 
            double highx, double barWidth, Number[] numArray, double[] doubleArray, double[] yArray, Dimension2D offset) {
        
        // Combines the volume bar of paintVolumeHighLowClose with the candle of
        // paintOpenHighLowClose, with yArray indexed volume, open, high, low, close. The returned
        // list is the volume area, high, low, the direction marker, then the body.
        ArrayList elementList = new ArrayList();
        
        //First, paint the volume rectangle
        Rectangle2D.Double volumeRectangle = new Rectangle2D.Double(volumeX - barWidth/4, Math.min(0, yArray[0]), 
                barWidth*1/2, Math.abs(yArray[0]));
        if(s.getVolumeBarBackground() != null) {
            s.getVolumeBarBackground().paint(g2d, volumeRectangle);
        }
        // These are the same bounds as the rectangle: |y| + min(0, y) equals max(0, y), the bottom
        // edge. So y = -40 gives bottom 0 and top -40.
        elementList.add(new double[]{1, volumeX - barWidth/4+offset.getWidth(), 
                Math.abs(yArray[0]) + Math.min(0, yArray[0])+offset.getHeight(),
                volumeX + barWidth/4+offset.getWidth(),  
                Math.min(0, yArray[0])+offset.getHeight()});
        
        if(s.getVolumeBarBorderLineStyle() != 0) {
            g2d.setPaint(s.getVolumeBarBorderLineColor());
            GraphHelper.draw(g2d, volumeRectangle, s.getVolumeBarBorderLineStyle());
        }
        
        //Second, paint high_low vertical line
        if(s.getHighLowLineStyle() != 0) {
            g2dHigh.setPaint(s.getHighLowLineColor());
            // High and low are indexes 2 and 3 here, one later than in the candle without volume.
            GraphHelper.drawLine(g2dHigh, highx, yArray[2], highx, yArray[3], s.getHighLowLineStyle());
        }
        
        elementList.add(new double[]{1, Math.round((float)highx)+offset.getWidth(), 
                Math.round((float)yArray[2])+1+offset.getHeight(), 
                Math.round((float)highx)+1+offset.getWidth(), 
                Math.round((float)yArray[2])+offset.getHeight()});
        elementList.add(new double[]{1, Math.round((float)highx)+offset.getWidth(), 
                Math.round((float)yArray[3])+1+offset.getHeight(), 
                Math.round((float)highx)+1+offset.getWidth(), 
                Math.round((float)yArray[3])+offset.getHeight()});
        
        //Third, paint open and close 
        double openY, bodyHeight;
        Background openBackground;
        int borderStyle;
        Color borderColor;
        // Down is marked "1" and up "2" here, unlike "0" and "3" in the candle without volume.
        // paint's switch reads these exact values, so painter and switch must change together.
        if(doubleArray[1] >= doubleArray[4]) {  //open >= close, down
            openY = yArray[1];
            bodyHeight = yArray[4] - yArray[1];
            openBackground = s.getDownBarBackground();
            borderStyle = s.getDownBarBorderLineStyle();
            borderColor = s.getDownBarBorderLineColor();
            
            elementList.add("1");    //marks a down bar
        } else {    //above
            openY = yArray[4];
            bodyHeight = yArray[1] - yArray[4];
            openBackground = s.getUpBarBackground();
            borderStyle = s.getUpBarBorderLineStyle();
            borderColor = s.getUpBarBorderLineColor();
            
            elementList.add("2");    //marks an up bar
        }      
        
        // The body is centred on highx and painted on g2dHigh, using the price scale.
        Rectangle2D.Double bodyRectangle = new Rectangle2D.Double(highx - barWidth/3, openY, barWidth * 2 / 3, bodyHeight);
        openBackground.paint(g2dHigh, bodyRectangle);
        elementList.add(new double[]{1, highx-barWidth/3+offset.getWidth(), openY+bodyHeight+offset.getHeight(), 
                highx+barWidth+offset.getWidth(), 
                openY+offset.getHeight()});
        if(borderStyle != 0) {
            g2dHigh.setPaint(borderColor);
            GraphHelper.draw(g2dHigh, bodyRectangle, borderStyle);   
        }
        
        //Forth, paint values
        if(s.isShowValues()) {
            for(int i = 0; i < numArray.length; i ++) {
                String value;
                if(s.getValuesFormat() != null) {
                    value = s.getValuesFormat().format(numArray[i]);
                }else {
                    value = Utils.objectToString(numArray[i]);
                }
                Dimension2D dimension = ChartUtils.getTextDimension(value, s.getValuesFRFont(), s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle());

                double markX, markY;
                // Price labels start at highx itself, matching the candle without volume.
                if(i == 0) {    //volume
                    markX = volumeX - dimension.getWidth() / 2;
                    markY = yArray[i];
                    if(doubleArray[0] > 0) {    //up, above the x-axis
                        markY = yArray[i] - dimension.getHeight();
                    }
                    ChartUtils.paintText(g2d, new Rectangle2D.Double(markX, markY, dimension.getWidth(), dimension.getHeight()), value, s.getValuesBackground(), 
                            s.getValuesFRFont(), s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle(), s.getValuesBorderColor());   

                }else {
                    markX = highx;
                    markY = yArray[i] -dimension.getHeight() / 2;
                    ChartUtils.paintText(g2dHigh, new Rectangle2D.Double(markX, markY, dimension.getWidth(), dimension.getHeight()), value, s.getValuesBackground(), 
                            s.getValuesFRFont(), s.getIsVerticalText(), s.getValuesRotation(), s.getValuesBorderStyle(), s.getValuesBorderColor());  
                }              
            }
        }        
        
        return elementList;
    }
    
    // Moves a hotspot area held as {1, left, bottom, right, top} by dx and dy.
    private void shiftArea(double[] area, double dx, double dy) {
        // The array is modified in place, so the shifted area is what paint then files with the
        // descriptor. Index 0 is left unchanged.
        area[1] += dx;
        area[2] += dy;
        area[3] += dx;
        area[4] += dy;
    }
    
    //get text
    private String getDataErrorText(int type) {
        // The message is built from a fixed prefix, the leading series names for the layout, and
        // the shared high, low, close tail. A type not listed adds nothing in the middle, the same
        // as high-low-close.
        StringBuffer buffer = new StringBuffer("Error! To create this stock chart, arrange your chart data in this order: ");
        switch(type) {
            case StockChartStyle.HIGH_LOW_CLOSE:
                break;
            case StockChartStyle.OPEN_HIGH_LOW_CLOSE:
                buffer.append(" opening price,");
                break;
            case StockChartStyle.VOLUMN_HIGH_LOW_CLOSE:
                buffer.append(" volume traded,");
                break;
            case StockChartStyle.VOLUMN_OPEN_HIGH_LOW_CLOSE:
                buffer.append(" volume traded, opening price,");
                break;
        }
        buffer.append(" high price, low price, closing price.");
        return buffer.toString();
    }
}
