/*
 * Lays out and paints a chart legend inside a given area and reports the area that remains for the
 * rest of the chart. It also reads and writes the legend's settings as XML. paint first measures
 * every label to size the legend box: labels run in rows for top and bottom positions and in
 * columns otherwise, wrapping when the box would outgrow the area. It then shrinks the caller's
 * area by the box and draws the background, the border, and one filled icon plus text per label.
 * readXML and writeXML use a Legend element with attributes and Border, Background and font
 * children, and clone deep-copies the background and font.
 */
package com.fr.chart;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;
import com.fr.chart.core.ChartUtils;
import com.fr.data.ChartData;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 图例。
 */
public class Legend implements Cloneable, Serializable {

    /**
     * Element name used for both the opening and closing tag in writeXML; readXML does not check
     * the element's name.
     */
    public static final String XML_TAG = "Legend";
    //构造函数
    public Legend() {
        // Field initializers run before this body, so the null initializer of frFont is replaced
        // here by the context's default font.
        frFont = FRContext.getDefaultValues().getFRFont();
    }

    //是否显示
    private boolean isVisible = true;

    //位置
    private int position = 4;

    //边框线型
    private int borderStyle = 1;

    //边框颜色
    private Color borderColor = Color.black;

    //小图标边框颜色
    private Color iconBorderColor = Color.black;

    //背景色
    private Background background = ColorBackground.getInstance(Color.white);

    //字体
    private FRFont frFont = null;

    //图例数量
    private int legendNum = 10;

