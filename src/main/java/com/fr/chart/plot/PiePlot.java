/*
 * Draws a single-series pie chart, flat or as a 3D cylinder, and records each wedge's geometry in
 * the chart descriptor's shape map. paint works on a copy of the graphics translated to the center
 * of the plot rectangle. A separate position value holds that center in the caller's coordinates,
 * so every recorded point can be shifted back. Only series 0 is read: absolute values are summed,
 * and each category becomes a wedge whose angle is its share of 360 degrees, starting at 90
 * degrees and running counterclockwise. A final pass can write labels, values and percentages at
 * each wedge's mid-angle.
 */
package com.fr.chart.plot;

import com.fr.base.Inter;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.PieChartStyle;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Pie plot whose paint reads its style, fills, border settings and shape map from the descriptor
 * given to the constructor.
 */
public class PiePlot extends AbstractPlot {
    public PiePlot(ChartDescriptor cd) {
        super(cd);
    }
    
    /**
     * 画饼图
     *
     * @param g         设备
     * @param rect2D    范围
     * @param chartData 图表数据
     */
    @Override
    public void paint(Graphics2D g, Rectangle2D rect2D, ChartData chartData) {
    	// Draws on a copy so the translations below stay off the caller's graphics; the copy is
    	// disposed before each return.
    	Graphics2D g2d = (Graphics2D)g.create();
    	
        // move to center
        Dimension2D position = new DoubleDimension2D(rect2D.getX(), rect2D.getY());
        // The origin and position move together, so local (0,0) is the rectangle's center; for a
        // rect at (10,20) sized 200x100, position becomes (110,70), and adding it to a local point
        // gives caller coordinates.
        g2d.translate(rect2D.getX(), rect2D.getY());
        position.setSize(position.getWidth() + rect2D.getWidth() / 2,
                position.getHeight() + rect2D.getHeight() / 2);
        g2d.translate(rect2D.getWidth() / 2, rect2D.getHeight() / 2);

        //获取环饼图样式
        PieChartStyle chartStyle = (PieChartStyle) this.getChartDescriptor().getChartStyle();

        // 决定饼图的直径
        double pieDepth = Math.min(rect2D.getWidth(), rect2D.getHeight());

        // With no series, an outlined circle and a localized no-data message are drawn, and the
        // method returns early.
        if (chartData.getSeriesCount() <= 0) {
            // 对于没有数据的情况，画一个圆
            // 分配空间
            java.util.List areas = new ArrayList();
            ShapeKey sqk = new ShapeKey();

            // 画圆
            Ellipse2D labelBounds = new Ellipse2D.Double(-pieDepth / 2, -pieDepth / 2, pieDepth, pieDepth);
            g2d.setPaint(chartStyle.getBorderLineColor());
            GraphHelper.draw(g2d, labelBounds);

            //写入关键数据
            double[] areaShapeInfo = {1,
                    labelBounds.getMinX() + position.getWidth(),
                    labelBounds.getHeight() + labelBounds.getMinY() + position.getHeight(),
                    labelBounds.getMinX() + labelBounds.getWidth() + position.getWidth(),
                    labelBounds.getMinY() + position.getHeight()
            };
            // Type-1 shape record: the circle's bounding box as left, bottom, right, top in caller
            // coordinates.
            areas.add(areaShapeInfo);

            // 写没有数据
            String nodata = Inter.getLocText("Utils-No_Data");
            Dimension2D textSize = GraphHelper.stringDimension(nodata, g2d.getFont(),
                    0, g2d.getFontRenderContext());
            GraphHelper.drawString(g2d, nodata, -textSize.getWidth() / 2, -textSize.getHeight() / 2);
            g2d.dispose();
            // An empty ShapeKey is mapped to the circle, so the descriptor still gets one shape
            // entry when there is no data.
            this.getChartDescriptor().setShapeMap(sqk, areas);

            return;
        }

        //分类轴求和
        double categorysum = 0;
        Object categorylabel = null;
        double categoryvalue = 0;

        // Signed values are folded to magnitudes, and null counts as 0, so a negative value still
        // gets a wedge; the sum can still be 0, which the drawing loops treat as 1.
        for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
            categoryvalue = chartData.getValueAt(0, j) == null ? 0.0 : Math.abs(
                    chartData.getValueAt(0, j).doubleValue());
            categorysum += categoryvalue;
        }

