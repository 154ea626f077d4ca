/*
 * Scheduled action that opens a report template, works out its parameter values for the firing
 * time, executes the report for writing and submits its data. execute and run take the time in
 * milliseconds; formula parameters are evaluated with $date set to that time, and every other
 * parameter value is passed as stored. The executed report is submitted sheet by sheet through
 * each sheet's write attributes. readXML and writeXML store the action name and the reportlet info
 * as sibling elements.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.Report;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 填报报表的处理
 *
 */
public class FillReportScheduleAction extends AbstractScheduleAction {

    public FillReportScheduleAction() {

    }

    public void execute(ScheduleExecutionContext context)
            throws ScheduleExecutionException {
        // The task argument is null, so run works only from the configured reportlet info and the
        // scheduled fire time.
        run(null, context.getScheduledFireTime().getTime());
    }

    public void run(ScheduleTask task, long executionTime) {
        Calendar calen = Calendar.getInstance();

        // The calendar holds the execution time whose Date is bound to $date for formulas.
        calen.setTimeInMillis(executionTime);

        ReportletInfo reportletInfo = getReportletInfo();
        String path = reportletInfo.getReporletPath();

        // A null template path is logged and the run is skipped.
        if (path == null) {
            FRContext.getLogger().log(Level.WARNING, "Reporlet path is null.");
            return;
        }

        Map parameterMap = new HashMap();
        Report report = null;

        try {
            report = FRContext.getCurrentEnv().readTemplateReport(path);

            int parameterCount = reportletInfo.getParameterCount();

            for (int i = 0; i < parameterCount; i++) {
                Parameter parameter = reportletInfo.getParameter(i);
                Object value = parameter.getValue();

                // Formula values are evaluated per run; any other value goes into the map as it
                // is.
                if (value instanceof Formula) {
                    Formula formula = (Formula) value;
                    Calculator calculator = new Calculator();

                    try {
                        calculator.set("$date", calen.getTime());

                        String script = formula.getContent();

                        // A leading "=" is removed before evaluation, e.g. "=$date" becomes
                        // "$date".
                        if (script.startsWith("=")) {
                            script = script.substring(1);
                        }

                        // Only this run's map takes the result; the formula stays for later runs.
                        value = calculator.eval(script);
                    } catch (Exception exce) {
                        // If evaluation fails, value is still the Formula object, and that object
                        // is what goes into the map.
                        FRContext.getLogger().log(Level.WARNING, exce.getMessage(), exce);
                    }
                }

                parameterMap.put(parameter.getName(), value);
            }

            if (report == null) {
                FRContext.getLogger().log(Level.WARNING, "Not found reportlet: " + path);
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            return;
        }

        // A missing template is logged and nothing is executed.
        if (report == null) {
            FRContext.getLogger().log(Level.WARNING, "Not found reportlet: " + path);
            return;
        }

        try {
            Report executedReport = report.execute4Write(parameterMap);

            // Submission starts with an empty map of write parameters.
            writeReportData(executedReport, new HashMap());
        } catch (Exception re) {
            FRContext.getLogger().log(Level.WARNING, re.getMessage(), re);
        }
    }

    /**
     * A WorkBook is walked one sheet at a time by recursion; a sheet without write attributes is
     * skipped, and a null report does nothing.
     */
    private void writeReportData(Report report, Map writeParameterMap) throws Exception {
        if (report instanceof WorkBook) {
            WorkBook wb = (WorkBook) report;

            for (int i = 0; i < wb.getReportCount(); i++) {
                writeReportData(wb.getReport(i), writeParameterMap);
            }
        } else if (report != null) {
            ReportWriteAttr writeAtt = report.getReportWriteAttr();

            if (writeAtt == null) {
                return;
            }

            writeAtt.submit(report, writeParameterMap);
        }
    }

    public void readXML(Element element) {
        NodeList children = element.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node elem = children.item(i);

            if (elem instanceof Element) {
                Element ele = (Element) elem;
                String tagName = ele.getTagName();

                if ("Action".equals(tagName)) {
                    String name = null;

                    if ((name = BaseUtils.getAttrValue(ele, "name")) != null) {
                        setName(name);
                    }
                } else if ("ReportletInfo".equals(tagName)) {
                    // The info is set on the action before its fields are read from the element.
                    ReportletInfo reportletInfo = new ReportletInfo();

                    setReportletInfo(reportletInfo);
                    reportletInfo.readXML(ele);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // Writes the same Action and ReportletInfo elements that readXML reads back.
        writer.println("<Action name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\"" + " />");

        getReportletInfo().writeXML(writer);
    }
}
