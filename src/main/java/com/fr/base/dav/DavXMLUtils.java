/*
 * Converts server-storage objects (file node lists, a database connection, a table data, parameter
 * lists and SQL table lists) to and from XML streams. Each public write method wraps its value in
 * a private writer and passes it with the stream to BaseXMLUtils.writeXMLFile. Each read method
 * passes a private reader to BaseXMLUtils.readXMLFile and then checks the type of whatever comes
 * back. Readers first check the root element name. The read methods replace a result of the wrong
 * type with an empty array for array types, or with null for single objects, so callers never hit
 * a ClassCastException.
 */
package com.fr.base.dav;

import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.XMLFileReader;
import com.fr.base.core.XMLFileWriter;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * 服务器存储XML读写
 *
 */
public class DavXMLUtils {

    /**
     * Only static helpers are offered, so the private constructor keeps the class from being
     * instantiated.
     */
    private DavXMLUtils(){
        super();
    }

    /**
     *  将FileNode[]写入到os中
     *
     *  @param fms           FileNode对象
     *  @param os            输出流
     */
    public static void writeXMLFileNodes(FileNode[] fms, OutputStream os){
        // FileNodeArrayWriter prints a NODES root with one Node element per entry, which is
        // exactly the shape FileNodeArrayReader accepts, so the two methods round-trip.
        BaseXMLUtils.writeXMLFile(os, new FileNodeArrayWriter( fms ));
    }

    /**
     *  从文件中读取FileNode对象[]
     *
     *  @param is           输入流
     *  @exception Exception 读取文件失败
     */
    public static FileNode[] readXMLFileNodes(InputStream is)
                    throws Exception{
        Object obj = BaseXMLUtils.readXMLFile(is, new FileNodeArrayReader());
        // The reader itself returns an empty array for a wrong root, so this fallback covers any
        // other result, such as null, and callers never receive null.
        return (obj instanceof FileNode[])
                        ? (FileNode[])obj
                        : new FileNode[0];
    }

    /**
     *  将数据库Connection写入XML文件
     *
     *  @param  dc          DatabaseConnection数据对象
     *  @param  os          文件输出流
     */
    public static void writeXMLFileDatabaseConnection(DatabaseConnection dc, OutputStream os){
        BaseXMLUtils.writeXMLFile(os, new DatabaseConnectionWriter( dc ));
    }

    /**
     *  从XML文件读入DatabaseConnection对象
     *
     *  @param  is          文件输入流
     *  @return DatabaseConnection数据对象
     */
    public static DatabaseConnection readXMLDatabaseConnection(InputStream is)
                    throws Exception{
        Object obj = BaseXMLUtils.readXMLFile(is, new DatabaseConnectionReader());
        // DatabaseConnectionReader already gives null for a non-Connection root and for connection
        // kinds other than DatabaseConnection, so null here means no database connection was read.
        return (obj instanceof DatabaseConnection) ? (DatabaseConnection)obj : null;
    }

    /**
     *  将TableData写入XML文件
     *
     *  @param td           TableData对象
     *  @param os           文件输出流
     */
    public static void writeXMLFileTableData(TableData td, OutputStream os){
        BaseXMLUtils.writeXMLFile(os, new TableDataWriter( td ));
    }

    /**
     *  从XML文件读入TableData对象
     *
     *  @param  is          文件输入流
     *  @return TableData对象
     */
    public static TableData readXMLTableData(InputStream is)
                    throws Exception{
        Object obj = BaseXMLUtils.readXMLFile(is, new TableDataReader());
        // A root not named TableData makes the reader return null, which passes straight through
        // to the caller.
        return (obj instanceof TableData) ? (TableData)obj : null;
    }

    /**
     *  将参数写入XML文件
     *
     *  @param parameters  参数Parameter
     *  @param os   文件输出流
     */
    public static void writeXMLFileParameters(Parameter[] parameters, OutputStream os){
        BaseXMLUtils.writeXMLFile(os, new ParameterArrayWriter( parameters ));
    }

