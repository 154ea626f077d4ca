package com.fs.web.core;

import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * The portal (op=fs) through ReportServlet: its page and trees show the face.xml nodes that the
 * logged-in user's roles may see.
 */
public class PortalTest {

    private ReportServlet start(boolean outlookView) throws Exception {
        Map files = new HashMap();
        files.put("/WEB-INF/resources/privilege.xml", WebDoubles.resource("/com/fr/web/privilege/privilege.xml"));
        String face = WebDoubles.resource("/com/fs/web/core/face.xml");
        if (!outlookView) {
            face = face.replaceAll("<Attributes dayOfMonth=\"7\"", "<Attributes dayOfMonth=\"7\" outlookView=\"false\"");
        }
        files.put("/WEB-INF/resources/face.xml", face);
        return WebDoubles.startServer(files);
    }

    @After
    public void stop() {
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void portalShowsTheNodesOfTheLoggedInUser() throws Exception {
        ReportServlet servlet = start(true);
        HttpSession session = WebDoubles.newSession();

        String page = WebDoubles.get(servlet, session, new String[]{"op", "fs"});
        assertTrue(page, page.indexOf("var needLogin = true;") >= 0);

        page = WebDoubles.get(servlet, session, new String[]{"op", "fs", "username", "alice", "password", "secret"});
        assertTrue(page, page.indexOf("var needLogin = false;") >= 0 && page.indexOf("User: Alice (alice)") >= 0);
        assertTrue(page, page.indexOf("title:'Reports'") >= 0 && page.indexOf("op=fs_it_face&nodeIndex=0") >= 0);
        // the Board folder is for Managers only
        assertTrue(page, page.indexOf("'Board'") < 0);

        String tree = WebDoubles.get(servlet, session, new String[]{"op", "fs_it_face", "nodeIndex", "0"});
        assertTrue(tree, tree.indexOf("text: 'Orders'") >= 0 && tree.indexOf("reportlet=%2Fsales%2Forders.cpt") >= 0);
        assertTrue(tree, tree.indexOf("Budget") < 0);

        HttpSession bob = WebDoubles.newSession();
        page = WebDoubles.get(servlet, bob, new String[]{"op", "fs", "username", "bob", "password", "pw2"});
        assertTrue(page, page.indexOf("title:'Board'") >= 0);
    }

    @Test
    public void treeViewLoadsTheWholeFace() throws Exception {
        ReportServlet servlet = start(false);
        HttpSession session = WebDoubles.newSession();

        String page = WebDoubles.get(servlet, session, new String[]{"op", "fs", "username", "bob", "password", "pw2"});
        assertTrue(page, page.indexOf("var config = {items:new Ext.fs.TaskPanel({") >= 0);
        assertTrue(page, page.indexOf("?op=fs_it_all&nodeIndex=-1'})})})};") >= 0);

        String tree = WebDoubles.get(servlet, session, new String[]{"op", "fs_it_all", "nodeIndex", "-1"});
        assertTrue(tree, tree.indexOf("text: 'Reports'") >= 0 && tree.indexOf("text: 'Budget'") >= 0
                && tree.indexOf("text: 'Minutes'") >= 0 && tree.indexOf("text: 'Orders'") < 0);
    }
}