    /**
     * Returns the input rectangle untouched when hidden; otherwise stillRect is the same object as
     * rectangle, so the caller's rectangle is shrunk in place and returned.
     */
    public Rectangle2D paint(Graphics2D g2d, Rectangle2D rectangle,
                             ChartData chartData, ChartDescriptor descriptor,
                             double IMCanvasRatio) {
        // rowSpan[0] holds how many labels fit before the first wrap (length + 1 when none wrap)
        // and rowSpan[1] counts wraps; both drive the drawing loops below.
        int[] rowSpan = {0, 0};  //每行表格属性cell的个数及行数
        // Widest label per column in vertical layout, stored from index 1 per column break, or at
        // index 0 when nothing wraps.
        double[] rowWidth = new double[1000]; //水平分布时储存每一行的最长文字的长度以便排列
        if (!isVisible) {
            return rectangle;
        }
        //先计算 Legend 的范围
        Graphics2D g2 = (Graphics2D) g2d.create();
        // Measuring happens on the scaled copy, so label widths and font metrics are in scaled
        // canvas units.
        g2.scale(IMCanvasRatio, IMCanvasRatio);

        Rectangle2D lrect = new Rectangle2D.Double(rectangle.getX(), rectangle.getY(), 0.0, 0.0);
        Rectangle2D stillRect = rectangle;

        //获取完整的范围内的Legend的标签列表
        Object[] fullLegendTexts = null;
        // legendNum trims this list: negative or at least the total shows all labels, a positive
        // smaller value keeps the first legendNum, and 0 leaves fullLegendTexts null. For example,
        // 15 labels with legendNum 10 keep labels 0 to 9.
        Object[] totalLegendTexts = ChartUtils.caculateLegendLabelArray(chartData, descriptor);

        if ((totalLegendTexts != null)) {
            //调整显示图例数量,如果legendNum满足设置范围，则截取前legendNum个图例显示
            int displayNum = legendNum;
            int totalNum = totalLegendTexts.length;
            if ((displayNum <= -1) || (displayNum >= totalNum)) {       //如果大于总图例数量，则显示所有图例
                fullLegendTexts = new Object[totalLegendTexts.length];
                System.arraycopy(totalLegendTexts, 0, fullLegendTexts, 0, totalLegendTexts.length);
            } else if (displayNum > 0) {
                fullLegendTexts = new Object[displayNum];
                System.arraycopy(totalLegendTexts, 0, fullLegendTexts, 0, displayNum);
            }
        }
        if (fullLegendTexts == null || fullLegendTexts.length <= 0) {   //如果没有图例，给一个默认大小的
            lrect = new Rectangle2D.Double(rectangle.getX(), rectangle.getY(), 80, 20);
            // An empty array lets both layout and drawing loops run zero times instead of failing
            // on null.
            fullLegendTexts = new Object[0];
        }

        int isHorizon = 0;
        // Position 1 is top and 3 is bottom, giving a horizontal row; 2 is left and every other
        // value, including the default 4, is right.
        if ((position == 1) || (position == 3)) {
            isHorizon = 1;                       //上下排列，图例横向分布
        }

        FontMetrics fm = g2.getFontMetrics(frFont);
        int fontHeight = fm.getHeight();          //字体高度+行间距
        int fontAscent = fm.getAscent();          //字体基线到字体上边缘的距离
        int lineStyleSize = GraphHelper.getLineStyleSize(borderStyle); //图例范围的外边框大小

        if (isHorizon != 0) {
            //横向分布
            int height = fontHeight + 2 * lineStyleSize;       //图例高度
            int width = 5 + 2 * lineStyleSize; 			//图例宽度
            for (int i = 0; i < fullLegendTexts.length; i++) {
                //图标总宽度 = 5(左空) + 11(图标长) + 2(图标与文字间距) + 文字长 + 5(右空)
                double strWidth = GraphHelper.stringWidth(fullLegendTexts[i] + "", frFont, g2.getFontRenderContext());
                // Each label adds 5 gap + 11 icon + 2 spacing + its text width. For example, with
                // lineStyleSize 1, a 200-wide area and 50-wide labels, width goes 7, 75, 143, then
                // 211 at i=2, which wraps.
                width += (int) (strWidth + 11 + 2 + 5);
                if (width > rectangle.getWidth()) {
                    if (rowSpan[0] == 0) {
                        // Records the index of the first label that overflowed, which is the label
                        // count per row. In the example it is 2, so rows hold labels {0,1},
                        // {2,...}.
                        rowSpan[0] = i;
                    }
                    rowSpan[1]++;
                    // The overflowing label starts the new row, so its width seeds the new running
                    // total.
                    width = (5 + 2 * lineStyleSize) + (int) (strWidth + 11 + 2 + 5);
                }
            }
            if (rowSpan[0] == 0) {
                rowSpan[0] = fullLegendTexts.length + 1; //避免没有换行
            }
            if (rowSpan[1] != 0) {
                height += rowSpan[1] * (fontHeight + 2 * lineStyleSize); //换行高度增加
                // With any wrap the box takes the full area width.
                width = (int) rectangle.getWidth();
            }
            if (position == 1) {
                //图例位于顶部
                lrect.setRect((rectangle.getWidth() - width) / 2.0, rectangle.getY(),
                        width, height);

                // The chart area loses the legend height plus a 4-unit gap; for the top position
                // it also moves down by the same amount.
                stillRect.setRect(stillRect.getX(), stillRect.getY() + height + 4.0,
                        stillRect.getWidth(), stillRect.getHeight() - height - 4.0);
            } else {
                //图例位于底部
                lrect.setRect((rectangle.getWidth() - width) / 2.0,
                        rectangle.getHeight() - height + rectangle.getY(),
                        width, height);
                stillRect.setRect(stillRect.getX(), stillRect.getY(),
                        stillRect.getWidth(), stillRect.getHeight() - height - 4.0);
            }
        } else {
            //纵向分布
            int height = 2 + 2 * lineStyleSize;  //Legend总高度
            double width = 0;                //Legend总宽度
            double maxLen = 0;               //本列的最宽文字
            double rowLen = 0;            //之前各列的总宽度
            int rowHeight = 2 + 2 * lineStyleSize;      //图例高度
            for (int i = 0; i < fullLegendTexts.length; i++) {
                double strWidth = GraphHelper.stringWidth(fullLegendTexts[i] + "", frFont, g2.getFontRenderContext());
                // Every label adds one text line plus 2 spacing, matching the step used when
                // drawing.
                height += fontHeight + 2;
                maxLen = Math.max(maxLen, strWidth);
                int newRowHeight = fontHeight + 2;
                //根据绘制窗口高度、最大图标文字长度分列
                if (height > rectangle.getHeight()) {
                    // Closes the current column: the column width is its widest label plus 18 for
                    // gaps and icon, and the overflowing label becomes the first entry of the next
                    // column.
                    rowLen += maxLen + 11 + 2 + 5;
                    rowWidth[rowSpan[1] + 1] = maxLen;
                    maxLen = strWidth;
                    if (rowSpan[0] == 0) {
                        rowSpan[0] = i;
                    }
                    rowSpan[1]++;
                    //判断新高度是否溢出
                    if (newRowHeight <= rectangle.getHeight()) {
                        // The finished column's height is the running height minus the line just
                        // added, and the new column starts with that one line.
                        rowHeight = height - newRowHeight; //行高
                        height = newRowHeight;
                    } else {
                        // If even one line is taller than the area, the whole running height is
                        // kept as the box height.
                        rowHeight = height;  //行高
                        height = 0;
                    }
                }
            }
            if (rowSpan[0] == 0) {
                rowSpan[0] = fullLegendTexts.length + 1;  //避免没有换列
                // With no column break, rowSpan[1] is 0, so the single column's widest label goes
                // to rowWidth[0] and the box height is the full running height.
                rowWidth[rowSpan[1]] = maxLen;
                rowHeight = height; //行高
            }
            width = maxLen;
            width += rowLen;
            // 23 covers 5 left gap, 11 icon, 2 spacing and 5 right gap. For example, labels 40 and
            // 60 wide in one column with lineStyleSize 1 give 60 + 0 + 23 + 2 = 85.
            width += 23 + 2 * lineStyleSize; //左右图标长度及空隙
            if (position == 2) {
                //图例位于左侧
                lrect.setRect(rectangle.getX(),
                        rectangle.getY() + (rectangle.getHeight() - rowHeight + rectangle.getMinY()) / 2.0,
                        width, rowHeight);
                // The legend sits on the left, so the chart area moves right by the legend width
                // plus a 4-unit gap.
                stillRect.setRect(stillRect.getX() + width + 4.0, stillRect.getY(),
                        stillRect.getWidth() - width - 4.0, stillRect.getHeight());
            } else {
                //图例位于右侧
                lrect.setRect(rectangle.getWidth() - width + 5.0,
                        (rectangle.getHeight() - rowHeight + rectangle.getMinY()) / 2.0,
                        width, rowHeight);
                stillRect.setRect(stillRect.getX(), stillRect.getY(),
                        stillRect.getWidth() - width - 4.0, stillRect.getHeight());
            }
        }
        //再输出Legend内容
        g2 = (Graphics2D) g2.create();
        // From here on, all drawing uses coordinates local to the legend box, and the clip keeps
        // it inside the box.
        g2.translate(lrect.getX(), lrect.getY()); //坐标平移到图例的左上角
        g2.clip(new Rectangle2D.Double(0, 0, lrect.getWidth(), lrect.getHeight()));
        if (background != null) {
            background.paint(g2, new Rectangle2D.Double(0, 0, lrect.getWidth(), lrect.getHeight()));
        }

        //输出边框
        if (borderStyle != 0) {
            g2.setPaint(borderColor);
            // The rectangle is drawn lineStyleSize short on each axis so the stroke stays inside
            // the clip. The clip then shrinks by the line size so icons and text cannot paint over
            // the border.
            GraphHelper.drawRect(g2, 0, 0, lrect.getWidth() - lineStyleSize, lrect.getHeight() - lineStyleSize, borderStyle);
            g2.clip(new Rectangle2D.Double(lineStyleSize, lineStyleSize, lrect.getWidth() - 2 * lineStyleSize, lrect.getHeight() - 2 * lineStyleSize));
        }
        //输出图例及文字
        if (isHorizon != 0) {
            //横向分布
            double iLeft = 5 + lineStyleSize, iTop = -2 + lineStyleSize + (fontHeight - 11) / 2, iWidth = 11, iHeight = 11;
            // Integer division in (fontHeight - 11) / 2 roughly centres the 11-unit icon on the
            // text line; strBottom is the text baseline.
            double strLeft = iLeft + iWidth + 2, strBottom = fontAscent - 2 + lineStyleSize;
            for (int i = 0; i < fullLegendTexts.length; i++) {
                //如果不需要换行，就直接输出
                if (((i + 1) % rowSpan[0] > 0)) {
                    String str = "" + fullLegendTexts[i];
                    //图例
                    g2.setPaint(descriptor.getChartFill(i));
                    GraphHelper.fillRect(g2, iLeft, iTop, iWidth, iHeight);
                    //图标边线
                    g2.setPaint(iconBorderColor);
                    GraphHelper.drawRect(g2, iLeft, iTop, iWidth - 1, iHeight - 1, 1);
                    //字体
                    g2.setFont(frFont);
                    g2.setPaint(frFont.getForeground());
                    GraphHelper.drawString(g2, str, strLeft, strBottom);
                    //移动到下一个图例的起点
                    iLeft = strLeft + 5 + GraphHelper.stringWidth(str, frFont, g2.getFontRenderContext());
                    strLeft = iLeft + iWidth + 2;
                } else {
                    //如果需要换行
                    rowSpan[1]--; //剩余换行数减一
                    String str = "" + fullLegendTexts[i];
                    //图例
                    g2.setPaint(descriptor.getChartFill(i));
                    GraphHelper.fillRect(g2, iLeft, iTop, iWidth, iHeight);
                    //图标边线
                    g2.setPaint(iconBorderColor);
                    GraphHelper.drawRect(g2, iLeft, iTop, iWidth - 1, iHeight - 1, 1);
                    //字体
                    g2.setFont(frFont);
                    g2.setPaint(frFont.getForeground());
                    GraphHelper.drawString(g2, str, strLeft, strBottom);
                    //移动到下一个图例的起点
                    iLeft = 5 + lineStyleSize;
                    strLeft = iLeft + iWidth + 2;
                    strBottom = strBottom + 2 + fontHeight;
                    iTop = iTop + 2 + fontHeight;
                }
            }

        } else {
            //纵向分布
            double iLeft = 5 + lineStyleSize, iTop = 5 + (fontAscent - fontHeight) / 2, iWidth = 11, iHeight = 11;
            // The first column starts with its baseline at fontAscent, and its icon is offset by
            // half of (ascent - height), using integer division.
            double strLeft = iLeft + iWidth + 2, strBottom = fontAscent;
            for (int i = 0; i < fullLegendTexts.length; i++) {
                //如果不需要换列，就直接输出
                if (((i + 1) % rowSpan[0]) != 0) {
                    String str = "" + fullLegendTexts[i];
                    //图例
                    g2.setPaint(descriptor.getChartFill(i));
                    GraphHelper.fillRect(g2, iLeft, iTop, iWidth, iHeight);
                    //图标边线
                    g2.setPaint(iconBorderColor);
                    GraphHelper.drawRect(g2, iLeft, iTop, iWidth - 1, iHeight - 1, 1);
                    //字体
                    g2.setFont(frFont);
                    g2.setPaint(frFont.getForeground());
                    GraphHelper.drawString(g2, str, strLeft, strBottom);
                    //移动到下一个文字的起点
                    strBottom = strBottom + 2 + fontHeight; //行间距为2
                    iTop = iTop + 2 + fontHeight;
                } else {
                    rowSpan[1]--; //剩余换列数减一
                    //如果需要换列
                    String str = "" + fullLegendTexts[i];
                    //图标
                    g2.setPaint(descriptor.getChartFill(i));
                    GraphHelper.fillRect(g2, iLeft, iTop, iWidth, iHeight);
                    //图标边线
                    g2.setPaint(iconBorderColor);
                    GraphHelper.drawRect(g2, iLeft, iTop, iWidth - 1, iHeight - 1, 1);
                    //字体
                    g2.setFont(frFont);
                    g2.setPaint(frFont.getForeground());
                    GraphHelper.drawString(g2, str, strLeft, strBottom);
                    //移动到下一个图例的起点
                    iLeft = iLeft + rowWidth[rowSpan[1] + 1] + 11 + 5;
                    strLeft = strLeft + rowWidth[rowSpan[1] + 1] + 11 + 5;
                    strBottom = fontAscent;
                    // Baseline and icon top are reset to the top of the box for the new column.
                    iTop = 5 + (fontAscent - fontHeight) / 2;
                }
            }

        }
        // Releases the drawing copy made for content output before returning the shrunk chart
        // area.
        g2.dispose();
        return stillRect;
    }


