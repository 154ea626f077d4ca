package com.fr.web.face;

import com.fr.base.Nameable;
import com.fr.base.XMLable;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * 图形化界面节点定义
 *
 * <p>
 * 图形化界面用于对服务器的报表流文件, Web页面, 调度器的任务进行分门别类管理
 * </p>
 *
 */
public abstract interface NodeDef extends Nameable, XMLable, Serializable {
    /**
     * Role names list who may access the node. index runs from 0 to getRoleNameCount() - 1.
     */
    public int getRoleNameCount();

    public String getRoleName(int index);

    public void addRoleName(String roleName);

    public void clearAllRoleNames();

    /**
     * 创建URI
     *
     * @param request HTTP
     * @return URI
     */
    public String createURI(HttpServletRequest request);
}
