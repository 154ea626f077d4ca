/*
 * Runs user-written script. createJSContent first emits an import call for each listed script
 * file, then rebuilds the content from its parsed pieces, replacing each parameter placeholder
 * with that parameter's current value. The content is parsed lazily on the first getParameters
 * call, which fills both the parameter array and the list of raw pieces; later calls reuse that
 * result. XML holds the import list and the content text.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JavaScriptImpl implements JavaScript {

	/**
	 * Script paths to import; each may contain "#(servletURL)", which is replaced by the request's
	 * servlet address when script is generated.
	 */
	private List jsImportList = new ArrayList();

	private String content;

	private Parameter[] parameters = null;

	/**
	 * Pieces of the content in order, both literal text and "[?name?]" placeholders; only
	 * getParameters fills this list.
	 */
	private List rawList = new ArrayList();

	/**
	 * 通过参数表创建用户自定义的参数JS
	 *
	 * @param req
	 * @param p
	 * @return
	 */
	public String createJSContent(HttpServletRequest req, List p) {
		StringBuffer jsStr = new StringBuffer();
		for (int i = 0; i < jsImportList.size(); i++) {
			String jsp = (String) jsImportList.get(i);
			jsp = Utils.replaceAllString(jsp, "#(servletURL)", WebUtils.createHttpURL(req));
			jsStr.append("FR.$import('").append(jsp)
					.append("'").append(", 'js'); ");
		}

		Map map = new HashMap();
		// Calling getParameters here must come before the loop over rawList, because that call is
		// what parses the content and fills the list. If two parameters share a name, the later
		// one overwrites the earlier one in the map.
		for (int m = 0; m < this.getParameters().length; m++) {
			map.put(parameters[m].getName(), parameters[m].getValue());
		}

		for (int i = 0; i < rawList.size(); i++) {
			String temp = (String) rawList.get(i);
			if (temp.startsWith("[?") && temp.endsWith("?]")) {
				// The key runs from after the "[?" marker up to, but not including, the closing
				// "?]". For "[?a?]" the key is "a".
				Object obj = map.get(temp.substring(
						temp.indexOf("[?") + 2, temp.length() - 2));
				// A placeholder whose name is not among the parameters, or whose value is null,
				// adds nothing to the output.
				if (obj != null) {
					jsStr.append(obj.toString());
				} else {
					jsStr.append("");
				}
			} else {
				jsStr.append(temp.toString());

			}

		}
		return jsStr.toString();
	}

	public Parameter[] getParameters() {
		if (parameters == null) {
			// Cleared so the list holds only the pieces produced by this parse.
			rawList.clear();
			parameters = ParameterHelper.analyzeParametersFromQuery(this.getContent(),
					rawList, 7);
		}
		return parameters;
	}

	/**
	 * 得到导入JS的个数
	 *
	 * @return
	 */
	public int getImportListSize() {
		return jsImportList.size();
	}

	/**
	 * 获取导入的js
	 *
	 * @return
	 */
	public String getJSImport(int index) {
		return (String) jsImportList.get(index);
	}

	/**
	 * 添加导入的JS
	 *
	 * @param jsImp
	 */
	public void addJSImort(String jsImp) {
		jsImportList.add(jsImp);
	}

	/**
	 * 获取js内容
	 *
	 * @return
	 */
	public String getContent() {
		return this.content;
	}

	/**
	 * 设置js内容
	 *
	 * @param content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 读取xml
	 *
	 * @param fromEl
	 */
	public void readXML(org.w3c.dom.Element fromEl) {
		// Only the import list is reset here; the content keeps its previous value when no Content
		// child is present.
		this.jsImportList.clear();
		String temString = null;
		NodeList children = fromEl.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof org.w3c.dom.Element) {
				Element childElement = (Element) child;
				String child_name = childElement.getNodeName();
				if ("JSImportList".equals(child_name)) {
					readImportList(childElement);
				} else if ("Content".equals(child_name)) {
					if ((temString = BaseUtils.getElementValue(childElement)) != null) {
						this.setContent(temString);
					}
				}
			}
		}
	}

	/*
	 * 读取导入的js列表
	 */
	private void readImportList(org.w3c.dom.Element fromEl) {
		String temString = null;
		NodeList children = fromEl.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof org.w3c.dom.Element) {
				Element childElement = (Element) child;
				String child_name = childElement.getNodeName();
				if ("JSImport".equals(child_name)) {
					if ((temString = BaseUtils.getElementValue(childElement)) != null) {
						this.jsImportList.add(temString);
					}
				}
			}
		}
	}

	/**
	 * 往xml中写
	 *
	 * @param writer
	 */
	public void writeXML(PrintWriter writer) {
		// The import list element is always written, even when it is empty, and the content is
		// written after it.
		writer.println("<" + "JSImportList" + ">");
		for (int j = 0; j < this.jsImportList.size(); j++) {
			writer.println("<" + "JSImport" + "><![CDATA["
					+ getJSImport(j) + "]]></" + "JSImport" + ">");
		}

		writer.println("</" + "JSImportList" + ">");
		writer.println("<" + "Content" + "><![CDATA["
				+ getContent() + "]]></" + "Content" + ">");
	}

	/**
	 * The import list and parsed pieces are copied; parsed parameters are shared with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		JavaScriptImpl cloned = (JavaScriptImpl) super.clone();
		cloned.jsImportList = new ArrayList(this.jsImportList);
		cloned.rawList = new ArrayList(this.rawList);
		return cloned;
	}

}