        // 计算标签宽度
        if (chartStyle.isShowLabels()) {
            // 计算最宽的标签
            int textW = 0;
            // Label widths are measured with the values font, the same font used later to paint
            // the text.
            for (int ii = 0; ii < chartData.getCategoryLabelCount(); ii++) {
                int sw = GraphHelper.getFontMetrics(chartStyle.getValuesFRFont()).stringWidth(
                        "" + chartData.getCategoryLabel(ii));
                textW = Math.max(textW, sw);
            }
            // 标签宽度的两倍超过直径时按4/5缩小, 再从直径中减去
            int labelW = textW * 2;
            // Reserves room for a label on each side; for pieDepth 200 and a widest label of 150,
            // labelW goes 300, 240, 192 in integer steps, leaving a diameter of 8.
            while (labelW > pieDepth) {
                labelW = labelW * 4 / 5;
            }
            pieDepth = pieDepth - labelW;
        }

        double depth = pieDepth;
        // The top face is an ellipse two thirds as tall as it is wide, and the thickness is a
        // sixth of that height; for depth 120 this gives a height of 80 and a thickness of about
        // 13.3.
        double ellipseHeight = depth * 2 / 3;  // 椭圆高度
        double pieX = -depth / 2;   // pie当前图表中正摆放的左上角坐标X
        double pieY = -ellipseHeight / 2;  // pie当前图表中正摆放的左上角坐标Y

        // 立体厚度
        double depth2 = ellipseHeight / 6;
        // The two arcs share the same bounds apart from the thickness offset, and their angles are
        // set again for every wedge.
        Arc2D toppie = new Arc2D.Double(pieX, pieY, depth, ellipseHeight, 0.0, 0.0, Arc2D.PIE);

        Arc2D sidepie = new Arc2D.Double(pieX, pieY + depth2, depth, ellipseHeight, 0.0, 0.0, Arc2D.PIE);

        // In 3D mode each wedge is drawn as a darker side slab under its lighter top face.
        if (chartStyle.is3D()) {
            // 向上移动半个厚度
            position.setSize(position.getWidth(), position.getHeight() - depth2 / 2);
            // Lifting by half the thickness centers the whole cylinder vertically; position is
            // moved too, so the recorded coordinates still match.
            g2d.translate(0, -depth2 / 2);

            // 画背景
            if (chartStyle.getPlotBackground() != null) {
                chartStyle.getPlotBackground().paint(g2d, new Rectangle2D.Double(
                        pieX, pieY, depth, ellipseHeight + depth2
                ));
            }
            // 画边框
            if (chartStyle.getPlotBorderLineStyle() != 0) {
                g2d.setPaint(chartStyle.getPlotBorderLineColor());
                GraphHelper.drawRect(g2d, pieX, pieY, depth, ellipseHeight + depth2);
            }

            //画柱面
            Ellipse2D topEllipse = new Ellipse2D.Double(pieX, pieY, depth, ellipseHeight);
            Ellipse2D sideEllipse = new Ellipse2D.Double(pieX, pieY + depth2, depth, ellipseHeight);

            // topRect spans from the top ellipse's middle down to the bottom of the lower ellipse,
            // and sideRect spans from the top of the upper ellipse down to the lower ellipse's
            // middle.
            Rectangle2D topRect = new Rectangle2D.Double(topEllipse.getX(), topEllipse.getCenterY(), depth, sideEllipse.getMaxY() - topEllipse.getCenterY());
            Rectangle2D sideRect = new Rectangle2D.Double(pieX, topEllipse.getY(), depth, sideEllipse.getCenterY() - topEllipse.getY());

            //获取侧面立体图形
            Area topArea = new Area(topEllipse);
            topArea.add(new Area(topRect));
            Area sideArea = new Area(sideEllipse);
            sideArea.add(new Area(sideRect));


            // The union of each ellipse with its rectangle, intersected, gives the cylinder
            // outline, and removing the top ellipse leaves only the visible side band.
            Area intersectArea = new Area(topArea);
            intersectArea.intersect(sideArea);
            Area lateralArea = new Area(intersectArea);
            lateralArea.subtract(new Area(topEllipse));
            // 开始画侧面图形，这个地方起始偏移角是90，圆心是原点
            double startOffset = 90.0;
            double degree = 0.0;
            // All side wedges are painted before any top face, so the top faces later cover the
            // parts of the lower ellipse that should be hidden.
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                categoryvalue = chartData.getValueAt(0, j) == null ? 0.0 : Math.abs(
                        chartData.getValueAt(0, j).doubleValue());
                startOffset += degree;
                // Each extent is the wedge's share of 360; for values 1 and 3, the wedges span 90
                // and 270 degrees, starting at 90 and 180.
                degree = 360 * categoryvalue / categorysum;
                sidepie.setAngleStart(startOffset);
                sidepie.setAngleExtent(degree);
                Color fill = getChartDescriptor().getChartFill(j);

                if (fill instanceof Color) {
                    g2d.setPaint(fill.darker());
                }

                GraphHelper.fill(g2d, sidepie);
                if (chartStyle.isDrawBorder()) {
                    g2d.setPaint(chartStyle.getBorderLineColor());
                    GraphHelper.draw(g2d, sidepie);
                }
            }

