/*
 * Turns an e-mail address into a mailto link, which the base class wraps in navigation script. The
 * address is read from and written to XML next to the inherited frame and features. writeXML
 * writes the base elements first and then the Email element, and readXML accepts these children in
 * any order.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EmailHyperlink extends AbstractHyperlink {

	private String email = "";

	/**
	 * 由Email字符串构造链接
	 *
	 * @param email Email的名称
	 */
	public EmailHyperlink(String email) {
		// The one-argument form leaves the target frame empty, so the generated script changes the
		// current window's location.
		this(email, "");
	}

	/**
	 * 由Email的地址生成链接
	 *
	 * @param email       Email地址
	 * @param targetFrame 目标框架名称
	 */
	public EmailHyperlink(String email, String targetFrame) {
		setEmail(email);
		setTargetFrame(targetFrame);
	}

	public EmailHyperlink() {
	}


	/**
	 * 取得Email的地址
	 *
	 * @return Sring Email的地址
	 */
	public String getEmail() {
		return this.email;
	}

	/**
	 * 设置Email超级链接的地址
	 *
	 * @param email Email地址
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 读取超链的目标url
	 *
	 * @return String
	 */
	public String createURL(HttpServletRequest req, List p) {
		//FIXME 如果email中包含中文的处理
		//先用toLowerCase转成小写来判断是否已经有这个前缀了
		if (getEmail().toLowerCase().startsWith("mailto:")) {
			// The prefix check ignores case, so "MAILTO:name@host" is kept as it is, while
			// "name@host" becomes "mailto:name@host".
			return getEmail();
		} else {
			return "mailto:" + getEmail();
		}
	}

	/**
	 * 读取xml
	 *
	 * @param fromEl
	 */
	public void readXML(org.w3c.dom.Element fromEl) {
		String temString = null;
		NodeList children = fromEl.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element childElement = (Element) child;
				String child_name = childElement.getNodeName();
				// Unknown child elements are skipped, and an element whose value comes back null
				// leaves the current field unchanged.
				if (child_name.equals("Email")) {
					if ((temString = BaseUtils.getElementValue(childElement)) != null) {
						this.setEmail(temString);
					}
				} else if (child_name.equals("TargetFrame")) {
					if ((temString = BaseUtils.getElementValue(childElement)) != null) {
						this.setTargetFrame(temString);
					}

				} else if (child_name.equals("Features")) {
					if ((temString = BaseUtils.getElementValue(childElement)) != null) {
						this.setFeatures(temString);
					}

				}
			}
		}
	}

	/**
	 * 写入xml
	 *
	 * @param writer
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);

		writer.println("<Email><![CDATA[" + getEmail() + "]]></Email>");

	}

}
