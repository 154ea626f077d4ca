/*
 * Shared base for hyperlinks. Subclasses supply createURL, and createJSContent wraps that URL in
 * browser script. With no target frame the script navigates the current window; otherwise it opens
 * the URL with the frame name and window features. Target frame and features are kept here and
 * written by writeXML as optional XML elements, which subclasses call before writing their own
 * output.
 */
package com.fr.report.javaScript;

import com.fr.base.CodeUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

abstract public class AbstractHyperlink implements Hyperlink {

	private String targetFrame = "";
	private String features = "";

	/**
	 * 取得目标框架名称
	 *
	 * @return 目标框架名称
	 */
	public String getTargetFrame() {
		return this.targetFrame;
	}

	/**
	 * 创建JS内容
	 *
	 * @return js内容
	 */

	public String createJSContent(HttpServletRequest req, List rowPNameLists) {

		StringBuffer jsStr = new StringBuffer();
		String hl = createURL(req, rowPNameLists);

		// A null or whitespace-only frame name, such as "  ", counts as no target, so the page
		// itself navigates.
		if (this.targetFrame == null || this.targetFrame.trim().equals("")) {
			jsStr.append(" window.location = '"
					+ CodeUtils.javascriptEncode(hl) + "';");
		} else {

			// Each of the three arguments is escaped on its own, since each one lands inside a
			// single-quoted script string.
			jsStr.append("window.open('").append(
					CodeUtils.javascriptEncode(hl)).append("','").append(
					CodeUtils.javascriptEncode(getTargetFrame()))
					.append("','").append(
							CodeUtils.javascriptEncode(getFeatures()))
					.append("');");
		}
		return jsStr.toString();
	}

	/**
	 * 设置目标框架的名称
	 *
	 * @param frameName 目标框架名称
	 */
	public void setTargetFrame(String frameName) {
		this.targetFrame = frameName;
	}

	public String getFeatures() {
		return this.features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	/**
	 * 写入xml, 输出目标框架和特性
	 *
	 * @param writer
	 */
	public void writeXML(PrintWriter writer) {
		// Empty values and the literal text "null" in any letter case are not written, so an
		// instance that reads this output back keeps its empty default.
		if (getTargetFrame() != null && getTargetFrame().length() > 0 && !getTargetFrame().equalsIgnoreCase("null")) {
			writer.println("<TargetFrame><![CDATA[" + getTargetFrame()
					+ "]]></TargetFrame>");
		}

		if (getFeatures() != null && getFeatures().length() > 0 && !getFeatures().equalsIgnoreCase("null")) {
			writer.println("<Features><![CDATA[" + getFeatures()
					+ "]]></Features>");
		}

	}

	/**
	 * 读取xml, Hyperlink的父类中没有内容. do nothing
	 *
	 * @param fromEl
	 */
	public void readXML(org.w3c.dom.Element fromEl) {
	}

	public Object clone() throws CloneNotSupportedException {
		// return super.clone() is enough! We don't have deep or reference field.
		return super.clone();
	}

}
