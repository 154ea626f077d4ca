package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.ObjectXML;
import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.awt.Image;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An in-memory table: columnNameList and columnClassList run in parallel, one entry per column,
 * and rowData holds one List of cells per row.
 */
public class EmbeddedTableData extends AbstractTableData implements XMLable {

    /** 
     * 包含所有列名称的列表
     */
    private List columnNameList = new ArrayList();

    /**
     * 包含所有列类型的列表
     */
    private List columnClassList = new ArrayList();

    /**
     * 包含所有行数据的列表
     */
    private List rowData = new ArrayList();

    /**
     * 添加列
     * @param columnName 列名
     * @param columnClass 列类
     */
    public void addColumn(String columnName, Class columnClass) {

        columnNameList.add(columnName);
        columnClassList.add(columnClass);

        // Every existing row gets a default cell so each row stays as wide as the column list.
        for (int i = 0; i < this.rowData.size(); i++) {

            ((List) this.rowData.get(i)).add(this.getDefaultValueOfClass(columnClass));

        }

    }

    /**
     * 设置列名和列类
     * @param columnIndex 索引
     * @param columnName 列名
     * @param columnClass 列类
     */
    public void setColumn(int columnIndex, String columnName, Class columnClass) {

        if (columnIndex < 0 || columnIndex >= this.columnNameList.size()) {

        	return;

        }

        // Changing a column's class converts the existing non-null cells to the new type; cells
        // that cannot be converted become the type's default.
        this.columnNameList.set(columnIndex, columnName);
        this.columnClassList.set(columnIndex, columnClass);

        //纠正各行该列值类型
        for (int r = 0; r < this.rowData.size(); r++) {

            List row = (List) this.rowData.get(r);
            Object orginValue = row.get(columnIndex);

            if (orginValue != null) {

            	row.set(columnIndex, this.getValueOfClass(orginValue, columnClass));

            }

        }

    }

    /**
     * 删除在索引的列
     *
     * @param idx 索引
     */
    public void removeColumn(int idx) {

        if (idx < 0 || idx >= this.columnNameList.size()) {

        	return;

        }

        this.columnNameList.remove(idx);
        this.columnClassList.remove(idx);

        // The same index is removed from every row so the cells stay aligned with the columns.
        for (int r = 0, size = this.rowData.size(); r < size; r++) {

            ((List) this.rowData.get(r)).remove(idx);

        }

    }

    /**
     * 在嵌入式表中添加一行
     *
     * @param newRow 新行
     */
    public void addRow(List newRow) {

        this.addRow(this.getRowCount(), newRow);

    }

    /**
     * 添加行
     * @param rowIndex 行索引
     * @param newRow 新行
     */
    public void addRow(int rowIndex, List newRow) {

        int colCount = this.getColumnCount();

        // Short rows are padded with type defaults. This changes the list the caller passed in,
        // and that list is stored as the row itself, not copied.
        if (newRow.size() < colCount) {

            for (int i = newRow.size(); i < colCount; i++) {

                newRow.add(this.getDefaultValueOfClass(this.getColumnClass(i)));

            }

        }

        // An index at or past the end appends the row instead of throwing.
        if (rowIndex >= this.rowData.size()) {

        	this.rowData.add(newRow);

        } else {

        	this.rowData.add(rowIndex, newRow);

        }

    }

    /**
     * 添加一个新行，索引为rowIndex
     * @param rowIndex 行索引
     */
    public void addNewRow(int rowIndex) {

        int colCount = this.getColumnCount();

        if (colCount <= 0) {

        	return;

        }

        List newRow = new ArrayList(colCount);

        for (int i = 0; i < colCount; i++) {

            newRow.add(this.getDefaultValueOfClass(this.getColumnClass(i)));

        }

        this.addRow(rowIndex, newRow);

    }

