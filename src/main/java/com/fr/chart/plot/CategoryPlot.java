/*
 * Draws a category chart (bars, lines and areas, possibly mixed per series, upright or horizontal,
 * flat or with a 3D depth effect) into a plot rectangle. paint lays out the axis strips and plot
 * area from the label lists, paints background, grid, border and the zero-split value range, then
 * translates a graphics copy so y or x = 0 sits on the zero line. It then calls paintPlot, which
 * draws every series through paintBar, paintLine and paintArea and records hit areas on the chart
 * descriptor. The fields xWidth, yHeight, xOffset, yOffset and hasAnyMinusValue are set by paint
 * and read by the helpers, so paint must run before any of them.
 */
package com.fr.chart.plot;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartConstants;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.AreaChartStyle;
import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.CategoryChartStyle;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.LineChartStyle;
import com.fr.chart.style.marker.Marker;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Per-paint layout state lives in the instance fields, so one instance should not paint two charts
 * at the same time; each paint call overwrites them.
 */
public class CategoryPlot extends AbstractPlot {
    /**
     * Plot-area size without the axis strips, set at the start of each paint; paintBar reads both
     * to scale value labels.
     */
    private double xWidth;
    private double yHeight;

    //是否有负值
    private boolean hasAnyMinusValue = false;
    /**
     * Depth of the 3D effect in pixels, shared by background, grid, alert zone and bar faces; the
     * two are always set to the same value in paint.
     */
    private float xOffset = 0;
    private float yOffset = 0;
    /**
     * Derived from xOffset in paint (60 percent of it) and recomputed by caculateSinkageList.
     */
    private float sinkage = 0;

    /**
     * Pixel gap taken off each category slot when a series starts at zero, and the spacing unit
     * used by caculateSinkageList.
     */
    public static final double GAP_BETWEEN_PLOTS = 1.0;

    public CategoryPlot(ChartDescriptor chartDescriptor) {
        super(chartDescriptor);
    }