    /**
     * 判断是否显示
     *
     * @return 是否显示
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * 设置是否显示
     *
     * @param v 布尔值
     */
    public void setVisible(boolean v) {
        isVisible = v;
    }

    /**
     * 返回位置
     *
     * @return 位置
     */
    public int getPosition() {
        // 1 means top, 3 bottom and 2 left; paint treats any other value as right.
        return position;
    }

    /**
     * 设置位置
     *
     * @param pos 位置
     */
    public void setPosition(int pos) {
        this.position = pos;
    }

    /**
     * 返回边框样式
     *
     * @return 边框样式
     */
    public int getBorderStyle() {
        return borderStyle;
    }

    /**
     * 设置边框样式
     *
     * @param style 边框样式
     */
    public void setBorderStyle(int style) {
        // Style 0 makes paint skip the border; other values are passed to GraphHelper for both
        // line thickness and drawing.
        this.borderStyle = style;
    }

    /**
     * 返回边框颜色
     *
     * @return 边框颜色
     */
    public Color getBorderColor() {
        return this.borderColor;
    }

    /**
     * 设置边框颜色
     *
     * @param color 边框颜色
     */
    public void setBorderColor(Color color) {
        borderColor = color;
    }

    /**
     * 返回图标边框的颜色
     *
     * @return 边框颜色
     */
    public Color getIconBorderColor() {
        return this.iconBorderColor;
    }