    /**
     * 删除在索引rowIndex的行
     * @param rowIndex 行索引
     */
    public void removeRow(int rowIndex) {

        if (rowIndex < 0 || rowIndex >= this.rowData.size()) {

        	return;

        }

        this.rowData.remove(rowIndex);

    }

    /**
     * 返回列类的默认值
     * @param columnClass 列类
     */
    private Object getDefaultValueOfClass(Class columnClass) {

        // The classes are compared by identity.
        if (columnClass == Integer.class) {

            return new Integer(0);

        } else if (columnClass == Double.class || 
        		columnClass == Float.class) {

            // Float columns also default to a Double, so their cells hold Double values.
            return new Double(0.0D);

        } else if (columnClass == Date.class) {

            // A Date column defaults to the current time, not a fixed value.
            return new Date();

        } else if (columnClass == Boolean.class) {

            return Boolean.TRUE;

        } else if (columnClass == Image.class) {

            // The Image default is the marker string "Image", not an Image object.
            return "Image";

        } else {

            return "";

        }

    }

    /**
     * 返回列的数目
     * @return 数目
     */
    public int getColumnCount() {

        return this.columnNameList.size();

    }

    /**
     * 返回在索引的列的名称
     * @param columnIndex 列索引
     * @return 名称
     */
    public String getColumnName(int columnIndex) {

        return (String) this.columnNameList.get(columnIndex);

    }

    /**
     * 返回列类
     * @param columnIndex 列索引
     * @return 列类
     */
    public Class getColumnClass(int columnIndex) {

        return (Class) this.columnClassList.get(columnIndex);

    }

    /**
     * 得到表中行数
     * @return 嵌入式表中行数
     */
    public int getRowCount() {

        return this.rowData.size();

    }

    /**
     * 返回行索引和列索引的值
     * @param rowIndex 行索引
     * @param columnIndex 列索引
     * @return 行索引和列索引的值
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        List row = (List) this.rowData.get(rowIndex);

        if (columnIndex < 0 || columnIndex >= row.size()) {

        	return null;

        }

        Object v = row.get(columnIndex);

        // A stored null is returned as Primitive.NULL; null is returned only for a column index
        // outside the row.
        return v == null ? Primitive.NULL : v;

    }

    /**
     * 纠正基于列类的数据，例如：对于其余列不是字符串，包含数字字符串
     *
     * @param v 对象
     * @param columnClass 列类
     */
    private Object getValueOfClass(Object v, Class columnClass) { //nullable

        if (v == null) {

        	return Primitive.NULL;

        }

        // Only an exact class match is kept as is; subclasses still go through string conversion.
        if (v.getClass() == columnClass) {

        	return v;

        }

        String str = v.toString();

        try {

            if (columnClass == Integer.class) {

                // Integer conversion parses the text as a double and rounds it. For example, "2.6"
                // becomes 3.
                return new Integer((int) Math.round(Double.valueOf(str)
                		.doubleValue()));

            } else if (columnClass == Double.class ||
            		columnClass == Float.class) {

                return new Double(str);

            } else if (columnClass == Date.class) {

            	// Date text must be epoch milliseconds; any other text falls through to the catch
            	// and becomes the current time.
            	Date result =  new Date(Long.parseLong(str));

            	return result;

            } else if (columnClass == Boolean.class) {

                return Boolean.valueOf(str);

            } else if (columnClass == Image.class) {

                return "Image";

            }

        } catch (Exception ex) {

        	return this.getDefaultValueOfClass(columnClass);

        }

        // Reached for any other column class: the value is kept as its string form.
        return str;

    }

