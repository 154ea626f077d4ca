package com.fr.report.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.data.DatasourceManager;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.web.WebDoubles;
import com.fr.web.core.write.WriteProcessor;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Write-back into the sample database (H2 in memory, its own for this class) as the web server
 * runs it: a sheet executed for writing, a cell changed, then the sheet's ReportWriteAttr submitted.
 */
public class WriteBackTest {
    static final String URL = "jdbc:h2:mem:writebacktest;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'classpath:com/fr/data/sample.sql'";
    private Env oldEnv;
    private JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", "");

    @Before
    public void setUp() {
        oldEnv = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv("src/main/webapp/WEB-INF"));
        DatasourceManager manager = new DatasourceManager();
        manager.putConnection("WriteDB", db);
        FRContext.setDatasourceManager(manager);
    }

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(oldEnv);
    }

    private Object query(String sql) throws Exception {
        Connection con = db.createConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery(sql);
            return rs.next() ? rs.getObject(1) : null;
        } finally {
            con.close();
        }
    }

    @Test
    public void changedCellIsStoredByTheBuiltInSubmiter() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.putTableData("ds1", new DBTableData(new NameDatabaseConnection("WriteDB"),
                "SELECT ID, NAME, STOCK FROM PRODUCT WHERE CATEGORY = '[?cat|FRUIT?]' ORDER BY ID"));
        String[] columns = {"ID", "NAME", "STOCK"};
        for (int i = 0; i < columns.length; i++) {
            DSColumn column = new DSColumn();
            column.setDSName("ds1");
            column.setColumnName(columns[i]);
            CellElement cell = new CellElement(i, 0, column);
            CellExpandAttr expand = new CellExpandAttr();
            expand.setDirection((byte)0);
            cell.setCellExpandAttr(expand);
            sheet.addCellElement(cell, true);
        }
        BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
        submiter.setDBName("WriteDB");
        submiter.getUpdateInsertRow().setTableName("PRODUCT");
        submiter.getUpdateInsertRow().addKeyColumnName("ID");
        submiter.getUpdateInsertRow().putColumnNameValue("ID", ColumnRow.valueOf(0, 0));
        submiter.getUpdateInsertRow().putColumnNameValue("NAME", ColumnRow.valueOf(1, 0));
        submiter.getUpdateInsertRow().putColumnNameValue("STOCK", ColumnRow.valueOf(2, 0));
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addSubmiter("stock", submiter);
        sheet.setReportWriteAttr(attr);

        Map parameters = new HashMap();
        parameters.put("cat", "DAIRY");
        Report form = sheet.execute4Write(parameters);
        assertEquals("Cheese", form.getCellElement(1, 1).getValue());
        form.getCellElement(2, 1).setValue(new Integer(7));
        form.getReportWriteAttr().submit(form, parameters);

        assertEquals(new Integer(7), query("SELECT STOCK FROM PRODUCT WHERE ID = 4"));
        assertEquals(new Integer(80), query("SELECT STOCK FROM PRODUCT WHERE ID = 3"));
        assertEquals(new Long(5), query("SELECT COUNT(*) FROM PRODUCT"));

        // a key that matches no row: the update touches nothing, so the row is inserted
        form.getCellElement(0, 0).setValue(new Integer(9));
        form.getReportWriteAttr().submit(form, parameters);
        assertEquals("Milk", query("SELECT NAME FROM PRODUCT WHERE ID = 9"));
        assertEquals(new Long(6), query("SELECT COUNT(*) FROM PRODUCT"));
    }

    @Test
    public void verifyAnswersTheFailedRulesOfTheExecutedSheet() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(1, 0, new Integer(-3)), true);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addValueVerifier(new ValueVerifier("B1>=0", "Stock below zero"));
        attr.addValueVerifier(new ValueVerifier("B1<10", "Stock too high"));
        sheet.setReportWriteAttr(attr);
        WebDoubles.putSession("verify1", sheet, true);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WriteProcessor.dealWithRequest("write_verify", "verify1", null, response(out));
            assertEquals("[{expression:\"B1>=0\",message:\"Stock below zero\"}]", out.toString("UTF-8"));
        } finally {
            FRCoreContext.getSessionIDMap().remove("verify1");
        }
    }

    /** A rule on a template cell checks every cell that expanded from it, here a later row. */
    @Test
    public void verifyChecksEveryExpandedCell() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.putTableData("ds1", new DBTableData(new NameDatabaseConnection("WriteDB"),
                "SELECT STOCK FROM PRODUCT WHERE CATEGORY = 'FRUIT' ORDER BY ID"));
        DSColumn column = new DSColumn();
        column.setDSName("ds1");
        column.setColumnName("STOCK");
        CellElement cell = new CellElement(3, 1, column);
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte) 0);
        cell.setCellExpandAttr(expand);
        sheet.addCellElement(cell, true);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addValueVerifier(new ValueVerifier("MIN(D2)>=0", "Stock below zero"));
        sheet.setReportWriteAttr(attr);
        WebDoubles.putSession("verify2", sheet, true).getExecutedWorkBook().getReport(0).getCellElement(3, 2).setValue(new Integer(-9));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WriteProcessor.dealWithRequest("write_verify", "verify2", null, response(out));
            assertTrue(out.toString("UTF-8"), out.toString("UTF-8").indexOf("message:\"Stock below zero\"") > 0);
        } finally {
            FRCoreContext.getSessionIDMap().remove("verify2");
        }
    }

    private static HttpServletResponse response(ByteArrayOutputStream out) {
        return WebDoubles.response(out, new HashMap());
    }
}
