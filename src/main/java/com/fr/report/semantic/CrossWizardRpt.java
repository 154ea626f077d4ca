/*
 * Builds a cross-tab layout from three ordered lists of wizard cells: column headers across the
 * top, row headers down the left, and summary cells in the body. generateReport creates a
 * one-sheet WorkBook, passes in the inherited table data, calls insertIntoReport at the top-left
 * corner and then applies the parameter window settings. insertIntoReport places the column, row
 * and summary cells in that order, adds a corner cell with diagonally painted header names, and
 * finally borders every cell. readXML and writeXML persist the three lists inside a CrossWizardRpt
 * element, after the inherited table data and parameter attributes.
 */
package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.painter.BiasTextPainter;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Cross Wizard report generator.
 */

public class CrossWizardRpt extends AbstractWizardRpt {
    /**
     * Column header cells, stacked one per row in the single column just right of the row headers,
     * starting at the corner's row.
     */
    private List columnWizardCellList = new ArrayList();
    /**
     * Row header cells, placed side by side one per column, on the row just below the last column
     * header.
     */
    private List rowWizardCellList = new ArrayList();
    /**
     * Summary cells, stacked one per row in the column-header column, below the column headers.
     */
    private List summaryWizardCellList = new ArrayList();

    /**
     * Generate the WorkBook.
     */
    public WorkBook generateReport() {
        WorkBook workBook = new WorkBook();
        WorkSheet report = new WorkSheet();
        report.setAutoRecalculate(false);
        workBook.getReportSettings().setShrinkRowHeightToFitContent(true);
        report.getReportSettings().setShrinkRowHeightToFitContent(true);
        // This position is set early and later overwritten with getParameterWindowPosition, which
        // is the value that ends up in the workbook.
        workBook.getReportParameterAttr().setWindowPosition(1);
        workBook.addReport(report);
        //TableData建制
        Iterator it = getTableDataNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // Each entry is handed to the workbook under its wizard name, in insertion order.
            workBook.putTableData(name, getTableData(name));
        }

        ColumnRow cr = ColumnRow.valueOf(0, 0);

        //add to common report.
        insertIntoReport(workBook, cr);

        //写入ParameterAttributes相关信息.
        ReportParameterAttr rpa = workBook.getReportParameterAttr();
        // A missing parameter attribute object is created here, so the wizard's show-window flag
        // and position are applied in every case.
        if (rpa == null) {
            rpa = new ReportParameterAttr();
            workBook.setReportParameterAttr(rpa);
        }
        rpa.setShowWindow(isShowParameterWindow());
        rpa.setWindowPosition(getParameterWindowPosition());

