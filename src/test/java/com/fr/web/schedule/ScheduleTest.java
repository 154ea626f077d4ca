package com.fr.web.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.write.AbstractSubmiter;
import com.fr.util.Utils;
import com.fr.web.schedule.core.ScheduleUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.CronExpression;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.w3c.dom.Element;

public class ScheduleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Env oldEnv;
    private File root;

    @Before
    public void setUp() throws Exception {
        // Quartz 1.8 would otherwise ask its maker's site for updates
        System.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        root = folder.newFolder("WEB-INF");
        new File(root, "resources").mkdirs();
        new File(root, "reportlets").mkdirs();
        String cpt = Utils.inputStreamToString(new FileInputStream("src/main/webapp/WEB-INF/reportlets/sample.cpt"));
        write(new File(root, "reportlets/sample.cpt"), cpt);
        write(new File(root, "reportlets/fill.cpt"), cpt.replace("<ReportWriteAttr>",
                "<ReportWriteAttr><Submiter class=\"" + Recording.class.getName() + "\" name=\"rec\"></Submiter>"));
        submitted.clear();
        oldEnv = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(root.getPath()));
    }

    @After
    public void tearDown() throws Exception {
        new StdSchedulerFactory().getScheduler().shutdown(true);
        FRContext.setCurrentEnv(oldEnv);
    }

    private static void write(File file, String text) throws Exception {
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        pw.print(text);
        pw.close();
    }

    /** B1 ($name) of each report that a fill action submits. */
    static List submitted = Collections.synchronizedList(new ArrayList());

    public static class Recording extends AbstractSubmiter {
        public void execute(Report report, Map parameterMap) {
            submitted.add(((Formula) report.getCellValue(1, 0)).getResult());
        }

        public void readXML(Element element) {
        }

        public void writeXML(PrintWriter writer) {
        }
    }

    private static String viewAction(String name) {
        return action("ViewReportScheduleAction", name, "sample.cpt");
    }

    private static String action(String type, String name, String path) {
        return "<ScheduleAction class=\"com.fr.web.schedule." + type + "\">\n"
                + "<Action name=\"" + name + "\" />\n"
                + "<ReportletInfo reporletPath=\"" + path + "\">\n<Parameters>\n<Parameter>\n"
                + "<Attributes name=\"name\" type=\"0\" shown=\"true\" />\n"
                + "<O t=\"XMLable\" class=\"com.fr.report.cellElement.Formula\">"
                + "<Attributes><![CDATA[=\"Y\" + YEAR($date)]]></Attributes></O>\n"
                + "</Parameter>\n</Parameters>\n</ReportletInfo>\n</ScheduleAction>\n";
    }

    /**
     * A daily task of schedule.xml with two view actions, started through ScheduleUtils, fires and
     * each action saves the executed reportlet and its info.xml under schedule/task/action/day/date.
     */
    @Test
    public void taskFromScheduleXmlFiresAndSavesReport() throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 2);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<ScheduleManager>\n"
                + "<ScheduleTask name=\"daily\">\n"
                + "<Frequency class=\"com.fr.web.schedule.FrequencyDay\">\n"
                + "<Attr hour=\"" + at.get(Calendar.HOUR_OF_DAY) + "\" minute=\"" + at.get(Calendar.MINUTE)
                + "\" second=\"" + at.get(Calendar.SECOND) + "\" />\n</Frequency>\n"
                + viewAction("first") + viewAction("second")
                + action("FillReportScheduleAction", "fill", "fill.cpt")
                + "</ScheduleTask>\n</ScheduleManager>\n";
        write(new File(root, "resources/schedule.xml"), xml);

        ScheduleUtils.startSchedule();

        String day = new SimpleDateFormat("yyyy-MM-dd").format(at.getTime());
        String[] actions = {"first", "second"};
        for (int i = 0; i < actions.length; i++) {
            File dir = new File(root, "schedule/daily/" + actions[i] + "/day/" + day);
            File info = new File(dir, "info.xml");
            for (int t = 0; t < 100 && !info.exists(); t++) {
                Thread.sleep(100);
            }
            assertTrue(actions[i] + " did not run", info.exists());
            String[] cpts = dir.list();
            assertEquals(2, cpts.length);
            File cpt = new File(dir, cpts[0].endsWith(".cpt") ? cpts[0] : cpts[1]);
            String report = Utils.inputStreamToString(new FileInputStream(cpt));
            // the formula parameter was evaluated with $date = the fire time
            assertTrue(report, report.indexOf("Y" + at.get(Calendar.YEAR)) >= 0);
        }
        // the fill action submitted its executed report
        for (int t = 0; t < 50 && submitted.isEmpty(); t++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList("Y" + at.get(Calendar.YEAR)), submitted);
    }

    /** Two actions of one name in a task fail to schedule, yet the other task is scheduled and runs. */
    @Test
    public void collidingActionsLeaveTheOtherTasksScheduled() throws Exception {
        String yearly = "<Frequency class=\"com.fr.web.schedule.FrequencyYear\">\n<Attr month=\"1\" day=\"1\" />\n</Frequency>\n";
        write(new File(root, "resources/schedule.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<ScheduleManager>\n"
                + "<ScheduleTask name=\"twice\">\n" + yearly + viewAction("a") + viewAction("a") + "</ScheduleTask>\n"
                + "<ScheduleTask name=\"other\">\n" + yearly + viewAction("b") + "</ScheduleTask>\n</ScheduleManager>\n");
        try {
            ScheduleUtils.startSchedule();
            fail("the second action named a was scheduled");
        } catch (SchedulerException e) {
            // the caller hears of the collision
        }
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        assertTrue(scheduler.isStarted());
        assertNotNull(scheduler.getJobDetail("b", "other"));
    }

    private static ScheduleExecutionContext firing(final String time) {
        return new ScheduleExecutionContext() {
            public Date getScheduledFireTime() {
                try {
                    return date(time);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            public Map getJobMap() {
                return Collections.singletonMap("TaskName", "yearly");
            }
        };
    }

    /** Each firing of a fill action evaluates its $date formulas anew. */
    @Test
    public void fillActionTakesEachFireTime() throws Exception {
        ScheduleManager sm = read("<ScheduleManager><ScheduleTask name=\"yearly\">"
                + action("FillReportScheduleAction", "fill", "fill.cpt") + "</ScheduleTask></ScheduleManager>");
        ScheduleAction fill = sm.getScheduleTask("yearly").getScheduleAction("fill");
        fill.execute(firing("2024-03-25 23:00:00"));
        fill.execute(firing("2025-03-25 23:00:00"));
        assertEquals(java.util.Arrays.asList(new Object[]{"Y2024", "Y2025"}), submitted);
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    private static Date next(Frequency f, String after) throws Exception {
        return new CronExpression(f.getCronExpression()).getNextValidTimeAfter(date(after));
    }

    /** Each frequency's cron rule gives the right next fire time; saved XML and the legacy form read back. */
    @Test
    public void frequenciesGiveNextFireTimes() throws Exception {
        FrequencyDay d = new FrequencyDay();
        d.setHour(8);
        d.setMinute(30);
        assertEquals(date("2024-02-01 08:30:00"), next(d, "2024-01-31 09:00:00"));
        assertEquals(date("2024-01-31 08:30:00"), next(d, "2024-01-31 07:00:00"));

        FrequencyWeek w = new FrequencyWeek();
        w.setDayOfWeek(2); // Monday
        w.setHour(8);
        assertEquals(date("2024-02-05 08:00:00"), next(w, "2024-01-31 09:00:00"));

        FrequencyMonth m = new FrequencyMonth();
        m.setDay(15);
        m.setSecond(5);
        assertEquals(date("2024-02-15 00:00:05"), next(m, "2024-01-31 09:00:00"));

        FrequencyYear y = new FrequencyYear();
        y.setMonth(3);
        y.setDay(25);
        y.setHour(23);
        assertEquals(date("2024-03-25 23:00:00"), next(y, "2024-01-31 09:00:00"));
        assertEquals(date("2025-03-25 23:00:00"), next(y, "2024-03-25 23:00:00"));

        // writing the task and reading it back keeps the rule
        ScheduleTask task = new ScheduleTask("t");
        task.setFrequency(w);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("<ScheduleManager>");
        task.writeXML(pw);
        pw.println("</ScheduleManager>");
        pw.flush();
        ScheduleManager sm = read(sw.toString());
        assertEquals("0 0 8 ? * MON", sm.getScheduleTask("t").getFrequency().getCronExpression());

        // legacy form: type 6 (yearly) with a sample instant
        long sample = date("2024-03-25 23:00:00").getTime();
        sm = read("<ScheduleManager><ScheduleTask name=\"old\" type=\"6\" timeInMillis=\"" + sample
                + "\" /></ScheduleManager>");
        assertEquals(y.getCronExpression(), sm.getScheduleTask("old").getFrequency().getCronExpression());
    }

    private static ScheduleManager read(String xml) throws Exception {
        ScheduleManager sm = new ScheduleManager();
        ((XMLFileManager) sm).readInputStreamXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return sm;
    }

    /** Saved reports go to a folder per day, week (week's own year), month and year. */
    @Test
    public void saveDirectoryFollowsFrequency() throws Exception {
        ScheduleManager sm = read("<ScheduleManager>"
                + "<ScheduleTask name=\"d\"><Frequency class=\"x.FrequencyDay\"><Attr /></Frequency></ScheduleTask>"
                + "<ScheduleTask name=\"w\"><Frequency class=\"x.FrequencyWeek\"><Attr /></Frequency></ScheduleTask>"
                + "<ScheduleTask name=\"m\"><Frequency class=\"x.FrequencyMonth\"><Attr /></Frequency></ScheduleTask>"
                + "<ScheduleTask name=\"y\"><Frequency class=\"x.FrequencyYear\"><Attr /></Frequency></ScheduleTask>"
                + "</ScheduleManager>");
        FRContext.setScheduleManager(sm);
        Date dec30 = date("2024-12-30 10:00:00");
        assertEquals(new File(root, "schedule/d/a/day/2024-12-30"),
                ScheduleUtils.getSaveDiractoryFromTaskAction("d", "a", dec30));
        // 30 December 2024 lies in the first week of 2025
        assertEquals(new File(root, "schedule/w/a/week/2025-1"),
                ScheduleUtils.getSaveDiractoryFromTaskAction("w", "a", dec30));
        assertEquals(new File(root, "schedule/m/a/month/2024-12"),
                ScheduleUtils.getSaveDiractoryFromTaskAction("m", "a", dec30));
        assertEquals(new File(root, "schedule/y/a/year/2024"),
                ScheduleUtils.getSaveDiractoryFromTaskAction("y", "a", dec30));
        assertTrue(new File(root, "schedule/w/a/week/2025-1").isDirectory());
    }
}
