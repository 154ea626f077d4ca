package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

import com.fr.base.FRContext;
import com.fr.util.Utils;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;

import org.junit.After;
import org.junit.Test;

/**
 * The designer's file locks through ReportServlet, on a copy of src/main/webapp whose privilege.xml
 * has the users alice and bob.
 */
public class DesignLockTest {

    private File webapp;

    @After
    public void stop() {
        FRContext.setCurrentEnv(null);
        Utils.deleteFile(webapp);
    }

    /** A template that alice locked is not saved over by bob. */
    @Test
    public void lockedTemplateIsNotSavedOver() throws Exception {
        webapp = WebDoubles.copyWebapp();
        WebDoubles.write(new File(webapp, "WEB-INF/resources/privilege.xml"), WebDoubles.resource("/com/fr/web/privilege/privilege.xml"));
        ReportServlet servlet = WebDoubles.startServer(webapp);
        HttpSession s = WebDoubles.newSession();
        String alice = new JSONObject(WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_in&user=alice&password=secret"))).getString("id");
        String bob = new JSONObject(WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_in&user=bob&password=pw2"))).getString("id");
        String lock = WebDoubles.get(servlet, s, WebDoubles.query("op=design_get_lock&pathes=[\"reportlets/sample.cpt\"]&id=" + alice));
        assertTrue(lock, lock.indexOf("success") > 0);

        byte[] zip = WebDoubles.send(servlet, WebDoubles.request(s, WebDoubles.query("op=design_open_report&report_path=sample.cpt&id=" + bob)), null);
        byte[] saved = WebDoubles.send(servlet, WebDoubles.request(s, WebDoubles.query("op=design_save_report&report_path=sample.cpt&id=" + bob), zip, null), null);
        assertEquals(DesignProcessor.FILE_LOCKED, new String(saved, "UTF-8"));
        // signing out gives the lock back
        WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_out&id=" + alice));
    }

    /**
     * With multi sign-in off, alice's sign-in that made no request for longer than the session
     * timeout no longer keeps her from signing in again.
     */
    @Test
    public void idleSignInExpires() throws Exception {
        webapp = WebDoubles.copyWebapp();
        WebDoubles.write(new File(webapp, "WEB-INF/resources/privilege.xml"), WebDoubles.resource("/com/fr/web/privilege/privilege.xml")
                .replaceAll("supportMultiSignIn=\"true\"", "supportMultiSignIn=\"false\""));
        ReportServlet servlet = WebDoubles.startServer(webapp);
        FRContext.getConfigManager().setSessionTimeout(100);
        HttpSession s = WebDoubles.newSession();
        WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_in&user=alice&password=secret"));
        Thread.sleep(300);
        JSONObject again = new JSONObject(WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_in&user=alice&password=secret")));
        assertTrue(again.toString(), again.has("id"));
        WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_out&id=" + again.getString("id")));
    }

    /** alice signed in twice keeps her second sign-in's lock after the first signs out. */
    @Test
    public void secondSignInStillLocks() throws Exception {
        webapp = WebDoubles.copyWebapp();
        WebDoubles.write(new File(webapp, "WEB-INF/resources/privilege.xml"), WebDoubles.resource("/com/fr/web/privilege/privilege.xml"));
        ReportServlet servlet = WebDoubles.startServer(webapp);
        HttpSession s = WebDoubles.newSession();
        String first = new JSONObject(WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_in&user=alice&password=secret"))).getString("id");
        String second = new JSONObject(WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_in&user=alice&password=secret"))).getString("id");
        String bob = new JSONObject(WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_in&user=bob&password=pw2"))).getString("id");
        WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_out&id=" + first));
        WebDoubles.get(servlet, s, WebDoubles.query("op=design_get_lock&pathes=[\"reportlets/sample.cpt\"]&id=" + second));

        try {
            String lock = WebDoubles.get(servlet, s, WebDoubles.query("op=design_get_lock&pathes=[\"reportlets/sample.cpt\"]&id=" + bob));
            assertTrue(lock, lock.indexOf("locked by others") > 0);
        } finally {
            WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_out&id=" + second));
            WebDoubles.get(servlet, s, WebDoubles.query("op=design_sign_out&id=" + bob));
        }
    }
}
