package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.write.WriteProcessor;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request for a reportlet (parameter "reportlet" or "reportlets"): creates its session and
 * answers the report exported ("format=pdf|excel|word|svg|csv|text"), as the write form
 * ("op=write") or as the paged view.
 */
public class ReportletDealWith {

    private ReportletDealWith() {
    }

    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res);
        if (sessionID == null) {
            return;
        }

        if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
            ReportDispatcher.dealWithExport(req, res, sessionID, false);
            // an exported report needs no session afterwards
            SessionDealWith.closeSession(sessionID, null);
        } else if ("write".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "op"))) {
            WriteProcessor.dealWithPageHtml(req, res, sessionID);
        } else {
            SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
            String httpURL = WebUtils.createHttpURL(req);
            Map map = WebUtils.createTemplateMap(req);
            map.put("charset", FRContext.getConfigManager().getServerCharset());
            map.put("sessionID", sessionID);
            map.put("reportlet.title", infor.displayReportName());
            map.put("FRPane", "PagePane");
            // asked before the report runs, which fills the parameter map with the defaults
            map.put("parameterShown", String.valueOf(infor.isShownParameterWindow()));
            map.put("csslink", HTMLWriterUtils.writeCssLink(infor, httpURL));
            map.put("jslink", HTMLWriterUtils.writeJsLink(infor, httpURL));
            PrintWriter writer = WebUtils.createPrintWriter(res);
            ReportUtils.dealWithTemplate("/com/fr/web/core/page.html", writer, map);
            writer.flush();
            writer.close();
        }
    }
}
