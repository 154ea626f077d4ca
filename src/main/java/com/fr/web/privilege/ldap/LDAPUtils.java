/*
 * Logs a user in against the directory set in the privilege manager's LDAP configuration and
 * collects that user's roles into one string. login builds a principal name from the user name and
 * the dc parts of the configured URL, binds with it through getDirContext, and searches for the
 * same principal, turning each memberOf value into a role name. It then adds one more role built
 * from the first row of a query on a named database connection. Roles are joined with ".,;", and
 * null is returned for a failed bind or when no role is found.
 */
package com.fr.web.privilege.ldap;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;

import java.util.Properties;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * 支持LDAP的登录读取用户所属的roles.
 */
public class LDAPUtils {

    /**
     * Only static helpers, so instances are not meant to be created.
     */
    private LDAPUtils() {
    }

    private static DirContext getDirContext(String ldapURL, String ldapPrincipalName, String ldapPWD) {
        Properties env = new Properties();

        // JNDI settings for a simple (name and password) bind to the given URL.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, ldapURL);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, ldapPrincipalName);
        env.put(Context.SECURITY_CREDENTIALS, ldapPWD);

        InitialDirContext ctx = null;

        try {
            // Creating the context performs the bind, so a bad password or an unreachable server
            // surfaces here as a NamingException.
            ctx = new InitialDirContext(env);
            FRContext.getLogger().log(Level.INFO, "LDAP login successfully!");
        } catch (NamingException ne) {
            FRContext.getLogger().log(Level.WARNING, ne.getMessage());
        }

        // Null when the bind failed; callers treat null as a failed login.
        return ctx;
    }

    private static String refreshPrincipalName(String userName, String ldapURL) {
        if (ldapURL != null) {
            if (ldapURL.indexOf("@") == -1) {
                int schemeEnd = ldapURL.indexOf("://");
                // The search for "/" starts after "://", so the slashes of the scheme are not
                // taken as the path start.
                int pathStart = ldapURL.indexOf("/", schemeEnd < 0 ? 0 : schemeEnd + 3);
                if (pathStart == -1 || ldapURL.substring(pathStart + 1).trim().length() == 0) {
                    return userName;
                }
                String str = ldapURL.substring(pathStart + 1);
                String[] DCs = str.split(",");
                StringBuffer principal = new StringBuffer(userName);
                int len = DCs.length;
                if (len > 0) {
                    principal.append("@");
                    for (int i = 0; i < len; i++) {
                        if (i != 0) {
                            principal.append(".");
                        }
                        // Drops the first three characters of each part, the "dc=" prefix, so "
                        // dc=local" becomes "local".
                        principal.append(DCs[i].trim().substring(3));
                    }
                }
                return principal.toString();
            }
        } else {
            return userName;
        }

        return userName;
    }

