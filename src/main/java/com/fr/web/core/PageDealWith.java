package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.Inter;
import com.fr.base.core.FRCoreContext;
import com.fr.report.ReportPage;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The paged view of a session's report: op=page_content answers one page as HTML,
 * op=page_image the images (backgrounds, pictures, header and footer) its HTML points to.
 */
public class PageDealWith {

    private PageDealWith() {
    }

    /**
     * Answers page "pn" (0-based, past the end gives the last page) of the session as an HTML
     * page with links to the pages before and after it.
     */
    public static void readReportPageContent(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        SessionIDInfor infor = liveSession(req, res);
        if (infor == null) {
            return;
        }

        String pn = WebUtils.getHTTPRequestParameter(req, "pn");
        IndexAndReportPage iar = infor.getIndexAndReportPage(pn == null ? 0 : Math.max(Integer.parseInt(pn), 0));
        String context = WebUtils.createHttpURL(req);

        Tag body = new Tag("body");
        if (iar != null) {
            int index = iar.getIndex();
            ReportPage page = iar.getReportPage();
            String pageURL = new StringBuffer().append(context).append("?op=page_content&sessionID=")
                    .append(sessionID).append("&pn=").toString();
            Tag nav = new Tag("div").cls("page-nav");
            body.sub(nav);
            if (infor.hasPreviousReportPage(index)) {
                nav.sub(new Tag("a").attr("href", pageURL + (index - 1)).sub(new TextHtml(Inter.getLocText("PrintP-Previous"))));
            }
            // the page's own number counts within its sheet; the session's pages span all sheets
            nav.sub(new TextHtml(" " + (index + 1) + " / " + page.getTotalPages() + " "));
            if (infor.hasNextReportPage(index)) {
                nav.sub(new Tag("a").attr("href", pageURL + (index + 1)).sub(new TextHtml(Inter.getLocText("PrintP-Next"))));
            }
            Tag content = new Tag("div").cls("page-content");
            body.sub(content);
            HTMLWriterUtils.writePage(content, page, infor, req, sessionID, context);
        }
        writeHtmlPage(res, context, infor.displayReportName(), body);
    }

    /**
     * Answers image "imageIndex" of the session as PNG.
     */
    public static void readReportPageImage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionIDInfor infor = liveSession(req, res);
        if (infor == null) {
            return;
        }
        int imageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "imageIndex"));
        res.setContentType("image/png");
        OutputStream out = res.getOutputStream();
        BaseUtils.writeImage(infor.getReportPageImage(imageIndex), "png", out);
        out.flush();
        out.close();
    }

    /**
     * The session that the request names, its last use set to now; null, with the time-out page
     * answered, when it is gone.
     */
    static SessionIDInfor liveSession(HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(WebUtils.getHTTPRequestParameter(req, "sessionID"));
        if (infor == null) {
            SessionDealWith.writeSessionTimeout(req, res);
        } else {
            infor.setLastTime(System.currentTimeMillis());
        }
        return infor;
    }

    /**
     * Writes an HTML document of the given title and body, with the report page styles.
     */
    static void writeHtmlPage(HttpServletResponse res, String context, String title, Tag body) throws Exception {
        res.setContentType("text/html");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println("<html><head>");
        writer.println("<title>" + CodeUtils.htmlEncode(title) + "</title>");
        writer.println(styleLink(context));
        writer.println("</head>");
        body.writeHtml(writer);
        writer.println("</html>");
        writer.flush();
        writer.close();
    }

    /**
     * The link to the report page styles (reportPage.css), for a page or a frame's content.
     */
    public static String styleLink(String context) {
        return "<link rel=\"stylesheet\" type=\"text/css\" href=\""
                + WebUtils.createResourceURL(context, "/com/fr/web/core/reportPage.css") + "\">";
    }
}