            // 开始画顶面图形，这个地方起始偏移角是90，圆心是原点
            double startPointOffset = 90.0;
            double endPointOffset = 0.0;
            // One shape entry per category: in 3D its list holds the side quadrilateral and then
            // the top wedge.
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                // 分配空间
                java.util.List areas = new ArrayList();
                ShapeKey sqk = new ShapeKey();
                categoryvalue = chartData.getValueAt(0, j) == null ? 0.0 : Math.abs(
                        chartData.getValueAt(0, j).doubleValue());
                // The key keeps the signed value, while the wedge angle uses its magnitude.
                sqk.setYValue(chartData.getValueAt(0, j) == null ? 0.0 : chartData.getValueAt(0, j).doubleValue());
                sqk.setSeries(chartData.getSeriesLabel(0));
                sqk.setXLabel(chartData.getCategoryLabel(j));
                sqk.setChartStyle(chartStyle);

                startPointOffset += endPointOffset;
                // 总和为0时按1计算
                if (categorysum == 0.0) {
                    categorysum = 1;
                }
                // With a sum of 0 turned into 1, every wedge gets a zero extent instead of
                // dividing by zero.
                endPointOffset = 360 * categoryvalue / categorysum;
                toppie.setAngleStart(startPointOffset);
                toppie.setAngleExtent(endPointOffset);
                // In the lower half of the ellipse, from 180 to 360 degrees, the arc's start point
                // lies left of its end point, which gives the side slab's left and right edges.
                double leftX = toppie.getStartPoint().getX();
                double leftY = toppie.getStartPoint().getY();
                double rightX = toppie.getEndPoint().getX();
                double rightY = toppie.getEndPoint().getY();
                // A wedge crossing 180 degrees reaches the leftmost point of the ellipse (pieX,
                // 0), and one crossing 360 reaches the rightmost point (depth/2, 0); the 1 px
                // offset is undone by the +1 below. The checks are exclusive, so a wedge crossing
                // both only gets its left edge moved.
                if (startPointOffset <= 180 && startPointOffset + endPointOffset > 180) {
                    leftX = pieX - 1;
                    leftY = 0;
                } else if (startPointOffset <= 360 && startPointOffset + endPointOffset > 360) {
                    rightX = depth / 2;
                    rightY = 0;
                }
                double[] areaShapeInfo = null;
                Color fill;
                {
                    // Record of type 2 with nine entries: the four corners of the slab
                    // quadrilateral (top-left, bottom-left, bottom-right, top-right) in caller
                    // coordinates.
                    areaShapeInfo = new double[9];
                    areaShapeInfo[0] = 2;
                    Area subArea;
                    GeneralPath gp = new GeneralPath();
                    gp.moveTo((float) leftX + 1, (float) leftY);
                    areaShapeInfo[1] = leftX + 1 + position.getWidth();
                    areaShapeInfo[2] = leftY + position.getHeight();
                    gp.lineTo((float) leftX + 1, (float) (leftY + depth2));
                    areaShapeInfo[3] = leftX + 1 + position.getWidth();
                    areaShapeInfo[4] = leftY + depth2 + position.getHeight();
                    gp.lineTo((float) rightX, (float) (rightY + depth2));
                    areaShapeInfo[5] = rightX + position.getWidth();
                    areaShapeInfo[6] = rightY + depth2 + position.getHeight();
                    gp.lineTo((float) rightX, (float) rightY);
                    areaShapeInfo[7] = rightX + position.getWidth();
                    areaShapeInfo[8] = rightY + position.getHeight();
                    gp.lineTo((float) leftX + 1, (float) leftY);
                    areas.add(areaShapeInfo);
                    subArea = new Area(gp);
                    // Clipping the quadrilateral to the side band keeps only this wedge's part of
                    // the visible side.
                    subArea.intersect(lateralArea);

                    fill = getChartDescriptor().getChartFill(j);
                    if (fill instanceof Color) {
                        g2d.setPaint(fill.darker());
                    }
                    GraphHelper.fill(g2d, subArea);
                }

