package com.fr.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.util.Utils;
import com.fr.web.core.SessionIDInfor;

import org.junit.Assert;

/**
 * The servlet test doubles of the web tests (java.lang.reflect.Proxy stand-ins): a servlet context
 * on a webapp folder or on a map of WEB-INF files, ReportServlet started on it, a session,
 * requests with parameters and a body, and a response that keeps its body and headers.
 */
public class WebDoubles {

    /**
     * A context on the webapp folder (the parent of WEB-INF): resources are its files, real paths
     * lie in it.
     */
    public static ServletContext context(File webapp) {
        return context(webapp, null);
    }

    /**
     * A context whose "/WEB-INF/..." resources are the texts of the map; it has no real path.
     */
    public static ServletContext context(Map files) {
        return context(null, files);
    }

    private static ServletContext context(final File webapp, final Map files) {
        final Map attributes = new HashMap();
        return (ServletContext) proxy(ServletContext.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) throws Exception {
                String n = m.getName();
                if ("getRealPath".equals(n)) {
                    return webapp == null ? null : new File(webapp, (String) a[0]).getAbsolutePath();
                } else if ("getResourceAsStream".equals(n)) {
                    if (files != null) {
                        String text = (String) files.get(a[0]);
                        return text == null ? null : new ByteArrayInputStream(text.getBytes("UTF-8"));
                    }
                    File f = new File(webapp, (String) a[0]);
                    return f.isFile() ? new FileInputStream(f) : null;
                }
                return attribute(attributes, m, a);
            }
        });
    }

    /** Starts ReportServlet on the webapp folder. */
    public static ReportServlet startServer(File webapp) throws Exception {
        return startServer(context(webapp));
    }

    /** Starts ReportServlet on a context whose "/WEB-INF/..." files are the given texts. */
    public static ReportServlet startServer(Map files) throws Exception {
        return startServer(context(files));
    }

    private static ReportServlet startServer(final ServletContext context) throws Exception {
        ServletConfig config = (ServletConfig) proxy(ServletConfig.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return "getServletContext".equals(m.getName()) ? context : empty(m);
            }
        });
        ReportServlet servlet = new ReportServlet();
        servlet.init(config);
        return servlet;
    }

    /** A session that keeps its attributes. */
    public static HttpSession newSession() {
        final Map attributes = new HashMap();
        return (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                if ("getId".equals(m.getName())) {
                    return "S" + System.identityHashCode(attributes);
                }
                return attribute(attributes, m, a);
            }
        });
    }

    /** The name, value pairs of the query "a=1&b=2" (values not encoded). */
    public static String[] query(String query) {
        String[] pairs = query.split("&");
        String[] params = new String[pairs.length * 2];
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            params[2 * i] = pairs[i].substring(0, eq);
            params[2 * i + 1] = pairs[i].substring(eq + 1);
        }
        return params;
    }

    /** A GET request of the session with the parameters given as name, value pairs. */
    public static HttpServletRequest request(HttpSession session, String[] params) {
        return request(session, params, null, null);
    }

    /** A GET request of the session with the parameters of the map. */
    public static HttpServletRequest request(HttpSession session, Map params) {
        return request(session, new HashMap(params), null, null);
    }

    /**
     * A GET request of the session (null for none) with the parameters given as name, value pairs,
     * the body (null for none) and its content type, from localhost to http://localhost:8075/ReportServer.
     */
    public static HttpServletRequest request(HttpSession session, String[] params, byte[] body, String contentType) {
        Map parameters = new HashMap();
        for (int i = 0; i + 1 < params.length; i += 2) {
            parameters.put(params[i], params[i + 1]);
        }
        return request(session, parameters, body, contentType);
    }

    private static HttpServletRequest request(final HttpSession session, final Map parameters, byte[] body, final String contentType) {
        final ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
        final ServletInputStream sin = new ServletInputStream() {
            public int read() {
                return in.read();
            }

            public boolean isFinished() {
                return in.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener l) {
            }
        };
        final Map attributes = new HashMap();
        return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                if ("getParameter".equals(n)) {
                    return parameters.get(a[0]);
                } else if ("getParameterNames".equals(n)) {
                    return Collections.enumeration(parameters.keySet());
                } else if ("getSession".equals(n)) {
                    return session;
                } else if ("getInputStream".equals(n)) {
                    return sin;
                } else if ("getContentType".equals(n)) {
                    return contentType;
                } else if ("getScheme".equals(n)) {
                    return "http";
                } else if ("getServerName".equals(n) || "getRemoteAddr".equals(n)) {
                    return "localhost";
                } else if ("getServerPort".equals(n)) {
                    return new Integer(8075);
                } else if ("getContextPath".equals(n)) {
                    return "";
                } else if ("getServletPath".equals(n) || "getRequestURI".equals(n)) {
                    return "/ReportServer";
                } else if ("getMethod".equals(n)) {
                    return "GET";
                } else if ("getLocale".equals(n)) {
                    return Locale.US;
                }
                return attribute(attributes, m, a);
            }
        });
    }

    /**
     * A response in UTF-8 that writes its body (stream or writer) into body and puts its content
     * type (under "content-type") and its headers into headers.
     */
    public static HttpServletResponse response(final ByteArrayOutputStream body, final Map headers) {
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener l) {
            }
        };
        final PrintWriter[] writer = new PrintWriter[1];
        return (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) throws Exception {
                String n = m.getName();
                if ("getOutputStream".equals(n)) {
                    return out;
                } else if ("getWriter".equals(n)) {
                    if (writer[0] == null) {
                        writer[0] = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);
                    }
                    return writer[0];
                } else if ("flushBuffer".equals(n)) {
                    if (writer[0] != null) {
                        writer[0].flush();
                    }
                } else if ("setContentType".equals(n)) {
                    headers.put("content-type", a[0]);
                } else if ("getContentType".equals(n)) {
                    return headers.get("content-type");
                } else if ("setHeader".equals(n) || "addHeader".equals(n)) {
                    headers.put(a[0], a[1]);
                } else if ("getCharacterEncoding".equals(n)) {
                    return "UTF-8";
                }
                return empty(m);
            }
        });
    }

    /**
     * Sends the request to the servlet and answers the body of the answer; its content type and
     * headers go into headers when given.
     */
    public static byte[] send(ReportServlet servlet, HttpServletRequest req, Map headers) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpServletResponse res = response(body, headers == null ? new HashMap() : headers);
        servlet.doGet(req, res);
        res.flushBuffer();
        return body.toByteArray();
    }

    /**
     * Sends the query "a=1&b=2" with the given request body (or null) in a new session; the
     * answer's content type and headers go into headers.
     */
    public static byte[] send(ReportServlet servlet, String query, byte[] body, Map headers) throws Exception {
        return send(servlet, request(newSession(), query(query), body, null), headers);
    }

    /**
     * Puts a session of the report, as reportlet "book.cpt" without parameters, under the id;
     * write for a form.
     */
    public static SessionIDInfor putSession(String sessionID, Report report, boolean write) {
        List paths = new ArrayList();
        paths.add("book.cpt");
        List reports = new ArrayList();
        reports.add(report);
        List paraMaps = new ArrayList();
        paraMaps.add(new HashMap());
        SessionIDInfor infor = new SessionIDInfor("localhost", paths, reports, paraMaps, write);
        FRCoreContext.getSessionIDMap().put(sessionID, infor);
        return infor;
    }

    /** The session id that a page names in its links, "sessionID=...". */
    public static String sessionOf(String html) {
        Matcher m = Pattern.compile("sessionID=(-?\\d+)").matcher(html);
        Assert.assertTrue(html, m.find());
        return m.group(1);
    }

    /** Sends a GET with the parameters given as name, value pairs; answers the text of the answer. */
    public static String get(ReportServlet servlet, HttpSession session, String[] params) throws Exception {
        return new String(send(servlet, request(session, params), null), "UTF-8");
    }

    /** The text of a test resource. */
    public static String resource(String path) throws Exception {
        return Utils.inputStreamToString(WebDoubles.class.getResourceAsStream(path));
    }

    /** A copy of src/main/webapp in a new temporary folder, for the tests that write into it. */
    public static File copyWebapp() throws Exception {
        File webapp = File.createTempFile("webapp", "");
        webapp.delete();
        copy(new File("src/main/webapp"), webapp);
        return webapp;
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; i < names.length; i++) {
                copy(new File(from, names[i]), new File(to, names[i]));
            }
        } else {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            Utils.copyBinaryTo(in, out);
            in.close();
            out.close();
        }
    }

    /** Writes the text into the file as UTF-8. */
    public static void write(File file, String text) throws Exception {
        OutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    // the attribute calls of a context, session or request on its map
    private static Object attribute(Map attributes, Method m, Object[] a) {
        String n = m.getName();
        if ("getAttribute".equals(n)) {
            return attributes.get(a[0]);
        } else if ("setAttribute".equals(n)) {
            attributes.put(a[0], a[1]);
        } else if ("removeAttribute".equals(n)) {
            attributes.remove(a[0]);
        } else if ("getAttributeNames".equals(n)) {
            return Collections.enumeration(new ArrayList(attributes.keySet()));
        }
        return empty(m);
    }

    private static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(WebDoubles.class.getClassLoader(), new Class[]{type}, handler);
    }

    // false, 0, an empty enumeration or null for what a double does not answer
    private static Object empty(Method m) {
        Class r = m.getReturnType();
        if (r == boolean.class) {
            return Boolean.FALSE;
        } else if (r == int.class) {
            return new Integer(0);
        } else if (r == long.class) {
            return new Long(0);
        } else if (r == Enumeration.class) {
            return Collections.enumeration(Collections.EMPTY_LIST);
        }
        return null;
    }
}
