/*
 * Starts a Quartz scheduler that runs ConfigFileMonitorJob every interval seconds. It does so only
 * when the current environment is a ServerEnv with a file path. initConfigFileMonitor builds the
 * singleton at most once under the class lock, and destroyConfigFileMonitor shuts the scheduler
 * down only if a factory was created.
 */
package com.fr.web.core.monitor;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.ServerEnv;

public class ConfigFileMonitor {
    private static ConfigFileMonitor configFileMonitor = null;
    private static SchedulerFactory sFactory = null;
    /**
     * Seconds between job runs, passed to a repeating secondly trigger.
     */
    private static int interval = 10;

    private ConfigFileMonitor() {
        Env env = FRContext.getCurrentEnv();
        // On an early return sFactory stays null, so destroy does nothing; the singleton is still
        // assigned, so init never tries again.
        if(!(env instanceof ServerEnv)) {
            FRContext.getLogger().warning("The Env must be ServerEnv, please check it.");
            return;
        }

        ServerEnv se = (ServerEnv)env;
        if(se.getPath() == null) {
            FRContext.getLogger().warning("Can not read the configuration files directly.\nThe reason may be the .war or .ear package used to deploy the project.");
            return;
        }

        try {
            sFactory = new StdSchedulerFactory();
            Scheduler scheduler = sFactory.getScheduler();
            Trigger t = TriggerUtils.makeSecondlyTrigger(interval);
            t.setName("CONFIG_FILE_MONITOR_TRIGGER");
            // The job class is looked up by name on first use and cached in jobClass; the job is
            // registered with no group.
            JobDetail jobDetail = new JobDetail("CONFIG_FILE_MONITOR", (String)null, jobClass == null?(jobClass = classForName("com.fr.web.core.monitor.ConfigFileMonitorJob")):jobClass);
            scheduler.scheduleJob(jobDetail, t);
            scheduler.start();
            FRContext.getLogger().info("File Config Monitor starts...");
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void initConfigFileMonitor() {
        if(configFileMonitor == null) {
            configFileMonitor = new ConfigFileMonitor();
        }

    }

    /**
     * Requires init to have run with a valid server path; otherwise the call is a no-op.
     */
    public static synchronized void destroyConfigFileMonitor() throws Exception {
        if(configFileMonitor != null && sFactory != null) {
            Scheduler scheduler = sFactory.getScheduler();
            scheduler.shutdown();
        }

    }
    static Class jobClass;
    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked, so callers need no
     * checked-exception handling.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
