/*
 * Pairs a display label with a Condition, forming one named group. writeXML emits a Display
 * element and then lets DataXMLUtils write the condition. readXML accepts either a Condition
 * element or the older List form, which DataXMLUtils converts into a single condition. clone
 * copies the condition too, so the two objects do not share it.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 条件组.
 * <p/>
 * 条件组的显示名字和条件对象.
 */
public class ConditionGroup implements XMLable {

    /**
     * 显示名字.
     */
    private String display;

    /**
     * 条件.
     */
    private Condition condition;

    /**
     * 构造函数.
     */
    public ConditionGroup() {

    }

    /**
     * 构造函数.
     *
     * @param display 显示名字.
     * @param cond    条件.
     */
    public ConditionGroup(String display, Condition cond) {
        this.display = display;
        this.condition = cond;
    }

    /**
     * 获取显示名字.
     *
     * @return 显示名字.
     */
    public String getDisplay() {
        return display;
    }

    /**
     * 设置显示名字.
     *
     * @param display 显示名字.
     */
    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * 获取条件.
     *
     * @return 条件对象.
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * 设置条件.
     *
     * @param condition 条件对象.
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 读取XML.
     *
     * @param reader 解析XML文件.
     */
    public void readXML(Element reader) {
        // Only recognised child tags change fields; other elements are skipped, and fields with no
        // matching tag keep their current values.
        NodeList list = reader.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node instanceof Element) {
                Element ele = (Element) node;
                String tag = ele.getNodeName();
                if ("Display".equals(tag)) {
                    String text = BaseUtils.getElementValue(ele);
                    // Null text leaves the display unchanged.
                    if (text != null) {
                        this.setDisplay(text);
                    }
                } else if ("Condition".equals(tag)) {
                    // If both a Condition and a List element appear, the one later in the document
                    // wins.
                    this.condition = DataXMLUtils.readXMLCondition(ele);
                } else if (tag.equals("List")) {
                    this.condition = DataXMLUtils.readOldLineJionConditionListToLiteCondition(ele);
                }
            }
        }
    }

    /**
     * 写入XML.
     *
     * @param writer 写入XML.
     */
    public void writeXML(PrintWriter writer) {
        // A null display is omitted, so reading back leaves display null.
        if (display != null) {
            writer.print("<Display><![CDATA[" + display + "]]></Display>");
        }
        // The condition is handed to DataXMLUtils even when it is null.
        DataXMLUtils.writeXMLCondition(writer, condition);
    }

    /**
     * 克隆操作.
     *
     * @return 克隆后的对象.
     * @throws CloneNotSupportedException 不支持克隆操作.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy; the condition is then replaced with its own clone so
        // edits to the copy don't reach this object.
        ConditionGroup gp = (ConditionGroup) super.clone();
        if (this.condition != null) {
            gp.setCondition((Condition) this.condition.clone());
        }
        return gp;
    }
}
