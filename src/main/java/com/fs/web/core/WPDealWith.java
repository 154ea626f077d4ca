/*
 * Builds the navigation page of the web front end and answers the tree-loading requests that page
 * sends back. dealWithWP logs the user in when credentials are given, then fills one template map
 * with the charset, a menu config, a home-tab script and user info. It renders wp.js into a string
 * and embeds that string in index.html. The menu config is JavaScript object text: either one Ext
 * TaskPanel per visible top-level face node in an accordion, or one panel whose loader asks for
 * nodeIndex -1. Each panel's tree loader later calls dealWithRequest, which walks the face node
 * tree recursively and writes the children as an array, filtered by access privilege. A static
 * counter shared by all requests keeps the tree node ids unique.
 */
package com.fs.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.WebUtils;
import com.fr.web.face.FaceManager;
import com.fr.web.face.FaceNode;
import com.fr.web.face.FolderDef;
import com.fr.web.face.NodeDef;
import com.fr.web.face.SchedulerNodeDef;
import com.fr.web.face.ViewReportletDef;
import com.fr.web.face.WebURLDef;
import com.fr.web.face.WriteReportletDef;
import com.fr.web.privilege.User;
import com.fr.web.privilege.core.LoginDealWith;
import com.fr.web.privilege.core.PrivilegeUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * 处理导航面板操作请求的类.
 * 
 */
public class WPDealWith {
    // 用于tree节点id的增长

    private static int index = 0;

    /**
     * The constructor is private and every member is static, so the class is used only through its
     * static methods.
     */
    private WPDealWith() {
    }

    /**
     * 处理前端导航面板所需的js脚本
     * 
     * @param request
     *            请求
     * @param response
     *            响应
     * @throws Exception
     *             处理错误
     */
    public static void dealWithWP(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Login happens only when both username and password are present; a request missing either
        // keeps its existing session state, which refreshUserInfo reports later.
        String username = WebUtils.getHTTPRequestParameter(request, "username");
        String password = WebUtils.getHTTPRequestParameter(request, "password");
        if (username != null && password != null) {
            LoginDealWith.getLoginDealWith().login(username, password, request);
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);
        // This one map receives config, tabItems and the user keys inside readWPScript before
        // wp.js is rendered, and the same map then feeds index.html.
        Map map = WebUtils.createTemplateMap(request);

        map.put("charset", FRContext.getConfigManager().getServerCharset());
        // The scripts value must be in the map before the next line renders index.html, because
        // that render reads the map.
        map.put("scripts", WPDealWith.readWPScript(request, map));
        ReportUtils.dealWithTemplate("/com/fs/wp/index.html", writer, map);
        writer.flush();
        writer.close();
    }

