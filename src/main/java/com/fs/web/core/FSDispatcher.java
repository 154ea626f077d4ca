/*
 * Sets the response content type to text/html, then routes the request by its op parameter. The
 * exact value fs opens the workflow browser main view. Ops with the fs_u_, fs_it_ or fs_emb_
 * prefix go to login handling, tree initialization or embedded reports, and any other op writes
 * nothing.
 */
package com.fs.web.core;

import com.fr.web.core.WebUtils;
import com.fr.web.privilege.core.LoginDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSDispatcher {

	private FSDispatcher() {

	}

	public static void dealWithRequest(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		res.setContentType("text/html");

		String op = WebUtils.getHTTPRequestParameter(req, "op");

		if ("fs".equals(op)) {
			// 显示工作流引擎浏览器主界面
			WPDealWith.dealWithWP(req, res);
			return;
		}

		// 用户登录、登出、返回登录用户信息
		if (op.startsWith(OPConstants.USER_PREFIX)) {
			LoginDealWith.getLoginDealWith().dealWithLogInOut(req, res);

			return;
		}

		// 初始化树
		if (op.startsWith(OPConstants.INITTREE_PREFIX)) {
			WPDealWith.dealWithRequest(req, res);
			return;
		}
		
		// 嵌入报表
		if (op.startsWith(OPConstants.EMBED_PREFIX)) {
			EmbedReportletDealWith.dealWithRequest(req, res);
			return;
		}

	}
}
