package com.fr.web.schedule.core;

import com.fr.base.FRContext;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.web.schedule.ScheduleAction;
import com.fr.web.schedule.ScheduleExecutionException;
import com.fr.web.schedule.ScheduleTask;

import java.util.Date;
import java.util.logging.Level;

/**
 * The job to run the schedule action.
 *
 */
public class ScheduleExeJob implements Job {
    public ScheduleExeJob() {
        super();
    }


    /**
     * Executed when the trigger of the Job fires; runs the schedule action
     * named in the job data of the given task.
     *
     * @param jobContext The job context
     * @throws JobExecutionException if something wrong happened
     */
    public void execute(JobExecutionContext jobContext)
            throws JobExecutionException {

        // The task and action are looked up by name on every firing, so a task removed or renamed
        // after registration is skipped with a warning instead of failing the job.
        JobDataMap jobDataMap = jobContext.getJobDetail().getJobDataMap();

        String taskName = jobDataMap.getString("TaskName");
        String actionName = jobDataMap.getString("ActionName");

        // The names were put into the job data when the job was registered; a missing key yields a
        // null name here, and the lookup then finds no task.
        ScheduleTask scheduleTask = FRContext.getScheduleManager().getScheduleTask(taskName);

        if (scheduleTask == null) {
            FRContext.getLogger().log(Level.WARNING, "No schedule task with the name: " + taskName);

            return;
        }

        ScheduleAction scheduleAction = scheduleTask.getScheduleAction(actionName);

        if (scheduleAction == null) {
            FRContext.getLogger().log(Level.WARNING, "No schedule action with the name: " + taskName + "/" + actionName);

            return;
        }

        //Execute the schedule action.
        try {
            FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" start.");
            FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" start at time:" + DateUtils.getDate2LStr(new Date()));
            // A fresh context wraps this firing's Quartz context, so the action sees the trigger
            // data of this run only.
            scheduleAction.execute(new ScheduleExecutionContextImpl(jobContext));
            FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" stop.");
            FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" stop at time:" + DateUtils.getDate2LStr(new Date()));
        } catch (ScheduleExecutionException ex) {
            throw new JobExecutionException(ex);
        }
    }
}
