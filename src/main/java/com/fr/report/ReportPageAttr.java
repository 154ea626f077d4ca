/*
 * Holds the four repeated ranges of a report page (header rows, footer rows, header columns and
 * footer columns), each kept as a from/to pair in its own FT object that starts at (-1, -1). The
 * getters and setters read and change those objects in place. readXML fills them from HR, FR, HC
 * and FC child elements, and writeXML writes them back in the same form. clone deep-copies the
 * four objects, so a copy can be edited without touching the original.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.core.FT;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 报表页面的重复标题行、结尾行、标题列、结尾列的信息
 */
public class ReportPageAttr implements Serializable, Cloneable  {

	/**
	 * Fixed so that serialized forms stay compatible while the class keeps these fields.
	 */
	private static final long serialVersionUID = -4674402126987186258L;

	//重复标题行的信息
	private   FT  repeatHeaderRowFT = new FT(-1, -1);

    //重复结尾行的信息
    private   FT  repeatFooterRowFT = new FT(-1, -1);

    //重复标题列的信息
    private   FT  repeatHeaderColumnFT = new FT(-1, -1);

    //重复结尾列的信息
    private   FT  repeatFooterColumnFT = new FT(-1, -1);

    /**
     * 得到重复标题行开始的序号
     */
    public int getRepeatHeaderRowFrom(){
        // Returns -1 until a value is set or read from XML, because every range starts as FT(-1,
        // -1).
        return repeatHeaderRowFT.getFrom();
    }

    /**
     * 设置重复标题行开始的序号
     */
    public void setRepeatHeaderRowFrom(int from){
        // Changes the FT object in place instead of replacing it, so any object sharing this FT
        // sees the change; clone copies each FT for this reason.
        repeatHeaderRowFT.setFrom(from);
    }

    /**
     * 得到重复标题行结束的序号
     */
    public int getRepeatHeaderRowTo(){
        return repeatHeaderRowFT.getTo();
    }

    /**
     * 设置重复标题行结束的序号
     */
    public void setRepeatHeaderRowTo(int to){
        repeatHeaderRowFT.setTo(to);
    }

    /**
     * 得到重复结尾行开始的序号
     */
    public int getRepeatFooterRowFrom(){
        return repeatFooterRowFT.getFrom();
    }

    /**
     * 设置重复结尾行开始的序号
     */
    public void setRepeatFooterRowFrom(int from){
        repeatFooterRowFT.setFrom(from);
    }

    /**
     * 得到重复结尾行结束的序号
     */
    public int getRepeatFooterRowTo(){
        return repeatFooterRowFT.getTo();
    }

    /**
     * 设置重复结尾行结束的序号
     */
    public void setRepeatFooterRowTo(int to){
        repeatFooterRowFT.setTo(to);
    }

    /**
     * 得到重复标题列开始的序号
     */
    public int getRepeatHeaderColumnFrom(){
        // Column ranges work the same way as row ranges; only the element names used in XML differ
        // (HC and FC instead of HR and FR).
        return repeatHeaderColumnFT.getFrom();
    }

    /**
     * 设置重复标题列开始的序号
     */
    public void setRepeatHeaderColumnFrom(int from){
        repeatHeaderColumnFT.setFrom(from);
    }

    /**
     * 得到重复标题列结束的序号
     */
    public int getRepeatHeaderColumnTo(){
        return repeatHeaderColumnFT.getTo();
    }

    /**
     * 设置重复标题列结束的序号
     */
    public void setRepeatHeaderColumnTo(int to){
        repeatHeaderColumnFT.setTo(to);
    }


    /**
     * 得到重复结尾列开始的序号
     */
    public int getRepeatFooterColumnFrom(){
        return repeatFooterColumnFT.getFrom();
    }

    /**
     * 设置重复结尾列开始的序号
     */
    public void setRepeatFooterColumnFrom(int from){
        repeatFooterColumnFT.setFrom(from);
    }

    /**
     * 得到重复结尾列结束的序号
     */
    public int getRepeatFooterColumnTo(){
        return repeatFooterColumnFT.getTo();
    }

    /**
     * 设置重复结尾列结束的序号
     */
    public void setRepeatFooterColumnTo(int to){
        repeatFooterColumnFT.setTo(to);
    }

