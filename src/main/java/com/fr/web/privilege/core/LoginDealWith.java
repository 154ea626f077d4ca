/*
 * Handles sign-in, sign-out and password-change requests. dealWithLogInOut dispatches on the op
 * parameter and writes the result to the response. login checks credentials against the
 * PrivilegeManager users when privilege checking is on, or against LDAP when that is enabled
 * instead. On success it stores the user's ID, roles and related details in the HTTP session, and
 * logout removes them. One shared instance is used, and its public methods synchronize on it.
 */
package com.fr.web.privilege.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.web.core.WebUtils;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.privilege.User;
import com.fr.web.privilege.ldap.LDAPUtils;

import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录注册模块.
 *
 */
public class LoginDealWith {
    /**
     * Shared instance, created lazily by getLoginDealWith; the synchronized getter gives
     * concurrent first callers the same object.
     */
    public static LoginDealWith loginDealWith = null;

    private LoginDealWith() {
    }

    public static synchronized LoginDealWith getLoginDealWith() {
        if (loginDealWith == null) {
            loginDealWith = new LoginDealWith();
        }

        return loginDealWith;
    }

    /*
    * 获取UID、PWD的请求
    */
    public synchronized void dealWithLogInOut(HttpServletRequest req, HttpServletResponse res) {
        try {
            String uid2login = WebUtils.getHTTPRequestParameter(req, "uid");
            String pwd2login = WebUtils.getHTTPRequestParameter(req, "pwd");
            // The op value is lower-cased, so the comparisons below accept any letter case, for
            // example FS_U_LOGIN.
            String op = WebUtils.getHTTPRequestParameter(req, "op").toLowerCase();

            if ("fs_u_login".equals(op)) {
                // Clears the session's user attributes before authenticating, so values from an
                // earlier login are not carried into this one.
                logout(req);

                String login = login(uid2login, pwd2login, req);
                StringBuffer loginInfo = new StringBuffer();
                // A failed login leaves loginInfo empty, so the client receives an empty body. On
                // success it gets an object with JavaScript-encoded uid and uname.
                if (login != null) {
                    //先从session获取缓存的user
                    User user = PrivilegeUtils.getCurrentUser(req);

                    if (user != null) {
                        loginInfo.append("{")
                                .append("uid: '" + CodeUtils.javascriptEncode(user.getID()) + "',")
                                .append("uname: '" + CodeUtils.javascriptEncode(user.getName()) + "'")
                                .append("}");
                    } else {
                        // Without a User object, the login string serves as both uid and uname.
                        loginInfo.append("{")
                                .append("uid: '" + CodeUtils.javascriptEncode(login) + "',")
                                .append("uname: '" + CodeUtils.javascriptEncode(login) + "'")
                                .append("}");
                    }
                }

                PrintWriter pw = WebUtils.createPrintWriter(res);
                pw.print(loginInfo);
                pw.flush();
                pw.close();
            } else if ("fs_u_logout".equals(op)) {
                logout(req);
            } else if ("fs_u_profile".equals(op)) {
                boolean success = modifyProfile(req, res);

                PrintWriter pw = WebUtils.createPrintWriter(res);
                pw.print(success);
                pw.flush();
                pw.close();
            }
        } catch (Exception exc) {
            // Any failure while handling the request, including reading parameters or writing the
            // response, is logged as a warning and not rethrown.
            FRContext.getLogger().log(Level.WARNING, "Can not get userID or userPWD", exc);
        }
    }