    /**
     * plotBounds is changed in place when any series is a 3D bar, so callers see the shrunken
     * rectangle after the call. The plot style must be a CategoryChartStyle, or the cast throws
     * ClassCastException.
     */
    public void paint(Graphics2D g2d, Rectangle2D plotBounds, ChartData data) {
        Graphics2D titlePainter = (Graphics2D) g2d.create();
        CategoryChartStyle categoryChartStyle = (CategoryChartStyle) this.getChartDescriptor().getChartStyle();
        boolean is3D = false;
        // Scans series styles for the first 3D bar; a series without its own category style uses
        // the plot style, and the loop stops as soon as one 3D bar style is found, so a later flat
        // bar cannot reset is3D.
        for (int index = 0; index < data.getSeriesCount(); index++) {
            ChartStyle currentStyle = this.getChartDescriptor().getChartStyle(index);
            if (!(currentStyle instanceof CategoryChartStyle)) {
                currentStyle = categoryChartStyle;                          //若此时没有单独设定Series属性，则得Plot属性
            }
            if (currentStyle instanceof BarChartStyle) {
                is3D = ((BarChartStyle) currentStyle).is3D();
                if (is3D)//若柱形图为三维柱形图则停止遍历属性
                {
                    break;
                }
            }
        }
        // Reserves room for the depth faces by shrinking the plot and keeping its aspect inside
        // sane limits, with separate rules for very wide, very tall and ordinary rectangles.
        if (is3D) {
            double plotWidth = plotBounds.getWidth();
            double plotHeight = plotBounds.getHeight();
            // Very wide case, e.g. width 800 and height 150: 600 < 800, so x moves right by 400 -
            // 300 + 75 = 175, width becomes 3.2 * 150 = 480 and height 0.75 * 150 = 112.5,
            // centring a plot about three times as wide as high.
            if ((plotHeight * 4 < plotWidth)) {
                plotBounds.setRect(plotBounds.getX() + plotWidth / 2 - 2 * plotHeight + 0.5 * plotHeight, plotBounds.getY(), 3.2 * plotHeight, 0.75 * plotHeight);
            } else if (plotWidth * 4 < plotHeight) {
                plotBounds.setRect(plotBounds.getX() + 0.12 * plotWidth, plotBounds.getY() + plotHeight / 2 - 2 * plotWidth, 0.8 * plotWidth, 3.4 * plotWidth);
            } else {
                plotBounds.setRect(plotBounds.getX() + 0.12 * plotWidth, plotBounds.getY(), 0.85 * plotWidth, 0.85 * plotHeight);
            }
        }
        // Running total of every translation applied to the drawing copies, kept so hit areas can
        // be stored in the coordinates of the g2d that was passed in.
        Dimension2D plotOffset = new DoubleDimension2D(plotBounds.getX(), plotBounds.getY());
        titlePainter.translate(plotBounds.getX(), plotBounds.getY());

        // Per-type counts {bars, lines, areas, bar slots}; they decide whether series start at
        // zero and how wide each bar is.
        int[] styleNumberArray = caculateStyleNumberArray(data);
        CategoryAxis categoryAxis = categoryChartStyle.getXAxis();                       //X坐标轴

        ValueAxis valueAxis = categoryChartStyle.getYAxis();                             //Y坐标轴

        List categoryAxisLabels = new ArrayList();                 //类别轴显示label
        PlotUtils.refreshCategoryAxisList(categoryAxisLabels, data, categoryAxis.getLabelFormat());

        List valueAxisLabels = new ArrayList();                    //值轴显示label
        List valAxisTickList = new ArrayList();                    //值轴显示LabelIndex
        double maxOfVal = 0, minOfVal = 0;
        double increment = 0; //增量
        // A custom step is used only when it is positive; zero leaves the step to be chosen by
        // PlotUtils.
        if (valueAxis.hasCustomIncrement() && valueAxis.getIncrement() > 0) {
            increment = valueAxis.getIncrement();
        }
        boolean resetLimit = false;
        // A custom range is taken only when min is strictly below max; otherwise ticks come from
        // the data, including stacked sums, via refreshValueAxisStackList. resetLimit tells
        // caculateAxisPosition to place ticks against this fixed range.
        if (valueAxis.hasCustomMMValue() && valueAxis.getMinValue() < valueAxis.getMaxValue()) {
            resetLimit = true;
            minOfVal = valueAxis.getMinValue();
            maxOfVal = valueAxis.getMaxValue();
            PlotUtils.innerRefreshValueAxisList(valueAxisLabels, valAxisTickList, valueAxis.getLabelFormat(), valueAxis.getMaxValue(), valueAxis.getMinValue(), increment, true);
        } else {
            PlotUtils.refreshValueAxisStackList(valueAxisLabels, valAxisTickList, data, valueAxis.getLabelFormat(), this.getChartDescriptor(), increment);
        }
        Rectangle2D categoryAxisBounds;
        Rectangle2D valueAxisBounds;
        double valueAxisSize;
        double categoryAxisSize;
        double plotWidth;                                                                //plot部分宽度
        double plotHeight;                                                               //plot部分高度
        double fontHeight;

        // In horizontal mode the two rectangles keep their upright-mode names: valueAxisBounds is
        // the left strip sized from category labels and categoryAxisBounds is the top strip sized
        // from value labels, which is why the axis paint calls at the end pass them crosswise.
        if (categoryChartStyle.isHorizontal()) {
            valueAxisSize = categoryAxis.getMaxSpace(2, categoryAxisLabels, true);
            categoryAxisSize = valueAxis.getMaxSpace(1, valueAxisLabels, true);

            plotWidth = plotBounds.getWidth() - valueAxisSize;
            plotHeight = plotBounds.getHeight() - categoryAxisSize;
            fontHeight = GraphHelper.getFontMetrics(categoryAxis.getLabelFont()).getHeight();//最上面的刻度距离坐标轴的距离

            categoryAxisBounds = new Rectangle2D.Double(valueAxisSize, 0, plotWidth, categoryAxisSize);
            valueAxisBounds = new Rectangle2D.Double(0, categoryAxisSize, valueAxisSize, plotHeight);
        } else {
            // Upright mode: category labels go in a bottom strip, value labels in a left strip,
            // and the plot is shifted down by one label height so the topmost tick label fits
            // above it.
            categoryAxisSize = categoryAxis.getMaxSpace(3, categoryAxisLabels, true);
            valueAxisSize = valueAxis.getMaxSpace(2, valueAxisLabels, true);

            plotWidth = plotBounds.getWidth() - valueAxisSize;
            plotHeight = plotBounds.getHeight() - categoryAxisSize;
            fontHeight = GraphHelper.getFontMetrics(valueAxis.getLabelFont()).getHeight();//最上面的刻度距离坐标轴的距离

            // The category strip sits right below the plot, which itself starts fontHeight from
            // the top.
            categoryAxisBounds = new Rectangle2D.Double(valueAxisSize, plotHeight + fontHeight, plotWidth, categoryAxisSize);
            valueAxisBounds = new Rectangle2D.Double(0, fontHeight, valueAxisSize, plotHeight);
        }
        // Plot size is read from the strips, so xWidth equals plotWidth and yHeight equals
        // plotHeight in both orientations.
        xWidth = categoryAxisBounds.getWidth();
        yHeight = valueAxisBounds.getHeight();

        List valAxisShowPositionList = new ArrayList();
        List eachValAxisLengthList = new ArrayList();
        // When true, points sit on category boundaries instead of slot centres, which changes sep
        // here and in paintPlot.
        boolean isStartFromZero = startFromZero(styleNumberArray);

        float sep;      //每个长度
        if (categoryChartStyle.isHorizontal()) {
            PlotUtils.caculateAxisPosition(1, valAxisTickList, valAxisShowPositionList, eachValAxisLengthList, xWidth, false, resetLimit, minOfVal, maxOfVal);
            // Category slot size along the category axis; for example xWidth 400 with 5 labels
            // gives 80, or 79 when starting from zero. An empty label list makes this a division
            // by zero and yields an infinite float.
            sep = (float) (isStartFromZero ? yHeight / categoryAxisLabels.size() - GAP_BETWEEN_PLOTS : yHeight / categoryAxisLabels.size());
        } else {
            PlotUtils.caculateAxisPosition(2, valAxisTickList, valAxisShowPositionList, eachValAxisLengthList, yHeight, false, resetLimit, minOfVal, maxOfVal);
            sep = (float) (isStartFromZero ? xWidth / categoryAxisLabels.size() - GAP_BETWEEN_PLOTS : xWidth / categoryAxisLabels.size());
        }

        // Depth grows with plot width: xWidth 480 gives sinkInterval 40; bars scale it by their
        // own offset percent, others use 40 / 1.5, about 26.7, and sinkage becomes 0.6 of that,
        // 16.
        float sinkInterval = (float) xWidth / 12;
        if (categoryChartStyle instanceof BarChartStyle) {
            xOffset = yOffset = (float) (sinkInterval * ((BarChartStyle) categoryChartStyle).getOffSetPecent());
        } else {
            xOffset = yOffset = (float) (sinkInterval / 1.5);
        }
        sinkage = (float) (xOffset * 0.6);

        Graphics2D plotArea = (Graphics2D) titlePainter.create();
        // plotArea is now positioned at the plot's top-left, and plotOffset keeps the same shift
        // for hit-area coordinates.
        plotOffset.setSize(plotOffset.getWidth() + categoryAxisBounds.getX(), plotOffset.getHeight() + valueAxisBounds.getY());
        plotArea.translate(categoryAxisBounds.getX(), valueAxisBounds.getY());

        //画背景
        if (categoryChartStyle.getPlotBackground() != null) {
            // Striped mode fills only the odd value bands (1, 3, 5, ...) using tick positions and
            // band lengths from caculateAxisPosition; in 3D each filled band also gets its slanted
            // strip on the depth face below or to the left.
            if (categoryChartStyle.getbgStagger())//判断是否隔行显示条纹背景色
            {
                for (int z = 0; z < valAxisShowPositionList.size(); z++) {
                    if (z % 2 != 0) {//背景色隔行显示
                        if (categoryChartStyle.isHorizontal()) {
                            categoryChartStyle.getPlotBackground().paint(plotArea, new Rectangle2D.Double(((Double) valAxisShowPositionList.get(z)).doubleValue(), 0, ((Double) eachValAxisLengthList.get(z)).doubleValue(), yHeight));
                            //若是3D柱形，背景需要加阴影
                            if (is3D) {
                                GeneralPath backgroundPath = new GeneralPath();
                                backgroundPath.moveTo(((Double) valAxisShowPositionList.get(z)).floatValue(), (float) yHeight);
                                backgroundPath.lineTo(((Double) valAxisShowPositionList.get(z)).floatValue() - xOffset, (float) (yHeight + yOffset));
                                backgroundPath.lineTo(((Double) valAxisShowPositionList.get(z)).floatValue() + ((Double) eachValAxisLengthList.get(z)).floatValue() - xOffset, (float) (yHeight + yOffset));
                                backgroundPath.lineTo(((Double) valAxisShowPositionList.get(z)).floatValue() + ((Double) eachValAxisLengthList.get(z)).floatValue(), (float) yHeight);
                                backgroundPath.lineTo(((Double) valAxisShowPositionList.get(z)).floatValue(), (float) yHeight);
                                categoryChartStyle.getPlotBackground().paint(plotArea, backgroundPath);
                            }
                        } else {
                            categoryChartStyle.getPlotBackground().paint(plotArea, new Rectangle2D.Double(0, ((Double) valAxisShowPositionList.get(z)).doubleValue(), xWidth, ((Double) eachValAxisLengthList.get(z)).doubleValue()));
                            //若是3D柱形，背景需要加阴影
                            if (is3D) {
                                GeneralPath backgroundPath = new GeneralPath();
                                backgroundPath.moveTo(0, ((Double) valAxisShowPositionList.get(z)).floatValue());
                                backgroundPath.lineTo(-xOffset, ((Double) valAxisShowPositionList.get(z)).floatValue() + yOffset);
                                backgroundPath.lineTo(-xOffset, ((Double) valAxisShowPositionList.get(z)).floatValue() + ((Double) eachValAxisLengthList.get(z)).floatValue() + yOffset);
                                backgroundPath.lineTo(0, ((Double) valAxisShowPositionList.get(z)).floatValue() + ((Double) eachValAxisLengthList.get(z)).floatValue());
                                backgroundPath.lineTo(0, ((Double) valAxisShowPositionList.get(z)).floatValue());
                                categoryChartStyle.getPlotBackground().paint(plotArea, backgroundPath);
                            }
                        }

                    }

                }
                // For a solid colour background in 3D, the depth face is filled one category slot
                // at a time, alternating a darker and the normal colour so the slots read as
                // separate tiles; slot edges come from sep.
                if (categoryChartStyle.getPlotBackground() instanceof ColorBackground) {
                    for (int j = 0; j < categoryAxisLabels.size(); j++)//3d时画背景影子需要每个矩形的影子
                    {
                        if (is3D) {
                            if (j % 2 == 0) {
                                plotArea.setColor(((ColorBackground) categoryChartStyle.getPlotBackground()).getColor().darker());
                            } else {
                                plotArea.setColor(((ColorBackground) categoryChartStyle.getPlotBackground()).getColor());
                            }
                            if (categoryChartStyle.isHorizontal()) {
                                //追加阴影
                                GeneralPath backgroundPath = new GeneralPath();
                                backgroundPath.moveTo(0, sep * j);
                                backgroundPath.lineTo(-xOffset, sep * j + yOffset);
                                backgroundPath.lineTo(-xOffset, sep * (j + 1) + yOffset);
                                backgroundPath.lineTo(0, sep * (j + 1));
                                backgroundPath.lineTo(0, sep * j);
                                GraphHelper.fill(plotArea, backgroundPath);
                            } else {
                                GeneralPath backgroundPath = new GeneralPath();
                                backgroundPath.moveTo(sep * j, (float) yHeight);
                                backgroundPath.lineTo((sep * j) - xOffset, (float) (yHeight + yOffset));
                                backgroundPath.lineTo(sep * (j + 1) - xOffset, (float) (yHeight + yOffset));
                                backgroundPath.lineTo(sep * (j + 1), (float) yHeight);
                                backgroundPath.lineTo(sep * j, (float) yHeight);
                                GraphHelper.fill(plotArea, backgroundPath);

                            }
                        }
                    }
                } else {
                    // A non-colour background cannot be darkened, so the whole depth face is
                    // filled with the default 3D colour instead.
                    plotArea.setColor(ChartCoreConstants.CHART_DEFAUT_3D_COLOR);
                    if (categoryChartStyle.isHorizontal()) {
                        GeneralPath backgroundPath = new GeneralPath();
                        backgroundPath.moveTo(0, 0);
                        backgroundPath.lineTo(-xOffset, yOffset);
                        backgroundPath.lineTo(-xOffset, (float) (yHeight + yOffset));
                        backgroundPath.lineTo(0, (float) yHeight);
                        backgroundPath.lineTo(0, 0);
                        GraphHelper.fill(plotArea, backgroundPath);
                    } else {
                        GeneralPath backgroundPath = new GeneralPath();
                        backgroundPath.moveTo(0, (float) yHeight);
                        backgroundPath.lineTo(-xOffset, (float) (yHeight + yOffset));
                        backgroundPath.lineTo((float) (-xOffset + xWidth), (float) (yHeight + yOffset));
                        backgroundPath.lineTo((float) xWidth, (float) yHeight);
                        backgroundPath.lineTo(0, (float) yHeight);
                        GraphHelper.fill(plotArea, backgroundPath);

                    }
                }

            } else {
                // Non-striped mode paints the whole plot rectangle once; in 3D it builds the left
                // face (rectPath) and the floor face (rectPath1).
                categoryChartStyle.getPlotBackground().paint(plotArea, new Rectangle2D.Double(0, 0, xWidth, yHeight));
                if (is3D) {
                    GeneralPath rectPath = new GeneralPath();
                    rectPath.moveTo(0, 0);
                    rectPath.lineTo(-xOffset, yOffset);
                    rectPath.lineTo(-xOffset, (float) (yHeight + yOffset));
                    rectPath.lineTo(0, (float) yHeight);
                    rectPath.lineTo(0, 0);
                    GeneralPath rectPath1 = new GeneralPath();
                    rectPath1.moveTo(0, (float) yHeight);
                    rectPath1.lineTo(-xOffset, (float) (yHeight + yOffset));
                    rectPath1.lineTo((float) (-xOffset + xWidth), (float) (yHeight + yOffset));
                    rectPath1.lineTo((float) xWidth, (float) yHeight);
                    rectPath1.lineTo(0, (float) yHeight);


                    //把底色重新设置一遍，使3D的影子和背景颜色相同。
                    if (categoryChartStyle.isHorizontal()) {
                        categoryChartStyle.getPlotBackground().paint(plotArea, rectPath1);
                    } else {
                        categoryChartStyle.getPlotBackground().paint(plotArea, rectPath);
                    }
                    //追加阴影
                    if (categoryChartStyle.getPlotBackground() instanceof ColorBackground) {
                        plotArea.setColor(((ColorBackground) categoryChartStyle.getPlotBackground()).getColor().darker());
                    } else {
                        plotArea.setColor(ChartCoreConstants.CHART_DEFAUT_3D_COLOR);
                    }
                    if (categoryChartStyle.isHorizontal()) {
                        GraphHelper.fill(plotArea, rectPath);
                    } else {
                        GraphHelper.fill(plotArea, rectPath1);
                    }
                }
            }
        } else {
            if (is3D) {
                GeneralPath rectPath = new GeneralPath();
                rectPath.moveTo(0, 0);
                rectPath.lineTo(-xOffset, yOffset);
                rectPath.lineTo(-xOffset, (float) (yHeight + yOffset));
                rectPath.lineTo(0, (float) yHeight);
                rectPath.lineTo(0, 0);
                GeneralPath rectPath1 = new GeneralPath();
                rectPath1.moveTo(0, (float) yHeight);
                rectPath1.lineTo(-xOffset, (float) (yHeight + yOffset));
                rectPath1.lineTo((float) (-xOffset + xWidth), (float) (yHeight + yOffset));
                rectPath1.lineTo((float) xWidth, (float) yHeight);
                rectPath1.lineTo(0, (float) yHeight);
                plotArea.setColor(ChartCoreConstants.CHART_DEFAUT_3D_COLOR);
                // With no background set, a default colour background is stored into the style
                // object itself, so the style is no longer background-less after this paint and
                // later paints take the branch above.
                categoryChartStyle.setPlotBackground(ColorBackground.getInstance(ChartCoreConstants.CHART_DEFAUT_3D_COLOR));
                if (categoryChartStyle.isHorizontal()) {
                    categoryChartStyle.getPlotBackground().paint(plotArea, rectPath1);
                } else {
                    categoryChartStyle.getPlotBackground().paint(plotArea, rectPath);
                }
                if (categoryChartStyle.isHorizontal()) {
                    GraphHelper.fill(plotArea, rectPath);
                } else {
                    GraphHelper.fill(plotArea, rectPath1);
                }
            }
        }

        //画网格线
        if (categoryChartStyle.getPlotGridLineStyle() != 0) {
            plotArea.setPaint(categoryChartStyle.getPlotGridLineColor());
            // One value grid line per tick position except the last; in 3D each gets a short
            // slanted line across the depth face.
            for (int j = 0; j < valAxisShowPositionList.size() - 1; j++) {
                if (categoryChartStyle.isHorizontal()) {
                    GraphHelper.drawLine(plotArea, ((Double) valAxisShowPositionList.get(j)).floatValue(), 0, ((Double) valAxisShowPositionList.get(j)).floatValue(), yHeight, categoryChartStyle.getPlotGridLineStyle());
                    if (is3D) {
                        if (j < valAxisShowPositionList.size() - 1) {
                            GraphHelper.drawLine(plotArea, ((Double) valAxisShowPositionList.get(j)).floatValue(), yHeight, ((Double) valAxisShowPositionList.get(j)).floatValue() - xOffset, yHeight + yOffset, categoryChartStyle.getPlotGridLineStyle());
                        }
                    }
                } else {
                    GraphHelper.drawLine(plotArea, 0, ((Double) valAxisShowPositionList.get(j)).floatValue(), xWidth, ((Double) valAxisShowPositionList.get(j)).floatValue(), categoryChartStyle.getPlotGridLineStyle());
                    if (is3D) {
                        if (j < valAxisShowPositionList.size() - 1) {
                            GraphHelper.drawLine(plotArea, 0, ((Double) valAxisShowPositionList.get(j)).floatValue(), -xOffset, ((Double) valAxisShowPositionList.get(j)).floatValue() + yOffset, categoryChartStyle.getPlotGridLineStyle());
                        }
                    }
                }
            }
            // Category grid lines lie between slots, so j starts at 1 and n labels give n - 1
            // lines.
            for (int j = 1; j < categoryAxisLabels.size(); j++) {
                if (categoryChartStyle.isHorizontal()) {
                    GraphHelper.drawLine(plotArea, 0, sep * j, xWidth, sep * j, categoryChartStyle.getPlotGridLineStyle());
                    if (is3D) {
                        GraphHelper.drawLine(plotArea, 0, sep * j, -xOffset, sep * j + yOffset, categoryChartStyle.getPlotGridLineStyle());
                    }
                } else {
                    GraphHelper.drawLine(plotArea, sep * j, 0, sep * j, yHeight, categoryChartStyle.getPlotGridLineStyle());
                    if (is3D) {
                        GraphHelper.drawLine(plotArea, sep * j, yHeight, sep * j - xOffset, yHeight + yOffset, categoryChartStyle.getPlotGridLineStyle());
                    }
                }
            }
        }
        //画Plot边框
        if (categoryChartStyle.getPlotBorderLineStyle() != 0) {
            plotArea.setPaint(categoryChartStyle.getPlotBorderLineColor());
            // Draws the front rectangle; in 3D three slanted edges join its corners to the back of
            // the depth face.
            GraphHelper.drawRect(plotArea, 0, 0, xWidth, yHeight, categoryChartStyle.getPlotBorderLineStyle());
            if (is3D)//3D时一个个线段画上去
            {
                plotArea.setPaint(categoryChartStyle.getPlotBorderLineColor());
                GraphHelper.drawLine(plotArea, 0, 0, -xOffset, yOffset);
                GraphHelper.drawLine(plotArea, xWidth, yHeight, xWidth - xOffset, yHeight + yOffset);
                GraphHelper.drawLine(plotArea, 0, yHeight, -xOffset, yHeight + yOffset);
            }
        }
        //值轴的上下限取刻度两端与自定义极限值中的较大范围
        double startLabel = ((Number) valAxisTickList.get(0)).doubleValue();
        double endLabel = ((Number) valAxisTickList.get(valAxisTickList.size() - 1)).doubleValue();

        maxOfVal = Math.max(startLabel, maxOfVal);
        minOfVal = Math.min(endLabel, minOfVal);

        double startLabelInAxisLength = 0;                                               //0值以上部分在坐标轴上的长度
        double endLabelInAxisLength = 0;                                                 //0值以下部分在坐标轴上的长度
        double wholeLength;                                                        //值轴的总长度

        double preDivLength; //预先分配的距离

        wholeLength = categoryChartStyle.isHorizontal() ? xWidth : yHeight;
        // Splits the value axis length at zero; for max 100, min -50 and wholeLength 300 the
        // positive part is 300 * 100 / 150 = 200 and the negative part 300 * 50 / 150 = 100.
        // All-negative puts the whole length below zero, all-positive the whole length above it,
        // and the three branches cover every case.
        if (maxOfVal > 0 && minOfVal < 0) { //上下都有值 重新调整坐标轴
            startLabelInAxisLength = wholeLength * maxOfVal / (maxOfVal - minOfVal);
            endLabelInAxisLength = wholeLength * Math.abs(minOfVal / (maxOfVal - minOfVal));
            hasAnyMinusValue = true;
        } else if (maxOfVal <= 0) { //全部是负值 重新调整坐标轴
            startLabelInAxisLength = 0;
            endLabelInAxisLength = wholeLength;
            hasAnyMinusValue = true;
        } else if (minOfVal >= 0) { //全部是正值
            startLabelInAxisLength = wholeLength;
            endLabelInAxisLength = 0;
            hasAnyMinusValue = false;
        }
        // Widens or moves the strip holding category labels by the negative part's length so the
        // labels stay aligned with the zero line rather than the plot edge.
        if (hasAnyMinusValue) {
            if (categoryChartStyle.isHorizontal()) {
                valueAxisBounds.setRect(valueAxisBounds.getX(), valueAxisBounds.getY(), valueAxisSize + endLabelInAxisLength, valueAxisBounds.getHeight());
            } else {
                preDivLength = categoryAxisSize + endLabelInAxisLength;
                categoryAxisBounds.setRect(categoryAxisBounds.getX(), plotBounds.getHeight() - preDivLength + fontHeight, categoryAxisBounds.getWidth(), preDivLength);
            }
        }

        if (is3D && hasAnyMinusValue) {
        }
        // Moves the origin onto the zero line: horizontal shifts right past the negative part,
        // upright shifts down past the positive part, so positive values go to negative y (up) and
        // negative values to positive y.
        if (categoryChartStyle.isHorizontal()) {
            plotOffset.setSize(plotOffset.getWidth() + endLabelInAxisLength, plotOffset.getHeight());
            plotArea.translate(endLabelInAxisLength, 0);
        } else {
            plotOffset.setSize(plotOffset.getWidth(), plotOffset.getHeight() + startLabelInAxisLength);
            plotArea.translate(0, startLabelInAxisLength);
        }
        //画图
        if (categoryChartStyle.isHorizontal()) {
            paintPlot(plotArea, styleNumberArray, maxOfVal, startLabelInAxisLength, minOfVal, endLabelInAxisLength, yHeight, is3D, data, plotOffset);
        } else {
            paintPlot(plotArea, styleNumberArray, maxOfVal, startLabelInAxisLength, minOfVal, endLabelInAxisLength, xWidth, is3D, data, plotOffset);
        }

        //画告警区域
        if (valueAxis.hasAlertValue() && valueAxis.getStartAlertValue() <= valueAxis.getEndAlertValue()) {
            double startAlertValue = valueAxis.getStartAlertValue();
            double endAlertValue = valueAxis.getEndAlertValue();
            double startPos = categoryChartStyle.isHorizontal() ? 0 : wholeLength;
            double endPos = wholeLength;
            if (startAlertValue >= minOfVal && startAlertValue <= maxOfVal) {
                startPos = categoryChartStyle.isHorizontal()
                        ? (startAlertValue - minOfVal) * wholeLength / (maxOfVal - minOfVal)
                        : (maxOfVal - startAlertValue) * wholeLength / (maxOfVal - minOfVal);
            }
            if (endAlertValue >= minOfVal && endAlertValue <= maxOfVal) {
                endPos = categoryChartStyle.isHorizontal()
                        ? (endAlertValue - minOfVal) * wholeLength / (maxOfVal - minOfVal)
                        : (maxOfVal - endAlertValue) * wholeLength / (maxOfVal - minOfVal);
            }
            // Positions are converted to the zero-line origin. Upright example: max 100, min 0,
            // wholeLength 300, alert 20 to 60 gives startPos 240 and endPos 120, length 120, then
            // -60 and -180 after subtracting 300, so the band runs from y -180 to -60.
            double length = categoryChartStyle.isHorizontal() ? (endPos - startPos) : (startPos - endPos);
            startPos = categoryChartStyle.isHorizontal() ? startPos - endLabelInAxisLength : startPos - startLabelInAxisLength;
            endPos = categoryChartStyle.isHorizontal() ? endPos - endLabelInAxisLength : endPos - startLabelInAxisLength;
            plotArea.setColor(Color.red);
            plotArea.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F));
            // 3D adds the band's strips on the depth faces; when length is not positive only the
            // edge strip at endPos is drawn.
            if (is3D) {
                GeneralPath areapath = new GeneralPath();
                GeneralPath areapath1 = new GeneralPath();
                if (categoryChartStyle.isHorizontal())
                {
                    if (length > 0)
                    {
                        areapath1.moveTo((float) endPos, 0);
                        areapath1.lineTo((float) (endPos - xOffset), yOffset);
                        areapath1.lineTo((float) (endPos - xOffset), (float) (yHeight + yOffset));
                        areapath1.lineTo((float) endPos, (float) yHeight);
                        areapath1.lineTo((float) endPos, 0);
                        GraphHelper.fill(plotArea, areapath1);
                        areapath.moveTo((float) startPos, 0);
                        areapath.lineTo((float) (startPos - xOffset), yOffset);
                        areapath.lineTo((float) (endPos - xOffset), yOffset);
                        areapath.lineTo((float) endPos, 0);
                        areapath.lineTo((float) startPos, 0);
                        GraphHelper.fill(plotArea, areapath);
                        GraphHelper.fillRect(plotArea, startPos - xOffset, yOffset, length, yHeight);
                    } else {
                        areapath1.moveTo((float) endPos, 0);
                        areapath1.lineTo((float) (endPos - xOffset), yOffset);
                        areapath1.lineTo((float) (endPos - xOffset), (float) (yHeight + yOffset));
                        areapath1.lineTo((float) endPos, (float) yHeight);
                        areapath1.lineTo((float) endPos, 0);
                        GraphHelper.fill(plotArea, areapath1);
                    }
                } else {
                    areapath.moveTo(0, (float) endPos);
                    areapath.lineTo(-xOffset, (float) (endPos + yOffset));
                    areapath.lineTo((float) (xWidth - xOffset), (float) (endPos + yOffset));
                    areapath.lineTo((float) xWidth, (float) endPos);
                    areapath.lineTo(0, (float) endPos);
                    GraphHelper.fill(plotArea, areapath);
                    if (length > 0)
                    {
                        areapath1.moveTo((float) xWidth, (float) endPos);
                        areapath1.lineTo((float) (xWidth - xOffset), (float) (endPos + yOffset));
                        areapath1.lineTo((float) (xWidth - xOffset), (float) (startPos + yOffset));
                        areapath1.lineTo((float) xWidth, (float) startPos);
                        areapath1.lineTo((float) xWidth, (float) endPos);
                        GraphHelper.fill(plotArea, areapath1);
                        GraphHelper.fillRect(plotArea, -xOffset, endPos + yOffset, xWidth, length);
                    }
                }
            } else {
                // Flat mode fills the band, or draws one line at startPos when start and end map
                // to the same or a reversed position.
                if (categoryChartStyle.isHorizontal()) {
                    if (length > 0) {
                        GraphHelper.fillRect(plotArea, startPos, 0, length, yHeight);
                    } else {
                        GraphHelper.drawLine(plotArea, startPos, 0, startPos, yHeight);
                    }
                } else {
                    if (length > 0) {
                        GraphHelper.fillRect(plotArea, 0, endPos, xWidth, length);
                    } else {
                        GraphHelper.drawLine(plotArea, 0, startPos, xWidth, startPos);
                    }
                }
            }
        }
        plotArea.dispose();
        // Axes are painted on titlePainter, which is only translated to the plot bounds, so they
        // ignore the zero-line shift and get the split length as a parameter instead. Upright
        // charts that start at zero reverse their category labels first.
        if (categoryChartStyle.isHorizontal()) {
            categoryAxis.paint(titlePainter, valueAxisBounds, 2, categoryAxisLabels, isStartFromZero, is3D, xOffset, hasAnyMinusValue, endLabelInAxisLength);
            valueAxis.paint(titlePainter, categoryAxisBounds, 1, valueAxisLabels, true, is3D, xOffset, false, endLabelInAxisLength);
        } else {
            if (isStartFromZero) {
                PlotUtils.reverseAxisLabelList(categoryAxisLabels);
            }
            categoryAxis.paint(titlePainter, categoryAxisBounds, 3, categoryAxisLabels, isStartFromZero, is3D, xOffset, hasAnyMinusValue, endLabelInAxisLength);
            valueAxis.paint(titlePainter, valueAxisBounds, 2, valueAxisLabels, true, is3D, xOffset, false, endLabelInAxisLength);
        }

        titlePainter.dispose();
    }

    //计算各类图形的数目,返回{柱形个数, 线形个数, 面积图个数, 柱形占位个数}
    private int[] caculateStyleNumberArray(ChartData data) {
        // barStackNum is only a flag: all stacked bars share one slot, so it adds one to plotNum
        // at the end instead of being returned.
        int barNum = 0, lineNum = 0, areaNum = 0, plotNum = 0, barStackNum = 0, allPlotNum = 0;
        CategoryChartStyle categoryChartStyle = (CategoryChartStyle) this.getChartDescriptor().getChartStyle();

        int seriesCount = data.getSeriesCount();
        for (int i = 0; i < seriesCount; i++) {
            ChartStyle currentStyle = this.getChartDescriptor().getChartStyle(i);
            // Only a null series style falls back to the plot style; a non-null style of another
            // type is counted in allPlotNum and later credited to whichever type the plot style
            // is.
            if (currentStyle == null) {
                currentStyle = categoryChartStyle;//如果没单独设置，那么获取Plot属性
            }
            if (currentStyle instanceof BarChartStyle) {
                if (((BarChartStyle) currentStyle).isStacked()) {
                    barStackNum = 1;
                } else {
                    plotNum++;
                }
                barNum++;
            } else if (currentStyle instanceof LineChartStyle) {
                lineNum++;
            } else if (currentStyle instanceof AreaChartStyle) {
                areaNum++;
            } else {
                allPlotNum++;
            }
        }
        // Example: three series whose styles are all non-category types under a plain bar plot
        // style give barNum 3 but plotNum only 1, since one increment is made for the whole group.
        if (allPlotNum != 0) {
            if (categoryChartStyle instanceof BarChartStyle) {
                if (categoryChartStyle.isStacked()) {
                    barStackNum = 1;
                } else {
                    plotNum++;
                }
                barNum += allPlotNum;
            } else if (categoryChartStyle instanceof LineChartStyle) {
                lineNum += allPlotNum;
            } else if (categoryChartStyle instanceof AreaChartStyle) {
                areaNum += allPlotNum;
            }
        }
        // Two stacked bars and one plain bar give plotNum 1 + 1 = 2, so each category slot is
        // split into two bar columns.
        if (barStackNum != 0) {
            plotNum++;        //所有堆积柱形共占一个位置
        }
        return new int[]{barNum, lineNum, areaNum, plotNum};
    }

    //判断是否从0点开始画图
    private boolean startFromZero(int[] array) {
        // Any bar forces false so bars keep their centred slots; areas with no lines give true.
        // With lines present, the first LineChartStyle among all the descriptor's styles decides,
        // and if none is found the result is false.
        if (array[0] > 0) {
            return false;
        }
        if (array[2] > 0 && array[1] == 0) {
            return true;
        }
        if (array[1] > 0) {
            int seriesCount = this.getChartDescriptor().getChartStyleCount();
            if (array[1] > 0) {
                for (int p = 0; p < seriesCount; p++) {
                    if (this.getChartDescriptor().getChartStyle(p) instanceof LineChartStyle) {
                        return ((LineChartStyle) this.getChartDescriptor().getChartStyle(p)).isStartFromZero();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Draws bars first, then areas, then lines, so lines stay on top. Coordinates are relative to
     * the zero line set by paint; array is the count array, and wholeLength the category axis
     * length. Every drawn element is registered on the descriptor with a ShapeKey, and bounding
     * boxes are collected into segList for one PlotSegs entry at the end.
     */
    private void paintPlot(Graphics2D g2d, int[] array, double maxOfVal, double startLabelInAxisLength, double minOfVal, double endLabelInAxisLength, double wholeLength, boolean is3D, ChartData data, Dimension2D plotOffSet) {
        int barNum = array[0];
        int lineNum = array[1];
        int areaNum = array[2];
        int plotNum = array[3];
        double dateOffset = 0;
        // When the values are not plain numbers, dateOffset shifts every value by the negated
        // minimum date plus ChartConstants.addForDateStart before scaling.
        boolean isNumberType = PlotUtils.isNonDateType(data);
        if (!isNumberType) {
            dateOffset = -1L * PlotUtils.getMindate(data) + ChartConstants.addForDateStart;
        }
        CategoryChartStyle categoryChartStyle = (CategoryChartStyle) this.getChartDescriptor().getChartStyle();
        int seriesCount = data.getSeriesCount();
        int plotXNum = data.getCategoryLabelCount();          //plotX的数目

        double sep;
        // Starting from zero puts first and last points on the plot edges, so n categories give n
        // - 1 gaps; for example wholeLength 400 and 5 categories give 100 instead of 80. A single
        // category with startFromZero divides by zero.
        if (startFromZero(array)) {
            sep = wholeLength / (plotXNum - 1);
        } else {
            sep = wholeLength / (plotXNum);
        }
        double value;
        double eachValue;
        double eachEndValue;
        double colValue = 0.0, colBarWidth;
        List segList = new ArrayList();
        // Bars are drawn category by category, and inside each category series by series, so a
        // stacked column is built bottom-up in series order.
        if (barNum > 0) {
            // Running stacked totals per category, positive (heightup) and negative (heightdow)
            // kept apart so stacks grow away from zero on both sides.
            double[] heightup = new double[data.getCategoryLabelCount()];
            double[] heightdow = new double[data.getCategoryLabelCount()];

            for (int plotX = 0; plotX < plotXNum; plotX++)   //分别画每个类别上的柱形图
            {
                // Counts only bar series in this category, giving each plain bar its column within
                // the slot.
                int barindex = -1;
                for (int i = 0; i < seriesCount; i++)   //分别画每个Series代表的柱形图
                {
                    ChartStyle currentStyle = this.getChartDescriptor().getChartStyle(i);
                    if (!(currentStyle instanceof CategoryChartStyle)) {
                        currentStyle = categoryChartStyle;//如果没单独设置，那么获取Plot属性
                    }
                    if (!(currentStyle instanceof BarChartStyle)) {
                        continue;    //只画柱形
                    }
                    barindex++;
                    BarChartStyle barStyle = (BarChartStyle) currentStyle;

                    // Example: sep 80, space percent 0.6 and plotNum 2 give columns 80 * 0.6 / 2 =
                    // 24 wide, leaving (80 - 48) / 2 = 16 margin on each side of the slot.
                    colBarWidth = sep * barStyle.getBarSpacePecent() / plotNum;
                    double btwStartAndBar;
                    double btwEndAndZero;  //到中点值的距离
                    double bottom = 0;
                    int drawIndex = i;
                    // Horizontal plain bars read series in reverse so the first series ends up on
                    // top, since those bars are laid out from the slot's far end.
                    if (barStyle.isHorizontal() && !barStyle.isStacked()) {
                        drawIndex = seriesCount - 1 - i;
                    }

                    Color cl = this.getChartDescriptor().getChartFill(drawIndex);

                    // With a single series each category takes its own fill colour instead of the
                    // series colour.
                    if (seriesCount == 1) {
                        cl = this.getChartDescriptor().getChartFill(plotX);   //只有一个Series时取Category的颜色
                    }

                    ShapeKey sk = new ShapeKey();
                    Number cellValue = data.getValueAt(drawIndex, plotX);   //当前的Series代表的plotX上的size
                    // A missing value draws nothing and registers no shape, but barindex has
                    // already advanced, so the empty column still keeps its space.
                    if (cellValue == null) {
                        continue;
                    }

                    eachValue = cellValue.doubleValue() + dateOffset;
                    sk.setYValue(eachValue);
                    sk.setSeries(data.getSeriesLabel(drawIndex));
                    sk.setXLabel(data.getCategoryLabel(plotX));
                    sk.setChartStyle(barStyle);

                    // Values outside the axis range are clamped to its ends, so the empty first
                    // branch below is not reached for ordinary numbers.
                    eachValue = eachValue < minOfVal ? minOfVal : eachValue;
                    eachValue = eachValue > maxOfVal ? maxOfVal : eachValue;

                    if (!(eachValue >= minOfVal && eachValue <= maxOfVal)) {
                    } else if (eachValue >= 0) {
                        // Positive lengths are measured from zero, or from min when min is above
                        // zero. With the split example (positive part 200, max 100, min -50), a
                        // value 50 gives 200 * 50 / 100 = 100 pixels; NaN, from a zero range,
                        // becomes 0.
                        value = startLabelInAxisLength * (eachValue - (minOfVal > 0 ? minOfVal : 0)) / (maxOfVal - (minOfVal > 0 ? minOfVal : 0));
                        colValue = (Double.isNaN(value)) ? 0 : value;   //柱形值
                        List arrayList;
                        if (barStyle.isHorizontal())         //横方向
                        {
                            // Horizontal stacked bars all share one column and start where the
                            // previous positive total ended; series 0 always starts at 0.
                            if (barStyle.isStacked()) {
                                bottom = drawIndex == 0 ? 0 : heightup[plotX];
                                btwStartAndBar = sep * plotX + (sep - colBarWidth * plotNum) / 2;
                                heightup[plotX] = heightup[plotX] + colValue;

                            } else {
                                bottom = 0;
                                // Plain horizontal bars are placed from the slot's far end back:
                                // with sep 80, width 24 and plotNum 2, barindex 0 starts at 80 -
                                // 16 - 24 = 40 and barindex 1 at 16.
                                btwStartAndBar = sep * plotX + (sep - (sep - colBarWidth * plotNum) / 2) - colBarWidth * (barindex + 1);
                            }
                            arrayList = paintBar(g2d, barStyle, cellValue, cl, bottom, btwStartAndBar, colValue, colBarWidth, 4, 0, isNumberType, plotOffSet);
                        } else               //竖方向    柱形图
                        {
                            double height;
                            // Upright stacked bars are drawn from the zero line up to the new
                            // running total, so each one covers all earlier segments of its
                            // column.
                            if (barStyle.isStacked()) {
                                heightup[plotX] = heightup[plotX] + colValue;
                                btwStartAndBar = sep * plotX + (sep - colBarWidth * plotNum) / 2;
                                height = -heightup[plotX];
                            } else {
                                // Example: plotX 2, sep 80, width 24, plotNum 2, barindex 1 gives
                                // 160 + 16 + 24 = 200 as the left edge.
                                btwStartAndBar = sep * plotX + (sep - colBarWidth * plotNum) / 2 + colBarWidth * barindex;
                                height = -colValue;      //一般竖着的柱形图，都是往上长，这里应该想法变负
                            }
                            arrayList = paintBar(g2d, barStyle, cellValue, cl, btwStartAndBar, height, colBarWidth, colValue, 1, 0, isNumberType, plotOffSet);
                        }
                        // The returned list may be null (solid 3D cylinders), so the box is only
                        // used after the check below.
                        this.getChartDescriptor().setShapeMap(sk, arrayList);
                        if (arrayList != null && arrayList.size() > 0) {
                            double[] imgAreas = (double[]) arrayList.get(0);
                            double[] appendList = new double[4];
                            // A five-entry box [kind, x1, y1, x2, y2] becomes x, y, width, height
                            // for segList.
                            if (imgAreas != null && imgAreas.length == 5) {
                                appendList[0] = imgAreas[1];
                                appendList[1] = imgAreas[4];
                                appendList[2] = imgAreas[3] - imgAreas[1];
                                appendList[3] = imgAreas[2] - imgAreas[4];
                                segList.add(appendList);
                            }
                        }
                    } else {
                        // Negative lengths are measured down from zero, or from max when max is
                        // below zero. Example: negative part 100, min -50, value -25 give 100 * 25
                        // / 50 = 50.
                        value = endLabelInAxisLength * ((maxOfVal > 0 ? 0 : maxOfVal) - eachValue) / ((maxOfVal > 0 ? 0 : maxOfVal) - minOfVal);
                        colValue = (Double.isNaN(value)) ? 0 : value;
                        List arrayList;
                        if (barStyle.isHorizontal())     //横方向
                        {
                            if (barStyle.isStacked()) {
                                heightdow[plotX] = heightdow[plotX] + colValue;
                                bottom = -heightdow[plotX];
                                btwStartAndBar = sep * plotX + (sep - colBarWidth * plotNum) / 2;
                            } else {
                                bottom = -colValue;
                                btwStartAndBar = sep * plotX + (sep - (sep - colBarWidth * plotNum) / 2) - colBarWidth * (barindex + 1);
                            }
                            // The first series of a negative bar passes isAdded = true, which
                            // makes paintBar draw the 3D faces it would otherwise skip for stacked
                            // negative bars.
                            if (drawIndex == 0) {
                                arrayList = paintBar(g2d, barStyle, cellValue, cl, bottom, btwStartAndBar, colValue, colBarWidth, 2, true, 0, isNumberType, plotOffSet, true);
                            } else {
                                arrayList = paintBar(g2d, barStyle, cellValue, cl, bottom, btwStartAndBar, colValue, colBarWidth, 2, 0, isNumberType, plotOffSet);
                            }
                        } else               //竖方向
                        {
                            if (barStyle.isStacked()) {
                                btwEndAndZero = sep * plotX + (sep - colBarWidth * plotNum) / 2;
                                bottom = drawIndex == 0 ? 0 : heightdow[plotX];
                                heightdow[plotX] = colValue + heightdow[plotX];
                            } else {
                                btwEndAndZero = sep * plotX + (sep - colBarWidth * plotNum) / 2 + colBarWidth * barindex;
                                bottom = 0;
                            }
                            if (drawIndex == 0) {
                                arrayList = paintBar(g2d, barStyle, cellValue, cl, btwEndAndZero, bottom, colBarWidth, colValue, 3, true, 0, isNumberType, plotOffSet, true);
                            } else {
                                arrayList = paintBar(g2d, barStyle, cellValue, cl, btwEndAndZero, bottom, colBarWidth, colValue, 3, 0, isNumberType, plotOffSet);
                            }
                        }
                        this.getChartDescriptor().setShapeMap(sk, arrayList);
                        if (arrayList != null && arrayList.size() > 0) {
                            double[] imgAreas = (double[]) arrayList.get(0);
                            double[] appendList = new double[4];
                            if (imgAreas != null && imgAreas.length == 5) {
                                appendList[0] = imgAreas[1];
                                appendList[1] = imgAreas[4];
                                appendList[2] = imgAreas[3] - imgAreas[1];
                                appendList[3] = imgAreas[2] - imgAreas[4];
                                segList.add(appendList);
                            }
                        }
                    }
                }
            }
        }
        // Each area series is one polygon from slot to slot; stacked areas trace the previous
        // series' top edge back as their lower boundary.
        if (areaNum != 0)  //面积图
        {
            double[] heightup = new double[data.getCategoryLabelCount()];
            double[] heightdow = new double[data.getCategoryLabelCount()];
            // colorToShape holds the previous area series' top edge per category, tempHeight the
            // edge being built now, and tempab its x positions; all start at 0, the zero line.
            float[] colorToShape = new float[data.getCategoryLabelCount()];//上一个属性值
            float[] tempHeight = new float[data.getCategoryLabelCount()];
            float[] tempab = new float[data.getCategoryLabelCount()];
            boolean startFromZero = startFromZero(array);
            for (int i = 0; i < seriesCount; i++)   //分别画每个Series代表的面积图
            {
                Color cl = this.getChartDescriptor().getChartFill(i);
                ChartStyle currentStyle = this.getChartDescriptor().getChartStyle(i);
                if (!(currentStyle instanceof CategoryChartStyle)) {
                    currentStyle = categoryChartStyle;
                }
                // Points sit at slot centres (sep / 2) unless series start at zero, where they sit
                // on slot boundaries.
                double nowHeight = startFromZero ? 0 : sep / 2;          //当前点高度，每个点的起始位置 （sep / 2）是每个点对应的一段起始所对应的ValueX方向的距离
                if (currentStyle instanceof AreaChartStyle) {
                    GeneralPath polygon = new GeneralPath(GeneralPath.WIND_NON_ZERO);
                    GeneralPath polygon1 = new GeneralPath(GeneralPath.WIND_NON_ZERO);
                    // The polygon starts on the previous series' edge (or the zero line) at the
                    // first point's x.
                    polygon.moveTo((float) nowHeight, colorToShape[0]);
                    polygon1.moveTo((float) nowHeight, colorToShape[0]);

                    for (int plotX = 0; plotX < data.getCategoryLabelCount(); plotX++) {
                        List arrayList = new ArrayList();
                        ShapeKey sk = new ShapeKey();
                        double[] temp = new double[9];
                        temp[0] = 3.0;
                        AreaChartStyle areaStyle = (AreaChartStyle) currentStyle;
                        Number cellValue = data.getValueAt(i, plotX);
                        // A missing value only advances x, so the polygon runs straight on to the
                        // next present point.
                        if (cellValue == null) {
                            nowHeight += sep;
                            continue;
                        }

                        eachValue = cellValue.doubleValue() + dateOffset;
                        sk.setYValue(eachValue);
                        sk.setSeries(data.getSeriesLabel(i));
                        sk.setXLabel(data.getCategoryLabel(plotX));
                        sk.setChartStyle(areaStyle);
                        if (eachValue >= 0) {
                            // Area and line heights scale against max alone; with positive part
                            // 200 and max 100 a value 40 is 80 pixels above zero.
                            eachEndValue = Math.abs(startLabelInAxisLength * eachValue / maxOfVal);

                            //画area图形
                            if (areaStyle.isStacked()) {
                                heightup[plotX] = heightup[plotX] + eachEndValue;
                                paintArea(g2d, areaStyle, cellValue, nowHeight, -heightup[plotX], isNumberType);
                                polygon.lineTo((float) nowHeight, -heightup[plotX]);
                                tempab[plotX] = (float) nowHeight;
                                tempHeight[plotX] = (float) -heightup[plotX];

                                polygon1.lineTo((float) nowHeight, -heightup[plotX]);
                                // temp holds one slot-wide quadrilateral as kind 3 followed by
                                // four corners shifted into the outer graphics' coordinates; it is
                                // registered as this point's hit area.
                                temp[1] = nowHeight + plotOffSet.getWidth() ;

                                temp[2] = -heightup[plotX] + plotOffSet.getHeight() ;
                                polygon1.lineTo((float) (nowHeight + sep), -heightup[plotX]);
                                temp[3] = nowHeight + sep + plotOffSet.getWidth() ;

                                temp[4] = -heightup[plotX] + plotOffSet.getHeight() ;
                                polygon1.lineTo((float) (nowHeight + sep), colorToShape[plotX]); //和水平轴交叉点的Y坐标。
                                temp[5] = nowHeight + sep + plotOffSet.getWidth() ;
                                temp[6] = colorToShape[plotX] + plotOffSet.getHeight() ;

                                polygon1.lineTo((float) nowHeight, colorToShape[plotX]);
                                temp[7] = nowHeight + plotOffSet.getWidth() ;
                                temp[8] = colorToShape[plotX] + plotOffSet.getHeight() ;
                                arrayList.add(temp);
                            } else {

                                paintArea(g2d, areaStyle, cellValue, nowHeight, -eachEndValue, isNumberType);
                                polygon.lineTo((float) nowHeight, -eachEndValue);
                                polygon1.lineTo((float) nowHeight, -eachEndValue);
                                temp[1] = nowHeight + plotOffSet.getWidth() ;

                                temp[2] = -eachEndValue + plotOffSet.getHeight() ;
                                polygon1.lineTo((float) (nowHeight + sep), -eachEndValue);
                                temp[3] = nowHeight + sep + plotOffSet.getWidth() ;

                                temp[4] = -eachEndValue + plotOffSet.getHeight() ;
                                polygon1.lineTo((float) (nowHeight + sep), colorToShape[plotX]);
                                temp[5] = nowHeight + sep + plotOffSet.getWidth() ;
                                temp[6] = colorToShape[plotX] + plotOffSet.getHeight() ;

                                polygon1.lineTo((float) nowHeight, colorToShape[plotX]);
                                temp[7] = nowHeight + plotOffSet.getWidth() ;
                                temp[8] = colorToShape[plotX] + plotOffSet.getHeight() ;
                                arrayList.add(temp);

                            }
                            nowHeight += sep;
                            this.getChartDescriptor().setShapeMap(sk, arrayList);
                            if (arrayList != null && arrayList.size() > 0) {
                                double[] imgAreas = (double[]) arrayList.get(0);
                                double[] appendList = new double[4];
                                if (imgAreas != null && imgAreas.length == 5) {
                                    System.arraycopy(imgAreas, 1, appendList, 0, 2);
                                    appendList[2] = imgAreas[3] - imgAreas[1];
                                    appendList[3] = imgAreas[4] - imgAreas[2];
                                    segList.add(appendList);
                                }
                            }
                        } else {
                            // Negative stacked areas add to heightdow, but tempHeight and the hit
                            // quadrilateral are taken from heightup, the positive running total.
                            value = Math.abs(endLabelInAxisLength * eachValue / minOfVal);
                            eachEndValue = (Double.isNaN(value)) ? 0 : value;
                            if (((AreaChartStyle) currentStyle).isStacked()) {
                                heightdow[plotX] = heightdow[plotX] + eachEndValue;
                                paintArea(g2d, areaStyle, cellValue, nowHeight, heightdow[plotX], isNumberType);
                                polygon.lineTo((float) nowHeight, heightdow[plotX]);

                                tempab[plotX] = (float) nowHeight;
                                tempHeight[plotX] = (float) -heightup[plotX];

                                polygon1.lineTo((float) nowHeight, (float) heightup[plotX]);
                                temp[1] = nowHeight + plotOffSet.getWidth() ;

                                temp[2] = heightup[plotX] + plotOffSet.getHeight() ;
                                polygon1.lineTo((float) (nowHeight + sep), (float) heightup[plotX]);
                                temp[3] = nowHeight + sep + plotOffSet.getWidth() ;

                                temp[4] = heightup[plotX] + plotOffSet.getHeight() ;
                                polygon1.lineTo((float) (nowHeight + sep), -colorToShape[plotX]);
                                temp[5] = nowHeight + sep + plotOffSet.getWidth() ;
                                temp[6] = -colorToShape[plotX] + plotOffSet.getHeight() ;

                                polygon1.lineTo((float) nowHeight, -colorToShape[plotX]);
                                temp[7] = nowHeight + plotOffSet.getWidth() ;
                                temp[8] = -colorToShape[plotX] + plotOffSet.getHeight() ;
                                arrayList.add(temp);
                            } else {
                                paintArea(g2d, areaStyle, cellValue, nowHeight, eachEndValue, isNumberType);
                                polygon.lineTo((float) nowHeight, eachEndValue);
                                polygon1.lineTo((float) nowHeight, eachEndValue);
                                temp[1] = nowHeight + plotOffSet.getWidth() ;

                                temp[2] = eachEndValue + plotOffSet.getHeight() ;
                                polygon1.lineTo((float) (nowHeight + sep), eachEndValue);
                                temp[3] = nowHeight + sep + plotOffSet.getWidth() ;

                                temp[4] = eachEndValue + plotOffSet.getHeight() ;
                                polygon1.lineTo((float) (nowHeight + sep), -colorToShape[plotX]);
                                temp[5] = nowHeight + sep + plotOffSet.getWidth() ;
                                temp[6] = -colorToShape[plotX] + plotOffSet.getHeight() ;

                                polygon1.lineTo((float) nowHeight, -colorToShape[plotX]);
                                temp[7] = nowHeight + plotOffSet.getWidth() ;
                                temp[8] = -colorToShape[plotX]+plotOffSet.getHeight() ;
                                arrayList.add(temp);
                            }
                            nowHeight += sep;

                            this.getChartDescriptor().setShapeMap(sk, arrayList);
                            if (arrayList != null && arrayList.size() > 0) {
                                double[] imgAreas = (double[]) arrayList.get(0);
                                double[] appendList = new double[4];
                                if (imgAreas != null && imgAreas.length == 5) {
                                    System.arraycopy(imgAreas, 1, appendList, 0, 2);
                                    appendList[2] = imgAreas[3] - imgAreas[1];
                                    appendList[3] = imgAreas[4] - imgAreas[2];
                                    segList.add(appendList);
                                }
                            }
                        }
                    }
                    // Closes the top edge down to the previous series' edge at the last category.
                    polygon.lineTo((float) (nowHeight - sep), colorToShape[colorToShape.length - 1]);
                    if (((AreaChartStyle) currentStyle).isStacked()) {
                        // Stacked polygons walk back along the previous edge from the
                        // second-to-last category to the first, so the fill is the band between
                        // the two series.
                        for (int p = colorToShape.length - 2; p >= 0; p--) {
                            polygon.lineTo(tempab[p], colorToShape[p]);
                        }
                    }
                    // Fill uses the style's alpha and the composite is reset to opaque before the
                    // border, which is drawn at full strength.
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((AreaChartStyle) currentStyle).getAlpha()));

                    g2d.setPaint(cl);
                    GraphHelper.fill(g2d, polygon);
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
                    if (((AreaChartStyle) currentStyle).isDrawBorder()) {
                        g2d.setPaint(((AreaChartStyle) currentStyle).getBorderLineColor());
                        GraphHelper.draw(g2d, polygon);
                    }
                    // The edge just drawn becomes the base for the next area series.
                    System.arraycopy(tempHeight, 0, colorToShape, 0, tempHeight.length);
                }
            }
        }

        // Line series use their own running totals, separate from bars and areas, so stacking
        // lines does not stack on those.
        if (lineNum != 0) {
            double[] heightup = new double[data.getCategoryLabelCount()];
            double[] heightdow = new double[data.getCategoryLabelCount()];
            boolean startFromZero = startFromZero(array);
            for (int i = 0; i < seriesCount; i++)   //分别画每个Series代表的折线点坐标
            {
                Color cl = this.getChartDescriptor().getChartFill(i);
                ChartStyle currentStyle = this.getChartDescriptor().getChartStyle(i);
                if (!(currentStyle instanceof CategoryChartStyle)) {
                    currentStyle = categoryChartStyle;
                }
                double nowHeight = startFromZero ? 0 : sep / 2;           //当前点高度，每个点的起始位置 （sep / 2）是每个点对应的一段起始所对应的ValueX方向的距离
                if (currentStyle instanceof LineChartStyle) {   //分别画每个属性的折线点坐标
                    Marker decorate = getChartDescriptor().getLineMarker(i);
                    GeneralPath polygon = new GeneralPath(GeneralPath.WIND_NON_ZERO);
                    // is1 marks that no point has been drawn yet, so the first present value does
                    // moveTo and every later one lineTo; null values in between are bridged by a
                    // straight segment.
                    boolean is1 = true;
                    for (int plotX = 0; plotX < data.getCategoryLabelCount(); plotX++) {  //属性轴方向，即ValueX方向的线形轨迹
                        ShapeKey sk = new ShapeKey();
                        Number cellValue = data.getValueAt(i, plotX);
                        if (cellValue == null) {
                            nowHeight += sep;
                            continue;
                        }

                        eachValue = cellValue.doubleValue() + dateOffset;
                        sk.setYValue(eachValue);
                        sk.setSeries(data.getSeriesLabel(i));
                        sk.setXLabel(data.getCategoryLabel(plotX));
                        sk.setChartStyle(currentStyle);
                        List arrayList;
                        if (eachValue >= 0) {
                            eachEndValue = Math.abs(startLabelInAxisLength * eachValue / maxOfVal);

                            if (((LineChartStyle) currentStyle).isStacked()) {
                                heightup[plotX] = heightup[plotX] + eachEndValue;
                                arrayList = paintLine(g2d, (LineChartStyle) currentStyle, cellValue, cl, decorate, nowHeight, -heightup[plotX], isNumberType, plotOffSet);
                                // After the first point has been drawn, plotX cannot be 0, so the
                                // plotX check only matters together with is1.
                                if (plotX != 0 && !is1) {
                                    polygon.lineTo((float) nowHeight, -heightup[plotX]);
                                } else {
                                    polygon.moveTo((float) nowHeight, -heightup[plotX]);
                                }
                            } else {
                                arrayList = paintLine(g2d, (LineChartStyle) currentStyle, cellValue, cl, decorate, nowHeight, -eachEndValue, isNumberType, plotOffSet);
                                if (plotX != 0 && !is1) {
                                    polygon.lineTo((float) nowHeight, -eachEndValue);
                                } else {
                                    polygon.moveTo((float) nowHeight, -eachEndValue);
                                }
                            }
                        } else {
                            value = Math.abs(endLabelInAxisLength * eachValue / minOfVal);
                            eachEndValue = (Double.isNaN(value)) ? 0 : value;
                            if (((LineChartStyle) currentStyle).isStacked()) {
                                heightdow[plotX] = heightdow[plotX] + eachEndValue;
                                arrayList = paintLine(g2d, (LineChartStyle) currentStyle, cellValue, cl, decorate, nowHeight, heightdow[plotX], isNumberType, plotOffSet);
                                if (plotX != 0 && !is1) {
                                    polygon.lineTo((float) nowHeight, heightdow[plotX]);
                                } else {
                                    polygon.moveTo((float) nowHeight, heightdow[plotX]);
                                }

                            } else {
                                arrayList = paintLine(g2d, (LineChartStyle) currentStyle, cellValue, cl, decorate, nowHeight, eachEndValue, isNumberType, plotOffSet);
                                if (plotX != 0 && !is1) {
                                    polygon.lineTo((float) nowHeight, eachEndValue);
                                } else {
                                    polygon.moveTo((float) nowHeight, eachEndValue);
                                }
                            }
                        }
                        this.getChartDescriptor().setShapeMap(sk, arrayList);
                        if (arrayList != null && arrayList.size() > 0) {
                            double[] imgAreas = (double[]) arrayList.get(0);
                            double[] appendList = new double[4];
                            if (imgAreas != null && imgAreas.length == 5) {
                                System.arraycopy(imgAreas, 1, appendList, 0, 2);
                                appendList[2] = imgAreas[3] - imgAreas[1];
                                appendList[3] = imgAreas[4] - imgAreas[2];
                                segList.add(appendList);
                            }
                        }
                        // x advances for every category, drawn or not, so positions stay tied to
                        // the category index.
                        nowHeight += sep;
                        if (is1) {
                            is1 = false;
                        }
                    }
                    // Markers and value labels are already drawn in paintLine; the connecting path
                    // is drawn only when the style shows lines, with the paint left from the last
                    // paintLine call.
                    if (((LineChartStyle) currentStyle).isShowLine()) {
                        g2d.draw(polygon);
                    }
                }
            }
        }
        // Hit boxes from every series are handed over together under one key, after all series are
        // drawn.
        this.getChartDescriptor().addLocationArea(ChartDescriptor.PlotSegs, segList);
    }

    /**
     * 用于画柱形图的一些方法
     */
    //x,y是最左和最上的点，width和height都是长度。
    private ArrayList paintBar(Graphics2D g2d, BarChartStyle barChartStyle, Number value, Paint colore, double x, double y, double width, double height, int region, double dateOffset, boolean isNumberType, Dimension2D plotOffSet) {
        // Shorter form used for most bars; it passes first as true and isAdded as false.
        return paintBar(g2d, barChartStyle, value, colore, x, y, width, height, region, true, dateOffset, isNumberType, plotOffSet, false);
    }

    /**
     * Draws one bar with x, y as the top-left corner and width, height as extents, which the
     * callers may pass as negative; it returns a one-entry box list [1, x1, y1, x2, y2] in outer
     * coordinates, or null for the solid 3D cylinder. region selects the value-label placement: 1
     * upright positive, 2 horizontal negative, 3 upright negative, 4 horizontal positive.
     */
    private ArrayList paintBar(Graphics2D g2d, BarChartStyle barChartStyle, Number value, Paint colore, double x, double y, double width, double height, int region, boolean first, double dateOffset, boolean isNumberType, Dimension2D plotOffSet, boolean isAdded) {
        ArrayList<double[]> arrayList = new ArrayList<double[]>();
        // Alpha 0.7 used for transparent 3D bars.
        double trans = 0.7;
        double[] temp;
        // Anti-aliasing set here stays on g2d for everything drawn after this bar.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Solid 3D bars are drawn whole by ChartUtils and return before the value-label step, so
        // they get neither a hit area nor a value label.
        if (barChartStyle.is3D()) {
            if (barChartStyle.isCubic3D())  //画实体图
            {
                ChartUtils.draw3DCylinder(g2d, x, y, width, height, (Color) colore, barChartStyle.isTransparency(), barChartStyle.isHorizontal());
                return null;
            } else//画3D长方体
            {
                GeneralPath rectPath = new GeneralPath();
                GeneralPath rectPathR = new GeneralPath();
                float coef = 1;
                if (barChartStyle.isTransparency()) {
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (coef * trans)));
                }
                g2d.setPaint(colore);
                // The front face is drawn shifted by the depth offset, so the top and side faces
                // join it back toward x, y.
                Rectangle2D rectangle = new Rectangle2D.Double(x - xOffset, y + yOffset, width, height);
                GraphHelper.fill(g2d, rectangle);
                // In 3D the box keeps min y before max y; the flat branch stores them the other
                // way round.
                temp = new double[]{1, rectangle.getMinX() + plotOffSet.getWidth() , rectangle.getMinY() + plotOffSet.getHeight() ,
                        rectangle.getMaxX() + plotOffSet.getWidth() , rectangle.getMaxY() + plotOffSet.getHeight() };
                arrayList.add(temp);

                // The top face is skipped only for opaque stacked bars in region 3 without
                // isAdded, where the segment drawn next would cover it.
                if (!barChartStyle.isStacked() || barChartStyle.isTransparency() || region != 3 || isAdded) {
                    g2d.setPaint(((Color) colore).brighter());
                    rectPath.moveTo((float) x, (float) y);
                    rectPath.lineTo((float) (x - xOffset), (float) (y + yOffset));
                    rectPath.lineTo((float) (x + width - xOffset), (float) (y + yOffset));
                    rectPath.lineTo((float) (x + width), (float) y);
                    rectPath.lineTo((float) x, (float) y);
                    GraphHelper.fill(g2d, rectPath);
                }

                // The same rule hides the right face for opaque stacked bars in region 2, unless
                // isAdded.
                if (!barChartStyle.isStacked() || barChartStyle.isTransparency() || region != 2 || isAdded) {
                    g2d.setPaint(((Color) colore).darker());
                    rectPathR = new GeneralPath();
                    rectPathR.moveTo((float) (x + width), (float) y);
                    rectPathR.lineTo((float) (x + width - xOffset), (float) (y + yOffset));
                    rectPathR.lineTo((float) (x + width - xOffset), (float) (y + height + yOffset));
                    rectPathR.lineTo((float) (x + width), (float) (y + height));
                    rectPathR.lineTo((float) (x + width), (float) y);
                    GraphHelper.fill(g2d, rectPathR);
                }
                if (barChartStyle.isDrawBorder()) {
                    g2d.setPaint(barChartStyle.getBorderLineColor());
                    GraphHelper.draw(g2d, rectangle);
                    if (!barChartStyle.isStacked() || barChartStyle.isTransparency() || region != 3 || isAdded) {
                        GraphHelper.draw(g2d, rectPath);
                    }
                    if (!barChartStyle.isStacked() || barChartStyle.isTransparency() || region != 2 || isAdded) {
                        GraphHelper.draw(g2d, rectPathR);
                    }
                    // Transparent bars also get lighter back edges, since the hidden edges show
                    // through.
                    if (barChartStyle.isTransparency()) {
                        g2d.setPaint(barChartStyle.getBorderLineColor().brighter());
                        GraphHelper.drawLine(g2d, x, y, x, y + height);
                        GraphHelper.drawLine(g2d, x, y + height, x - xOffset, y + height + yOffset);
                        GraphHelper.drawLine(g2d, x, y + height, x + width, y + height);
                    }
                }
            }
        } else {
            // Simulated 3D draws a shaded flat rectangle via ChartUtils; otherwise a plain fill at
            // half alpha when transparent. In both cases the composite is not reset, so later
            // drawing on g2d keeps it.
            if (barChartStyle.is3DSimulation()) {
                ChartUtils.draw3DRectangle(g2d, x, y, width, height, (Color) colore, barChartStyle.isTransparency(), barChartStyle.isHorizontal());
            } else {
                if (barChartStyle.isTransparency()) {
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1 * 0.5)));
                }
                g2d.setPaint(colore);
                GraphHelper.fillRect(g2d, x, y, width, height);
            }
            Rectangle2D rectangle = new Rectangle2D.Double(x, y, width, height);
            temp = new double[]{1, rectangle.getMinX() + plotOffSet.getWidth() , rectangle.getMaxY() + plotOffSet.getHeight() ,
                    rectangle.getMaxX() + plotOffSet.getWidth() , rectangle.getMinY() + plotOffSet.getHeight() };

            arrayList.add(temp);
            if (barChartStyle.isDrawBorder()) {
                g2d.setPaint(barChartStyle.getBorderLineColor());
                GraphHelper.drawRect(g2d, x, y, width, height);
            }
        }
        // The label scale is capped at 1 and shrinks for small plots.
        if (barChartStyle.isShowValues()) {                   //以下是显示值的相关信息
            String message = valueString(barChartStyle, isNumberType, value);
            double white = 1;
            int maxScreen = 120;
            // Example: xWidth 60 and yHeight 120 give min(1, 60 / 120, 120 / 120 / 0.5) = min(1,
            // 0.5, 2) = 0.5, so the label is drawn at half size.
            double ratio = Math.min(Math.min(white, xWidth / maxScreen), yHeight / maxScreen
                                                                        / 0.5);
            Dimension2D r = ChartUtils.getTextDimension(message, barChartStyle.getValuesFRFont(), barChartStyle.getIsVerticalText(), barChartStyle.getValuesRotation(), barChartStyle.getValuesBorderStyle());
            double valsx = 0;
            double valsy = 0;
            // Stacked labels sit in the bar's middle; otherwise they go above, below, left or
            // right by region. In 3D they are shifted by the depth offset to stay on the front
            // face.
            if (barChartStyle.is3D()) {
                if (barChartStyle.isStacked()) {
                    valsx = x - xOffset + (width - r.getWidth()) / 2;              //以下为值标签的放置位置
                    valsy = y + yOffset + (height - r.getHeight()) / 2;
                } else if (region == 1) {
                    valsx = x - xOffset / 2 + (width - r.getWidth()) / 2;
                    valsy = y + (yOffset - r.getHeight()) / 2;
                } else if (region == 3) {
                    valsx = x - xOffset + (width - r.getWidth()) / 2;
                    // For region 3 the callers pass the bar's length as height, so the label is
                    // placed by that length below the zero line.
                    valsy = height + yOffset;
                } else if (region == 2) {
                    valsx = x - xOffset - r.getWidth();
                    valsy = y + yOffset + (height - r.getHeight()) / 2;
                } else if (region == 4) {
                    valsx = width - xOffset / 2;
                    valsy = y + yOffset + (height - r.getHeight()) / 2;
                }

            } else {

                if (barChartStyle.isStacked()) {
                    valsx = x + (width - r.getWidth()) / 2;              //以下为值标签的放置位置
                    valsy = y + (height - r.getHeight()) / 2;
                } else if (region == 1) {
                    valsx = x + (width - r.getWidth()) / 2;
                    valsy = y - r.getHeight();
                } else if (region == 3) {
                    valsx = x + (width - r.getWidth()) / 2;
                    valsy = height;
                } else if (region == 2) {
                    valsx = x - r.getWidth();
                    valsy = y + (height - r.getHeight()) / 2;
                } else if (region == 4) {
                    valsx = width;
                    valsy = y + (height - r.getHeight()) / 2;
                }
            }
            ChartUtils.paintText(g2d, new Rectangle2D.Double(valsx, valsy, r.getWidth(), r.getHeight()), message, barChartStyle.getValuesBackground(), barChartStyle.getValuesFRFont(),barChartStyle.getIsVerticalText(), barChartStyle.getValuesRotation(), barChartStyle.getValuesBorderStyle(), barChartStyle.getValuesBorderColor(), ratio);
        }
        return arrayList;
    }

    //画线形图
    private ArrayList paintLine(Graphics2D g2d, LineChartStyle lineChartStyle, Number value, Paint colore, Marker decorate, double x, double y, boolean isNumberType, Dimension2D plotOffSet) {
        // Draws one line point: the marker when shown, then an optional value label to its right;
        // the returned list holds one hit box.
        ArrayList<double[]> array = new ArrayList<double[]>();
        g2d.setPaint(colore);
        double[] temp;
        if (lineChartStyle.isShowMarker()) {
            decorate.paint(g2d, x, y, lineChartStyle.getMarkerSize());

            // The hit box extends the marker size on each side of the point in outer coordinates.
            temp = new double[]{1, x - lineChartStyle.getMarkerSize() + plotOffSet.getWidth() , y + lineChartStyle.getMarkerSize() + plotOffSet.getHeight() ,
                    x + lineChartStyle.getMarkerSize() + plotOffSet.getWidth() , y - lineChartStyle.getMarkerSize() + plotOffSet.getHeight() };
        } else {
            // Without a marker the hit box is one pixel wide and high at the rounded point.
            temp = new double[]{
                    1,
                    (Math.round((float) x) + plotOffSet.getWidth()),
                    (Math.round((float) y) + 1 + plotOffSet.getHeight()),
                    (Math.round((float) x) + 1 + plotOffSet.getWidth()),
                    (Math.round((float) y) + plotOffSet.getHeight()),
            };
        }

        array.add(temp);
        if (lineChartStyle.isShowValues()) {                   //以下是显示值的相关信息
            String message = valueString(lineChartStyle, isNumberType, value);

            Dimension2D r = ChartUtils.getTextDimension(message, lineChartStyle.getValuesFRFont(), lineChartStyle.getIsVerticalText(), lineChartStyle.getValuesRotation(), lineChartStyle.getValuesBorderStyle());

            // The label starts marker-size to the right of the point and is centred vertically on
            // it.
            double valsx = x + lineChartStyle.getMarkerSize();              //以下为值标签的放置位置
            double valsy = y - r.getHeight() / 2;

            ChartUtils.paintText(g2d, new Rectangle2D.Double(valsx, valsy, r.getWidth(), r.getHeight()), message, lineChartStyle.getValuesBackground(), lineChartStyle.getValuesFRFont(), lineChartStyle.getIsVerticalText(), lineChartStyle.getValuesRotation(), lineChartStyle.getValuesBorderStyle(), lineChartStyle.getValuesBorderColor());
        }
        return array;
    }

    //画面积图
    private void paintArea(Graphics2D g2d, AreaChartStyle areaChartStyle, Number value, double x, double y, boolean isNumberType) {
        // Draws only the value label of one area point; the area itself is filled by paintPlot.
        if (areaChartStyle.isShowValues()) {
            String message = valueString(areaChartStyle, isNumberType, value);

            Dimension2D r = ChartUtils.getTextDimension(message, areaChartStyle.getValuesFRFont(), areaChartStyle.getIsVerticalText(), areaChartStyle.getValuesRotation(), areaChartStyle.getValuesBorderStyle());

            double valsx = x - r.getWidth() / 2;              //以下为值标签的放置位置
            double valsy = y + r.getHeight() / 3;
            // A positive y means a negative value below the zero line, so the label moves above
            // the point by one and a third label heights; otherwise it sits a third of a height
            // below, or right above the point for exactly zero.
            if (y > 0)
            {
                valsy = y - r.getHeight() - r.getHeight() / 3;
            } else if (value.doubleValue() == 0) {
                valsy = y - r.getHeight();    //数值等于0时，把值放在点的上方
            }
            ChartUtils.paintText(g2d, new Rectangle2D.Double(valsx, valsy, r.getWidth(), r.getHeight()), message, areaChartStyle.getValuesBackground(), areaChartStyle.getValuesFRFont(), areaChartStyle.getIsVerticalText(), areaChartStyle.getValuesRotation(), areaChartStyle.getValuesBorderStyle(), areaChartStyle.getValuesBorderColor());
        }
    }

    /**
     * With a value format set, numbers are formatted and date values cut to their first 10
     * characters; with none, the value is always shown as a Date built from its long value.
     */
    private String valueString(CategoryChartStyle chartStyle, boolean isNumberType, Number value) {
        String message;
        if (chartStyle.getValuesFormat() != null) {
            if (isNumberType) {
                message = chartStyle.getValuesFormat().format(value);
            } else {
                message = Utils.objectToString(new Date(value.longValue())).substring(0, 10);      //日期只取前10个字符
            }
        } else {
            message = Utils.objectToString(new Date(value.longValue()));
        }
        return message;
    }

    //计算分割线的位置
    private void caculateSinkageList(List xsinkageList, List numbers, int PlotYnum, boolean isX) {
        // Computes even divider spacing across the depth offset and stores the step in sinkage.
        // Zero or one item gives sinkage 0 and a single position 0.
        if (PlotYnum <= 1) {
            sinkage = 0;
            xsinkageList.add(new Float(0));
            return;
        }
        if (isX) {
            // Example: xOffset 20 and 3 items give sinkage (20 - 4) / 3, about 5.33, and positions
            // 1, about 7.33 and about 13.67. In the y case only sinkage is set and no positions
            // are added.
            sinkage = (float) ((xOffset - (PlotYnum + 1) * GAP_BETWEEN_PLOTS) / PlotYnum);
            for (int i = 0; i < PlotYnum; i++) {
                xsinkageList.add(new Float(i * (GAP_BETWEEN_PLOTS + sinkage) + GAP_BETWEEN_PLOTS));  //这里计算出分割线所在的位置数组
            }
        } else
        {
            sinkage = (float) ((yOffset - (PlotYnum + 1) * GAP_BETWEEN_PLOTS) / PlotYnum);
        }
    }



}
