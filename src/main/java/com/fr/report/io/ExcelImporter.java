/*
 * Reads an Excel workbook from the importer's input stream through Apache POI and builds a report
 * WorkBook with one WorkSheet per Excel sheet, each added under the sheet's own name. For each
 * sheet it copies the print setup and page margins, then walks every present row and cell. It sets
 * row heights and column widths and turns each cell value into a string, Double, Boolean, Formula
 * or empty string, stored as a CellElement that spans its merged region. isHiddenMergedCell and
 * getMergetColumnRow decide which cells appear and how far they span, and createStyle maps the POI
 * style, font, colors, alignment and borders into a report Style.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseCoreUtils;
import com.fr.report.CellElement;
import com.fr.report.Margin;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TextFormat;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Locale;

/**
 * Excel importer, which is responsible for converting MS Excel files to FR WorkBook object.
 *
 */

public class ExcelImporter extends AbstractImporter {
    

    /**
     * Create an excel importer associate with specified input file.
     */
    public ExcelImporter(File file) throws FileNotFoundException {
        // The file is opened here, so a missing file fails in the constructor with
        // FileNotFoundException rather than when the workbook is generated.
        this(new FileInputStream(file));
    }

    /**
     * Create an excel importer associate with specified input stream.
     */
    public ExcelImporter(InputStream is) {
        super(is);
    }

    /**
     * The returned Report is the full WorkBook, holding every sheet.
     */
    public Report generateReport() throws Exception {
        return this.generateWorkBook();
    }

