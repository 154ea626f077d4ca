/*
 * Measures and paints one chart axis inside a given rectangle: the axis line, tick marks, tick
 * labels and an optional title, placed according to an axis type from 1 to 4. Types 1 and 3 run
 * along the width and stack labels and title vertically; types 2 and 4 run along the height and
 * stack them horizontally. getMaxSpace and getTitleSpace work out how much room the labels and
 * title need. paint then draws into that room with the same gap and line constants, so measured
 * and drawn sizes agree. Which labels are drawn is decided by labelNumber through
 * refreshPaintedLabelNum, and the style settings round-trip through readXML and writeXML.
 */
package com.fr.chart.axis;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.chart.Title;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.plot.PlotUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Description: Paint x as well as y axis
 */
public abstract class AbstractAxis implements Axis {
    private Title title = new Title();//坐标轴名称
    private Color axisLineColor = Color.black;//坐标轴线颜色
    private boolean labelVisible = true;//轴标签是否可见
    private FRFont labelFont; //轴标签字体
    /**
     * Kept as an int, not a boolean, because it is handed straight to ChartUtils text measuring
     * and painting as the vertical-text mode.
     */
    private int isVerticalText = 0;//轴刻度标签是否垂直
    private int textDirection = 0;
    private int labelRotation = 0;
    private Format lableFormat = null;
    /**
     * Read by paint: 1 draws one set of ticks, 2 draws the set on the opposite side of the line,
     * and 3 draws both; any other value draws no ticks.
     */
    private int tickMarkType = 1; //刻度线类型
    /**
     * Added once to every getMaxSpace result, so the reserved space also covers the line itself.
     */
    public static final int LINE_SIZE = 1;//坐标轴线的宽带
    /**
     * Used both when measuring in getMaxSpace and when offsetting labels from the line in paint,
     * so the two stay in step.
     */
    public static final int LINE_LABEL_GAP = 4;//坐标轴线与轴刻度标签之间的距离
    public static final int LABEL_TITLE_GAP = 1;//坐标轴刻度标签与标题之间的距离
    public static final int TICKMARK_LENGTH = 4;//刻度线长度
    /**
     * When true, getMaxSpace reserves 1.5 times the tallest or widest label, and paint pushes each
     * odd-indexed label half a label further out.
     */
    private boolean isStagger = false;//标签是否交错显示
    /**
     * Negative, as in the default -1, means every label is painted; 0 means none; a positive count
     * picks a subset in refreshPaintedLabelNum. writeXML only saves it when it is above -1.
     */
    private int labelNumber = -1;

    protected AbstractAxis() {
        // The default label font comes from the FRContext defaults, so the context has to supply
        // default values before any axis is built.
        labelFont = FRContext.getDefaultValues().getFRFont();
    }

    /**
     * Get Title
     *
     * @return Title Object
     */
    public Title getTitle() {
        return title;
    }

    /**
     * Set Title
     *
     * @param title Title Object
     */
    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     * 设置label数量.
     *
     * @param labelNum label数量.
     */
    public void setLabelNumber(int labelNum) {
        this.labelNumber = labelNum;
    }

    /**
     * label数量.
     *
     * @return label数量.
     */
    public int getLabelNumber() {
        return labelNumber;
    }

    /**
     * 获取坐标轴线颜色
     *
     * @return 坐标轴线颜色
     */
    public Color getAxisLineColor() {
        return axisLineColor;
    }

    /**
     * 设置坐标轴线颜色
     *
     * @param c 坐标轴线颜色
     */
    public void setAxisLineColor(Color c) {
        this.axisLineColor = c;
    }

    /**
     * 轴标签是否可见
     *
     * @return 轴标签是否可见
     */
    public boolean isLabelVisible() {
        return labelVisible;
    }

    /**
     * 设置轴标签是否可见
     *
     * @param visible 轴标签是否可见
     */
    public void setLabelVisible(boolean visible) {
        this.labelVisible = visible;
    }

    /**
     * 获取轴标签字体
     *
     * @return 轴标签字体
     */
    public FRFont getLabelFont() {
        return labelFont;
    }

    /**
     * 设置轴标签字体
     *
     * @param fontName 轴标签字体
     */
    public void setLabelFont(FRFont fontName) {
        this.labelFont = fontName;
    }

    /**
     * 设置轴刻度标签是否垂直
     *
     * @param value 轴刻度标签是否垂直
     */
    public void setIsVerticalText(int value) {
        this.isVerticalText = value;
    }

