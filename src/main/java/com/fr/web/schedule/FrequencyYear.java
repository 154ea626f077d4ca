/*
 * Yearly frequency: fires on a set month and day at a set hour, minute and second.
 * getCronExpression builds the six-field cron string, seconds first, with the day and month as
 * numbers and "?" for day of week. writeXML writes all five values as attributes of one Attr
 * element, and readXML reads them back from Attr children in the same names, keeping the current
 * value for any attribute that is missing. No value is range-checked, so an impossible date such
 * as day 31 of month 2 goes into the cron string unchanged.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FrequencyYear extends AbstractFrequency {

    private static final long serialVersionUID = -780933072989217353L;

    /**
     * The defaults mean the first day of the first month at midnight.
     */
    private int month = 1;
    private int day = 1;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;

    public FrequencyYear() {
    }

    /**
     * 获取month
     *
     * @return 返回month
     */
    public int getMonth() {
        return this.month;
    }

    /**
     * 设置month
     *
     * @param month 月份
     */
    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * 获取day
     *
     * @return 返回day
     */
    public int getDay() {
        return this.day;
    }

    /**
     * 设置day
     *
     * @param day 日期
     */
    public void setDay(int day) {
        this.day = day;
    }

    /**
     * 获取Hour
     *
     * @return 返回hour
     */
    public int getHour() {
        return this.hour;
    }

    /**
     * 设置hour
     *
     * @param hour 小时
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * 获取minute
     *
     * @return 返回minute
     */
    public int getMinute() {
        return this.minute;
    }

    /**
     * 设置minute
     *
     * @param minute 分钟
     */
    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * 返回秒钟
     *
     * @return 返回秒钟
     */
    public int getSecond() {
        return this.second;
    }

    /**
     * 设置秒钟
     *
     * @param second 秒
     */
    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * 返回cron表达
     *
     * @return 返回cron表达
     */
    public String getCronExpression() {
        // E.g. month 12, day 31, hour 23, minute 59, second 0 gives "0 59 23 31 12 ?".
        return this.getSecond() + " " + this.getMinute() + " "
                + this.getHour() + " " + this.getDay() + " " + this.getMonth()
                + " ?";
    }

    /**
     * 取显示名称
     *
     * @return 显示名称
     */
    public String getDisplayText() {
        return Inter.getLocText("Schedule-Yearly");
    }

    /**
     * 读取配置信息
     *
     * @param element xml节点
     */
    public void readXML(Element element) {
        // A value that is not a number throws NumberFormatException from Integer.parseInt, leaving
        // the attributes before it already set.
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node elem = children.item(i);
            if (elem instanceof Element) {
                Element ele = (Element) elem;
                if ("Attr".equals(ele.getTagName())) {
                    String month = null;
                    if ((month = BaseUtils.getAttrValue(ele, "month")) != null) {
                        this.setMonth(Integer.parseInt(month));
                    }
                    String day = null;
                    if ((day = BaseUtils.getAttrValue(ele, "day")) != null) {
                        this.setDay(Integer.parseInt(day));
                    }
                    String hour = null;
                    if ((hour = BaseUtils.getAttrValue(ele, "hour")) != null) {
                        this.setHour(Integer.parseInt(hour));
                    }
                    String minute = null;
                    if ((minute = BaseUtils.getAttrValue(ele, "minute")) != null) {
                        this.setMinute(Integer.parseInt(minute));
                    }
                    String second = null;
                    if ((second = BaseUtils.getAttrValue(ele, "second")) != null) {
                        this.setSecond(Integer.parseInt(second));
                    }
                }
            }
        }
    }

    /**
     * 写配置信息
     *
     * @param writer 写流
     */
    public void writeXML(PrintWriter writer) {
        // The attribute names match the ones readXML reads, so a written frequency reads back with
        // the same values.
        writer.println("<Attr month=\"" + this.month + "\"" + " day=\""
                + this.day + "\"" + " hour=\"" + this.hour + "\"" + " minute=\""
                + this.minute + "\"" + " second=\"" + this.second + "\" />");
    }
}