    /**
     * Create a WorkBook object according to the ExcelImporter object.
     */
    public WorkBook generateWorkBook() throws Exception {
        // The input stream is read into a POI file system here and closed at the end of this
        // method, so each call needs a fresh stream, which generateWorkBook(File) supplies.
        POIFSFileSystem fs = new POIFSFileSystem(getInputStream());
        
        // create workbook object
        HSSFWorkbook wb = new HSSFWorkbook(fs);
        
        WorkBook workBook = new WorkBook();
        
        // create every worksheet
        int sheetNumbers = wb.getNumberOfSheets();
        
        // Sheets are visited by index, so the report keeps the Excel sheet order.
        for (int k = 0; k < sheetNumbers; k++) {
            HSSFSheet sheet = wb.getSheetAt(k);

            WorkSheet ws = new WorkSheet();
            // The sheet is registered before it is filled; the cells added below go straight into
            // this WorkSheet.
            workBook.addReport(wb.getSheetName(k), ws);
            
            // page setup
            ReportSettings ps = ws.getReportSettings();            
            HSSFPrintSetup ps1 = sheet.getPrintSetup();
            
            //header,footer
            ps.setHeaderHeight(ps1.getHeaderMargin());
            ps.setFooterHeight(ps1.getFooterMargin());
            
            //oriantation
            //page order
            if (ps1.getLandscape()) {
                // Landscape maps to orientation 1 and portrait to 0.
                ps.setOrientation(1);
            } else {
                ps.setOrientation(0);
            }
            if (ps1.getLeftToRight()) {
                // Left-to-right page order maps to 1 and any other order to 0.
                ps.setPageOrder(1);
            } else {
                ps.setPageOrder(0);
            }           
            
            
            //page margin
            Margin margin = ps.getMargin();
            
            // Margins are copied as POI reports them, with no unit conversion.
            margin.setTop(sheet.getMargin(HSSFSheet.TopMargin));
            margin.setLeft(sheet.getMargin(HSSFSheet.LeftMargin));
            margin.setBottom(sheet.getMargin(HSSFSheet.BottomMargin));
            margin.setRight(sheet.getMargin(HSSFSheet.RightMargin));
            
            // every row
            int rows = sheet.getLastRowNum();            

            // Every index from the first to the last row is visited; getRow returns null for rows
            // that hold no data, and those rows keep the sheet's default height.
            for (int i = sheet.getFirstRowNum(); i <= rows; i++) {
                HSSFRow row = sheet.getRow(i);
                // The Excel row height is divided by the constant and truncated, for example 300 /
                // 15.2077 is about 19.73, giving 19.
                if (row != null) {                    
                    // convert Excel row height to report units
                    ws.setRowHeight(i, (int) (row.getHeight() / 15.207675329298683));

                    // Math.max guards against a negative first cell index on rows without cells,
                    // and the loop runs up to and including getLastCellNum. Column widths are set
                    // inside this loop, so a column gets a width only if some row's cell range
                    // reaches it, and it is rewritten for each such row.
                    for (int j = Math.max(0, row.getFirstCellNum()); j <= row.getLastCellNum(); j++) {
                        // convert Excel column width to report units, skipping the value 8
                        if (sheet.getColumnWidth((short) j) != 8) {
                            // The width is divided and truncated, for example 2048 / 34.6 is about
                            // 59.19, giving 59; a stored width of exactly 8 leaves the column at
                            // its default.
                            ws.setColumnWidth(j, (int) (sheet.getColumnWidth((short) j) / 34.6));
                        }

                        // Positions inside the row's range can have no cell; those produce no
                        // element.
                        HSSFCell cell = row.getCell((short) j);
                        
                        // Only standalone cells and the top-left master cell of a merged area
                        // become elements; the covered cells are dropped so the master's span
                        // covers them.
                        if (cell != null && !isHiddenMergedCell(sheet, j, i)) {
                            // indicates a cell, which is a part of a merged cell, isn't shown
                            // If this cell is the master cell of a merged area then return the merged cols/rows
                            int[] columnRows = getMergetColumnRow(sheet, j, i);
                            // The columns and rows this cell actually span
                            int columns = 1;
                            int rowss = 1;
                            // A null result means the cell lies in no merged region, so it keeps a
                            // 1 by 1 span.
                            if (columnRows != null) {
                                columns = columnRows[0];
                                rowss = columnRows[1];
                            }
                            Object obj = null;
                            
                            // The cell types are tested in turn; a type that matches none of them
                            // leaves obj null.
                            if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
                                obj = cell.getStringCellValue();
                            } else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {                
                                obj = new Double(cell.getNumericCellValue());                                                    
                            } else if (cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
                                obj = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
                            } else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
                                String formula = cell.getCellFormula();

                                // Formulas ending with this marker are not converted: a message is
                                // printed naming the sheet, the column letters from
                                // convertIntToABC(j + 1) and the 1-based row.
                                if (formula.endsWith("EXP PTG")) {
                                    System.err.println(Inter.getLocText("Import-Unconverted_Formula") + ": " + wb.getSheetName(k) + "!" + BaseCoreUtils.convertIntToABC(j + 1) + (i + 1));
                                    // The cell shows the localized message text instead of a
                                    // formula.
                                    obj = Inter.getLocText("Import-Unconverted_Formula");                                                             
                                } else {                                                                   
                                	// quote sheet names in sheet references
                                	for (int m = 0; m < sheetNumbers; m++) {
                                	    String sheetName = wb.getSheetName(m);
                                	    // Each sheet name followed by "!" is wrapped in single
                                	    // quotes, so a reference such as Data!A1 becomes
                                	    // 'Data'!A1.
                                	    formula = Utils.replaceAllString(formula, new StringBuffer().append(sheetName).append("!").toString(), new StringBuffer().append("'").append(sheetName).append("'!").toString());
                                	}
                                    obj = new Formula(formula);                                                                                                                  
                                }
                            } else if (cell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
                                // The error code is stored as its decimal string.
                                obj = cell.getErrorCellValue() + "";      
                            } else if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK) {
                                // Blank cells still become elements so that their formatting, such
                                // as borders or fill, is kept.
                                obj = "";      
                            }

                            CellElement cellElement = new CellElement(j, i, columns, rowss, obj);
                            // The element must be added to the sheet at column j and row i with
                            // the span computed above before its style is set.
                            ws.addCellElement(cellElement, false);
                            
                            // Each cell builds its own Style from its POI style; nothing is cached
                            // between cells.
                            cellElement.setStyle(createStyle(wb, cell));
                        }
                    }
                }
             }
        }
        
        // The stream is closed only after all sheets are converted; if an exception is thrown
        // earlier, it is left open.
        getInputStream().close();
        
        return workBook;
    }

    /**
     * Whether the cell lies inside a merged region without being its master cell.
     */
    private boolean isHiddenMergedCell(HSSFSheet sheet, int column, int row) {
        // Merged regions are scanned in order, and the first one that contains the cell decides
        // the result. For a region spanning columns 1 to 3 and rows 1 to 2, cell (1,1) returns
        // false as the master and cell (2,1) returns true.
        for (int mnit = 0; mnit < sheet.getNumMergedRegions(); mnit++) {
            Region region = sheet.getMergedRegionAt(mnit);
            if (region.getColumnFrom() <= column
                    && region.getColumnTo() >= column) {
                if (region.getRowFrom() <= row && region.getRowTo() >= row) {
                    if (region.getColumnFrom() == column && region.getRowFrom() == row) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            
        }
        
        // A cell outside every merged region is visible.
        return false;
    }

    /**
     * Return the column span and row span of the master merged cell.
     */
    private int[] getMergetColumnRow(HSSFSheet sheet, int column, int row) {
        // This method is only called for visible cells, so a containing region means the cell is
        // that region's master. For columns 1 to 3 and rows 1 to 2, it returns {3, 2}.
        int[] columnRow = null;

        for (int mnit = 0; mnit < sheet.getNumMergedRegions(); mnit++) {
            Region region = sheet.getMergedRegionAt(mnit);
            if (region.getColumnFrom() <= column && region.getColumnTo() >= column) {
                if (region.getRowFrom() <= row && region.getRowTo() >= row) {
                    columnRow = new int[2];
                    columnRow[0] = region.getColumnTo() - region.getColumnFrom() + 1;
                    columnRow[1] = region.getRowTo() - region.getRowFrom() + 1;

                    // Only the first matching region counts, the same rule used by
                    // isHiddenMergedCell.
                    break;
                }
            }
        }
        
        // Returns null when the cell is in no merged region.
        return columnRow;
    }

    /**
     * Create the report style of an Excel cell.
     */
    private Style createStyle(HSSFWorkbook wb, HSSFCell cell) {
        // Starts from the shared default style; each derive call returns a Style that is
        // reassigned to style, so every property below is layered on in turn.
        Style style = Style.DEFAULT_STYLE;
        
        HSSFCellStyle xlsStyle = cell.getCellStyle();
        /*
         * get data format pattern, convert Excel pattern to Java pattern
         * transform errors may happen in some special situations
         * errors will be shown but don't stop transforming
         */
        try {         
            short identifier = xlsStyle.getDataFormat();
            // A data format object is created only to look up the pattern string for the cell's
            // format index.
            HSSFDataFormat dataFormat = wb.createDataFormat();
            String formatString = dataFormat.getFormat(identifier);

            Format format = null;

            if (formatString != null) {
                // some special case inlude @ ,general
                if (formatString.equals("@"))//"@" means text format in excel
                {
                    // The Excel "@" pattern becomes the report's text format.
                    format = TextFormat.getInstance();
                }                 
                else if (formatString.toUpperCase().equals("GENERAL")) {
                    // "General", in any letter case, leaves the format null, meaning no number
                    // formatting.
                    format = null;//that is general format
                }                                                 
                else {
                    // Excel padding markers are stripped so that DecimalFormat can parse what
                    // remains.
                    formatString = formatString.trim();
                
                    if (formatString.endsWith("_")) {
                        // A trailing "_" is dropped, for example "0.00_" becomes "0.00".
                        formatString = formatString.substring(0, formatString.length() - 1);
                    } else {
                        int pos = -1;
                        if ((pos = formatString.indexOf("_);")) != -1) {
                            // Everything from "_);" onward is cut, for example "#,##0_);(#,##0)"
                            // becomes "#,##0".
                            formatString = formatString.substring(0, pos);
                        }
                        
                        if (formatString.startsWith("_(*")) {
                            // A leading "_(*" is removed, which is three characters.
                            formatString = formatString.substring(3);
                        }
                    }

                    // reduce these patterns to plain Java patterns
                    if (formatString.indexOf("#,##0_") != -1) {
                        // Any pattern containing "#,##0_" collapses to "#,##0"; the check below
                        // runs later, so "#,##0.00" wins when both match.
                        formatString = "#,##0";
                    }

                    if (formatString.indexOf("#,##0.00") != -1) {
                        formatString = "#,##0.00";
                    }

                    int indexOfPlus = -1;
                    if ((indexOfPlus = formatString.indexOf("+")) != -1) {
                        // Only the first "+" is removed, for example "+0.00" becomes "0.00".
                        formatString = formatString.substring(0, indexOfPlus) + formatString.substring(indexOfPlus + 1);
                    }
                
                    DecimalFormat df = new DecimalFormat();
                    // applyPattern throws IllegalArgumentException for patterns DecimalFormat
                    // cannot parse; the catch below reports it and the style keeps no number
                    // format.
                    df.applyPattern(formatString);
                    format = df;
                }
                
                // This runs for every non-null pattern, so "General" explicitly sets a null
                // format.
                style = style.deriveFormat(format);
            }         
        } catch (Exception e1) {
            // A format failure is printed but does not stop conversion; font, colors, alignment
            // and borders are still applied.
            System.err.println("Excel format pattern not supported by java: ");
            e1.printStackTrace();
        }
        
        HSSFFont xlsFont = wb.getFontAt(xlsStyle.getFontIndex());
        int font_stype = Font.PLAIN;

        //bold?
        if (xlsFont.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
            // Font.PLAIN is 0, BOLD is 1 and ITALIC is 2, so adding them gives bold italic as 3,
            // that is BOLD | ITALIC.
            font_stype++;
        }
        
        //italic?
        if (xlsFont.getItalic()) {
            font_stype += 2;
        }
        
        //font
        int size = xlsFont.getFontHeightInPoints() * 4 / 3 ;
        // The point size is scaled by 4/3 with integer division, for example 11 pt gives 44 / 3 =
        // 14.
        FRFont font = FRFont.getInstance(xlsFont.getFontName(), font_stype, size);

        // in the Chinese locale, fall back to a font that can display Chinese
        if (FRContext.getLocale().equals(Locale.CHINA) && !font.canDisplay('宋')) {
            // Only the family is replaced; the computed style bits and size are kept.
            font = FRFont.getInstance("宋体", font_stype, size);
        }

        //font color

        Color color = createColor(wb, xlsFont.getColor());
        // A null color, which means an automatic or unknown palette entry, keeps the font's
        // default foreground.
        if (color != null) {
            font = font.applyForeground(color);
        }

        //delete line
        if (xlsFont.getStrikeout()) {
            font = font.applyStrikethrough(true);;
        }
       
        //underline
        if (xlsFont.getUnderline() == org.apache.poi.hssf.usermodel.HSSFFont.U_NONE) {
            // Excel underline codes map to 0 for none, 1 for single and single accounting, and 6
            // for double and double accounting; any other code leaves the font's underline
            // unchanged.
            font = font.applyUnderline(0);
        } else if ((xlsFont.getUnderline() == org.apache.poi.hssf.usermodel.HSSFFont.U_SINGLE) || (xlsFont.getUnderline() == org.apache.poi.hssf.usermodel.HSSFFont.U_SINGLE_ACCOUNTING)) {
            font = font.applyUnderline(1);
        } else if ((xlsFont.getUnderline() == org.apache.poi.hssf.usermodel.HSSFFont.U_DOUBLE) || (xlsFont.getUnderline() == org.apache.poi.hssf.usermodel.HSSFFont.U_DOUBLE_ACCOUNTING)) {
            font = font.applyUnderline(6);
        }
      
        style = style.deriveFRFont(font);    

        //cell background color  
        Color c = createColor(wb, xlsStyle.getFillForegroundColor());    
        if (c != null) {
            // The fill foreground color becomes the cell background; the fill pattern is not
            // consulted.
            style = style.deriveBackground(ColorBackground.getInstance(c));
        }

        //horiziontal alignment
        
        if (xlsStyle.getAlignment() == HSSFCellStyle.ALIGN_CENTER) {
            // Center maps to 0, right to 4, and every other alignment, including left and general,
            // to 2.
            style = style.deriveHorizontalAlignment(0);
        } else if (xlsStyle.getAlignment() == HSSFCellStyle.ALIGN_RIGHT) {
            style = style.deriveHorizontalAlignment(4);
        } else {
            style = style.deriveHorizontalAlignment(2);
        }
       
        //vertical alignment
        if (xlsStyle.getVerticalAlignment() == HSSFCellStyle.VERTICAL_TOP) {
            // Top maps to 1, bottom to 3, and any other vertical alignment to 0.
            style = style.deriveVerticalAlignment(1);
        } else if (xlsStyle.getVerticalAlignment() == HSSFCellStyle.VERTICAL_BOTTOM) {
            style = style.deriveVerticalAlignment(3);
        } else {
            style = style.deriveVerticalAlignment(0);
        }

        //whether text is wrapped
        if (xlsStyle.getWrapText()) {
            // Wrapped text maps to text style 0 and single-line text to 1.
            style = style.deriveTextStyle(0);//re-line
        } else {
            style = style.deriveTextStyle(1);//one-line
        }
        
        //text rotation
        style = style.deriveRotation(xlsStyle.getRotation());
        
        //border type and color
        Color topBdrColor = createColor(wb, xlsStyle.getTopBorderColor());
        Color leftBdrColor = createColor(wb, xlsStyle.getLeftBorderColor());
        Color bottomBdrColor = createColor(wb, xlsStyle.getBottomBorderColor());
        Color rightBdrColor = createColor(wb, xlsStyle.getRightBorderColor());
     
        // Each border style code goes through getBorderStyle, and where the Excel border color is
        // automatic or unknown, the current style's border color for that side is kept.
        style = style.deriveBorder(getBorderStyle(xlsStyle.getBorderTop()),
                topBdrColor != null ? topBdrColor : style.getBorderTopColor(),
                getBorderStyle(xlsStyle.getBorderBottom()),
                bottomBdrColor != null ? bottomBdrColor : style.getBorderBottomColor(),
                getBorderStyle(xlsStyle.getBorderLeft()),
                leftBdrColor != null ? leftBdrColor : style.getBorderLeftColor(),
                getBorderStyle(xlsStyle.getBorderRight()),
                rightBdrColor != null ? rightBdrColor : style.getBorderRightColor());

        return style;
    }
    
    /**
         * help method for create one color using the color index in xls
         */
        private Color createColor(HSSFWorkbook workBook, short colorIdx)
        {
        HSSFColor hColor = null;
    
        // The color index is resolved against the workbook's custom palette, so colors redefined
        // in the file are honored.
        hColor = workBook.getCustomPalette().getColor(colorIdx);
    
        if (hColor == null)
        return null;
    
        if (hColor instanceof HSSFColor.AUTOMATIC) 
        {
                // Automatic colors return null so callers keep their own defaults.
                return null;
        } 
    
        
        short[] c = hColor.getTriplet();
                // The triplet holds red, green and blue values, each from 0 to 255.
                return new Color(c[0], c[1], c[2]);
        }

    /**
     * Return the border style. Excel border codes 1 to 13 are kept as they are,
     * any other code means no border.
     */
    private int getBorderStyle(short style) {
        // Codes 1 to 13 are returned unchanged; any other code, including 0, becomes 0.
        switch (style) {
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        case 5:
            return 5;
        case 6:
            return 6;
        case 7:
            return 7;
        case 8:
            return 8;
        case 9:
            return 9;
        case 10:
            return 10;
        case 11:
            return 11;
        case 12:
            return 12;
        case 13:
            return 13;
        default:
            return 0;
        }
    }

    /**
     * Create a WorkBook object according to the ExcelImporter object. It also
     * associate the ExcelImporter with the input file in the mean time.
     */
    public WorkBook generateWorkBook(File file) throws Exception {
        // The previous stream is replaced rather than closed, and the new one is closed at the end
        // of generateWorkBook.
        setInputStream(new FileInputStream(file));

        return generateWorkBook();
    }
}
