package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.util.Utils;
import com.fr.web.WebDoubles;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;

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
    private Properties mailProperties;
    private Object oldPort;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        greenMail.setUser("report@localhost", "report", "secret");
        // MailHelper has no port setting of its own: give its SMTP properties the free port
        Field f = MailHelper.class.getDeclaredField("mailProperties");
        f.setAccessible(true);
        mailProperties = (Properties) f.get(null);
        oldPort = mailProperties.put("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));

        webapp = WebDoubles.copyWebapp();
        WebDoubles.write(new File(webapp, "WEB-INF/resources/config.xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<ReportServerParameter>\n"
                + "<ReportWebAttr><EmailManager mailHost=\"localhost\" user=\"report\" password=\"secret\""
                + " fromEmailAddress=\"\" /></ReportWebAttr>\n</ReportServerParameter>\n");
        oldEnv = FRContext.getCurrentEnv();
    }

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(oldEnv);
        greenMail.stop();
        if (oldPort == null) {
            mailProperties.remove("mail.smtp.port");
        } else {
            mailProperties.put("mail.smtp.port", oldPort);
        }
        Utils.deleteFile(webapp);
    }

    private String request(ServletContext context, Map params) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ReportDispatcher.dealWithRequest(WebDoubles.request(WebDoubles.newSession(), params),
                WebDoubles.response(out, new HashMap()));
        return out.toString("UTF-8");
    }

    /** Opens sample.cpt and mails it in the format; answers the page that the request wrote. */
    private String email(String format) throws Exception {
        ServletContext context = WebDoubles.context(webapp);
        context.setAttribute("__initTime_", new Long(0));
        FRContext.setCurrentEnv(new ServerEnv(context));
        FRContext.setCacheDirectory(folder.newFolder("cache"));

        Map p = new HashMap();
        p.put("op", "getSessionID");
        p.put("reportlet", "sample.cpt");
        String sessionID = request(context, p).trim();

        p = new HashMap();
        p.put("op", "email");
        p.put("sessionID", sessionID);
        p.put("format", format);
        p.put("to", "boss@localhost");
        p.put("from", "report@localhost");
        p.put("subject", "Monthly report");
        p.put("message", "See the attachment.");
        return request(context, p);
    }

    /** op=email exports the session's report as PDF and mails it as an attachment over SMTP. */
    @Test
    public void emailSendsExportedReport() throws Exception {
        String page = email("PDF");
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

    /** A format that has no exporter, as HTML, sends no mail and shows the failure. */
    @Test
    public void emailWithoutExporterSendsNothing() throws Exception {
        String page = email("HTML");
        assertTrue(page, page.indexOf("Send successfully") < 0);
        assertTrue(page, page.indexOf("HTML") >= 0);
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