        return workBook;
    }


    /**
     * Insert cross wizard cell to a report.
     */
    public void insertIntoReport(Report report1, ColumnRow cr) {
        //只处理WorkBook
        if (!(report1 instanceof WorkBook)) {
            // Any Report that is not a WorkBook is left untouched.
            return;
        }

        WorkBook r = (WorkBook) report1;
        // Worked example with the corner at (0,0), two row cells, one column cell and two summary
        // cells. The column cell goes to column 2 row 0, the row cells to columns 0 and 1 of row
        // 1, and the summary cells to column 2 rows 1 and 2, while the corner cell stays at (0,0).
        int col = cr.getColumn();
        int row = cr.getRow();

        //加一个名称格. "|"
        StringBuffer sb = new StringBuffer();

        //加入列格
        for (int i = 0; i < columnWizardCellList.size(); i++) {
            WizardCellElement celEle = (WizardCellElement) columnWizardCellList.get(i);

            // Column names are joined first and row names after them, with "|" between names.
            // Column cell "Year" and row cell "Region" give "Year|Region"; summary names are not
            // included.
            if (sb.length() != 0) {
                sb.append("|");
            }
            sb.append(celEle.getColumnName());

            addWCelllElementCondition(r, celEle);

            CellElement cel = celEle.toCellElement(col + rowWizardCellList.size(), row + i, (byte) 1);
            r.addCellElement(cel);

            //Width
            int wid = Math.max(r.getColumnWidth(cel.getColumn()), celEle.getColumnWidth());
            // Column width and row height only grow: each cell raises its column and row to its
            // own preferred size when that is larger. Later cells therefore never shrink space set
            // by earlier ones.
            r.setColumnWidth(cel.getColumn(), wid);

            //Height
            int hei = Math.max(r.getRowHeight(cel.getRow()), celEle.getRowHeight());
            r.setRowHeight(cel.getRow(), hei);
        }

        //加入行格
        for (int i = 0; i < rowWizardCellList.size(); i++) {
            WizardCellElement celEle = (WizardCellElement) rowWizardCellList.get(i);

            if (sb.length() != 0) {
                sb.append("|");
            }
            sb.append(celEle.getColumnName());

            addWCelllElementCondition(r, celEle);

            // Row cells use the longer toCellElement form, passing 1 and the summary count after
            // the position.
            CellElement cel = celEle.toCellElement(i + col, row + columnWizardCellList.size(), 1, summaryWizardCellList.size(), (byte) 0);
            r.addCellElement(cel);

            //Width
            int wid = Math.max(r.getColumnWidth(cel.getColumn()), celEle.getColumnWidth());
            r.setColumnWidth(cel.getColumn(), wid);

            //Height
            int hei = Math.max(r.getRowHeight(cel.getRow()), celEle.getRowHeight());
            r.setRowHeight(cel.getRow(), hei);
        }

        //加入COUNT等格
        for (int i = 0; i < summaryWizardCellList.size(); i++) {
            WizardCellElement celEle = (WizardCellElement) summaryWizardCellList.get(i);

            addWCelllElementCondition(r, celEle);

            // Summary cells share the column of the column header cells and start on the row after
            // the last column header.
            CellElement cel = celEle.toCellElement(col + rowWizardCellList.size(), row + columnWizardCellList.size() + i, (byte) 2);
            r.addCellElement(cel);

            //Width
            int wid = Math.max(r.getColumnWidth(cel.getColumn()), celEle.getColumnWidth());
            r.setColumnWidth(cel.getColumn(), wid);

            //Height
            int hei = Math.max(r.getRowHeight(cel.getRow()), celEle.getRowHeight());
            r.setRowHeight(cel.getRow(), hei);
        }

        //加入名称格
        BiasTextPainter tp = new BiasTextPainter(sb.toString());
        tp.setIsBackSlash(false);
        // The corner cell's position and the row-cell and column-cell counts passed after it match
        // the block left of the column headers and above the row headers. It is then given at
        // least 100 width and 30 height.
        CellElement cel = new CellElement(col, row, rowWizardCellList.size(), columnWizardCellList.size(), tp);
        r.addCellElement(cel);

        //Width
        int wid = Math.max(r.getColumnWidth(cel.getColumn()), 100);
        r.setColumnWidth(cel.getColumn(), wid);

        //Height
        int hei = Math.max(r.getRowHeight(cel.getRow()), 30);
        r.setRowHeight(cel.getRow(), hei);

        //设置边框
        for (Iterator iter = r.cellIterator(); iter.hasNext(); ) {
            // Borders are applied last, after all cells exist. They reach every cell the iterator
            // returns, including cells that were in the workbook before this call.
            CellElement ce = (CellElement) iter.next();

            if (ce != null) {
                ce.setStyle(ce.getStyle()
                        .deriveBorder(1, Color.black,
                                1, Color.black,
                                1, Color.black,
                                1, Color.black));
            }
        }
    }


    /*
     * 列格相关方法
     *
     */

    /**
     * 加入一个列格.
     */
    public void addColumnWizardCell(WizardCellElement wizardCellEle) {
        this.columnWizardCellList.add(wizardCellEle);
    }

    /**
     * Return the number of column cells.
     *
     * @return the number of column cells
     */
    public int getColumnWizardCellCount() {
        return this.columnWizardCellList.size();
    }

    /**
     * 用下标找到对应的WizardCellElement.
     *
     * @param idx 下标
     * @return cell cell element
     */
    public WizardCellElement getColumnWizaredCell(int idx) {
        return (WizardCellElement) this.columnWizardCellList.get(idx);
    }

    /**
     * Clear all column cell.
     */
    public void clearColumnWizardCell() {
        this.columnWizardCellList.clear();
    }

    /*
     * 行格相关的方法.
     */

    /**
     * 加入一个行格.
     *
     * @param wizardCellEle 格
     */
    public void addRowWizardCell(WizardCellElement wizardCellEle) {
        this.rowWizardCellList.add(wizardCellEle);
    }

    /**
     * Return number of row cell.
     *
     * @return number of row cell
     */
    public int getRowWizardCellCount() {
        return this.rowWizardCellList.size();
    }

    /**
     * 用下标找到对应的WizardCellElement.
     *
     * @param idx 下标
     * @return wizard cell element
     */
    public WizardCellElement getRowWizaredCell(int idx) {
        return (WizardCellElement) this.rowWizardCellList.get(idx);
    }

    /**
     * clear alel row cell.
     */
    public void clearRowWizardCell() {
        this.rowWizardCellList.clear();
    }

    /**
     * Count, avg...
     */
    public void addSummaryWizardCell(WizardCellElement wizardCellEle) {
        this.summaryWizardCellList.add(wizardCellEle);
    }

    public int getSummaryWizardCellCount() {
        return this.summaryWizardCellList.size();
    }

    public WizardCellElement getSummaryWizaredCell(int idx) {
        return (WizardCellElement) this.summaryWizardCellList.get(idx);
    }

    public void clearSummaryWizardCell() {
        this.summaryWizardCellList.clear();
    }

    /**
     * Read the XML element.
     *
     * @param ele element
     */
    public void readXML(Element ele) {
        // The inherited table data and parameter settings are read first. All three cell lists are
        // then cleared, so reading replaces them.
        super.readXML(ele);

        //清空数据
        this.clearColumnWizardCell();
        this.clearRowWizardCell();
        this.clearSummaryWizardCell();

        // Cell elements are read from direct children of the given element, or from inside the
        // CrossWizardRpt element that writeXML nests them in.
        NodeList list = ele.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);

            if (!(n instanceof Element)) {
                continue;
            }
            Element tmp = (Element) n;
            String name = tmp.getTagName();
            if ("CrossWizardRpt".equals(name)) {
                // Descending into CrossWizardRpt swaps in its child list and resets i to -1, so
                // the loop restarts at that element's first child. Siblings after it in the outer
                // element are not visited.
                list = tmp.getChildNodes();
                i = -1;
                continue;
            }
            if ("RowWizardCellElement".equals(name)) {
                WizardCellElement row = new WizardCellElement();
                row.readXML(tmp);

                // Each list keeps document order, and that order decides the cells' positions in
                // insertIntoReport.
                this.rowWizardCellList.add(row);
            } else if ("ColumnWizardCellElement".equals(name)) {
                WizardCellElement column = new WizardCellElement();
                column.readXML(tmp);

                this.columnWizardCellList.add(column);
            } else if ("SummaryWizardCellElement".equals(name)) {
                WizardCellElement sum = new WizardCellElement();
                sum.readXML(tmp);

                this.summaryWizardCellList.add(sum);
            }
        }
    }

    /**
     * Write XML.
     */
    public void writeXML(PrintWriter writer) {
        // Rows are written before columns and summaries. readXML sorts cells by tag, so this order
        // does not change which list a cell joins.
        super.writeXML(writer);
        writer.println("<CrossWizardRpt>");
        {
            //row
            int len = this.rowWizardCellList.size();
            for (int i = 0; i < len; i++) {
                WizardCellElement row = (WizardCellElement) this.rowWizardCellList.get(i);
                writer.println("<RowWizardCellElement>");
                {
                    row.writeXML(writer);
                }
                writer.println("</RowWizardCellElement>");
            }

            //column
            len = this.columnWizardCellList.size();
            for (int i = 0; i < len; i++) {
                WizardCellElement column = (WizardCellElement) this.columnWizardCellList.get(i);
                writer.println("<ColumnWizardCellElement>");
                {
                    column.writeXML(writer);
                }
                writer.println("</ColumnWizardCellElement>");
            }

            //sum
            len = this.summaryWizardCellList.size();
            for (int i = 0; i < len; i++) {
                WizardCellElement sum = (WizardCellElement) this.summaryWizardCellList.get(i);
                writer.println("<SummaryWizardCellElement>");
                {
                    sum.writeXML(writer);
                }
                writer.println("</SummaryWizardCellElement>");
            }
        }
        writer.println("</CrossWizardRpt>");
    }


}