    /**
     * 设置图标边框的颜色
     *
     * @param color 边框颜色
     */
    public void setIconBorderColor(Color color) {
        this.iconBorderColor = color;
    }

    /**
     * 返回背景色
     *
     * @return 背景色
     */
    public Background getBackground() {
        return this.background;
    }

    /**
     * 设置背景色
     *
     * @param bg 背景
     */
    public void setBackground(Background bg) {
        this.background = bg;
    }

    /**
     * 返回字体
     *
     * @return 字体
     */
    public FRFont getFRFont() {
        return this.frFont;
    }

    /**
     * 设置图例显示数量。默认为10，-1为全部显示
     *
     * @param legendNum 图例显示数量
     */
    public void setLegendNum(int legendNum) {
        // 0 yields an empty legend, negative or at least the total shows all labels, and readXML
        // maps negative or malformed text to -1.
        this.legendNum = legendNum;
    }

    public int getLegendNum() {
        return this.legendNum;
    }

    /**
     * 设置字体
     *
     * @param font 字体
     */
    public void setReportFont(FRFont font) {
        // This font is used both for measuring labels in paint and for drawing them, so changing
        // it changes the legend's size.
        this.frFont = font;
    }

    public Object clone() throws CloneNotSupportedException {
        // The shallow copy shares the colours, which are immutable AWT objects. Background and
        // font are cloned below so edits to the copy do not reach this legend.
        Legend legendClone = (Legend) super.clone();
        if (this.getBackground() != null) {
            legendClone.setBackground((Background) this.getBackground().clone());
        }
        if (this.getFRFont() != null) {
            legendClone.setReportFont((FRFont) this.getFRFont().clone());
        }
        return legendClone;
    }

