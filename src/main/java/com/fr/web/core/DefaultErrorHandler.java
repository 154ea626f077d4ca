/*
 * Renders errors for web requests. The two- and three-argument error methods both funnel into the
 * four-argument one. That method either writes a single JavaScript alert when the request has an
 * frload parameter, or fills a template map with the message, the exception's stack trace and the
 * server charset and renders error.html as text/html. IOExceptions raised while writing are
 * logged, not rethrown.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.report.core.ReportUtils;
import com.fr.web.ErrorHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultErrorHandler implements ErrorHandler {

    public void error(HttpServletRequest request,
	    HttpServletResponse response, Throwable e) {
	// The throwable's own message becomes the shown text; a null message is handled in the main
	// overload.
	error(request, response, e.getMessage(), e);
    }

    public void error(HttpServletRequest request,
                      HttpServletResponse response, String message) {
        error(request, response, message, null);
    }

    public void error(HttpServletRequest request,
                      HttpServletResponse response, String message, Throwable exception) {
        Map m = WebUtils.createTemplateMap(request);
        // A null message becomes "" so neither the template map nor the escaper ever receives
        // null.
        if(message == null) {
        	message = "";
        }
        m.put("message", message);
        try {
            // frload requests expect a script body, so only an alert statement is written and the
            // stack trace is left out.
            if (request.getParameter("frload") != null) {
            	PrintWriter out = WebUtils.createPrintWriter(response);
            	out.println("alert(\"" + escapeJavaScriptString(message) + "\")");
            	out.flush();
            	out.close();
            	// frload模式下不写后面的错误信息
		        return;
            }

            if(exception != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                exception.printStackTrace(pw);
                // The full stack trace goes in under "exception"; the key is absent when no
                // throwable was given.
                m.put("exception", sw.toString());
                pw.flush();
                pw.close();
            }
			//charset编码
			m.put("charset", FRContext.getConfigManager().getServerCharset());
            response.setContentType("text/html");
            PrintWriter out = WebUtils.createPrintWriter(response);
            ReportUtils.dealWithTemplate("/com/fr/web/core/error.html", out, m);
	        out.flush();
	        out.close();
        } catch (IOException ex) {
            FRContext.getLogger().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private static String escapeJavaScriptString(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Left-pads the hex digits to four, e.g. "a" becomes "000a".
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
