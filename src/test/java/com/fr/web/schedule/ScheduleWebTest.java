package com.fr.web.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.CellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.io.TemplateExporter;
import com.fr.util.Utils;
import com.fr.web.ReportServlet;
import com.fr.web.WebDoubles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The schedule pages through ReportServlet: the form of a task's view action, the ops that list
 * its saved runs, and the view of a saved run that the form asks for.
 */
public class ScheduleWebTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReportServlet server;
    private HttpSession session = WebDoubles.newSession();

    private static String task(String name, String frequency) {
        return "<ScheduleTask name=\"" + name + "\">\n"
                + "<Frequency class=\"com.fr.web.schedule." + frequency + "\">\n<Attr hour=\"3\" />\n</Frequency>\n"
                + "<ScheduleAction class=\"com.fr.web.schedule.ViewReportScheduleAction\">\n"
                + "<Action name=\"view\" />\n"
                + "<ReportletInfo reporletPath=\"sample.cpt\">\n<Parameters>\n<Parameter>\n"
                + "<Attributes name=\"name\" type=\"0\" shown=\"true\" />\n"
                + "<O t=\"XMLable\" class=\"com.fr.report.cellElement.Formula\">"
                + "<Attributes><![CDATA[=\"Y\" + YEAR($date)]]></Attributes></O>\n"
                + "</Parameter>\n</Parameters>\n</ReportletInfo>\n</ScheduleAction>\n</ScheduleTask>\n";
    }

    @Before
    public void start() throws Exception {
        // Quartz 1.8 would otherwise ask its maker's site for updates
        System.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        File webInf = folder.newFolder("WEB-INF");
        new File(webInf, "resources").mkdirs();
        new File(webInf, "reportlets").mkdirs();
        write(new File(webInf, "reportlets/sample.cpt"),
                Utils.inputStreamToString(new FileInputStream("src/main/webapp/WEB-INF/reportlets/sample.cpt")));
        write(new File(webInf, "resources/schedule.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<ScheduleManager>\n"
                + task("daily", "FrequencyDay") + task("weekly", "FrequencyWeek")
                + task("monthly", "FrequencyMonth") + task("yearly", "FrequencyYear") + "</ScheduleManager>\n");
        server = WebDoubles.startServer(webInf.getParentFile());
    }

    @After
    public void stop() {
        server.destroy();
        FRContext.setCurrentEnv(null);
    }

    private static void write(File file, String text) throws Exception {
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        pw.print(text);
        pw.close();
    }

    /** Runs the view action of the task as if it fired at the given time. */
    private static void fire(final String taskName, final String time) throws Exception {
        FRContext.getScheduleManager().getScheduleTask(taskName).getScheduleAction("view").execute(new ScheduleExecutionContext() {
            public Date getScheduledFireTime() {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            public Map getJobMap() {
                return Collections.singletonMap("TaskName", taskName);
            }
        });
    }

    private String get(String[] params) throws Exception {
        return WebDoubles.get(server, session, params).trim();
    }

    /** The report of the page that a reportlet request answers, as its frame loads it. */
    private String report(String page) throws Exception {
        return get(new String[]{"op", "page_content", "pn", "0", "sessionID", WebDoubles.sessionOf(page)});
    }

    /**
     * A daily task: its form offers today, the day of a saved run lists the run's parameter
     * values (another day answers -1), and the form's fields show the saved report.
     */
    @Test
    public void dayForm() throws Exception {
        String form = get(new String[]{"op", "schedule", "task", "daily", "action", "view"});
        assertTrue(form, form.indexOf("<title>daily - view</title>") > 0);
        assertTrue(form, form.indexOf("name=\"fdate\" value=\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\"") > 0);
        assertTrue(form, form.indexOf("name=\"reportlet\" value=\"daily/view\"") > 0);

        fire("daily", "2024-03-25 03:00");
        assertEquals("<label>&nbsp;name:</label><select name=\"name\"><option value=\"Y2024\">Y2024</option></select>",
                get(new String[]{"op", "schedule_d_date", "task", "daily", "action", "view", "fdate", "2024-03-25"}));
        assertEquals("-1", get(new String[]{"op", "schedule_d_date", "task", "daily", "action", "view", "fdate", "2024-03-26"}));

        String page = report(get(new String[]{"reportlet", "daily/view", "_schedule", "true", "task", "daily",
                "action", "view", "fdate", "2024-03-25", "name", "Y2024"}));
        assertTrue(page, page.indexOf(">Hello, Y2024<") > 0);
    }

    /**
     * A weekly task: the years, the weeks of a year and the parameters of a week of saved runs,
     * then the saved report of that week; a path out of the week folder answers -1.
     */
    @Test
    public void weekForm() throws Exception {
        String form = get(new String[]{"op", "schedule", "task", "weekly", "action", "view"});
        assertTrue(form, form.indexOf("op=schedule_w_listyear") > 0);
        String[] ta = {"task", "weekly", "action", "view"};
        assertEquals("-1", get(concat(new String[]{"op", "schedule_w_listyear"}, ta)));

        fire("weekly", "2024-03-25 03:00");
        assertEquals("<select id='fyear' name='fyear' onchange='changeYearAjax();'><option value='2024' selected='selected'>2024</option></select>",
                get(concat(new String[]{"op", "schedule_w_listyear"}, ta)));
        assertEquals("<select id='fweek' name='fweek' onchange='changeYearWeekAjax();'><option value='13' selected='selected'>13</option></select>",
                get(concat(new String[]{"op", "schedule_w_listweekbyyear", "fyear", "2024"}, ta)));
        assertTrue(get(concat(new String[]{"op", "schedule_w_listparameter", "fyear", "2024", "fweek", "13"}, ta))
                .endsWith("<option value=\"Y2024\">Y2024</option></select>"));
        // the daily task's run of that day lies at week/../../../daily/view/day/2024-03-25
        fire("daily", "2024-03-25 03:00");
        assertEquals("-1", get(concat(new String[]{"op", "schedule_w_listparameter", "fyear", "../../../daily/view/day/2024", "fweek", "03-25"}, ta)));

        String page = report(get(concat(new String[]{"reportlet", "weekly/view", "_schedule", "true",
                "fyear", "2024", "fweek", "13", "name", "Y2024"}, ta)));
        assertTrue(page, page.indexOf(">Hello, Y2024<") > 0);
    }

    /** A saved run shows the results it stored: COUNT over a column that expanded to two rows. */
    @Test
    public void savedRunShowsItsStoredResults() throws Exception {
        WorkSheet sheet = new WorkSheet();
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("n", Integer.class);
        data.addRow(new ArrayList(Collections.singletonList(new Integer(5))));
        data.addRow(new ArrayList(Collections.singletonList(new Integer(6))));
        sheet.putTableData("ds", data);
        DSColumn column = new DSColumn();
        column.setDSName("ds");
        column.setColumnName("n");
        CellElement cell = new CellElement(0, 3, column);
        CellExpandAttr down = new CellExpandAttr();
        down.setDirection((byte) 0);
        cell.setCellExpandAttr(down);
        sheet.addCellElement(cell);
        sheet.addCellElement(new CellElement(1, 0, new Formula("=\"count \" + COUNT(A4)")));
        WorkBook book = new WorkBook();
        book.addReport("S", sheet);
        new TemplateExporter(new FileOutputStream(new File(folder.getRoot(), "WEB-INF/reportlets/sample.cpt"))).exportReport(book);

        fire("daily", "2024-03-25 03:00");
        String page = report(get(new String[]{"reportlet", "daily/view", "_schedule", "true", "task", "daily",
                "action", "view", "fdate", "2024-03-25", "name", "Y2024"}));
        assertTrue(page, page.indexOf(">count 2<") > 0);
    }

    /** A monthly and a yearly task get their own forms. */
    @Test
    public void formOfEachFrequency() throws Exception {
        String form = get(new String[]{"op", "schedule", "task", "monthly", "action", "view"});
        assertTrue(form, form.indexOf("op=schedule_m_listmonthbyyear") > 0);
        form = get(new String[]{"op", "schedule", "task", "yearly", "action", "view"});
        assertTrue(form, form.indexOf("op=schedule_y_listparameter") > 0);
    }

    private static String[] concat(String[] a, String[] b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
