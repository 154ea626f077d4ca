package com.fr.web;

/**
 * The request a Reportlet creates its report from: gives the value of a named parameter.
 */
public interface ReportletRequest {

    /**
     * Returns the value of the named parameter, or null when the request has none.
     */
    public Object getParameter(String name);
}
