package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FRCoreContext;
import com.fr.report.ReportWebAttr;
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
            ReportWebAttr webAttr = infor.getReportWebAttr();
            map.put("toolbarButtons", writeViewToolBar(httpURL, webAttr));
            map.put("showToolBar", String.valueOf(webAttr.isShowToolBar()));
            map.put("position", webAttr.getToolbarPosition() == 3 ? "south" : "north");
            map.put("csslink", HTMLWriterUtils.writeCssLink(infor, httpURL));
            map.put("jslink", HTMLWriterUtils.writeJsLink(infor, httpURL));
            PrintWriter writer = WebUtils.createPrintWriter(res);
            ReportUtils.dealWithTemplate("/com/fr/web/core/page.html", writer, map);
            writer.flush();
            writer.close();
        }
    }

    /**
     * The view's toolbar, as the form's: the page buttons of the content frame, page setup, and
     * the print, export and email buttons that the settings show.
     */
    private static StringBuffer writeViewToolBar(String httpURL, ReportWebAttr webAttr) {
        StringBuffer sb = new StringBuffer("[");
        sb.append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, webAttr.getFirstIconObject(),
                Inter.getLocText("PrintP-First"), "pageEl.firstPage", "pageEl"));
        sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, webAttr.getPreviousIconObject(),
                Inter.getLocText("PrintP-Previous"), "pageEl.previousPage", "pageEl"));
        sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, webAttr.getNextIconObject(),
                Inter.getLocText("PrintP-Next"), "pageEl.nextPage", "pageEl"));
        sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, webAttr.getLastIconObject(),
                Inter.getLocText("PrintP-Last"), "pageEl.lastPage", "pageEl"));
        if (webAttr.isShowPageSetup()) {
            sb.append(",").append(HTMLWriterUtils.writeJQueryUXButton(webAttr, httpURL, webAttr.getPageSetupIconObject(),
                    Inter.getLocText("PrintP-PageSetup"), "pageEl.pageSetup", "pageEl"));
        }
        HTMLWriterUtils.writeJQueryUXOutputButtons(sb, webAttr, httpURL, "pageEl");
        return sb.append("]");
    }
}
