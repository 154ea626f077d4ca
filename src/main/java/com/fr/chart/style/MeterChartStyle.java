/*
 * Holds the settings of a dial (meter) chart: dial shape, sweep angle, value range, tick spacing
 * and colours, needle colour, tick-label look, dial colours and a list of coloured MeterInterval
 * bands. The constructor fills in defaults, and the setters change them. readXML and writeXML
 * persist this state in the chart style XML. writeXML emits the base-class output, then a Plot
 * block for the plot border and background, then a MeterStyle element. readXML sends each child
 * element to the matching reader and passes any other tag to the base class. copyPropertiesTo
 * moves the same state onto another MeterChartStyle.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <body bgColor='#cccccc'>
 * <div style="padding: 0px; margin: 0px; font-size: 12px; font-family: 'verdana', 'arial', 'Sans-serif'; text-align: left;">
 * <p style="font-weight: bold; font-size: 14px;">用来描述仪表盘图形属性的配置类。</p>
 * <p> </p>
 * </div>
 * </body>
 */
public class MeterChartStyle extends AbstractChartStyle
{
    // 表盘背景颜色
    final static Color DEFAULT_DIAL_BACKGROUND_PAINT = Color.WHITE;

    // 指针颜色
    final static Color DEFAULT_NEEDLE_PAINT = Color.RED;

    // 值得字体
    final static FRFont DEFAULT_VALUE_FONT =
            FRFont.getInstance(new Font("SansSerif", Font.BOLD, 12));

    // 值颜色
    final static Color DEFAULT_VALUE_PAINT = Color.YELLOW;

    // 表盘的范围
    public static final int DEFAULT_METER_ANGLE = 270;

    public static final float DEFAULT_BORDER_SIZE = 3f;

    public static final float DEFAULT_CIRCLE_SIZE = 10f;

    /**
     * 默认的文字字体
     */
    public static final FRFont DEFAULT_LABEL_FONT =
            FRFont.getInstance(new Font("SansSerif", Font.BOLD, 10));

    // 表盘形状为圆
    public static final String CIRCLE = "CIRCLE";

    // 表盘形状为弦
    public static final String CHORD = "CHORD";

    // 表盘形状为扇形
    public static final String PIE = "PIE";

    // 表盘形状 CIRCLE,CHORD,PIE 三种
    private String shape;

    // 仪表盘的角度 默认270
    private int meterAngle;

    // 起始值，默认0
    private double startValue;

    // 终值,默认400
    private double endValue;

    // 记录刻度的大小,默认50
    private double tickSize;

    // 记录刻度的颜色,默认为白色
    private Color tickColor;

    // 记录表盘的标识,默认是Unit
    private String units;

    // 指针的颜色
    private Color needleColor;

    // 刻度线的label可见与否
    private boolean tickLabelsVisible = true;

    // 刻度线的label内容的字体
    private FRFont tickLabelFont;

    // 刻度线的label内容的颜色
    private Color tickLabelColor;

    // 刻度线的label内容的格式
    private Format tickLabelFormat = new DecimalFormat("0");

    // 表盘的轮廓线颜色
    private Color dialOutlineColor;

    // 表盘的背景色
    private Color dialBackgroundColor;

    // 区间对象，可以应用于设置值的区间范围，包含label等属性，在表盘中有颜色区分
    private List intervals;

    /**
     * 拷贝属性
     *
     */
    public void copyPropertiesTo(AbstractChartStyle chartStyle)
    {

        // The base class copies its shared properties first, so this holds even when the target is
        // a different chart style.
        super.copyPropertiesTo(chartStyle);

        // A target of any other style type receives only the base-class properties and nothing
        // dial-specific.
        if (!(chartStyle instanceof MeterChartStyle)) {
            return;
        }
        MeterChartStyle newChartStyle = (MeterChartStyle) chartStyle;

        // Clearing first keeps the target from appending to bands it already had. The same
        // MeterInterval objects are then added, not copies of them, so both styles share each band
        // object.
        newChartStyle.clearAllInterval();
        for (int i = 0; i < this.getIntervalCount(); i++) {
            newChartStyle.addInterval(this.getInterval(i));
        }

        // Colours, the font and the Format are handed over by reference, so both styles end up
        // holding the same objects.
        newChartStyle.setBackgroundColor(this.getBackgroundColor());
        newChartStyle.setOutlineColor(this.getOutlineColor());
        newChartStyle.setEndValue(this.getEndValue());
        newChartStyle.setMeterAngle(this.getMeterAngle());
        newChartStyle.setNeedleColor(this.getNeedleColor());
        newChartStyle.setDialShape(this.getDialShape());
        newChartStyle.setStartValue(this.getStartValue());
        newChartStyle.setTickColor(this.getTickColor());
        newChartStyle.setTickLabelColor(this.getTickLabelColor());
        newChartStyle.setTickLabelsFont(this.getTickLabelsFont());
        newChartStyle.setTickLabelsFormat(this.getTickLabelsFormat());
        newChartStyle.setTickLabelsVisible(this.isTickLabelsVisible());
        newChartStyle.setTickSize(this.getTickSize());
        newChartStyle.setUnits(this.getUnits());
    }


