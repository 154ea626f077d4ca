package com.fr.web;

import com.fr.report.Report;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is an operation handler that receives the request, response, report and operation name.
 */
public interface Processor {

	/**
	 * 处理报表操作
	 * @param request HttpRequest
	 * @param response HttpResponse
	 * @param report Report
	 * @param op String
	 */
	public void dealWithOperation(HttpServletRequest request, HttpServletResponse response,
						   			Report report, String op);
	
}
