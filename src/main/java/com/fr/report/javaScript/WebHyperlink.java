/*
 * Builds a link from a fixed URL plus query parameters, which the base class wraps in navigation
 * script; the request and list arguments are not used. Each parameter with a non-null value is
 * appended as name=value, optionally CJK-encoded and then URI-component encoded. XML holds the
 * URL, the parameters and the inherited frame and features, and clone copies each parameter.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 浏览器超级链接类
 *
 */
public class WebHyperlink extends AbstractHyperlink {

	private String url = "";
	private Parameter[] parameters = null;
	/**
	 * Defaults to true; when false, names and values get only URI component encoding.
	 */
	private boolean useCJK = true;

	public WebHyperlink() {
	}

	public WebHyperlink(String url) {
		this(url, "");
	}

	public WebHyperlink(String url, String targetFrame) {
		setURL(url);
		setTargetFrame(targetFrame);
	}

	/**
	 * 获取Web超级链接的URL的值
	 *
	 * @return Web超级链接的URL地址
	 */
	public String getURL() {
		return this.url;
	}

	/**
	 * 设置Web超级链接的URL地址
	 *
	 * @param url Web超级链接地址
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * 返回参数
	 *
	 * @return
	 */
	public Parameter[] getParameters() {
		return parameters;
	}

	/**
	 * 设置参数
	 *
	 * @param parameters
	 */
	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * 根据参数读取url
	 *
	 * @param req HttpServletRequest
	 * @param p   List
	 * @return String
	 */
	public String createURL(HttpServletRequest req, List p) {
		StringBuffer url = new StringBuffer();
		url.append(getURL());
		if (parameters != null && parameters.length > 0) {
			// appendAnd tracks whether the next pair needs a leading "&": "page.jsp" becomes
			// "page.jsp?a=1&b=2", while "page.jsp?x=0" becomes "page.jsp?x=0&a=1".
			boolean appendAnd = true;
			if (url.indexOf("?") == -1) {
				url.append("?");
				appendAnd = false;
			}

			for (int i = 0; i < parameters.length; i++) {
				Parameter parameter = parameters[i];
				// Parameters with a null value are skipped and do not change the separator; a "?"
				// is still added even if all of them are skipped, giving "page.jsp?".
				if (parameter.getValue() == null) {
					continue;
				}
				if (appendAnd) {
					url.append("&");
				}
				// The value text comes from valueToString rather than from the raw value.
				url.append(CodeUtils.encodeURIComponent(
						useCJK ? CodeUtils.cjkEncode(parameter.getName()) : parameter.getName()
				)).append("=").append(CodeUtils.encodeURIComponent(
						useCJK ? CodeUtils.cjkEncode(parameter.valueToString()) : parameter.valueToString()
				));

				appendAnd = true;
			}
		}
		return url.toString();
	}

	/**
	 * 是否使用CJK编码
	 *
	 * @return
	 */
	public boolean isUseCJK() {
		return useCJK;
	}

	/**
	 * 设置是否使用CJK编码
	 *
	 * @param useCJK
	 */
	public void setUseCJK(boolean useCJK) {
		this.useCJK = useCJK;
	}

	/**
	 * 读取xml
	 *
	 * @param fromEl xml元素
	 */
	public void readXML(org.w3c.dom.Element fromEl) {
		String temString = null;
		NodeList children = fromEl.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof org.w3c.dom.Element) {

				Element childElement = (Element) child;
				String child_name = childElement.getNodeName();

				// Unknown elements are ignored; a Parameters element replaces the whole array with
				// what ReportXMLUtils returns.
				if (child_name.equals("URL")) {
					if ((temString = BaseUtils.getElementValue(childElement)) != null) {
						this.setURL(temString);
					}
				} else if ("Parameters".equals(child_name)) {
					this.setParameters(ReportXMLUtils.readParameters(childElement));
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
		writer.println("<URL><![CDATA[" + getURL() + "]]></URL>");

		ReportXMLUtils.writeParameters(writer, getParameters());
	}

	public Object clone() throws CloneNotSupportedException {
		WebHyperlink cloned = (WebHyperlink) super.clone();
		Parameter[] model_paras = this.getParameters();
		if (model_paras != null) {
			Parameter[] cloned_paras = new Parameter[model_paras.length];
			for (int i = 0; i < cloned_paras.length; i++) {
				// Each parameter is cloned, so edits to the copy's values leave this link's
				// parameters unchanged.
				cloned_paras[i] = (Parameter) model_paras[i].clone();
			}
			cloned.setParameters(cloned_paras);
		}
		return cloned;
	}

}