    /**
     * 一个仪表盘的预定义类
     *
     */
    public MeterChartStyle()
    {
        // The base constructor runs before the plot settings below are overridden, so these dial
        // defaults take precedence over whatever the base set.
        super();

        // No plot background and plot border style 0 are the dial's starting values. They are
        // written and read back through the Plot block.
        setPlotBackground(null);
        setPlotBorderLineStyle(0);

        // With these defaults a new dial sweeps 270 degrees over values 0 to 400, with a tick
        // every 50 units.
        this.shape = CIRCLE;
        this.meterAngle = DEFAULT_METER_ANGLE;
        this.startValue = 0;
        this.endValue = 400;
        this.tickSize = 50;
        this.tickColor = Color.white;
        // The units caption is the text that Inter returns for the key "Unit", not the literal
        // word.
        this.units = Inter.getLocText("Unit");
        this.needleColor = DEFAULT_NEEDLE_PAINT;
        this.tickLabelsVisible = true;
        this.tickLabelFont = DEFAULT_LABEL_FONT;
        this.tickLabelColor = Color.BLACK;
        // This replaces the DecimalFormat("0") from the field initializer with the default-locale
        // NumberFormat. In an English locale, 1234.5 then prints as "1,234.5" rather than "1235".
        this.tickLabelFormat = NumberFormat.getInstance();
        // The value font is stored through an inherited setter, so its persistence is handled by
        // the base class rather than by the MeterStyle element.
        this.setValuesFRFont(DEFAULT_VALUE_FONT);

        this.dialBackgroundColor = DEFAULT_DIAL_BACKGROUND_PAINT;
        this.dialOutlineColor = Color.BLUE;

        // The list starts empty, so getIntervalCount returns 0 until addInterval or readXML adds
        // bands.
        this.intervals = new ArrayList();
    }