    /** 处理得到前端执行行的js脚本 */
    private static StringBuffer readWPScript(HttpServletRequest request, Map map) {
        // 更新配置信息
        map.put("config", createConfigFromFaceAndDB(request).toString());

        // 处理tabItemDef
        FaceManager faceManager = FRContext.getFaceManager();
        // When the home page is shown, tabItems holds an Ext ManagedIframePanel constructor call.
        // Otherwise it holds the quoted literal '', so the template still receives a JavaScript
        // expression.
        if (faceManager.isShowHomePage()) {
            String httpURL = WebUtils.createHttpURL(request);
            StringBuffer buffer = new StringBuffer();
            buffer.append("new Ext.ux.ManagedIframePanel({id: 'default-panel',");
            buffer.append("title:'");
            // A null home tab title falls back to the localized DEFAULT text.
            if (faceManager.getHomeTabTitle() == null) {
                buffer.append(Inter.getLocText("DEFAULT"));
            } else {
                buffer.append(faceManager.getHomeTabTitle());
            }
            buffer.append("',");

            buffer.append("closable:").append(faceManager.isHomeTabClosable()).append(",");
            buffer.append("autoScroll: true,");

            buffer.append("defaultSrc:'");
            // Without a configured home URL, the iframe loads the bundled default.html through
            // op=resource. For example, an httpURL of X gives
            // X?op=resource&resource=/com/fs/wp/default.html.
            if (faceManager.getHomeURLPath() == null) {
                buffer.append(httpURL).append("?op=resource&resource=/com/fs/wp/default.html");
            } else {
                buffer.append(faceManager.getHomeURLPath());
            }

            buffer.append("'})");
            map.put("tabItems", buffer);
        } else {
            map.put("tabItems", "''");
        }

        // The user keys have to be in the map before wp.js is rendered below, since that template
        // is rendered from the same map.
        WPDealWith.refreshUserInfo(request, map);
        StringWriter writer = new StringWriter();
        // An IOException during rendering is only logged. The returned buffer then holds whatever
        // was written before the failure, possibly nothing.
        try {
            PrintWriter pWriter = new PrintWriter(writer);
            ReportUtils.dealWithTemplate("/com/fs/wp/js/wp.js", pWriter, map);
            pWriter.flush();
            pWriter.close();
        } catch (IOException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return writer.getBuffer();
    }

    /** 从Face和数据库中读取配置信息以构造菜单 */
    private static StringBuffer createConfigFromFaceAndDB(HttpServletRequest request) {
        // 首先从Face中读取信息
        FaceManager faceManager = FRContext.getFaceManager();
        // With no FaceManager, the outlook branch runs with a null node and yields the "No Data!"
        // placeholder.
        boolean outlookView = true;
        FaceNode node = null;
        if (faceManager != null) {
            outlookView = faceManager.isOutlookView();
            node = faceManager.getRootFaceNode();
        }

        StringBuffer buffer = new StringBuffer("{");
        buffer.append("items:");

        if (outlookView) {
            StringBuffer outLookJSON = null;
            // createOutLookJSON is called only when the root has children, and it can still return
            // null when privilege or visibility filters remove every child.
            if (node != null && node.getChildCount() > 0) {
                outLookJSON = WPDealWith.createOutLookJSON(request, node);
            }
            if (outLookJSON == null) {
                buffer.append("{html: 'No Data!', border: false}");
            } else {
                // The accordion keys follow the closing bracket, so they become siblings of items
                // in the config object, e.g. {items:[panelA,panelB],layout: 'accordion',
                // layoutConfig: {animate: true}}.
                buffer.append("[").append(outLookJSON).append("]");
                buffer.append(",layout: 'accordion', layoutConfig: {animate: true}");
            }
        } else {
            // In tree view the whole menu is a single panel whose loader asks for nodeIndex=-1,
            // which createTreeChildrenByIndex answers with the full face tree.
            buffer.append(WPDealWith.createCommonTreeJSONFromFaceAndDB(request));
        }
        buffer.append("}");
        return buffer;
    }

    /**
     * Builds that single panel with the fixed id Management-tp and root id root-atn. Its loader
     * uses op=fs_it_all with nodeIndex -1 instead of fs_it_face.
     */
    private static StringBuffer createCommonTreeJSONFromFaceAndDB(HttpServletRequest request) {
        String rootId = "root";
        String panelName = "Management";
        String httpURL = WebUtils.createHttpURL(request);
        StringBuffer buffer = new StringBuffer("new Ext.fs.TaskPanel({");
        buffer.append("id:'").append(panelName).append("-tp',");
        buffer.append("title:'").append("Management").append("',");
        buffer.append("root:new Ext.tree.AsyncTreeNode({");
        buffer.append("id:'").append(rootId).append("-atn',");
        buffer.append("text:'").append(rootId).append("',");
        buffer.append("expanded:true,");
        buffer.append("loader:new Ext.tree.TreeLoader({");
        buffer.append("url:'").append(httpURL).append("?").append("op").append("=")
                .append("fs_it_all").append("&nodeIndex=-1").append("'");
        buffer.append("})");
        buffer.append("})");
        buffer.append("})");
        return buffer;
    }

    /**
     * 根据Face定义构造配置的JSON结构
     * 
     * @param request
     *            请求
     * @return 构造的字符串
     * */
    private static StringBuffer createConfigFromFaceDef(HttpServletRequest request) {
        FaceManager faceManager = FRContext.getFaceManager();
        // Returns null when no face tree exists, so a caller must handle a missing config instead
        // of receiving a placeholder.
        if (faceManager == null || faceManager.getRootFaceNode() == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer("{");
        buffer.append("items:");

        FaceNode node = faceManager.getRootFaceNode();

        // An empty root gets its own message before the view mode is checked.
        if (node.getChildCount() <= 0) {// 没有孩子节点
            buffer.append("{html: 'No data to be Shown!', border: false}");
        } else if (faceManager.isOutlookView()) {
            StringBuffer outLookJSON = WPDealWith.createOutLookJSON(request, node);
            if (outLookJSON != null) {
                buffer.append(outLookJSON).append(
                        ",layout: 'accordion', layoutConfig: {animate: true}");
            } else {
                buffer.append("{html: 'No Data!', border: false}");
            }
        } else {
            // Passing -1 makes createCommonTreeJSON leave out the title and makes its loader fetch
            // the whole tree.
            buffer.append(createCommonTreeJSON(request, node, -1));
        }

        buffer.append("}");
        return buffer;
    }

    /** 刷新用户当前信息 */
    private static void refreshUserInfo(HttpServletRequest request, Map map) {
        // With privilege control off, every visitor is reported as anonymous and no login is asked
        // for.
        if (!FRContext.getPrivilegeManager().isUsePrivilege()) {
            map.put("needLogin", "false");
            map.put("userID", "anonymous");
            map.put("userName", "anonymous");

            return;
        }

        // If a user ID exists but no User object is found, the ID also serves as the display name.
        // Values that come from the session are passed through javascriptEncode because they are
        // placed inside script text.
        String userID = PrivilegeUtils.getCurrentUserID(request);
        User user = PrivilegeUtils.getCurrentUser(request);
        if (userID != null) {// 已经登录
            map.put("needLogin", "false");
            if (user == null) {
                map.put("userID", CodeUtils.javascriptEncode(userID));
                map.put("userName", CodeUtils.javascriptEncode(userID));
            } else {
                map.put("userID", CodeUtils.javascriptEncode(user.getID()));
                map.put("userName", CodeUtils.javascriptEncode(user.getName()));
            }
        } else {// 没有登录
            map.put("needLogin", "true");
            map.put("userID", "");
            map.put("userName", "");
        }
    }

    /**
     * 构造OutLook风格的JSON结构项，支持权限控制
     * 
     * @param request
     *            请求
     * @param node
     *            根节点
     * @return 相应的字符串
     */
    private static StringBuffer createOutLookJSON(HttpServletRequest request, FaceNode node) {
        StringBuffer buffer = new StringBuffer();
        // 增加node的子节点，每一个子节点都是一个分类
        int childCount = node.getChildCount();
        // icIndex counts the panels emitted so far; it decides comma placement and whether
        // anything was produced at all.
        int icIndex = 0;
        for (int i = 0; i < childCount; i++) {
            FaceNode child = node.getChild(i);
            // 对FaceNode进行权限检查
            if (!PrivilegeUtils.hasFaceNodeAccessPrivilege(request, child, false)) {
                continue;
            }
            NodeDef nodeDef = child.getNodeDef();
            // 不显示的文件夹也不显示在导航视图面板中
            if ((nodeDef instanceof FolderDef) && !(((FolderDef) nodeDef).isShow())) {
                continue;
            }
            if (icIndex != 0) {
                buffer.append(",");
            }
            icIndex++;
            buffer.append(WPDealWith.createCommonTreeJSON(request, child, i));
        }
        // Null tells callers that no category survived, so they can show a placeholder instead of
        // an empty list.
        if (icIndex == 0) {
            return null;
        }
        return buffer;
    }

    /**
     * 为该子节点构造树
     * 
     * @param request
     *            请求
     * @param node
     *            子节点
     * @param nodeIndex
     *            子节点的索引
     */

    private static StringBuffer createCommonTreeJSON(HttpServletRequest request, FaceNode node, int nodeIndex) {
        NodeDef nodeDef = node.getNodeDef();
        // A node without a definition, such as the root, is labelled "root". The name forms the
        // panel and tree ids, e.g. Sales gives Sales-tp and Sales-atn.
        String name = (nodeDef == null ? "root" : nodeDef.getName());
        String httpURL = WebUtils.createHttpURL(request);
        StringBuffer buffer = new StringBuffer("new Ext.fs.TaskPanel({");
        buffer.append("id:'").append(name).append("-tp',");
        // Only panels with a real index get a title; -1 marks the single whole-tree panel, which
        // has none.
        if (nodeIndex >= 0) {
            buffer.append("title:'").append(name).append("',");
        }

        buffer.append("root:new Ext.tree.AsyncTreeNode({");
        buffer.append("id:'").append(name).append("-atn',");
        buffer.append("text:'").append(name).append("',");
        buffer.append("expanded:true,");
        buffer.append("loader:new Ext.tree.TreeLoader({");
        // For example, nodeIndex 2 gives a loader URL of httpURL?op=fs_it_face&nodeIndex=2.
        buffer.append("url:'").append(httpURL).append("?").append("op").append("=")
                .append("fs_it_face").append("&nodeIndex=").append(nodeIndex).append("'");
        buffer.append("})");
        buffer.append("})");
        buffer.append("})");
        return buffer;
    }

    /** 为数据库中的任务构造树 */
    private static StringBuffer createCommonTreeJSONFromDB(HttpServletRequest request, String taskName, int state) {
        // Same panel layout as createCommonTreeJSON, but the loader targets op=fs_it_db with a
        // state parameter, and a state of -1 plays the role of the untitled panel.
        String name = (taskName == null ? "root" : taskName);
        String httpURL = WebUtils.createHttpURL(request);
        StringBuffer buffer = new StringBuffer("new Ext.fs.TaskPanel({");
        buffer.append("id:'").append(name).append("-tp',");
        if (state != -1) {
            buffer.append("title:'").append(name).append("',");
        }

        buffer.append("root:new Ext.tree.AsyncTreeNode({");
        buffer.append("id:'").append(name).append("-atn',");
        buffer.append("text:'").append(name).append("',");
        buffer.append("expanded:true,");
        buffer.append("loader:new Ext.tree.TreeLoader({");
        buffer.append("url:'").append(httpURL).append("?").append("op").append("=")
                .append("fs_it_db").append("&state=").append(state).append("'");
        buffer.append("})");
        buffer.append("})");
        buffer.append("})");
        return buffer;
    }

    /**
     * 处理来自Web Page中有关tree的请求(即动态加载根节点及子节点).
     * 
     * @param request
     *            请求
     * @param response
     *            响应
     * @throws Exception
     */
    public static void dealWithRequest(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        request.getParameter("op");
        // Every request routed here is answered by index lookup, whatever op value it carries.
        WPDealWith.createTreeChildrenByIndex(request, response);
    }

    /**
     * 根据index对tree进行构建 它所对应的部分为属性{nodeIndex = 0}
     * 
     * @param request
     *            请求
     * @param response
     *            响应
     * @throws Exception
     */

    private static void createTreeChildrenByIndex(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        FaceManager faceManager = FRContext.getFaceManager();
        // Without a face tree nothing is written, so the response body stays empty.
        if (faceManager == null || faceManager.getRootFaceNode() == null) {
            return;
        }

        FaceNode rootNode = faceManager.getRootFaceNode();
        // A non-numeric nodeIndex makes Integer.parseInt throw NumberFormatException, which
        // propagates to the caller.
        int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "nodeIndex"));

        String json = null;
        // -1 returns the whole tree, starting with an empty folder path.
        if (index == -1) {// 把所有Face节点加入到树中
            json = createTreeChildrenJSON(request, rootNode, new ArrayList()).toString();
        } else if (index < rootNode.getChildCount()) {// 根据Index把相应的节点加入到树中
            List list = new ArrayList();
            list.add(rootNode.getChild(index).getNodeDef());
            json = createTreeChildrenJSON(request, rootNode.getChild(index), list).toString();
        }
        if (json == null) {
            return;
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.println(json);
        writer.flush();
        writer.close();
    }

    /**
     * 构造扩展tree的JSON结构
     * 
     * @param request
     *            请求
     * @param node
     *            FaceNode
     * @param folderPath
     *            即path
     */
    private static StringBuffer createTreeChildrenJSON(HttpServletRequest request, FaceNode node,
            List folderPath) {
        // count tracks the entries emitted so far, so a comma goes only between entries.
        StringBuffer buffer = new StringBuffer("[");
        // 增加node的子节点，每一个子节点都是一个分类
        int childCount = node.getChildCount();
        int count = 0;

        for (int i = 0; i < childCount; i++) {
            FaceNode child = node.getChild(i);
            NodeDef nodeDef = child.getNodeDef();
            // 要对Node进行的权限的控制
            if (!(PrivilegeUtils.hasFaceNodeAccessPrivilege(request, child, false))) {
                continue;
            }
            int grandChildCount = child.getChildCount();
            // A folder with no children is skipped. A folder whose children are all filtered out
            // later is still emitted, with an empty children array.
            if (nodeDef instanceof FolderDef && grandChildCount <= 0) {
                continue;
            }
            if (count != 0) {
                buffer.append(",");
            }
            count++;
            buffer.append("{");
            // The id is the name, then the static counter, then -cn. For example, Sales with the
            // counter at 7 gives Sales7-cn and leaves the counter at 8. Because the counter is
            // shared across requests, ids differ from one load to the next.
            buffer.append("id: '")
                    .append((new StringBuffer()).append(nodeDef.getName()).append(
                            WPDealWith.index++)).append("-cn',");
            buffer.append("text: '").append(nodeDef.getName()).append("',");
            // The icon class is chosen by definition type. Folders and any other type get an empty
            // icon class.
            if (nodeDef instanceof WebURLDef) {
                buffer.append("iconCls: 'icon-web',");
            } else if (nodeDef instanceof WriteReportletDef) {
                buffer.append("iconCls: 'icon-writereportlet',");
            } else if (nodeDef instanceof ViewReportletDef) {
                buffer.append("iconCls: 'icon-viewreportlet',");
            } else if (nodeDef instanceof SchedulerNodeDef) {
                buffer.append("iconCls: 'icon-scheduler',");
            } else {
                buffer.append("iconCls: '',");
            }
            buffer.append("singleClickExpand: true,");
            if (nodeDef instanceof FolderDef) {// 如果是文件夹，把nodeDef添加在打开的列表中并递归构造其子节点，否则作为叶子节点
                buffer.append("leaf: false,");
                // folderPath works as a stack: the folder is pushed before the recursive call and
                // popped right after, so each sibling sees only its parent's path.
                folderPath.add(nodeDef);// 添加进folderPath中
                buffer.append("children: ").append(
                        WPDealWith.createTreeChildrenJSON(request, child, folderPath));
                folderPath.remove(folderPath.size() - 1);

            } else {
                buffer.append("leaf: true,");
                // Leaves link to the URI their definition builds for this request.
                buffer.append("href: '").append(nodeDef.createURI(request)).append("'");
            }
            buffer.append("}");
        }
        buffer.append("]");
        return buffer;
    }

    /** 把从数据库中查询到的记录转换成JSON结构 */
    private static StringBuffer createTreeChildrenJSONFromDB(ResultSet rs, boolean isTask)
            throws SQLException {
        // With isTask set, each row becomes a leaf built from the TaskID, TaskName and URL
        // columns. For example, the row (12, Daily, /x) gives {id: '12-cn', text: 'Daily',
        // singleClickExpand: true, leaf: true, href: '/x'}.
        StringBuffer buffer = new StringBuffer("[");
        if (isTask) {// 返回任务
            String taskID;
            String taskName;
            String urlclass;
            int count = 0;
            while (rs.next()) {
                taskID = rs.getString("TaskID");
                taskName = rs.getString("TaskName");
                urlclass = rs.getString("URL");
                if (count != 0) {
                    buffer.append(",");
                }
                count++;
                buffer.append("{");
                buffer.append("id: '").append(taskID).append("-cn',");
                buffer.append("text: '").append(taskName).append("',");
                buffer.append("singleClickExpand: true,");
                buffer.append("leaf: true,");
                buffer.append("href: '").append(urlclass).append("'");
                buffer.append("}");
            }
        } else { // 返回状态
            while (rs.next()) {
                rs.getString("TaskID");
                rs.getString("URL");
                rs.getInt("State");
            }
        }

        buffer.append("]");
        return buffer;
    }

}