    /**
     * 获取轴刻度标签是否垂直
     *
     * @return 轴刻度标签是否垂直
     */
    public int getIsVerticalText() {
        return this.isVerticalText;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    public int getTextDirection() {
        return this.textDirection;
    }

    public int getLabelRotation() {
        return labelRotation;
    }

    public void setLabelRotation(int labelRotation) {
        this.labelRotation = labelRotation;
    }

    public Format getLabelFormat() {
        return lableFormat;
    }

    public void setLabelFormat(Format labelFormat) {
        this.lableFormat = labelFormat;
    }

    /**
     * 返回刻度线类型
     *
     * @return 刻度线类型
     */
    public int getTickMarkType() {
        return tickMarkType;
    }

    /**
     * 设置刻度线类型
     *
     * @param type 刻度线类型
     */
    public void setTickMarkType(int type) {
        this.tickMarkType = type;
    }

    /**
     * 设置标签是否交错显示
     *
     * @param isStagger 标签是否交错显示
     */
    public void setIsStagger(boolean isStagger) {
        this.isStagger = isStagger;
    }

    /**
     * 返回标签是否交错显示
     *
     * @return 标签是否交错显示
     */
    public boolean isStagger() {
        return this.isStagger;
    }


    /**
     * Hook handed to PlotUtils.caculateAxisPosition in position mode; a subclass can override it
     * together with getMinValue and getMaxValue to give a fixed range.
     */
    protected boolean hasCustomMMValue() {
        return false;
    }

    protected double getMinValue() {
        return 0;
    }

    protected double getMaxValue() {
        return 0;
    }

    /**
     * 获取要留出的坐标轴标题所需的空间
     *
     * @param position 坐标轴的位置
     * @return 空间值
     */
    public double getTitleSpace(int position) {
        // Gives 0 when there is no title or its text is null or empty, so an untitled axis
        // reserves no title room.
        if (getTitle() != null && getTitle().getText() != null && getTitle().getText().length() > 0) {
            // Horizontal axes (1 and 3) need the title's height; vertical axes (2 and 4) need its
            // width; any other position gets 0.
            if ((position == 3) || (position == 1)) {
                return ChartUtils.getTextDimension(title.getText(),
                        title.getFRFont(), title.getIsVerticalText(), title.getRotation(), title.getBorderStyle()).getHeight() + LABEL_TITLE_GAP;
            } else if ((position == 4) || (position == 2)) {
                return ChartUtils.getTextDimension(title.getText(),
                        title.getFRFont(), title.getIsVerticalText(), title.getRotation(), title.getBorderStyle()).getWidth() + LABEL_TITLE_GAP;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }


    /**
     * 获得可能的最大标签空间
     */
    public double getMaxSpace(int type, List labels, boolean containTitle) {
        // Adds up the room the labels and, if asked, the title need across the axis. For types 1
        // and 3 this is a height; for 2 and 4 it is a width; any other type gets only LINE_SIZE.
        // The labels list may be empty; then only the gap and line are counted.
        double maxSpace = 0;
        // Example for a horizontal axis with labels 12 and 14 high, stagger on and no title: max
        // 14, times 1.5 is 21, plus LINE_LABEL_GAP is 25, plus LINE_SIZE is 26.
        if (type == 3 || type == 1) {
            //若需画轴标签
            if (isLabelVisible()) {
                //计算轴标签空间
                Object label;
                // Each label is turned into text with + "", so non-String labels are measured by
                // their toString; a null label becomes the text "null".
                for (int i = 0; i < labels.size(); i++) {
                    label = labels.get(i);
                    maxSpace =
                            Math.max(
                                    ChartUtils.getTextDimension(label + "", getLabelFont(), getIsVerticalText(), getLabelRotation(), 0).getHeight(),
                                    maxSpace);
                }

                // Staggered labels sit on two rows, the second pushed out by half a label, so 1.5
                // times the largest label covers both rows.
                if (isStagger) {
                    // 预留交错位置
                    maxSpace *= 1.5;
                }
                //轴标签与坐标轴线的距离
                maxSpace += LINE_LABEL_GAP;
            }

            // The title is counted only when containTitle is true; paint passes false, so its
            // stagger offset is based on labels alone.
            if (getTitle() != null && getTitle().getText() != null && getTitle().getText().length() > 0 && containTitle) {
                //坐标轴标题所需的空间
                maxSpace += ChartUtils.getTextDimension(title.getText(),
                        title.getFRFont(), title.getIsVerticalText(), title.getRotation(), title.getBorderStyle()).getHeight() + LABEL_TITLE_GAP;
            }
        } else if (type == 2 || type == 4) {
            //若需画轴标签
            if (isLabelVisible()) {
                //计算轴标签空间
                Object label;
                for (int i = 0; i < labels.size(); i++) {
                    label = labels.get(i);
                    maxSpace =
                            Math.max(
                                    ChartUtils.getTextDimension(label + "", getLabelFont(), getIsVerticalText(), getLabelRotation(), 0).getWidth(),
                                    maxSpace);
                }

                if (isStagger) {
                    // 预留交错位置
                    maxSpace *= 1.5;
                }
                //轴标签与坐标轴线的距离
                maxSpace += LINE_LABEL_GAP;
            }
            if (getTitle() != null && getTitle().getText() != null && getTitle().getText().length() > 0 && containTitle) {
                //坐标轴标题所需的空间
                maxSpace += ChartUtils.getTextDimension(title.getText(),
                        title.getFRFont(), title.getIsVerticalText(), title.getRotation(), title.getBorderStyle()).getWidth() + LABEL_TITLE_GAP;
            }
        }
        // Added even when labels are hidden and there is no title, so the smallest result is 1.
        maxSpace += AbstractAxis.LINE_SIZE;
        return maxSpace;
    }

    /**
     * Shortcut with no label offset and no mirror line.
     */
    public void paint(Graphics2D g2, Rectangle2D offbounds, int axisType, List axisLabelList, boolean positionMode) {
        this.paint(g2, offbounds, axisType, axisLabelList, positionMode, false, 0d);
    }

    /**
     * Shortcut with no mirror line; labelPosition only has an effect when reverse is true.
     */
    public void paint(Graphics2D g2, Rectangle2D offbounds, int axisType, List axisLabelList,
                      boolean positionMode, boolean reverse, double labelPosition) {
        this.paint(g2, offbounds, axisType, axisLabelList, positionMode, reverse, labelPosition, false, 0d);
    }

    /**
     * Paint
     *
     * @param g2             画笔
     * @param offbounds      位置边框
     * @param axisType       坐标轴的位置
     * @param axisLabelList  刻度标签
     * @param positionMode   位置模式
     * @param reverse        是否使用偏移量labelPosition
     * @param labelPosition  偏移量
     * @param mirror         是否再画一条平移的坐标轴线
     * @param mirrorPosition 平移的距离
     */
    public void paint(Graphics2D g2, Rectangle2D offbounds, int axisType, List axisLabelList,
                      boolean positionMode, boolean reverse, double labelPosition, boolean mirror, double mirrorPosition) {
        // An empty or inverted rectangle draws nothing. The return comes before the graphics copy
        // is made, so nothing is left to dispose.
        if (offbounds.getWidth() <= 0 || offbounds.getHeight() <= 0) {
            return;
        }

        // The offset and the mirror distance are zeroed unless their flags are set, so every
        // coordinate below can add them without further checks.
        if (!reverse) {
            labelPosition = 0;
        }

        if (!mirror) {
            mirrorPosition = 0;
        }

        //绘制时用的放大倍数
        int zoomLimitSize = 120;

        double tempOffsetWidth = 0;
        // Measured without the title, so the stagger offset is derived from labels only. With
        // stagger on and a 14-high label, maxSpace is 26 and the offset is (26 - 4) / 1.5, about
        // 14.7, close to one label height. Labels are moved by half of that.
        double maxSpace = getMaxSpace(axisType, axisLabelList, false);

        //交错时标签的高度
        double staggerOffset = (maxSpace - LINE_LABEL_GAP) / 1.5;

        // Works on a copy translated to the rectangle's corner, so all coordinates below are local
        // and the caller's color, font and transform are left alone.
        Graphics2D g = (Graphics2D) g2.create();
        g.translate(offbounds.getX(), offbounds.getY());

        //用来计算真实位置的List,某些类型图没用
        List startPositions = new ArrayList();

        // Type 3: the line runs along the top edge, shifted by labelPosition. Labels go below it
        // and the title at the bottom of the rectangle.
        if (axisType == 3) {
            //baseLine
            g.setColor(this.getAxisLineColor());
            // x is shifted by -labelPosition and y by +labelPosition, so one offset moves the line
            // diagonally; the mirror copy sits a further mirrorPosition down.
            GraphHelper.drawLine(g, 0 - labelPosition,
                    labelPosition, offbounds.getWidth() - labelPosition, labelPosition);
            if (mirror) {
                GraphHelper.drawLine(g, 0 - labelPosition,
                        labelPosition + mirrorPosition, offbounds.getWidth() - labelPosition, labelPosition + mirrorPosition);
            }
            //画刻度线
            if (axisLabelList.size() > 0) {
                double[] labelPositions;
                double[] positions;

                // In position mode PlotUtils fills startPositions, which must then hold at least
                // one Double per label. The label list is reversed in place, so the caller's list
                // order changes. Each position is used both as tick and as label centre.
                if (positionMode == true) {
                    PlotUtils.caculateAxisPosition(axisType, axisLabelList, startPositions, offbounds.getWidth(), true, hasCustomMMValue(), getMinValue(), getMaxValue());
                    PlotUtils.reverseAxisLabelList(axisLabelList);
                    int labelSize = axisLabelList.size();
                    labelPositions = new double[labelSize];
                    positions = new double[labelSize];
                    int ii = 0;
                    while (ii < labelSize) {
                        labelPositions[ii] = ((Double) startPositions.get(ii)).doubleValue();
                        positions[ii] = labelPositions[ii];
                        ii++;
                    }
                } else {
                    // Even split: width 300 with 3 labels gives slots of 100, tick boundaries 0,
                    // 100, 200, 300 and label centres 50, 150, 250. The last boundary is set to
                    // the exact width to avoid rounding drift.
                    positions = new double[axisLabelList.size() + 1];
                    labelPositions = new double[axisLabelList.size()];

                    double myW = offbounds.getWidth() / (double) axisLabelList.size();
                    double gap = myW / 2;
                    for (int ii = 0; ii < labelPositions.length; ii++) {
                        positions[ii] = myW * ii;
                        labelPositions[ii] = myW * ii + gap;

                    }
                    positions[positions.length - 1] = offbounds.getWidth();
                }
                //小标记
                if (this.getTickMarkType() == 1 || this.getTickMarkType() == 3) {
                    // Starts at index 1, so the first boundary gets no tick of this kind; the
                    // ticks rise TICKMARK_LENGTH above the line.
                    for (int ii = 1; ii < positions.length; ii++) {
                        GraphHelper.drawLine(g, positions[ii] - labelPosition, -TICKMARK_LENGTH + labelPosition, positions[ii] - labelPosition, labelPosition);
                        if (mirror) {
                            GraphHelper.drawLine(g, positions[ii] - labelPosition, -TICKMARK_LENGTH + labelPosition + mirrorPosition, positions[ii] - labelPosition, labelPosition + mirrorPosition);
                        }
                    }
                }
                if (this.getTickMarkType() == 2 || this.getTickMarkType() == 3) {
                    // These ticks hang below the line at every boundary. The mirror copy spans
                    // from above to below the mirrored line.
                    for (int ii = 0; ii < positions.length; ii++) {
                        GraphHelper.drawLine(g, positions[ii] - labelPosition, labelPosition, positions[ii] - labelPosition, TICKMARK_LENGTH + labelPosition);
                        if (mirror) {
                            GraphHelper.drawLine(g, positions[ii] - labelPosition, -TICKMARK_LENGTH + labelPosition + mirrorPosition, positions[ii] - labelPosition, TICKMARK_LENGTH + labelPosition + mirrorPosition);
                        }
                    }
                }

                //画标签
                if (this.isLabelVisible()) {
                    // Labels use the label font's own foreground color, not the axis line color.
                    g.setFont(this.getLabelFont());
                    g.setColor(this.getLabelFont().getForeground());
                    IntList labelNumList = new IntList();

                    Dimension2D d2;
                    double zoomSize;

                    // Fills labelNumList with the indices to draw; if it stays empty, no label is
                    // drawn. labelPositions.length is passed so the chosen indices stay inside
                    // that array.
                    refreshPaintedLabelNum(axisLabelList, labelNumList, labelPositions.length);

                    int index;
                    String tempString;
                    for (int ii = 0, len = labelNumList.size(); ii < len; ii++) {
                        index = labelNumList.get(ii);

                        // + "" lets any label object be painted here; the other axis types cast to
                        // String instead.
                        tempString = axisLabelList.get(index) + "";

                        d2 = ChartUtils.getTextDimension(tempString, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0);
                        // Labels shrink on narrow axes: width 30 gives sqrt(30 / 120) = 0.5, and
                        // any width of 120 or more gives the full size 1.
                        zoomSize = Math.min(Math.sqrt(offbounds.getWidth() / (double) zoomLimitSize), 1);

                        // The chosen label's list index, not its place in labelNumList, picks the
                        // stagger row. Odd indices drop by half the stagger offset, so neighbours
                        // alternate between rows.
                        if (isStagger && index % 2 == 1) {
                            ChartUtils.paintText(g, new Rectangle2D.Double((int) labelPositions[index] - d2.getWidth() / 2 - labelPosition, LINE_LABEL_GAP + labelPosition + mirrorPosition + staggerOffset / 2, d2.getWidth(), d2.getHeight()), tempString, null, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0, null, zoomSize);
                        } else {
                            ChartUtils.paintText(g, new Rectangle2D.Double((int) labelPositions[index] - d2.getWidth() / 2 - labelPosition, LINE_LABEL_GAP + labelPosition + mirrorPosition, d2.getWidth(), d2.getHeight()), tempString, null, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0, null, zoomSize);
                        }
                    }
                }
            }
            //画标题
            if (this.getTitle() != null && this.getTitle().getText() != null && this.getTitle().getText().length() > 0) {
                // The title is centred across the width at the bottom of the rectangle, and scaled
                // by the same width-based zoom as the labels.
                Dimension2D d2 = ChartUtils.getTextDimension(title.getText(), title.getFRFont(), title.getIsVerticalText(), title.getRotation(), title.getBorderStyle());
                double size = Math.min(1, Math.sqrt(offbounds.getWidth() / (double) zoomLimitSize));
                ChartUtils.paintText(g, new Rectangle2D.Double((offbounds.getWidth() - d2.getWidth()) / 2, offbounds.getHeight() - d2.getHeight() - LABEL_TITLE_GAP + labelPosition, d2.getWidth(), d2.getHeight()), this.getTitle().getText(), this.getTitle().getBackground(), this.getTitle().getFRFont(), this.getTitle().getIsVerticalText(), this.getTitle().getRotation(), this.getTitle().getBorderStyle(), this.getTitle().getBorderColor(), size);
            }
        } else if (axisType == 2) {
            // Type 2: the line runs down the right edge. Labels sit to its left, right-aligned,
            // and the title sits at the left edge.
            g.setColor(this.getAxisLineColor());
            GraphHelper.drawLine(g, offbounds.getWidth() - labelPosition, labelPosition, offbounds.getWidth() - labelPosition, offbounds.getHeight() + labelPosition);
            if (mirror) {
                GraphHelper.drawLine(g, offbounds.getWidth() - labelPosition - mirrorPosition, labelPosition, offbounds.getWidth() - labelPosition - mirrorPosition, offbounds.getHeight() + labelPosition);
            }
            if (axisLabelList.size() > 0) {
                double[] labelPositions;
                double[] positions;

                // Unlike types 1 and 3, the label list is not reversed here, so positions follow
                // the list order from top to bottom.
                if (positionMode == true) {
                    PlotUtils.caculateAxisPosition(axisType, axisLabelList, startPositions, offbounds.getHeight(), true, hasCustomMMValue(), getMinValue(), getMaxValue());
                    int labelSize = axisLabelList.size();
                    labelPositions = new double[labelSize];
                    positions = new double[labelSize];
                    int i = 0;
                    while (i < labelSize) {
                        labelPositions[i] = ((Double) startPositions.get(i)).doubleValue();
                        positions[i] = labelPositions[i];
                        i++;
                    }
                } else {
                    positions = new double[axisLabelList.size() + 1];
                    labelPositions = new double[axisLabelList.size()];

                    double devideW = offbounds.getHeight() / axisLabelList.size();
                    double gap = devideW / 2;
                    for (int i = 0; i < labelPositions.length; i++) {
                        positions[i] = devideW * i;
                        labelPositions[i] = devideW * i + gap;
                    }
                    positions[positions.length - 1] = offbounds.getHeight();
                }
                if (this.getTickMarkType() == 1 || this.getTickMarkType() == 3) {
                    // Stops one short, so the last boundary gets no outward tick. These ticks
                    // stick out to the right, past the rectangle.
                    for (int ii = 0; ii < positions.length - 1; ii++) {
                        GraphHelper.drawLine(g, offbounds.getWidth() - labelPosition, positions[ii] + labelPosition, offbounds.getWidth() + TICKMARK_LENGTH - labelPosition, positions[ii] + labelPosition);
                        if (mirror) {
                            GraphHelper.drawLine(g, offbounds.getWidth() - labelPosition - mirrorPosition, positions[ii] + labelPosition, offbounds.getWidth() + TICKMARK_LENGTH - labelPosition - mirrorPosition, positions[ii] + labelPosition);
                        }
                    }
                }
                if (this.getTickMarkType() == 2 || this.getTickMarkType() == 3) {
                    for (int ii = 0; ii < positions.length; ii++) {
                        // These ticks point left, into the label side, at every boundary including
                        // both ends.
                        GraphHelper.drawLine(g, offbounds.getWidth() - labelPosition, positions[ii] + labelPosition, offbounds.getWidth() - TICKMARK_LENGTH - labelPosition, positions[ii] + labelPosition);
                        if (mirror) {
                            GraphHelper.drawLine(g, offbounds.getWidth() - labelPosition - mirrorPosition, positions[ii] + labelPosition, offbounds.getWidth() - TICKMARK_LENGTH - labelPosition - mirrorPosition, positions[ii] + labelPosition);
                        }
                    }
                }
                if (this.isLabelVisible()) {
                    g.setFont(this.getLabelFont());
                    g.setColor(this.getLabelFont().getForeground());
                    IntList labelNumList = new IntList();

                    Dimension2D d2;
                    double zoomSize;

                    refreshPaintedLabelNum(axisLabelList, labelNumList, labelPositions.length);

                    int index;
                    String tempString;
                    for (int ii = 0, len = labelNumList.size(); ii < len; ii++) {
                        index = labelNumList.get(ii);

                        // The cast requires each chosen label to be a String; another type would
                        // throw ClassCastException here.
                        tempString = (String) axisLabelList.get(index);
                        d2 = ChartUtils.getTextDimension(tempString, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0);
                        zoomSize = Math.min(Math.sqrt(offbounds.getHeight() / (double) zoomLimitSize), 1);

                        if (isStagger && index % 2 == 1) {
                            // The label's right edge sits LINE_LABEL_GAP left of the line. Odd
                            // indices move a further half stagger offset left, and mirrorPosition
                            // moves every label along with the mirrored line.
                            ChartUtils.paintText(g, new Rectangle2D.Double(offbounds.getWidth() - mirrorPosition - LINE_LABEL_GAP - d2.getWidth() - labelPosition - staggerOffset / 2, labelPositions[index] - d2.getHeight() / 2 + labelPosition, d2.getWidth(), d2.getHeight()), tempString, null, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0, null, zoomSize);
                        } else {
                            ChartUtils.paintText(g, new Rectangle2D.Double(offbounds.getWidth() - mirrorPosition - LINE_LABEL_GAP - d2.getWidth() - labelPosition, labelPositions[index] - d2.getHeight() / 2 + labelPosition, d2.getWidth(), d2.getHeight()), tempString, null, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0, null, zoomSize);
                        }
                    }
                }
            }

            if (this.getTitle() != null && this.getTitle().getText() != null && this.getTitle().getText().length() > 0) {
                Dimension2D d2 = ChartUtils.getTextDimension(title.getText(), title.getFRFont(), title.getIsVerticalText(), title.getRotation(), title.getBorderStyle());
                double size = Math.min(1, Math.sqrt(offbounds.getHeight() / (double) zoomLimitSize));

                // Placed at the left edge, shifted by -labelPosition, and centred vertically; the
                // zoom is based on height, since this axis runs vertically.
                ChartUtils.paintText(g, new Rectangle2D.Double(0 - labelPosition, (offbounds.getHeight() - d2.getHeight()) / 2, d2.getWidth(), d2.getHeight()), this.getTitle().getText(), this.getTitle().getBackground(), this.getTitle().getFRFont(), this.getTitle().getIsVerticalText(), this.getTitle().getRotation(), this.getTitle().getBorderStyle(), this.getTitle().getBorderColor(), size);
            }
        } else if (axisType == 1) {
            // Type 1: the line runs along the bottom edge. It ignores labelPosition and the mirror
            // settings; labels stand above it and the title at the top.
            g.setColor(this.getAxisLineColor());
            GraphHelper.drawLine(g, 0, offbounds.getHeight(), offbounds.getWidth(), offbounds.getHeight());
            if (axisLabelList.size() > 0) {
                double[] labelPositions;
                double[] positions;

                // As with type 3, the label list is reversed in place after positions are
                // computed.
                if (positionMode == true) {
                    PlotUtils.caculateAxisPosition(axisType, axisLabelList, startPositions, offbounds.getWidth(), true, hasCustomMMValue(), getMinValue(), getMaxValue());
                    PlotUtils.reverseAxisLabelList(axisLabelList);

                    int labelSize = axisLabelList.size();
                    labelPositions = new double[labelSize];
                    positions = new double[labelSize];
                    int i = 0;
                    while (i < labelSize) {
                        labelPositions[i] = ((Double) startPositions.get(i)).doubleValue();
                        positions[i] = labelPositions[i];
                        i++;
                    }
                } else {
                    positions = new double[axisLabelList.size() + 1];
                    labelPositions = new double[axisLabelList.size()];


                    double devideW = offbounds.getWidth() / (double) axisLabelList.size();
                    double gap = devideW / 2;
                    for (int i = 0; i < labelPositions.length; i++) {
                        positions[i] = devideW * i;
                        labelPositions[i] = devideW * i + gap;
                    }

                    positions[positions.length - 1] = offbounds.getWidth();
                }


                if (this.getTickMarkType() == 1 || this.getTickMarkType() == 3) {
                    for (int ii = 0; ii < positions.length; ii++) {
                        // These ticks run from the bottom edge downward, outside the rectangle, at
                        // every boundary including both ends.
                        GraphHelper.drawLine(g, positions[ii], offbounds.getHeight(), positions[ii], offbounds.getHeight() + TICKMARK_LENGTH);
                    }
                }
                if (this.getTickMarkType() == 2 || this.getTickMarkType() == 3) {
                    for (int ii = 0; ii < positions.length; ii++) {
                        GraphHelper.drawLine(g, positions[ii], offbounds.getHeight(), positions[ii], offbounds.getHeight() - TICKMARK_LENGTH);
                    }
                }

                if (this.isLabelVisible()) {
                    g.setFont(this.getLabelFont());
                    g.setColor(this.getLabelFont().getForeground());

                    IntList labelNumList = new IntList();

                    Dimension2D d2;
                    double zoomSize;

                    refreshPaintedLabelNum(axisLabelList, labelNumList, labelPositions.length);

                    int index;
                    String tempString;
                    for (int ii = 0, len = labelNumList.size(); ii < len; ii++) {
                        index = labelNumList.get(ii);

                        // Same String requirement as on the other cast-based axes.
                        tempString = (String) axisLabelList.get(index);
                        d2 = ChartUtils.getTextDimension(tempString, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0);
                        zoomSize = Math.min(Math.sqrt(offbounds.getWidth() / (double) zoomLimitSize), 1);

                        // As on the other axes, odd indices get the half-row offset outward when
                        // stagger is on, and the other labels stay at the base row.
                        if (isStagger && index % 2 == 1) {
                            ChartUtils.paintText(g, new Rectangle2D.Double((int) labelPositions[index] - d2.getWidth() / 2, offbounds.getHeight() - d2.getHeight() - LINE_LABEL_GAP - staggerOffset / 2, d2.getWidth(), d2.getHeight()), tempString, null, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0, null, zoomSize);
                        } else {
                            ChartUtils.paintText(g, new Rectangle2D.Double((int) labelPositions[index] - d2.getWidth() / 2, offbounds.getHeight() - d2.getHeight() - LINE_LABEL_GAP, d2.getWidth(), d2.getHeight()), tempString, null, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0, null, zoomSize);
                        }
                    }
                }
            }
            if (this.getTitle() != null && this.getTitle().getText() != null && this.getTitle().getText().length() > 0) {
                Dimension2D d2 = ChartUtils.getTextDimension(title.getText(), title.getFRFont(), title.getIsVerticalText(), title.getRotation(), title.getBorderStyle());
                // Centred at the top of the rectangle. No zoom factor is passed, so the title
                // keeps its full size however narrow the axis is.
                ChartUtils.paintText(g, new Rectangle2D.Double((offbounds.getWidth() - d2.getWidth()) / 2, 0, d2.getWidth(), d2.getHeight()), this.getTitle().getText(), this.getTitle().getBackground(), this.getTitle().getFRFont(), this.getTitle().getIsVerticalText(), this.getTitle().getRotation(), this.getTitle().getBorderStyle(), this.getTitle().getBorderColor());
            }
        } else if (axisType == 4) {
            // Type 4: the line runs down the left edge at x = 0. Labels go to its right and the
            // title to the right edge; labelPosition and the mirror settings are not applied.
            g.setColor(this.getAxisLineColor());
            //baseLine
            GraphHelper.drawLine(g, 0, 0, 0, offbounds.getHeight());
            if (axisLabelList.size() > 0) {
                double[] labelPositions;
                double[] positions;

                if (positionMode == true) {
                    PlotUtils.caculateAxisPosition(axisType, axisLabelList, startPositions, offbounds.getHeight(), true, hasCustomMMValue(), getMinValue(), getMaxValue());
                    int labelSize = axisLabelList.size();
                    labelPositions = new double[labelSize];
                    positions = new double[labelSize];
                    int i = 0;
                    while (i < labelSize) {
                        labelPositions[i] = ((Double) startPositions.get(i)).doubleValue();
                        positions[i] = labelPositions[i];
                        i++;
                    }
                } else {
                    positions = new double[axisLabelList.size() + 1];
                    labelPositions = new double[axisLabelList.size()];


                    double devideW = offbounds.getHeight() / axisLabelList.size();
                    double gap = devideW / 2;
                    for (int i = 0; i < labelPositions.length; i++) {
                        positions[i] = devideW * i;
                        labelPositions[i] = devideW * i + gap;
                    }
                    positions[positions.length - 1] = offbounds.getHeight();
                }

                if (this.getTickMarkType() == 1 || this.getTickMarkType() == 3) {
                    for (int ii = 0; ii < positions.length; ii++) {
                        // These ticks point left, outside the rectangle; the other kind points
                        // right, toward the labels.
                        GraphHelper.drawLine(g, 0, positions[ii], -TICKMARK_LENGTH, positions[ii]);
                    }
                }
                if (this.getTickMarkType() == 2 || this.getTickMarkType() == 3) {
                    for (int ii = 0; ii < positions.length; ii++) {
                        GraphHelper.drawLine(g, 0, positions[ii], TICKMARK_LENGTH, positions[ii]);
                    }
                }

                if (this.isLabelVisible()) {
                    g.setFont(this.getLabelFont());
                    g.setColor(this.getLabelFont().getForeground());
                    IntList labelNumList = new IntList();

                    Dimension2D d2;
                    double zoomSize;

                    refreshPaintedLabelNum(axisLabelList, labelNumList, labelPositions.length);

                    int index;
                    String tempString;
                    for (int ii = 0, len = labelNumList.size(); ii < len; ii++) {
                        index = labelNumList.get(ii);

                        tempString = (String) axisLabelList.get(index);
                        d2 = ChartUtils.getTextDimension(tempString, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0);
                        zoomSize = Math.min(Math.sqrt(offbounds.getHeight() / (double) zoomLimitSize), 1);

                        if (isStagger && index % 2 == 1) {
                            // Labels start LINE_LABEL_GAP right of the line. Odd indices move a
                            // further half stagger offset right, and the y centre is cast to int
                            // to snap it to a whole pixel.
                            ChartUtils.paintText(g, new Rectangle2D.Double(0 + LINE_LABEL_GAP + staggerOffset / 2, (int) labelPositions[index] - d2.getHeight() / 2, d2.getWidth(), d2.getHeight()), tempString, null, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0, null, zoomSize);
                        } else {
                            ChartUtils.paintText(g, new Rectangle2D.Double(0 + LINE_LABEL_GAP, (int) labelPositions[index] - d2.getHeight() / 2, d2.getWidth(), d2.getHeight()), tempString, null, this.getLabelFont(), this.getIsVerticalText(), this.getLabelRotation(), 0, null, zoomSize);
                        }
                    }
                }
            }

            if (this.getTitle() != null && this.getTitle().getText() != null && this.getTitle().getText().length() > 0) {
                Dimension2D d2 = ChartUtils.getTextDimension(title.getText(), title.getFRFont(), title.getIsVerticalText(), title.getRotation(), title.getBorderStyle());
                // Right-aligned to the rectangle's right edge and centred vertically, without a
                // zoom factor.
                ChartUtils.paintText(g, new Rectangle2D.Double(offbounds.getWidth() - d2.getWidth(), (offbounds.getHeight() - d2.getHeight()) / 2, d2.getWidth(), d2.getHeight()), this.getTitle().getText(), this.getTitle().getBackground(), this.getTitle().getFRFont(), this.getTitle().getIsVerticalText(), this.getTitle().getRotation(), this.getTitle().getBorderStyle(), this.getTitle().getBorderColor());
            }
        }
        // Releases the copy made at the start. Any axisType other than 1 to 4 reaches here having
        // drawn nothing.
        g.dispose();
    }


    /**
     * super.clone copies fields one by one. The copies below stop the two axes from sharing
     * mutable parts; Color objects are immutable, so sharing the line color is harmless.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractAxis axis = (AbstractAxis) super.clone();

        // The title, font and format are cloned, so editing one axis's title leaves the other's.
        if (this.getTitle() != null) {
            axis.setTitle((Title) this.getTitle().clone());
        }
        if (this.getLabelFont() != null) {
            axis.setLabelFont((FRFont) this.getLabelFont().clone());
        }
        if (this.getLabelFormat() != null) {
            axis.setLabelFormat((Format) this.getLabelFormat().clone());
        }
        return axis;
    }

    /**
     * 读取设置属性.
     *
     * @param ele 要读取 xml 对象
     */
    public void readXML(Element ele) {
        // Each attribute is applied only when present, so missing ones keep the current values,
        // which are the field defaults on a fresh axis. A non-numeric value in an int attribute
        // throws NumberFormatException.
        String attr;//属性
        if ((attr = BaseUtils.getAttrValue(ele, "axisLineColor")) != null) {
            // Read as ARGB with alpha kept, matching the getRGB value that writeXML stores.
            setAxisLineColor(new Color(Integer.parseInt(attr), true));
        }
        if ((attr = BaseUtils.getAttrValue(ele, "labelVisible")) != null) {
            // Boolean.valueOf gives true only for "true", ignoring case; any other text turns the
            // flag off.
            setLabelVisible(Boolean.valueOf(attr).booleanValue());
        }

        if ((attr = BaseUtils.getAttrValue(ele, "stagger")) != null) {
            setIsStagger(Boolean.valueOf(attr).booleanValue());
        }
        if ((attr = BaseUtils.getAttrValue(ele, "isVerticalText")) != null) {
            setIsVerticalText(Integer.parseInt(attr));
        }
        if ((attr = BaseUtils.getAttrValue(ele, "textDirection")) != null) {
            setTextDirection(Integer.parseInt(attr));
        }
        if ((attr = BaseUtils.getAttrValue(ele, "labelRotation")) != null) {
            setLabelRotation(Integer.parseInt(attr));
        }
        if ((attr = BaseUtils.getAttrValue(ele, "tickMarkType")) != null) {
            setTickMarkType(Integer.parseInt(attr));
        }

        // Text and whitespace nodes are skipped. Child order does not matter, and a repeated child
        // replaces what an earlier one set.
        NodeList childList = ele.getChildNodes();
        for (int i = 0; i < childList.getLength(); i++) {
            Node son = childList.item(i);
            if (!(son instanceof Element)) {
                continue;
            }
            Element sonElem = (Element) son;
            String SonName = sonElem.getNodeName();
            // A fresh Title replaces the current one, rather than being merged into it.
            if (SonName.equals("Title")) {
                //读取坐标标题
                Title title = new Title();
                title.readXML(sonElem);
                this.setTitle(title);
            } else if (BaseXMLUtils.isFRFontTagName(SonName)) {
                //读取字体属性
                FRFont fr = BaseXMLUtils.readFRFont(sonElem);
                this.setLabelFont(fr);
            } else if (SonName.equals("Format")) {
                this.setLabelFormat(ReportXMLUtils.readFormat(sonElem));
            } else if (SonName.equals("AxisLabelCount")) {
                // An AxisLabelCount without a value attribute leaves labelNumber unchanged.
                if ((attr = BaseUtils.getAttrValue(sonElem, "value")) != null) {
                    this.setLabelNumber(Integer.parseInt(attr));
                }
            }
        }
    }

    /**
     * 导出XML.
     *
     * @param w xml输出流
     */
    public void writeXML(PrintWriter w) {
        // Writes only attributes and children. The caller must already have printed the element's
        // opening name, since this method closes the start tag with ">", and must write the
        // closing tag afterwards.
        if (this.getAxisLineColor() != null) {
            w.print(" axisLineColor=\"" + this.getAxisLineColor().getRGB() + "\"");
        }
        // These six attributes are always written. The final ">" closes the start tag, so the
        // child elements below come after it.
        w.println(" labelVisible=\"" + this.isLabelVisible() + "\" stagger=\"" + this.isStagger() + "\"" + " isVerticalText=\"" + this.getIsVerticalText() + "\" textDirection=\"" + this.getTextDirection() + "\" labelRotation=\"" + this.getLabelRotation() + "\" tickMarkType=\"" + this.getTickMarkType() + "\">");

        // Skipped at the default -1, so on reading the count stays at its default and every label
        // is painted.
        if (this.getLabelNumber() > -1) {
            w.println("<AxisLabelCount value=\"" + this.getLabelNumber() + "\" />");
        }
        if (this.getTitle() != null) {
            this.getTitle().writeXML(w);
        }
        if (this.getLabelFormat() != null) {
            ReportXMLUtils.writeFormat(w, this.getLabelFormat());
        }
        if (this.getLabelFont() != null) {
            BaseXMLUtils.writeFRFont(w, this.getLabelFont());
        }
    }


    /**
     * 通过labelNumber的值来选出labelNumList
     *
     * @param axisLabelList 轴标签List
     * @param labelNumList  轴标签的序号List
     * @param labelSize     axisLabelList中轴标签的个数.
     */
    protected void refreshPaintedLabelNum(List axisLabelList, IntList labelNumList, int labelSize) {
        // Appends the label indices to paint to labelNumList, which the caller passes in empty. A
        // count of 0 leaves it empty, so no labels are drawn.
        int labelNum = this.getLabelNumber();
        if (labelNum == 0) {
            labelNumList = null;
        } else if ((labelNum == 1) && labelNum <= labelSize) {
            // One label: the middle one. Size 5 gives round(2.5) - 1 = 2; size 4 gives round(2.0)
            // - 1 = 1.
            labelNumList.add(Math.round(labelSize / 2f) - 1);
        } else if ((labelNum == 2) && labelNum <= labelSize) {
            // Two labels: the first and the last. This needs at least two labels; otherwise the
            // final branch takes every index.
            labelNumList.add(0);
            labelNumList.add(labelSize - 1);
        } else if ((labelNum > 2) && labelNum <= labelSize) {
            // The step is the rounded ratio. Size 10 with count 3 gives step 3 and indices 0, 3,
            // 6; size 6 with count 4 gives step 2 and indices 0, 2, 4, then 6 is out of range and
            // becomes 5.
            int spaceLabelNum = Math.round(labelSize / (float) labelNum);
            for (int lab = 0; lab < labelNum; lab++) {
                // An index past the end is clamped to the last one, so the last index can be added
                // more than once. Size 11 with count 7 gives step 2, and both 12 and 10 map to 10.
                if ((lab * spaceLabelNum) >= labelSize) {
                    labelNumList.add(labelSize - 1);
                } else {
                    labelNumList.add(lab * spaceLabelNum);
                }
            }
        } else {
            // Used for a negative count, for a count above labelSize, and for 1 or 2 when there
            // are too few labels; every index from 0 to labelSize - 1 is drawn.
            for (int lab = 0; lab < labelSize; lab++) {
                labelNumList.add(lab);
            }
        }
    }
}
