/*
 * Converts a report, a workbook of reports or a sequence of report pages into an Excel binary
 * workbook through Apache POI and writes it to the stream given at construction. exportReport
 * unwraps packed reports, resets the per-export caches and can drop zero-size rows and columns. It
 * then hands each report to innerExportReport, which cuts it into blocks of at most 256 columns by
 * 65536 rows and lets iterateReport fill one sheet per block. Text starting with "=" is only
 * queued during that pass; after every sheet exists the queued formulas are set, falling back to
 * literal text when POI rejects or rewrites them. Cell styles, fonts, the data format helper and
 * custom palette slots are shared across all sheets of one export through the instance fields and
 * are reset when the next export starts.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.core.GraphHelper;
import com.fr.chart.Chart;
import com.fr.chart.core.ChartPainter;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportConstants;
import com.fr.report.ReportHF;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PackedReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.headerfooter.DateHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.NewLineHFElement;
import com.fr.report.core.headerfooter.NumberOfPageHFElement;
import com.fr.report.core.headerfooter.PageNumberHFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.core.headerfooter.TimeHFElement;
import com.fr.report.painter.shape.LineShapePainter;
import com.fr.report.painter.shape.OvalShapePainter;
import com.fr.report.painter.shape.ShapePainter;
import org.apache.poi.hssf.usermodel.EscherGraphics;
import org.apache.poi.hssf.usermodel.EscherGraphics2d;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 导出EXCELl文件.
 * 
 * @see com.fr.report.io.AbstractExporter
 */
public class ExcelExporter extends AbstractExporter {
	
	/**
	 * 默认的Excel单元
	 * 格风格.
	 * 具体参见{@link org.apache.poi.hssf.usermodel.HSSFCellStyle HSSFCellStyle}
	 */
	private HSSFCellStyle defaultHSSFCellStyle = null;

	/**
	 * 建立的字体库
	 * 不同保存信息的字体分别保存在这个结构中
	 * Hashtable key: com.fr.base.FRFont
	 * Hashtable value: org.apache.poi.hssf.usermodel.HSSFFont
	 */
	private Hashtable hssfFontHash = new Hashtable();

	/**
	 * 建立的eXCEL风格
	 * 不同保存信息的单元格
	 * 风格分别存放在这里。
	 * Hashtable key   :   {@link com.fr.base.Style Style}
	 * Hashtable value :   {@link org.apache.poi.hssf.usermodel.HSSFCellStyle HSSFCellStyle}
	 */
	private Hashtable hssfCellStyleHash = new Hashtable();
	
	/**
	 * 数据Format对象
	 * a possible helper class to set data format to hssf cell style
	 */
	private HSSFDataFormat format = null;
	
	/**
	 * 后面颜色都从8号开始
	 */
	private short colorIndex = 8;
	
	/**
	 * excel一页的列数
	 */
	private static int EXCELCOLS = 256;
	
	/**
	 * excel一页的行数
	 */
	private static int EXCELROWS = 65536;
	
	/**
	 * 默认构造函数
	 */
	public ExcelExporter() {
	}

	/**
	 * 带路径的构造函数
	 * param fileName 文件名
	 * exception IOException 异常抛出
	 */
	public ExcelExporter(String fileName) throws IOException {
		// Delegates to the File constructor, which opens a FileOutputStream on the path, so a path
		// that cannot be opened fails with IOException here rather than during export.
		this(new File(fileName));
	}

	/**
	 * 带文件的构造函数
	 * param file 文件
	 * exception IOException 异常抛出
	 */
	public ExcelExporter(File file) throws IOException {
		// The stream is opened at construction, so the file is created or truncated when the
		// exporter is built, not when it exports.
		this(new FileOutputStream(file));
	}

	/**
	 * 带输出数据流的构造函数
	 * param os 数据流
	 */
	public ExcelExporter(OutputStream os) {
		// The superclass keeps the stream; both export paths read it back through getOutputStream
		// and close it after writing.
		super(os);
	}

	/**
	 * 多个报表输出
	 * param pages 报表集合
	 */
	public void exportReport(Iterator pages) throws Exception {
		// The pages are turned into one Report by ReportUtils, which then follows the same path as
		// any single report, including the workbook branch if the result is a WorkBook.
		exportReport(ReportUtils.createReportFromReportPages(pages));
	}

	/**
	 * 导出WORKBOOK文件
	 * param wb WORKBOOK数据类型
	 */
	public void exportWorkBook(WorkBook wb) throws Exception {
		// A WorkBook is a Report, so it goes through exportReport and takes its workbook branch.
		exportReport(wb);
	}

