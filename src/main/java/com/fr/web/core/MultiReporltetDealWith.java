/*
 * Parses a multi-report specification such as "({reportlet:a.cpt,para:x},{...})" into JSON objects
 * and builds one report for each object that names a reportlet. Each key:value pair found by a
 * regex has its value quoted as a JSON string before the whole text is parsed as a JSON array. The
 * results go into three caller-supplied lists that are filled in step, so the name, report and
 * parameter map at the same index belong together.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.report.Report;
import com.fr.web.HttpServletReportletRequest;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 多报表模式 处理类
 *
 */
public class MultiReporltetDealWith {
	/**
	 * Matches one key:value pair, a run of characters that holds a colon and no brace or comma;
	 * the braces and commas between pairs fall outside the matches.
	 */
	private static final Pattern KEY_VALUE_PATTERN = Pattern.compile("[^{,}]*:[^{,}]*");
	
	private MultiReporltetDealWith(){
		
	}
	
	/**
	 * All three lists are cleared first, so null or blank input leaves them empty rather than
	 * holding a previous call's results.
	 */
	public static void createReportsFromReportlets(String reportlets, List reportletNames, List reports, List paramsList, HttpServletRequest request) throws Exception{
		reportletNames.clear();
		reports.clear();
		paramsList.clear();
		
		if(reportlets == null) return;
		reportlets = reportlets.trim();
		if(reportlets.length() <= 0) return;
		
		//去掉首尾的括号
		//取值 k:v k2:v2
		reportlets = reportlets.substring(1, reportlets.length() - 1);
		//储存参数和值的数组
		StringBuffer json = new StringBuffer("[");
		
		//k:v k:v2
		Matcher matcher = KEY_VALUE_PATTERN.matcher(reportlets);
		// End of the last match; the text between matches, such as "{" or "},{", is copied into
		// the JSON unchanged.
		int index = 0;

		while (matcher.find()) {
			String strTemp = reportlets.substring(index, matcher.start());
			if (strTemp != null && strTemp.length() > 0) {
				json.append(strTemp);
			}
			index = matcher.end();
			String reportletParams = matcher.group();
			System.out.println(reportletParams);
			String[] keyValue = reportletParams.split(":");
			if (keyValue.length != 2) {
				json.append(reportletParams);
			} else {
				//k1 : v1
				json.append(keyValue[0]).append(":")
						.append(JSONObject.quote(keyValue[1]));
			}
		}
		// Copies the text after the last pair, normally the closing brace.
		json.append(reportlets.substring(index, reportlets.length()));
		
		//{k:v,k:v2}
		json.append("]");
		FRContext.getLogger().log(Level.INFO, new StringBuffer().append("reportlets:").append(json.toString()).toString());
		System.out.println(new StringBuffer().append("reportlets:").append(json.toString()).toString());
		// If parsing fails, the exception is only printed, and the lists keep just the entries
		// added before the failure.
		try {
			JSONArray rs = new JSONArray(json.toString());
			
			//解析json参数
			JSONObject reportletObj = null;
			for(int i = 0; i < rs.length(); i++){
				//Key => reportlet 及其他参数
				Map paraValueMap = new HashMap();
				reportletObj = rs.getJSONObject(i);
				
				Iterator keys = reportletObj.keys();
				String paraName;
				while(keys.hasNext()){
					paraName = (String)keys.next();
					paraValueMap.put(paraName, reportletObj.get(paraName));
				}
				
				// Objects without a reportlet key are skipped and leave no entry in any list.
				String reportletName = (String)paraValueMap.get("reportlet");
				if(reportletName == null) continue;
				
				Report report = null;
				// The three adds run only after the report is built, so a reportlet that fails is
				// left out of every list and the indexes stay aligned.
				try {
					report = createReportFromReportletPath(reportletName, request);
					reportletNames.add(reportletName);
					reports.add(report);
					paramsList.add(paraValueMap);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the reportlet from its path and builds the report against the wrapped request; a
	 * ReportletException is logged and rethrown with the path plus a localized message.
	 */
	private static Report createReportFromReportletPath(String reportletPath, HttpServletRequest request) throws Exception{
		Reportlet reportlet = WebUtils.initReportletFromPath(reportletPath);
		Report report = null;
		try {
			report = reportlet.createReport(new HttpServletReportletRequest(request));
		} catch (ReportletException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new ReportletException(new StringBuffer().append(reportletPath).append(Inter.getLocText("Erro_To_Create_Report_From")).toString());
		}
		
		return report;
	}
	
	/**
	 * Runs the parser on a sample string with a null request, which is passed on to each report
	 * build.
	 */
	public static void main(String[] args){
		String reportlets = "({reportlet:abc.cpt,para:'valu  e1'},{reportlet:abc.cpt,para:v alue2})";
		
		ArrayList reportletNames = new ArrayList();
		ArrayList reports = new ArrayList();
		ArrayList paramsList = new ArrayList();
		
		try {
			createReportsFromReportlets(reportlets, reportletNames, reports, paramsList, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
