package com.fr.base.dav;

import com.fr.base.XMLFileManager;
import com.fr.data.TableData;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.Report;
import com.fr.report.parameter.Parameter;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;

import org.w3c.dom.Element;

/**
 *
 * 提供文件浏览界面服务器的接口，获取服务器资源，包括数据库连接，表，字段列表等
 * 
 */
public interface Env extends Cloneable{
	
    // 获取服务器的工作路径，包括reportlets的路径
    public String getPath();
    
    /**
     * 检测模板是否存在
     * @param templatePath 模板路径
     * @return 是否存在
     */
    public boolean isTemplateReportExist(String templatePath) throws Exception;
    
    /**
     * 读报表模版
     * @param templatePath 模板路径
     * @return 模板
     */
    public Report readTemplateReport(String templatePath) throws Exception;
    
    /**
     * 保存报表模版
     * @param report 报表模板
     * @param templatePath 模板路径
     * @return 是否成功
     */
    public boolean writeTemplateReport(Report report, String templatePath) throws Exception;
	
    /**
     * 读取仓库文件
     * @param filePath 文件路径
     * @return 文件流
     */
    public InputStream readResource(String filePath) throws Exception;
    
    /**
     * 写入仓库配置文件
     * @param writerManager 配置文件管理器
     * @param filePath 文件路径
     * @return 是否成功
     */
    public boolean writeResource(XMLFileManager writerManager, String filePath) throws Exception;
    
	/**
	 * 创建文件夹
	 * @param path 文件夹路径
	 * @return 是否成功
	 * @throws Exception 异常
	 */
	public boolean createFolder(String path) throws Exception;
    
	/**
	 * 创建文件
	 * @param path 文件路径
	 * @return 是否成功
	 * @throws Exception 异常
	 */
	public boolean createFile(String path) throws Exception;
	
	/**
	 * 检测文件是否存在
	 * @param path 文件路径
	 * @return 是否存在
	 * @throws Exception 异常
	 */
	public boolean fileExists(String path) throws Exception;
	
	/**
	 * 获取文件流
	 * @param path 文件路径
	 * @return 文件流
	 * @throws Exception 异常
	 */
	public InputStream fileInputStream(String path) throws Exception;

	/**
	 * 返回path下的所有文件对象, 若path是文件则返回文件
	 * @param path 文件路径
	 * @return 文件列表
	 * @throws Exception 异常
	 */
	public FileNode[] listFile(String path) throws Exception;
	
	/**
	 * 测试数据库连接
	 * @param databaseConnection 数据库连接
	 * @return 是否成功
	 * @throws Exception 异常
	 */
	public boolean testConnection(DatabaseConnection databaseConnection) throws Exception;
	
	/**
	 * 获得该环境下指定数据库连接的的所有表明
	 * @param dbcon 数据库连接
	 * @return 表名
	 * @throws Exception 异常
	 */
	public SQLTable[] getSQLTables(DatabaseConnection dbcon) throws Exception;
	
	/**
	 * 获取一个TableData的未设置的参数, 可以用来设置参数
	 * @param tableData TableData
	 * @return 参数
	 */
	public Parameter[] getTableDataParameters(TableData tableData) throws Exception;
	
	/**
	 * 预览指定的TableData, 提供有参无参的情况, 可指定
	 * @param tableData TableData
     * @param sessionParameterMap String -> Object
     * @param previewNumber 预览行数
	 * @return TableData
	 */
	public TableData previewTableData(TableData tableData, Map sessionParameterMap, int previewNumber) throws Exception;
	
    /**
     * 获取一个Report的未设置的参数, 可以用来设置参数
     * @param report 报表
     * @return 参数
     */
    public Parameter[] getReportParameters(Report report) throws Exception;

	/**
	 * 预览指定的report
     * @param report 报表
     * @param sessionParameterMap String -> Object
     * @return 报表
	 */
	public Report executeReport(Report report, Map sessionParameterMap) throws Exception;
	
    /**
     * 读取对象说明
     * @param Environment_Element XML元素
     */
    public void readXML(Element Environment_Element);
    
    /**
     * 写入对象说明
     * @param pw 输出
     */
    public void writeXML(PrintWriter pw);
}