	/**
	 * 导出REPORT文件
	 * param report 
	 */
	public void exportReport(Report report) throws Exception {
		// A null report is rejected before any state is reset or any output is written.
		if (report == null) {
			throw new Exception("Report can not be null!");
		}

		// Packed reports can wrap other packed reports, so unwrapping repeats until a plain report
		// is reached; a null packee at any level is rejected like a null argument.
		while (report instanceof PackedReport) {
			report = ((PackedReport) report).getPackee();
			if (report == null) {
				throw new Exception("Report can not be null!");
			}
		}

		if (report instanceof WorkBook) {
			WorkBook wb = (WorkBook) report;
			// Each sheet of a workbook is unwrapped in the same way and written back with
			// setReport, so the loops below see only unwrapped reports.
			for (int i = 0; i < wb.getReportCount(); i++) {
				Report r = wb.getReport(i);
				while (r instanceof PackedReport) {
					r = ((PackedReport) r).getPackee();
					wb.setReport(i, r);
				}
			}
		}

		//先将使用于当前会话的所有据变量清空。
		defaultHSSFCellStyle = null;
		// Clearing the caches keeps styles, fonts, the data format helper and palette slots that
		// belong to an earlier HSSFWorkbook out of the new one; colorIndex restarts at 8.
		hssfFontHash.clear();
		hssfCellStyleHash.clear();
		format = null;
		colorIndex = 8;

		// password stays null unless the export attributes supply one, and only a non-null
		// password turns on write protection at the end.
		String password = null;
		ReportExportAttr rea = report.getReportExportAttr();
		if (rea != null && rea.getExcelExportAttr() != null) {
			ExcelExportAttr exa = rea.getExcelExportAttr();
			password = exa.getPassword();
			if (!exa.isExportHidedRow()) {
				// Rows are removed from last to first so each removal does not shift the indexes
				// still to be visited; e.g. heights 20, 0, 0, 15 remove index 2, then index 1,
				// leaving the rows of height 20 and 15.
				for (int i = report.getRowCount() - 1; i >= 0; i--) {
					if (report.getRowHeight(i) <= 0) {
						report.removeRow(i);
					}
				}
			}
			if (!exa.isExportHidedColumn()) {
				// Zero-width columns are removed the same way, back to front.
				for (int i = report.getColumnCount() - 1; i >= 0; i--) {
					if (report.getColumnWidth(i) <= 0) {
						report.removeColumn(i);
					}
				}
			}
		}

		// For a workbook, one POI workbook receives every sheet and the two formula lists are
		// shared, so queued formulas from all sheets are set only after every sheet has been
		// created.
		if (report instanceof WorkBook) {
			HSSFWorkbook hwb = new HSSFWorkbook();
			List cellWithFormula = new ArrayList();
			List formula = new ArrayList();
			WorkBook wb = (WorkBook) report;
			for (int i = 0; i < wb.getReportCount(); i++) {
				Report r = wb.getReport(i);
				//如果当前report为空报表，导出一个空单元格
				if (!r.cellIterator().hasNext()) {
					// A report without cell elements gets one empty-string cell at (0, 0) before
					// it is exported.
					r.addCellElement(new CellElement(0, 0, ""));
				}
				// The sheet takes the workbook's name for index i, and i is also passed on for the
				// repeating rows and columns setup.
				innerExportReport(r, wb.getSheetName(i), hwb, i, cellWithFormula, formula);
			}
			// The two lists run in step: formula.get(i) is the text, without its leading "=", for
			// the cell cellWithFormula.get(i).
			if (cellWithFormula.size() > 0) {
				for (int i = 0; i < cellWithFormula.size(); i++) {
					HSSFCell cell = (HSSFCell) cellWithFormula.get(i);
					String formulaStr = (String) formula.get(i);
					try {
						cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
						cell.setCellFormula(formulaStr);
						// POI parses the formula and renders it back; if the rendering differs
						// from the source, ignoring case, the cell becomes the literal text "="
						// plus the source unless the source matches the pattern. The pattern needs
						// some text, '!', one or more non-digit word characters, then digits, so
						// "Sheet2!B3+1" matches and keeps the parsed formula.
						if (!formulaStr.equalsIgnoreCase(cell.getCellFormula())) {
							if (!formulaStr.matches(".+![\\w&&[\\D]]+\\d+.*")) {
								cell.setCellType(HSSFCell.CELL_TYPE_STRING);
								cell.setCellValue(new HSSFRichTextString("=" + formulaStr));
							}
						}
					} catch (Exception e) {
						// An Exception from POI leaves the cell as the literal "=" text instead of
						// ending the export.
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue(new HSSFRichTextString("=" + formulaStr));
					}
				}
			}
			// The second argument, the user name, is left empty.
			if (password != null) {
				hwb.writeProtectWorkbook(password, "");
			}
			// The stream is closed after the write, so each exporter instance writes a single
			// workbook to its stream.
			hwb.write(getOutputStream());
			getOutputStream().close();
			return;
		}

		// A plain report becomes a workbook whose first sheet is named "Sheet"; if it is split,
		// the other sheets are named "Sheet_2", "Sheet_3" and so on.
		List cellWithFormula = new ArrayList();
		List formula = new ArrayList();
		HSSFWorkbook hssfWorkbook = new HSSFWorkbook();
		
		innerExportReport(report, "Sheet", hssfWorkbook, 0, cellWithFormula, formula);
		
		// Same formula pass as in the workbook branch: set the formula, compare with POI's
		// rendering, fall back to "=" text.
		if (cellWithFormula != null && cellWithFormula.size() > 0) {
			for (int i = 0; i < cellWithFormula.size(); i++) {
				HSSFCell cell = (HSSFCell) cellWithFormula.get(i);
				String formulaStr = (String) formula.get(i);
				try {
					cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
					cell.setCellFormula(formulaStr);
					if (!formulaStr.equalsIgnoreCase(cell.getCellFormula())) {
						if (!formulaStr.matches(".+![\\w&&[\\D]]+\\d+.*")) {
							cell.setCellType(HSSFCell.CELL_TYPE_STRING);
							cell.setCellValue(new HSSFRichTextString("=" + formulaStr));
						}
					}
				} catch (Exception e) {
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(new HSSFRichTextString("=" + formulaStr));
				}
			}
		}
		if (password != null) {
			hssfWorkbook.writeProtectWorkbook(password, "");
		}
		hssfWorkbook.write(getOutputStream());
		getOutputStream().close();
	}
	
