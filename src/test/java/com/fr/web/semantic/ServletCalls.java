package com.fr.web.semantic;

import com.fr.web.ReportServlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * ReportServlet on a webapp folder, and GET requests to it from one session; the servlet objects
 * are java.lang.reflect.Proxy stand-ins, as in ReportServletTest.
 */
public class ServletCalls {
    private final ReportServlet servlet = new ReportServlet();
    private final Map sessionAttrs = new HashMap();
    private final HttpSession session = (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
        public Object invoke(Object p, Method m, Object[] a) {
            String n = m.getName();
            if (n.equals("getAttribute")) {
                return sessionAttrs.get(a[0]);
            } else if (n.equals("setAttribute")) {
                sessionAttrs.put(a[0], a[1]);
            } else if (n.equals("getAttributeNames")) {
                return Collections.enumeration(sessionAttrs.keySet());
            }
            return dflt(m);
        }
    });

    /** Starts the servlet on the webapp folder (the parent of WEB-INF). */
    public ServletCalls(final File webapp) throws Exception {
        final Map attrs = new HashMap();
        final ServletContext context = (ServletContext) proxy(ServletContext.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                String n = m.getName();
                if (n.equals("getRealPath")) {
                    return new File(webapp, (String) a[0]).getAbsolutePath();
                } else if (n.equals("getResourceAsStream")) {
                    File f = new File(webapp, (String) a[0]);
                    return f.isFile() ? new FileInputStream(f) : null;
                } else if (n.equals("setAttribute")) {
                    attrs.put(a[0], a[1]);
                    return null;
                } else if (n.equals("getAttribute")) {
                    return attrs.get(a[0]);
                }
                return dflt(m);
            }
        });
        servlet.init((ServletConfig) proxy(ServletConfig.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return m.getName().equals("getServletContext") ? context : dflt(m);
            }
        }));
    }

    /** Sends a GET with the given name, value pairs and answers the response body. */
    public String get(String[] pairs) throws Exception {
        final Map params = new HashMap();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        HttpServletRequest req = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                if (n.equals("getParameter")) {
                    return params.get(a[0]);
                } else if (n.equals("getParameterNames")) {
                    return Collections.enumeration(params.keySet());
                } else if (n.equals("getSession")) {
                    return session;
                } else if (n.equals("getContextPath")) {
                    return "";
                } else if (n.equals("getServletPath") || n.equals("getRequestURI")) {
                    return "/ReportServer";
                } else if (n.equals("getMethod")) {
                    return "GET";
                } else if (n.equals("getScheme")) {
                    return "http";
                } else if (n.equals("getServerName") || n.equals("getRemoteAddr")) {
                    return "localhost";
                } else if (n.equals("getServerPort")) {
                    return new Integer(8080);
                }
                return dflt(m);
            }
        });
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
        HttpServletResponse res = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                if (n.equals("getOutputStream")) {
                    return out;
                } else if (n.equals("getCharacterEncoding")) {
                    return "UTF-8";
                }
                return dflt(m);
            }
        });
        servlet.doGet(req, res);
        return body.toString("UTF-8");
    }

    public void destroy() {
        servlet.destroy();
    }

    private static Object proxy(Class c, InvocationHandler h) {
        return Proxy.newProxyInstance(ServletCalls.class.getClassLoader(), new Class[]{c}, h);
    }

    /** What an unset call answers: false, 0, an empty enumeration or null. */
    private static Object dflt(Method m) {
        Class t = m.getReturnType();
        if (t == Boolean.TYPE) {
            return Boolean.FALSE;
        } else if (t == Integer.TYPE) {
            return new Integer(0);
        } else if (t == Long.TYPE) {
            return new Long(0);
        } else if (t == java.util.Enumeration.class) {
            return Collections.enumeration(Collections.EMPTY_LIST);
        }
        return null;
    }
}