    /**
     * 转义LDAP过滤器中的特殊字符
     */
    private static String escapeFilterValue(String value) {
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Backslash, '*', '(', ')' and NUL are replaced by a backslash and two hex digits, so
            // a user name cannot change the structure of the search filter.
            if (c == '\\' || c == '*' || c == '(' || c == ')' || c == '\0') {
                // OR-ing with 0x100 forces three hex digits, and substring(1) keeps the last two,
                // e.g. '*' (0x2a) gives "12a", then "2a", written as "\2a".
                escaped.append('\\').append(Integer.toHexString(0x100 | c).substring(1));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * 登录LDAP并读取用户所属的角色.
     *
     * @param userName 用户名
     * @param password 密码
     * @return 角色集合(多个，以".,;"分隔)
     */
    public static String login(String userName, String password) {
        // Without both values no bind is tried.
        if ((userName == null) || (password == null)) {
            return null;
        }

        LDAPConfigure ldapConfig = FRContext.getPrivilegeManager().getLdapConfigure();
        // The same derived principal is used both to bind and in the search filter.
        String principalName = refreshPrincipalName(userName, ldapConfig.getLdapURL());

        DirContext ctx = null;
        ctx = LDAPUtils.getDirContext(ldapConfig.getLdapURL(), principalName, password);

        // A failed bind ends the login here, before the database lookup.
        if (ctx == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();

        if (ctx != null) {
            try {
                SearchControls searchControls = new SearchControls();

                searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                // Only memberOf is requested, searched through the whole subtree.
                searchControls.setReturningAttributes(new String[] {"memberOf"});

                String filter = "(&(objectClass=user)(userPrincipalName=" + escapeFilterValue(principalName) + "))";
                NamingEnumeration<SearchResult> results = null;

                // An empty base searches relative to the context's own URL, so the URL's path sets
                // the search root.
                String searchBase = "";
                results = ctx.search(searchBase, filter, searchControls);
                // Only the first matching entry is used.
                if ((results != null) && results.hasMoreElements()) {
                    SearchResult searchResult = results.nextElement();
                    Attributes attrs = searchResult.getAttributes();
                    NamingEnumeration ae = null;

                    if (attrs != null) {
                        ae = attrs.getAll();
                        boolean hasRole = false;

                        while (ae.hasMoreElements()) {
                            Attribute attr = (Attribute) ae.nextElement();
                            if (attr.getID().equals("memberOf")) {
                                for (NamingEnumeration e = attr.getAll(); e
                                        .hasMoreElements();) {
                                    // ".,;" goes between roles, never before the first.
                                    if (hasRole) {
                                        sb.append(".,;");
                                    }
                                    String roleStr = (String) e.nextElement();
                                    // Keeps the first component of the group name minus its
                                    // three-character prefix, e.g. "CN=Admins,OU=Groups" gives
                                    // "Admins".
                                    sb.append(roleStr.split(",")[0].substring(3));
                                    hasRole = true;
                                }
                            }
                        }
                    } else {
                        // 查到的用户没有属性时不再查询Remedy
                        return null;
                    }
                }
                results = null;
            } catch (NamingException e1) {
                // A search failure is only logged; roles found so far are kept and the database
                // lookup still runs.
                FRContext.getLogger().log(Level.WARNING, e1.getMessage());
            } finally {
                try {
                    // Closed in finally so the connection is released whether the search worked or
                    // not.
                    ctx.close();
                    ctx = null;
                } catch (NamingException e) {
                    ;
                }
            }
        }

        // 从Remedy的数据中查询当前用户的角色
        Connection con = FRContext.getDatasourceManager().getConnection("Remedy");

        // The database role is added only when the named connection exists and is a
        // DatabaseConnection.
        if (con != null && con instanceof DatabaseConnection) {
            DatabaseConnection dbcon = (DatabaseConnection) con;
            int count = 0;

            // Single quotes in the user name are doubled so the name stays one SQL string literal.
            String sql = "select C536870919, C536870920 from T311 where C70000102='"
                    + userName.replace("'", "''") + "'";
            TableData dbtd = new DBTableData(dbcon, sql);

            try {
                // On a failed count, count stays 0 and no database role is added.
                count = dbtd.getRowCount();
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }

            System.out.println("Row Count: " + count);

            if (count > 0) {
                try {
                    // Only the first row is read; the two columns become one role "first(second)".
                    Object role = dbtd.getValueAt(0, 0);
                    Object dep = dbtd.getValueAt(0, 1);

                    System.out.println("Role Name from Remedy:    " + role + "("
                            + dep + ")");
                    if (sb.length() > 0) {
                        sb.append(".,;");
                    }
                    // The combined role is passed through CodeUtils.cjkEncode before it is
                    // appended.
                    sb.append(CodeUtils.cjkEncode(role + "(" + dep + ")"));

                } catch (TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }

            }

            try {
                // Releases the table data even when no row was read.
                dbtd.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // An empty result is reported as null rather than "".
        if (sb.length() > 0) {
            return sb.toString();
        }
        return null;
    }
}
