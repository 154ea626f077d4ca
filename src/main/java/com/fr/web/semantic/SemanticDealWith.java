/*
 * Serves a small web interface, chosen by the request's "op" parameter, for wizard-built report
 * definitions kept in a database table named fr_semantic. The listing action creates that table
 * when it is absent and renders one HTML row per stored name, with view, edit and delete links.
 * The open actions pick a group or cross page by the stored type code, or stream back the stored
 * wizard XML after gunzipping it. Saving parses the posted wizard XML through createReport, gzips
 * both the exported template and the raw XML, and then updates the row with that name or inserts a
 * new one.
 */
package com.fr.web.semantic;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.TemplateExporter;
import com.fr.report.semantic.CrossWizardRpt;
import com.fr.report.semantic.GroupWizardRpt;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SemanticDealWith {

    /**
     * Entry point for every semantic request; the op value is compared only after lowercasing, so
     * "Semantic_Open" still reaches semanticOpenAction, while a missing or unrecognised op writes
     * nothing to the response.
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String optionName = req.getParameter("op");
        if(optionName==null)
            return;
        optionName = optionName.toLowerCase();
        if("semantic".equals(optionName)){
            semanticAction(req, res);
        }else if("semantic_open".equals(optionName)){
            semanticOpenAction(req, res);
        }else if("semantic_open_xml".equals(optionName)){
            semanticOpenXMLAction(req, res);
        }else if("semantic_delete".equals(optionName)){
            semanticDeleteAction(req, res);
        }else if("semantic_group".equals(optionName)){
            semanticGroupAction(req, res);
        }else if("semantic_group_save".equals(optionName)){
            semanticGroupSaveAction(req, res);
        }else if("semantic_cross".equals(optionName)){
            semanticCrossAction(req, res);
        }else if("semantic_cross_save".equals(optionName)){
            semanticCrossSaveAction(req, res);
        }
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    static String escapeSQLValue(String value){
        if(value == null){
            return null;
        }
        // The quote is not a regex metacharacter, so replaceAll acts as a plain replace: O'Brien
        // becomes O''Brien.
        return value.replaceAll("'", "''");
    }

    /**
     * Builds the management page listing every stored entry, and is also the step that creates
     * fr_semantic on a fresh database, so the other actions rely on it having run once.
     */
    private static void semanticAction(HttpServletRequest req, HttpServletResponse res)
            throws Exception{
        DatabaseConnection con = SemanticUtils.getDatabaseConnection();
        Connection conn = null;
        DBTableData tabledata = null;
        try{
            conn = con.createConnection();
            //判断表是否存在, 若不存在, 则建立表
            if(!DBUtils.isExsitedTable(con, "fr_semantic"))
            {
                Statement stmt = conn.createStatement();
                stmt.execute("create table fr_semantic(name varchar(100) not null,"
                        + "role varchar(100),"
                        + "type integer,"
                        + "wzdfile BLOB,"
                        + "xmlfile BLOB)");
                stmt.close();
            }
            StringBuffer table = new StringBuffer();
            String httpurl = WebUtils.createHttpURL(req);

            // Four columns are fetched, but only column 0, the name, is read in the loop.
            tabledata = new DBTableData(con, "select name, role, wzdfile, xmlfile from fr_semantic");

            int rowcount = tabledata.getRowCount();
            for(int i=0;i<rowcount;i++){
                // Appending the value to an empty buffer turns any cell value, including null,
                // into text instead of throwing.
                String strName = new StringBuffer().append("").append(tabledata.getValueAt(i, 0)).toString();
                String htmlName = CodeUtils.htmlEncode(strName);
                // JavaScript escaping is applied first and HTML escaping second because the name
                // sits inside a script string that itself sits inside an href attribute, which the
                // browser HTML-decodes before running the script.
                String jsName = CodeUtils.htmlEncode(CodeUtils.javascriptEncode(strName));
                table.append("<tr>");
                table.append("<td>");
                table.append(htmlName);
                table.append("</td>");
                table.append("<td width=\"80\">");
                table.append(new StringBuffer().append("<a href=\"").append(httpurl).append("?reportlet=com.fr.web.semantic.ViewSemanticDSReportlet&name=").append(htmlName).append("\">查看</a>").toString());
                table.append("</td>");
                table.append("<td width=\"80\">");
                table.append(new StringBuffer().append("<a href=\"").append(httpurl).append("?op=semantic_open&name=").append(htmlName).append("\">修改</a>").toString());
                table.append("</td>");
                table.append("<td width=\"80\">");
                // The delete link calls a page script function deleteReport with the escaped name
                // rather than linking to semantic_delete directly.
                table.append(new StringBuffer().append("<a href=\"javascript:deleteReport('").append(jsName).append("');\">删除</a>").toString());
                table.append("</td>");
                table.append("</tr>");
            }
            Map parameterMap = WebUtils.createTemplateMap(req);
            // The accumulated rows are handed to the manage.html template under the key tableList.
            parameterMap.put("tableList", table);

            PrintWriter writer = WebUtils.createPrintWriter(res);
            ReportUtils.dealWithTemplate("/com/fr/web/semantic/manage.html", writer, parameterMap);
            writer.flush();
            writer.close();
        }catch(Exception e){
            e.printStackTrace();
            return;
        }finally{
            if(tabledata!=null){
                try{
                    tabledata.release();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(conn != null){
                conn.close();
            }
        }
    }

    /**
     * Reopens a saved entry for editing: unlike semanticGroupAction and semanticCrossAction it
     * also sets populate to true, and it chooses the page from the stored type.
     */
    private static void semanticOpenAction(HttpServletRequest req, HttpServletResponse res)
            throws Exception{
        String strName = WebUtils.getHTTPRequestParameter(req,"name");
        Map parameterMap = WebUtils.createTemplateMap(req);
        parameterMap.put("name",strName);
        parameterMap.put("populate","true");

        DatabaseConnection con = SemanticUtils.getDatabaseConnection();
        DBTableData tabledata = null;
        try{
            tabledata = new DBTableData(con, new StringBuffer().append("select type from fr_semantic where name = '").append(escapeSQLValue(strName)).append("'").toString());
            if(tabledata.getRowCount() > 0){
                Object objType = tabledata.getValueAt(0,0);
                // Type 1 gives group.html and type 2 gives cross.html; any other value, or no row
                // for the name, leaves the response empty, and a non-numeric value throws
                // NumberFormatException, which the catch below prints.
                if(Integer.parseInt(new StringBuffer().append("").append(objType).toString()) == 1){
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    ReportUtils.dealWithTemplate("/com/fr/web/semantic/group.html", writer, parameterMap);
                    writer.flush();
                    writer.close();
                }else if(Integer.parseInt(new StringBuffer().append("").append(objType).toString()) == 2){
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    ReportUtils.dealWithTemplate("/com/fr/web/semantic/cross.html", writer, parameterMap);
                    writer.flush();
                    writer.close();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(tabledata!=null){
                try{
                    tabledata.release();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the wizard XML that saveSemanticRpt stored in wzdfile, gunzipped and written as
     * text.
     */
    private static void semanticOpenXMLAction(HttpServletRequest req, HttpServletResponse res)
            throws Exception{
        String strName = WebUtils.getHTTPRequestParameter(req,"name");

        DatabaseConnection con = SemanticUtils.getDatabaseConnection();
        DBTableData tabledata = null;
        try{
            tabledata = new DBTableData(con, new StringBuffer().append("select wzdfile from fr_semantic where name = '").append(escapeSQLValue(strName)).append("'").toString());
            if(tabledata.getRowCount() > 0){
                Object obj = tabledata.getValueAt(0,0);
                // A value that is not a Blob, such as a null cell, writes nothing.
                if(obj instanceof Blob){
                    Blob blob = (Blob)obj;
                    InputStream in = blob.getBinaryStream();
                    GZIPInputStream gin = new GZIPInputStream(in);
                    // InputStreamReader here uses the platform default charset, the same charset
                    // that String.getBytes() used when saveSemanticRpt compressed this text.
                    BufferedReader bin = new BufferedReader(new InputStreamReader(gin));

                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    Utils.copyCharTo(bin, writer);

                    writer.flush();
                    writer.close();
                    bin.close();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(tabledata!=null){
                try{
                    tabledata.release();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes every row whose name equals the request parameter; unlike the listing and open
     * actions, any exception here propagates to dealWithRequest's caller.
     */
    private static void semanticDeleteAction(HttpServletRequest req, HttpServletResponse res)
            throws Exception{
        String strName = WebUtils.getHTTPRequestParameter(req,"name");

        Where where = new Where();
        where.addColumn("name", strName);

        Delete del = new Delete("fr_semantic");
        del.setWhere(where);

        DatabaseConnection con = SemanticUtils.getDatabaseConnection();
        Connection conn = con.createConnection();
        PreparedStatement prep = del.createPreparedStatement(conn);
        prep.executeUpdate();
        DBUtils.closeStatement(prep);
        conn.close();
    }

    private static void semanticGroupSaveAction(HttpServletRequest req, HttpServletResponse res)
            throws Exception{
        // Type 1 marks a group report, which semanticOpenAction maps back to group.html.
        saveSemanticRpt(req, res, 1);
    }

    /**
     * Shows the group wizard page for a name without the populate flag that semanticOpenAction
     * sets.
     */
    private static void semanticGroupAction(HttpServletRequest req, HttpServletResponse res)
            throws Exception{
        String strName = WebUtils.getHTTPRequestParameter(req,"name");
        Map parameterMap = WebUtils.createTemplateMap(req);
        parameterMap.put("name",strName);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/semantic/group.html", writer, parameterMap);
        writer.flush();
        writer.close();
    }

    private static void semanticCrossAction(HttpServletRequest req, HttpServletResponse res)
            throws Exception{
        String strName = WebUtils.getHTTPRequestParameter(req,"name");
        Map parameterMap = WebUtils.createTemplateMap(req);
        parameterMap.put("name",strName);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/semantic/cross.html", writer, parameterMap);
        writer.flush();
        writer.close();
    }

    private static void semanticCrossSaveAction(HttpServletRequest req, HttpServletResponse res)
            throws Exception{
        // Type 2 marks a cross report, which semanticOpenAction maps back to cross.html.
        saveSemanticRpt(req, res, 2);
    }

    /**
     * Parsing comes first, so invalid XML makes createReport throw IllegalArgumentException before
     * anything is compressed or written to the database.
     */
    private static void saveSemanticRpt(HttpServletRequest req, HttpServletResponse res, int type)
            throws Exception{
        String strName = WebUtils.getHTTPRequestParameter(req,"name");
        String strXML = WebUtils.getHTTPRequestParameter(req,"semanticRpt");

        //=======解析字符串生成报表
        Report rpt = createReport(strXML);

                //=======把报表导出并压缩
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The exported report template is gzipped into out and is stored in the xmlfile column.
        GZIPOutputStream fout = new GZIPOutputStream(out);

        TemplateExporter exporter = new TemplateExporter(fout);
        exporter.exportReport(rpt);

        fout.flush();
        // close, not only flush, is needed before toByteArray, because it writes the GZIP trailer;
        // without it the stored bytes could not be fully decompressed.
        fout.close();


        //=======把文本压缩
        ByteArrayOutputStream outws = new ByteArrayOutputStream();
        GZIPOutputStream foutws = new GZIPOutputStream(outws);

        // The raw wizard XML is gzipped separately into outws and stored in wzdfile, which
        // semanticOpenXMLAction later returns to the page.
        InputStream inStrWizard = new ByteArrayInputStream(strXML.getBytes());
        Utils.copyBinaryTo(inStrWizard,foutws);

        foutws.flush();
        foutws.close();

        DML dml = null;
        DatabaseConnection con = SemanticUtils.getDatabaseConnection();

        //写入角色
        HttpSession session = req.getSession();
        // With no FR_ROLE_NAME attribute in the session the stored role is an empty string;
        // req.getSession() creates a session if the request has none.
        String role = "";
        if (session.getAttribute("FR_ROLE_NAME") != null) {
            role = new StringBuffer().append("").append(session.getAttribute("FR_ROLE_NAME")).toString();
        }  

        // The name lookup decides between update and insert, so saving an existing name replaces
        // its role, type and both blobs instead of adding a second row.
        DBTableData tabledata = new DBTableData(con, new StringBuffer().append("select wzdfile from fr_semantic where name = '").append(escapeSQLValue(strName)).append("'").toString());
        if(tabledata.getRowCount() > 0){
            Update upd = new Update("fr_semantic");
            upd.addColumn("role", Types.VARCHAR, role); 
            upd.addColumn("type", Types.INTEGER, new Integer(type));
            upd.addColumn("wzdfile", Types.BLOB, outws.toByteArray());
            upd.addColumn("xmlfile", Types.BLOB, out.toByteArray());

            Where where = new Where();
            where.addColumn("name", strName);
            upd.setWhere(where);

            dml = upd;
        }else{
            Insert ins = new Insert("fr_semantic");
            ins.addColumn("name", Types.VARCHAR, strName);
            ins.addColumn("role", Types.VARCHAR, role); 
            ins.addColumn("type", Types.INTEGER, new Integer(type));
            ins.addColumn("wzdfile", Types.BLOB, outws.toByteArray());
            ins.addColumn("xmlfile", Types.BLOB, out.toByteArray());
            dml = ins;
        }
        // The lookup's data is released before a new connection is opened for the write.
        tabledata.release();
        Connection conn = con.createConnection();
        PreparedStatement prep = dml.createPreparedStatement(conn);
        prep.executeUpdate();
        DBUtils.closeStatement(prep);
        conn.close();

    }

    /**
     * Turns wizard XML into a Report by choosing the wizard class from the root element name:
     * GroupWizardRpt or CrossWizardRpt.
     */
    public static Report createReport(String strXML){
        StringBuffer xmlBuffer = new StringBuffer();
        // The prepended declaration names UTF-8 and the text is encoded as UTF-8 below, so
        // declared and actual encoding agree; posted XML must therefore not start with a
        // declaration of its own.
        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xmlBuffer.append(strXML);

        try{
            InputStream inStr = new ByteArrayInputStream(xmlBuffer.toString().getBytes("UTF-8"));

            Document documentNode = BaseCoreUtils.parseXML(inStr);
            if(documentNode == null){
                // Each failed check throws inside the try, so it is logged and then replaced by
                // the IllegalArgumentException at the end.
                throw new Exception("Cannot parse template file.");
            }
            Element rootNode = documentNode.getDocumentElement();
            if(rootNode == null){
                throw new Exception("Error template file.");
            }
            String rootNodeName = rootNode.getNodeName();
            if(rootNodeName == null){
                throw new Exception("Error template file.");
            }

            if(rootNodeName.equals("GroupWizardRpt")){
                GroupWizardRpt wizardRpt = new GroupWizardRpt();
                // readXML fills the wizard from the element tree, and generateReport then builds
                // the report from those settings.
                wizardRpt.readXML(rootNode);                    //解析xml文件，并把信息保存在对象中；
                return wizardRpt.generateReport();
            }else if(rootNodeName.equals("CrossWizardRpt")){
                CrossWizardRpt crossWizardRpt = new CrossWizardRpt();
                crossWizardRpt.readXML(rootNode);               //解析xml文件，并把信息保存在对象中；
                return crossWizardRpt.generateReport();
            }

        }catch(Exception e){
            // Parse and read failures are logged as warnings and fall through, so callers always
            // receive IllegalArgumentException rather than a null report.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // Reached for any root name other than the two wizard types, without a log entry, as well
        // as after a logged failure.
        throw new IllegalArgumentException("Error template file.");
    }
}
