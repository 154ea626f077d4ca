/*
 * Rewrites formula text so that cell references at or past a given row or column move by an
 * offset, gathers the values of a rectangular cell range into a scalar or an array, and evaluates
 * formulas with a Calculator. Evaluation sets the calculator's current report and position and
 * does not restore them, so parseCellElementList saves and restores them around each formula it
 * computes. Cycle detection needs a LinkedList stored in the calculator's attributes under
 * REC_CE_LIST before executeCellElementFormula is called.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStreamException;
import com.fr.report.script.core.ErrorValueException;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.FRLexer;
import com.fr.report.script.core.parser.FRParserTokenTypes;
import com.fr.util.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * 进行公式相关内核的处理<br>
 *
 */
public class ScriptUtils {
    /**
     * Attribute key for the list of cells being evaluated; lookups match on this exact instance.
     */
    public static final Object REC_CE_LIST = new Object();

    private ScriptUtils() {
    }

    /**
     * 将公式中的相对格式上下移动.<br>
     *
     * @param text       输入
     * @param startRow   开始的位置
     * @param relativeBy 相对移动的位置.下移为正,上移为负.
     * @return 移动后的结果
     */
    public static String moveRow(String text, int startRow, int relativeBy) {
        // A startCol of -1 turns off column shifting, so only rows move.
        return changePosition(text, startRow, relativeBy, -1, 0);
    }

    /**
     * 将公式中的相对格式左右移动.<br>
     *
     * @param text       输入
     * @param startCol   开始的位置
     * @param relativeBy 相对移动的位置.右移为正,左移为负.
     * @return 移动后的结果
     */
    public static String moveColumn(String text, int startCol, int relativeBy) {
        // A startRow of -1 leaves rows untouched, so only columns move.
        return changePosition(text, -1, 0, startCol, relativeBy);
    }

