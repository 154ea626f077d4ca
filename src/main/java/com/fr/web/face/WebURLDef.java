/*
 * Node definition for an arbitrary web address: a URL template plus optional parameters, stored in
 * WebURLAttributes and Parameters elements after the base elements. createURI puts the servlet
 * address into the template and appends each parameter whose value is non-null as a query string.
 * clone copies the parameters one by one.
 */
package com.fr.web.face;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 网页连接节点定义
 *
 */
public class WebURLDef extends AbstractNodeDef {

    /**
     * 链接
     */
    private String url = "";

    /**
     * 参数列表
     */
    private Parameter parameters[] = null;

    public WebURLDef() {
        super();
    }

    public WebURLDef(String name) {
        super();

        setName(name);
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters;
    }

    /**
     * 创建URI
     */
    public String createURI(HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();

        // 字符串替换
        String url = getURL();
        // Every "$(servletURL)" in the template is replaced with the address
        // WebUtils.createHttpURL builds from the request.
        url = Utils.replaceAllString(url, "$(servletURL)", WebUtils.createHttpURL(request));

        boolean hasParam = (url.indexOf("?") != -1);
        sb.append(url);

        Parameter parameters[] = getParameters();
        if (parameters != null && parameters.length > 0) {
            for (int i = 0, len = parameters.length; i < len; i++) {
                Parameter parameter = parameters[i];
                // A parameter with a null value is skipped completely and does not change which
                // separator comes next.
                if (parameter.getValue() == null) {
                    continue;
                }

                if (!hasParam) {
                    sb.append("?");
                    hasParam = true;
                } else {
                    sb.append("&");
                }
                // The name and the value's toString text are both passed through cjkEncode.
                sb.append(CodeUtils.cjkEncode(parameter.getName())).append("=");
                sb.append(CodeUtils.cjkEncode(parameter.getValue().toString()));
            }
        }
        return sb.toString();
    }

    /**
     * 读取
     */
    public void readXML(Element parent) {
        super.readXML(parent);

        NodeList children = parent.getChildNodes();

        int length = children.getLength();
        for (int i = 0; i < length; i++) {
            Node child = children.item(i);

            if (child instanceof Element) {
                Element ele = (Element) child;
                String tagName = ele.getTagName();

                if ("WebURLAttributes".equals(tagName)) {
                    String value;
                    if ((value = BaseUtils.getAttrValue(ele, "url")) != null) {
                        setURL(value);
                    }
                } else if ("Parameters".equals(tagName)) {
                    // Replaces the whole array with the parameters read from this element.
                    setParameters(ReportXMLUtils.readParameters(ele));
                }
            }
        }
    }

    /**
     * 写入
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        writer.print("<WebURLAttributes");
        // A null URL leaves the attribute out, and reading that output back keeps the "" default.
        if (getURL() != null) {
            writer.print(" url=\"" + BaseXMLUtils.xmlAttrEncode(getURL()) + "\"");
        }
        writer.print(" />");

        ReportXMLUtils.writeParameters(writer, getParameters());
    }

    public Object clone() throws CloneNotSupportedException {
        // Parameters are cloned one by one so the copy can change its values independently.
        WebURLDef webURLDef = (WebURLDef) super.clone();

        Parameter parameters[] = getParameters();
        if (parameters != null) {
            Parameter clonedParameters[] = new Parameter[parameters.length];
            for (int i = 0; i < clonedParameters.length; i++) {
                clonedParameters[i] = (Parameter) parameters[i].clone();
            }
            // The base clone leaves the array shared until it is replaced here; a null array stays
            // null in the copy.
            webURLDef.setParameters(clonedParameters);
        }

        return webURLDef;
    }
}
