/*
 * Date cell editor definition holding a date format pattern, "yyyy-MM-dd" unless changed. The
 * pattern is saved as the format attribute of an <Attribute> child, after the superclass's XML.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 日期编辑。
 */
public class DateCellEditorDef extends AbstractCellEditorDef {

	private String formatText = "yyyy-MM-dd";// 日期格式

	/**
	 * 读取XML
	 */
	public void readXML(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element child = (Element) node;
				String name = child.getNodeName();
				String tempo;
				if (name.equals("Attribute")) {
					// A missing format attribute keeps the current pattern, so a subclass keeps
					// its constructor default.
					if ((tempo = BaseUtils.getAttrValue(child, "format")) != null) {
						setFormatText(tempo);
					}
				}else if ("Attributes".equals(name)) {
					super.readXML(element);
				} 
			}
		}

	}

	/**
	 * 写入XML
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);		// 写super类
		// The pattern is always written, passed through xmlAttrEncode because it sits inside a
		// quoted attribute.
		writer.println("<Attribute format=\"" + BaseXMLUtils.xmlAttrEncode(getFormatText()) + "\" />");
	}

	/**
	 * 得到日期格式
	 * @return 日期格式
	 */
	public String getFormatText() {
		return formatText;
	}

	/**
	 * 设置日期格式
	 * @param format 日期格式
	 */
	public void setFormatText(String format) {
		this.formatText = format;
	}

}
