package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.SizeIterator;
import com.fr.base.core.list.IntList;
import com.fr.data.UpdateInsertRow;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.util.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 一分页报表，带相关的属性，包装水平打印页与垂直打印页的边界值。
 *
 */
public class PaginateReport extends PackedReport {
    /**
     * Page-break coordinates for rows. The field is transient, so Java serialization skips it;
     * writeXML, readXML and clone carry it instead.
     */
    private transient IntList householdRowIntList;
    private transient IntList householdColumnIntList;

    /**
     * 构造没有单元格的分页报表。
     */
    public PaginateReport() {
        this(new WorkSheet());
    }

    /**
     * 分页报表。 <br> sheet -- 被分页的report。
     */
    public PaginateReport(WorkSheet sheet) {
        super(sheet);
        // Both lists start empty here. readObject sets them again for a deserialized instance,
        // whose transient fields would otherwise be null.
        householdRowIntList = new IntList();
        householdColumnIntList = new IntList();
    }

    /**
     * 获取分页报表的水平分页的横坐标。
     */
    public IntList getRowOIIntList() {
        // This is the live list, not a copy, so changes made by callers change this report's page
        // breaks.
        return householdRowIntList;
    }

    /**
     * 获取分页报表的垂直分页的纵坐标。
     */
    public IntList getColumnOIIntList() {
        return householdColumnIntList;
    }

    /**
     * 获得分页结果中page上对应的Report
     */
    public Iterator generateReportPageIterator() {
        // The page count is read once, up front, and SizeIterator reports it as its size.
        PaginateReportIterator paginateReportIterator = new PaginateReportIterator(this);

        return new SizeIterator(paginateReportIterator.size(), paginateReportIterator);
    }

    /**
     * @return WorkSheet
     */
    public WorkSheet toWorkSheet() {
        // This cast only holds while packee is a WorkSheet. The constructors here always pass one.
        return (WorkSheet) packee;
    }

    /**
     * This method and those below forward to packee only. They never touch the page-break lists,
     * so inserting or removing a row or column does not shift the stored coordinates.
     */
    public void addCellElement(CellElement cellElement) {
        packee.addCellElement(cellElement);
    }

    /**
     * Adds the specified element
     */
    public void addCellElement(CellElement cellElement, boolean removeOld) {
        packee.addCellElement(cellElement, removeOld);
    }

    /**
     * Adds the specified floatElement.
     *
     * @param floatElement Element
     */
    public void addFloatElement(FloatElement floatElement) {
        packee.addFloatElement(floatElement);
    }

    /**
     * Brings the float element forward by one element in z-order.
     *
     * @param floatElement Element
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        packee.bringFloatElementForward(floatElement);
    }

    /**
     * Brings the specified float element to the front.
     *
     * @param floatElement Element
     */
    public void bringFloatElementToFront(FloatElement floatElement) {
        packee.bringFloatElementToFront(floatElement);
    }

    /**
     * Returns an iterator of the cells in predefined top-left to bottom-right order.
     *
     * @return An iterator of the cells in predefined order.
     */
    public Iterator cellIterator() {
        return packee.cellIterator();
    }