    /**
     *  从XML文件读入参数
     *
     *  @param  is          文件输入流
     *  @return Parameter对象数组
     */
    public static Parameter[] readXMLParameters(InputStream is)
                    throws Exception{
        Object obj = BaseXMLUtils.readXMLFile(is, new ParameterArrayReader());
        // ParameterArrayReader returns null for a root not named Parameters; it is mapped to an
        // empty array here so callers can loop without a null check.
        return (obj instanceof Parameter[]) ? (Parameter[])obj : new Parameter[0];
    }

    /**
     *  将SQLTable[]写入XML文件
     *
     *  @param sqlTables    SQLTable对象数组
     *  @param os           输出流
     */
    public static void writeXMLFileSQLTable(SQLTable[] sqlTables, OutputStream os){
        BaseXMLUtils.writeXMLFile(os, new SQLTableArrayWriter( sqlTables ));
    }

    /**
     *  从XML文件读入SQLTable对象[]
     *
     *  @param  is          文件输入流
     *  @return SQLTable对象数组
     */
    public static SQLTable[] readXMLSQLTables(InputStream is)
                    throws Exception{
        Object obj = BaseXMLUtils.readXMLFile(is, new SQLTableArrayReader());
        // Like readXMLFileNodes, a wrong root already yields an empty array, and this check covers
        // any other non-array result.
        return (obj instanceof SQLTable[]) ? (SQLTable[])obj : new SQLTable[0];
    }

    /**
     *  SQLTable的数组读取对象
     *
     */
    private static class SQLTableArrayReader implements XMLFileReader {

