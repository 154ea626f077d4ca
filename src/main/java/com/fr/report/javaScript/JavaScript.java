package com.fr.report.javaScript;

import com.fr.base.FCloneable;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Script action produced per request and per row, and stored as XML. Implementations must
 * round-trip through writeXML and readXML.
 */
public interface JavaScript extends java.io.Serializable, FCloneable {

	/**
	 * 根据请求以及单元格所在的行动态生成js
	 *
	 * @param request HttpServletRequest
	 * @param p       List
	 * @return String
	 */
	public String createJSContent(HttpServletRequest request, List p);

	/**
	 * 读取xml
	 *
	 * @param element Element
	 */
	public void readXML(org.w3c.dom.Element element);

	/**
	 * 将对象输出为xml
	 *
	 * @param writer PrintWriter
	 */
	public void writeXML(PrintWriter writer);

}
