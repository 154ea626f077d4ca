/*
 * Works as a LocalEnv rooted at the web application's WEB-INF path, but reads resources and report
 * templates as servlet-context resources. Resources come from /WEB-INF/resources and templates
 * from /WEB-INF/reportlets, with the paths built by BaseCoreUtils.pathJoin. The context given to
 * the constructor is kept for these lookups and returned by getServletContext.
 */
package com.fr.web.core;

import com.fr.base.core.BaseCoreUtils;
import com.fr.base.dav.LocalEnv;
import com.fr.report.Report;
import com.fr.report.io.TemplateImporter;
import com.fr.web.ReportletException;

import java.io.InputStream;

import javax.servlet.ServletContext;

/**
 * Local environment that reads resources and templates through the servlet context.
 */
public class ServerEnv extends LocalEnv {
  private ServletContext servletContext = null;
  
  public ServerEnv(ServletContext servletContext) {
    // The superclass root comes from the servlet context through WebUtils, before the context
    // itself is stored.
    super(WebUtils.getWebINFPath(servletContext));
    this.servletContext = servletContext;
  }
  
  /**
   * 读取服务器指定文件夹下的指定模板文件，规定的相对路径是WEB-INF/resources/
   * @param path , the relative path
   * @return the inputstream 
   */
  public InputStream readResource(String path) {
    return servletContext.getResourceAsStream(BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "resources", path}));
  }
  
  /**
   * 判断当前模板是否存在
   * @param reportFileName 相对路径, 模板名字
   * @return 是否存在
   */
  public boolean isTemplateReportExist(String reportFileName) throws Exception {
    if (reportFileName == null) {
      return false;
    }
    // Opens the template stream only to test whether it exists, then closes it at once.
    InputStream in = servletContext.getResourceAsStream(BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "reportlets", reportFileName}));
    if (in == null) {
      return false;
    }
    in.close();
    return true;
  }

  /**
   * A null path returns null without touching the context.
   */
  public Report readTemplateReport(String templatePath) throws Exception, ReportletException {
    if (templatePath == null) {
      return null;
    }
    
    InputStream in = servletContext.getResourceAsStream(BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "reportlets", templatePath}));
    try {
      return new TemplateImporter(in).generateReport();
    }catch (ReportletException e) {
      // Throws a new ReportletException that carries only the message of the caught one.
      throw new ReportletException(e.getMessage());
    } finally {
      // The finally block closes the stream on every path, including when parsing throws.
      if (in != null) {
        in.close();
      }
    }
  }
  
  public ServletContext getServletContext() {
    return servletContext;
  }
}
