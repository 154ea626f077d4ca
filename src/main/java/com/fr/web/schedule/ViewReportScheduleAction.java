/*
 * Runs a reportlet once for each parameter combination at a scheduled fire time and saves every
 * resulting report as a template file. execute copies the ReportletInfo parameters, and
 * replaceTableColumnParameter expands table-column values into one map per table row.
 * dealWithFormula then evaluates formula values against the fire time. Next, a report is created,
 * executed and exported for each map into a directory from ScheduleUtils, and an info.xml records
 * which map produced which file. readXML and writeXML persist the action name and ReportletInfo.
 * The inner ScheduleReportletRequestImpl serves one map to the reportlet as its request.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.TableColumn;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.TemplateExporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.core.WebUtils;
import com.fr.web.schedule.core.DateUtils;
import com.fr.web.schedule.core.ScheduleUtils;
import com.fr.web.schedule.core.ViewScheduleSavedInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The schedule action to view report of specified reportlet and parameters.
 */

public class ViewReportScheduleAction extends AbstractScheduleAction
{
    public void execute(ScheduleExecutionContext context) throws ScheduleExecutionException
    {
        // The scheduled fire time, not the current time, feeds $date in formulas, so a run that
        // starts late still uses its scheduled date.
        Date scheduledFireTime = context.getScheduledFireTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(scheduledFireTime.getTime());

        // Together with the action name and the fire time, the task name read from the job map
        // selects the save directory.
        String taskName = (String)context.getJobMap().get("TaskName");
        ReportletInfo reportletInfo = getReportletInfo();
        String reportletPath = reportletInfo.getReporletPath();
        // Without a reportlet path, the method returns before any file or directory is touched.
        if (reportletPath == null)
        {
            return;
        }

        // Any exception from here on is logged and swallowed, so a failure in this block never
        // surfaces as a ScheduleExecutionException.
        try
        {
            Reportlet reportlet = WebUtils.initReportletFromPath(reportletPath);
            if (reportlet == null)
            {
                FRContext.getLogger().log(Level.WARNING, "Not found reportlet: " + reportletPath);
            }

            // 在这里替换下所有参数值中的公式表达式, 生成一个新的操作参数
            int count = reportletInfo.getParameterCount();
            // The array holds the same Parameter objects as ReportletInfo; the expansion below
            // only reads their names and values into new maps.
            Parameter[] parameterArray = new Parameter[count];
            for (int i = 0; i < count; i++)
            {
                parameterArray[i] = reportletInfo.getParameter(i);
            }
            // 如果参数值中有表格列, 将把1行或多行拆成多行纯参数值
            List parsedParametersList = this.replaceTableColumnParameter(parameterArray);
            // 如果参数值中有公式, 将把公式值(日期)替换为实际值
            for (int j = 0; j < parsedParametersList.size(); j++)
            {
                // Formulas are evaluated after expansion, and each map's formula entries are
                // replaced in place with computed values.
                dealWithFormula((Map)parsedParametersList.get(j), calendar);
            }

            File saveDirectory = ScheduleUtils.getSaveDiractoryFromTaskAction(taskName, this.getName(), scheduledFireTime);

            // Collects the pairing of each parameter map with its template file name; it is
            // written out as info.xml after the loop.
            ViewScheduleSavedInfo scheduleSavedInfo = new ViewScheduleSavedInfo();
            for (int j = 0; j < parsedParametersList.size(); j++)
            {
                Map pm = (Map)parsedParametersList.get(j);

                if (reportlet == null)
                {
                    FRContext.getLogger().log(Level.WARNING, Inter.getLocText("Not_Found_Reportlet") + ": " + reportletPath);
                }

                // The reportlet sees only this map's entries through getParameter.
                ScheduleReportletRequestImpl reportletReq = new ScheduleReportletRequestImpl(pm);

                Report report = null;
                try
                {
                    report = reportlet.createReport(reportletReq);
                }
                catch (ReportletException e)
                {
                    // After a ReportletException, this parameter set is skipped and the run
                    // goes on with the next one.
                    FRContext.getLogger().log(Level.WARNING, Inter.getLocText("Not_Found_Reportlet") + ": " + reportletPath);
                    continue;
                }

                // The report is executed with the same parameter map, and the executed result
                // replaces the created report for export.
                report = report.execute(pm);
                report.getReportParameterAttr().setShowWindow(false);

                String templateName = "";
                //利用时间戳命名生成的模板文件名
                //保证文件名称唯一
                templateName += DateUtils.getDate2AllIncludeSSS(new Date()) + ".cpt";
                // Names come from the current time down to milliseconds; when two reports produce
                // the same name, the loop sleeps 10 ms and retries until the name is new among
                // those recorded in this run.
                while (scheduleSavedInfo.containTemplateFileName(templateName))
                {
                    //休眠10毫秒
                    try
                    {
                        Thread.currentThread().sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    templateName = DateUtils.getDate2AllIncludeSSS(new Date()) + ".cpt";
                }
                // The name is recorded before the file is written, so the same name is never
                // reused for a later map in this run.
                scheduleSavedInfo.addMapTemplateFileName(pm, templateName);

                FileOutputStream fos = new FileOutputStream(new File(saveDirectory, templateName));
                try
                {
                    TemplateExporter reportExporter = new TemplateExporter(fos);
                    reportExporter.exportReport(report);
                }
                finally
                {
                    // The stream is closed in finally, even when export throws.
                    fos.close();
                }
            }

            //保存到文件
            FileOutputStream fos = new FileOutputStream(new File(saveDirectory, "info.xml"));
            // info.xml is written only after every parameter set is processed; an exception
            // earlier leaves the directory without it.
            BaseXMLUtils.writeXMLFile(fos, scheduleSavedInfo);
        }
        catch (Exception e)
        {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Unrecognised child tags are ignored, and each ReportletInfo element replaces the info read
     * before it.
     */
    public void readXML(Element archive)
    {
        NodeList nodeList = archive.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);
            if (node instanceof Element)
            {
                Element child = (Element)node;
                String tagName = child.getTagName();
                if ("Action".equals(tagName))
                {
                    String name;
                    if ((name = BaseUtils.getAttrValue(child, "name")) != null)
                        setName(name);
                }
                else if ("ReportletInfo".equals(tagName))
                {
                    ReportletInfo reportletInfo = new ReportletInfo();
                    reportletInfo.readXML(child);
                    setReportletInfo(reportletInfo);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer)
    {
        // The name goes into an empty Action element, which readXML reads back by its name
        // attribute.
        writer.println("<Action name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\" />");
        ReportletInfo reportletInfo = getReportletInfo();
        // With no reportlet info, only the Action element is written.
        if (reportletInfo != null)
            reportletInfo.writeXML(writer);
    }

    /**
     * 处理参数值的公式问题
     */
    private void dealWithFormula(Map map, Calendar calendar)
    {
        // A null map is a no-op; otherwise each value that is a Formula is evaluated, and any
        // other value is left as it is.
        if (map == null)
        {
            return;
        }
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext())
        {
            Object key = iterator.next();
            Object value = map.get(key);

            if (value instanceof Formula)
            {
                Formula formula = (Formula)value;
                Calculator calculator = new Calculator();
                try
                {
                    // $date is bound to the scheduled fire time; for example, a formula "=$date"
                    // evaluates to that Date.
                    calculator.set("$date", calendar.getTime());

                    String content = formula.getContent();
                    // A leading "=" is removed so the calculator receives the bare expression, for
                    // example "$date" instead of "=$date".
                    if (content.startsWith("="))
                    {
                        content = content.substring(1);
                    }
                    value = calculator.eval(content);
                    // The formula is replaced by its computed value; if evaluation throws, the
                    // warning is logged and the Formula stays in the map.
                    map.put(key, value);
                }
                catch (Exception e)
                {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

    /*
     * 将参数中的表格列字段转换
     */
    private List replaceTableColumnParameter(Parameter[] ps)
    {
        List parameterList = new ArrayList();
        // Gathers every value that is not a table column under its parameter name; this map starts
        // as the only entry in the result list.
        Map noTableColumnParas = new ListMap();
        for (int i = 0; i < ps.length; i++)
        {
            if (!(ps[i].getValue() instanceof TableColumn))
            {
                noTableColumnParas.put(ps[i].getName(), ps[i].getValue());
            }
        }
        parameterList.add(noTableColumnParas);

        // Groups table-column parameters by table data name, so all columns of one table take
        // their values from the same row.
        Map tableColumnParas = new ListMap();
        for (int i = 0; i < ps.length; i++)
        {
            Object value = ps[i].getValue();
            if (value instanceof TableColumn)
            {
                TableColumn tableColumn = (TableColumn)value;
                if (tableColumnParas.containsKey(tableColumn.getTableDataName()))
                {
                    ((List)tableColumnParas.get(tableColumn.getTableDataName())).add(ps[i]);
                }
                else
                {
                    List list = new ArrayList();
                    list.add(ps[i]);
                    tableColumnParas.put(tableColumn.getTableDataName(), list);
                }
            }
        }
        // Each table turns the list into a cross product: every existing map is merged with every
        // row. For example, one fixed map {a=1} and a table with 3 rows feeding x and y give 3
        // maps; a second table with 2 rows then gives 6.
        Iterator iterator = tableColumnParas.keySet().iterator();
        while (iterator.hasNext())
        {
            try
            {
                String tableName = (String)iterator.next();
                List parameterListCP = new ArrayList(parameterList);
                // The list is cleared before the table is loaded; if loading fails, the catch
                // below leaves it empty, and any later table starts from no combinations.
                parameterList.clear();
                TableData oTableData = DataUtils.getClonedTableData(FRContext.getDatasourceManager(), tableName);
                for (int i = 0; i < oTableData.getRowCount(); i++)
                {
                    Map columnPara = new ListMap();
                    List list = (List)tableColumnParas.get(tableName);
                    for (int j = 0; j < list.size(); j++)
                    {
                        Parameter parameter = (Parameter)list.get(j);
                        TableColumn tableColumn = (TableColumn)parameter.getValue();
                        // The column index from the TableColumn selects which cell of row i
                        // becomes the value of this parameter.
                        int columnIndex = tableColumn.getColumnIndex();
                        columnPara.put(parameter.getName(), oTableData.getValueAt(i, columnIndex));
                    }

                    for (int j = 0; j < parameterListCP.size(); j++)
                    {
                        Map mergeMap = new ListMap();
                        // Row values are put after the fixed values, so a name present in both
                        // takes the row value.
                        mergeMap.putAll((Map)parameterListCP.get(j));
                        mergeMap.putAll(columnPara);
                        parameterList.add(mergeMap);
                    }
                    // This happens only when the previous list was empty, as after a failed table;
                    // each row then becomes a map of its own.
                    if (parameterListCP.size() == 0)
                    {
                        parameterList.add(columnPara);
                    }

                }
                try
                {
                    // A failure to release the table is logged separately, so the combinations
                    // already built are kept.
                    oTableData.release();
                }
                catch (Exception e)
                {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
            catch (Exception e)
            {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // With no table-column parameters, the list holds only the fixed map, so the reportlet
        // runs once.
        return parameterList;
    }

    /**
     * Adapts one parameter map to ReportletRequest; lookups go straight to the map handed in at
     * construction, without copying it.
     */
    class ScheduleReportletRequestImpl implements ReportletRequest
    {
        private Map map = null;

        public ScheduleReportletRequestImpl(Map p)
        {
            map = p;
        }

        public Object getParameter(String name)
        {
            return this.map.get(name);
        }
    }
}