    /**
     * 读取XML
     *
     * @param element XML标签
     */
    public void readXML(Element element) {
        String attrValue;
        if ((attrValue = BaseUtils.getAttrValue(element, "isVisible")) != null) {
            // Boolean.valueOf yields true only for "true", ignoring case; any other text hides the
            // legend.
            setVisible(Boolean.valueOf(attrValue).booleanValue());
        }
        if ((attrValue = BaseUtils.getAttrValue(element, "position")) != null) {
            // A malformed number throws NumberFormatException out of readXML, unlike legendNum
            // below.
            setPosition(Integer.parseInt(attrValue));
        }
        if ((attrValue = BaseUtils.getAttrValue(element, "legendNum")) != null) {
            //不能小于0
            int value = -1;
            try {
                int parse = Integer.parseInt(attrValue);
                // For example, "-5" becomes -1, "abc" stays -1 through the catch, and "0" stays 0.
                value = (parse >= 0) ? parse : -1;
            } catch (NumberFormatException ne) {
                //IGNORE
            }
            setLegendNum(value);
        }
        if ((attrValue = BaseUtils.getAttrValue(element, "iconBorderColor")) != null) {
            // hasAlpha is true because writeXML stores getRGB, which packs alpha into the high
            // byte.
            setIconBorderColor(new Color(Integer.parseInt(attrValue), true));
        }
        // Only element children are handled, so whitespace text nodes between tags are skipped.
        // Missing attributes leave the current values unchanged.
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node ch = children.item(i);
            if (ch instanceof Element) {
                Element child = (Element) ch;
                String childName = child.getNodeName();
                if (childName.equals("Border")) {
                    if ((attrValue = BaseUtils.getAttrValue(child, "style")) != null) {
                        setBorderStyle(Integer.parseInt(attrValue));
                    }
                    if ((attrValue = BaseUtils.getAttrValue(child, "color")) != null) {
                        setBorderColor(new Color(Integer.parseInt(attrValue), true));
                    }
                } else if (childName.equals("Background")) {
                    setBackground(BaseXMLUtils.readBackground(child));
                } else if (BaseXMLUtils.isFRFontTagName(childName)) {
                    // Font tags are recognised by BaseXMLUtils rather than by one fixed name, and
                    // the last matching child wins.
                    setReportFont(BaseXMLUtils.readFRFont(child));
                }
            }
        }
    }

    /**
     * 输出XML
     *
     * @param writer PrintWriter
     */
    public void writeXML(PrintWriter writer) {
        String attr = "<" + XML_TAG + " isVisible=\"" + isVisible() + "\"";
        attr += (" position=\"" + getPosition() + "\"");
        attr += " legendNum=\"" + getLegendNum() + "\"";
        if (getIconBorderColor() != null) {
            // Both branches end the start tag with ">". When the icon border colour is null the
            // attribute is omitted, so a later readXML keeps its default.
            writer.println(attr += " iconBorderColor=\"" + getIconBorderColor().getRGB() + "\">");
        } else {
            writer.println(attr += ">");
        }

        // The Border child is always written; its colour is written as signed ARGB and omitted
        // when null.
        writer.print("<Border style=\"" + getBorderStyle() + "\"");
        if (getBorderColor() != null) {
            writer.println(" color=\"" + getBorderColor().getRGB() + "\" />");
        } else {
            writer.println(" />");
        }
        BaseXMLUtils.writeBackground(writer, this.getBackground());

        // The font element is written only when set; otherwise reading back keeps the
        // constructor's default font.
        if (this.getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer, this.getFRFont());
        }
        // Closes the element opened with XML_TAG so the Border, Background and font children nest
        // inside it.
        writer.println("</" + XML_TAG + ">");
    }
}
