/*
 * Implements the environment over a local base directory; checkValid requires it to be an existing
 * directory named WEB-INF. Resources are resolved under resources, templates under reportlets, and
 * other file operations directly under the base. Every caller path goes through joinInside, which
 * rejects results that resolve outside the intended folder. Table lists come from JDBC metadata on
 * a connection made from the DatabaseConnection. Parameter and preview calls act directly on the
 * objects passed in. The base comes from the constructor or from a DIR element in readXML, and
 * writeXML emits it back in that same element.
 */
package com.fr.base.dav;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.TableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.Report;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 这个类专门操作本地文件系统得到服务器的所需要的数据结构
 * 
 */
public class LocalEnv implements Env{
	
	/**
	 * This is the base directory all relative paths are joined to; it stays null after the
	 * no-argument constructor until readXML sets it.
	 */
	private String path;
	
	public LocalEnv(){
		
	}
	
	public LocalEnv(String path){
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
	
	public void checkValid() throws EnvException{
		File file = new File(this.path);
		// The first check reports the raw path, while the name check uses localized text.
		if (!file.isDirectory()) {
			throw new EnvException(this.path + " is not a valid directory.");
		}
		
        if (!ComparatorUtils.equals(file.getName(), "WEB-INF")){
            throw new EnvException(Inter.getLocText("Env-Des1"));
        }
	}
    
    /**
     * 拼接路径, 并确认结果位于前面各段组成的目录之内
     */
    private static String joinInside(String[] parts) {
        // The base is every part except the last, and the last part is the caller's path. For
        // {"/w/WEB-INF","resources","a.xml"} the base is "/w/WEB-INF/resources". At least two
        // parts are required.
        String[] baseParts = new String[parts.length - 1];
        System.arraycopy(parts, 0, baseParts, 0, baseParts.length);
        String base = baseParts.length == 1 ? baseParts[0] : BaseCoreUtils.pathJoin(baseParts);
        String joined = BaseCoreUtils.pathJoin(parts);
        try {
            // Canonical paths resolve ".." and links, so the caller path "../x" becomes
            // "/w/WEB-INF/x", which lies outside the resources base and is rejected. A null base
            // is treated as "" and resolves to the working directory.
            String basePath = new File(base == null ? "" : base).getCanonicalPath();
            String target = new File(joined).getCanonicalPath();
            // The trailing separator stops a sibling such as "/w/WEB-INF/resources2/a" from
            // passing a plain prefix test. A base that already ends in a separator, such as a
            // root, is used as is.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!target.equals(basePath) && !target.startsWith(prefix)) {
                throw new IllegalArgumentException(parts[parts.length - 1] + " is not a valid path.");
            }
        } catch (IOException e) {
            // Canonicalization failures become the same exception type as a rejected path, so
            // callers handle both alike.
            throw new IllegalArgumentException(e.getMessage());
        }
        // The check uses canonical forms, but the joined path is returned as built.
        return joined;
    }
    
    public InputStream readResource(String path) throws Exception {
        path = joinInside(new String[]{this.path, "resources", path});
        return new FileInputStream(path);
    }
    
    public boolean writeResource(XMLFileManager writeManager, String path) throws Exception{
        path = joinInside(new String[]{this.path, "resources", path});
        File resourcesFile = new File(path);
        
        Utils.mkfile(resourcesFile);
        // The resource file is prepared with Utils.mkfile before the stream is opened.
        OutputStream os = new FileOutputStream(resourcesFile);
        writeManager.writeOutputStreamXML(os);
        os.close();
        // True only signals that nothing threw; failures surface as exceptions instead.
        return true;
    }

	public boolean isTemplateReportExist(String templatePath) throws Exception{
		// A null path returns false before joinInside, so it never reaches the path check.
		if (templatePath == null) return false;
		File tplFile = new File(joinInside(new String[]{this.path, "reportlets", templatePath}));
		return tplFile.exists();
	}
    
    public Report readTemplateReport(String templatePath) throws Exception{
        File tplFile = new File(joinInside(new String[]{this.path, "reportlets", templatePath}));
        Report report = null;
        // A missing template yields null rather than an exception.
        if (tplFile.exists()){
            TemplateImporter ti = new TemplateImporter(tplFile);
            report = ti.generateReport();
        }
        return report;
    }

