/*
 * Contract for script actions that target a URL built per request and opened in a named frame with
 * window features.
 */
package com.fr.report.javaScript;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface Hyperlink extends JavaScript {

	//得到目标框架名称
	public String getTargetFrame();

	public String createURL(HttpServletRequest req, List p);

	/**
	 * 读取特性
	 *
	 * @return 特性的string
	 */
	public String getFeatures();

	public Object clone() throws CloneNotSupportedException;

}
