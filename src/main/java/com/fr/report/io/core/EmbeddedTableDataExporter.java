/*
 * Writes a report as template XML with its data made self-contained. Table data is replaced by
 * embedded copies and dictionaries by custom ones, and the result is handed to TemplateExporter on
 * the same output stream. exportReport clones the report and converts each sheet of a WorkBook, or
 * the report itself, through convertReportWithoutBook before exporting the clone. The conversion
 * gathers the named table data and walks every cell to customify cell and combo box dictionaries.
 * It then writes every gathered table back in embedded form and finally embeds the table data
 * behind charts.
 */
package com.fr.report.io.core;

import com.fr.chart.Chart;
import com.fr.chart.core.ChartPainter;
import com.fr.chart.core.ChartUtils;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.ReportHelper;
import com.fr.report.io.AbstractExporter;
import com.fr.report.io.TemplateExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmbeddedTableDataExporter extends AbstractExporter {

	/**
	 * Constructor.
	 * @param path Output file path
	 */
	public EmbeddedTableDataExporter(String path) throws IOException {
		this(new File(path));
	}

	/**
	 * Constructor.
	 * @param out Output file
	 */
	public EmbeddedTableDataExporter(File out) throws IOException {
		// Opens a FileOutputStream on the file; a missing or unwritable file fails here with
		// FileNotFoundException, which is an IOException.
		this(new FileOutputStream(out));
	}

	/**
	 * Constructor.
	 * @param out Output stream
	 */
	public EmbeddedTableDataExporter(OutputStream out) {
		super(out);
	}

	/**
	 * Export the report with its table data and dictionaries embedded.
	 * @param report The report.
	 * @throws Exception Report is not correct.
	 */
	public void exportReport(Report report) throws Exception{
		report = (Report) report.clone(); // 要复制一份, 不要修改原先模板的内容.
		if(report instanceof WorkBook) {
			WorkBook wb = (WorkBook) report;
			int reportCount = wb.getReportCount();
			for(int i = 0; i < reportCount; i++) {
				convertReportWithoutBook(wb.getReport(i));
			}
		} else {
			convertReportWithoutBook(report);
		}
		// The export goes to this exporter's own stream, and it is the converted clone, not the
		// argument, that gets written.
		new TemplateExporter(this.getOutputStream()).exportReport(report);
	}

	private void convertReportWithoutBook(Report report) throws Exception {
		Map tableDatas = new HashMap();

		Iterator iterator = report.getTableDataNameIterator();
		while(iterator.hasNext()) {
			String tableDataName = (String)iterator.next();
			tableDatas.put(tableDataName, report.getTableData(tableDataName));
			// 最后一次把全部的table放回去.
		}

		iterator = report.cellIterator();
		while(iterator.hasNext()) {
			CellElement cellElement = (CellElement) iterator.next();
			// The shared map is passed along with each cell value; whatever it holds once the loop
			// ends is embedded below.
			ParameterHelper.collectValueTableData(cellElement.getValue(), tableDatas);

			//单元格内置字典
			Dictionary dictionary = CellUtils.getDictionary(cellElement);
			// Dictionaries that are already a CustomDictionary are left as they are; any other
			// kind is replaced by its customified form.
			if(dictionary != null && !(dictionary instanceof CustomDictionary)){
				CellUtils.setDictionary(cellElement, CustomDictionary.customify(dictionary));
			}
			//控件的字典
			CellEditorDef cellEditorDef = cellElement.getCellEditorDef();
			if(cellEditorDef instanceof ComboBoxCellEditorDef) {
				Dictionary d = ((ComboBoxCellEditorDef)cellEditorDef).getDictionary();
				if(d != null && !(d instanceof CustomDictionary)) {
					((ComboBoxCellEditorDef)cellEditorDef).setDictionary(CustomDictionary.customify(d));
				}
			}
		}

		Iterator iter = tableDatas.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			// Each entry is stored back under its key's string form, so the table of that name is
			// replaced by its embedded form.
			report.putTableData(entry.getKey().toString(), EmbeddedTableData.embedify((TableData)entry.getValue()));
		}

		List chartList = ReportHelper.getAllChartsOfReportWithOutWorkBook(report);
		if(chartList != null && chartList.size() > 0){
			for(int i = 0; i < chartList.size(); i++){
				Chart chart = (Chart)chartList.get(i);
				if(chart instanceof ChartPainter){
					ChartPainter chartPainter = (ChartPainter)chart;
					// The embedded table is built for every ChartPainter but is set only when the
					// chart's definition is a ChartDataDefinition.
					EmbeddedTableData embeddedTableData = EmbeddedTableData.embedify(ChartUtils.getTableDataOfChart(chartPainter));
					if(chartPainter.getDefinition() instanceof ChartDataDefinition){
						((ChartDataDefinition)chartPainter.getDefinition()).setTableData(embeddedTableData);
					}
				}
			}
		}
	}
}
