package com.fr.web.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fr.base.FRContext;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * LDAP login through ReportServlet against UnboundID's in-memory directory server, on a free
 * localhost port written into privilege.xml's LDAPConfig.
 */
public class LDAPLoginTest {
    private InMemoryDirectoryServer ldap;
    private ReportServlet servlet;

    @Before
    public void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setSchema(null); // the entries use Active Directory's user attributes
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("test", InetAddress.getByName("localhost"), 0, null));
        // Active Directory binds with the user principal name; map it to the entry's DN
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
                SimpleBindRequest bind = request.getRequest();
                String name = bind.getBindDN();
                if (name.indexOf('@') > 0) {
                    request.setRequest(new SimpleBindRequest("cn=" + name.substring(0, name.indexOf('@')) + ",dc=example,dc=com",
                            bind.getPassword().getValue()));
                }
            }
        });
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: cn=alice,dc=example,dc=com", "objectClass: top", "objectClass: user", "cn: alice",
                "userPrincipalName: alice@example.com", "userPassword: secret",
                "memberOf: CN=Sales,OU=Groups,DC=example,DC=com", "memberOf: CN=Staff,OU=Groups,DC=example,DC=com");
        ldap.startListening();

        Map files = new HashMap();
        String xml = WebDoubles.resource("/com/fr/web/privilege/privilege-ldap.xml");
        files.put("/WEB-INF/resources/privilege.xml", xml.replaceAll("@PORT@", String.valueOf(ldap.getListenPort())));
        servlet = WebDoubles.startServer(files);
    }

    @After
    public void stop() {
        ldap.shutDown(true);
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void ldapUserLogsInWithTheGroupsAsRoles() throws Exception {
        HttpSession session = WebDoubles.newSession();

        assertEquals("", WebDoubles.get(servlet, session, new String[]{"op", "fs_u_login", "uid", "alice", "pwd", "wrong"}));
        assertNull(session.getAttribute("FR_USER_ID"));

        assertEquals("{uid: 'alice',uname: 'alice'}",
                WebDoubles.get(servlet, session, new String[]{"op", "fs_u_login", "uid", "alice", "pwd", "secret"}));
        assertEquals("Sales.,;Staff", session.getAttribute("FR_ROLE_NAME"));
    }
}
