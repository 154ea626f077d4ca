/*
 * Quartz job that, on each run, compares each config file's modification time with the time its
 * manager last read it. When the file is newer, it sets that manager to null in FRContext and logs
 * a reload. File paths are built once in the static initializer from the server path; outside a
 * ServerEnv, or without a path, the list is empty and each run does nothing. The array position
 * picks the manager through the switch, so configFiles must stay in the same order as the cases.
 */
package com.fr.web.core.monitor;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.dav.Env;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.web.core.ServerEnv;

import java.io.File;

public class ConfigFileMonitorJob implements Job {
    /**
     * Position matters: file i is handled by case i of the switch in execute.
     */
    private static final String[] configFiles = new String[]{"datasource.xml", "privilege.xml", "face.xml", "schedule.xml", "config.xml", "functions.xml"};
    private static String[] configFilePaths;

    public void execute(JobExecutionContext context) throws JobExecutionException {
        for(int i = 0; i < configFilePaths.length; ++i) {
            String configFilePath = configFilePaths[i];
            long lastModify = 0L;
            File configFile = new File(configFilePath);
            // A missing file leaves lastModify at 0, which can never exceed a positive read time,
            // so deleting a file never triggers a reset.
            if(configFile.exists()) {
                lastModify = configFile.lastModified();
            }

            switch(i) {
                case 0:
                    long lastReadTime = FRContext.getDatasourceManager().getLastReadTime();
                    // The manager is reset only if it has read its file (time above zero) and the
                    // file is newer; for example, read at 1000 and modified at 1500 leads to a
                    // reset, while modified at 900 does not.
                    if(lastReadTime > 0L && lastReadTime < lastModify) {
                        FRContext.setDatasourceManager(null);
                        FRContext.getLogger().info("Reload datasource.xml");
                    }
                    break;
                case 1:
                    lastReadTime = FRContext.getPrivilegeManager().getLastReadTime();
                    if(lastReadTime > 0L && lastReadTime < lastModify) {
                        FRContext.setPrivilegeManager(null);
                        FRContext.getLogger().info("Reload privilege.xml");
                    }
                    break;
                case 2:
                    lastReadTime = FRContext.getFaceManager().getLastReadTime();
                    if(lastReadTime > 0L && lastReadTime < lastModify) {
                        FRContext.setFaceManager(null);
                        FRContext.getLogger().info("Reload face.xml");
                    }
                    break;
                case 3:
                    lastReadTime = FRContext.getScheduleManager().getLastReadTime();
                    if(lastReadTime > 0L && lastReadTime < lastModify) {
                        FRContext.setScheduleManager(null);
                        FRContext.getLogger().info("Reload schedule.xml");
                    }
                    break;
                case 4:
                    lastReadTime = FRContext.getConfigManager().getLastReadTime();
                    if(lastReadTime > 0L && lastReadTime < lastModify) {
                        FRContext.setConfigManager(null);
                        FRContext.getLogger().info("Reload config.xml");
                    }
                    break;
                case 5:
                    lastReadTime = FRContext.getFunctionManager().getLastReadTime();
                    if(lastReadTime > 0L && lastReadTime < lastModify) {
                        FRContext.setFunctionManager(null);
                        FRContext.getLogger().info("Reload function.xml");
                    }
            }
        }

    }

    static {
        // Runs once, when the class is first initialized, which Class.forName in ConfigFileMonitor
        // triggers; the environment at that moment fixes the paths for the life of the class.
        Env env = FRContext.getCurrentEnv();
        if(env instanceof ServerEnv) {
            ServerEnv se = (ServerEnv)env;
            if(se.getPath() != null) {
                configFilePaths = new String[configFiles.length];

                for(int i = 0; i < configFiles.length; ++i) {
                    String configFile = configFiles[i];
                    // Each path joins the server path, the separator, "resources" and the file
                    // name.
                    configFilePaths[i] = BaseCoreUtils.pathJoin(new String[]{se.getPath(), File.separator, "resources", configFile});
                }
            } else {
                // An empty array makes the loop in execute skip every check.
                configFilePaths = new String[0];
            }
        } else {
            configFilePaths = new String[0];
        }

    }
}
