/*
 * Converts report pages into an RTF document with iText's RtfWriter2. Each page becomes a document
 * page with its own size and margins, holding one table whose grid matches the page's column
 * widths and row heights. Cells become RtfCells holding either text or a PNG image. A border on
 * one cell is also pushed onto the neighboring cell, and zero-width columns and zero-height rows
 * are removed only after all cells are placed. Pixel sizes, font sizes and image sizes are all
 * multiplied by 0.75.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.UploadedImage;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * 把FR的模板数据导入到word文档
 * 使用rtf格式
 */
public class WordExporter extends AbstractExporter {

    public WordExporter() {
        super();
    }

    public WordExporter(OutputStream out) throws IOException {
        super(out);
    }

    public WordExporter(File file) throws IOException {
        this(new FileOutputStream(file));
    }

    public WordExporter(String outputFile) throws IOException {
        this(new File(outputFile));
    }

    public void exportReport(Report report) throws Exception {
        // Pages come straight from the report without executing it first.
        exportReport(report.generateReportPageIterator());
    }

    public void exportReport(Iterator iterator) throws Exception {
        Document document = new Document();
        // Binding the writer to the document must happen before open().
        RtfWriter2.getInstance(document, getOutputStream());
        document.open();
        // Scale applied to every page measure: an 800-pixel-wide page becomes 600 wide.
        float coe = 0.75F;

        while (iterator.hasNext()) {
            ReportPage rpg = (ReportPage) iterator.next();
            if (rpg != null) {
                float pageWidth = rpg.getPaperWidth() * coe;
                float pageHeight = rpg.getPaperHeight() * coe;

                document.setPageSize(new Rectangle(pageWidth, pageHeight));
                document.setMargins(rpg.getMarginLeft() * coe, rpg.getMarginRight() * coe,
                        rpg.getMarginTop() * coe, rpg.getMarginBottom() * coe);
                Report report = rpg.toReport();
                if (report != null) {

                    // The grid size comes from the page arrays, and cells are placed by absolute
                    // row and column in that grid.
                    int cols = rpg.getColumnWidthArray().length;
                    int rows = rpg.getRowHeightArray().length;
                    Table table = new Table(cols, rows);
                    table.setBorder(0);
                    Background background = rpg.getBackground();
                    Color bg = Color.white;
                    // Only a color background is carried over; any other kind leaves white, which
                    // the default cell then uses for its fill and border lines.
                    if (background != null && background instanceof ColorBackground) {
                        bg = ((ColorBackground) background).getColor();
                        table.setBackgroundColor(bg);
                    }
                    table.setAlignment(4);
                    // Auto-fill puts this default cell into every empty position, so gaps show
                    // background-colored lines instead of a visible grid.
                    table.setDefaultCell(createDefaultCell(bg, Style.DEFAULT_STYLE));
                    table.setAutoFillEmptyCells(true);
                    table.setPadding(0.0F);
                    table.setSpacing(0.0F);

                    //设置列宽
                    int[] intArray = rpg.getColumnWidthArray();
                    float[] floatArray = new float[cols];
                    float sumWidth = 0.0F;
                    for (int i = 0; i < cols; i++) {

                        floatArray[i] = intArray[i] * coe;
                        sumWidth += floatArray[i];
                    }
                    float pw = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
                    // Table width is a percentage of the printable width: columns totaling 400
                    // pixels scale to 300, and on a 595-wide page with 50-point margins 300 / 495
                    // * 100 gives about 60.6.
                    table.setWidth(sumWidth / pw * 100.0F);
                    table.setWidths(floatArray);
                    Iterator cellIterator = report.cellIterator();
                    // These lists give the pixel size of a span, used to size drawn images in
                    // createCellFromCellElement.
                    DynamicValueList widthList = ReportHelper.getColumnWidthList(report);
                    DynamicValueList heightList = ReportHelper.getRowHeightList(report);
                    while (cellIterator.hasNext()) {
                        CellElement ce = (CellElement) cellIterator.next();
                        int row = ce.getRow();
                        int col = ce.getColumn();
                        // Cells in a zero-width column or zero-height row get no cell, because
                        // those columns and rows are deleted below.
                        Cell cell = (rpg.toReport().getColumnWidth(col) == 0 || rpg.toReport().getRowHeight(row) == 0)
                                ? null : createCellFromCellElement(ce, widthList, heightList);
                        if (cell != null && !(rpg.toReport().getColumnWidth(col) == 0) && !(rpg.toReport().getRowHeight(row) == 0)) {
                            table.addCell(cell, row, col);
                        }
                        // A bottom or right border is also drawn as the top or left border of the
                        // neighbor, so the line survives regardless of which cell RTF paints. It
                        // applies only if that position holds an RtfCell at this moment, and it
                        // replaces that cell's whole border group with one built from the default
                        // style plus the one side.
                        Style wrapper = ce.getStyle();

                        if (wrapper != null) {
                            if (wrapper.getBorderBottom() != 0) {//如果下一个单元格存在，则设置其上边框
                                if (row + 1 < rows) {
                                    Object obj = table.getElement(row + 1, col);
                                    if (obj instanceof RtfCell) {
                                        applyStyleToRtfCell((RtfCell) obj, Style.DEFAULT_STYLE.deriveBorderTop(wrapper.getBorderBottom(), wrapper.getBorderBottomColor()));
                                    }
                                }
                            }
                            if (wrapper.getBorderRight() != 0) {//如果右边单元格存在，则设置其左边框
                                if (col + 1 < cols) {
                                    Object obj = table.getElement(row, col + 1);
                                    if (obj instanceof RtfCell) {
                                        applyStyleToRtfCell((RtfCell) obj, Style.DEFAULT_STYLE.deriveBorderLeft(wrapper.getBorderRight(), wrapper.getBorderRightColor()));
                                    }
                                }
                            }
                        }
                    }
                    // Deleting from the highest index down keeps the lower indices valid while
                    // columns are removed; rows follow the same rule.
                    for (int i = rpg.toReport().getColumnCount() - 1; i >= 0; i--) {
                        if (rpg.toReport().getColumnWidth(i) == 0) {
                            table.deleteColumn(i);
                        }
                    }
                    for (int i = rpg.toReport().getRowCount() - 1; i >= 0; i--) {
                        if (rpg.toReport().getRowHeight(i) == 0) {
                            table.deleteRow(i);
                        }
                    }
                    document.add(table);
                }
            }


            // A page break is added only between pages, so the document does not end with a blank
            // page.
            if (iterator.hasNext()) {
                document.newPage();
            }

        }
        if (document != null) {
            document.close();
        }
        // The output stream is closed once the document has been closed.
        getOutputStream().close();
    }

