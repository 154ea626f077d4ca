/*
 * Renders the parameter widget of a session's workbook as HTML in the response. It reads the
 * sessionID request parameter and looks the session up in the shared session map. When found, it
 * asks HTMLWriterUtils to build a tag from the original workbook's report parameter attributes,
 * and writes that tag only if one comes back.
 */
package com.fr.web.core.parameter;

import com.fr.base.core.FRCoreContext;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.html.Tag;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ParameterDealWith {

    /**
     * Private constructor: the class is used only through its static method.
     */
    private ParameterDealWith() {
    }

    public static void dealWithRequest(HttpServletRequest request, HttpServletResponse response) throws Exception{

        String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");

        SessionIDInfor si = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
        // An unknown session id returns without writing anything, so the response body stays
        // empty.
        if (si == null) {
            return;
        }

        Tag t = HTMLWriterUtils.collectParameterWidget(sessionID, si.getOriginalWorkBook().getReportParameterAttr(), si, request);
        if (t != null) {
            PrintWriter writer = WebUtils.createPrintWriter(response);
            t.writeHtml(writer);
            writer.flush();
            writer.close();
        }
    }
}
