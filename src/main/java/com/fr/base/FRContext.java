/*
 * Process-wide registry of the current Env and of the managers for functions, privileges, report
 * applications, data sources, schedules and configuration, plus the locale, logger, cache
 * directory and default values. Each manager getter is synchronized and builds its manager on
 * first use, filling it from an XML file read through the current Env; with no Env, or no such
 * file, nothing is read into it. setCurrentEnv discards all six cached managers so that the next
 * getter reloads from the new Env, so the Env should be set before the managers are read. The
 * locale is chosen once, in a static block, from a properties file on the classpath.
 */
package com.fr.base;

import com.fr.base.dav.Env;
import com.fr.data.DatasourceManager;
import com.fr.report.script.FunctionManager;
import com.fr.util.Consts;
import com.fr.web.ConfigManager;
import com.fr.web.face.FaceManager;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.schedule.ScheduleManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  FineReport框架中一些通用的静态数据.
 *  <br><p>
 *  例如:
 *  <li>FunctionManager 保存FineReport函数信息
 *  <li>PrivilegeManager 保存权限信息
 *  <li>FaceManager 保存报表应用信息
 */
public class FRContext {
	/**
	 * 函数管理器. 
	 * <br><p>
	 * <code>null</code> - 没有一个全局的函数管理器.
	 */
    private static FunctionManager functionManager = null; 
    /**
	 * 权限管理器.
	 * <br><p>
	 * <code>null</code> - 没有一个全局的权限管理器.
     */
    private static PrivilegeManager privilegeManager = null;
    /**
	 * 报表应用管理器. 
	 * <br><p>
	 * <code>null</code> - 没有一个全局的报表应用管理器.
	 */
    private static FaceManager faceManager = null;
    /**
     * 预定调度管理器. 
     * <br><p>
     * <code>null</code> - 没有一个全局的预定调度管理器.
     */
    private static ScheduleManager scheduleManager = null;
    /**
     * 全局的配置管理器.
     * <br><p>
     * <code>null</code> - 没有一个全局的配置管理器.
     */
    private static ConfigManager configManager = null;
    /**
     * 全局的数据管理器.
     * <br><p>
     * <code>null</code> - 没有一个全局的数据管理器.
     */
    private static DatasourceManager datasourceManager = null;
    
    /**
     * Set by the static block; it stays null only when reading the properties file throws an
     * IOException.
     */
    private static Locale locale = null;
    private static Logger logger = null;
    private static File cacheDirectory = null;
    private static DefaultValues defaultValues = null;
    
    /**
     * Null until setCurrentEnv; while it is null, each manager getter returns a new manager with
     * nothing read from XML.
     */
    private static Env env = null;
    
    static{
        Properties p = new Properties();
        try{
            // When the file is absent, readResource returns null and p.load(null) throws
            // NullPointerException, which selects the JVM default locale.
            InputStream in = BaseUtils.readResource("/com/fr/base/core/locale.properties");
            p.load(in);
            String country = p.getProperty("country");
            // A file with no country key means English; CN, US, JP and TW in any case map to their
            // own locales, and any other value maps to US.
            if(country == null){
                setLocale(Locale.ENGLISH);
            } else if("CN".equalsIgnoreCase(country)){
                setLocale(Locale.CHINA);
            } else if("US".equalsIgnoreCase(country)){
                setLocale(Locale.US);
            } else if("JP".equalsIgnoreCase(country)){
                setLocale(Locale.JAPAN);
            } else if("TW".equalsIgnoreCase(country)){
                setLocale(Locale.TAIWAN);
            } else {
                setLocale(Locale.US);
            }
            in.close();
        }catch(NullPointerException ex){
            setLocale(Locale.getDefault());
        }catch(IOException ex){}
    }
    
    private FRContext(){}

