package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request that failed, with the exception or the message.
 */
public interface ErrorHandler {

    public void error(HttpServletRequest request, HttpServletResponse response, Throwable e);

    public void error(HttpServletRequest request, HttpServletResponse response, String message);
}
