/*
 * Holds the settings of a pie chart: whether percentages and labels are shown, the percentage
 * format, the 3D look, and whether and in what colour slice borders are drawn. The constructor
 * sets the plot defaults and the setters change them. readXML and writeXML persist this state,
 * with the base-class output first, then a Plot block for the plot border and background, then a
 * PieStyle element. copyPropertiesTo moves the state onto another PieChartStyle, and clone gives
 * the copy its own percentage Format.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.io.PrintWriter;
import java.text.Format;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <body bgColor='#cccccc'>
 * <div style="padding: 0px; margin: 0px; font-size: 12px; font-family: 'verdana', 'arial', 'Sans-serif'; text-align: left;">
 * <p style="font-weight: bold; font-size: 14px;">用来描述饼状图图形属性的配置类。</p>
 * <p>此配置类就是配置此种图形的一些属性，如是否显示标签，字体等等。</p>
 * <p> </p>
 * </div>
 * </body>
 */
public class PieChartStyle extends AbstractChartStyle
{
    /**
     * 是否显示百分比
     */
    private boolean isShowPercentages = false;
    /**
     * 数值格式化
     */
    private Format percentagesFormat = null;

    /**
     * 是否显示标签
     */
    private boolean isShowLabels = false;

    /**
     * 是否3D显示
     */
    private boolean is3D = false;

    /**
     * 是否绘制边框
     */
    private boolean isDrawBorder = false;

    /**
     * 边框颜色
     */
    private Color borderLineColor = Color.black;

    /**
     * After the base constructor runs, the plot background is cleared and the plot border style is
     * set to 0. These are the values the Plot block later saves.
     */
    public PieChartStyle()
    {
        super();

        setPlotBackground(null);
        setPlotBorderLineStyle(0);
    }

    /**
     * 饼图是否显示百分比标签
     * @return 是否显示百分比
     */
    public boolean isShowPercentages()
    {
        return isShowPercentages;
    }

    /**
     * 设置饼图是否显示百分比标签
     * @param isShowPercentages 是否显示百分比
     */
    public void setShowPercentages(boolean isShowPercentages)
    {
        this.isShowPercentages = isShowPercentages;
    }

    /**
     * 饼图显示的百分比标签的格式
     * @return 百分比的显示格式
     */
    public Format getPercentagesFormat()
    {
        return percentagesFormat;
    }

    /**
     * 设置饼图显示的百分比标签的格式
     * @param percentagesFormat 百分比的显示格式
     */
    public void setPercentagesFormat(Format percentagesFormat)
    {
        this.percentagesFormat = percentagesFormat;
    }

    /**
     * 饼图是否显示标签
     * @return 是否显示标签
     */
    public boolean isShowLabels()
    {
        return isShowLabels;
    }

    /**
     * 饼图是否显示标签
     * @param isShowLabels 是否显示标签
     */
    public void setShowLabels(boolean isShowLabels)
    {
        this.isShowLabels = isShowLabels;
    }

    /**
     * 饼图是否绘制边框
     * @return 是否绘制边框
     */
    public boolean isDrawBorder()
    {
        return isDrawBorder;
    }

    /**
     * 设置饼图是否绘制边框
     * @param isDrawBorder 是否绘制边框
     */
    public void setDrawBorder(boolean isDrawBorder)
    {
        this.isDrawBorder = isDrawBorder;
    }

    /**
     * 若绘制边框，饼图的边框线的颜色
     * @return 饼图的边框线的颜色
     */
    public Color getBorderLineColor()
    {
        return borderLineColor;
    }

    /**
     * 设置饼图的边框线的颜色
     * @param borderLineColor 饼图的边框线的颜色
     */
    public void setBorderLineColor(Color borderLineColor)
    {
        this.borderLineColor = borderLineColor;
    }

    /**
     * 饼图是否用3D
     * @return 是否时3D
     * @see #set3D(boolean)
     */
    public boolean is3D()
    {
        return is3D;
    }

    /**
     * 设置饼图是否用3D效果
     * @param is3D 是否为3D
     */
    public void set3D(boolean is3D)
    {
        this.is3D = is3D;
    }

    /**
     * 拷贝属性
     */
    public void copyPropertiesTo(AbstractChartStyle chartStyle)
    {
        // Base-class properties are always copied. The pie-specific ones are copied only when the
        // target is also a PieChartStyle.
        super.copyPropertiesTo(chartStyle);
        if (!(chartStyle instanceof PieChartStyle)){
            return;
        }
        PieChartStyle newChartStyle = (PieChartStyle)chartStyle;
        newChartStyle.setBorderLineColor(this.getBorderLineColor());
        newChartStyle.set3D(this.is3D());
        newChartStyle.setDrawBorder(this.isDrawBorder());
        newChartStyle.setShowLabels(this.isShowLabels());
        newChartStyle.setShowPercentages(this.isShowPercentages);
        // A null format is not copied, so a target that already has a format keeps it. A non-null
        // format is shared by reference, not cloned.
        if(this.getPercentagesFormat()!=null) newChartStyle.setPercentagesFormat(this.getPercentagesFormat());
    }