                // The top face uses the undarkened fill, so it reads lighter than its side.
                g2d.setPaint(fill);
                GraphHelper.fill(g2d, toppie);

                if (chartStyle.isDrawBorder()) {
                    g2d.setPaint(chartStyle.getBorderLineColor());
                    GraphHelper.draw(g2d, toppie);
                    // The vertical edge at the right end is always drawn, and the one at the left
                    // end only when the wedge covers the leftmost point.
                    if (startPointOffset <= 180 && startPointOffset + endPointOffset > 180) {
                        GraphHelper.drawLine(g2d, leftX + 1, leftY,
                                leftX + 1, leftY + depth2);
                    }
                    GraphHelper.drawLine(g2d, rightX, rightY,
                            rightX, rightY + depth2);
                }

                // Type-2 wedge record with seven entries: arc center, start point and end point in
                // caller coordinates.
                double[] areaShapePosition = {2,
                        toppie.getCenterX() + position.getWidth(),
                        toppie.getCenterY() + position.getHeight(),
                        toppie.getStartPoint().getX() + position.getWidth(),
                        toppie.getStartPoint().getY() + position.getHeight(),
                        toppie.getEndPoint().getX() + position.getWidth(),
                        toppie.getEndPoint().getY() + position.getHeight()
                };
                areas.add(areaShapePosition);
                this.getChartDescriptor().setShapeMap(sqk, areas);
            }
        } else {
            // The flat pie is a circle of diameter pieDepth centered on the origin, with the
            // background and border drawn on its bounding square.
            Arc2D arc = new Arc2D.Double(-pieDepth / 2, -pieDepth / 2, pieDepth, pieDepth,
                    0.0, 0.0, Arc2D.PIE);

            // 画背景
            if (chartStyle.getPlotBackground() != null) {
                chartStyle.getPlotBackground().paint(g2d, new Rectangle2D.Double(
                        -pieDepth / 2, -pieDepth / 2, pieDepth, pieDepth));
            }
            // 画边框
            if (chartStyle.getPlotBorderLineStyle() != 0) {
                g2d.setPaint(chartStyle.getPlotBorderLineColor());
                GraphHelper.drawRect(g2d, -pieDepth / 2, -pieDepth / 2,
                        pieDepth, pieDepth);
            }

            // 开始画图,这个地方起始偏移角是90，圆心是原点
            double startOffset = 90.0;
            double degree = 0.0;
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                // 分配空间
                java.util.List areas = new ArrayList();
                ShapeKey sqk = new ShapeKey();
                categoryvalue = chartData.getValueAt(0, j) == null ? 0.0 : Math.abs(
                        chartData.getValueAt(0, j).doubleValue());
                sqk.setYValue(chartData.getValueAt(0, j) == null ? 0.0 : chartData.getValueAt(0, j).doubleValue());
                sqk.setSeries(chartData.getSeriesLabel(0));
                sqk.setXLabel(chartData.getCategoryLabel(j));
                sqk.setChartStyle(chartStyle);

                startOffset += degree;
                // 总和为0时按1计算
                if (categorysum == 0.0) {
                    categorysum = 1;
                }
                // For values 2, 2 and 4, the wedges start at 90, 180 and 270 degrees and span 90,
                // 90 and 180.
                degree = 360 * categoryvalue / categorysum;
                arc.setAngleStart(startOffset);
                arc.setAngleExtent(degree);
                g2d.setPaint(getChartDescriptor().getChartFill(j));
                GraphHelper.fill(g2d, arc);
                if (chartStyle.isDrawBorder()) {
                    g2d.setPaint(chartStyle.getBorderLineColor());
                    GraphHelper.draw(g2d, arc);
                }
                // The flat mode stores only the wedge record, so each category's list has a single
                // entry here.
                double[] areaShapePosition = {2,
                        arc.getCenterX() + position.getWidth(),
                        arc.getCenterY() + position.getHeight(),
                        arc.getStartPoint().getX() + position.getWidth(),
                        arc.getStartPoint().getY() + position.getHeight(),
                        arc.getEndPoint().getX() + position.getWidth(),
                        arc.getEndPoint().getY() + position.getHeight()

                };
                areas.add(areaShapePosition);
                this.getChartDescriptor().setShapeMap(sqk, areas);
            }
        }

        // The text pass walks the same angles again, starting at 90 degrees, so each label lines
        // up with its wedge.
        if (chartStyle.isShowValues() || chartStyle.isShowPercentages() || chartStyle.isShowLabels()) {
            double startOffset2 = 90.0;
            double degree2 = 0.0;
            int smallsector = 0;
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                boolean isSmallSector = false;
                Number number = chartData.getValueAt(0, j);
                if (number == null) {
                    number = new Double(0.0);
                }
                categoryvalue = chartData.getValueAt(0, j) == null ? 0.0 : Math.abs(
                        chartData.getValueAt(0, j).doubleValue());
                // A wedge under 10 percent of the total is small; smallsector counts them in order
                // and is used to stagger their labels.
                if (categoryvalue / categorysum < 0.1) {
                    isSmallSector = true;
                    smallsector++;
                }
                startOffset2 += degree2;
                degree2 = 360 * categoryvalue / categorysum;
                toppie.setAngleStart(startOffset2);
                // 在一半的地方写字
                toppie.setAngleExtent(degree2 / 2);
                String value = null;
                if (chartStyle.isShowLabels()) {
                    value = "" + chartData.getCategoryLabel(j);
                }

                String vstr = null;
                if (chartStyle.isShowValues()) {
                    if (chartStyle.getValuesFormat() != null) {
                        vstr = chartStyle.getValuesFormat().format(number);
                    } else {
                        // The value string is built from the signed number, while the percentage
                        // below uses the magnitude.
                        vstr = Utils.objectToString(number);
                    }
                    if (value != null) {
                        value += (", " + vstr);
                    } else {
                        value = vstr;
                    }
                }

                if (chartStyle.isShowPercentages()) {
                    String pstr;
                    if (chartStyle.getPercentagesFormat() != null) {
                        pstr = chartStyle.getPercentagesFormat().format(new Double(categoryvalue / categorysum));
                    } else {
                        pstr = NumberFormat.getPercentInstance().format(
                                new Double(categoryvalue / categorysum));
                    }
                    // Parts are joined like this: label "A", value 30 and 25 percent give "A,
                    // 30(25%)"; a label with only a percentage gives "A, 25%".
                    if (value == null) {
                        value = pstr;
                    } else if (vstr == null) {
                        value += (", " + pstr);
                    } else {
                        value += "(" + pstr + ")";
                    }
                }
                if (value != null) {
                    Dimension2D bounds = ChartUtils.getTextDimension(value, chartStyle.getValuesFRFont(),
                            chartStyle.getIsVerticalText(), chartStyle.getValuesRotation(),
                            chartStyle.getValuesBorderStyle());

                    double centerX, centerY, startX, startY;
                    if (chartStyle.is3D()) {
                        // The 3D anchor is the mid-angle point on the top ellipse's rim, relative
                        // to the cylinder's center.
                        startX = toppie.getEndPoint().getX();
                        startY = toppie.getEndPoint().getY();
                        centerX = startX;
                        centerY = startY;
                        // Right of center the text starts 2 px out; left of center it ends 1 px
                        // before the anchor, so the text never covers the pie's middle.
                        if (startX > 0) {
                            startX = startX + 2;
                        } else {
                            startX = startX - (bounds.getWidth() + 1);
                        }
                        if (startY > 0) {
                            if (isSmallSector) {
                                // Lower labels also clear the thickness; each further small sector
                                // is pushed another two thirds of a text height, so the third
                                // small label with a height of 12 moves 16 px.
                                startY = startY + depth2 + (smallsector - 1)
                                        * bounds.getHeight() * 2 / 3;
                            } else {
                                startY = startY + depth2 + 2;
                            }
                        } else {
                            if (isSmallSector) {
                                startY = startY - (bounds.getHeight()
                                        + (smallsector - 1) * bounds.getHeight() * 2 / 3);
                            } else {
                                startY = startY - (bounds.getHeight() + 1);
                            }
                        }
                    } else {
                        // The flat anchor is the mid-angle point on the circle; the sine is
                        // negated because screen y grows downward, so 135 degrees lands up and to
                        // the left.
                        double radian = Math.toRadians(startOffset2 + degree2 / 2);
                        centerX = Math.cos(radian) * 0.5 * pieDepth;
                        centerY = -Math.sin(radian) * 0.5 * pieDepth;
                        startX = centerX;
                        startY = centerY;
                        if (startY > 0) {
                            if (isSmallSector) {
                                startY = startY + (smallsector - 1) * bounds.getHeight() * 2 / 3;
                            } else {
                                startY = startY + 2;
                            }
                        } else {
                            if (isSmallSector) {
                                startY = startY - (bounds.getHeight() + (smallsector - 1)
                                        * bounds.getHeight() * 2 / 3 + 1);
                            } else {
                                startY = startY - (bounds.getHeight() + 1);
                            }
                        }
                        if (startX > 0) {
                            startX = startX + 2;
                        } else {
                            startX = startX - (bounds.getWidth() + 1);
                        }
                    }

                    // bounds comes from the same font, orientation, rotation and border settings
                    // as the painted text, so the box fits it.
                    Rectangle2D candidate =
                            new Rectangle2D.Double(startX, startY, bounds.getWidth(), bounds.getHeight());
                    ChartUtils.paintText(g2d, candidate, value, chartStyle.getValuesBackground(), chartStyle.getValuesFRFont(),
                            chartStyle.getIsVerticalText(), chartStyle.getValuesRotation(), chartStyle.getValuesBorderStyle(),
                            chartStyle.getValuesBorderColor());

                    // For small sectors, a leader line joins the anchor to the text box's nearest
                    // corner: the right edge is used if the box lies wholly left of the anchor,
                    // and the bottom edge if it lies wholly above.
                    if (isSmallSector) {
                        if (startX + bounds.getWidth() < centerX) {
                            startX = startX + bounds.getWidth();
                        }
                        if (startY + bounds.getHeight() < centerY) {
                            startY = startY + bounds.getHeight();
                        }

                        GraphHelper.drawLine(g2d, centerX, centerY, startX, startY);

                    }

                }
            }
        }
        // Releases the translated copy; the caller's graphics keeps its original transform.
        g2d.dispose();
    }
}
