package com.fr.report.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.base.dav.Env;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.core.parser.UtilEvalError;

/**
 * Formula text evaluated by Calculator on a WorkSheet, as a running report does.
 */
public class FormulaTest {
    private Env oldEnv;
    private Calculator calculator;

    @Before
    public void setUp() {
        // functions are looked up through the current Env, as in the server
        oldEnv = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv("src/main/webapp/WEB-INF"));
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(0, 0, new Integer(1)));
        sheet.addCellElement(new CellElement(0, 1, new Integer(2)));
        sheet.addCellElement(new CellElement(0, 2, new Double(3.5)));
        sheet.addCellElement(new CellElement(1, 0, "abc"));
        sheet.addCellElement(new CellElement(1, 1, new Formula("=A1+A2*10")));
        sheet.addCellElement(new CellElement(1, 2, new BigDecimal("2.50")));
        calculator = new Calculator(sheet);
    }

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(oldEnv);
    }

    private Object eval(String formula) throws UtilEvalError {
        return calculator.eval(formula);
    }

    @Test
    public void operatorsKeepTheirPrecedence() throws UtilEvalError {
        assertEquals(new Integer(7), eval("=1+2*3"));
        assertEquals(new Integer(9), eval("=(1+2)*3"));
        assertEquals(new Integer(-9), eval("=-(1+2)*3"));
        assertEquals(new Double(6), eval("=10-2*3+4/2"));
        assertEquals(new Double(18), eval("=2*3^2"));
        assertEquals(new Integer(1), eval("=10%3"));
        assertEquals(Boolean.TRUE, eval("=1+2==3 && 2>=2"));
        assertEquals(Boolean.TRUE, eval("=1<>1 || \"a\"=\"a\""));
        assertEquals(Boolean.FALSE, eval("=!(1<2)"));
        assertEquals(Boolean.TRUE, eval("=\"10\">\"9\""));
        assertEquals("ab1", eval("=\"a\"+\"b\"+1"));
        assertEquals("[11, 12, 13]", eval("=[1,2,3]+10").toString());
        assertEquals("[-1, -2, -3.5]", eval("=-A1:A3").toString());
        assertSame(Primitive.POSITIVE_INFINITY, eval("=1/0"));
    }

    @Test
    public void cellsParametersAndFunctions() throws UtilEvalError {
        assertEquals(new Double(6.5), eval("=SUM(A1:A3)"));
        assertEquals(new Double(6.5 / 3), eval("=AVERAGE(A1:A3)"));
        assertEquals(new Double(2.5), eval("=AVERAGE(A1:B1, 4)")); // the text in B1 is not counted
        assertEquals(new Integer(21), eval("=B2"));
        assertEquals(new Integer(6), eval("=COUNT(A1:B3)"));
        assertEquals(Boolean.TRUE, eval("=C3<>2.5 || B3<>2.5"));
        assertEquals(Boolean.FALSE, eval("=B3<>2.5"));
        // a decimal cell and a written decimal add as decimals
        assertEquals(new BigDecimal("2.60"), eval("=B3+0.1"));
        calculator.set("$p", "hello");
        assertEquals("he", eval("=LEFT($p, 2)"));
        assertEquals(new Integer(5), eval("=LEN($p)"));
        assertEquals("big", eval("=IF(B2>20, \"big\", \"small\")"));
        assertEquals(new Integer(2020), eval("=YEAR(DATE(2020,1,31)+1)"));
        assertSame(Primitive.ERROR_NAME, eval("=NOSUCHFUNCTION(1)"));
        try {
            eval("=SUM(A1,");
            fail();
        } catch (UtilEvalError e) {
            // a formula that does not parse
        }
    }

    @Test
    public void functionResults() throws UtilEvalError {
        assertEquals(new Long(2), eval("=MOD(-7,3)"));
        assertEquals(new Long(-2), eval("=MOD(7,-3)"));
        assertEquals(new Long(1), eval("=ODD(1)"));
        assertEquals(new Long(1), eval("=ODD(0)"));
        assertEquals(new Long(5), eval("=ODD(3.2)"));
        assertEquals(new Integer(2), eval("=RANK(2,1,2,3,false)"));
        assertEquals(new Integer(1), eval("=RANK(3,1,2,3,false)"));
        assertEquals(new Integer(60), eval("=DAYS360(DATE(2020,1,30),DATE(2020,3,31))"));
        assertSame(Primitive.ERROR_VALUE, eval("=GETARRAYELEMENT([1,2],3)"));
        assertEquals("abX", eval("=REPLACE(\"abc\",3,1,\"X\")"));
        assertEquals("aX", eval("=REPLACE(\"abc\",2,5,\"X\")"));
        // a length past the end of the text takes the rest of it
        assertEquals("ab", eval("=LEFT(\"ab\",5)"));
        assertEquals("bc", eval("=MID(\"abc\",2,5)"));
        assertEquals("c", eval("=MID(\"abc\",3,1)"));
        assertEquals(new Double(-3), eval("=ROUND(-2.5,0)"));
        assertEquals(new Double(-1.3), eval("=ROUND(-1.25,1)"));
    }

    private static WorkSheet salesSheet() {
        EmbeddedTableData t = new EmbeddedTableData();
        t.addColumn("region", String.class);
        t.addColumn("amount", Integer.class);
        Object[][] rows = {{"East", new Integer(10)}, {"West", new Integer(5)}, {"North", new Integer(1)}};
        for (int i = 0; i < rows.length; i++) {
            t.addRow(new ArrayList(Arrays.asList(rows[i])));
        }
        WorkSheet sheet = new WorkSheet();
        sheet.putTableData("ds", t);
        return sheet;
    }

    private static Object result(Report report, int column, int row) {
        Object value = report.getCellValue(column, row);
        return value instanceof Formula ? ((Formula) value).getResult() : value;
    }

    /**
     * In a running report $A1 reads the value of the cell's parent A1 in the current row.
     */
    @Test
    public void maxAndMinOfNoValueAreZero() throws UtilEvalError {
        assertEquals(0, ((Number) eval("=MAX([])")).intValue());
        assertEquals(0, ((Number) eval("=MIN([])")).intValue());
        assertEquals(-5, ((Number) eval("=MAX([], -5)")).intValue());
    }

    @Test
    public void dollarCellNameReadsTheParentValue() {
        WorkSheet sheet = salesSheet();
        DSColumn region = new DSColumn();
        region.setDSName("ds");
        region.setColumnName("region");
        CellElement regionCell = new CellElement(0, 0, region);
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte) 0);
        regionCell.setCellExpandAttr(expand);
        sheet.addCellElement(regionCell);
        sheet.addCellElement(new CellElement(1, 0, new Formula("=$A1+\"!\"")));
        Report report = sheet.execute(new HashMap());
        assertEquals("East!", result(report, 1, 0));
        assertEquals("West!", result(report, 1, 1));
        assertEquals("North!", result(report, 1, 2));
    }

    /**
     * A range with empty positions inside it counts the cells that are there.
     */
    @Test
    public void rangeWithEmptyPositionsInARunningReport() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(0, 0, new Integer(1)));
        sheet.addCellElement(new CellElement(0, 2, new Integer(3)));
        sheet.addCellElement(new CellElement(1, 0, new Formula("=SUM(A1:A3)")));
        Report report = sheet.execute(new HashMap());
        assertEquals("4", String.valueOf(result(report, 1, 0)));
    }

    /**
     * A dataset function whose filter keeps no row leaves no row behind for the formulas after it,
     * where a column name means nothing.
     */
    @Test
    public void datasetFunctionMatchingNoRowLeavesNoRowBehind() {
        String[] functions = {"select", "group", "xselect", "xgroup"};
        for (int i = 0; i < functions.length; i++) {
            WorkSheet sheet = salesSheet();
            sheet.addCellElement(new CellElement(0, 0, new Formula("=ds." + functions[i] + "(amount, amount > 100)")));
            sheet.addCellElement(new CellElement(0, 1, new Formula("=region")));
            Report report = sheet.execute(new HashMap());
            assertSame(functions[i], Primitive.NULL, result(report, 0, 1));
        }
    }

    /**
     * A formula copied to another cell moves its relative cell references and nothing else; a
     * formula the program prints reads back as written.
     */
    @Test
    public void copiedFormulaMovesItsCellReferences() throws Exception {
        assertEquals("=B2+SUM(C3:C4)*$p-Sheet1!A1+\"A1\"",
                ScriptUtils.changePosition("=A1+SUM(B2:B3)*$p-Sheet1!A1+\"A1\"", 0, 1, 0, 1));
        assertEquals("=A1+A7", ScriptUtils.moveRow("=A1+A5", 3, 2));
        assertEquals("=LOG10 (A4)", ScriptUtils.moveRow("=LOG10 (A2)", 0, 2));
        assertEquals("A10+LOG10(B3)", ScriptUtils.changePosition("A9+LOG10(B2)", 0, 1, -1, 0));
        // a row inserted above a formula with two-digit references moves them
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(3, 12, new Formula("=A9+B9")));
        sheet.insertRow(0);
        assertEquals("=A10+B10", ((Formula) sheet.getCellElement(3, 13).getValue()).getContent());
        String written = "A1[B1:2,C1:+1;D1:!-1]{A1>1}[1:2]+&A1+'Sheet 1'!B3+ds1.select(#1,#2>5)";
        assertEquals(written, calculator.exStatement(ColumnRow.valueOf(0, 0), "=" + written));
        assertEquals(5, calculator.relatedColumnRowArray("=SUM(A1:B2)+C3").length);
    }

    /**
     * A row inserted above a formula written over two lines moves its cell references, while the
     * function LOG10 stays LOG10.
     */
    @Test
    public void rowInsertAboveAMultiLineFormulaKeepsItsFunctionNames() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(0, 0, new Formula("=A9+\n  LOG10(B2)")));
        sheet.addCellElement(new CellElement(1, 0, new Formula("=A9+\r\nLOG10(B2)")));
        sheet.addCellElement(new CellElement(2, 0, new Formula("=A9+B9 @")));
        sheet.insertRow(0);
        // a bad character ends the text, but the reference before it is kept and moved
        assertEquals("=A10+B10", ((Formula) sheet.getCellElement(2, 1).getValue()).getContent());
        assertEquals("=A10+\n  LOG10(B3)", ((Formula) sheet.getCellElement(0, 1).getValue()).getContent());
        assertEquals("=A10+\nLOG10(B3)", ((Formula) sheet.getCellElement(1, 1).getValue()).getContent());
    }

    /**
     * A formula on another sheet, evaluated on the way, leaves the later references on this sheet.
     */
    @Test
    public void rangeOnAnotherSheetLeavesTheCurrentSheet() throws UtilEvalError {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(0, 0, new Integer(1)));
        WorkSheet other = new WorkSheet();
        other.addCellElement(new CellElement(0, 0, new Integer(10)));
        other.addCellElement(new CellElement(0, 1, new Formula("=A1*2")));
        WorkBook book = new WorkBook();
        book.addReport("Sheet1", sheet);
        book.addReport("Sheet2", other);
        assertEquals(new Integer(31), new Calculator(sheet).eval("=SUM(Sheet2!A1:A2)+A1"));
    }
}