    public Object clone() throws CloneNotSupportedException
    {
        // Whatever super.clone produces, the percentage Format is replaced with its own clone.
        // Changing the copy's format object then cannot alter this one.
        PieChartStyle pieChartStyle = (PieChartStyle)super.clone();
        if(this.getPercentagesFormat()!=null) pieChartStyle.setPercentagesFormat((Format)this.getPercentagesFormat().clone());
        return pieChartStyle;
    }

    public void readXML(Element element)
    {

        // Child elements are dispatched by tag: PieStyle and Plot are handled here, and everything
        // else goes to the base class.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element ele = (Element) node;
                String tagName = node.getNodeName();
                if (tagName.equals("PieStyle")) {
                    String isShowPercentages = BaseUtils.getAttrValue(ele, "isShowPercentages");
                    if (isShowPercentages!=null){
                        // Only "true", in any case, switches a flag on. An absent attribute keeps
                        // the current value, which defaults to false.
                        setShowPercentages(Boolean.valueOf(isShowPercentages).booleanValue());
                    }

                    String isShowLabels = BaseUtils.getAttrValue(ele, "isShowLabels");
                    if (isShowLabels!=null){
                        setShowLabels(Boolean.valueOf(isShowLabels).booleanValue());
                    }

                    String isDrawBorder = BaseUtils.getAttrValue(ele, "isDrawBorder");
                    if (isDrawBorder!=null){
                        setDrawBorder(Boolean.valueOf(isDrawBorder).booleanValue());
                    }

                    String is3D = BaseUtils.getAttrValue(ele, "is3D");
                    if (is3D!=null){
                        this.set3D(Boolean.valueOf(is3D).booleanValue());
                    }

                    String borderLineColor = BaseUtils.getAttrValue(ele, "borderLineColor");
                    if (borderLineColor != null){
                        // The colour is the signed getRGB int, read back with its alpha. A
                        // non-numeric value throws NumberFormatException and stops the read.
                        setBorderLineColor(new Color(Integer.parseInt(borderLineColor),true));
                    }

                    // Each Format child sets the percentage format, so if several appear the last
                    // one wins.
                    NodeList children = ele.getChildNodes();
                    for(int j=0; j<children.getLength(); j++){
                        Node n = children.item(j);
                        if(n instanceof Element){
                            Element child = (Element) n;
                            if(child.getNodeName().equals("Format")){
                                this.setPercentagesFormat(ReportXMLUtils.readFormat(child));
                            }
                        }
                    }
                } else if (tagName.equals("Plot")) {
                    readPlotableXML(ele);
                } else {
                    super.readXML(ele);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer)
    {
        // The output order is base properties, Plot, then PieStyle, the same order readXML
        // dispatches by tag.
        super.writeXML(writer);
        writePlotableXML(writer);
        writer.print("<PieStyle isShowPercentages=\""+isShowPercentages()+"\""
                        +" isShowLabels=\""+isShowLabels()+"\""
                        +" is3D=\""+is3D()+"\""
                        +" isDrawBorder=\""+isDrawBorder()+"\"");

        // The start tag is closed on both branches. A null border colour is left out, so reading
        // it back keeps the default black.
        if (getBorderLineColor() != null)
            writer.println(" borderLineColor=\""+getBorderLineColor().getRGB()+"\">");
        else
            writer.println(">");

        // The format is written as a nested child only when set; with no Format child, readXML
        // leaves the format unchanged.
        if(this.getPercentagesFormat()!=null){
            ReportXMLUtils.writeFormat(writer, this.getPercentagesFormat());
        }

        writer.println("</PieStyle>");
    }


    /**
     * This reads the plot Border style and colour and the Background, as written by
     * writePlotableXML; other tags are ignored.
     */
    private void readPlotableXML(Element element){

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if(node instanceof Element){
                Element ele = (Element) node;
                String tagName = ele.getNodeName();
                if (tagName.equals("Border")){
                    String style = BaseUtils.getAttrValue(ele, "style");
                    if(style!=null) setPlotBorderLineStyle(Integer.parseInt(style));

                    String color = BaseUtils.getAttrValue(ele, "color");
                    if(color!=null) setPlotBorderLineColor(new Color(Integer.parseInt(color), true));
                }
                else if (tagName.equals("Background")){
                    this.setPlotBackground(BaseXMLUtils.readBackground(ele));
                }
            }
        }
    }


    /**
     * The style attribute is always written, while the border colour is added only when set; the
     * background is written through BaseXMLUtils.
     */
    private void writePlotableXML(PrintWriter writer){
        writer.println("<Plot>");

        writer.print("<Border style=\""+getPlotBorderLineStyle()+"\"");
        if(getPlotBorderLineColor()!=null){
            writer.println(" color=\""+getPlotBorderLineColor().getRGB()+"\" />");
        }
        else{
            writer.println(" />");
        }

        BaseXMLUtils.writeBackground(writer, getPlotBackground());

        writer.println("</Plot>");
    }

}