    /**
     * 在(rowIndex, columnIndex)设置对象
     * @param obj 设置值
     * @param rowIndex 行索引
     * @param columnIndex 列索引
     */
    public void setValueAt(Object obj, int rowIndex, int columnIndex) {

        if (columnIndex < 0 || columnIndex >= this.getColumnCount() || rowIndex < 0 || rowIndex >= this.getRowCount()) {

        	return;

        }

        List row = (List) this.rowData.get(rowIndex);

        if (row == null) {

        	row = new ArrayList();

        }

        // When the cell is missing, the value is added at that index. Gaps before it are filled
        // with empty strings.
        if (row.size() <= columnIndex) {

            for (int i = row.size(); i < columnIndex; i++) {

            	row.add(i, "");

            }

            row.add(columnIndex, obj);

        } else {

            row.set(columnIndex, obj);

        }

    }

    /**
     * 嵌入式表信息和计数信息
     * @return toString信息
     */
    public String toString() {

        return "EmbeddedTableData" + "[ColumnCount:" + this.getColumnCount() + ",RowCount" + this.getRowCount() + "]"; 

    }

    /**
     * 重写默认的克隆方法，以便可以完成深层克隆
     * @return 克隆值
     */
    public Object clone() throws CloneNotSupportedException {

        // Rows are copied list by list; the cell objects themselves are shared with the original.
        EmbeddedTableData cloned = (EmbeddedTableData) super.clone();

        //columnName
        List newNames = new ArrayList();

        cloned.columnNameList = newNames;

        for (int i = 0; i < this.columnNameList.size(); i++) {

        	newNames.add(this.columnNameList.get(i));

        }

        //columnClass
        List newClasses = new ArrayList();

        cloned.columnClassList = newClasses;

        for (int i = 0; i < this.columnClassList.size(); i++) {

        	newClasses.add(this.columnClassList.get(i));

        }

        //row
        List newRows = new ArrayList();

        cloned.rowData = newRows;

        for (int i = 0; i < this.rowData.size(); i++) {

            List newRow = new ArrayList();

            newRows.add(newRow);

            List cloneRow = (List) this.rowData.get(i);

            if (cloneRow != null) {

                for (int j = 0; j < cloneRow.size(); j++) {

                	newRow.add(cloneRow.get(j));

                }

            }

        }

        return cloned;

    }

