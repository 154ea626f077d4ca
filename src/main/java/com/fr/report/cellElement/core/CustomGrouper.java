/*
 * Splits filtered row indices into groups by testing each row against each ConditionGroup's
 * condition, one row at a time. more decides whether a row may land in several groups or stops at
 * the first match. force keeps empty condition groups. Rows matching nothing are handled by other:
 * they are gathered into one group labelled odisplay, dropped, or regrouped by FunctionGrouper on
 * the same column. The settings and groups round-trip through Attr and ConditionListGroup XML
 * elements.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.condition.Condition;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 使用自定义条件来将数据进行分组
 *
 *
 */
public class CustomGrouper extends RecordGrouper {

    /**
     * 其它相关常量.
     */
    public static final int TOGETHER = 0;
    /**
     * Values for other: TOGETHER is a single trailing group, DISCARD drops unmatched rows, LEAVE
     * regroups them normally.
     */
    public static final int DISCARD = 1;
    public static final int LEAVE = 2;

    /**
     * 是否发出空的分组.
     */
    private boolean force = false;
    /**
     * While null, group returns no groups.
     */
    private ConditionGroup[] conditionGroups;
    /**
     * 多条件分组判断，默认不是排斥的.
     */
    private boolean more = true;
    /**
     * "其它"部分的处理方式.
     * 分为：
     * 0、在表格数据的最后做一个单独分组；
     * 1、抛弃；
     * 2、保留默认分组条件。
     *
     */
    private int other = 0;

    /**
     * The default label is localized; writeXML compares the label against the literal "Others".
     */
    private String odisplay = Inter.getLocText("Other");


    /**
     * 是否强制展开分组.
     */
    public boolean isForce() {
        return this.force;
    }

    /**
     * 设置强制展开分组.
     */
    public void setForce(boolean force) {
        this.force = force;
    }

    /**
     * 多条件是否可同时满足（非排斥）
     */
    public boolean isMore() {
        return more;
    }

    /**
     * 设置多条件是否可同时满足（非排斥）
     */
    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * 获取条件分组数组
     */
    public ConditionGroup[] getConditionGroups() {
        return this.conditionGroups;
    }

    public void setConditionGroups(ConditionGroup[] conditionGroups) {
        this.conditionGroups = conditionGroups;
    }

    /**
     * 获取其它分组的类型.
     *
     * @return 分组类型.
     */
    public int getOther() {
        return this.other;
    }

    /**
     * 设置其它分组的类型
     */
    public void setOther(int other) {
        this.other = other;
    }

    public String getOdisplay() {
        return odisplay;
    }

    public void setOdisplay(String odisplay) {
        this.odisplay = odisplay;
    }

    /**
     * 对于指定的数据进行分组.
     *
     * @param rs       给定数据源.
     * @param column   分组数据的列
     * @param filted   分组筛选出来的数据的行.
     * @param cal      需要计算的计算器.
     * @return 返回分组后的结果
     */
    public Group[] group(TableData rs, int column, int[] filted, Calculator cal) {
        // filted must not be null. Null groups, a negative column or no rows all give an empty
        // array.
        if (conditionGroups == null || column < 0 || filted.length == 0) {
            return new Group[0];
        }
        Object[] displays = new Object[conditionGroups.length];
        IntList[] lists = new IntList[conditionGroups.length];
        for (int i = 0; i < conditionGroups.length; i++) {
            displays[i] = conditionGroups[i].getDisplay();
            lists[i] = new IntList();
        }

        IntList other = new IntList();
        List otherData = new ArrayList();

        for (int i = 0; i < filted.length; i++) {
            int fi = filted[i];
            boolean dispatched = false;
            for (int j = 0; j < conditionGroups.length; j++) {
                Condition cond = conditionGroups[j].getCondition();
                // The condition is run on a one-row array; a non-empty result means this row
                // passes. Each group's condition must be non-null.
                int matched[] = cond.evalTableData(rs, new int[]{fi}, cal);
                if (matched.length > 0) {
                    lists[j].add(fi);
                    dispatched = true;
                    if (!more) {
                        // 条件排它时，第一个满足后就不再往下判断
                        break;
                    }
                }
            }
            // Rows that no condition claimed are collected for the "other" handling below.
            if (!dispatched) {
                try {
                    otherData.add(rs.getValueAt(fi, column));
                } catch (TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    otherData.add(Primitive.NULL);
                }
                other.add(fi);
            }
        }

        List result = new ArrayList();
        for (int i = 0, len = lists.length; i < len; i++) {
            IntList list = lists[i];
            // 如果不展开空分组， 则去掉这一组.
            if (!force && list.size() == 0) {
                continue;
            }
            // Groups keep the order of conditionGroups. For example, with rows 3, 5 and 8, A
            // matching 3 and 5, and B matching 5: with more true this gives A[3,5], B[5] and other
            // [8]. With more false, B stays empty and is dropped unless force is set.
            result.add(new Group(displays[i], list.toArray()));
        }
        // Nothing is added for DISCARD or when every row matched; a value other than 0, 1 or 2
        // reaches default and also adds nothing.
        if (this.other != DISCARD && other.size() > 0) {
            switch (this.other) {
                case TOGETHER:
                    result.add(new Group(odisplay, other.toArray()));
                    break;
                case LEAVE:
                    // 其它不合条件的也用普通分组.
                    Group[] groups = new FunctionGrouper().group(rs, column, other.toArray(), cal);
                    // The regrouped rows come after all condition groups, in FunctionGrouper's
                    // order.
                    for (Group group : groups) {
                        result.add(group);
                    }
                    break;
                default:
                    break;
            }
        }
        return (Group[]) result.toArray(new Group[result.size()]);
    }