        // 从fileElement读入对象内容
        public Object readFileContent(Element fileElement){

            // Only direct children named SQLTable are read; text nodes, other elements and deeper
            // descendants are skipped. A root other than SQLTables gives an empty array, not null,
            // so <Foo><SQLTable/></Foo> reads as length 0.
            String name = fileElement.getNodeName();
            List fileList = new ArrayList();

            if ("SQLTables".equals(name)){
                NodeList nodeList = fileElement.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++){
                    Node node = nodeList.item(i);
                    if (node instanceof Element){
                        Element fileNode = (Element)node;
                        if ("SQLTable".equals(fileNode.getNodeName())){
                            // Each entry gets a fresh SQLTable that fills itself from its own
                            // element.
                            SQLTable sqlTable = new SQLTable();
                            sqlTable.readXML(fileNode);
                            fileList.add(sqlTable);
                        }
                    }
                }
            }
            // The list holds only SQLTable objects, so the typed toArray yields a SQLTable[] of
            // exactly the collected size.
            return (SQLTable[])fileList.
                            toArray(new SQLTable[fileList.size()]);
        }
    }

    /**
     *  SQLTable数组写入对象
     *
     */
    private static class SQLTableArrayWriter implements XMLFileWriter {

        /**
         * The array is stored as given and is only read when writeFileContent runs.
         */
        private SQLTable[] sqlTables;

        SQLTableArrayWriter(SQLTable[] sqlTables){
            this.sqlTables = sqlTables;
        }

        public void writeFileContent(PrintWriter pw){
            pw.println("<SQLTables>");
            // A null array writes an empty SQLTables root. Elements must be non-null because each
            // one is asked to write itself.
            int cnt = sqlTables == null ? 0 : sqlTables.length;
            for (int i = 0; i < cnt; i ++){
                sqlTables[i].writeXML(pw);
            }
            pw.println("</SQLTables>");
        }
    }

    /**
     *  参数的读取对象
     *
     */
    private static class ParameterArrayReader implements XMLFileReader {

        // 从fileElement读入对象内容
        public Object readFileContent(Element fileElement){
            // Parsing of the whole element is delegated to ReportXMLUtils.readParameters.
            if ("Parameters".equals(fileElement.getNodeName())){
                return ReportXMLUtils.readParameters(fileElement);
            }
           return null;
        }
    }

    /**
     *  Parameter数组写入对象
     *
     */
    private static class ParameterArrayWriter implements XMLFileWriter{

        private Parameter[]             parameters;

        ParameterArrayWriter(Parameter[] parameters){
            this.parameters = parameters;
        }

        // 写对象内容
        public void writeFileContent(PrintWriter pw){
            // No root is printed here, so a round trip through ParameterArrayReader depends on
            // ReportXMLUtils.writeParameters emitting the Parameters element itself.
            ReportXMLUtils.writeParameters(pw, parameters);
        }
    }

    /**
     *  TableData的读取对象
     *
     */
    private static class TableDataReader implements XMLFileReader {

        // 从fileElement读入对象内容
        public Object readFileContent(Element fileElement){
            // Any other root name returns null, which readXMLTableData hands back as is.
            if ("TableData".equals(fileElement.getNodeName())){
               return DataXMLUtils.readXMLTableData(fileElement);
            }
            return null;
        }
    }

    /**
     *  TableData写入对象
     *
     */
    private static class TableDataWriter implements XMLFileWriter {

        private TableData             tableData;

        TableDataWriter(TableData td){
            this.tableData = td;
        }

        // 写对象内容
        public void writeFileContent(PrintWriter pw){
            // Like the parameter writer, this prints no root, so the TableData element that the
            // reader expects has to come from DataXMLUtils.
            DataXMLUtils.writeXMLTableData(pw, tableData);
        }
    }

    /**
     *  DatabaseConnection的读取对象
     *
     */
    private static class DatabaseConnectionReader implements XMLFileReader {

        // 从element读入对象内容
        public Object readFileContent(Element element){
            if ("Connection".equals(element.getNodeName())){
                // Any connection kind is parsed, but only a DatabaseConnection is kept; other
                // kinds return null.
                Connection conn = DataXMLUtils.readXMLConnection(element);
                return (conn instanceof DatabaseConnection) ? conn : null;
            }
            return null;
        }
    }

    /**
     *  DatabaseConnection写入对象
     *
     */
    private static class DatabaseConnectionWriter implements XMLFileWriter {

        private DatabaseConnection             database;

        DatabaseConnectionWriter(DatabaseConnection dc){
            this.database = dc;
        }

        // 写对象内容
        public void writeFileContent(PrintWriter pw){
            // The whole Connection element, which DatabaseConnectionReader checks for, is written
            // by DataXMLUtils.
            DataXMLUtils.writeXMLConnection(pw, database);
        }
    }

    /**
     *  FileNode数组读取对象
     *
     */
    private static class FileNodeArrayReader implements XMLFileReader {

        // 从fileElement读入对象内容
        public Object readFileContent(Element fileElement){

            // The same scan rule as the SQLTable reader applies: the root must be NODES, and only
            // direct child elements named Node are read.
            String name = fileElement.getNodeName();
            List fileList = new ArrayList();

            if ("NODES".equals(name)){
                NodeList nodeList = fileElement.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++){
                    Node node = nodeList.item(i);
                    if (node instanceof Element){
                        Element fileNode = (Element)node;
                        if ("Node".equals(fileNode.getNodeName())){
                            // Each node starts from the no-argument constructor, so attributes
                            // missing in the XML leave fields at false or null.
                            FileNode fm = new FileNode();
                            fm.readXML(fileNode);
                            fileList.add(fm);
                        }
                    }
                }
            }
            return (FileNode[])fileList.
                            toArray(new FileNode[fileList.size()]);
        }
    }

    /**
     *  FileNode数组写入对象
     *
     */
    private static class FileNodeArrayWriter implements XMLFileWriter{

        private FileNode[]             fileNodes;

        FileNodeArrayWriter(FileNode[] fileNodes){
            this.fileNodes = fileNodes;
        }

        // 写对象内容
        public void writeFileContent(PrintWriter pw){
            // FileNode.writeXML emits self-closing Node elements, matching the child name the
            // reader looks for.
            pw.println("<NODES>");
            // A null array produces an empty NODES root, which reads back as a zero-length array.
            int cnt = fileNodes == null ? 0 : fileNodes.length;
            for (int i = 0; i < cnt; i ++){
                fileNodes[i].writeXML(pw);
            }
            pw.println("</NODES>");
        }
    }


}