    /**
     * 从xml 输入流中读取
     * @param element 一个xml 标签
     *
     */
    public void readXML(Element element)
    {

        // Only element children are examined; text and whitespace nodes between tags are skipped
        // by the instanceof check.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element ele = (Element) node;
                String tagName = node.getNodeName();
                // This is the element that writeXML emits after the Plot block; its attributes and
                // nested elements hold all the dial-specific state.
                if ("MeterStyle".equals(tagName)) {
                    String dialShape = BaseUtils.getAttrValue(ele, "dialShape");
                    // Each attribute is optional. When one is absent, the current value is kept,
                    // which on a freshly built object is the constructor default.
                    if (dialShape != null)
                        setDialShape(dialShape);

                    String meterAngle = BaseUtils.getAttrValue(ele, "meterAngle");
                    // A non-numeric meterAngle, startValue, endValue or tickSize throws
                    // NumberFormatException. Reading stops there, keeping only the settings
                    // applied before the failure.
                    if (meterAngle != null)
                        setMeterAngle(Integer.parseInt(meterAngle));

                    String startValue = BaseUtils.getAttrValue(ele, "startValue");
                    if (startValue != null)
                        setStartValue(Double.parseDouble(startValue));

                    String endValue = BaseUtils.getAttrValue(ele, "endValue");
                    if (endValue != null)
                        setEndValue(Double.parseDouble(endValue));

                    String tickSize = BaseUtils.getAttrValue(ele, "tickSize");
                    if (tickSize != null)
                        setTickSize(Double.parseDouble(tickSize));

                    String tickColor = BaseUtils.getAttrValue(ele, "tickColor");
                    // Colours are stored as the signed int from Color.getRGB, and the true flag
                    // keeps the alpha byte. For example, "-65536" reads back as opaque red
                    // (0xFFFF0000).
                    if (tickColor != null)
                        setTickColor(new Color(Integer.parseInt(tickColor), true));

                    String units = BaseUtils.getAttrValue(ele, "units");
                    if (units != null)
                        setUnits(units);

                    String ndColor = BaseUtils.getAttrValue(ele, "needleColor");
                    if (ndColor != null)
                        setNeedleColor(new Color(Integer.parseInt(ndColor), true));

                    String tickLabelsVisible = BaseUtils.getAttrValue(ele, "tickLabelsVisible");
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text turns tick labels off.
                    if (tickLabelsVisible != null)
                        setTickLabelsVisible(Boolean.valueOf(tickLabelsVisible).booleanValue());

                    String tickLabelsColor = BaseUtils.getAttrValue(ele, "tickLabelColor");
                    if (tickLabelsColor != null)
                        setTickLabelColor(new Color(Integer.parseInt(tickLabelsColor), true));

                    String backgroundColor =
                            BaseUtils.getAttrValue(ele, "dialBackgroundColor");
                    // The attribute is named dialBackgroundColor, matching what writeXML emits
                    // from getBackgroundColor. The two names must stay paired.
                    if (backgroundColor != null) {
                        setBackgroundColor(new Color(Integer.parseInt(backgroundColor), true));
                    }

                    String outlineColor = BaseUtils.getAttrValue(ele, "dialOutlineColor");
                    if (outlineColor != null) {
                        setOutlineColor(new Color(Integer.parseInt(outlineColor), true));
                    }
                    // Nested Format and FRFont elements replace the tick-label format and font.
                    // Each Interval element appends one band, so bands read here add to any
                    // already in the list.
                    NodeList children = ele.getChildNodes();
                    for (int j = 0; j < children.getLength(); j++) {
                        Node n = children.item(j);
                        if (n instanceof Element) {
                            Element child = (Element) n;
                            String name = n.getNodeName();
                            if ("Format".equals(name)) {
                                // If several Format or FRFont children appear, the last one read
                                // wins.
                                setTickLabelsFormat(ReportXMLUtils.readFormat(child));
                            } else if ("FRFont".equals(name)) {
                                setTickLabelsFont(BaseXMLUtils.readFRFont(child));
                            } else if ("Interval".equals(name)) {
                                // Missing band attributes default to an empty label, range 0.0 to
                                // 0.0 and an outline width of 5.
                                MeterInterval interval = null;
                                String label = "";
                                double start = 0.0, end = 0.0;
                                // 轮廓线宽度
                                float outlineSize = 5f;
                                // 轮廓线色和背景色
                                Color olcolor = null;
                                Color bgcolor = null;
                                // 属性值
                                String val = BaseUtils.getAttrValue(child, "label");
                                if (val != null) {
                                    label = val;
                                }
                                val = BaseUtils.getAttrValue(child, "start");
                                if (val != null) {
                                    start = Double.parseDouble(val);
                                }
                                val = BaseUtils.getAttrValue(child, "end");
                                if (val != null) {
                                    end = Double.parseDouble(val);
                                }
                                val = BaseUtils.getAttrValue(child, "outlineSize");
                                if (val != null) {
                                    outlineSize = Float.parseFloat(val);
                                }
                                val = BaseUtils.getAttrValue(child, "olcolor");
                                if (val != null) {
                                    olcolor = new Color(Integer.parseInt(val), true);
                                }
                                val = BaseUtils.getAttrValue(child, "bgcolor");
                                if (val != null) {
                                    bgcolor = new Color(Integer.parseInt(val), true);
                                }
                                // Only when olcolor is present is the colour constructor used.
                                // With no olcolor, a bgcolor read above is not passed to the band
                                // at all.
                                if (olcolor != null) {
                                    interval = new MeterInterval(label, start, end,
                                            olcolor, outlineSize, bgcolor);
                                } else {
                                    interval = new MeterInterval(label, start, end, outlineSize);
                                }
                                if (interval != null) {
                                    addInterval(interval);
                                }
                            }
                        }
                    }
                } else if ("Plot".equals(tagName)) {
                    // The Plot block carries the plot border and background, which this class
                    // handles itself rather than leaving to the base.
                    readPlotableXML(ele);
                } else {
                    // Every other child element is given to the base class, so the element order
                    // in the file does not matter to this dispatch.
                    super.readXML(ele);
                }
            }
        }

    }

    public void writeXML(PrintWriter writer)
    {
        // The output order is base properties, then Plot, then MeterStyle. readXML dispatches by
        // tag name, so it can read these blocks back in that order.
        super.writeXML(writer);
        writePlotableXML(writer);
        // Only units, and band labels further down, go through xmlAttrEncode. Numbers print in
        // Java's default form, so an endValue of 400 appears as "400.0", which Double.parseDouble
        // reads back.
        writer.print("<MeterStyle dialShape=\"" + getDialShape() + "\""
                + " meterAngle=\"" + getMeterAngle() + "\""
                + " startValue=\"" + getStartValue() + "\""
                + " endValue=\"" + getEndValue() + "\"" + " units=\""
                + BaseXMLUtils.xmlAttrEncode(getUnits()) + "\"" + " tickLabelsVisible=\"" + isTickLabelsVisible() + "\"");
        writer.print(" tickSize=\"" + getTickSize() + "\"");
        // A null colour is left out of the attribute list entirely. Reading that output keeps the
        // receiving object's current colour instead of setting it to null.
        if (this.getTickColor() != null)
            writer.print(" tickColor=\"" + getTickColor().getRGB() + "\"");
        if (this.getNeedleColor() != null)
            writer.print(" needleColor=\"" + getNeedleColor().getRGB() + "\"");
        if (this.getTickLabelColor() != null)
            writer.print(" tickLabelColor=\"" + getTickLabelColor().getRGB() + "\"");
        if (this.getBackgroundColor() != null)
            writer.print(" dialBackgroundColor=\"" + getBackgroundColor().getRGB() + "\"");
        if (this.getOutlineColor() != null)
            writer.print(" dialOutlineColor=\"" + getOutlineColor().getRGB() + "\"");

        // This closes only the start tag; the font, format and Interval children follow before the
        // matching end tag.
        writer.println(" >");

        // The font and format are each written only when set, so a null value simply leaves that
        // child out.
        if (getTickLabelsFont() != null)
            BaseXMLUtils.writeFRFont(writer, getTickLabelsFont());
        if (getTickLabelsFormat() != null)
            ReportXMLUtils.writeFormat(writer, getTickLabelsFormat());
        MeterInterval interval;
        int count = getIntervalCount();
        // Bands are written in list order, and readXML appends them in the same order, so their
        // order survives a round trip. Null entries are skipped.
        for (int i = 0; i < count; i++) {
            interval = getInterval(i);
            if (interval != null) {
                writer.print("<Interval label=\"" + BaseXMLUtils.xmlAttrEncode(interval.getLabel()) + "\"" +
                        " start=\"" + interval.getBeginValue() + "\"" +
                        " end=\"" + interval.getEndValue() + "\"" +
                        " outlineSize=\"" + interval.getOutlineStrokeSize() + "\"");
                // Band colours are optional attributes, like the dial colours, and use the same
                // getRGB int encoding.
                if (interval.getOutlineColor() != null) {
                    writer.print(" olcolor=\"" + interval.getOutlineColor().getRGB() + "\"");
                }
                if (interval.getBackgroundColor() != null) {
                    writer.print(" bgcolor=\"" + interval.getBackgroundColor().getRGB() + "\"");
                }
                writer.println("/>");

            }
        }
        writer.println("</MeterStyle>");
    }

    /**
     * This reads back the Border and Background children that writePlotableXML emits, ignoring any
     * other tag.
     */
    private void readPlotableXML(Element elment)
    {

        NodeList nodeList = elment.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element ele = (Element) node;
                String tagName = ele.getNodeName();
                // A non-numeric style or color value throws NumberFormatException, just as in
                // readXML.
                if (tagName.equals("Border")) {
                    String style = BaseUtils.getAttrValue(ele, "style");
                    if (style != null)
                        setPlotBorderLineStyle(Integer.parseInt(style));

                    String color = BaseUtils.getAttrValue(ele, "color");
                    if (color != null)
                        setPlotBorderLineColor(new Color(Integer.parseInt(color), true));
                } else if (tagName.equals("Background")) {
                    // The background element's contents are decoded by BaseXMLUtils, which mirrors
                    // the writeBackground call used when saving.
                    setPlotBackground(BaseXMLUtils.readBackground(ele));
                }
            }
        }
    }

    private void writePlotableXML(PrintWriter writer)
    {
        // The style attribute is always written, while color appears only when a plot border
        // colour is set.
        writer.println("<Plot>");

        writer.print("<Border style=\"" + getPlotBorderLineStyle() + "\"");
        if (getPlotBorderLineColor() != null) {
            writer.println(" color=\"" + getPlotBorderLineColor().getRGB() + "\" />");
        } else {
            writer.println(" />");
        }

        // A null background is also handed to writeBackground, which decides how to represent it.
        BaseXMLUtils.writeBackground(writer, getPlotBackground());

        writer.println("</Plot>");
    }

    /**
     * 获取表盘的形状
     *
     * @return 表盘形状
     */
    public String getDialShape()
    {
        return shape;
    }

    /**
     * 设置表盘的形状
     *
     * @param shape 例如CIRCLE
     */
    public void setDialShape(String shape)
    {
        this.shape = shape;
    }

    /**
     * 获取表盘的角度
     *
     * @return 角度
     */
    public int getMeterAngle()
    {
        return meterAngle;
    }

    /**
     * 设置表盘的角度
     *
     * @param meterAngle 表盘的角度，例如圆 360度
     */
    public void setMeterAngle(int meterAngle)
    {
        this.meterAngle = meterAngle;
    }

    /**
     * 获取值的开始值
     *
     * @return 开始值
     */
    public double getStartValue()
    {
        return startValue;
    }

    /**
     * 设置开始值
     *
     * @param startValue 开始值
     */
    public void setStartValue(double startValue)
    {
        this.startValue = startValue;
    }

    /**
     * 获取值的结束值
     *
     * @return 结束值
     */
    public double getEndValue()
    {
        return endValue;
    }

    /**
     * 设置值的结束值
     *
     * @param endValue 结束值
     */
    public void setEndValue(double endValue)
    {
        this.endValue = endValue;
    }

    public double getTickSize()
    {
        return tickSize;
    }

    public void setTickSize(double tickSize)
    {
        this.tickSize = tickSize;
    }

    public Color getTickColor()
    {
        return tickColor;
    }

    public void setTickColor(Color tickColor)
    {
        this.tickColor = tickColor;
    }

    public String getUnits()
    {
        return units;
    }

    public void setUnits(String units)
    {
        this.units = units;
    }

    public Color getNeedleColor()
    {
        return needleColor;
    }

    public void setNeedleColor(Color needleColor)
    {
        this.needleColor = needleColor;
    }

    public boolean isTickLabelsVisible()
    {
        return tickLabelsVisible;
    }

    public void setTickLabelsVisible(boolean tickLabelVisible)
    {
        this.tickLabelsVisible = tickLabelVisible;
    }

    public FRFont getTickLabelsFont()
    {
        return tickLabelFont;
    }

    public void setTickLabelsFont(FRFont tickLabelFont)
    {
        this.tickLabelFont = tickLabelFont;
    }

    public Color getTickLabelColor()
    {
        return tickLabelColor;
    }

    public void setTickLabelColor(Color tickLabelColor)
    {
        this.tickLabelColor = tickLabelColor;
    }

    public Format getTickLabelsFormat()
    {
        return tickLabelFormat;
    }

    public void setTickLabelsFormat(Format tickLabelFormat)
    {
        this.tickLabelFormat = tickLabelFormat;
    }


    /**
     * 获得背景颜色
     *
     * @return 背景颜色
     */
    public Color getBackgroundColor()
    {
        return dialBackgroundColor;
    }

    /**
     * 设置背景颜色
     *
     * @param dialBackgroundColor 背景颜色
     */
    public void setBackgroundColor(Color dialBackgroundColor)
    {
        this.dialBackgroundColor = dialBackgroundColor;
    }

    /**
     * 获得轮廓线的颜色
     *
     * @return 线的颜色
     */
    public Color getOutlineColor()
    {
        return dialOutlineColor;
    }

    /**
     * 设置轮廓线颜色
     *
     * @param dialOutlineColor 线的颜色
     */
    public void setOutlineColor(Color dialOutlineColor)
    {
        this.dialOutlineColor = dialOutlineColor;
    }

    /**
     * 添加表盘小区间范围
     *
     * @param interval 区间
     */
    public void addInterval(MeterInterval interval)
    {
        // The band is appended as given, with no check for duplicates or null. writeXML later
        // skips any null entries.
        intervals.add(interval);
    }

    /**
     * 获得区间个数
     *
     * @return 区间个数
     */
    public int getIntervalCount()
    {
        return intervals.size();
    }

    /**
     * 获得小区间范围 MeterInterval
     *
     * @param index getIntervalCount() 之内
     * @return 区间对象，默认无
     */
    public MeterInterval getInterval(int index)
    {
        // An index outside 0 to count-1 returns null instead of throwing. For example, with 2
        // bands, index 2 and index -1 both give null.
        if (index >= 0 && index < getIntervalCount())
            return (MeterInterval) intervals.get(index);
        else
            return null;
    }

    /**
     * 清除所有的区间
     */
    public void clearAllInterval()
    {
        // The list is created in the constructor, so this check only matters if that has not
        // happened.
        if (intervals == null)
            return;

        intervals.clear();
    }
}
