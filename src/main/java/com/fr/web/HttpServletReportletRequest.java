package com.fr.web;

import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * ReportletRequest over an HTTP request: parameters are read (and decoded) from the request,
 * its attributes or its session.
 */
public class HttpServletReportletRequest implements ReportletRequest {

    private HttpServletRequest request;

    public HttpServletReportletRequest(HttpServletRequest request) {
        this.request = request;
    }

    public Object getParameter(String name) {
        return WebUtils.getHTTPRequestParameter(request, name);
    }
}