    /**
     * 将公式中的相对格式移动.<br>
     *
     * @param text        输入
     * @param startRow    开始的行
     * @param relativeRow 相对的行
     * @param startCol    开始的列
     * @param relativeCol 相对的列
     * @return 移动后的结果
     */
    public static String changePosition(String text, int startRow,
                                        int relativeRow, int startCol, int relativeCol) {

        // The text is rebuilt token by token, and the lexer's line and column positions are used
        // to restore the layout between tokens.
        StringReader textReader = new StringReader(text);
        FRLexer lexer = new FRLexer(textReader);
        StringBuffer modifiedText = new StringBuffer();

        try {
            // s_x and s_y hold the line and the column just past the last token written, starting
            // at 1 to match the lexer's positions.
            int s_x = 1;
            int s_y = 1;

            // The loop ends on a token with null text, such as the end-of-input token; the
            // one-token lookahead in next is needed to tell a cell reference from a function call.
            for (Token t = lexer.nextToken(), next; t.getText() != null; t = next) {
                try {
                    next = lexer.nextToken();
                } catch (TokenStreamException e) {
                    // t is still kept; a token with no text then ends the text at the error
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    next = new CommonToken();
                }
                // 补全行

                for (int i = s_x; i < t.getLine(); i++) {
                    modifiedText.append("\n");
                    s_y = 1;
                }
                s_x = t.getLine();

                // 补全列
                for (int i = s_y; i < t.getColumn(); i++) {
                    modifiedText.append(" ");
                }
                s_y = t.getColumn() + t.getText().length();

                // Only identifiers made of letters followed by digits, such as B12, count as
                // references. All other tokens are copied unchanged.
                String str = t.getText();
                // 单元格引用的token类型; a name followed by "(" is a function such as LOG10
                if (t.getType() == FRParserTokenTypes.IDENT
                        && str.matches("^[a-zA-Z]+\\d+$")
                        && next.getType() != FRParserTokenTypes.LPAREN) {
                    // The shifted reference is written back through ColumnRow.toString in place of
                    // the original token text.
                    str = convertColumnRow(ColumnRow.valueOf(str), startRow,
                            relativeRow, startCol, relativeCol).toString();
                }

                modifiedText.append(str);
            }

        } catch (TokenStreamException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        return modifiedText.toString();
    }

    /**
     * Only coordinates at or beyond the start index move, and a start of -1 disables that axis.
     * With startRow 3 and relativeRow 2, row index 4 becomes 6 and row index 1 stays 1.
     */
    private static ColumnRow convertColumnRow(ColumnRow cr, int startRow,
                                              int relativeRow, int startCol, int relativeCol) {
        int column = cr.getColumn();
        if (startCol != -1 && cr.getColumn() >= startCol) {
            column += relativeCol;
        }
        int row = cr.getRow();
        if (startRow != -1 && cr.getRow() >= startRow) {
            row += relativeRow;
        }
        return ColumnRow.valueOf(column, row);
    }

    /**
     * 将CellElement列表合并成一个初始化的变量. 注意: <br>
     * 该方法使用了公式计算,属于延迟创建.<br>
     *
     * @param c    计算器
     * @param ces  单元格元素序列,用":"分割,如"A1:D6"或"Sheet1!A1:D6",取其所围成的矩形范围.<br>
     * @return 将cellList中的元素合并成一个初始化的变量
     * @throws ErrorValueException sheet名不一致或sheet不存在时
     */
    public static Object parseCellElementList(Calculator c, String ces)
            throws ErrorValueException {
        // With no current report the result is plain null, not Primitive.NULL.
        if (c.getCurrentReport() == null) {
            return null;
        }
        Object toReturn = Primitive.NULL;

        List values = new ArrayList();
        String sheetName = null;
        int minCol = -1;
        int maxCol = -1;
        int minRow = -1;
        int maxRow = -1;

        // Each part may carry a sheet prefix, and every prefix must name the same sheet, ignoring
        // case. The bounds are the box around all parts, so "D6:A1" covers the same cells as
        // "A1:D6".
        String[] names = Utils.splitString(ces, ":");
        for (String name1 : names) {
            int s_index = name1.indexOf("!");
            if (s_index > -1) {
                //sn为Sheet1!A1或('Sheet 1'!A1)表达式中的Sheet1或'Sheet 1',
                String sn = name1.substring(0, s_index);
                if (sheetName == null) {
                    sheetName = sn;
                }
                if (!sheetName.equalsIgnoreCase(sn)) {
                    throw new ErrorValueException("sheetName not matches:" + sheetName + "<->" + sn);
                }
            }
            // When there is no "!", s_index is -1, so the whole part is parsed. Parts whose column
            // or row come back negative do not change the bounds.
            ColumnRow cr_sp = BaseUtils.convertCellStringToColumnRow(name1.substring(s_index + 1));
            if (cr_sp.getColumn() > -1 && cr_sp.getRow() > -1) {
                if (minCol == -1) {
                    minCol = cr_sp.getColumn();
                    maxCol = cr_sp.getColumn();
                    minRow = cr_sp.getRow();
                    maxRow = cr_sp.getRow();
                } else {
                    minCol = Math.min(minCol, cr_sp.getColumn());
                    maxCol = Math.max(maxCol, cr_sp.getColumn());
                    minRow = Math.min(minRow, cr_sp.getRow());
                    maxRow = Math.max(maxRow, cr_sp.getRow());
                }
            }
        }
        Report report = c.getCurrentReport();
        WorkBook wb = report.getWorkBook();
        if (report == null) {
            throw new ErrorValueException("currentReport can not be resolved!");
        }
        if (sheetName != null) {
            // The surrounding quotes must go before the name is compared with the workbook's sheet
            // names.
            if (sheetName.matches("^'.*'$")) {
                //去掉两边引用符号
                sheetName = sheetName.substring(1, sheetName.length() - 1);
            }
            // Without a workbook, the sheet name is ignored and the current report is read.
            if (wb != null) {
                int sheetPos = -1;
                int reportCount = wb.getReportCount();
                for (int i = 0; i < reportCount; i++) {
                    if (sheetName.equalsIgnoreCase(wb.getSheetName(i))) {
                        sheetPos = i;
                        break;
                    }
                }
                if (sheetPos == -1) {
                    throw new ErrorValueException("sheet(" + sheetName + ") not exist");
                }
                report = wb.getReport(sheetPos);
            }
        }

        for (int i = minRow; i <= maxRow; i++) {
            for (int j = minCol; j <= maxCol; j++) {
                CellElement ce = report.getCellElement(j, i);
                // The lookup can return an element whose origin is not (j, i). Only an element
                // anchored at the visited position is added, so one found at several positions is
                // counted once.
                if (ce != null && j == ce.getColumn() && i == ce.getRow()) {
                    Object ob = ce.getValue();
                    if (ob instanceof Formula) {
                        Formula fm = (Formula) ob;
                        // Formulas in the range are computed lazily, and the result is cached on
                        // the formula. If evaluation throws, the warning is logged, the result
                        // stays null and null is added.
                        if (fm.getResult() == null) {
                            // executeFormula overwrites the calculator's report and position, and
                            // the caller's own evaluation continues after this. Both must be put
                            // back.
                            Report savedReport = c.getCurrentReport();
                            ColumnRow savedColumnRow = c.getCurrentColumnRow();
                            try {
                                fm.setResult(executeFormula(c, (Formula) ob, report, ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
                            } catch (Exception e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            } finally {
                                c.setCurrentReport(savedReport);
                                c.setCurrentColumnRow(savedColumnRow);
                            }
                        }
                        ob = fm.getResult();
                    }
                    values.add(ob);
                }
            }
        }

        // One value becomes a scalar, and null turns into Primitive.NULL. Several values become an
        // FArray in row-major order, with any nulls kept. No values give Primitive.NULL.
        if (values.size() == 1) {
            //只有一个值的时候,转化为一个标量.

            Object ob = values.get(0);
            if (ob == null) {
                toReturn = Primitive.NULL;
            } else {
                toReturn = ob;
            }
        } else if (values.size() > 1) {
            toReturn = new FArray(values);
        } else {
            toReturn = Primitive.NULL;
        }

        return toReturn;
    }

    /**
     * 执行某个cellElement的公式<br>
     *
     * @param f   计算单元格的公式
     * @param ce  单元格
     *            注意,执行某个cellElement的公式时会进行cellElement重复引用和死循环的检测,检测到后,会抛出一个死循环的异常
     */
    public static void executeCellElementFormula(Calculator c, Formula f, Report report, CellElement ce) {
        try {
            // The list acts as a stack of the cells under evaluation. If ce is already in it, its
            // formula depends on itself directly or through other cells.
            LinkedList li = (LinkedList) c.getAttribute(REC_CE_LIST);

            if (li.contains(ce)) {
                throw new DeathCycleException("Death cycle exists when calculate : " + ce + "\n" + li);
            }

            li.add(ce);

            // The result is stored on the formula. removeLast then pops ce once its evaluation has
            // returned.
            f.setResult(executeFormula(c, f, report, ColumnRow.valueOf(ce.getColumn(), ce.getRow())));

            li.removeLast();

        } catch (Throwable e) {
            // Every failure, including a cycle or a missing list, is rethrown as a
            // RuntimeException that carries the cell position and the formula content.
            throw new RuntimeException("Error ColumnRow:" + ColumnRow.valueOf(ce.getColumn(), ce.getRow())
                    + "\tcontent:" + f.getContent() + e.getMessage(), e);
        }
    }

    public static Object executeFormula(Calculator c, Formula formula) {
        // The calculator's current position is used, and through the next overload its current
        // report as well.
        return executeFormula(c, formula, c.getCurrentColumnRow());
    }

    /**
     * 执行公式<br>
     *
     * @param f  公式
     * @param cr 发生公式执行时的行列位置
     * @return 执行公式f后的结果.
     */
    public static Object executeFormula(Calculator c, Formula f, ColumnRow cr) {
        return executeFormula(c, f, c.getCurrentReport(), cr);
    }

    public static Object executeFormula(Calculator c, Formula f, Report currentReport, ColumnRow cr) {
        try {
            // The first character of the content is dropped before evaluation. Content that is
            // empty or null ends in the catch below.
            String script = f.getContent().substring(1);
            // These settings stay on the calculator after the call. Callers that need the previous
            // report or position must save them first.
            c.setCurrentReport(currentReport);
            c.setCurrentColumnRow(cr);
            Object result = c.eval(script);
            if (!(result instanceof Number)) {
                return result;
            }

            // A NaN or infinite double, for example from 1.0/0, is returned as the string "∞".
            // Finite doubles pass through unchanged.
            if (result instanceof Double) {
                double d = ((Double) result).doubleValue();

                if (!(Double.isNaN(d) || Double.isInfinite(d))) {
                    return result;
                }

                return "∞";
            }

            // An Integer equal to Integer.MAX_VALUE is also shown as "∞". Other numbers are
            // returned unchanged.
            if ((result instanceof Integer)
                    && (Integer.MAX_VALUE == ((Integer) result).intValue())) {
                return "∞";
            }
            return result;
        } catch (Throwable e) {

            // Failures never propagate. The position and formula go to standard error, the
            // exception is logged, and Primitive.ERROR_NAME is returned as the value.
            if (cr != null) {
                System.err.println("Error ColumnRow:" + cr + "\tcontent:" + f);
            } else {
                System.err.println("Error content:" + f);
            }

            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            return Primitive.ERROR_NAME;
        }
    }
}
