/*
 * Static helpers for reports. They locate the cell where a float element ends, using the column
 * widths and row heights, and convert reportlet paths to new paths. They also copy named parameter
 * values into a report, recalculate formulas across a workbook's sheets, collect charts, test
 * values for null through formula results, and clear formula results. The float-element
 * calculation reads sizes through getColumnWidthList and getRowHeightList. recalculate shares one
 * Calculator across every sheet it processes and loads each sheet's parameters into it before
 * running that sheet's formulas.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.chart.Chart;
import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ReportHelper {
    /**
     * Only static members are offered, so the private constructor keeps the class from being
     * instantiated.
     */
    private ReportHelper() {
    }

    /**
     * 计算浮动元素的在单元格网格中的位置
     * <p/>
     * 返回为2个Point， 第一个Point为右下角cell的Column,Row，第二个Point为元素在右下角cell内所占的宽高
     *
     * @param report  指定的报表
     * @param element 浮动元素
     * @return 计算结果
     */
    public static Point[] calculateLastColumnAndRowOfFloatElement(Report report, FloatElement element) {
        int w;
        int h;
        // fc and fr are the element's start cell, and le and te are its left and top offsets
        // inside that cell.
        int fc = element.getColumn();
        int fr = element.getRow();
        int le = element.getLeftDistance();
        int te = element.getTopDistance();
        Dimension size = element.getSize();
        int count = 0;

        DynamicValueList cwl = getColumnWidthList(report);
        DynamicValueList rhl = getRowHeightList(report);
        int column = fc;
        int row = fr;
        int columnWidth = 0;
        int rowHeight = 0;

        // 确定浮动内容的宽高所占的列的位置
        count += -le;
        // The do-while always consumes at least the start column, so a zero-width element still
        // ends in its start column.
        do {
            count += cwl.get(column);
            column++;
        } while (count < size.getWidth());

        // The loop leaves column one past the column holding the right edge; in the example it
        // ends at fc+2 and steps back to fc+1.
        column--;
        w = count - cwl.get(column); // w为元素在最后一列左方的列占的宽
        // w becomes the distance from the last column's left edge to the element's right edge:
        // 134-72=62 before it, so 100-62=38.
        w = size.width - w;

        // 确定浮动内容的宽高所占的行的位置
        count = -te;
        do {
            count += rhl.get(row);
            row++;
        } while (count < size.getHeight());

        row--;
        h = count - rhl.get(row); // h为元素在最后一行上方的行占的高
        // h is the distance from the last row's top edge to the element's bottom edge.
        h = size.height - h;

        return new Point[]{new Point(column, row), new Point(w, h)};
    }

    /**
     * 把老报表路径转换成新报表路径
     *
     * @param path 老报表路径
     * @return 新报表路径
     */
    public static String converNewReportletPath(String path) {
        // A null path gives null.
        if (path == null) {
            return null;
        }
        String newPath;

        if (path.toLowerCase().endsWith(".cpt")) {
            // Doubled backslashes are replaced before single ones, so each pair becomes one slash
            // rather than two.
            newPath = Utils.replaceAllString(path, "\\\\", "/");
            newPath = Utils.replaceAllString(newPath, "\\", "/");
            // The platform File.separator is prepended when the normalised path lacks a leading
            // slash.
            if (!newPath.startsWith("/")) {
                newPath = File.separator + newPath;
            }
        } else {
            // Any other path is read as a dotted class name, so "a.b.C" becomes the separator
            // followed by "a/b/C.class".
            newPath = File.separator + Utils.replaceAllString(path, ".", "/") + ".class";
        }

        return newPath;
    }

    public static DynamicValueList getRowHeightList(Report report) {
        // When an AbstractReport can be reached, its own list field is returned, so changes to the
        // result change that report.
        if (report instanceof AbstractReport) {
            return ((AbstractReport) report).rowHeightList_DEC;
        } else if (report instanceof WorkBook) {
            // report is reassigned to the selected sheet. If that sheet is not an AbstractReport,
            // the fallback below builds the list from that sheet, not from the workbook.
            report = ((WorkBook) report).getReport(((WorkBook) report).getSelectedIndex());
            if (report instanceof AbstractReport) {
                return ((AbstractReport) report).rowHeightList_DEC;
            }
        } else if (report instanceof PaginateReport && ((PaginateReport) report).toWorkSheet() != null) {
            AbstractReport rep = ((PaginateReport) report).toWorkSheet();
            return rep.rowHeightList_DEC;
        }

        // Fallback: a new list filled from getRowHeight for each existing row.
        int rowCount = report.getRowCount();
        DynamicValueList rhl = new DynamicValueList(19, rowCount);
        for (int i = 0; i < rowCount; i++) {
            rhl.set(i, report.getRowHeight(i));
        }
        return rhl;
    }

    public static DynamicValueList getColumnWidthList(Report report) {
        // Resolution mirrors getRowHeightList: report, then the workbook's selected sheet, then
        // the paginate report's worksheet, then a fresh list.
        if (report instanceof AbstractReport) {
            return ((AbstractReport) report).columnWidthList_DEC;
        } else if (report instanceof WorkBook) {
            report = ((WorkBook) report).getReport(((WorkBook) report).getSelectedIndex());
            if (report instanceof AbstractReport) {
                return ((AbstractReport) report).columnWidthList_DEC;
            }
        } else if (report instanceof PaginateReport && ((PaginateReport) report).toWorkSheet() != null) {
            AbstractReport rep = ((PaginateReport) report).toWorkSheet();
            return rep.columnWidthList_DEC;
        }

        int columnCount = report.getColumnCount();
        DynamicValueList cwl = new DynamicValueList(72, columnCount);
        for (int i = 0; i < columnCount; i++) {
            cwl.set(i, report.getColumnWidth(i));
        }
        return cwl;
    }

    /**
     * 将nameParameters应用到report中
     *
     * @param report         表格或工作簿
     * @param nameParameters 参数的键值对
     */
    public static void applyParameterNameValuesToReport(Report report, Map nameParameters) {
        // A null map leaves the parameters unchanged.
        if (nameParameters == null) {
            return;
        }

        // Any exception is only logged, and parameters set before the failure keep their new
        // values.
        try {
            Parameter[] parameters = report.getParameters();
            for (int i = 0; i < parameters.length; i++) {
                Parameter parameter = parameters[i];

                Object value = nameParameters.get(parameter.getName());
                // Parameters absent from the map, or mapped to null, keep their current value.
                if (value != null) {
                    parameter.setValue(value);
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * 根据report中所有报表的所有单元格的值重新计算一遍
     *
     * @param report 将要计算的报表
     * @param cur    标示是否只重新计算当前页
     */
    public static void recalculate(WorkBook report, boolean cur) throws Exception {
        // One Calculator serves every processed sheet; only its current report is switched per
        // sheet.
        Calculator calculator = new Calculator();

        for (int i = 0, intLen = report.getReportCount(); i < intLen; i++) {
            Report oneReport = report.getReport(i);
            // With cur set, only the selected sheet is recalculated.
            if (cur && i != report.getSelectedIndex()) {
                continue;
            }

            calculator.setCurrentReport(oneReport);

            // 第一步，把所有的参数加入到Calculator中
            ReportParameterAttr rpa = oneReport.getReportParameterAttr();
            if (rpa != null) {
                for (int j = 0, objLen = rpa.getParameterCount(); j < objLen; j++) {
                    // Each parameter is stored under its name prefixed with "$".
                    calculator.set("$" + rpa.getParameter(j).getName(), rpa.getParameter(j).getValue());
                }
            }

            // 第二步，重新计算所有的Formula
            for (Iterator iter = oneReport.cellIterator(); iter.hasNext(); ) {
                CellElement ce = (CellElement) iter.next();
                Object value = ce.getValue();
                // Only Formula values are recomputed, and each result is stored back on the
                // formula with setResult.
                if (!(value instanceof Formula)) {
                    continue;
                }

                Formula formula = (Formula) value;

                // A failing cell is logged with its sheet and cell name. Without cur,
                // recalculation moves on to the next cell.
                try {
                    formula.setResult(ScriptUtils.executeFormula(calculator, formula, oneReport,
                            ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
                } catch (Throwable e) {
                    System.err.println("Error ColumnRow:" + report.getSheetName(i) + "!" + BaseUtils.convertColumnRowToCellString(ColumnRow.valueOf(ce.getColumn(), ce.getRow())) + "\tcontent:" + formula.getContent());
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    // With cur set, the first failure ends recalculation, so later formulas keep
                    // their previous results.
                    if (cur) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * 获取单元格和浮动元素中内容为图表的所有Chart
     * 这里只支持返回Report中的Chart,不能返回WorkBook中的Chart;即使Report属于WorkBook。
     */
    public static List getAllChartsOfReportWithOutWorkBook(Report report) {
        // Charts from cells are listed first in cell iteration order, then charts from float
        // elements.
        List list = new ArrayList();

        // 遍历报表查找所有的图表的单元
        CellElement ce;
        for (Iterator iterator = report.cellIterator(); iterator.hasNext(); ) {
            ce = (CellElement) iterator.next();
            if (ce.getValue() instanceof Chart) {
                list.add((Chart) ce.getValue());
            }
        }

        FloatElement fe;
        for (Iterator iterator = report.floatIterator(); iterator.hasNext(); ) {
            fe = (FloatElement) iterator.next();
            if (fe.getValue() instanceof Chart) {
                list.add((Chart) fe.getValue());
            }
        }

        return list;
    }

    /**
     * 判断一个元素的值是否为null，如果是公式判断公式的结果是否为null
     *
     * @param v 元素的值
     * @return 是null返回true,不是返回false
     */
    public static boolean isNull(Object v) {
        // Primitive.NULL counts as null, the same as a Java null.
        if (v == null || v == Primitive.NULL) {
            return true;
        }
        // The recursion also follows a formula whose result is itself a Formula.
        return v instanceof Formula && ReportHelper.isNull(((Formula) v).getResult());
    }

    /**
     * 清除report中所有CellElement的Formula的结果
     * 如果report是一个workBook,则递归清空
     *
     * @param report 表格对象
     */
    public static void clearFormulaResult(Report report) {
        // A workbook is cleared by recursing into each of its sheets.
        if (report instanceof WorkBook) {
            WorkBook workBook = (WorkBook) report;
            int count = workBook.getReportCount();
            for (int i = 0; i < count; i++) {
                ReportHelper.clearFormulaResult(workBook.getReport(i));
            }
        } else {
            CellElement ce;
            for (Iterator iterator = report.cellIterator(); iterator.hasNext(); ) {
                ce = (CellElement) iterator.next();
                if (ce.getValue() instanceof Formula) {
                    ((Formula) ce.getValue()).setResult(null);
                }
            }
        }
    }
}
