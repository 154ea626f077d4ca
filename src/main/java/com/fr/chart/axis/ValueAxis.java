/*
 * A numeric axis that adds three optional settings to the base axis: a custom minimum and maximum,
 * a custom increment, and an alert range given by start and end values. Each setting has a flag
 * that says whether it is in use. readXML reads the AxisRange, AxisRangeIncr and AxisAlert child
 * elements and sets a flag only when its values make sense. writeXML writes these elements after
 * the base axis content, and only when their flags are set.
 */
package com.fr.chart.axis;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ValueAxis extends AbstractAxis {
    /**
     * Only turned on by readXML when minValue < maxValue; a setter call can turn it on whatever
     * the values are.
     */
    private boolean customMMValue = false; //用户自定义最大，最小值
    private double minValue = 0d;
    private double maxValue = 0d;
    /**
     * Only turned on by readXML when increment > 0.
     */
    private boolean customIncrement = false; //是否显示增量（表示几份）
    private double increment = 0d;

    //坐标轴警醒功能
    private boolean hasAlertValue = false;
    /**
     * The alert range takes effect only while hasAlertValue is true; readXML sets the flag only
     * when start <= end.
     */
    private double startAlertValue = 0d;
    private double endAlertValue = 0d;

    public ValueAxis() {
        setTickMarkType(1);
    }

    public void setHasCustomMMValue(boolean customMMValue) {
        this.customMMValue = customMMValue;
    }

    public boolean hasCustomMMValue() {
        return customMMValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setHasCustomIncrement(boolean customIncrement) {
        this.customIncrement = customIncrement;
    }

    public boolean hasCustomIncrement() {
        return customIncrement;
    }

    public void setIncrement(double increment) {
        this.increment = increment;
    }

    public double getIncrement() {
        return increment;
    }

    /**
     * 设置是否有alert设置
     */
    public void setHasAlertValue(boolean hasAlertValue) {
        this.hasAlertValue = hasAlertValue;
    }

    public boolean hasAlertValue() {
        return hasAlertValue;
    }

    /**
     * 设置开始警醒值
     */
    public void setStartAlertVlaue(double startAlertValue) {
        this.startAlertValue = startAlertValue;
    }

    public double getStartAlertValue() {
        return startAlertValue;
    }

    /**
     * 设置结束警醒值
     *
     * @param endAlertValue
     */
    public void setEndAlertVlaue(double endAlertValue) {
        this.endAlertValue = endAlertValue;
    }

    public double getEndAlertValue() {
        return endAlertValue;
    }


    /*
     * Read the contents.
     *
     * @param element, the XML element storing the content.
     */
    public void readXML(Element element) {
        // Children are read before super.readXML, so the range, increment and alert settings are
        // in place before the base class reads its own content.
        NodeList children = element.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element childElement = (Element) child;
                String tagName = childElement.getNodeName();
                if (tagName.equals("AxisRange")) {
                    //获取最大最小值设置
                    String minValueStr;
                    // A missing attribute keeps the current value. Text that isn't a number makes
                    // Double.parseDouble throw NumberFormatException, and the rest of the read
                    // stops.
                    if ((minValueStr = BaseUtils.getAttrValue(childElement, "minValue")) != null) {
                        setMinValue(Double.parseDouble(minValueStr));
                    }
                    String maxValueStr;
                    if ((maxValueStr = BaseUtils.getAttrValue(childElement, "maxValue")) != null) {
                        setMaxValue(Double.parseDouble(maxValueStr));
                    }
                    // For example, minValue="0" and maxValue="100" turns the flag on. minValue="5"
                    // and maxValue="5" leaves the flag as it was; it is never reset to false here.
                    if (getMinValue() < getMaxValue()) { //最小值小于最大值，才算有意义
                        setHasCustomMMValue(true);
                    }
                } else if (tagName.equals("AxisRangeIncr")) {
                    String incrementStr;

                    //后台增量值
                    if ((incrementStr = BaseUtils.getAttrValue(childElement, "value")) != null) {
                        setIncrement(Double.parseDouble(incrementStr));
                    }
                    // A zero or negative increment, or a missing value attribute, leaves the flag
                    // unchanged.
                    if (getIncrement() > 0) {
                        setHasCustomIncrement(true);
                    }
                } else if (tagName.equals("AxisAlert")) {
                    //获取警醒值范围
                    String alertValueStr;
                    if ((alertValueStr = BaseUtils.getAttrValue(childElement, "startValue")) != null) {
                        setStartAlertVlaue(Double.parseDouble(alertValueStr));
                    }
                    if ((alertValueStr = BaseUtils.getAttrValue(childElement, "endValue")) != null) {
                        setEndAlertVlaue(Double.parseDouble(alertValueStr));
                    }
                    // Equal values count as a valid range. For example, startValue="10" and
                    // endValue="10" turns the flag on.
                    if (startAlertValue <= endAlertValue) { //初值小于结束值，才算有意义
                        setHasAlertValue(true);
                    }
                }
            }
        }

        super.readXML(element);
    }


    /*
     * Output XML code.
     *
     * @param writer The Write to which the XMl code will be output.
     */
    public void writeXML(PrintWriter writer) {
        // The start tag is printed without its closing bracket, so super.writeXML writes next,
        // before the child elements.
        writer.print("<Axis class=\"" + getClass().getName() + "\"");
        super.writeXML(writer);
        // Checks min < max again, so a flag turned on by a setter with bad values writes nothing.
        // Values print through Double.toString (for example "100.0"), which Double.parseDouble in
        // readXML reads back.
        if (this.hasCustomMMValue() && getMinValue() < getMaxValue()) { //最小值小于最大值，才算有意义
            writer.println("<AxisRange minValue=\"" + getMinValue() + "\" maxValue=\"" + getMaxValue() + "\" />");
        }
        if (this.hasCustomIncrement() && getIncrement() > 0) {
            writer.println("<AxisRangeIncr value=\"" + getIncrement() + "\" />");
        }
        // Alert values are written whenever the flag is set. When they are read back, the flag is
        // restored only if start <= end.
        if (this.hasAlertValue()) {
            writer.println("<AxisAlert startValue=\"" + getStartAlertValue() +
                    "\" endValue=\"" + getEndAlertValue() + "\" />");
        }
        writer.println("</Axis>");
    }
}
