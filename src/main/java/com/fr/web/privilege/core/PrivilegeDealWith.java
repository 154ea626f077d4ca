/*
 * Writes two kinds of HTML response for privilege handling. One is a page rendered from the
 * privilege.html template when access is refused. The other is a nested list of the current user's
 * global table data names and their column names.
 */
package com.fr.web.privilege.core;

import com.fr.base.FRContext;
import com.fr.base.core.util.ListSet;
import com.fr.data.TableData;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.WebUtils;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 授权业务处理.
 *
 */
public class PrivilegeDealWith {

	private PrivilegeDealWith() {
	}

	/**
	 * 无权限.
	 * @param req Servlet request used.
	 * @param res Servlet response used
	 * @throws IOException 该Servlet有关的IO操作抛出的异常，一般是由读写异常引起的.
	 */
	public static void dealWithNoPrivilege(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String serverCharset = FRContext.getConfigManager().getServerCharset();
		PrintWriter pw = WebUtils.createPrintWriter(res);
		Map parameter = WebUtils.createTemplateMap(req);
		// The server charset is passed under the key chartset, alongside a fixed title.
		parameter.put("chartset", serverCharset);
		parameter.put("privilege.title", "Privilege");
		ReportUtils.dealWithTemplate("/com/fr/web/privilege/privilege.html", pw, parameter);
		pw.flush();
		pw.close();
	}

	/**
	 * 处理返回给浏览器的html格式的权限信息.
	 * @param req 请求request
	 * @param res 响应response
	 * @throws Exception 抛出异常
	 */
	public static void dealWithCurrentUserGlobalTableData(HttpServletRequest req, HttpServletResponse res)
		throws Exception {
		ListSet names = new ListSet();
		ListSet tableDatas = new ListSet();

		// The loop below pairs names and tableDatas by index, so the two lists must stay aligned.
		PrivilegeUtils.getCurrentUserGlobalTableDataList(req, names, tableDatas);

		Tag div = new Tag(null);
		for (int i = 0, len = tableDatas.size(); i < len; i++) {
			TableData tableData = (TableData) tableDatas.get(i);
			String tdName = (String) names.get(i);
			// Null entries are skipped. Each table data becomes an li holding its name and a ul
			// with one li per column, and each column span carries a tdName attribute naming its
			// table.
			if (tableData != null) {
				Tag ul = new Tag("ul");
				div.sub(new Tag("li").sub(new Tag("span").sub(new TextHtml(tdName))).sub(ul));
				int columnCount = tableData.getColumnCount();
				for (int j = 0; j < columnCount; j++) {
					String colname = tableData.getColumnName(j);
					ul.sub(new Tag("li").sub(new Tag("span").attr("tdName", tdName).sub(new TextHtml(colname))));
				}
			}
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		div.writeHtml(pw);
        pw.flush();
		pw.close();
	}
}