    /**
     * 读取XML
     * @param element - XML元素
     */
    public void readXML(Element element) {
        // Walks the direct children only and checks each one by name, so the order of HR, FR, HC
        // and FC does not matter. If a name appears twice, the later element overwrites the
        // earlier values.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Skips text, whitespace and comment nodes between elements; unknown element names
            // fall through every branch and are ignored.
            if ((node instanceof Element)) {
                Element element2 = (Element) node;
                String elementName = element2.getNodeName();

                if("HR".equals(elementName)){
                    String value;
                    // An attribute that getAttrValue does not return leaves the current value as
                    // it is (-1 on a new object). A value that is not an integer makes
                    // Integer.parseInt throw NumberFormatException and stops the read part-way
                    // through.
                    if ((value = BaseUtils.getAttrValue(element2, "F")) != null) {
                        this.setRepeatHeaderRowFrom(Integer.parseInt(value));
                    }
                    if ((value = BaseUtils.getAttrValue(element2, "T")) != null) {
                        this.setRepeatHeaderRowTo(Integer.parseInt(value));
                    }
                } else if("FR".equals(elementName)){
                    String value;
                    if ((value = BaseUtils.getAttrValue(element2, "F")) != null) {
                        this.setRepeatFooterRowFrom(Integer.parseInt(value));
                    }
                    if ((value = BaseUtils.getAttrValue(element2, "T")) != null) {
                        this.setRepeatFooterRowTo(Integer.parseInt(value));
                    }
                } else if("HC".equals(elementName)){
                    String value;
                    if ((value = BaseUtils.getAttrValue(element2, "F")) != null) {
                        this.setRepeatHeaderColumnFrom(Integer.parseInt(value));
                    }
                    if ((value = BaseUtils.getAttrValue(element2, "T")) != null) {
                        this.setRepeatHeaderColumnTo(Integer.parseInt(value));
                    }
                } else if("FC".equals(elementName)){
                    String value;
                    if ((value = BaseUtils.getAttrValue(element2, "F")) != null) {
                        this.setRepeatFooterColumnFrom(Integer.parseInt(value));
                    }
                    if ((value = BaseUtils.getAttrValue(element2, "T")) != null) {
                        this.setRepeatFooterColumnTo(Integer.parseInt(value));
                    }
                }
            }
        }
    }

    /**
     * 输出XML数据流.
     * 重复标题行、结尾行、标题列、结尾列分别写为HR、FR、HC、FC元素,
     * F、T属性为开始和结束的序号,小于0的序号不写出,没有属性的元素也不写出.
     * @param writer XML流.
     */
    public void writeXML(PrintWriter writer) {
        // Builds the attributes first, so the element is only written when at least one attribute
        // exists. For example, header rows 0 to 2 give <HR F="0" T="2" />, from -1 to 3 gives <HR
        // T="3" />, and -1 to -1 writes nothing.
        StringBuffer stringBuffer = new StringBuffer();
        if (repeatHeaderRowFT.getFrom() >= 0) {
            stringBuffer.append(" F=\"").append(repeatHeaderRowFT.getFrom()).append("\"");
        }
        if (repeatHeaderRowFT.getTo() >= 0) {
            stringBuffer.append(" T=\"").append(repeatHeaderRowFT.getTo()).append("\"");
        }
        // When nothing is written here, a later readXML keeps the defaults, so an unset range
        // survives a write and read cycle as -1.
        if (stringBuffer.length() > 0) {
            writer.write(new StringBuffer().append("<HR").append(
                (Object) stringBuffer).append(" />").toString());
        }
        // A fresh buffer for each range keeps one element's attributes out of the next element.
        stringBuffer = new StringBuffer();
        if (repeatFooterRowFT.getFrom() >= 0) {
            stringBuffer.append(" F=\"").append(repeatFooterRowFT.getFrom()).append("\"");
        }
        if (repeatFooterRowFT.getTo() >= 0) {
            stringBuffer.append(" T=\"").append(repeatFooterRowFT.getTo()).append("\"");
        }
        if (stringBuffer.length() > 0) {
            writer.write(new StringBuffer().append("<FR").append(
                (Object) stringBuffer).append(" />").toString());
        }
        stringBuffer = new StringBuffer();
        if (repeatHeaderColumnFT.getFrom() >= 0) {
            stringBuffer.append(" F=\"").append(repeatHeaderColumnFT.getFrom()).append("\"");
        }
        if (repeatHeaderColumnFT.getTo() >= 0) {
            stringBuffer.append(" T=\"").append(repeatHeaderColumnFT.getTo()).append("\"");
        }
        if (stringBuffer.length() > 0) {
            writer.write(new StringBuffer().append("<HC").append(
                (Object) stringBuffer).append(" />").toString());
        }
        stringBuffer = new StringBuffer();
        if (repeatFooterColumnFT.getFrom() >= 0) {
            stringBuffer.append(" F=\"").append(repeatFooterColumnFT.getFrom()).append("\"");
        }
        if (repeatFooterColumnFT.getTo() >= 0) {
            stringBuffer.append(" T=\"").append(repeatFooterColumnFT.getTo()).append("\"");
        }
        if (stringBuffer.length() > 0) {
            writer.write(new StringBuffer().append("<FC").append(
                (Object) stringBuffer).append(" />").toString());
        }
    }

	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException{

		// super.clone copies only the field references, so both objects would still share the same
		// four FT objects at this point.
		ReportPageAttr rpa = (ReportPageAttr)super.clone();
		// Replacing each reference with a cloned FT means a setter on the copy no longer changes
		// the original's ranges, and the reverse also holds.
		rpa.repeatHeaderRowFT = (FT)this.repeatHeaderRowFT.clone();
		rpa.repeatFooterRowFT = (FT)this.repeatFooterRowFT.clone();
		rpa.repeatHeaderColumnFT = (FT)this.repeatHeaderColumnFT.clone();
		rpa.repeatFooterColumnFT = (FT)this.repeatFooterColumnFT.clone();
		return rpa;
	}

}
