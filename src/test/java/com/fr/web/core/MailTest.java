package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.util.Utils;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GreenMail greenMail;
    private Env oldEnv;
    private File webapp;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        greenMail.setUser("report@localhost", "report", "secret");
        // MailHelper has no port setting of its own: give its SMTP properties the free port
        Field f = MailHelper.class.getDeclaredField("mailProperties");
        f.setAccessible(true);
        ((Properties) f.get(null)).put("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));

        webapp = folder.newFolder("app");
        File webInf = new File(webapp, "WEB-INF");
        new File(webInf, "resources").mkdirs();
        new File(webInf, "reportlets").mkdirs();
        copy("src/main/webapp/WEB-INF/reportlets/sample.cpt", new File(webInf, "reportlets/sample.cpt"));
        PrintWriter pw = new PrintWriter(new File(webInf, "resources/config.xml"), "UTF-8");
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<ReportServerParameter>");
        pw.println("<ReportWebAttr><EmailManager mailHost=\"localhost\" user=\"report\" password=\"secret\""
                + " fromEmailAddress=\"\" /></ReportWebAttr>\n</ReportServerParameter>");
        pw.close();
        oldEnv = FRContext.getCurrentEnv();
    }

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(oldEnv);
        greenMail.stop();
    }

    private static void copy(String from, File to) throws Exception {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to);
        Utils.copyBinaryTo(in, out);
        in.close();
        out.close();
    }

    /** Answers each call by method name from the map, else with null, false or 0. */
    private static Object stub(Class type, final Map answers) {
        return Proxy.newProxyInstance(MailTest.class.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                String name = m.getName();
                if (name.equals("getParameter") || name.equals("getAttribute")) {
                    return answers.get(args[0]);
                }
                if (name.equals("setAttribute")) {
                    answers.put(args[0], args[1]);
                    return null;
                }
                if (name.equals("getParameterNames") || name.equals("getAttributeNames")) {
                    Map names = new HashMap(answers);
                    names.keySet().removeAll(Collections.singleton(null));
                    for (Method n : HttpServletRequest.class.getMethods()) {
                        names.remove(n.getName());
                    }
                    return Collections.enumeration(name.equals("getParameterNames") ? names.keySet() : Collections.EMPTY_SET);
                }
                if (answers.containsKey(name)) {
                    return answers.get(name);
                }
                Class r = m.getReturnType();
                return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) new Integer(0)
                        : r == long.class ? (Object) new Long(0) : null;
            }
        });
    }

    private String request(ServletContext context, Map params) throws Exception {
        params.put("getSession", stub(HttpSession.class, new HashMap()));
        params.put("getContextPath", "");
        params.put("getRemoteAddr", "127.0.0.1");
        HttpServletRequest req = (HttpServletRequest) stub(HttpServletRequest.class, params);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map res = new HashMap();
        res.put("getOutputStream", new ServletOutputStream() {
            public void write(int b) {
                out.write(b);
            }
            public boolean isReady() {
                return true;
            }
            public void setWriteListener(WriteListener l) {
            }
        });
        ReportDispatcher.dealWithRequest(req, (HttpServletResponse) stub(HttpServletResponse.class, res));
        return out.toString("UTF-8");
    }

    /** op=email exports the session's report as PDF and mails it as an attachment over SMTP. */
    @Test
    public void emailSendsExportedReport() throws Exception {
        Map ctx = new HashMap();
        ctx.put("getRealPath", webapp.getPath());
        ctx.put("__initTime_", new Long(0));
        final File webInf = new File(webapp, "WEB-INF");
        ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ServletContext.class}, new ResourceHandler(webInf, (InvocationHandler)
                        Proxy.getInvocationHandler(stub(ServletContext.class, ctx))));
        FRContext.setCurrentEnv(new ServerEnv(context));
        FRContext.setCacheDirectory(folder.newFolder("cache"));

        Map p = new HashMap();
        p.put("op", "getSessionID");
        p.put("reportlet", "sample.cpt");
        String sessionID = request(context, p).trim();

        p = new HashMap();
        p.put("op", "email");
        p.put("sessionID", sessionID);
        p.put("format", "PDF");
        p.put("to", "boss@localhost");
        p.put("from", "report@localhost");
        p.put("subject", "Monthly report");
        p.put("message", "See the attachment.");
        String page = request(context, p);
        assertTrue(page, page.indexOf("Send successfully") >= 0);

        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("Monthly report", mails[0].getSubject());
        assertEquals("boss@localhost", mails[0].getRecipients(Message.RecipientType.TO)[0].toString());
        Multipart parts = (Multipart) mails[0].getContent();
        assertEquals(2, parts.getCount());
        assertEquals("See the attachment.", String.valueOf(parts.getBodyPart(0).getContent()).trim());
        Part attachment = parts.getBodyPart(1);
        assertEquals("report.pdf", attachment.getFileName());
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Utils.copyBinaryTo(attachment.getInputStream(), pdf);
        assertTrue(new String(pdf.toByteArray(), "ISO-8859-1").startsWith("%PDF"));
    }

    /** Serves getResourceAsStream from the WEB-INF folder, the rest from the stub. */
    private static class ResourceHandler implements InvocationHandler {
        private File webInf;
        private InvocationHandler rest;

        ResourceHandler(File webInf, InvocationHandler rest) {
            this.webInf = webInf;
            this.rest = rest;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getName().equals("getResourceAsStream")) {
                File file = new File(webInf.getParentFile(), (String) args[0]);
                return file.exists() ? (InputStream) new FileInputStream(file) : null;
            }
            return rest.invoke(proxy, m, args);
        }
    }
}
