package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.web.Processor;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The "utils_" operations: handed to the custom Processor that config.xml names
 * (processorPath), with the executed report of the request's session.
 */
public class UtilsDealWith {

    private UtilsDealWith() {
    }

    public static void dealWithOperation(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        String processorPath = FRContext.getConfigManager().getProcessorPath();
        if (processorPath == null || processorPath.trim().length() == 0) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.println(new StringBuffer().append("Unresolvable Operation:").append(op).toString());
            writer.flush();
            writer.close();
            return;
        }

        Processor processor = (Processor) FRCoreContext.classForName(processorPath.trim()).newInstance();
        SessionIDInfor infor = (SessionIDInfor) FRCoreContext.getSessionIDMap().get(
                WebUtils.getHTTPRequestParameter(req, "sessionID"));
        Report report = infor == null ? null : infor.getExecutedWorkBook();
        processor.dealWithOperation(req, res, report, op);
    }
}