    /**
     * 写一个报表到文件服务器的路径下
     * @param report 报表模板
     * @param templatePath 模板路径
     * @return 是否成功
     * @throws Exception 异常
     */
    public boolean writeTemplateReport(Report report, String templatePath) throws Exception {
        File tplFile = new File(joinInside(new String[]{this.path, "reportlets", templatePath}));
        if (!tplFile.exists()){
            Utils.mkfile(tplFile);
        }
        TemplateExporter te = new TemplateExporter(tplFile);
        te.exportReport(report);

        return true;
    }

	public boolean createFolder(String path) {
		File fd = new File(joinInside(new String[]{this.path, path}));
		// Any existing entry, file or folder, counts as success without creating anything.
		if (fd.exists()) return true;
		
		return Utils.mkdirs(fd);
	}
	
	public boolean createFile(String path) throws Exception {
		File fd = new File(joinInside(new String[]{this.path, path}));
		if (fd.exists()) return true;
		
		return Utils.mkfile(fd);
	}
	
	public boolean fileExists(String path) {
		File fd = new File(joinInside(new String[]{this.path, path}));
		return fd.exists();
	}
	
	public InputStream fileInputStream(String path) throws Exception {
		path = joinInside(new String[]{this.path, path});
		return new FileInputStream(path);
	}

	public FileNode[] listFile(String path) {
		List fileNodes = new ArrayList();
		File file = new File(joinInside(new String[]{this.path, path}));
		// A file yields a single node carrying the caller's own path. A missing path makes
		// listFiles return null, which gives an empty array. Child paths stay relative to the
		// base: listing "reportlets" gives pathJoin("reportlets", name) for each child.
		if (file.isFile()) {
			fileNodes.add(new FileNode(path, file.isDirectory()));
		} else {
			File[] files = file.listFiles();
			int fileCount = files == null ? 0 : files.length;
			
			for (int i = 0; i < fileCount; i ++) {
				File tempFile = files[i];
                fileNodes.add(new FileNode(BaseCoreUtils.pathJoin(new String[]{path, tempFile.getName()}), tempFile.isDirectory()));
			}
		}
		
		return (FileNode[])fileNodes.toArray(new FileNode[fileNodes.size()]);
	}
	