    /*
    * 登录
    */
    public synchronized String login(String userID, String pswd, HttpServletRequest req) {
        if ((userID == null) || (userID.length() <= 0)) return null;

        // An existing current user ID short-circuits the check. The current user's name, or the ID
        // if no User object is found, is returned without comparing any password.
        String login = PrivilegeUtils.getCurrentUserID(req);
        if (login != null) {
            User currentUser = PrivilegeUtils.getCurrentUser(req);
            if (currentUser != null) {
                return currentUser.getName();
            } else {
                return login;
            }
        }

        HttpSession session = req.getSession();
        String uid = userID;
        PrivilegeManager userManager = FRContext.getPrivilegeManager();
        // When neither privilege checking nor LDAP is enabled, or LDAP has no configuration, no
        // check is made and the given ID is returned with no session attributes set.
        if (userManager.isUsePrivilege()) {
            if (userManager.getUserCount() > 0) {
                int userListLen = userManager.getUserCount();
                User theUser = null;
                for (int i = 0; i < userListLen; i++) {
                    User u = userManager.getUser(i);
                    // ID and password must both match the same user, and the first such user in
                    // list order wins.
                    if (ComparatorUtils.equals(u.getID(), userID) && ComparatorUtils.equals(u.getPassword(), pswd)) {
                        theUser = u;
                        break;
                    }
                }

                if (theUser == null) {
                    return null;
                } else {
                    // The session ID is changed before attributes are stored. changeSessionId
                    // keeps the same session object under a new ID, so the session fetched above
                    // still receives them.
                    req.changeSessionId();
                    session.setAttribute("FR_USER_ID", CodeUtils.cjkEncode(uid));
                    session.setAttribute("FR_USER_NAME", theUser.getName());
                    StringBuffer roleNames = new StringBuffer();
                    for (int j = 0; j < theUser.getRoleNameCount(); j++) {
                        if (j != 0) {
                            // Role names are joined with ".,;", so roles admin and sales give
                            // "admin.,;sales" before cjkEncode.
                            roleNames.append(".,;");
                        }
                        roleNames.append(theUser.getRoleName(j));
                    }
                    session.setAttribute("FR_ROLE_NAME", CodeUtils.cjkEncode(roleNames.toString()));
                    session.setAttribute("FR_ORG_ID", theUser.getOrgID());
                    String[] names = theUser.getOrgNames();
                    if (names != null && names.length > 0) {
                        // Only the last entry of the user's organization names is stored.
                        session.setAttribute("FR_ORG_NAME", names[names.length - 1]);
                    }
                }
            }
        } else {
            // ldap登录
            if ((userManager.isUseLDAP()) && (userManager.getLdapConfigure() != null)) {
                // A non-null result is treated as success and stored as the role names; only the
                // ID and roles are set on this path.
                String rolenames = LDAPUtils.login(uid, pswd);
                if (rolenames != null) {

                    req.changeSessionId();
                    session.setAttribute("FR_USER_ID", CodeUtils.cjkEncode(uid));
                    session.setAttribute("FR_ROLE_NAME", CodeUtils.cjkEncode(rolenames));

                } else {
                    return null;
                }
            }
        }

        //当无需权限管理时,直接放过登陆
        return uid;
    }

    /*
    * 注销
    */
    public synchronized void logout(HttpServletRequest req) {
        // Only these five attributes are removed; the session itself stays alive.
        req.getSession().removeAttribute("FR_USER_ID");
        req.getSession().removeAttribute("FR_USER_NAME");
        req.getSession().removeAttribute("FR_ORG_ID");
        req.getSession().removeAttribute("FR_ORG_NAME");
        req.getSession().removeAttribute("FR_ROLE_NAME");
    }

    /*
    * 修改个人资料
    */
    public synchronized boolean modifyProfile(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String uid = WebUtils.getHTTPRequestParameter(req, "uid");

        if (uid == null) {
            return false;
        }

        String o_pwd = WebUtils.getHTTPRequestParameter(req, "o_pwd");
        String n_pwd = WebUtils.getHTTPRequestParameter(req, "n_pwd");
        String c_pwd = WebUtils.getHTTPRequestParameter(req, "c_pwd");

        // All three passwords are required and the new one must equal its confirmation, or false
        // is returned without touching the user.
        if ((o_pwd == null || n_pwd == null || c_pwd == null)
                || !n_pwd.equals(c_pwd)) {
            return false;
        }

        User user = PrivilegeUtils.getCurrentUser(req);

        // The uid must name the user currently in the session, and the old password must match
        // that user's stored one.
        if (user == null || !user.getID().equals(uid) || !user.getPassword().equals(o_pwd)) {
            return false;
        }

        user.setPassword(n_pwd);
        FRContext.getLogger().log(Level.INFO, "Modify profile sucessfully!");

        return true;
    }
}
