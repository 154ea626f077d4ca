/*
 * Serves the schedule-viewing web pages by reading the saved output folders of a scheduled task
 * action and writing HTML back to the browser. dealWithRequest picks one handler from the "op"
 * parameter, and each handler finds the folder for the "task" and "action" parameters through
 * ScheduleUtils, then writes either a rendered form template or an HTML fragment. Day results are
 * looked up by date. Week and month results live in folders named "year-number" under a "week" or
 * "month" folder, and year results live in folders named by the year under "year". The client
 * calls the handlers in order: first the year list, then the week or month list for the chosen
 * year, then that period's parameter selects. When a listing handler finds no folder or no
 * info.xml, it writes "-1" in place of markup. Each handler makes, flushes and closes its own
 * writer.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.core.ReportUtils;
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
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleDealWith {
  private static String emptyHeaderString = "&nbsp;&nbsp;";

  private ScheduleDealWith() {
  }

  /**
   * Compares canonical paths, so ".." steps are resolved before the check. The base gets a
   * trailing separator so that a sibling sharing a prefix does not count: with base /s/week,
   * /s/week/a-1/info.xml passes and /s/weekly/info.xml fails, because the required prefix is
   * "/s/week/". It throws IOException when a path cannot be made canonical.
   */
  private static boolean isWithinDirectory(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    String path = file.getCanonicalPath();
    return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  /**
   * Runs at most one handler per request. A missing "op" or an unknown value returns without
   * writing anything to the response.
   */
  public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
    String schedule_op = req.getParameter("op");
    if (schedule_op == null) {
      return;
    }
    // Lowercasing makes the op match regardless of case, so "Schedule_W_ListYear" reaches
    // weekTask_ListYearAction.
    schedule_op = schedule_op.toLowerCase();
    if ("schedule".equals(schedule_op)) {
      openTaskAction(req,res);
    }
    else if ("schedule_d_date".equals(schedule_op)) {
      openTaskDateAction(req, res);
    }
    else if ("schedule_w_listyear".equals(schedule_op)) {
      weekTask_ListYearAction(req, res);
    }
    else if ("schedule_w_listweekbyyear".equals(schedule_op)) {
      weekTask_ListWeekByYearAction(req, res);
    }
    else if ("schedule_w_listparameter".equals(schedule_op)) {
      weekTask_ListParameterAction(req, res);
    }
    else if ("schedule_m_listyear".equals(schedule_op)) {
      monthTask_ListYearAction(req, res);
    }
    else if ("schedule_m_listmonthbyyear".equals(schedule_op)) {
      monthTask_ListMonthByYearAction(req, res);
    }
    else if ("schedule_m_listparameter".equals(schedule_op)) {
      monthTask_ListParameterAction(req, res);
    }
    else if ("schedule_y_listyear".equals(schedule_op)) {
      yearTask_ListYearAction(req, res);
    }
    else if ("schedule_y_listparameter".equals(schedule_op)) {
      yearTask_ListParameterAction(req, res);
    }
  }
  
  /**
   * Renders the first form of the viewer. The task and action names go into the template map, and
   * the task's Frequency subtype chooses which of four form templates is rendered. An unknown task
   * logs a warning and closes the writer with an empty body. The action checks only log a warning,
   * and the form is still rendered after them.
   */
  private static void openTaskAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    String task = WebUtils.getHTTPRequestParameter(req, "task");
    String action = WebUtils.getHTTPRequestParameter(req, "action");
    Map tpMap = WebUtils.createTemplateMap(req);
    tpMap.put("task", task);
    tpMap.put("action", action);
    
    PrintWriter writer = WebUtils.createPrintWriter(res);
    
    ScheduleTask schedule = FRContext.getScheduleManager().getScheduleTask(task);
    if(schedule == null) {
      FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("No such scheduleTask named: \"")
          .append(task).append("\" .").toString());;
      writer.flush();
      writer.close();
      return;
    }
    
    ScheduleAction scheduleAction = schedule.getScheduleAction(action);
    if(scheduleAction == null) {
      FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("No such scheduleAction named: \"")
          .append(action).append("\" .").toString());;
    }
    // instanceof is false for null, so a missing action logs this warning as well as the one
    // above.
    if(!(scheduleAction instanceof ViewReportScheduleAction)) {
      FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("ScheduleAction named: \"")
          .append(action).append("\" cannot be viewed.").toString());;
    }
    
    // A frequency that is none of the four subtypes renders nothing, but the writer is still
    // flushed and closed below.
    Frequency freq = schedule.getFrequency();
    if(freq instanceof FrequencyDay) {
      Calendar cal = Calendar.getInstance();
      // The day form gets today's date pre-filled in the same yyyy-MM-dd pattern that
      // openTaskDateAction parses back from "fdate".
      tpMap.put("currentDay", new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
      ReportUtils.dealWithTemplate("/com/fr/web/schedule/core/dayForm.html", writer, tpMap);
    }else if(freq instanceof FrequencyWeek) {
      ReportUtils.dealWithTemplate("/com/fr/web/schedule/core/weekForm.html", writer, tpMap);
    }else if(freq instanceof FrequencyMonth) {
      ReportUtils.dealWithTemplate("/com/fr/web/schedule/core/monthForm.html", writer, tpMap);
    }else if(freq instanceof FrequencyYear) {
      ReportUtils.dealWithTemplate("/com/fr/web/schedule/core/yearForm.html", writer, tpMap);
    }
    
    writer.flush();
    writer.close();
  }
  
  /**
   * Answers the day form. It parses "fdate" as yyyy-MM-dd, and text that does not match throws
   * ParseException to the caller. ScheduleUtils then maps the task, action and date to a folder,
   * and that folder's info.xml supplies the parameter selects.
   */
  private static void openTaskDateAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    String currentDay = WebUtils.getHTTPRequestParameter(req, "fdate");
    SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
    Date date =  simpleFormat.parse(currentDay);
    File dir = ScheduleUtils.getSaveDiractoryFromTaskAction(WebUtils.getHTTPRequestParameter(req, "task"), WebUtils.getHTTPRequestParameter(req, "action"), date);
    StringBuffer stb = new StringBuffer();
    File infoFile = new File(dir, "info.xml");
    if(infoFile.exists()) {
      ViewScheduleSavedInfo scheduleSavedInfo = new ViewScheduleSavedInfo();
      try {
        // If reading throws IOException, the trace is printed and the freshly constructed instance
        // from the line above is used instead.
        scheduleSavedInfo = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(infoFile), scheduleSavedInfo);
      }catch (IOException e) {
        e.printStackTrace();
      }
      String[] parameterNames = scheduleSavedInfo.getParameterNames();
      // Writes, for each saved parameter name, a label "name:" followed by a select named after
      // the parameter. The select holds one option per saved value, with the value used as both
      // the option value and its text.
      for(int i=0; i<parameterNames.length; i++) {
         stb.append("<label>&nbsp;");
         stb.append(new StringBuffer().append(parameterNames[i]).append(':').toString());
         stb.append("</label>");
         stb.append(new StringBuffer().append("<select name=\"").append(parameterNames[i]).append("\">").toString());
         Object[] parameterValues = scheduleSavedInfo.getParameterValues(parameterNames[i]);
         for(int j=0; j<parameterValues.length; j++) {
           stb.append(new StringBuffer().append("<option value=\"").append(parameterValues[j]).append("\">").
           append(parameterValues[j]).append("</option>").toString());
         }
         stb.append("</select>");
      }
    }else {
      // "-1" tells the client script that no saved result exists for this request.
      stb.append("-1");
    }
    // println ends the response body with a line separator after the markup or "-1".
    PrintWriter writer = WebUtils.createPrintWriter(res);
    writer.println(stb);
    writer.flush();
    writer.close();
  }
  
  /**
   * Builds the year select for weekly results. Only entries whose name splits on "-" into exactly
   * two parts are counted, and each first part is kept once. For example, entries "12-3", "12-4",
   * "13-1" and "notes" give years "12" and "13".
   */
  private static void weekTask_ListYearAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    File schedule = ScheduleUtils.createDirectoryFromTaskNameAndActionName(
        WebUtils.getHTTPRequestParameter(req, "task"), 
        WebUtils.getHTTPRequestParameter(req, "action"));
    //先拿到年
    File scheduledir = new File(schedule,  "week");
    StringBuffer stb = new StringBuffer();
    if(scheduledir.exists()) {
      List yearlist= new ArrayList();
      File[] fileweek = scheduledir.listFiles();
      for(int i=0; i<fileweek.length; i++) {
        String[] pair = fileweek[i].getName().split("-");
        if(pair != null && pair.length ==2 && !yearlist.contains(pair[0])) {
          yearlist.add(pair[0]);
        }          
      }
      // The sort compares strings, and the last entry in that order is marked selected, so in the
      // example above "13" starts selected.
      Collections.sort(yearlist);
      stb.append("<select id='fyear' name='fyear' onchange='changeYearAjax();'>");
      for(int i=0; i<yearlist.size(); i++) {
        Object obj = yearlist.get(i);
        if(i==yearlist.size()-1) {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("' selected='selected'>").append(obj).append("</option>").toString());
        }else {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("'>").append(obj).append("</option>").toString());
        }
      }
      stb.append("</select>");
    }else {
      stb.append("-1");
    }
    
    PrintWriter writer = WebUtils.createPrintWriter(res);
    writer.println(stb);
    writer.flush();
    writer.close();
  }
  
  /**
   * Builds the week select for the chosen "fyear". It keeps the second part of every two-part
   * entry whose first part equals that year. With entries "12-3", "12-4" and "13-1" and fyear
   * "12", the select lists "3" and "4".
   */
  private static void weekTask_ListWeekByYearAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    String task = WebUtils.getHTTPRequestParameter(req, "task");
    String action = WebUtils.getHTTPRequestParameter(req, "action");
    String year = WebUtils.getHTTPRequestParameter(req, "fyear");
    File schedule = ScheduleUtils.createDirectoryFromTaskNameAndActionName(task, action);
    File scheduledir = new File(schedule,  "week");
    StringBuffer stb = new StringBuffer();
    if(scheduledir.exists()) {
      List weeklist= new ArrayList();
      File[] fileweek = scheduledir.listFiles();
      for(int i=0; i<fileweek.length; i++) {
        String[] pair = fileweek[i].getName().split("-");
        if(pair != null && pair.length ==2 && ComparatorUtils.equals(pair[0], year)) {
          weeklist.add(pair[1]);
        }          
      }
      // The sort compares strings, so week "10" sorts before "9" and the option marked selected is
      // the last one in that string order.
      Collections.sort(weeklist);
      stb.append("<select id='fweek' name='fweek' onchange='changeYearWeekAjax();'>");
      for(int i=0; i<weeklist.size(); i++) {
        Object obj = weeklist.get(i);
        if(i==weeklist.size()-1) {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("' selected='selected'>").append(obj).append("</option>").toString());
        }else {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("'>").append(obj).append("</option>").toString());
        }
      }
      stb.append("</select>");
    }else {
      stb.append("-1");
    }
    
    PrintWriter writer = WebUtils.createPrintWriter(res);
    writer.println(stb);
    writer.flush();
    writer.close();
  }
  
  /**
   * Reads info.xml from week/<fyear>-<fweek> and writes the same label and select markup as
   * openTaskDateAction.
   */
  private static void weekTask_ListParameterAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    String task = WebUtils.getHTTPRequestParameter(req, "task");
    String action = WebUtils.getHTTPRequestParameter(req, "action");
    String year = WebUtils.getHTTPRequestParameter(req, "fyear");
    String week = WebUtils.getHTTPRequestParameter(req, "fweek");
    File schedule = ScheduleUtils.createDirectoryFromTaskNameAndActionName(task, action);
    //在拿到week
    File scheduledir = new File(schedule,  "week");
    File weekfile = new File(scheduledir, new StringBuffer().append(year).append("-").append(week).toString());
    StringBuffer stb = new StringBuffer();
    File infoFile = new File(weekfile, "info.xml");
    // The containment check runs before the existence check. Request values that make the path
    // resolve outside the week folder get "-1" without the file ever being opened.
    if(isWithinDirectory(scheduledir, infoFile) && infoFile.exists()) {
      ViewScheduleSavedInfo scheduleSavedInfo = new ViewScheduleSavedInfo();
      try {
        scheduleSavedInfo = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(infoFile), scheduleSavedInfo);
      }catch (IOException e) {
        e.printStackTrace();
      }
      String[] parameterNames = scheduleSavedInfo.getParameterNames();
      for(int i=0; i<parameterNames.length; i++) {
         stb.append("<label>&nbsp;");
         stb.append(new StringBuffer().append(parameterNames[i]).append(':').toString());
         stb.append("</label>");
         stb.append(new StringBuffer().append("<select name=\"").append(parameterNames[i]).append("\">").toString());
         Object[] parameterValues = scheduleSavedInfo.getParameterValues(parameterNames[i]);
         for(int j=0; j<parameterValues.length; j++) {
           stb.append(new StringBuffer().append("<option value=\"").append(parameterValues[j]).append("\">").
           append(parameterValues[j]).append("</option>").toString());
         }
         stb.append("</select>");
      }
    }else {
      stb.append("-1");
    }
    
    PrintWriter writer = WebUtils.createPrintWriter(res);
    writer.println(stb);
    writer.flush();
    writer.close();
  }
  
  /**
   * Builds the month-result year select the same way as weekTask_ListYearAction, but it scans the
   * "month" folder.
   */
  private static void monthTask_ListYearAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    File schedule = ScheduleUtils.createDirectoryFromTaskNameAndActionName(
        WebUtils.getHTTPRequestParameter(req, "task"), 
        WebUtils.getHTTPRequestParameter(req, "action"));
    //先拿到年
    File scheduledir = new File(schedule,  "month");
    StringBuffer stb = new StringBuffer();
    if(scheduledir.exists()) {
      List yearlist= new ArrayList();
      File[] filemonth = scheduledir.listFiles();
      for(int i=0; i<filemonth.length; i++) {
        String[] pair = filemonth[i].getName().split("-");
        if(pair != null && pair.length ==2 && !yearlist.contains(pair[0])) {
          yearlist.add(pair[0]);
        }          
      }
      Collections.sort(yearlist);
      stb.append("<select id='fyear' name='fyear' onchange='changeYearAjax();'>");
      for(int i=0; i<yearlist.size(); i++) {
        Object obj = yearlist.get(i);
        if(i==yearlist.size()-1) {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("' selected='selected'>").append(obj).append("</option>").toString());
        }else {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("'>").append(obj).append("</option>").toString());
        }
      }
      stb.append("</select>");
    }else {
      stb.append("-1");
    }
    
    PrintWriter writer = WebUtils.createPrintWriter(res);
    writer.println(stb);
    writer.flush();
    writer.close();
  }
  
  /**
   * Builds the month select for "fyear" from two-part entries of the "month" folder, in the same
   * way weekTask_ListWeekByYearAction builds weeks. The select's onchange calls
   * changeYearMonthAjax.
   */
  private static void monthTask_ListMonthByYearAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    String task = WebUtils.getHTTPRequestParameter(req, "task");
    String action = WebUtils.getHTTPRequestParameter(req, "action");
    String year = WebUtils.getHTTPRequestParameter(req, "fyear");
    File schedule = ScheduleUtils.createDirectoryFromTaskNameAndActionName(task, action);
    File scheduledir = new File(schedule,  "month");
    StringBuffer stb = new StringBuffer();
    if(scheduledir.exists()) {
      List monthlist= new ArrayList();
      File[] filemonth = scheduledir.listFiles();
      for(int i=0; i<filemonth.length; i++) {
        String[] pair = filemonth[i].getName().split("-");
        if(pair != null && pair.length ==2 && ComparatorUtils.equals(pair[0], year)) {
          monthlist.add(pair[1]);
        }          
      }
      Collections.sort(monthlist);
      stb.append("<select id='fmonth' name='fmonth' onchange='changeYearMonthAjax();'>");
      for(int i=0; i<monthlist.size(); i++) {
        Object obj = monthlist.get(i);
        if(i==monthlist.size()-1) {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("' selected='selected'>").append(obj).append("</option>").toString());
        }else {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("'>").append(obj).append("</option>").toString());
        }
      }
      stb.append("</select>");
    }else {
      stb.append("-1");
    }
    
    PrintWriter writer = WebUtils.createPrintWriter(res);
    writer.println(stb);
    writer.flush();
    writer.close();
  }
  
  /**
   * Reads info.xml from month/<fyear>-<fmonth>. The path must stay inside the month folder, or the
   * handler writes "-1".
   */
  private static void monthTask_ListParameterAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    String task = WebUtils.getHTTPRequestParameter(req, "task");
    String action = WebUtils.getHTTPRequestParameter(req, "action");
    String year = WebUtils.getHTTPRequestParameter(req, "fyear");
    String month = WebUtils.getHTTPRequestParameter(req, "fmonth");
    File schedule = ScheduleUtils.createDirectoryFromTaskNameAndActionName(task, action);
    //在拿到month
    File scheduledir = new File(schedule,  "month");
    File monthfile = new File(scheduledir, new StringBuffer().append(year).append("-").append(month).toString());
    StringBuffer stb = new StringBuffer();
    File infoFile = new File(monthfile, "info.xml");
    if(isWithinDirectory(scheduledir, infoFile) && infoFile.exists()) {
      ViewScheduleSavedInfo scheduleSavedInfo = new ViewScheduleSavedInfo();
      try {
        scheduleSavedInfo = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(infoFile), scheduleSavedInfo);
      }catch (IOException e) {
        e.printStackTrace();
      }
      String[] parameterNames = scheduleSavedInfo.getParameterNames();
      for(int i=0; i<parameterNames.length; i++) {
         stb.append("<label>&nbsp;");
         stb.append(new StringBuffer().append(parameterNames[i]).append(':').toString());
         stb.append("</label>");
         stb.append(new StringBuffer().append("<select name=\"").append(parameterNames[i]).append("\">").toString());
         Object[] parameterValues = scheduleSavedInfo.getParameterValues(parameterNames[i]);
         for(int j=0; j<parameterValues.length; j++) {
           stb.append(new StringBuffer().append("<option value=\"").append(parameterValues[j]).append("\">").
           append(parameterValues[j]).append("</option>").toString());
         }
         stb.append("</select>");
      }
    }else {
      stb.append("-1");
    }
    
    PrintWriter writer = WebUtils.createPrintWriter(res);
    writer.println(stb);
    writer.flush();
    writer.close();
  }
  
  /**
   * Year results have no "-" pair in their names, so each whole entry name under "year" becomes an
   * option. The last name in string order is selected.
   */
  private static void yearTask_ListYearAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    File schedule = ScheduleUtils.createDirectoryFromTaskNameAndActionName(
        WebUtils.getHTTPRequestParameter(req, "task"), 
        WebUtils.getHTTPRequestParameter(req, "action"));
    //先拿到年
    File scheduledir = new File(schedule,  "year");
    StringBuffer stb = new StringBuffer();
    if(scheduledir.exists()) {
      List yearlist= new ArrayList();
      File[] fileyear = scheduledir.listFiles();
      for(int i=0; i<fileyear.length; i++) {
        if(!yearlist.contains(fileyear[i].getName())) {
          yearlist.add(fileyear[i].getName());
        }          
      }
      Collections.sort(yearlist);
      stb.append("<select id='fyear' name='fyear' onchange='changeYearAjax();'>");
      for(int i=0; i<yearlist.size(); i++) {
        Object obj = yearlist.get(i);
        if(i==yearlist.size()-1) {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("' selected='selected'>").append(obj).append("</option>").toString());
        }else {
          stb.append(new StringBuffer().append("<option value='").append(obj).append("'>").append(obj).append("</option>").toString());
        }
      }
      stb.append("</select>");
    }else {
      stb.append("-1");
    }
    
    PrintWriter writer = WebUtils.createPrintWriter(res);
    writer.println(stb);
    writer.flush();
    writer.close();
  }
  
  /**
   * The year folder is named by "fyear" alone, with no second part. The same containment and
   * existence checks decide between the parameter selects and "-1".
   */
  private static void yearTask_ListParameterAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    String task = WebUtils.getHTTPRequestParameter(req, "task");
    String action = WebUtils.getHTTPRequestParameter(req, "action");
    String year = WebUtils.getHTTPRequestParameter(req, "fyear");
    File schedule = ScheduleUtils.createDirectoryFromTaskNameAndActionName(task, action);
    //再拿到year
    File scheduledir = new File(schedule,  "year");
    File yearfile = new File(scheduledir, year);
    StringBuffer stb = new StringBuffer();
    File infoFile = new File(yearfile, "info.xml");
    if(isWithinDirectory(scheduledir, infoFile) && infoFile.exists()) {
      ViewScheduleSavedInfo scheduleSavedInfo = new ViewScheduleSavedInfo();
      try {
        scheduleSavedInfo = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(infoFile), scheduleSavedInfo);
      }catch (IOException e) {
        e.printStackTrace();
      }
      String[] parameterNames = scheduleSavedInfo.getParameterNames();
      for(int i=0; i<parameterNames.length; i++) {
         stb.append("<label>&nbsp;");
         stb.append(new StringBuffer().append(parameterNames[i]).append(':').toString());
         stb.append("</label>");
         stb.append(new StringBuffer().append("<select name=\"").append(parameterNames[i]).append("\">").toString());
         Object[] parameterValues = scheduleSavedInfo.getParameterValues(parameterNames[i]);
         for(int j=0; j<parameterValues.length; j++) {
           stb.append(new StringBuffer().append("<option value=\"").append(parameterValues[j]).append("\">").
           append(parameterValues[j]).append("</option>").toString());
         }
         stb.append("</select>");
      }
    }else {
      stb.append("-1");
    }
    
    PrintWriter writer = WebUtils.createPrintWriter(res);
    writer.println(stb);
    writer.flush();
    writer.close();
  }
}