    /**
     * Read the xml for EmbeddedTableData.
     * @param element the xml
     */
    public void readXML(Element element) {

        super.readXML(element);

        // Classes are reset before reading, but names are cleared only when a ColumnNames element
        // is present.
        this.columnClassList = new ArrayList();

        String rowContent = null;

        NodeList children = element.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {

        	Node childNode = children.item(i);

            if (childNode instanceof Element) {

            	Element el = (Element) childNode;
                String name = el.getTagName();

                if ("ColumnNames".equals(name)) {

                    String columnNames;

                    if ((columnNames = BaseUtils.getElementValue(el)) != null) {

                        this.columnNameList.clear();

                        // Column names are joined by ",,.," so that names may contain plain
                        // commas.
                        String[] nameStrings = Utils.splitString(columnNames, ",,.,,");

                        for (int k = 0; k < nameStrings.length; k++) {

                        	this.columnNameList.add(nameStrings[k]);

                        }

                    }

                } else if ("ColumnTypes".equals(name)) {

                    String columnTypes; 

                    if ((columnTypes = BaseUtils.getElementValue(el)) != null) {

                        String[] classStrings = Utils.splitString(columnTypes, ",");

                        for (int k = 0; k < classStrings.length; k++) {

                            try {

                            	this.columnClassList.add(FRCoreContext.classForName(classStrings[k]));

                            } catch (Exception e) {

                            	this.columnClassList.add(String.class);

                            }

                        }

                    }

                } else if ("RowData".equals(name)) {

                    rowContent = new String(ObjectXML.readByteArray(el));

                }

            }

        }

        // Without column types, or without a RowData element, the rows already present are kept.
        if (this.columnClassList.size() <= 0 || rowContent == null) {

        	return;

        }

        this.rowData.clear();

        // Row format: rows separated by newlines, cells by tabs, with "&t;" and "&n;" standing in
        // for a tab or a newline inside a cell.
        String[] rowStrings = Utils.splitString(rowContent, '\n');

        for (int i = 0; i < rowStrings.length; i++) {

            String rowString = rowStrings[i];
            String[] itemStrings = Utils.splitString(rowString, '\t');
            List row = new ArrayList();

            this.rowData.add(row);

            for (int j = 0; j < itemStrings.length; j++) {

                itemStrings[j] = Utils.replaceAllString(itemStrings[j], new String[]{"&t;", "&n;"}, new String[]{"\t", "\n"});

                // A row with more cells than there are column types throws
                // IndexOutOfBoundsException here.
                Class columnClass = (Class) this.columnClassList.get(j);

                if (ComparatorUtils.equals(Double.class, columnClass) ||
                		ComparatorUtils.equals(Float.class, columnClass)) {

                    try {

                    	row.add(Double.valueOf(itemStrings[j]));

                    } catch (NumberFormatException e) {

                    	row.add(new Double(0.0D));

                    }

                } else if (ComparatorUtils.equals(Integer.class, columnClass)) {

                    try {

                    	row.add(Integer.valueOf(itemStrings[j]));

                    } catch (NumberFormatException e) {

                    	row.add(new Integer(0));

                    }

                } else if (ComparatorUtils.equals(Boolean.class, columnClass)) {

                	row.add(Boolean.valueOf(itemStrings[j]));

                } else if (ComparatorUtils.equals(Image.class, columnClass)) {

                    // An image cell is stored as width, height and encoded bytes separated by
                    // ",;,"; a malformed cell is logged and replaced by the column default.
                    String[] objStrings = Utils.splitString(itemStrings[j], ",;,");

                    if (objStrings != null && objStrings.length == 3) {

                    	row.add(ObjectXML.decodeImage(Integer.parseInt(objStrings[0]), 
                    			Integer.parseInt(objStrings[1]), objStrings[2].getBytes()));

                    } else {

                        FRContext.getLogger().log(Level.WARNING, "Error to load embbed image object");

                        row.add(this.getDefaultValueOfClass(columnClass));

                    }

                } else {

                	// Date cells end up here too, so after reading they stay strings in the
                	// date-time format written by writeXML.
                	row.add(itemStrings[j]);

                }

            }

        }

    }

    /**
     * Write the xml representation of EmbeddedTableData.
     * @param w the writer
     */
    public void writeXML(PrintWriter w) {

        super.writeXML(w);

        w.print("<ColumnNames><![CDATA[");

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < this.columnNameList.size(); i++) {

            if (i != 0) {

            	buffer.append(",,.,,");

            }

            buffer.append(this.columnNameList.get(i));

        }

        w.print(buffer);
        w.println("]]></ColumnNames>");

        w.print("<ColumnTypes><![CDATA[");

        buffer = new StringBuffer();

        for (int i = 0; i < this.columnClassList.size(); i++) {

            if (i != 0) {

            	buffer.append(",");

            }

            // Class names are written with getName so that classForName can read them back; a
            // class that fails to load falls back to String.
            buffer.append(((Class) this.columnClassList.get(i)).getName());

        }

        w.print(buffer);
        w.println("]]></ColumnTypes>");

        // With no rows the RowData element is left out entirely, which is why readXML allows it to
        // be absent.
        if (this.rowData.size() <= 0) {

        	return;

        }

        buffer = new StringBuffer();

