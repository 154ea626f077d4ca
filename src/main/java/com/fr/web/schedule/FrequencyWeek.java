/*
 * Weekly frequency: fires on one day of the week at a set hour, minute and second. The day is held
 * as a number from 1 for Sunday to 7 for Saturday and is turned into a three-letter day name when
 * the cron string is built. The cron string puts "?" in the day-of-month field and "*" in the
 * month field, so only the weekday decides the day. writeXML and readXML store the four numbers as
 * attributes of one Attr element, and a missing attribute leaves the current value.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FrequencyWeek extends AbstractFrequency {

    private static final long serialVersionUID = -3370447951284224187L;

    /**
     * 1 is Sunday; the defaults fire on Sunday at midnight.
     */
    private int dayOfWeek = 1;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;

    public FrequencyWeek() {
    }

    /**
     * 获取dayOfWeek
     *
     * @return 返回dayOfWeek日期
     */
    public int getDayOfWeek() {
        return this.dayOfWeek;
    }

    /**
     * 设置dayOfWeek
     *
     * @param day 设置日期在一周当中的位置
     */
    public void setDayOfWeek(int day) {
        this.dayOfWeek = day;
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
        // dayOfWeek: 1(Sunday) to 7(Saturday)
        // SUN, MON, TUE, WED, THU, FRI, SAT
        String dayOfWeekStr = "";

        // Each of 1 to 6 gets its own day name; every other value, including 7, 0 or 8, falls
        // through to "SAT".
        if (this.getDayOfWeek() == 1) {
            dayOfWeekStr = "SUN";
        } else if (this.getDayOfWeek() == 2) {
            dayOfWeekStr = "MON";
        } else if (this.getDayOfWeek() == 3) {
            dayOfWeekStr = "TUE";
        } else if (this.dayOfWeek == 4) {
            dayOfWeekStr = "WED";
        } else if (this.getDayOfWeek() == 5) {
            dayOfWeekStr = "THU";
        } else if (this.dayOfWeek == 6) {
            dayOfWeekStr = "FRI";
        } else {
            dayOfWeekStr = "SAT";
        }

        // E.g. dayOfWeek 2, hour 9, minute 0, second 0 gives "0 0 9 ? * MON".
        return this.getSecond() + " " + this.getMinute() + " "
                + this.getHour() + " ? * " + dayOfWeekStr;
    }

    /**
     * 取显示名称
     *
     * @return 显示名称
     */
    public String getDisplayText() {
        return Inter.getLocText("Schedule-Weekly");
    }

    /**
     * 读取配置信息
     *
     * @param element xml节点
     */
    public void readXML(Element element) {
        // Only Attr children are read; a value that is not a number throws NumberFormatException,
        // and an out-of-range day is accepted and later maps to "SAT".
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node elem = children.item(i);
            if (elem instanceof Element) {
                Element ele = (Element) elem;
                if ("Attr".equals(ele.getTagName())) {
                    String dayOfWeek = null;
                    if ((dayOfWeek = BaseUtils.getAttrValue(ele, "dayOfWeek")) != null) {
                        this.setDayOfWeek(Integer.parseInt(dayOfWeek));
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
        // Writes the number, not the day name, so the value read back matches what was set.
        writer.println("<Attr dayOfWeek=\"" + this.dayOfWeek + "\""
                + " hour=\"" + this.hour + "\"" + " minute=\"" + this.minute
                + "\"" + " second=\"" + this.second + "\" />");
    }
}