    public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow updateInsertRow) {
        return packee.dealWithUpdateInsertRow(updateInsertRow);
    }

    /**
     * A paginated report is the result of a run (a saved result too): it is shown as it is, since
     * running its expanded cells again would evaluate the formulas over them anew.
     */
    public Report execute(Map parameterMap) {
        return this;
    }

    public Report execute4Write(Map parameterMap) {
        return packee.execute4Write(parameterMap);
    }

    /**
     * Returns an iterator containing the floatElement in predefined order.
     *
     * @return Iterator
     */
    public Iterator floatIterator() {
        return packee.floatIterator();
    }

    /**
     * Returns the CellElement object at the specified coordinate.
     *
     * @param column The column index.
     * @param row    The row index.
     * @return The cell element, null if empty cell.
     */
    public CellElement getCellElement(int column, int row) {
        return packee.getCellElement(column, row);
    }

    /**
     * Returns the content object at the specified coordinate.
     *
     * @param column The column index.
     * @param row    The row index.
     * @return The content object, null if no content at <code>column</code> and
     *         <code>row</code>.
     */
    public Object getCellValue(int column, int row) {
        return packee.getCellValue(column, row);
    }

    /**
     * Returns an iterator over ArrayList slots representing column(given by the
     * argument
     * <code>column</code>) in left-to-right order in columnIntList. It
     * will skip null entries in columnIntList.
     *
     * @param column The index of the column to iterate over.
     * @return An iterator over the column.
     */
    public Iterator getColumn(int column) {
        return packee.getColumn(column);
    }

    /**
     * Returns the column count in report.
     *
     * @return Column count
     */
    public int getColumnCount() {
        return packee.getColumnCount();
    }

    /**
     * Returns the FloatElement with the specified name.
     *
     * @param name The name.
     * @return The float Element.
     */
    public FloatElement getFloatElement(String name) {
        return packee.getFloatElement(name);
    }

    /**
     * Returns an iterator over ArrayList slots representing the column `rowIndex'
     * (given by the argument
     * <code>row</code>) in left-to-right order in columnIntList. It will
     * skip null entries in columnIntList and the properties of iterator are:<br>
     * <ul>
     * <li>remove() is supported.</li>
     * <li>set() is supported.</li>
     * <li>hasPrevious() is supported.</li>
     * <li>previous() is supported.</li>
     * <li>hasNext() is supported.</li>
     * <li>next() is supported.</li>
     * <li>add() is not supported.</li>
     * </ul>
     *
     * @param row The index of the row to iterate over.
     * @return An iterator over the row.
     */
    public Iterator getRow(int row) {
        return packee.getRow(row);
    }

    /**
     * Returns the row count of report.
     *
     * @return Row count
     */
    public int getRowCount() {
        return packee.getRowCount();
    }

    /**
     * Inserts a column into the grid.
     *
     * @param columnIndex The index of target column.
     */
    public void insertColumn(int columnIndex) {
        packee.insertColumn(columnIndex);
    }

    /**
     * Inserts a row into the grid.
     *
     * @param rowIndex The index of target row.
     */
    public void insertRow(int rowIndex) {
        packee.insertRow(rowIndex);
    }

    public Iterator intersect(int columnIndex, int rowIndex, int xoffset, int yoffset) {
        return packee.intersect(columnIndex, rowIndex, xoffset, yoffset);
    }

    /**
     * Merges the cells from the starting column to the specified column and the
     * starting row to the specified row.
     *
     * @param fromColumn The index of the starting column to merge.
     * @param fromRow    The index of the starting row to merge
     * @param toColumn   The index of the ending column to merge.
     * @param toRow      The index of the ending row to merge.
     */
    public void merge(int fromColumn, int fromRow, int toColumn, int toRow) {
        packee.merge(fromColumn, fromRow, toColumn, toRow);
    }

    public void recalculate(Map parameterMap) {
        packee.recalculate(parameterMap);
    }

    /**
     * Remove all CellElements.
     */
    public void removeAllCellElements() {
        packee.removeAllCellElements();
    }

    /**
     * Remove the all float element.
     */
    public void removeAllFloatElements() {
        packee.removeAllFloatElements();
    }

    /**
     * Remove the specified CellElement. This method will not release cell
     * elements.
     *
     * @param cellElement the specified cell element
     * @return If
     *         <code>cellElement</code> is present and has been removed, returns
     *         true. Otherwise, return false.
     */
    public boolean removeCellElement(CellElement cellElement) {
        return packee.removeCellElement(cellElement);
    }

    /**
     * Remove the specified CellElement.
     *
     * @param column The column index.
     * @param row    The row index.
     * @return The removed cell object.
     */
    public CellElement removeCellElement(int column, int row) {
        return packee.removeCellElement(column, row);
    }

    /**
     * Removes a column from the grid.
     *
     * @param columnIndex The index of target column.
     */
    public void removeColumn(int columnIndex) {
        packee.removeColumn(columnIndex);
    }

    /**
     * Remove the float element.
     *
     * @param name The name.
     * @return The float element.
     */
    public FloatElement removeFloatElement(String name) {
        return packee.removeFloatElement(name);
    }

    /**
     * Remove the float element.
     *
     * @param floatElement Element
     * @return true if the float element has ever been removed.
     */
    public boolean removeFloatElement(FloatElement floatElement) {
        return packee.removeFloatElement(floatElement);
    }

    /**
     * Removes a row from the grid.
     *
     * @param rowIndex The index of target row.
     */
    public void removeRow(int rowIndex) {
        packee.removeRow(rowIndex);
    }

    /**
     * Sends the specified float element backward by one element in z-order.
     *
     * @param floatElement Element
     */
    public void sendFloatElementBackward(FloatElement floatElement) {
        packee.sendFloatElementBackward(floatElement);
    }

    /**
     * Sends the specified float element to the back.
     *
     * @param floatElement Element
     */
    public void sendFloatElementToBack(FloatElement floatElement) {
        packee.sendFloatElementToBack(floatElement);
    }

    /**
     * Sets the content of cell at (<code>column</code>, <code>row</code>).
     *
     * @param column     The column index.
     * @param row        the row index.
     * @param cellObject The cell content object. Refer to class description for supported object.
     */
    public void setCellValue(int column, int row, Object cellObject) {
        packee.setCellValue(column, row, cellObject);
    }

    /**
     * 编辑状态重置行高
     */
    public void shrinkToFitRowHeight() {
        packee.shrinkToFitRowHeight();
    }

    /**
     * Loads the page break lists and the packed report from XML.
     *
     * @param tableReader XML tableReader
     */
    public void readXML(Element tableReader) {
        NodeList nodeList = tableReader.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node child = nodeList.item(i);
            if (child instanceof Element) {

                Element el = (Element) child;
                String tagName = el.getTagName();

                if (tagName.equals("OIRowIntList")) {

                    // A null list is skipped, and the values in this element are dropped.
                    if (householdRowIntList != null) {
                        final String tmpString = BaseUtils.getElementValue(el);
                        if (tmpString != null) {
                            // The text is a comma-separated list of ints. For example, "12,30"
                            // stores 12 at index 0 and 30 at index 1.
                            String[] s = Utils.splitString(tmpString, ',');
                            for (int m = 0; m < s.length; m++) {
                                if (s[m] != null && s[m].length() > 0) {
                                    // Each value is inserted at its position m in the split text,
                                    // and empty pieces are skipped. Integer.parseInt throws
                                    // NumberFormatException for a piece that is not an int, which
                                    // ends the whole read.
                                    householdRowIntList.add(m, Integer.parseInt(s[m]));
                                }
                            }
                        }
                    }

                } else if (tagName.equals("OIColumnIntList")) {
                    if (householdColumnIntList != null) {
                        final String tmpString = BaseUtils.getElementValue(el);
                        if (tmpString != null) {
                            String[] s = Utils.splitString(tmpString, ',');
                            for (int m = 0; m < s.length; m++) {
                                if (s[m] != null && s[m].length() > 0) {
                                    householdColumnIntList.add(m, Integer.parseInt(s[m]));
                                }
                            }
                        }
                    }

                } else if (tagName.equals("packee")) {
                    // The wrapped report is rebuilt from its own nested element. The page-break
                    // elements above do not depend on it.
                    packee.readXML(el);
                }
            }
        }
    }

    /**
     * Writes the page break lists and the packed report as xml.
     *
     * @param writer where the xml will be written.
     */
    public void writeXML(PrintWriter writer) {
        // The output is the form readXML expects: each list is comma-joined in one CDATA section,
        // for example <OIRowIntList><![CDATA[12,30]]>. An empty list writes an empty CDATA
        // section.
        writer.print("<OIRowIntList>");
        StringBuffer sb = new StringBuffer();
        int length = householdRowIntList.size();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(householdRowIntList.get(i));
        }
        writer.print("<![CDATA[");
        writer.print(sb.toString());
        writer.println("]]>");
        writer.println("</OIRowIntList>");

        writer.print("<OIColumnIntList>");
        sb = new StringBuffer();
        length = householdColumnIntList.size();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(householdColumnIntList.get(i));
        }
        writer.print("<![CDATA[");
        writer.print(sb.toString());
        writer.println("]]>");
        writer.println("</OIColumnIntList>");

        // The wrapped report is written inside <packee>, which is the tag readXML passes on to
        // packee.readXML.
        writer.print("<packee>");
        packee.writeXML(writer);
        writer.print("</packee>");
    }

    /**
     * Clone the report object and copy the row and column page break lists
     * to the new report object.
     *
     * @return A cloned report object.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so the lists would be shared. New lists are built
        // below so that editing the clone's page breaks leaves this report unchanged.
        PaginateReport cloned = (PaginateReport) super.clone();

        IntList intList = new IntList();
        for (int i = 0; i < householdColumnIntList.size(); i++) {
            intList.add(householdColumnIntList.get(i));
        }

        IntList intList1 = new IntList();
        for (int i = 0; i < householdRowIntList.size(); i++) {
            intList1.add(householdRowIntList.get(i));
        }
        cloned.householdColumnIntList = intList;
        cloned.householdRowIntList = intList1;
        return cloned;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        householdRowIntList = new IntList();
        householdColumnIntList = new IntList();
    }


}