    /**
     * 读取XML.
     *
     * @param reader 解析XML文件.
     */
    public void readXML(Element reader) {
        List list = new ArrayList();
        NodeList children = reader.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element ele = (Element) child;
                String name = ele.getNodeName();
                if ("Attr".equals(name)) {
                    String ret = BaseUtils.getAttrValue(ele, "other");
                    if (ret != null) {
                        // A non-numeric value makes Integer.parseInt throw NumberFormatException.
                        this.setOther(Integer.parseInt(ret));
                    }
                    ret = BaseUtils.getAttrValue(ele, "odisplay");
                    if (ret != null) {
                        this.setOdisplay(ret);
                    }
                    ret = BaseUtils.getAttrValue(ele, "force");
                    if (ret != null) {
                        this.setForce(Boolean.valueOf(ret).booleanValue());
                    }
                    ret = BaseUtils.getAttrValue(ele, "more");
                    if (ret != null) {
                        this.setMore(Boolean.valueOf(ret).booleanValue());
                    }
                } else if ("ConditionListGroup".equals(name)) {
                    ConditionGroup one = new ConditionGroup();
                    one.readXML(ele);
                    list.add(one);
                }
            }
        }
        // conditionGroups is always replaced, with an empty array when there are no
        // ConditionListGroup elements, so it is non-null after reading.
        this.setConditionGroups((ConditionGroup[]) list.toArray(new ConditionGroup[list.size()]));
    }

    /**
     * 写入XML.
     *
     * @param writer 写入XML.
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<Attr");
        // other
        writer.print(" other=\"" + this.other + "\"");
        // The label is written only for TOGETHER and when it differs from "Others"; otherwise
        // reading keeps the field's localized default.
        if (this.other == TOGETHER && !this.odisplay.equals("Others")) {
            writer.print(" odisplay=\"" + BaseXMLUtils.xmlAttrEncode(this.odisplay) + "\"");
        }
        // force
        if (this.force) {
            writer.print(" force=\"" + this.force + "\"");
        }
        if (!this.more) {
            writer.print(" more=\"" + this.more + "\"");
        }
        writer.print(" />");


        // Each group is wrapped in ConditionListGroup, the tag readXML looks for.
        for (int i = 0; i < this.conditionGroups.length; i++) {
            writer.println("<ConditionListGroup>");
            conditionGroups[i].writeXML(writer);
            writer.println("</ConditionListGroup>");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the array, so a new array is built with each group cloned (null
        // entries stay null); this keeps later edits to the copy from reaching this grouper.
        CustomGrouper cloned = (CustomGrouper) super.clone();
        if (this.conditionGroups != null) {
            ConditionGroup[] groups = new ConditionGroup[this.conditionGroups.length];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = this.conditionGroups[i] == null ? null : (ConditionGroup) this.conditionGroups[i].clone();
            }
            cloned.conditionGroups = groups;
        }
        return cloned;
    }
}
