/*
 * Runs every data-validation rule of a report and returns the rules with their results filled in.
 * For a workbook it recurses into each contained report and concatenates the arrays in report
 * order. For a single report it evaluates each ValueVerifier from the report's write attributes
 * with one Calculator, records the overall, left and right results and the cells each side
 * references, then classifies the rule. The verifier objects held by the report are updated in
 * place and returned, except when evaluation fails.
 */
package com.fr.report.write;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.SheetColumnRow;
import com.fr.report.Report;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class VerifierUtils {
    private VerifierUtils() {
        
    }
    
    /**
     * Never returns null: a null report, missing write attributes or zero rules all give an empty
     * array.
     */
    public static ValueVerifier[] checkValueVerifiers(Report report) {
        if (report == null) {
            return new ValueVerifier[0];
        }
        
        if (report instanceof WorkBook) {
            List list = new ArrayList();
            WorkBook wb = (WorkBook) report;
            int size = wb.getReportCount();
            
            for (int i = 0; i < size; i++) {
                list.addAll(Arrays.asList(checkValueVerifiers(wb.getReport(i))));
            }
            
            return (ValueVerifier[]) list.toArray(new ValueVerifier[list.size()]);
        } else {    
            ReportWriteAttr attr = report.getReportWriteAttr();
    
            if (attr == null) {
                return new ValueVerifier[0];
            }
    
            int size = attr.getValueVerifierCount();
    
            if (size == 0) {
                return new ValueVerifier[0];
            }
    
            List list = new ArrayList();
            ValueVerifier vv = null;
            // One Calculator bound to the report is shared by every rule in the loop.
            Calculator c = new Calculator(report);
            size = report.getReportWriteAttr().getValueVerifierCount();
            ColumnRow[] crs = null;
            SheetColumnRow[] scrs = null;
    
            for (int i = 0; i < size; i++) {
                vv = attr.getValueVerifier(i);
    
                try {
                    // The overall result comes from the text built by
                    // ReportUtils.getNewExpression, while each side is evaluated from its own
                    // split text.
                    vv.setResult(c.eval(ReportUtils.getNewExpression(vv)));
                    vv.setLeftResult(c.eval(vv.getLeftExpression()));
                    crs = c.relatedColumnRowArray(vv.getLeftExpression());
    
                    if (crs != null && crs.length > 0) {
                        scrs = new SheetColumnRow[crs.length];
    
                        for (int j = 0; j < crs.length; j++) {
                            ColumnRow cr = crs[j];
                            // The sheet index is always 0 here; only the column and row come from
                            // the calculator.
                            scrs[j] = new SheetColumnRow(0, cr.getColumn(), cr.getRow());
                        }
    
                        vv.setLeftSheetColumnRows(scrs);
                    }
    
                    vv.setRightResult(c.eval(vv.getRightExpression()));
                    crs = c.relatedColumnRowArray(vv.getRightExpression());
    
                    if (crs != null && crs.length > 0) {
                        scrs = new SheetColumnRow[crs.length];
    
                        for (int j = 0; j < crs.length; j++) {
                            ColumnRow cr = crs[j];
                            scrs[j] = new SheetColumnRow(0, cr.getColumn(), cr.getRow());
                        }
    
                        vv.setRightSheetColumnRows(scrs);
                    }
    
                    // Only an exact Boolean decides the outcome: FALSE gives ERROR, TRUE gives
                    // SUCCESS, and anything else, such as a number or null, gives WARNING.
                    if (Boolean.FALSE.equals(vv.getResult())) {
                        vv.setType(ValueVerifier.ERROR);
                    } else if (Boolean.TRUE.equals(vv.getResult())) {
                        vv.setType(ValueVerifier.SUCCESS);
                    } else {
                        vv.setType(ValueVerifier.WARNING);
                    }
                } catch (Exception e) {
                    // Any exception marks the stored rule WARNING, and then a copy gets the parse
                    // error appended to its message. The report's rule keeps its original text
                    // while the returned copy carries the error. Results set before the failure
                    // remain on both.
                    try {
                        vv.setType(ValueVerifier.WARNING);
                        vv = (ValueVerifier) vv.clone();
                        vv.setMessage(new StringBuffer().append(vv.getMessage()).append("  Parse Error: ").append(e.getMessage()).toString());
                        FRContext.getLogger().log(Level.WARNING, new StringBuffer().append(vv.getMessage()).append("  Parse Error: ").append(e.getMessage()).toString(), e);
                    } catch (CloneNotSupportedException e1) {
                        FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
                    }
                }
    
                list.add(vv);
            }
    
            return (ValueVerifier[]) list.toArray(new ValueVerifier[list.size()]);
        }
    }
}
