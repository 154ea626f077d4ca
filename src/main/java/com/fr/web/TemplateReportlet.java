/*
 * Builds a Report for a request, either from an archived scheduled run or from a template on the
 * current environment. When the request carries a _schedule parameter, it looks up the named task
 * and action, turns the date parameters into a Date according to the task's frequency type,
 * locates the archive directory for that task, action and date, and imports the template named in
 * its info.xml; when info.xml is missing it returns a one-cell "No Report" sheet. Otherwise
 * reportPath is read through FRContext's current environment. Failures on both paths surface as
 * ReportletException.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateImporter;
import com.fr.web.schedule.Frequency;
import com.fr.web.schedule.FrequencyDay;
import com.fr.web.schedule.FrequencyMonth;
import com.fr.web.schedule.FrequencyWeek;
import com.fr.web.schedule.FrequencyYear;
import com.fr.web.schedule.ScheduleAction;
import com.fr.web.schedule.ScheduleTask;
import com.fr.web.schedule.ViewReportScheduleAction;
import com.fr.web.schedule.core.ScheduleUtils;
import com.fr.web.schedule.core.ViewScheduleSavedInfo;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

public class TemplateReportlet implements Reportlet {
	
	/**
	 * 服务器的模板路径
	 */
    private String reportPath;

    public TemplateReportlet(String reportPath) {
        this.reportPath = reportPath;
    }


    /**
     * 得到所要的模版数据包
     * @param request 请求
     * @return 得到的模版数据包
     */
    public Report createReport(ReportletRequest request)
    throws ReportletException {
    	
    	// Only presence matters: any value, even an empty one, selects the archive branch.
    	boolean _schedule = request.getParameter("_schedule") != null;
    	
    	// 获取我们的参数
    	if( _schedule ) {
    		Report report = null;
    		
    		// 获取定时任务名称
    		String task = (String) request.getParameter("task");
    		// 获取定时任务的action名称
    		String action = (String) request.getParameter("action");
    		
    		// 找到定时任务对象
    		ScheduleTask scheduleTask = FRContext.getScheduleManager().getScheduleTask(task);;
    		// An unknown task is fatal; an unknown or non-view action below is only logged and
    		// processing continues.
    		if(scheduleTask == null) {
    			FRContext.getLogger().log(Level.WARNING, task + ":" + Inter.getLocText("This_ScheduleTask_Is_Not_Exsit") + ".");
    			throw new ReportletException(task + ":" + Inter.getLocText("This_ScheduleTask_Is_Not_Exsit") + ".");
    		}
    		
    		// 找到定时任务的action对象
    		ScheduleAction scheduleAction = scheduleTask.getScheduleAction(action);
    		if(scheduleAction == null) {
    			FRContext.getLogger().log(Level.WARNING, action + ":" + Inter.getLocText("This_ScheduleAction_Is_Not_Exsit") + ".");
    		}
    		
    		// 判断该action是否是: 看报
    		if(!(scheduleAction instanceof ViewReportScheduleAction)) {
    			FRContext.getLogger().log(Level.WARNING, action + ":" + Inter.getLocText("This_ScheduleAction_Cannot_Be_Viewed") + ".");
    		}
    		
    		// 判断定时任务的频率
    		Frequency frequency = scheduleTask.getFrequency();
    		
    		// Stays null when the frequency is none of the four types or parsing fails, and is
    		// then passed as null to getSaveDiractoryFromTaskAction.
    		Date date = null;
    		
    		// 将日期转换为格式化的日期
    		if(frequency instanceof FrequencyDay) {
    			String fdate = (String) request.getParameter("fdate");		
    			try {
    				// For example fdate=2010-03-15 gives midnight of that day in the default time
    				// zone.
    				date = new SimpleDateFormat("yyyy-MM-dd").parse(fdate);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		} else if (frequency instanceof FrequencyWeek) {
    			String fyear = (String) request.getParameter("fyear");
    			String fweek = (String) request.getParameter("fweek");
    			try {
    				date = new SimpleDateFormat("yyyy").parse(fyear);
    				Calendar rightNow = Calendar.getInstance();
    				// Week n lands n-1 whole weeks after midnight of 1 January of fyear: fweek=3
    				// adds 2*7*86400000 ms, giving 15 January. parseLong makes the product long
    				// arithmetic.
    				rightNow.setTimeInMillis(date.getTime() + (Long.parseLong(fweek) - 1) * 7 * 24 * 60 * 60 * 1000);
    				date = rightNow.getTime();
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		} else if (frequency instanceof FrequencyMonth) {
    			String fyear = (String) request.getParameter("fyear");
    			String fmonth = (String) request.getParameter("fmonth");
    			try {
    				// fyear=2010 and fmonth=3 form "2010-3", which parses to 1 March 2010.
    				date = new SimpleDateFormat("yyyy-MM").parse(fyear + "-" + fmonth);
    			} catch (Exception e) {
					e.printStackTrace();
				}
    		} else if (frequency instanceof FrequencyYear) {
    			String fyear = (String) request.getParameter("fyear");
    			try {
    				// Year frequency uses midnight of 1 January of fyear.
    				date = new SimpleDateFormat("yyyy").parse(fyear);
    			} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
    		// 寻找报表归档文件
    		File saveDirectory = ScheduleUtils.getSaveDiractoryFromTaskAction(
    				task, action, date);
    		
    		// 读取报表归档信息
    		File infoFile = new File(saveDirectory, "info.xml");
    		// The presence of info.xml decides between importing an archived template and the
    		// placeholder sheet.
    		if(infoFile.exists()) {
    			ViewScheduleSavedInfo info = new ViewScheduleSavedInfo();
    			try {
					// On a read failure the error is printed and info stays the unfilled object
					// created above, which is then still asked for a file name.
					info = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(infoFile), info);
				} catch (Exception e) {
					e.printStackTrace();
				}
    			// 读取归档文件
    			String templateFileName = info.getTemplateFileName(request);
    			File templateFile = new File(BaseCoreUtils.pathJoin(new String[]{saveDirectory.getPath(), templateFileName}));
        		// The template must sit inside the archive directory; a missing file is reported
        		// as ReportletException.
        		if(!templateFile.exists()) {
        			throw new ReportletException(Inter.getLocText("Not_Found_XML_File"));
        		}
        		try {
            		TemplateImporter importer = new TemplateImporter(templateFile);
            		report = importer.generateReport();
            	} catch(Exception e) {
            		FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            		throw new ReportletException(e.getMessage());
            	}
    		} else {
    			// Placeholder sheet with the text in cell (0, 0), returned instead of failing.
    			report = new WorkSheet();
    			report.addCellElement(new CellElement(0, 0, "No Report"));
    		}
    		// 不显示参数面板
    		report.getReportParameterAttr().setShowWindow(false);
    		
    		// 返回读取到的报表
    		return report;
    	} else {
    		try {
    			// 从本地读取文件
                return FRContext.getCurrentEnv().readTemplateReport(reportPath);
    		} catch(Exception e) {
    			// Only the message is carried over into the ReportletException.
    			throw new ReportletException(e.getMessage());
    		}
    	}
    }

}
