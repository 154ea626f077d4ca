package com.fr.web.schedule;

import java.util.Date;
import java.util.Map;

/**
 * What a schedule action gets of one firing of its task.
 */
public interface ScheduleExecutionContext {

    /**
     * The time this firing was scheduled for.
     */
    public Date getScheduledFireTime();

    /**
     * The data of the job, e.g. "TaskName" and "ActionName".
     */
    public Map getJobMap();
}
