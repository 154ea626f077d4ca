/*
 * Builds a link that reopens the current servlet address with a report template path and query
 * parameters, which the base class wraps in navigation script. Parameters come first from this
 * link's own array, with formula values replaced by their results. When extendParameters is set,
 * the parameter arrays passed in the list argument follow, with reserved names skipped. Names and
 * values are CJK-encoded and then URI-component encoded.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 指向报表模板的超级链接
 *
 */
public class ReportletHyperlink extends AbstractHyperlink {

	private String reportPath = "";

	private Parameter[] parameters = null;

	/**
	 * When true, createURL also appends the parameters passed in by the caller, not only this
	 * link's own ones.
	 */
	private boolean extendParameters = false;

	public ReportletHyperlink(String reportPath) {
		this(reportPath, "");
	}

	public ReportletHyperlink(String reportPath, String targetFrame) {
		setReportletPath(reportPath);
		setTargetFrame(targetFrame);
	}

	public ReportletHyperlink() {
	}

	/**
	 * 获取报表模板的路径名，相对路径
	 *
	 * @return 报表模板的名称
	 */
	public String getReportletPath() {
		return this.reportPath;
	}

	public void setReportletPath(String reportPath) {
		this.reportPath = reportPath;
	}

	/**
	 * 报表执行时候的参数
	 *
	 * @return
	 */
	public Parameter[] getParameters() {
		return parameters;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * 从参数中继承参数
	 *
	 * @return
	 */
	public boolean isExtendParameters() {
		return extendParameters;
	}

	public void setExtendParameters(boolean extendParameters) {
		this.extendParameters = extendParameters;
	}

	public String createURL(HttpServletRequest req, List p) {
		StringBuffer url = new StringBuffer();
		url.append(req.getScheme());
		url.append("://");
		url.append(req.getServerName());
		url.append(":");
		url.append(req.getServerPort());
		url.append(req.getRequestURI());

		url.append("?reportlet=").append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(this.getReportletPath())));

		if (this.parameters != null) {
			for (int i = 0; i < this.parameters.length; i++) {
				Parameter parameter = this.parameters[i];

				// A parameter whose value is null is still written, as "name=" with an empty
				// value.
				String value = "";
				Object valueObj = parameter.getValue();
				if (valueObj != null) {
					if (valueObj instanceof Formula) {
						valueObj = ((Formula) valueObj).getResult();
					}

					// A formula that evaluates to null drops the parameter entirely, unlike a
					// plain null value.
					if (valueObj == null) {
						continue;
					}

					// Dates use the default date-time format, doubles go through
					// Utils.doubleToString, and everything else uses toString.
					if (valueObj instanceof Date) {
						value = FRContext.getDefaultValues().getDateTimeFormat().format(valueObj);
					} else if (valueObj instanceof Double) {
						value = Utils.doubleToString((Double) valueObj);
					} else {
						value = valueObj.toString();
					}
				}

				url.append("&").append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(parameter.getName()))).
						append("=").append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(value)));
			}
		}

		// request串继承
		if (this.isExtendParameters()) {
			if (p != null) {
				for (int i = 0; i < p.size(); i++) {
					// Each list element must be a Parameter array; null arrays and parameters
					// without a name are skipped.
					Parameter[] param = (Parameter[]) p.get(i);
					if (param == null) {
						continue;
					}
					for (int j = 0; j < param.length; j++) {
						Parameter parameter = param[j];

						String name = parameter.getName();
						if (name == null) {
							continue;
						}
						// These names, compared ignoring case, are never inherited, so the
						// reportlet set above is not repeated; "op" is dropped as well.
						if ("reportlet".equalsIgnoreCase(name) || "format".equalsIgnoreCase(name) || "sessionID".equalsIgnoreCase(name) || "fr_embedded".equalsIgnoreCase(name)) {
							continue;
						}
						if ("op".equalsIgnoreCase(name)) {
							continue;
						}

						// Here a null value becomes the text "null" through string concatenation,
						// unlike in the own-parameter loop above.
						url.append("&").append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(name))).
								append("=").append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(parameter.getValue() + "")));
					}
				}
			}
		}

		return url.toString();
	}

	/**
	 * 写入xml
	 *
	 * @param writer
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);

		// The flag is written as "true" or "false", which Boolean.valueOf reads back.
		writer.println("<ReportletName" + " extendParameters=\"" + isExtendParameters() + "\">" + "<![CDATA["
				+ getReportletPath() + "]]></ReportletName>");

		ReportXMLUtils.writeParameters(writer, getParameters());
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
				String childName = childElement.getNodeName();

				if (childName.equals("ReportletName")) {
					// Any text other than "true" in any case sets the flag to false, and a missing
					// attribute leaves it unchanged.
					if ((temString = BaseUtils.getAttrValue(childElement, "extendParameters")) != null) {
						this.setExtendParameters(Boolean.valueOf(temString).booleanValue());
					}

					if ((temString = BaseUtils.getElementValue(childElement)) != null) {
						this.setReportletPath(temString);
					}
				} else if ("Parameters".equals(childName)) {
					this.setParameters(ReportXMLUtils.readParameters(childElement));
				} else if (childName.equals("TargetFrame")) {
					if ((temString = BaseUtils.getElementValue(childElement)) != null) {
						this.setTargetFrame(temString);
					}
				} else if (childName.equals("Features")) {
					if ((temString = BaseUtils.getElementValue(childElement)) != null) {
						this.setFeatures(temString);
					}

				}
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		ReportletHyperlink cloned = (ReportletHyperlink) super.clone();
		// Parameters are cloned one by one and null slots stay null, so the copy can change its
		// values without affecting this link.
		Parameter[] model_paras = this.getParameters();
		if (model_paras != null) {
			Parameter[] cloned_paras = new Parameter[model_paras.length];
			for (int i = 0; i < cloned_paras.length; i++) {
				if (model_paras[i] != null) {
					cloned_paras[i] = (Parameter) model_paras[i].clone();
				}
			}
			cloned.setParameters(cloned_paras);
		}
		return cloned;
	}

}