	public boolean testConnection(DatabaseConnection databaseConnection) {
        if (databaseConnection == null)
        	return false;
        // Any exception from the connection test is turned into false, so this method never
        // throws.
        try {
        	databaseConnection.testConnection();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public SQLTable[] getSQLTables(DatabaseConnection dbcon) throws Exception{
        if (dbcon == null){
            return new SQLTable[0];
        }
        Connection conn = dbcon.createConnection();
        if (conn == null){
            // connection获取失败
            throw new Exception("Cannot connect to database!");
        }
         
        List list = new ArrayList();
        
        DatabaseMetaData dbmd = conn.getMetaData();
        
        List schemaList = new ArrayList();
        String schemaTerm = dbmd.getSchemaTerm();
        // Schemas are listed only when the driver reports a non-empty schema term. Each name is
        // trimmed before use.
        if (schemaTerm !=null && schemaTerm.length() > 0){
            ResultSet rs = dbmd.getSchemas();
            while (rs.next()) {
            	schemaList.add(rs.getString(1).trim());
            }
        }
        String userName = dbmd.getUserName();
        // With no schemas found, tables are read once with a null schema, which leaves the schema
        // unrestricted.
        if (schemaList.size() == 0) {
            list.addAll(readSQLTableList(null, conn));
        }
       // Providers starting with "ORACLE_" read only the logged-in user's schema instead of every
       // listed schema.
       if (DBUtils.getDBProvider(conn).startsWith("ORACLE_")) {
            list.addAll(readSQLTableList(userName, conn));
        } else {
	        for (int i = 0; i < schemaList.size(); i++) {
	            String schemaName = (String)schemaList.get(i);
	            list.addAll(readSQLTableList(schemaName, conn));
	        }
        }
        
        conn.close();

        return (SQLTable[])list.toArray(new SQLTable[list.size()]);
    }  
    
    private List readSQLTableList(String schemaName, Connection conn) throws SQLException {
        List list = new ArrayList();
        // A catalog is passed only together with a schema; otherwise both stay null and do not
        // restrict the query.
        String catalog = null;
        if (schemaName != null) {
            catalog = conn.getCatalog();
        }
        DatabaseMetaData dbmd = conn.getMetaData();

        ResultSet typeRs = dbmd.getTableTypes();
        List typeList = new ArrayList();
        // Duplicate table types and "SYSTEM TABLE" are removed, so TABLE, VIEW, TABLE, SYSTEM
        // TABLE becomes TABLE, VIEW.
        while (typeRs.next()) {
            String type = typeRs.getString(1).trim();
            boolean found = false;
            for (int i = 0; !found && i < typeList.size(); i ++){// 去掉重复的类型
                found = (type.equals(typeList.get(i)));
            }
            // 去掉system table
            if (!found  && !ComparatorUtils.equals(type, "SYSTEM TABLE")) {
                typeList.add(type);
            }
        }
        typeRs.close();
        
        String[] types = new String[typeList.size()];
        typeList.toArray(types);
        ResultSet tableRs = null;
        try {
            tableRs = dbmd.getTables(catalog, schemaName == null ? null : schemaName.toString(), "%", types);
        } catch (SQLException e) {
        	tableRs = dbmd.getTables(catalog, schemaName == null ? null : schemaName.toString(), "%", types);
        }
        
        while (tableRs.next()) {
            // In JDBC getTables results, column 3 is TABLE_NAME and column 4 is TABLE_TYPE, so
            // each SQLTable's third argument receives a type such as TABLE or VIEW.
            String tableName = tableRs.getString(3);
            String descn = tableRs.getString(4);
            list.add(new SQLTable(schemaName, tableName, descn));
        }
        tableRs.close();
        
        // Errors while reading procedures are ignored, so the tables already collected are still
        // returned.
        try{
            ResultSet procedureRs = dbmd.getProcedures(catalog, schemaName == null ? null : schemaName.toString(), "%");
            while (procedureRs.next()) {
                String procedureName = procedureRs.getString(3);
                // Text from the last semicolon on is cut, so "GET_ROWS;1" becomes "GET_ROWS"; a
                // name that starts with a semicolon is kept whole because idx must be above 0.
                int idx = procedureName.lastIndexOf(";");
                if (idx > 0){
                    procedureName = procedureName.substring(0, idx);
                }
                list.add(new SQLTable(schemaName, procedureName, "PROCEDURE"));
            }
            procedureRs.close();
        }catch(SQLException e){
            // 读取procedure出错时忽略
        }        
        
        return list;
    }

    public Parameter[] getTableDataParameters(TableData tableData){
        Parameter[] parameters = null;
        
        if (tableData != null){
            parameters = tableData.getParameters();
        }
        
        // A null table data and a null parameter array both give an empty array.
        return (parameters == null) 
                    ? new Parameter[0]
                    : parameters;
    }
    
    public TableData previewTableData(TableData tableData, Map sessionParameterMap, int previewNumber){
        // Session values are written into the table data's own parameters, changing the passed
        // object. A name missing from the map, or mapped to null, keeps its current value. Both
        // arguments must be non-null.
        Parameter[] tdPara = tableData.getParameters();
        int cnt = tdPara == null ? 0 : tdPara.length;
        for (int i = 0; i < cnt; i ++){
            Object para = sessionParameterMap.get(tdPara[i].getName());
            if (para != null){
                tdPara[i].setValue(para);
            }
        }
        
        return tableData;
    }
    
    public Parameter[] getReportParameters(Report report) throws Exception{
        if (report == null) {
            return new Parameter[0];
        }
        Parameter[] parameters = report.getParameters();
        // A null report and a null parameter array both give an empty array, matching
        // getTableDataParameters.
        return (parameters == null) 
            ? new Parameter[0]
            : parameters;
    }
    
    public Report executeReport(Report r, Map sessionParameterMap){
        return r.execute(sessionParameterMap);
    }
    
    public void readXML(Element Environment_Element){
        NodeList children = Environment_Element.getChildNodes();

        // Every DIR child is read in document order, so the last one sets the path; other elements
        // are ignored.
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);

            if (node instanceof Element) {
                Element child = (Element)node;
                if ("DIR".equals(child.getTagName())) {
                    this.path = BaseUtils.getElementValue(child);
                }
            }
        }
    }
    
    public void writeXML(PrintWriter pw){
        // The CDATA section lets the path be written without XML escaping, and readXML reads it
        // back from the same DIR element.
        pw.print("<DIR><![CDATA[" + path + "]]></DIR>");
    }
}
