/*
 * Writes the cells of a report as comma-separated text to the exporter's output stream.
 * exportReport copies the report's cells into a new WorkSheet and fills its blanks. It then walks
 * those cells and turns each value into text using its style's format; a null value becomes empty
 * text. Each row is gathered in a buffer and printed when a cell from a later row shows up. The
 * last row is printed without a line end, and then the stream is closed.
 */
package com.fr.report.io;

import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

public class CSVExporter extends AbstractExporter {
	
	public CSVExporter(){
	}
	
	public CSVExporter(String filename) throws IOException{
		this(new File(filename));
	}
	
	public CSVExporter(File file) throws IOException{
		this(new FileOutputStream(file));
	}
	
	public CSVExporter(OutputStream output){
		super(output);
	}

	public void exportReport(Iterator rit) throws Exception{
		
		exportReport(ReportUtils.createReportFromReportPages(rit));
	}

	public void exportWorkBook(WorkBook workbook) throws Exception{
		exportReport(workbook);
	}
	
	public void exportReport(Report report) throws Exception{
		
		WorkSheet sheet = new WorkSheet();
		
		for(Iterator it = report.cellIterator(); it.hasNext();){
			CellElement e = (CellElement)it.next();
			sheet.addCellElement(e);
		}
		sheet.fillBlank();

		PrintWriter output = new PrintWriter(new OutputStreamWriter(getOutputStream()));
		
		StringBuffer sb = new StringBuffer();
		int prow = 0;
		int pcol = 0;
		for(Iterator cit = sheet.cellIterator(); cit.hasNext();){
			CellElement elem = (CellElement)cit.next();
			Object v = elem.getValue();
			if(v == null){
				v = "";
			}
			String value = PaintUtils.valueToText(v, elem.getStyle().getFormat());
			
			
			int col = elem.getColumn();
			int row = elem.getRow();
			
			if(row > prow){
				if(sb != null){
					output.println(sb.toString());
				}
				prow = row;
				pcol = 0;
				sb = new StringBuffer();
				sb.append(value);
				pcol = col;
			}else{
				// One comma is added for each column step from the previous cell, so cells in
				// columns 1 and 3 of a row come out as "a,,b".
				for(int i = pcol; i < col; i++){
					sb.append(",");
				}
				sb.append(value);
				pcol = col;
			}
			
		}
		
		if(sb != null){
			output.print(sb.toString());
		}
		output.flush();
		output.close();
	
	}

}