        for (int i = 0; i < this.rowData.size(); i++) {

            if (i != 0) {

            	buffer.append('\n');

            }

            List row = (List) this.rowData.get(i);

            for (int j = 0; j < row.size(); j++) {

                if (j != 0) {

                	buffer.append('\t');

                }

                Object obj = row.get(j);

                // A null cell is written as empty text and comes back as an empty string or a type
                // default.
                if (obj == null) {

                	buffer.append("");

                } else {

                    Class columnClass = (Class) this.columnClassList.get(j);

                    if (columnClass == Integer.class ||
                    		columnClass == Double.class ||
                    		columnClass == Float.class ||
                    		columnClass == Boolean.class) {

                    	buffer.append(Utils.objectToString(obj));

                    } else if (columnClass == Date.class && obj instanceof Date) {

                    	buffer.append(FRContext.getDefaultValues().getDateTimeFormat().format(obj));

                    } else if (columnClass == Image.class && obj instanceof Image) {

                    	Image image = (Image) obj;

                        // Waits for the image to finish loading so its width and height are known
                        // before encoding.
                        GraphHelper.waitForImage(image);

                        int width = image.getWidth(null);
                        int height = image.getHeight(null);

                        buffer.append(width);
                        buffer.append(",;,");
                        buffer.append(height);
                        buffer.append(",;,");
                        buffer.append(ObjectXML.encodeImage(image));

                    } else {

                    	buffer.append(BaseCoreUtils.encodeString(Utils.objectToString(obj), 
                    			new String[][]{{"&t;", "&n;"}, {"\t", "\n"}}));

                    }

                }

            }

        }

        w.println("<RowData>");

        ObjectXML.writeByteArray(w, buffer.toString().getBytes());

        w.println("</RowData>");

    }

    /**
     * Usually, TableData is Embeddable, but sometimes you want not that.
     * That is to say, for small size TableData, it is appropriate to be embedded deeply, so you can convert
     * TableData into EmbeddedTableData; for big size TableData, it is not proper to be embedded deeply, so you
     * should keep TableData's original type.
     * Now you can get an embeddable TableData by this method.
     * <p/>
     * Notice: This method will release passed tableData, cause this method need get all data from the passed data.
     * Hope you catch this.
     * @param tableData original TableData
     * @return embeddable TableData
     * @exception TableDataException if data mapping error occurs
     */
    public static EmbeddedTableData embedify(TableData tableData) throws TableDataException {

        return embedify(tableData, -1);

    }

    /**
     * Usually, TableData is Embeddable, but sometimes you want not that.
     * That is to say, for small size TableData, it is appropriate to be embedded deeply, so you can convert
     * TableData into EmbeddedTableData; for big size TableData, it is not proper to be embedded deeply, so you
     * should keep TableData's original type.
     * Now you can get an embeddable TableData by this method.
     * <p/>
     * Tip: if you set maxRow=-1, that means do not limit row number.
     * Notice: This method will release passed tableData, cause this method need get all data from the passed data.
     * Hope you catch this.
     * @param tableData original TableData
     * @param maxRow maxRow number allowed in embeddableTableData
     * @return embeddable TableData
     * @exception TableDataException if data mapping error occurs
     */
    public static EmbeddedTableData embedify(TableData tableData, int maxRow) throws TableDataException {

    	EmbeddedTableData etd = new EmbeddedTableData();

        if (tableData == null) {

        	return etd;

        }

        int colCount = tableData.getColumnCount();
        int rowCount;

        for (int i = 0; i < colCount; i++) {

        	etd.addColumn(tableData.getColumnName(i), tableData.getColumnClass(i));

        }

        // Only -1 means no limit. Other negative values give a negative row count, and then no
        // rows are copied.
        if (maxRow == -1) {

        	rowCount = tableData.getRowCount();

        } else {

        	rowCount = Math.min(tableData.getRowCount(), maxRow);

        }

        for (int i = 0; i < rowCount; i++) {

            List row = new ArrayList();

            for (int j = 0; j < colCount; j++) {

            	row.add(tableData.getValueAt(i, j));

            }

            etd.addRow(row);

        }

        // The source is always released, even when only part of it was copied; a failure to
        // release is rethrown as TableDataException.
        try {

        	tableData.release();

        } catch (Exception e) {

            throw new TableDataException(e.getMessage(), e);

        }

        return etd;

    }



}
