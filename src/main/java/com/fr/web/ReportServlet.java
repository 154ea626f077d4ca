/*
 * Boots the report web application and routes every GET and POST to a shared dispatcher. init
 * installs a ServerEnv wrapping the servlet context as the current environment, publishes this
 * servlet and an init timestamp as context attributes, starts the scheduler only when the schedule
 * manager holds tasks, and starts the config file monitor. destroy undoes the scheduler and
 * monitor steps under the same task-count test. Exceptions from the dispatcher are logged and
 * handed to the configured error handler instead of propagating.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.monitor.ConfigFileMonitor;
import com.fr.web.schedule.ScheduleManager;
import com.fr.web.schedule.core.ScheduleUtils;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportServlet extends HttpServlet {

    private static final long serialVersionUID = 2204797189775876731L;

    /**
     * Set once when the class loads, so it holds class-load time rather than the moment of each
     * init call.
     */
    private static long initTime = System.currentTimeMillis();

    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        ServletContext application = this.getServletContext();
        // Installed first so the later steps in init run with this environment already current.
        FRContext.setCurrentEnv(new ServerEnv(application));
        // Stored under the servlet's own class name so code holding the context can reach this
        // instance.
        application.setAttribute(this.getClass().getName(), this);
        // unregistered, the trial runs seven days from the start; 0 is no limit
        byte[] license = FRCoreContext.getBytes();
        // The attribute is initTime when the license bytes are null or empty, and 0 otherwise.
        application.setAttribute("__initTime_", new Long(license == null || license.length == 0 ? initTime : 0));

        // 启动调度线程
        ScheduleManager sm = FRContext.getScheduleManager();
        // The scheduler starts only when at least one task is registered; a failure to start is
        // printed and does not abort init.
        if (sm != null && sm.getScheduleTaskCount() > 0) {
			try {
				ScheduleUtils.startSchedule();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        FRContext.getLogger().setLevel(Level.INFO);

        // 初始化配置文件监控管理器
        ConfigFileMonitor.initConfigFileMonitor();
    }


    /**
     * Any Exception from the dispatcher is logged at SEVERE and then rendered by the error
     * handler, so the client receives an error page.
     */
    public void doGet(javax.servlet.http.HttpServletRequest req,
    	    javax.servlet.http.HttpServletResponse res)
    	    throws java.io.IOException, javax.servlet.ServletException {
    	    try {
    	        ReportDispatcher.dealWithRequest(req, res);
    	    } catch (Exception e) {
    	        FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
                ErrorHandler eh = ErrorHandlerHelper.getErrorHandler();
                eh.error(req, res, e);
    	    }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// POST takes exactly the same path as GET.
    	this.doGet(request, response);
	}
    /**
     * 销毁
     */
    public void destroy() {

        // 关闭调度线程
        ScheduleManager sm = FRContext.getScheduleManager();
        // Same task-count guard as init, so shutdown is attempted under the same condition as
        // startup.
        if (sm != null && sm.getScheduleTaskCount() > 0) {
			StdSchedulerFactory schedulerFactory = new StdSchedulerFactory();
			Scheduler scheduler;
			try {
				scheduler = schedulerFactory.getScheduler();
				scheduler.shutdown();
			} catch (SchedulerException e) {
				e.printStackTrace();
			}
        }

        try {
            // A monitor shutdown failure is only logged as a warning, so destroy still returns
            // normally.
            ConfigFileMonitor.destroyConfigFileMonitor();
        } catch (Exception ex) {
            FRContext.getLogger().warning(ex.getMessage());
        }
    }
}
