package com.fr.web.schedule.core;

import com.fr.base.FRContext;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.util.Utils;
import com.fr.web.schedule.Frequency;
import com.fr.web.schedule.FrequencyDay;
import com.fr.web.schedule.FrequencyMonth;
import com.fr.web.schedule.FrequencyWeek;
import com.fr.web.schedule.FrequencyYear;
import com.fr.web.schedule.ScheduleAction;
import com.fr.web.schedule.ScheduleManager;
import com.fr.web.schedule.ScheduleTask;
import com.fr.web.schedule.ViewReportScheduleAction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

/**
 * Utilities for registering and starting the schedule tasks.
 */
public class ScheduleUtils {


    /**
     * <p>Description: The constructor.
     * <p>The private constructor.
     */
    private ScheduleUtils() {
    }

    /**
     * Start the Schedule.
     * @throws Exception if exception happens
     */
    public static void startSchedule() throws Exception {

        // Each call builds a new factory, but the scheduler it returns comes from the standard
        // Quartz configuration, so a second call may yield the same scheduler and fail on the
        // already registered job names.
        SchedulerFactory sf = new StdSchedulerFactory();

        try {
            Scheduler scheduler = sf.getScheduler();
            SchedulerException failed = null;
            ScheduleManager scheduleManager = FRContext.getScheduleManager();

            if (scheduleManager != null) {
                int taskCount = scheduleManager.getScheduleTaskCount();

                for (int i = 0; i < taskCount; i++) {
                    ScheduleTask scheduleTask = scheduleManager.getScheduleTask(i);
                    Frequency frequency = scheduleTask.getFrequency();

                    if (frequency != null) {
                        FRContext.getLogger().log(Level.INFO, "Schedule register task:" + scheduleTask.getName());

                        int actionCount = scheduleTask.getScheduleActionCount();

                        for (int j = 0; j < actionCount; j++) {
                            ScheduleAction scheduleAction = scheduleTask.getScheduleAction(j);
                            // Jobs are keyed by action name within a group named after the task,
                            // so two actions with the same name in one task collide when
                            // scheduled.
                            JobDetail jobDetail = new JobDetail(scheduleAction.getName(),
                                                                scheduleTask.getName(),
                                                                ScheduleExeJob.class);
                            jobDetail.getJobDataMap().put("Frequency", frequency);
                            jobDetail.getJobDataMap().put("TaskName", scheduleTask.getName());
                            jobDetail.getJobDataMap().put("ActionName", scheduleAction.getName());

                            FRContext.getLogger().log(Level.INFO, "    Schedule register action:" + scheduleAction.getName());
                            // A Quartz trigger belongs to one job, so each action gets its own,
                            // keyed like its job.
                            CronTrigger trigger = new CronTrigger(scheduleAction.getName(), scheduleTask.getName(), frequency.getCronExpression());
                            try {
                                scheduler.scheduleJob(jobDetail, trigger);
                            } catch (SchedulerException se) {
                                // the other jobs are still registered; the first failure is thrown after the start
                                if (failed == null) {
                                    failed = se;
                                }
                            }
                        }
                    }
                }
            }

            FRContext.getLogger().log(Level.INFO, "Scheduler Starting.");
            scheduler.start();
            if (failed != null) {
                throw failed;
            }
        } catch (SchedulerException se) {
            se.printStackTrace();
            throw se;
        }
    }


    /**
     * Get the target directory from the name of schedule task and action for console schedule.
     *
     * @param taskName   name of the ScheduleTask
     * @param actionName name of the ScheduleAction
     * @param date       time
     * @return The directory under the given environment.
     */
    public static File getSaveDiractoryFromTaskAction(String taskName, String actionName, java.util.Date date) {
        ScheduleTask scheduleTask = FRContext.getScheduleManager().getScheduleTask(taskName);
        // Only a warning is logged; execution continues without an action or frequency, so an
        // unknown task name yields the base directory.
        if (scheduleTask == null) {
            FRContext.getLogger().log(
                    Level.WARNING,
                    (new StringBuffer()).append("No such scheduleTask named: \"").append(taskName).append("\" .")
                            .toString());
        }

        ScheduleAction scheduleAction = scheduleTask == null ? null : scheduleTask.getScheduleAction(actionName);
        if (scheduleAction == null) {
            FRContext.getLogger().log(
                    Level.WARNING,
                    (new StringBuffer()).append("No such scheduleAction named: \"").append(actionName).append("\" .")
                            .toString());
        }
        if (!(scheduleAction instanceof ViewReportScheduleAction)) {
            FRContext.getLogger().log(
                    Level.WARNING,
                    (new StringBuffer()).append("ScheduleAction named: \"").append(actionName).append(
                            "\" cannot be viewed.").toString());
        }
        Frequency fre = scheduleTask == null ? null : scheduleTask.getFrequency();

        // Base path is <env>/schedule/<task>/<action>; a frequency other than day, week, month or
        // year uses this directory unchanged.
        File file = new File((new StringBuffer()).append(FRContext.getCurrentEnv().getPath()).append(
                File.separator).append("schedule").append(File.separator).append(taskName).append(File.separator)
                .append(actionName).toString());
        if (fre instanceof FrequencyDay) {
            File temp = new File(file, "day");
            file = new File(temp, new SimpleDateFormat("yyyy-MM-dd").format(date));
        } else if (fre instanceof FrequencyWeek) {
            File temp = new File(file, "week");
            //以年份和周数来表示week，不用yyyy-ww了
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The week folder joins the week's own year with the locale's week number, e.g. 2025-1
            // for 30 December 2024.
            file = new File(temp, new SimpleDateFormat("YYYY").format(date) + "-" + cal.get(Calendar.WEEK_OF_YEAR));
            System.err.println((new StringBuffer()).append("wwwk=").append(cal.get(Calendar.WEEK_OF_YEAR)).toString());
        } else if (fre instanceof FrequencyMonth) {
            File temp = new File(file, "month");
            file = new File(temp, new SimpleDateFormat("yyyy-MM").format(date));
        } else if (fre instanceof FrequencyYear) {
            File temp = new File(file, "year");
            file = new File(temp, new SimpleDateFormat("yyyy").format(date));
        }
        // The directory is created on demand, so callers always receive a path that exists unless
        // mkdirs fails.
        if (!file.exists()) {
            Utils.mkdirs(file);
        }
        return file;
    }

    /**
     * Get the target directory from the name of schedule task and action.
     *
     * @param taskName   name of the ScheduleTask
     * @param actionName name of the ScheduleAction
     * @return The directory under the given environment.
     */
    public static File createDirectoryFromTaskNameAndActionName(String taskName, String actionName) {
        // Unlike the console variant, this only builds the path and never creates the directory.
        return new File(FRContext.getCurrentEnv().getPath()
                + File.separator + "schedule" + File.separator
                + taskName + File.separator + actionName);
    }
}
