package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.web.HttpServletReportletRequest;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sessions of executed reports: creating one for the reportlet(s) a request names,
 * keeping it alive, timing it out and closing it. Sessions live in FRCoreContext.getSessionIDMap().
 */
public class SessionDealWith {

    private static final SecureRandom RANDOM = new SecureRandom();

    private SessionDealWith() {
    }

    /**
     * op=getSessionID: creates the session for the request's reportlet and answers its id.
     */
    public static void resSessionID(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = generateSessionID(req, res);
        if (sessionID == null) {
            return;
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(sessionID);
        writer.flush();
        writer.close();
    }

    /**
     * op=__conn__: the client is still there; the session's idle time starts again.
     */
    public static void refreshLastVisitTime(String sessionID, HttpServletResponse res) throws Exception {
        SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID);
        if (infor != null) {
            infor.setLastTime(System.currentTimeMillis());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(infor != null ? "ok" : "timeout");
        writer.flush();
        writer.close();
    }

    /**
     * Answers a request whose session is gone.
     */
    public static void writeSessionTimeout(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ErrorHandlerHelper.getErrorHandler().error(req, res,
                new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
    }

    /**
     * Removes the session and frees what it holds; infor is the session's SessionIDInfor or null
     * to look it up by id.
     */
    public static void closeSession(String sessionID, SessionIDInfor infor) {
        Object removed = FRCoreContext.getSessionIDMap().remove(sessionID);
        if (infor == null) {
            infor = (SessionIDInfor) removed;
        }
        if (infor != null) {
            infor.release();
        }
    }

    /**
     * Creates the reports the request names ("reportlet", or "reportlets" for several), puts a
     * new session for them into the session map and returns its id. On failure the error is
     * answered and null returned. Sessions idle longer than the configured timeout are closed first.
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res) throws Exception {
        closeTimeoutSessions();

        List pathList = new ArrayList();
        List reportList = new ArrayList();
        List paraMapList = new ArrayList();
        String reportlets = WebUtils.getHTTPRequestParameter(req, "reportlets");
        if (reportlets != null) {
            MultiReporltetDealWith.createReportsFromReportlets(reportlets, pathList, reportList, paraMapList, req);
            // each reportlet's own parameters over those of the request
            for (int i = 0; i < paraMapList.size(); i++) {
                Map map = WebUtils.storeHttpParameters(req);
                map.putAll((Map) paraMapList.get(i));
                paraMapList.set(i, map);
            }
        } else {
            String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
            Report report = null;
            if (reportlet != null) {
                try {
                    report = WebUtils.initReportletFromPath(reportlet).createReport(new HttpServletReportletRequest(req));
                } catch (Exception e) {
                    ErrorHandlerHelper.getErrorHandler().error(req, res, e);
                    return null;
                }
            }
            if (report != null) {
                pathList.add(reportlet);
                reportList.add(report);
                paraMapList.add(WebUtils.storeHttpParameters(req));
            }
        }
        if (reportList.isEmpty()) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, Inter.getLocText("Not_Found_Reportlet"));
            return null;
        }

        boolean write = "write".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "op"));
        SessionIDInfor infor = new SessionIDInfor(req.getRemoteAddr(), pathList, reportList, paraMapList, write);
        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        String sessionID;
        synchronized (sessionIDMap) {
            do {
                sessionID = String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE));
            } while (sessionIDMap.containsKey(sessionID));
            sessionIDMap.put(sessionID, infor);
        }
        return sessionID;
    }

    private static void closeTimeoutSessions() {
        long timeout = FRContext.getConfigManager().getSessionTimeout();
        long now = System.currentTimeMillis();
        Map sessionIDMap = FRCoreContext.getSessionIDMap();
        synchronized (sessionIDMap) {
            for (Iterator it = new ArrayList(sessionIDMap.keySet()).iterator(); it.hasNext();) {
                String id = (String) it.next();
                SessionIDInfor infor = (SessionIDInfor) sessionIDMap.get(id);
                if (timeout > 0 && now - infor.getLastTime() > timeout) {
                    closeSession(id, infor);
                }
            }
        }
    }
}
