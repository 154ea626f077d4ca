/*
 * Keeps pairs of a parameter map and a saved template file name, stored by position in two
 * parallel lists, and finds the file whose parameters match a request. addMapTemplateFileName
 * appends one pair at a time. getTemplateFileName takes the parameter names from the first map and
 * compares each stored map against the request, in insertion order. readXML and writeXML turn the
 * lists into Map and TemplateFileName elements and back, relying on order of appearance to restore
 * the pairing.
 */
package com.fr.web.schedule.core;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.XMLFileReader;
import com.fr.base.core.XMLFileWriter;
import com.fr.base.core.util.ListMap;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.web.ReportletRequest;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 对立即执行保存生成报表的相关信息，在这里面保存其相关信息
 * <p/>
 * 与ScheduleRuntimeSavedInfo有些相似，但程序机制有些区别：
 * 定时调度是将当前的参数满足的所有记录保存到RuntimeSavedInfo中，
 * 当查看相应的参数满足的记录的时候，通过遍历将其中满足的情况返回回来。
 * <p/>
 * 而立即执行是每次执行的时候都是一次保存了一个满足的参数的记录的，因此这里需要维护一个Map表
 * 记录该Map中的内容也管理着查看的当时满足参数的库，每个Map的参数视为一个库，因此
 * 这里特地实现一个自定义的类，来管理这些内容，该类似这里面当执行一个新的程序，需要将其参数
 * 保存过来，当查看的时候，也是遍历其中的所有Map，看其中的参数是否吻合，来决定是否显示
 * <p/>
 * 独立实现该类，是因为当前的是类似数据库编程的。将查看时来自的参数类同比为SQL语句中的条件
 * 保存的内容里面的记录则如同数据库中的当前数据
 */
public class ViewScheduleSavedInfo implements Serializable, Cloneable, XMLable, XMLFileWriter, XMLFileReader {
    /**
     * Each entry is a Map from parameter name to value; entry i belongs to templateFileNameList
     * entry i.
     */
    private List mapList = new ArrayList();//保存着Map记录，记录着不同的参数
    private List templateFileNameList = new ArrayList();//保存与Map相对应的库中保存的内容


    public ViewScheduleSavedInfo() {

    }


    /**
     * 其存在如同在库保存初始化中将库和templateFileName组成的一个record加入库中，
     * 这里作为将一个存在的库分出来，所以每次保存一个新的记录的时候都加一个新的记录
     *
     * @param map              内部保存的库条件
     * @param templateFileName 内部的具体值
     */
    public void addMapTemplateFileName(Map map, String templateFileName) {
        // Both arguments are checked before either list is touched, so the two lists always grow
        // together and stay the same length.
        if (map == null || templateFileName == null) {
            return;
        }
        this.mapList.add(map);
        this.templateFileNameList.add(templateFileName);
    }


    /**
     * 看是否已经存在了要输入的保存的templateFileName了，这里因为保存的时候是同一个库
     * 所以这里的查看也就只按照templateFileName的列表了
     *
     * @param templateFileName 当前的模板文件名
     * @return 返回是否已存在
     */
    public boolean containTemplateFileName(String templateFileName) {
        return this.templateFileNameList.contains(templateFileName);
    }


    /**
     * 当前参数能匹配的的情况
     *
     * @param req 当前的request
     * @return 当前参数所能查找的文件
     */
    public String getTemplateFileName(ReportletRequest req) {
        // Only the first map's keys are compared, so a stored map with extra keys still matches
        // when those keys agree; with no maps the loop never runs and the empty string is
        // returned.
        String[] dataBaseName = getParameterNames();//匹配库名，就是对应着当前查询的参数名
        int size = this.mapList.size();
        for (int i = 0; i < size; i++) {
            Map map = (Map) this.mapList.get(i);
            boolean isEqualValue = true;
            for (int j = 0; j < dataBaseName.length; j++) {
                Object dbVal = map.get(dataBaseName[j]);
                Object rqstVal = req.getParameter(dataBaseName[j]);
                if (ComparatorUtils.equals(dbVal, rqstVal) == false) {
                    isEqualValue = false;
                    break;
                }
            }

            // The first matching index wins, so an earlier record with equal values hides later
            // ones; if the first map is empty, zero names are checked and index 0 always matches.
            if (isEqualValue == true) {
                return (String) this.templateFileNameList.get(i);
            }
        }
        // No match gives the empty string, not null.
        return "";
    }


    /**
     * 获取模板查看时保存的参数名，这里取第一条参数记录中的参数名
     * 因为保存时一个map的一个参数可能的作用一个数据库的字段的一条sql中的条件
     * 所以这里形象的进行了类比
     *
     * @return 返回参数名
     */
    public String[] getParameterNames() {
        java.util.List list = new java.util.ArrayList();
        int i = 0, size = this.mapList.size();

        // An if, not a loop: only index 0 is ever read.
        if (i < size) {
            Map map = (Map) this.mapList.get(i);
            Iterator itr = map.keySet().iterator();

            while (itr.hasNext()) {
                // Appending "" turns each key into its string form, so a non-string key is
                // compared by that text.
                list.add(itr.next() + "");
            }
        }
        String[] names = new String[list.size()];
        list.toArray(names);
        return names;
    }