    /**
     * 返回一个默认的函数管理器.
     * <br><p>
     * 注意,该管理器是全局唯一的.
     */
    public synchronized static FunctionManager getFunctionManager(){
        // The first call builds the manager and loads functions.xml; a read error is logged and
        // the manager is still kept and returned, so later calls do not try the file again.
        if(functionManager == null){
            functionManager = new FunctionManager();
            InputStream in = getResourceStream("functions.xml");
            if(in != null){
                try{
                    functionManager.readInputStreamXML(in);
                }catch(Exception ex){
                	getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
        }
        return functionManager;
    }
    
    /**
     * 设置函数管理器,<code>null</code> - 没有一个默认的函数管理器.
     * @param fm 函数管理器.
     */
    public synchronized static void setFunctionManager(FunctionManager fm){
        // Passing null makes the next getFunctionManager build and load a new manager from the
        // current Env.
        functionManager = fm;
    }
    
    /**
	 * 返回一个全局的权限管理器.
	 * <br><p>
	 * 注意,该管理器是全局唯一的. 
     */    
    public synchronized static PrivilegeManager getPrivilegeManager(){
        // Same lazy pattern as getFunctionManager but from privilege.xml; it rebuilds only after
        // setPrivilegeManager(null) or setCurrentEnv.
        if(privilegeManager == null){
            privilegeManager = new PrivilegeManager();
            InputStream in = getResourceStream("privilege.xml");
            if(in != null){
                try{
                    privilegeManager.readInputStreamXML(in);
                }catch(Exception ex){
    				getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
        }
        return privilegeManager;
    }
    
    /**
     * 设置权限管理器,<br>null - 没有一个默认的权限管理器.
     * @param pm 权限管理.
     */
    public synchronized static void setPrivilegeManager(PrivilegeManager pm){
        privilegeManager = pm;
    }
    
    /**
	 * 返回一个默认的报表应用管理器.
	 * <br><p>
	 * 注意,该管理器是全局唯一的.
     */
    public synchronized static FaceManager getFaceManager(){
        // Same lazy pattern, loading face.xml.
        if(faceManager == null){
            faceManager = new FaceManager();
            InputStream in = getResourceStream("face.xml");
            if(in != null){
                try{
                    faceManager.readInputStreamXML(in);
                }catch(Exception ex){
    				getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
        }
        return faceManager;
    }
    
    /**
	 * 设置一个默认的报表应用管理器, <code>null</code> - 没有一个默认的报表应用管理器.
	 * @param fm FaceManager对象
     */
    public synchronized static void setFaceManager(FaceManager fm){
        faceManager = fm;
    }

    /**
     * 返回一个全局的数据管理器.
     * <br><p>
     * 注意,该管理器是全局唯一的.
     */
    public synchronized static DatasourceManager getDatasourceManager(){
        // Same lazy pattern, loading datasource.xml.
        if(datasourceManager == null){
        	datasourceManager = new DatasourceManager();
            InputStream in = getResourceStream("datasource.xml");
            if(in != null){
                try{
                	datasourceManager.readInputStreamXML(in);
                }catch(Exception ex){
    				getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
        }
        return datasourceManager;
    }
    
    /**
	 * 设置一个全局的数据管理器, <code>null</code> - 没有一个默认的数据管理器.
	 * @param dm DatasourceManager 数据管理器.
     */
    public synchronized static void setDatasourceManager(DatasourceManager dm){
    	datasourceManager = dm;
    }
    
    
    /**
     * 返回一个全局的预定调度管理器.
     * <br><p>
     * 注意,该管理器是全局唯一的.
     */
    public synchronized static ScheduleManager getScheduleManager(){
        // Same lazy pattern, loading schedule.xml.
        if(scheduleManager == null){
        	scheduleManager = new ScheduleManager();
            InputStream in = getResourceStream("schedule.xml");
            if(in != null){
                try{
                	scheduleManager.readInputStreamXML(in);
                }catch(Exception ex){
    				getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
        }
        return scheduleManager;
    }
    
    /**
	 * 设置一个全局的预定调度管理器, <code>null</code> - 没有一个默认的预定调度管理器.
	 * @param sm ScheduleManager 预定调度管理器.
     */
    public synchronized static void setScheduleManager(ScheduleManager sm){
    	scheduleManager = sm;
    }
    
    
    /**
     * 返回当前环境下的全局配置管理器.
     * <br><p>
     * 注意,该管理器是全局唯一的.
     */
    public synchronized static ConfigManager getConfigManager(){
        // config.xml is tried first, and ReportServerParameter.rxml is tried only when the Env
        // returns no stream for config.xml; loading and error handling then match the other
        // managers.
        if(configManager == null){
        	configManager = new ConfigManager();
            InputStream in = getResourceStream("config.xml");
            if(in == null){
                in = getResourceStream("ReportServerParameter.rxml");
            }            
            if(in != null){
                try{
                	configManager.readInputStreamXML(in);
                }catch(Exception ex){
    				getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
        }
        return configManager;
    }
    
    /**
	 * 设置一个全局配置管理器, <code>null</code> - 没有一个默认的配置管理器.
	 * @param cm ConfigManager Web, report server等全局配置管理器.
     */
    public synchronized static void setConfigManager(ConfigManager cm){
    	configManager = cm;
    }    
    
    /**
	 * 当前运行的环境下缓存文件的存放位置.
     */    
    public static File getCacheDirectory(){
        // The default is a cache folder inside Consts.getEnvHome(), fixed on the first call;
        // setCacheDirectory(null) makes the next call compute it again, and setCurrentEnv does not
        // reset it.
        if(cacheDirectory == null){
            cacheDirectory = new File(Consts.getEnvHome(), "cache");
        }
        return cacheDirectory;
    }
    
    /**
     * 设置一个全局的缓存目录, <code>null</code> - 没有一个默认的缓存目录.
     * @param dir File对象
     */
    public static void setCacheDirectory(File dir){
        cacheDirectory = dir;
    }
    
    /**
     * 返回当前环境的语言代码
     * 通过这个代码取得FR支持的相关语言的信息
     */
    public static Locale getLocale(){
        return locale;
    }
    
    /**
     * 设置相关语言信息,其中包括国家代码,货币，日期及其它相关数据等信息
     * 注意,在FineReport框架中,locale是一个全局的信息
     */
    public static void setLocale(Locale newLocale){
        // Null is ignored, so once set the locale cannot be cleared.
        if(newLocale == null){
            return;
        }
        locale = newLocale;
    }
    
    /**
     * 返回一个全局的记录输出类.
     * @return Logger
     */
    public static Logger getLogger(){
        // The first call fixes the name FR and the WARNING level, so the INFO messages from
        // getResourceStream are dropped unless the level is lowered later.
        if(logger == null){
            logger = Logger.getLogger("FR");
            logger.setLevel(Level.WARNING);
        }
        return logger;
    }

    /**
     * 返回一个全局的默认参数.
     * @return DefaultValues
     */
    public static DefaultValues getDefaultValues(){
        // Created on first use; unlike the managers, it survives setCurrentEnv.
        if(defaultValues == null){
            defaultValues = new DefaultValues();
        }
        return defaultValues;
    }
    
    /**
     * 设置全局默认参数.
     * @param dv DefaultValues
     */
    public static void setDefaultValues(DefaultValues dv){
        defaultValues = dv;
    }


    /**
     * 从当前环境中获得配置文件的文件流.
     * @param path 文件路径
     * @return InputStream 文件流
     */
    private static InputStream getResourceStream(String path){
        // Any exception from the Env is logged at INFO and turned into null, which the getters
        // treat as no file.
        Env env = getCurrentEnv();
        if(env != null){
            try{
                return env.readResource(path);
            }catch(Exception ex){
            	getLogger().log(Level.INFO, ex.getMessage(), ex);
            }
        }
        return null;
    }
    
    /**
     * 当前的运行环境.
     * @return env 当前环境
     */
    public static Env getCurrentEnv(){
        return env;
    }
    
    /**
     * 设置执行环境.
     * @param env 当前执行环境
     */
    public static void setCurrentEnv(Env env){
        // Clearing the six manager fields makes each getter reload from the new Env on its next
        // call; locale, logger, cache directory and default values are kept.
        FRContext.env = env;
        configManager = null;
        datasourceManager = null;
        faceManager = null;
        functionManager = null;
        privilegeManager = null;
        scheduleManager = null;
    }
    
}
