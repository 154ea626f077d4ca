/*
 * Defines the contract every chart axis implements: its title, line colour, label settings
 * (visibility, staggering, font, vertical text, rotation, count, format) and tick mark type.
 * getTitleSpace and getMaxSpace measure how much room the axis needs for a position, and paint
 * draws it into given bounds, taking a space value and a bar width. The constants are fixed sizes
 * and gaps used in that layout. Axes must also clone themselves and read and write XML.
 */
package com.fr.chart.axis;

import com.fr.base.FRFont;
import com.fr.chart.Title;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.Format;
import java.util.List;

import org.w3c.dom.Element;

public interface Axis extends Cloneable, Serializable {
    String XML_TAG = "Axis";

    int LINE_SIZE = 1; // 刻度轴线的粗细
    int LINE_LABEL_GAP = 6; // 刻度文字与刻度线的间距
    int LABEL_TITLE_GAP = 1; // 刻度文字与标题文字的间距
    int TICKMARK_LENGTH = 4; // 画的刻度的长度


    Title getTitle();

    void setTitle(Title title);

    Color getAxisLineColor();

    void setAxisLineColor(Color c);

    boolean isLabelVisible();

    void setIsStagger(boolean isStagger); //设置是否标签错开

    boolean isStagger();  //是否标签错开

    void setLabelVisible(boolean visible); //Main Label Visible

    FRFont getLabelFont();

    void setLabelFont(FRFont f);

    int getIsVerticalText();

    void setIsVerticalText(int isVerticalText);

    int getLabelRotation();

    void setLabelRotation(int rotation);

    void setLabelNumber(int number);

    int getLabelNumber();

    Format getLabelFormat();

    void setLabelFormat(Format format);

    int getTickMarkType();

    void setTickMarkType(int tickMarkType);

    // 获取标题所占位置
    double getTitleSpace(int position);

    // 返回对应坐标轴在图表中所占的绘图空间的大小
    double getMaxSpace(int position, List labels, boolean isHorizontal);

    void paint(Graphics2D g2d, Rectangle2D bounds, int position, List labels, boolean isHorizontal, boolean labelVisible, double space, boolean hasTitle, double eachBarWidth); // 画整体坐标轴

    Object clone() throws CloneNotSupportedException;

    void readXML(Element element);

    void writeXML(PrintWriter writer);
}