	/**
	 * Columns are the outer loop and rows the inner one, so 300 columns by 70000 rows give four
	 * sheets in this order: columns 0-255 with rows 0-65535 as sheetName, the same columns with
	 * rows 65536-69999 as sheetName_2, then columns 256-299 as sheetName_3 and sheetName_4. A
	 * report with zero rows or columns produces no sheet. originPoint is read by iterateReport as
	 * the block's top-left report cell.
	 */
	private void innerExportReport(Report report, String sheetName, HSSFWorkbook hssfWorkbook, int ind, List cellWithFormula, List formula) throws Exception {
		//页面原点
		Point originPoint = new Point(0, 0);
		int totalCols = report.getColumnCount();
		int totalRows = report.getRowCount();
		int partition = 1;
		while (originPoint.x < totalCols) {
			originPoint.y = 0;
			while (originPoint.y < totalRows) {
				// The new sheet is always the last one, at index getNumberOfSheets() - 1, and it
				// is renamed straight after creation.
				HSSFSheet sheet = hssfWorkbook.createSheet();
				String name = partition == 1 ? sheetName : sheetName + "_" + partition;
				// A name that an earlier sheet has (the same template twice) gets the sheet's number.
				if (hssfWorkbook.getSheetIndex(name) >= 0 && hssfWorkbook.getSheetIndex(name) < hssfWorkbook.getNumberOfSheets() - 1) {
					// E.g. when a second report named Report becomes the second sheet, Report
					// already sits at index 0, below the new sheet's index 1, so the new one is
					// named Report_2.
					name = name + "_" + hssfWorkbook.getNumberOfSheets();
				}
				hssfWorkbook.setSheetName(hssfWorkbook.getNumberOfSheets() - 1, name);
				iterateReport(report, sheet, hssfWorkbook, ind, cellWithFormula, formula, originPoint);
				// Advancing by the full block size places each report cell in exactly one sheet.
				originPoint.y += EXCELROWS;
				partition++;
			}
			originPoint.x += EXCELCOLS;
		}
	}