    /**
     * 获取参数，由于这里是遍历Map中的来的，因此是Object[]
     *
     * @param parameterName 对应的参数名
     * @return 返回参数值
     */
    public Object[] getParameterValues(String parameterName) {
        List list = new ArrayList();
        int size = this.mapList.size();
        for (int i = 0; i < size; i++) {
            Map map = (Map) mapList.get(i);
            // One element per map, null where the map lacks the name, so the result length equals
            // the map count and index i lines up with the file name list.
            list.add(map.get(parameterName));
        }
        Object[] values = new Object[list.size()];
        list.toArray(values);
        return values;
    }

    /**
     * 从xml文件中将上一次保存的内容读取进来，构建在内存中，便于查询
     *
     * @param tagXML 当前记录的xml
     */
    public void readXML(Element tagXML) {
        NodeList childrenNodes = tagXML.getChildNodes();
        for (int i = 0; i < childrenNodes.getLength(); i++) {
            Node child = childrenNodes.item(i);
            if (child instanceof Element) {
                Element tag = (Element) child;
                String tagName = tag.getNodeName();
                if ("Map".equals(tagName)) {
                    Map map = new ListMap();
                    // The map is added before it is filled; readXML appends to the existing lists
                    // instead of replacing them, which is why readFileContent reads into a new
                    // instance.
                    mapList.add(map);
                    readMapXML(tag, map);
                } else if ("TemplateFileName".equals(tagName)) {
                    String fileName = BaseUtils.getElementValue(tag);
                    // A TemplateFileName with no value is skipped, which keeps nulls out of the
                    // list.
                    if (fileName != null) {
                        templateFileNameList.add(fileName);
                    }
                }
            }
        }
    }


    /**
     * 读取Map中保存的内容，从它的描述文件中重新获取，组成内存对象，便于读取查找
     *
     * @param tagXML 保存Map的xml节点
     * @param map    读取的内容放入的Map
     */
    public void readMapXML(Element tagXML, Map map) {
        NodeList childrenNodes = tagXML.getChildNodes();
        for (int i = 0; i < childrenNodes.getLength(); i++) {
            Node child = childrenNodes.item(i);
            if (child instanceof Element) {
                // Reassigning tagXML does not disturb the outer loop, which iterates the
                // childrenNodes list taken before it.
                tagXML = (Element) child;
                String tagName = tagXML.getNodeName();
                if ("MapKV".equals(tagName)) {//获取封装该内容值
                    Object key = null;
                    String name;
                    // A MapKV without a key attribute leaves key null, so all its values are
                    // dropped.
                    if ((name = BaseUtils.getAttrValue(tagXML, "key")) != null) {
                        key = name;
                    }
                    NodeList children = tagXML.getChildNodes();
                    for (int j = 0; j < children.getLength(); j++) {
                        child = children.item(j);
                        if (child instanceof Element) {
                            tagXML = (Element) child;
                            tagName = tagXML.getNodeName();
                            // Every O child under one MapKV is put under the same key, so with
                            // several the last one read wins.
                            if ("O".equals(tagName)) {
                                Object value = ReportXMLUtils.readObject(tagXML);
                                if (key != null) {
                                    map.put(key, value);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 写一个xml，写的时候，其中的name就是Map中的一个具体的属性，
     * value就是当前的值
     *
     * @param writer 当前的输出流
     */
    public void writeXML(PrintWriter writer) {
        for (int i = 0; i < this.mapList.size(); i++) {
            Map map = (Map) this.mapList.get(i);
            writer.println("<Map>");
            Iterator itr = map.keySet().iterator();
            while (itr.hasNext()) {
                Object key = itr.next();
                Object obj = map.get(key);
                // The key is escaped because it sits inside a double-quoted attribute; the value
                // goes through ReportXMLUtils.writeObject, and readMapXML reads it back with
                // ReportXMLUtils.readObject.
                writer.println("<MapKV key=\"" + escapeAttribute(String.valueOf(key)) + "\">");
                ReportXMLUtils.writeObject(writer, obj);
                writer.println("</MapKV>");
            }
            writer.println("</Map>");
        }

        // All maps are written first and then all file names; readXML restores the pairing only
        // from the order of each kind of element.
        for (int i = 0; i < this.templateFileNameList.size(); i++) {
            String templateFileName = (String) this.templateFileNameList.get(i);
            writer.println("<TemplateFileName>");
            // The name is wrapped in CDATA so characters like & and < need no escaping.
            writer.println("<![CDATA[" + templateFileName + "]]>");
            writer.println("</TemplateFileName>");
        }
    }

    /**
     * 转义xml属性值中的特殊字符
     */
    private static String escapeAttribute(String value) {
        // Example: the key a"b&c becomes a&quot;b&amp;c; an apostrophe passes through unchanged,
        // since the attribute is delimited by double quotes.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public Object readFileContent(Element element) {
        // A fresh instance is filled and returned, so this object's own lists are left unchanged.
        ViewScheduleSavedInfo vScheduleInfo = new ViewScheduleSavedInfo();
        vScheduleInfo.readXML(element);
        return vScheduleInfo;
    }

    public void writeFileContent(PrintWriter writer) {
        // The outer element wraps the Map and TemplateFileName elements that writeXML emits.
        writer.println("<ViewScheduleSavedInfo>");
        writeXML(writer);
        writer.println("</ViewScheduleSavedInfo>");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The lists are copied so the clone can gain or lose records on its own, but the Map
        // objects inside are shared, so changing one stored map's entries shows in both.
        ViewScheduleSavedInfo cloned = (ViewScheduleSavedInfo) super.clone();
        cloned.mapList = new ArrayList(this.mapList);
        cloned.templateFileNameList = new ArrayList(this.templateFileNameList);
        return cloned;
    }

}
