package com.fr.web.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;
import com.fr.web.privilege.core.PrivilegeUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Login through ReportServlet with the users of privilege.xml, and the reportlet privileges of
 * their roles.
 */
public class LoginTest {
    private ReportServlet servlet;

    @Before
    public void start() throws Exception {
        Map files = new HashMap();
        files.put("/WEB-INF/resources/privilege.xml", WebDoubles.resource("/com/fr/web/privilege/privilege.xml"));
        servlet = WebDoubles.startServer(files);
    }

    @After
    public void stop() {
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void userLogsInAndOpensOnlyHisReportlets() throws Exception {
        HttpSession session = WebDoubles.newSession();

        assertEquals("", WebDoubles.get(servlet, session, new String[]{"op", "fs_u_login", "uid", "alice", "pwd", "wrong"}));
        assertNull(session.getAttribute("FR_USER_ID"));

        String answer = WebDoubles.get(servlet, session, new String[]{"op", "fs_u_login", "uid", "alice", "pwd", "secret"});
        assertEquals("{uid: 'alice',uname: 'Alice'}", answer);

        // Sales may not view the budget: the dispatcher answers the no-privilege page
        String page = WebDoubles.get(servlet, session, new String[]{"reportlet", "/finance/budget.cpt"});
        assertTrue(page, page.indexOf("No privilege") >= 0);

        String[] none = new String[0];
        assertFalse(PrivilegeUtils.accessReportlet(WebDoubles.request(session, none), "/finance/budget.cpt", false));
        assertTrue(PrivilegeUtils.accessReportlet(WebDoubles.request(session, none), "sales/orders.cpt", false));
    }

    /** A user id among the request's parameters signs nobody in: the reportlet stays closed. */
    @Test
    public void userIdParameterIsNoSignIn() throws Exception {
        String page = WebDoubles.get(servlet, WebDoubles.newSession(), new String[]{"reportlet", "/sales/orders.cpt", "FR_USER_ID", "alice"});
        assertTrue(page, page.indexOf("No privilege") >= 0);
    }

    /** A role named among the request's parameters is not granted: the reportlet stays closed. */
    @Test
    public void roleParameterGrantsNoRole() throws Exception {
        String page = WebDoubles.get(servlet, WebDoubles.newSession(), new String[]{"reportlet", "/sales/orders.cpt", "FR_ROLE_NAME", "Sales"});
        assertTrue(page, page.indexOf("No privilege") >= 0);
    }

    @Test
    public void reportletPrivilegeRules() throws Exception {
        HttpSession session = WebDoubles.newSession();
        String[] none = new String[0];
        // nobody logged in: no roles, no reportlet; other files than templates are not checked
        assertFalse(PrivilegeUtils.accessReportlet(WebDoubles.request(session, none), "/sales/orders.cpt", false));
        assertTrue(PrivilegeUtils.accessReportlet(WebDoubles.request(session, none), "/sales/logo.png", false));

        // op=write checks the Forms list: Managers may write the budget, not the orders
        WebDoubles.get(servlet, session, new String[]{"op", "fs_u_login", "uid", "bob", "pwd", "pw2"});
        assertTrue(PrivilegeUtils.accessReportlet(WebDoubles.request(session, new String[]{"op", "write"}), "/finance/budget.cpt", false));
        assertFalse(PrivilegeUtils.accessReportlet(WebDoubles.request(session, new String[]{"op", "write"}), "/sales/orders.cpt", false));

        // logging out takes the user's name and roles away again
        WebDoubles.get(servlet, session, new String[]{"op", "fs_u_logout"});
        assertNull(session.getAttribute("FR_USER_NAME"));
        assertFalse(PrivilegeUtils.accessReportlet(WebDoubles.request(session, none), "/finance/budget.cpt", false));
    }

    /**
     * A privilege.xml that failed to parse counts as read: the config monitor reads a file again
     * only when its manager was read, so a mended file then takes effect.
     */
    @Test
    public void brokenPrivilegeFileCountsAsRead() throws Exception {
        Map files = new HashMap();
        files.put("/WEB-INF/resources/privilege.xml", "<PrivilegeManager>");
        servlet = WebDoubles.startServer(files);
        WebDoubles.get(servlet, WebDoubles.newSession(), new String[]{"op", "fs_u_login", "uid", "alice", "pwd", "secret"});
        assertTrue(FRContext.getPrivilegeManager().getLastReadTime() > 0);
    }
}
