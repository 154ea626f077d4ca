/*
 * Looks up a saved semantic report by the name request parameter, reads its gzip-compressed XML
 * from the fr_semantic table and builds a report from it with SemanticDealWith.createReport. The
 * table data is released afterwards, and when nothing usable comes back the caller still gets a
 * blank one-sheet workbook.
 */
package com.fr.web.semantic;

import com.fr.base.FRContext;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.util.Utils;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;

public class ViewSemanticDSReportlet implements Reportlet {
    public ViewSemanticDSReportlet(){
        super();
    }

    public Report createReport(ReportletRequest req) {
        Report rpt = null;

        // Appending a missing parameter yields the literal text "null", so strName is never a null
        // reference.
        String strName = new StringBuffer().append("").append(req.getParameter("name")).toString();

        DatabaseConnection con = SemanticUtils.getDatabaseConnection();
        DBTableData tabledata = null;
        try{
            tabledata = new DBTableData(con, new StringBuffer().append("select wzdfile from fr_semantic where name = '").append(SemanticDealWith.escapeSQLValue(strName)).append("'").toString());
            if(tabledata.getRowCount() > 0){
                Object obj = tabledata.getValueAt(0,0);
                if(obj instanceof Blob){
                    Blob blob = (Blob)obj;
                    InputStream in = blob.getBinaryStream();
                    // The stored value is gzip data, inflated fully into memory; bytes decode with
                    // the platform default charset.
                    GZIPInputStream gin = new GZIPInputStream(in);
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    Utils.copyBinaryTo(gin, bout);

                    rpt = SemanticDealWith.createReport(new String(bout.toByteArray()));
                }
            }

        }catch(Exception e){
            // Any query or decode failure is only logged, leaving rpt null for the fallback below.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }finally{
            if(tabledata!=null){
                try{
                    tabledata.release();
                }catch(Exception e){
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        // Also reached when createReport itself returns null.
        if(rpt == null){
            WorkBook book = new WorkBook();
            book.addReport(new WorkSheet());

            rpt = book;
        }
        return rpt;
    }
}
