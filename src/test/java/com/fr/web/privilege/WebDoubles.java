package com.fr.web.privilege;

import com.fr.web.ReportServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Test doubles for the web tests: a servlet context that serves the files of WEB-INF from a map,
 * a session, requests with parameters and a response that keeps its body.
 */
public class WebDoubles {

    /**
     * Starts ReportServlet on a context whose "/WEB-INF/..." files are the given texts.
     */
    public static ReportServlet startServer(final Map files) throws Exception {
        final Map attributes = new HashMap();
        final ServletContext context = (ServletContext) proxy(ServletContext.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                if ("getResourceAsStream".equals(n)) {
                    String text = (String) files.get(a[0]);
                    return text == null ? null : new ByteArrayInputStream(utf8(text));
                } else if ("getAttribute".equals(n)) {
                    return attributes.get(a[0]);
                } else if ("setAttribute".equals(n)) {
                    attributes.put(a[0], a[1]);
                    return null;
                }
                return empty(m);
            }
        });
        ServletConfig config = (ServletConfig) proxy(ServletConfig.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                if ("getServletContext".equals(m.getName())) {
                    return context;
                } else if ("getInitParameterNames".equals(m.getName())) {
                    return Collections.enumeration(Collections.EMPTY_LIST);
                }
                return empty(m);
            }
        });
        ReportServlet servlet = new ReportServlet();
        servlet.init(config);
        return servlet;
    }

    /**
     * A session that keeps its attributes.
     */
    public static HttpSession newSession() {
        final Map attributes = new HashMap();
        return (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                if ("getAttribute".equals(n)) {
                    return attributes.get(a[0]);
                } else if ("setAttribute".equals(n)) {
                    attributes.put(a[0], a[1]);
                    return null;
                } else if ("removeAttribute".equals(n)) {
                    attributes.remove(a[0]);
                    return null;
                } else if ("getId".equals(n)) {
                    return "S" + System.identityHashCode(attributes);
                }
                return empty(m);
            }
        });
    }

    /**
     * A GET request with the parameters given as name, value pairs.
     */
    public static HttpServletRequest request(final HttpSession session, String[] params) {
        final Map parameters = new HashMap();
        for (int i = 0; i + 1 < params.length; i += 2) {
            parameters.put(params[i], params[i + 1]);
        }
        final Map attributes = new HashMap();
        return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                if ("getParameter".equals(n)) {
                    return parameters.get(a[0]);
                } else if ("getParameterNames".equals(n)) {
                    return Collections.enumeration(parameters.keySet());
                } else if ("getAttribute".equals(n)) {
                    return attributes.get(a[0]);
                } else if ("setAttribute".equals(n)) {
                    attributes.put(a[0], a[1]);
                    return null;
                } else if ("getSession".equals(n)) {
                    return session;
                } else if ("getScheme".equals(n)) {
                    return "http";
                } else if ("getServerName".equals(n)) {
                    return "localhost";
                } else if ("getServerPort".equals(n)) {
                    return new Integer(8075);
                } else if ("getContextPath".equals(n)) {
                    return "";
                } else if ("getMethod".equals(n)) {
                    return "GET";
                } else if ("getLocale".equals(n)) {
                    return Locale.US;
                }
                return empty(m);
            }
        });
    }

    /**
     * Sends the request to the servlet and returns the body of the answer.
     */
    public static String get(ReportServlet servlet, HttpSession session, String[] params) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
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
        final String[] contentType = new String[1];
        HttpServletResponse res = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) throws Exception {
                String n = m.getName();
                if ("getOutputStream".equals(n)) {
                    return out;
                } else if ("getWriter".equals(n)) {
                    return new java.io.PrintWriter(new java.io.OutputStreamWriter(out, "UTF-8"));
                } else if ("setContentType".equals(n)) {
                    contentType[0] = (String) a[0];
                    return null;
                } else if ("getContentType".equals(n)) {
                    return contentType[0];
                }
                return empty(m);
            }
        });
        servlet.doGet(request(session, params), res);
        return new String(body.toByteArray(), "UTF-8");
    }

    /**
     * The text of a test resource.
     */
    public static String resource(String path) throws Exception {
        InputStream in = WebDoubles.class.getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(WebDoubles.class.getClassLoader(), new Class[]{type}, handler);
    }

    // null, false or 0 for what a double does not answer
    private static Object empty(Method m) {
        Class r = m.getReturnType();
        if (r == boolean.class) {
            return Boolean.FALSE;
        } else if (r == int.class) {
            return new Integer(0);
        } else if (r == long.class) {
            return new Long(0);
        }
        return null;
    }
}