	/**
	 * Fills one sheet with the block that starts at origin: page setup first, then column widths
	 * and row heights, then cell values and styles, then floating elements. Sheet rows and columns
	 * are report indexes minus the origin, so report column 300 in the block starting at 256
	 * becomes sheet column 44. ind selects the sheet for repeating rows and columns, and the two
	 * lists collect formula cells for exportReport to finish.
	 */
	private void iterateReport(Report report, HSSFSheet sheet, HSSFWorkbook hssfWorkbook, int ind, List cellWithFormula, List formula, Point origin) throws Exception {
		ReportSettings reportSetting = report.getReportSettings();

		//初始化默认列宽
		sheet.setDefaultColumnWidth((short) 9);
		//设置版面是否水平居中
		sheet.setHorizontallyCenter(reportSetting.isHorizontalCenterOnPage());
		//设置版面是否垂直居中
		sheet.setVerticallyCenter(reportSetting.isVerticalCenterOnPage());
		//设置页面重复的行/列
		ReportPageAttr rpa = report.getReportPageAttr();
		if (rpa != null) {
			int startCol = rpa.getRepeatHeaderColumnFrom();
			int endCol = rpa.getRepeatHeaderColumnTo();
			int startRow = rpa.getRepeatHeaderRowFrom();
			int endRow = rpa.getRepeatHeaderRowTo();
			// -1 means unset; when only one end of a range is set the other is raised to 0, e.g.
			// rows -1 to 3 become 0 to 3. Nothing is set when all four are -1.
			if (startCol > -1 || endCol > -1 || startRow > -1 || endRow > -1) {
				if (startCol > -1 || endCol > -1) {
					startCol = Math.max(0, startCol);
					endCol = Math.max(0, endCol);
				}
				if (startRow > -1 || endRow > -1) {
					startRow = Math.max(0, startRow);
					endRow = Math.max(0, endRow);
				}
				hssfWorkbook.setRepeatingRowsAndColumns(ind, startCol, endCol, startRow, endRow);
			}
		}
		//设置打印选项
		HSSFPrintSetup hfp = sheet.getPrintSetup();
		//设置打印的纸张大小
		PaperSize ps = reportSetting.getPaperSize();
		// Each named report paper size maps to a fixed Excel print-setup code; a size not listed
		// here gets the same code as A4.
		if (ps.equals(PaperSize.PAPERSIZE_LETTER)) {
			hfp.setPaperSize((short) 1);
		} else if (ps.equals(PaperSize.PAPERSIZE_HALFLETTER)) {
			hfp.setPaperSize((short) 2);
		} else if (ps.equals(PaperSize.PAPERSIZE_TABLOID)) {
			hfp.setPaperSize((short) 3);
		} else if (ps.equals(PaperSize.PAPERSIZE_LEDGER)) {
			hfp.setPaperSize((short) 4);
		} else if (ps.equals(PaperSize.PAPERSIZE_LEGAL)) {
			hfp.setPaperSize((short) 5);
		} else if (ps.equals(PaperSize.PAPERSIZE_A3)) {
			hfp.setPaperSize((short) 8);
		} else if (ps.equals(PaperSize.PAPERSIZE_A4)) {
			hfp.setPaperSize((short) 9);
		} else if (ps.equals(PaperSize.PAPERSIZE_A5)) {
			hfp.setPaperSize((short) 11);
		} else if (ps.equals(PaperSize.PAPERSIZE_A6)) {
			hfp.setPaperSize((short) 70);
		} else if (ps.equals(PaperSize.PAPERSIZE_B4)) {
			hfp.setPaperSize((short) 12);
		} else if (ps.equals(PaperSize.PAPERSIZE_B5)) {
			hfp.setPaperSize((short) 13);
		} else if (ps.equals(PaperSize.PAPERSIZE_NOTE)) {
			hfp.setPaperSize((short) 18);
		} else {
			hfp.setPaperSize((short) 9);
		}

		//设置打印方向
		if (reportSetting.getOrientation() == ReportConstants.LANDSCAPE) {
			// Only the LANDSCAPE orientation sets landscape; every other value clears it.
			hfp.setLandscape(true);
		} else {
			hfp.setLandscape(false);
		}

		//设置页顺序
		if (reportSetting.getPageOrder() == 1) {
			// Only page order 1 sets left-to-right; every other value clears it.
			hfp.setLeftToRight(true);
		} else {
			hfp.setLeftToRight(false);
		}

		Margin margin = reportSetting.getMargin();
		// Header and footer heights are added to the top and bottom margins and also set as the
		// header and footer margins; e.g. a top margin of 0.5 with a header of 0.3 gives a sheet
		// top margin of 0.8.
		sheet.setMargin(HSSFSheet.TopMargin, margin.getTop() + reportSetting.getHeaderHeight());
		sheet.setMargin(HSSFSheet.LeftMargin, margin.getLeft());
		sheet.setMargin(HSSFSheet.BottomMargin, margin.getBottom() + reportSetting.getFooterHeight());
		sheet.setMargin(HSSFSheet.RightMargin, margin.getRight());
		hfp.setHeaderMargin(reportSetting.getHeaderHeight());
		hfp.setFooterMargin(reportSetting.getFooterHeight());

		//设置页眉
		applyReportHFHeader(report.getHeader(0), sheet.getHeader());
		//设置页脚
		applyReportHFFooter(report.getFooter(0), sheet.getFooter());

		//行高/列宽动态数组
		DynamicValueList rowList = ReportHelper.getRowHeightList(report);
		// Both lists are indexed by report column or row; iterateReport reads single sizes with
		// get and the total size of a span with getRangeValue.
		DynamicValueList colList = ReportHelper.getColumnWidthList(report);

		int startX = origin.x, startY = origin.y;
		// endX and endY are inclusive and clipped both to the report and to one sheet's capacity;
		// e.g. 300 columns with startX 256 give endX 299, while startX 0 gives 255.
		int endX = Math.min(report.getColumnCount() - 1, startX + EXCELCOLS - 1);
		int endY = Math.min(report.getRowCount() - 1, startY + EXCELROWS - 1);
		//设置报表每一列宽
		for (int i = startX; i <= endX; i++) {
			// A width of zero or less hides the column instead of sizing it.
			if (colList.get(i) <= 0) {
				sheet.setColumnHidden((short) (i - startX), true);
			} else {
				// Widths are scaled by 34.6 and truncated, e.g. a width of 80 gives 2768.
				sheet.setColumnWidth((short) (i - startX), (short) (int) (colList.get(i) * 34.6));
			}
		}
		//设置报表的每一行高
		for (int i = startY; i <= endY; i++) {
			// A sheet row is created for every report row in the block, even one with no cells, so
			// every row gets its height or zero-height flag.
			HSSFRow hssfRow0 = sheet.createRow(i - startY);
			if (rowList.get(i) <= 0) {
				hssfRow0.setZeroHeight(true);
			} else {
				// Heights are scaled and truncated, e.g. a height of 19 gives 288.
				hssfRow0.setHeight((short) (int) (rowList.get(i) * 15.207675329298683));
			}
		}

		HSSFRow hssfRow = null;
		// This one drawing patriarch holds every picture, shape group and textbox added to the
		// sheet below.
		HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
		// 只导出report在[startX, startY]~ [endX, endY]区域的内容，报表横向纵向超出excel范围，拆sheet导出
		Iterator cellIt = report.intersect(startX, startY, EXCELCOLS, EXCELROWS);
		// The loops below clip each element to the block, so an element that starts before startX
		// or startY covers only the part of its span inside this sheet.
		for (; cellIt.hasNext();) {
			CellElement ce = (CellElement) cellIt.next();
			CellGUIAttr cellAttr = ce.getCellGUIAttr();
			if (cellAttr == null) {
				// Elements without GUI attributes use the defaults; invisible elements are skipped
				// whole, leaving no value, style or merged region.
				cellAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}
			if (!cellAttr.isVisible()) {
				continue;
			}
			Style style = ce.getStyle();
			int column = ce.getColumn();
			int row = ce.getRow();
			int colSpan = ce.getColumnSpan();
			int rowSpan = ce.getRowSpan();
			// 占位列
			for (int i = Math.max(column, startX); i < Math.min(column + colSpan , startX + EXCELCOLS); i++) {
				// 占位行 
				for (int j = Math.max(row, startY); j < Math.min(row + rowSpan, startY + EXCELROWS); j++) {
					// The row made above for index j - startY is reused; creating it again would
					// remove it first.
					if ((hssfRow == null) || (hssfRow.getRowNum() != j - startY)) {
						hssfRow = sheet.getRow(j - startY);
						if (hssfRow == null) {
							hssfRow = sheet.createRow(j - startY);
						}
					}
					// Each covered row gets its report height again, the same value set when the
					// rows were created.
					hssfRow.setHeight((short) (int) (rowList.get(j) * 15.207675329298683));

					// Every covered position gets its own cell, and every one of them receives a
					// style below, not only the position holding the value.
					HSSFCell cell = hssfRow.createCell((short) (i - startX));
					//处理合并的单元格,给GUI上的合并单元格赋值并设置样式.
					if (i == Math.max(column, startX) && j == Math.max(row, startY)) {
						Object value = ce.getValue();
						// A null value is handled as an empty string and goes through the String
						// path.
						if (value == null) {
							value = "";
						}
						if (value instanceof Formula) {
							Formula formulaObj = (Formula) value;
							// A formula with a result and not marked for re-execution exports the
							// result as a plain value. Otherwise its content, without a leading
							// "=", is queued for the formula pass and nothing is written now; null
							// content writes nothing.
							if (!formulaObj.isReserveExecute() && formulaObj.getResult() != null) {
								value = formulaObj.getResult();
							} else {
								String formulaStr = ((Formula) value).getContent();
								if (formulaStr != null)
									if (formulaStr.startsWith("=")) {
										formulaStr = formulaStr.substring(1);
										cellWithFormula.add(cell);
										formula.add(formulaStr);
									} else {
										cellWithFormula.add(cell);
										formula.add(formulaStr);
									}
							}
						}
						// The format decides below whether text that parses as a number is stored
						// as a number.
						Format formatObj = ce.getStyle().getFormat();
						if (!(value instanceof Formula)) {
							// Numbers and Booleans keep their type in the cell; any number format
							// comes from the style set after the value.
							if (value instanceof Number) {
								cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
								cell.setCellValue(((Number) value).doubleValue());
							}else if (value instanceof Boolean) {
								cell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
								cell.setCellValue(((Boolean) value).booleanValue());
							} else if (value instanceof String || value instanceof Date) {
								// Strings and dates are formatted to text with the style's format
								// first, so a Date ends up as a text cell unless its text starts
								// with "=".
								String sb = PaintUtils.valueToText(value, style.getFormat());
								// Literal backslash-n pairs in the text become real line breaks
								// before the checks below.
								sb = replaceNewLineChar(sb);
								if (sb != null) {
									// Text starting with "=" is queued without the "=". Otherwise,
									// with a NumberFormat style, text that parses as a double,
									// e.g. "12.5", is stored as the number 12.5 and other text as
									// a string; empty text writes nothing.
									if (sb.startsWith("=")) {
										sb = sb.substring(1);
										cellWithFormula.add(cell);
										formula.add(sb);
									} else if (sb.length() > 0) {
										if(formatObj instanceof NumberFormat){
											try {
												cell.setCellValue(Double.parseDouble(sb));
												cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
											} catch (NumberFormatException e) {
												cell.setCellType(HSSFCell.CELL_TYPE_STRING);
												cell.setCellValue(sb);
											}
										}else{
											cell.setCellType(HSSFCell.CELL_TYPE_STRING);
											cell.setCellValue(sb);
										}
									}
								}
							} else if (value instanceof Painter || value instanceof Image) {
								if (value instanceof ChartPainter) {
									((ChartPainter) value).setModel(1); // 图表更好导出
								}
								// The picture is anchored from the element's first column and row
								// to the end of its span, with zero offsets inside the cells.
								HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) column, row, (short) (column + colSpan), row + rowSpan);
								if (value != null) {
									anchor.setAnchorType(2);
									// The image is one pixel larger each way than the range values
									// of the span, e.g. 140 by 20 gives a 141 by 21 image; it is
									// painted with the cell's style, encoded as PNG and attached
									// to the workbook.
									int colWidth = colList.getRangeValue(column, column + colSpan);
									int rowHeight = rowList.getRangeValue(row, row + rowSpan);
									BufferedImage bi = new BufferedImage((colWidth + 1), (rowHeight + 1), BufferedImage.TYPE_INT_ARGB);
									Graphics2D ig2 = bi.createGraphics();
									PaintUtils.paintContent(ig2, value, style, colWidth, rowHeight);
									bi.flush();
									ig2.dispose();

									patriarch.createPicture(anchor, loadPicture(bi, hssfWorkbook));
								}
							} else if (value != null) {
								String valueStr = value.toString();
								if (valueStr != null) {
									if (valueStr.startsWith("=")) {
										valueStr = valueStr.substring(1);
										cellWithFormula.add(cell);
										formula.add(valueStr);
									} else if (valueStr.length() > 0) {
										valueStr = replaceNewLineChar(valueStr);
										if(formatObj instanceof NumberFormat){
											try {
												cell.setCellValue(Double.parseDouble(valueStr));
												cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
											} catch (NumberFormatException e) {
												cell.setCellType(HSSFCell.CELL_TYPE_STRING);
												cell.setCellValue(valueStr);
											}
										}else{
											cell.setCellType(HSSFCell.CELL_TYPE_STRING);
											cell.setCellValue(valueStr);
										}
									}
								}
							}
						}
						// The value-holding cell takes the element's own style, turned into an
						// HSSFCellStyle once per distinct Style in this export.
						cell.setCellStyle(createHSSFCellStyle(hssfWorkbook, ce.getStyle()));
					} else {
						// Other covered positions take the style of the element the report returns
						// for that position.
						cell.setCellStyle(createHSSFCellStyle(hssfWorkbook, report.getCellElement(i, j).getStyle()));
					}
				}
			}
			// Merged regions are clipped to the sheet: the start is shifted by the origin and
			// floored at 0, the end capped at the last sheet row and column; e.g. report rows
			// 65530-65545 with startY 0 merge sheet rows 65530-65535.
			if (rowSpan > 1 || colSpan > 1) {

				sheet.addMergedRegion(new Region(Math.max(0, row - startY), (short)Math.max(0, column - startX), 
						Math.min(EXCELROWS - 1, row + rowSpan - 1 - startY), (short)Math.min(EXCELCOLS - 1, column + colSpan - 1 - startX)));
			}
		}

		// Floating elements are placed after all cells, and only those whose anchor cell lies in
		// this block, so one that starts in an earlier block is not drawn again here.
		Iterator floatIt = report.floatIterator();
		for (; floatIt.hasNext();) {
			FloatElement fe = (FloatElement) floatIt.next();
			if ((fe.getColumn() < startX) || (fe.getColumn() >= startX + EXCELCOLS) || (fe.getRow() < startY) || (fe.getRow() >= startY + EXCELROWS)) {
				continue;
			}
			// Index 0 is used as the anchor's end column and row, index 1 as the offsets inside
			// them.
			Point[] wh = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, fe);//浮动元素最后的列和行

			Object value = fe.getValue();
			int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
			x1 = fe.getLeftDistance();
			y1 = fe.getTopDistance();
			//计算浮动元素起始单元格
			int startCol = 0;
			int startRow = 0;
			// The left offset is moved into the cell it falls in: a negative offset adds widths
			// walking left and moves startCol back, and an offset wider than the current column
			// subtracts widths walking right; e.g. offset 150 over columns of width 100 leaves x1
			// = 50 and startCol = 1.
			for (int j = fe.getColumn(); x1 < 0 && j >= 0; j--) {
				x1 += colList.get(j);
				startCol--;
			}
			for (int j = fe.getColumn(); x1 > colList.get(j) && j <= endX; j++) {
				x1 -= colList.get(j);
				startCol++;
			}
			// The top offset is moved the same way using row heights.
			for (int j = fe.getRow(); y1 < 0 && j >= 0; j--) {
				y1 += rowList.get(j);
				startRow--;
			}
			for (int j = fe.getRow(); y1 > rowList.get(j) && j <= endY; j++) {
				y1 -= rowList.get(j);
				startRow++;
			}
			x2 = wh[1].x;
			y2 = wh[1].y;

			// The start column and row are shifted into sheet coordinates by the block origin and
			// the offsets found above.
			HSSFClientAnchor anchor = new HSSFClientAnchor(x1, y1, x2, y2, (short) (fe.getColumn() - startX + startCol), fe.getRow() - startY + startRow, (short) wh[0].x, wh[0].y);
			if (value instanceof ShapePainter) {
				ShapePainter sp = (ShapePainter) value;
				Style style = fe.getStyle();
				if (style == null) {
					style = Style.DEFAULT_STYLE;
				}
				HSSFShapeGroup group = patriarch.createGroup(anchor);
				// lineHeight is the anchor's height in points divided by the group's coordinate
				// height and is passed to EscherGraphics as its vertical scale.
				float lineHeight = anchor.getAnchorHeightInPoints(sheet) / Math.abs(group.getY2() - group.getY1());
				EscherGraphics escherGraphics = new EscherGraphics(group, hssfWorkbook, Color.black, lineHeight);
				EscherGraphics2d eg2d = new EscherGraphics2d(escherGraphics);
				eg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// Lines are drawn in the font's foreground colour across the whole group.
				if (sp instanceof LineShapePainter) {
					LineShapePainter lsp = (LineShapePainter) sp;
					eg2d.setPaint(style.getFRFont().getForeground());
					// A positive arrow runs from bottom-left to top-right, any other line from
					// top-left to bottom-right.
					if (lsp.isPositiveArrow()) {

						eg2d.drawLine(group.getX1(), group.getY2(), group.getX2(), group.getY1());
					} else {
						eg2d.drawLine(group.getX1(), group.getY1(), group.getX2(), group.getY2());
					}
				} else if (sp instanceof OvalShapePainter) {
					// Ovals are filled with the background paint first and then outlined in the
					// font's foreground colour, so the outline is drawn over the fill.
					applyBackgroundToGraphic2d(eg2d, style.getBackground());
					eg2d.fillOval(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
					eg2d.setPaint(style.getFRFont().getForeground());
					eg2d.drawOval(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
				} else {
					// Any other ShapePainter is drawn as a rectangle, filled and outlined in the
					// same order.
					applyBackgroundToGraphic2d(eg2d, style.getBackground());
					eg2d.fillRect(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
					eg2d.setPaint(style.getFRFont().getForeground());
					eg2d.drawRect(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
				}
				eg2d.dispose();
			} else if (value instanceof String) {
				String valueStr = (String) value;
				Style style = fe.getStyle();
				if (style == null) {
					style = Style.DEFAULT_STYLE;
				}
				HSSFTextbox textbox = patriarch.createTextbox(anchor);
				// The textbox fill comes only from a colour background; any other or missing
				// background gives white.
				Color bc = Color.white;
				Background background = style.getBackground();
				if (background != null && background instanceof ColorBackground) {
					bc = ((ColorBackground) background).getColor();
				}
				textbox.setFillColor(bc.getRed(), bc.getGreen(), bc.getBlue());
				HSSFRichTextString htrs = new HSSFRichTextString(valueStr);
				// The font comes from the shared font cache and is applied to the whole string.
				htrs.applyFont(createHSFFFont(hssfWorkbook, style.getFRFont()));
				textbox.setString(htrs);
			} else if (value instanceof Image){
				Image image = (Image) value;
				if (image != null) {
					// The Image is converted to a BufferedImage and attached as PNG under the same
					// anchor.
					anchor.setAnchorType(2);
					patriarch.createPicture(anchor, loadPicture(GraphHelper.createBufferedImageFromImage(image), hssfWorkbook));
				}
			} else if (value instanceof Chart){
				// A chart is painted at the floating element's own size plus one pixel each way,
				// not at the size of the anchored cells.
				if(value instanceof ChartPainter){
					((ChartPainter) value).setModel(1); // 图表更好导出
				}
				Painter painter = (Painter) value;
				if (painter != null) {
					anchor.setAnchorType(2);
					Dimension2D dimen = fe.getSize();
					BufferedImage bi = new BufferedImage((int) dimen.getWidth() + 1, (int) dimen.getHeight() + 1, BufferedImage.TYPE_INT_ARGB);
					Graphics2D ig2 = bi.createGraphics();
					painter.paint(ig2, dimen.getWidth(), dimen.getHeight(), fe.getStyle());
					bi.flush();
					ig2.dispose();

					patriarch.createPicture(anchor, loadPicture(bi, hssfWorkbook));
				}
			}
		}
	}

	/**
	 * 获取记法间最近值
	 * param hssfWorkbook 工作薄
	 * param color 颜色
	 */
	public short getNearestColor(HSSFWorkbook hssfWorkbook, Color color) {
		// A null colour is treated as white.
		if (color == null) {
			color = Color.WHITE;
		}
		HSSFPalette customPalette = hssfWorkbook.getCustomPalette();

		//查找完全相同的颜色，找不到时在自定义调色板中新增
		HSSFColor hssfColor = customPalette.findColor((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
		// Only an exact RGB match is reused, and only when its index is not above colorIndex;
		// otherwise the slot after colorIndex is overwritten with this colour and looked up again.
		// Starting from 8, the first new colour lands at 9, the next at 10, and the count starts
		// again with each export.
		if (hssfColor == null || hssfColor.getIndex() > colorIndex) {
			colorIndex++;
			customPalette.setColorAtIndex(colorIndex, (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
			hssfColor = customPalette.findColor((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
		}

		return hssfColor.getIndex();
	}

	private void applyReportHFHeader(ReportHF reportHF, HSSFHeader hssfHeader) {
		// Each of the three sections gets its own string built with the header's date, time, page
		// and page-count codes.
		hssfHeader.setLeft(createHFString(reportHF.getLeftList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
		hssfHeader.setCenter(createHFString(reportHF.getCenterList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
		hssfHeader.setRight(createHFString(reportHF.getRightList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
	}

	private void applyReportHFFooter(ReportHF reportHF, HSSFFooter hssfFooter) {
		// Same as the header, using the footer's codes.
		hssfFooter.setLeft(createHFString(reportHF.getLeftList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
		hssfFooter.setCenter(createHFString(reportHF.getCenterList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
		hssfFooter.setRight(createHFString(reportHF.getRightList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
	}

	private String createHFString(List hfList, String date, String time, String page, String numPages) {
		HFElement hfElement = null;
		StringBuffer sb = new StringBuffer();
		// Elements that are not TextHFElement instances add nothing. Each text element adds a font
		// code with its name and style, a size code and a space, then its content chosen by exact
		// class, so a new-line element adds only those codes and the space.
		for (int i = 0; i < hfList.size(); i++) {
			hfElement = (HFElement) hfList.get(i);
			if (hfElement instanceof TextHFElement) {
				FRFont ff = ((TextHFElement) hfElement).getFRFont();
				String fontStyle = "";
				// A style other than plain, bold, italic or bold italic leaves the style name
				// empty.
				if (ff.getStyle() == Font.PLAIN) {
					fontStyle = "Plain";
				} else if (ff.getStyle() == Font.BOLD) {
					fontStyle = "Bold";
				} else if (ff.getStyle() == Font.ITALIC) {
					fontStyle = "Italic";
				} else if (ff.getStyle() == (Font.ITALIC + Font.BOLD)) {
					fontStyle = "Bold Italic";
				}
				sb.append(HSSFHeader.font(ff.getName(), fontStyle));
				sb.append(HSSFHeader.fontSize((short) ff.getSize()));
				sb.append(" ");
				if (hfElement.getClass().equals(TextHFElement.class)) {
					sb.append(((TextHFElement) hfElement).getText());
				} else if (hfElement.getClass().equals(DateHFElement.class)) {
					sb.append(date);
				} else if (hfElement.getClass().equals(TimeHFElement.class)) {
					sb.append(time);
				} else if (hfElement.getClass().equals(PageNumberHFElement.class)) {
					sb.append(page);
				} else if (hfElement.getClass().equals(NumberOfPageHFElement.class)) {
					sb.append(numPages);
				} else if (hfElement.getClass().equals(NewLineHFElement.class)) {
					//换行元素不输出内容
				}
			}
		}
		return sb.toString();
	}

	private HSSFCellStyle createHSSFCellStyle(HSSFWorkbook hssfWorkbook, Style style) {
		HSSFCellStyle cs = null;
		// A null style shares one default HSSFCellStyle built from Style.DEFAULT_STYLE, created on
		// first use in each export.
		if (style == null) {
			if (defaultHSSFCellStyle == null) {
				defaultHSSFCellStyle = hssfWorkbook.createCellStyle();
				executeHSSFCellStyle(hssfWorkbook, defaultHSSFCellStyle, Style.DEFAULT_STYLE);
			}
			cs = defaultHSSFCellStyle;
		} else {
			Object styleKey = null;
			// Keys are compared with equals one by one, so a hit does not depend on hashCode and
			// costs one comparison per cached style; on a miss a new style is built and cached
			// under this Style.
			for (Enumeration e = hssfCellStyleHash.keys(); e.hasMoreElements();) {
				styleKey = e.nextElement();
				if (style.equals(styleKey)) {
					cs = (HSSFCellStyle) hssfCellStyleHash.get(styleKey);
					break;
				}
			}
			if (cs == null) {
				cs = hssfWorkbook.createCellStyle();
				executeHSSFCellStyle(hssfWorkbook, cs, style);
				hssfCellStyleHash.put(style, cs);
			}
		}
		return cs;
	}

	private void executeHSSFCellStyle(HSSFWorkbook hssfWorkbook, HSSFCellStyle cs, Style style) {
		// Only DecimalFormat and SimpleDateFormat patterns become Excel data formats, registered
		// through the shared helper; other formats keep the default.
		Format format = style.getFormat();
		if (format != null) {
			if (format instanceof DecimalFormat) {
				String formatStr = ((DecimalFormat) format).toPattern();
				cs.setDataFormat(getHSSFDataFormat(hssfWorkbook).getFormat(formatStr));
			} else if (format instanceof SimpleDateFormat) {
				String formatStr = ((SimpleDateFormat) format).toPattern();
				cs.setDataFormat(getHSSFDataFormat(hssfWorkbook).getFormat(formatStr));
			}
		}

		// A null font leaves the style's default font.
		HSSFFont hssfFont = createHSFFFont(hssfWorkbook, style.getFRFont());
		if (hssfFont != null) {
			cs.setFont(hssfFont);
		}

		// Each border side gets its own mapped line style and its own palette colour.
		cs.setBorderTop(getMapHSSFBorder(style.getBorderTop()));
		cs.setTopBorderColor(getNearestColor(hssfWorkbook, style.getBorderTopColor()));
		cs.setBorderLeft(getMapHSSFBorder(style.getBorderLeft()));
		cs.setLeftBorderColor(getNearestColor(hssfWorkbook, style.getBorderLeftColor()));
		cs.setBorderBottom(getMapHSSFBorder(style.getBorderBottom()));
		cs.setBottomBorderColor(getNearestColor(hssfWorkbook, style.getBorderBottomColor()));
		cs.setBorderRight(getMapHSSFBorder(style.getBorderRight()));
		cs.setRightBorderColor(getNearestColor(hssfWorkbook, style.getBorderRightColor()));

		// Wrapping is on only when the text style is 0; the rotation is passed through unchanged.
		cs.setWrapText(style.getTextStyle() == 0);
		cs.setRotation((short) style.getRotation());

		// Horizontal values 2, 0 and 4 map to left, centre and right; 6 and any other value keep
		// the default alignment.
		if (style.getHorizontalAlignment() == 2) {
			cs.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		} else if (style.getHorizontalAlignment() == 0) {
			cs.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		} else if (style.getHorizontalAlignment() == 4) {
			cs.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		} else if (style.getHorizontalAlignment() == 6) {
			//不设置水平对齐
		}

		// Vertical values 1, 0 and 3 map to top, centre and bottom; any other value keeps the
		// default.
		if (style.getVerticalAlignment() == 1) {
			cs.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		} else if (style.getVerticalAlignment() == 0) {
			cs.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		} else if (style.getVerticalAlignment() == 3) {
			cs.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
		} else if (style.getVerticalAlignment() == 6) {
			//不设置垂直对齐
		}

		Background background = style.getBackground();
		if (background != null) {
			// A colour background fills solid with foreground and background set to the same
			// palette colour; a pattern background uses fill pattern 16 with its own two colours.
			// Other backgrounds add no fill.
			if (background instanceof ColorBackground) {
				ColorBackground colorBackground = (ColorBackground) background;
				cs.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				cs.setFillForegroundColor(getNearestColor(hssfWorkbook, colorBackground.getColor()));
				cs.setFillBackgroundColor(getNearestColor(hssfWorkbook, colorBackground.getColor()));
			} else if (background instanceof PatternBackground) {
				PatternBackground patternBackground = (PatternBackground) background;
				cs.setFillPattern((short) 16);
				cs.setFillBackgroundColor(getNearestColor(hssfWorkbook, patternBackground.getBackground()));
				cs.setFillForegroundColor(getNearestColor(hssfWorkbook, patternBackground.getForeground()));
			}
		}
	}

	private HSSFFont createHSFFFont(HSSFWorkbook hssfWorkbook, Font font) {
		if (font == null) {
			return null;
		}
		HSSFFont hssfFont = null;
		Object fontKey = null;
		// Fonts are found with the same equals scan as the style cache.
		for (Enumeration e = hssfFontHash.keys(); e.hasMoreElements();) {
			fontKey = e.nextElement();
			if (font.equals(fontKey)) {
				hssfFont = (HSSFFont) hssfFontHash.get(fontKey);
				break;
			}
		}
		// On a miss a new HSSFFont is cached; either way its attributes are written again, and its
		// height is size * 20 * 3 / 4, e.g. size 12 gives 180.
		if (hssfFont == null) {
			hssfFont = hssfWorkbook.createFont();
			hssfFontHash.put(font, hssfFont);
		}
		//字号乘以3/4后以1/20点为单位设置
		hssfFont.setFontHeight((short) (font.getSize() * 20 * 3 / 4));
		hssfFont.setFontName(font.getName());
		if (font.isBold()) {
			hssfFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		} else {
			hssfFont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		}
		if (font.isItalic()) {
			hssfFont.setItalic(true);
		} else {
			hssfFont.setItalic(false);
		}
		// Colour, strikeout and underline come only from an FRFont; strikeout is switched on here
		// but never switched off.
		if (font instanceof FRFont) {
			FRFont frFont = (FRFont) font;
			hssfFont.setColor(getNearestColor(hssfWorkbook, frFont.getForeground()));
			if (frFont.isStrikethrough()) {
				hssfFont.setStrikeout(true);
			}
			// An underline size other than 0, 1 or 2 leaves the underline unchanged.
			int lineStyle = GraphHelper.getLineStyleSize(frFont.getUnderline());
			if (lineStyle == 0) {
				hssfFont.setUnderline(HSSFFont.U_NONE);
			} else if (lineStyle == 1) {
				hssfFont.setUnderline(HSSFFont.U_SINGLE);
			} else if (lineStyle == 2) {
				hssfFont.setUnderline(HSSFFont.U_DOUBLE);
			}
		}

		return hssfFont;
	}

	private HSSFDataFormat getHSSFDataFormat(HSSFWorkbook hssfWorkbook) {
		// The helper is created once per export and reused by every style; exportReport sets it
		// back to null.
		if (format == null) {
			format = hssfWorkbook.createDataFormat();
		}
		return format;
	}

	private short getMapHSSFBorder(int frBorder) {
		// Border codes 1 to 13 pass through unchanged; any other value, including 0 and negatives,
		// becomes 0.
		if (frBorder == 1) {
			return 1;
		} else if (frBorder == 2) {
			return 2;
		} else if (frBorder == 3) {
			return 3;
		} else if (frBorder == 4) {
			return 4;
		} else if (frBorder == 5) {
			return 5;
		} else if (frBorder == 6) {
			return 6;
		} else if (frBorder == 7) {
			return 7;
		} else if (frBorder == 8) {
			return 8;
		} else if (frBorder == 9) {
			return 9;
		} else if (frBorder == 10) {
			return 10;
		} else if (frBorder == 11) {
			return 11;
		} else if (frBorder == 12) {
			return 12;
		} else if (frBorder == 13) {
			return 13;
		} else {
			return 0;
		}
	}

	private void applyBackgroundToGraphic2d(EscherGraphics2d eg2d, Background back) {
		// A missing background gives a null paint, a colour background its colour, and any other
		// background white.
		if (back == null) {
			eg2d.setPaint(null);
		} else if (back instanceof ColorBackground) {
			eg2d.setPaint(((ColorBackground) back).getColor());
		} else {
			eg2d.setPaint(Color.white);
		}
	}

	private int loadPicture(BufferedImage image, HSSFWorkbook hwb) throws IOException {
		ByteArrayOutputStream pictureout = null;
		try {
			// The image is encoded as PNG in memory and added to the workbook; the returned
			// picture index is what createPicture takes. The buffer is closed even when encoding
			// fails.
			pictureout = new ByteArrayOutputStream();
			BaseUtils.writeImage(image, "png", pictureout);
			return hwb.addPicture(pictureout.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG);
		} finally {
			if(pictureout != null){
				pictureout.flush();
				pictureout.close();
			}
		}
	}
	
	private String replaceNewLineChar(String text) {
		if (text != null && text.length() > 0) {
			// The pattern matches a backslash followed by n, so those two characters become one
			// line-break character; null and empty text are returned unchanged.
			return text.replaceAll("\\\\n","\n");
		}
		return text;
	}
	
}
