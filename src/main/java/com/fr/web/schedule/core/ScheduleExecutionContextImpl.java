package com.fr.web.schedule.core;

import com.fr.web.schedule.ScheduleExecutionContext;

import java.util.Date;
import java.util.Map;

import org.quartz.JobExecutionContext;

/**
 * ScheduleExecutionContext over the Quartz context of one firing.
 */
public class ScheduleExecutionContextImpl implements ScheduleExecutionContext {

    private JobExecutionContext jobContext;

    public ScheduleExecutionContextImpl(JobExecutionContext jobContext) {
        this.jobContext = jobContext;
    }

    public Date getScheduledFireTime() {
        return jobContext.getScheduledFireTime();
    }

    public Map getJobMap() {
        return jobContext.getJobDetail().getJobDataMap();
    }
}