    /**
     * 创建一个默认的cell
     *
     * @param bg
     * @param f
     * @return
     * @throws Exception
     */
    private Cell createDefaultCell(Color bg, Style f) throws Exception {
        // The empty paragraph uses the default style's font, so empty cells keep that font's line
        // height.
        RtfCell cell = new RtfCell(new Paragraph("", frFont2RTFFont(f.getFRFont())));
        cell.setBackgroundColor(bg);
        // 四边均使用背景色的边框
        RtfBorderGroup cellBorderGroup = new RtfBorderGroup();
        // Sides 1, 8, 2 and 4 are top, right, bottom and left; all are 1-point lines in the
        // background color.
        cellBorderGroup.addBorder(1, 1, 1f, bg);
        cellBorderGroup.addBorder(8, 1, 1f, bg);
        cellBorderGroup.addBorder(2, 1, 1f, bg);
        cellBorderGroup.addBorder(4, 1, 1f, bg);

        cell.setBorders(cellBorderGroup);
        return cell;
    }

    /**
     * 从一个CellElement创建一个RtfCell
     *
     * @param ce         cellElement
     * @param widthList
     * @param heightList
     * @return cell
     * @throws Exception
     */
    private Cell createCellFromCellElement(CellElement ce,
                                           DynamicValueList widthList, DynamicValueList heightList) throws Exception {
        // A null value produces no cell, and the caller then skips the position.
        Style f = ce.getStyle();
        Object value = ce.getValue();
        Cell cell = null;
        if (value != null) {
            //作图
            if (value instanceof Painter) {
                // Width and height cover the whole span, from the first column up to column plus
                // span. The image uses 96.5 percent of the width, so a 200-pixel span gives a
                // 193-pixel image.
                double width = widthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan());
                double height = heightList.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan());
                double cellWidth = width * 9.65 / 10;
                BufferedImage image = new BufferedImage((int) cellWidth, (int) height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
                ((Painter) value).paint(g2d, cellWidth, height, f);
                g2d.dispose();
                // The drawn image replaces the value so the Image branch below handles painters
                // and uploaded images alike.
                value = image;
            } else if (value instanceof UploadedImage) {
                double width = widthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan());
                double height = heightList.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan());
                double cellWidth = width * 9.65 / 10;
                BufferedImage image = new BufferedImage((int) cellWidth, (int) height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
                GraphHelper.paintImage(g2d, (int) cellWidth, (int) height, ((UploadedImage) value).getImage(), f, f.getImageLayout(), -1, -1);
                g2d.dispose();
                value = image;
            }
            if (value instanceof Image) {
                ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
                Image image = (Image) value;
                // The image is encoded as PNG bytes for iText, then scaled by 0.75, so 193x40
                // pixels becomes 144.75x30.
                BaseUtils.writeImage(image, "png", imageBuffer);
                com.lowagie.text.Image img = com.lowagie.text.Image
                        .getInstance(imageBuffer.toByteArray());
                img.scaleAbsolute(image.getWidth(null) * 0.75f, image
                        .getHeight(null) * 0.75f);
                cell = new RtfCell(img);
            } else {
                // Carriage returns are removed, while line feeds stay as line breaks in the
                // paragraph.
                String valueString = PaintUtils.valueToText(value, f.getFormat())
                        .replaceAll("\\r", "");
                Paragraph p = new Paragraph(valueString, frFont2RTFFont(f.getFRFont()));
                // Spacing before and after is halved and the line spacing is doubled to form the
                // paragraph leading.
                p.setSpacingBefore(f.getSpacingBefore() * 0.5f);
                p.setSpacingAfter(f.getSpacingAfter() * 0.5f);
                p.setLeading(f.getLineSpacing() * 2.0f);
                cell = new RtfCell(p);
            }
        }
        // 应用格式
        if (cell != null) {
            // Spans are copied so a merged cell covers the same grid area as in the report; the
            // style is applied last.
            cell.setColspan(ce.getColumnSpan());
            cell.setRowspan(ce.getRowSpan());
            applyStyleToRtfCell((RtfCell) cell, f);
        }

        return cell;
    }

    private void applyStyleToRtfCell(RtfCell cell, Style f) {
        // bgColor stays white unless the style has a color background; it colors the lines drawn
        // on sides that have no border.
        Background bg = f.getBackground();
        Color bgColor = Color.white;
        if (bg instanceof ColorBackground) {
            cell.setBackgroundColor(((ColorBackground) bg).getColor());
            bgColor = ((ColorBackground) bg).getColor();
        }
        // 边框: 1上, 4左, 2下, 8右; 无边框时用背景色细线
        RtfBorderGroup cellBorderGroup = new RtfBorderGroup();
        if (f.getBorderTop() != 0) {
            // A styled side gets its RTF line type from frBorder2RTFBorder and its width from
            // frBorderWidth2RTFBorderWidth, both keyed by the same report line style.
            cellBorderGroup.addBorder(1, frBorder2RTFBorder(f.getBorderTop()), frBorderWidth2RTFBorderWidth(f.getBorderTop()), f.getBorderTopColor());
        } else {
            cellBorderGroup.addBorder(1, 1, 0.5f, bgColor);
        }
        if (f.getBorderLeft() != 0) {
            cellBorderGroup.addBorder(4, frBorder2RTFBorder(f.getBorderLeft()), frBorderWidth2RTFBorderWidth(f.getBorderLeft()), f.getBorderLeftColor());
        } else {
            cellBorderGroup.addBorder(4, 1, 0.5f, bgColor);
        }
        if (f.getBorderBottom() != 0) {
            cellBorderGroup.addBorder(2, frBorder2RTFBorder(f.getBorderBottom()), frBorderWidth2RTFBorderWidth(f.getBorderBottom()), f.getBorderBottomColor());
        } else {
            cellBorderGroup.addBorder(2, 1, 0.5f, bgColor);
        }
        if (f.getBorderRight() != 0) {
            cellBorderGroup.addBorder(8, frBorder2RTFBorder(f.getBorderRight()), frBorderWidth2RTFBorderWidth(f.getBorderRight()), f.getBorderRightColor());
        } else {
            cellBorderGroup.addBorder(8, 1, 0.5f, bgColor);
        }
        cell.setBorders(cellBorderGroup);
        // 水平对齐: 左, 居中, 右
        int horizontalAlignment = f.getHorizontalAlignment();

        // Report codes 2, 0 and 4 map to cell codes 0, 1 and 2; any other code leaves the cell's
        // alignment unchanged.
        if (horizontalAlignment == 2) {
            cell.setHorizontalAlignment(0);
        } else if (horizontalAlignment == 0) {
            cell.setHorizontalAlignment(1);
        } else if (horizontalAlignment == 4) {
            cell.setHorizontalAlignment(2);
        }
        // 垂直对齐: 上, 居中, 下
        int verticalAlignment = f.getVerticalAlignment();
        // Report codes 1, 0 and 3 map to cell codes 4, 5 and 6; any other code leaves the cell
        // unchanged.
        if (verticalAlignment == 1) {
            cell.setVerticalAlignment(4);
        } else if (verticalAlignment == 0) {
            cell.setVerticalAlignment(5);
        } else if (verticalAlignment == 3) {
            cell.setVerticalAlignment(6);
        }

    }

    /**
     * FR线型到RTF边框类型的转换,这个转换有待加强
     *
     * @param frBorderStyle
     * @return
     */
    private int frBorder2RTFBorder(int frBorderStyle) {
        // Several report styles share one RTF type: 3 and 14 both give 5, and 1, 5 and every
        // unlisted style give 1. For example, style 6 gives 7.
        switch (frBorderStyle) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
            case 14:
                return 5;
            case 4:
                return 4;
            case 5:
                return 1;
            case 6:
                return 7;
            case 7:
                return 4;
            case 9:
                return 8;
            case 11:
                return 9;
            case 15:
                return 7;
            default:
                return 1;

        }
    }

    /**
     * FR线型对应的线宽
     *
     * @param frBorderStyle
     * @return
     */
    private float frBorderWidth2RTFBorderWidth(int frBorderStyle) {
        // The width comes from GraphHelper's line-style size, so RTF lines match the thickness the
        // report itself draws.
        return GraphHelper.getLineStyleSize(frBorderStyle);
    }

    /**
     * FR的字体到Text的转换
     *
     * @param f
     * @return
     */
    private Font frFont2RTFFont(FRFont f) {

        int style = 0;
        // The report style is compared with iText's constants; only bold, italic and bold-italic
        // are recognized, and any other value gives style 0.
        switch (f.getStyle()) {

            case Font.BOLD:
                style = Font.BOLD;
                break;
            case Font.ITALIC:
                style = Font.ITALIC;
                break;
            case Font.BOLD | Font.ITALIC:
                style = Font.BOLDITALIC;
                break;

        }

        // The flags are added on top of the base style, so bold with underline becomes BOLD +
        // UNDERLINE.
        if (f.isShadow()) {
            // 阴影
            style += 32;
        }
        if (f.isStrikethrough()) {
            style += Font.STRIKETHRU;
        }
        if (f.getUnderline() != 0) {
            style += Font.UNDERLINE;
        }
        // The font size is scaled by 0.75, so 12 becomes 9, matching the other measures.
        return new RtfFont(f.getFamily(), f.getSize() * 0.75F, style, f
                .getForeground());

    }

}
