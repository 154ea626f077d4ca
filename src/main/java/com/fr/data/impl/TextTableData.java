/*
 * Exposes a delimited text file as a table: the file is found by joining filePath onto the
 * location of a DirectoryConnection, each line is split on the delimiter, and the trimmed tokens
 * become cell values. Column names come from loadColumnName, which re-reads the file up to its
 * first non-blank line on every getColumnCount or getColumnName call. Rows come from initial,
 * which reads the whole file once and caches it. Both need the connection, delimiter and file path
 * to be set first, either by the setters or by readXML, and writeXML writes the same settings back
 * in the form readXML expects.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.AbstractTableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextTableData extends AbstractTableData implements XMLable{

    public TextTableData() {
    }

    /**得到连接*/
    public DirectoryConnection getDirectoryConnection(){
        return this.directoryConnection;

    }

    /**设置连接*/
    public void setDirectoryConnection(DirectoryConnection conn){
        this.directoryConnection= conn;
    }

    /**设置filePath*/
    public void setFilePath(String filePath){
        this.filePath = filePath;
    }

    /**得到filePath*/
    public String getFilePath(){
        return filePath;
    }

    /**得到needColumnName*/
    public boolean needColumnName(){
        return needColumnName;
    }

    /**设置needColumnName*/
    public void setNeedColumnName(boolean needColumnName){
        this.needColumnName = needColumnName;
    }

    /**得到分隔符*/
    public String getDelimiter(){
        return delimiter;
    }

    /**设置分隔符*/
    public void setDelimiter(String delimiter){
        this.delimiter = delimiter;
    }

    /**得到isIgnoreOneMoreDelimiter*/
    public boolean isIgnoreOneMoreDelimiter(){
        return isIgnoreOneMoreDelimiter;
    }

    /**设置isIgnoreOneMoreDelimiter*/
    public void setIgnoreOneMoreDelimiter(boolean isIgnoreOneMoreDelimiter){
        this.isIgnoreOneMoreDelimiter = isIgnoreOneMoreDelimiter;
    }

    /**
     * 得到列数
     */
    public int getColumnCount(){
        loadColumnName();
        return this.columnNameList.size();
    }

    /**
     * 得到某列的列名
     */
    public String getColumnName(int column) {
        loadColumnName();
        // An index at or past the end gives null instead of throwing; a negative index still
        // throws from the list.
        return column < this.columnNameList.size()? this.columnNameList.get(column).toString() : null;
    }

    /**
     * 得到行数
     */
    public int getRowCount(){
        // Triggers the one-time load; after that the cached rows are counted, with the header line
        // already removed when needColumnName is true.
        initial();
        return this.rowValueList.size();
    }

    /**
     * 得到某行某列的值
     */
    public Object getValueAt(int row, int column){
        initial();
        // row is not range-checked here, so an index outside the loaded rows throws from the list,
        // while a short line yields null for its missing trailing columns.
        List rowValues = (List)rowValueList.get(row);
        return column < rowValues.size()? rowValues.get(column) : null;
    }

    /**得到目录下的数据文件*/
    private File resolveDataFile(File dir) throws IOException {
        // Both paths are made canonical before comparing, which resolves '..' segments, so a
        // filePath such as ../other/x.txt lands outside dir and is rejected with IOException.
        File file = new File(BaseCoreUtils.pathJoin(new String[]{   dir.getPath(),  this.filePath }));
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is appended so that a sibling directory sharing the name prefix does not
        // match: with base /srv/data the prefix is /srv/data/, so a target of /srv/data2/x.txt
        // fails the check.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.startsWith(prefix)) {
            throw new IOException("File path is outside the data directory: " + this.filePath);
        }
        return file;
    }

    /**读取列名*/
    private void loadColumnName(){

        // Needs directoryConnection to be set; if its location is not a directory the method
        // returns before clearing, so the earlier column names stay.
        File dir = new File(directoryConnection.getLocation());

        //路径是目录才对
        if(!dir.isDirectory())
            return;

        // Cleared on every call because this method runs on each getColumnCount and getColumnName,
        // re-reading the file each time.
        this.columnNameList.clear();

        if(this.needColumnName){
            try{
                BufferedReader inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(resolveDataFile(dir))));

                String temp = null;
                List tempList =null;

                // Lines that are empty after trimming are skipped; the first other line supplies
                // the names, each token trimmed, and the loop stops there.
                while((temp = inputReader.readLine()) != null){
                    tempList = new ArrayList();

                    String[] tokens = Utils.splitString(temp, this.delimiter);
                    temp = temp.trim();
                    if(temp!=null && temp.length()>0){
                        for(int i=0; i<tokens.length;i++){
                            this.columnNameList.add(tokens[i].trim());
                        }
                        break;
                    }
                }
                inputReader.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            try{
                BufferedReader inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(resolveDataFile(dir))));

                String temp = null;
                List tempList =null;

                while((temp = inputReader.readLine()) != null){
                    tempList = new ArrayList();

                    String[] tokens = Utils.splitString(temp, this.delimiter);

                    //如果第一行是空行，则处理
                    temp = temp.trim();
                    if(temp!=null && temp.length()>0){//有效的
                        //记下有多少列
                        for(int i=0; i<tokens.length;i++){
                            // Without a header line, names are generated from the token count of
                            // the first non-blank line: three tokens give #1, #2 and #3.
                            this.columnNameList.add(new StringBuffer().append("#").append(i+1).toString());
                        }
                        break;
                    }

                }
                inputReader.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**加载数据*/
    private void initial(){

        // isInitialed is set at the end even after a read error, so a failed read is not retried;
        // only the not-a-directory return below leaves it false and lets a later call try again.
        if(isInitialed)
            return;
        File dir = new File(directoryConnection.getLocation());

        //路径是目录才对
        if(!dir.isDirectory())
            return;

        this.rowValueList.clear();

        try{

            BufferedReader inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(resolveDataFile(dir))));

            String temp = null;
            List tempList =null;

            while((temp = inputReader.readLine()) != null){
                tempList = new ArrayList();

                // Unlike loadColumnName, the line is trimmed before splitting, and every line,
                // blank or not, is added as a row.
                String tempStr = temp.trim();
                String[] tokens = Utils.splitString(tempStr, this.delimiter);

                // Tokens equal to the empty string are dropped, so later values move one column
                // left per dropped token; the check runs before trim, so a token of only spaces is
                // kept and becomes an empty value.
                if(this.isIgnoreOneMoreDelimiter()){
                    for(int i=0;i<tokens.length;i++){
                        if(!tokens[i].equals(""))
                            tempList.add(tokens[i].trim());
                    }
                }else{
                    for(int i=0;i<tokens.length;i++){
                        tempList.add(tokens[i].trim());
                    }
                }

                this.rowValueList.add(tempList);
            }


            inputReader.close();

        }catch(Exception e){
            e.printStackTrace();
        }

        columnCount = this.columnNameList.size();

        if(!this.needColumnName){
            this.columnNameList.clear();
            for(int i=0; i<4;i++){
                this.columnNameList.add(new StringBuffer().append("#").append(i+1).toString());
            }
        }else{
            //去第一行了
            if(!this.rowValueList.isEmpty())
                this.rowValueList.remove(0);
        }
        isInitialed = true;
    }

    /**
     * Supplies the directory that filePath is resolved against; it must be set before any column
     * or row access, or the location lookup fails with a NullPointerException.
     */
    private DirectoryConnection directoryConnection;

    private String delimiter = null;

    /**
     * Defaults to dropping empty tokens, and readXML keeps this default when the attribute is
     * absent.
     */
    private boolean isIgnoreOneMoreDelimiter = true;

    private String filePath = null;

    private List columnNameList = new ArrayList();

    private int columnCount = 0;

    /**
     * One List of trimmed String tokens per line of the file, filled by initial.
     */
    private List rowValueList = new ArrayList();

    private boolean isInitialed = false;

    private boolean needColumnName = false;

    private static final String[] delimiters = new String[]{"\t", " ", ","};

    /**
     *从XML文件读
     */
    public void readXML(Element element){
        // Only element children are examined, so whitespace text between tags is skipped;
        // attributes missing from TextTableDataAttr leave the current values unchanged, and any
        // flag value other than exactly "true" sets that flag to false.
        NodeList children = element.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element ele = (Element)node;
                String tagName = ele.getTagName();

                if("TextTableDataAttr".equals(tagName)){
                    String attrValue = null;

                    attrValue = BaseUtils.getAttrValue(ele, "delimiter");
                    if(attrValue!=null){
                        this.delimiter = attrValue;
                    }

                    attrValue = BaseUtils.getAttrValue(ele, "filePath");
                    if(attrValue!=null){
                        this.filePath= attrValue;
                    }

                    attrValue = BaseUtils.getAttrValue(ele, "needColumnName");
                    if(attrValue!=null)
                        if(attrValue.equals("true"))
                            this.setNeedColumnName(true);
                        else
                            this.setNeedColumnName(false);

                    attrValue = BaseUtils.getAttrValue(ele, "isIgnoreOneMoreDelimiter");
                    if(attrValue!=null)
                        if(attrValue.equals("true"))
                            this.setIgnoreOneMoreDelimiter(true);
                        else
                            this.setIgnoreOneMoreDelimiter(false);
                }else if("Connection".equals(tagName)){
                    // A connection of any other type is ignored, leaving directoryConnection as it
                    // was.
                    Connection conn = DataXMLUtils.readXMLConnection(ele);
                    if(conn instanceof DirectoryConnection)
                        this.directoryConnection= (DirectoryConnection)conn;
                }
            }
        }
    }

    /**
     * 写到XML文件
     */
    public void writeXML(PrintWriter writer){
        // Tabs in the delimiter are written as the character reference &#9; because XML parsers
        // normalize a literal tab in an attribute value to a space, which would turn a tab
        // delimiter into a space on reading back; a null delimiter omits the attribute so readXML
        // keeps its current value.
        writer.println(new StringBuffer().append("<TextTableDataAttr")
                                            .append(this.getDelimiter() == null ? "" : " delimiter=\"" + this.getDelimiter().replaceAll("\t", "&#9;") + "\"").append(" needColumnName=\"")
                                            .append(this.needColumnName()).append("\"").append(" isIgnoreOneMoreDelimiter=\"")
                                            .append(this.isIgnoreOneMoreDelimiter()).append("\"").append(" filePath=\"")
                                            .append(BaseXMLUtils.xmlAttrEncode(this.getFilePath())).append("\" />").toString());

        //写连接
        if(this.directoryConnection!=null)
            DataXMLUtils.writeXMLConnection(writer, this.directoryConnection);
    }

}
