/*
 * Represents one page of a report as a set of column index ranges and row index ranges taken from
 * a source report, and turns that page into either a drawing or a new report. Page geometry comes
 * from the report settings multiplied by the resolution, and the header and footer are chosen from
 * currentPageNumber and totalPages, so both setters should be called before painting or
 * converting. Painting (preview, PNG image or java.awt.print) and conversion (toReport) both call
 * iteratePaintableRegion, which visits every column-range-by-row-range block and hands it to an
 * OPIntersect: PaintOP draws cells and floating elements onto a Graphics2D, ReportOP copies them
 * into a WorkSheet. Each pass creates a Calculator, records it in FRCoreContext while the blocks
 * are visited and releases it afterwards.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.Present;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.OutputStream;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/*
  The class is concerned with the describe report's page parameter, print or generate image.
 */

public class ReportPage implements Printable {
    /**
     * Report whose cells, floating elements, sizes and settings this page reads on every call;
     * only the reference is held, so later changes to that report show up in later paints and
     * conversions.
     */
    private Report source_report;
    /**
     * Column index ranges on this page; each entry contributes indices from its from field up to
     * but excluding its to field, in array order, and that order fixes where the columns land
     * horizontally on the page.
     */
    private FT[] column_line_array;
    /**
     * Row counterpart of column_line_array: entries are read in array order, each covering indices
     * from its from field up to but excluding its to field.
     */
    private FT[] row_line_array;

    /**
     * Set by the caller; the value 1 selects the first-page header and footer, and the number
     * replaces $$page_number placeholders. It stays 0 when never set.
     */
    private int currentPageNumber;
    /**
     * Compared with currentPageNumber to pick the last-page header and footer, and substituted for
     * $$totalPage_number placeholders.
     */
    private int totalPages;

    /**
     * Keeps the given arrays by reference, so later changes the caller makes to them affect this
     * page; row ranges come before column ranges in the parameter order.
     */
    public ReportPage(Report source_report, FT[] row_line_array, FT[]column_line_array) {
        this.source_report = source_report;
        this.row_line_array = row_line_array;
        this.column_line_array = column_line_array;
    }

    /**
     * Concatenates source-report column widths for every index covered by column_line_array, in
     * order; e.g. entries [0,2) and [5,6) give the widths of columns 0, 1 and 5, and the position
     * in the result becomes the column index used by toReport. An empty array yields an empty
     * result.
     */
    public int[] getColumnWidthArray() {
        IntList list = new IntList();
        for (int i = 0; i < column_line_array.length; i++) {
            FT ft = column_line_array[i];
            for (int j = ft.from; j < ft.to; j++) {
                list.add(this.source_report.getColumnWidth(j));
            }
        }
        return list.toArray();
    }

    /**
     * Row counterpart of getColumnWidthArray, reading getRowHeight for each covered row index in
     * array order.
     */
    public int[] getRowHeightArray() {
        IntList list = new IntList();
        for (int i = 0; i < row_line_array.length; i++) {
            FT ft = row_line_array[i];
            for (int j = ft.from; j < ft.to; j++) {
                list.add(this.source_report.getRowHeight(j));
            }
        }
        return list.toArray();
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalPages() {
        return this.totalPages;
    }

    /*
     * The following methods are concerned with the describe report's page parameters.
     */

    public int getOrientation() {
        // Only compared with ReportConstants.LANDSCAPE below; any other value makes the size
        // getters treat the page as portrait.
        return this.source_report.getReportSettings().getOrientation();
    }

    /*
     * It needs to pay attention to: is vertical or horizontal.
     */

    public int getPaperWidth() {
        // Landscape takes the longer side of the paper as the width and portrait the shorter, so
        // the result does not depend on which side PaperSize stores as width; e.g. an 8.5 by 11
        // paper in landscape gives 11 times the resolution. The product is truncated to int.
        PaperSize paperSize = this.source_report.getReportSettings().getPaperSize();
        if (this.getOrientation() == ReportConstants.LANDSCAPE) {
            return (int) (Math.max(paperSize.getHeight(), paperSize.getWidth()) * source_report.getReportSettings().getResolution());
        } else {
            return (int) (Math.min(paperSize.getHeight(), paperSize.getWidth()) * source_report.getReportSettings().getResolution());
        }
    }

    /**
     * Mirror of getPaperWidth: landscape uses the shorter side as height, portrait the longer.
     */
    public int getPaperHeight() {
        PaperSize paperSize = this.source_report.getReportSettings().getPaperSize();
        if (this.getOrientation() == ReportConstants.LANDSCAPE) {
            return (int) (Math.min(paperSize.getHeight(), paperSize.getWidth()) * source_report.getReportSettings().getResolution());
        } else {
            return (int) (Math.max(paperSize.getHeight(), paperSize.getWidth()) * source_report.getReportSettings().getResolution());
        }
    }

    /**
     * Each margin, like the header and footer heights below, is a settings value scaled by the
     * resolution and truncated to int, putting all page geometry in the same units as
     * getPaperWidth.
     */
    public int getMarginTop() {
        return (int) (this.source_report.getReportSettings().getMargin().getTop() * source_report.getReportSettings().getResolution());
    }

    public int getMarginBottom() {
        return (int) (this.source_report.getReportSettings().getMargin().getBottom() * source_report.getReportSettings().getResolution());
    }

    public int getMarginLeft() {
        return (int) (this.source_report.getReportSettings().getMargin().getLeft() * source_report.getReportSettings().getResolution());
    }

    public int getMarginRight() {
        return (int) (this.source_report.getReportSettings().getMargin().getRight() * source_report.getReportSettings().getResolution());
    }

    public int getHeaderHeight() {
        return (int) (this.source_report.getReportSettings().getHeaderHeight() * source_report.getReportSettings().getResolution());
    }

    public int getFooterHeight() {
        return (int) (this.source_report.getReportSettings().getFooterHeight() * source_report.getReportSettings().getResolution());
    }

    public boolean isHorizontalCenterOnPage() {
        return this.source_report.getReportSettings().isHorizontalCenterOnPage();
    }

    public boolean isVerticalCenterOnPage() {
        return this.source_report.getReportSettings().isVerticalCenterOnPage();
    }

    public boolean isPreviewBackground() {
        return this.source_report.getReportSettings().isPreviewBackground();
    }

    public boolean isPrintBackground() {
        return this.source_report.getReportSettings().isPrintBackground();
    }

    public Background getBackground() {
        return this.source_report.getReportSettings().getBackground();
    }

    /**
     * Picks the header by priority: slot 1 on page 1, slot 2 on the last page, slot 3 on odd
     * pages, slot 4 on even pages, and slot 0 when the applicable slots are null. For page 5 of 5
     * it tries slot 2, then slot 3 because 5 is odd, skips slot 4, then falls back to slot 0. On a
     * one-page report page 1 tries slots 1, 2 and 3 before 0.
     */
    public ReportHF getHeader() {
        ReportHF pageHF = null;

        if (this.currentPageNumber == 1) {
            pageHF = this.source_report.getHeader(1);
        }
        if (pageHF != null) return pageHF;

        if (this.currentPageNumber == this.totalPages) {
            pageHF = this.source_report.getHeader(2);
        }
        if (pageHF != null) return pageHF;

        // The odd and even tests exclude each other, so an odd page never consults slot 4 and an
        // even page never consults slot 3.
        if (this.currentPageNumber % 2 != 0) {
            pageHF = this.source_report.getHeader(3);
        }
        if (pageHF != null) return pageHF;

        if (this.currentPageNumber % 2 == 0) {
            pageHF = this.source_report.getHeader(4);
        }
        if (pageHF != null) return pageHF;

        return this.source_report.getHeader(0);
    }

    /**
     * Same priority as getHeader (first, last, odd, even, then slot 0), applied to the report's
     * footers.
     */
    public ReportHF getFooter() {
        ReportHF pageHF = null;

        if (this.currentPageNumber == 1) {
            pageHF = this.source_report.getFooter(1);
        }

        if (pageHF != null) return pageHF;

        if (this.currentPageNumber == this.totalPages) {
            pageHF = this.source_report.getFooter(2);
        }

        if (pageHF != null) return pageHF;

        if (this.currentPageNumber % 2 != 0) {
            pageHF = this.source_report.getFooter(3);
        }

        if (pageHF != null) return pageHF;

        if (this.currentPageNumber % 2 == 0) {
            pageHF = this.source_report.getFooter(4);
        }

        if (pageHF != null) return pageHF;

        return this.source_report.getFooter(0);
    }

    /*
     * The following methods are concerned with print describe report.
     */

    public void writePNGImage(OutputStream output_stream) {
        // Renders the page through createImage, which uses the preview flags, and encodes the
        // result as PNG onto the given stream.
        Image image = this.createImage();
        BaseUtils.writeImage(image, "png", output_stream);
    }

    private Image createImage() {
        // The image is paper-sized in the same resolution-scaled units as the layout, so one image
        // pixel corresponds to one layout unit.
        int paperWidth = this.getPaperWidth();
        int paperHeight = this.getPaperHeight();

        // ARGB buffer; paint covers the whole paper rectangle with a white ColorBackground before
        // drawing the page onto it.
        BufferedImage image = new BufferedImage(paperWidth, paperHeight, BufferedImage.TYPE_INT_ARGB);
        this.paint(image.createGraphics());
        return image;
    }

    public void paint(Graphics graphics) {
        // Preview path: paints a white paper-sized background, then the page with isPrint false,
        // so the page's and cells' preview flags decide what appears. It draws on the given
        // graphics directly without copying it.
        Graphics2D g2d = (Graphics2D) graphics;

        ColorBackground.getInstance(Color.white).paint(g2d, new Rectangle2D.Double(0, 0, this.getPaperWidth(), this.getPaperHeight()));

        this.printPaint(g2d, false);
    }

    public void print(Graphics graphics) {
        // Printing path: works on a copy of the graphics, scaled to 0.75 and disposed afterwards,
        // so the caller's transform is left unchanged; isPrint true makes the print flags apply.
        // No white fill is drawn here.
        Graphics2D g2d = (Graphics2D) graphics.create();
        g2d.scale(0.75, 0.75);	//minimize it.
        this.printPaint(g2d, true);
        g2d.dispose();
    }

    /*
     * For header and footer, standard size is already deducted marginLeft and marginRight.
     */

    public void printPaint(Graphics2D g2d, boolean isPrint) {
        // Width handed to the header and footer painters; it is taken from the paper size's width
        // as stored, without the orientation swap of getPaperWidth, and the int cast covers the
        // width minus both margins before the multiplication by the resolution.
        int standardWidth = (int) (this.source_report.getReportSettings().getPaperSize().getWidth() -
                this.source_report.getReportSettings().getMargin().getLeft() -
                this.source_report.getReportSettings().getMargin().getRight()) * this.source_report.getReportSettings().getResolution();

        ReportHF rhf;

        // The header sits at the top margin and spans the paper width between the left and right
        // margins with the header height; the footer below sits just above the bottom margin with
        // the footer height.
        rhf = this.getHeader();
        if (rhf != null) {
            rhf.paint(g2d, new Rectangle2D.Double(this.getMarginLeft(), this.getMarginTop(),
                    this.getPaperWidth() - this.getMarginLeft() - this.getMarginRight(), this.getHeaderHeight()),
                    standardWidth, this.getHeaderHeight(), this.currentPageNumber, this.totalPages);
        }
        rhf = this.getFooter();
        if (rhf != null) {
            rhf.paint(g2d, new Rectangle2D.Double(this.getMarginLeft(),
                    this.getPaperHeight() - this.getMarginBottom() - this.getFooterHeight(),
                    this.getPaperWidth() - this.getMarginLeft() - this.getMarginRight(), this.getFooterHeight()),
                    standardWidth, this.getFooterHeight(), this.currentPageNumber, this.totalPages);
        }
        // The content area is what remains between the margins after the header and footer
        // heights; e.g. paper height 1000, top and bottom margins of 50 and header and footer of
        // 40 each give a content height of 820 starting at y 90.
        this.paintContent(g2d, new Rectangle2D.Double(this.getMarginLeft(),
                this.getMarginTop() + this.getHeaderHeight(),
                this.getPaperWidth() - this.getMarginLeft() - this.getMarginRight(),
                this.getPaperHeight() - this.getMarginTop() - this.getMarginBottom() - this.getHeaderHeight() - this.getFooterHeight()), isPrint);
    }

    /**
     * Draws the page background and then every cell and floating element of the page inside
     * rectangle, on a copy of the graphics translated to the rectangle's corner so block
     * coordinates start at 0,0.
     */
    private void paintContent(Graphics2D g2d, Rectangle2D rectangle, boolean isPrint) {
        Graphics2D g2 = (Graphics2D) g2d.create();
        g2.translate(rectangle.getX(), rectangle.getY());

        // The background fills the whole content area, and only when the print or preview flag
        // matching isPrint is set.
        Background background = getBackground();
        if (background != null) {
            if (isPrint) {
                if (this.isPrintBackground()) {
                    background.paint(g2, new Rectangle2D.Double(0, 0, rectangle.getWidth(), rectangle.getHeight()));
                }
            } else if (this.isPreviewBackground()) {
                background.paint(g2, new Rectangle2D.Double(0, 0, rectangle.getWidth(), rectangle.getHeight()));
            }
        }

        // Total pixel size of the page's columns and rows, used only to compute the centering
        // offsets.
        int clipWidth = 0;
        int clipHeight = 0;
        int[] columnWidthArray = this.getColumnWidthArray();
        int[] rowHeightArray = this.getRowHeightArray();

        for (int i = 0; i < columnWidthArray.length; i++) {
            clipWidth += columnWidthArray[i];
        }
        for (int i = 0; i < rowHeightArray.length; i++) {
            clipHeight += rowHeightArray[i];
        }

        // Clamped to a minimum of 1 when the ranges are empty or their sizes sum to zero or less.
        if (clipWidth <= 0) {
            clipWidth = 1;
        }
        if (clipHeight <= 0) {
            clipHeight = 1;
        }

        int offsetX = 0;
        int offsetY = 0;

        // The centering offset is half the free space, with the int cast applied to the difference
        // before the integer division: an area 700 wide with content 600 gives 50, while content
        // 760 gives -30 and shifts the content left past the area's edge.
        if (isHorizontalCenterOnPage()) {
            offsetX = (int) (rectangle.getWidth() - clipWidth) / 2;
        }
        if (isVerticalCenterOnPage()) {
            offsetY = (int) (rectangle.getHeight() - clipHeight) / 2;
        }

        // The translation happens before PaintOP gets its graphics copy, so all cell and float
        // rectangles are measured from the centered content corner.
        g2.translate(offsetX, offsetY);

        // The width and height lists cover the whole source report, because pixel positions inside
        // each block are measured against the source column and row indices.
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(this.source_report);
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(this.source_report);
        // The calculator is recorded in FRCoreContext only while the blocks are visited; PaintOP
        // binds it to the source report and moves its current cell before each Present is
        // evaluated.
        Calculator ca = new Calculator();
        FRCoreContext.recordCalculator(ca);
        // PaintOP receives its own copy of g2, so its drawing state is separate from g2, which is
        // disposed below.
        PaintOP op = new PaintOP(this.source_report, (Graphics2D) g2.create(), isPrint, columnWidthList, rowHeightList, currentPageNumber, totalPages,ca);
        iteratePaintableRegion(op, columnWidthList, rowHeightList);
        FRCoreContext.releaseCalculator();

        g2.dispose();
    }

    /**
     * Callback that iteratePaintableRegion calls for each block: intersectCell handles cells
     * overlapping the block and intersectFloat handles floating elements. Both receive the block
     * in index units, its pixel origin (srcOrigin) and its index origin on the page (destOrigin).
     */
    private abstract static class OPIntersect {
        protected Report src_report;
        protected int cur_PageNumber;
        protected int total_PageNumber;

        /**
         * Cells already emitted whole during the current walk; a cell cut by several blocks is
         * checked against this list so it is emitted only once.
         */
        protected List mergedCellList = new ArrayList();

        public abstract void intersectCell(Rectangle intersectRegion, Point srcOrigin, Point destOrigin);

        public abstract void intersectFloat(Rectangle intersectRegion, Point srcOrigin, Point destOrigin);
    }


    /**
     * Visits the page block by block, column ranges outer and row ranges inner, passing each block
     * to op for cells and then floats. srcOrigin accumulates the pixel sizes of the blocks already
     * visited, which is where the block is drawn; destOrigin accumulates their column and row
     * counts, which is where copied cells go. For column ranges [0,3) and [10,12) and row range
     * [0,5), the blocks are (0,0,3,5) at destOrigin (0,0) and (10,0,2,5) at destOrigin (3,0), the
     * second with srcOrigin.x equal to the range value of columns 0 to 3.
     */
    private void iteratePaintableRegion(final OPIntersect op, DynamicValueList columnWidthList, DynamicValueList rowHeightList) {
        Point srcOrigin = new Point(0, 0);
        Point destOrigin = new Point(0, 0);

        // Cleared before and after the walk, so a repeated cell is emitted once per pass and is
        // never remembered from one pass to the next.
        op.mergedCellList.clear();

        for (int col = 0; col < this.column_line_array.length; col++) {
            FT cft = this.column_line_array[col];
            for (int row = 0; row < this.row_line_array.length; row++) {
                FT rft = this.row_line_array[row];
                // Region in index units: x and y are the first column and row of the block, width
                // and height the counts of columns and rows.
                Rectangle region = new Rectangle(cft.from, rft.from, cft.to - cft.from, rft.to - rft.from);

                op.intersectCell(region, srcOrigin, destOrigin);
                op.intersectFloat(region, srcOrigin, destOrigin);

                // After each row range y moves down by that range's pixel height and row count;
                // both y values go back to 0 when the next column range starts.
                srcOrigin.y += rowHeightList.getRangeValue(rft.from, rft.to);
                destOrigin.y += rft.to - rft.from;
            }
            srcOrigin.y = 0;
            srcOrigin.x += columnWidthList.getRangeValue(cft.from, cft.to);

            destOrigin.y = 0;
            destOrigin.x += cft.to - cft.from;
        }

        op.mergedCellList.clear();
    }

    /**
     * Draws each block onto its own graphics copy, honouring the print or preview flags of each
     * cell's CellGUIAttr.
     */
    private class PaintOP extends OPIntersect {
        private Graphics2D g2d;
        private boolean isPrint;
        private Calculator calculator;

        private DynamicValueList columnWidthList, rowHeightList;

        public PaintOP(Report src_report, Graphics2D g2d, boolean isPrint, DynamicValueList columnWidthList, DynamicValueList rowHeightList, int cur_PageNumber, int total_PageNumber, Calculator calculator) {
            super();
            this.src_report = src_report;
            this.cur_PageNumber = cur_PageNumber;
            this.total_PageNumber = total_PageNumber;
            this.g2d = g2d;
            this.isPrint = isPrint;
            this.columnWidthList = columnWidthList;
            this.rowHeightList = rowHeightList;
            this.calculator = calculator;
            // Binding the calculator to the source report here lets Present evaluation refer to
            // that report while painting.
            this.calculator.setCurrentReport(src_report);
        }

        /**
         * For each cell overlapping the block it computes drawRectangle, where the cell is drawn,
         * and imgRectangle, which part of the cell's full picture is shown, then paints background
         * and content at once while queuing the cell for a border pass after the loop.
         */
        public void intersectCell(Rectangle intersectRegion, Point srcOrigin, Point destOrigin) {
            // Parallel lists: index i of each describes the same cell, filled in the order the
            // cells are visited.
            List cellElementList = new ArrayList();
            List cellGUIAttrList = new ArrayList();
            List drawRectangleList = new ArrayList();
            List imgRectangleList = new ArrayList();

            Iterator iterator = this.src_report.intersect(intersectRegion.x, intersectRegion.y, intersectRegion.width, intersectRegion.height);
            while (iterator.hasNext()) {
                CellElement srcce = (CellElement) iterator.next();
                //if no cellGUIAttr, use the default cellGUIAttr
                CellGUIAttr srccga = srcce.getCellGUIAttr();
                // A null attribute falls back to the shared default; CellPageAttr below does the
                // same.
                if (srccga == null) {
                    srccga = CellGUIAttr.DEFAULT_CELLGUIATTR;
                }

                // Cell footprint in index units; intersectionRegion is the part of it inside the
                // block and equals srcRegion only when the cell lies wholly inside.
                Rectangle srcRegion = new Rectangle(srcce.getColumn(), srcce.getRow(), srcce.getColumnSpan(), srcce.getRowSpan());
                Rectangle intersectionRegion = srcRegion.intersection(intersectRegion);
                CellPageAttr cpa = srcce.getCellPageAttr();
                if (cpa == null) {
                    cpa = CellPageAttr.DEFAULT_CELLPAGEATTR;
                }
                //单元格跨页
                Rectangle drawRectangle;
                Rectangle imgRectangle;
                // Cell cut by the block boundary and not repeating: drawRectangle gets the whole
                // cell's width and height, its corner offset by getRangeValue from the block's
                // first column and row to the cell's, while imgRectangle picks the visible slice:
                // offsetX and offsetY are the sizes of the cell's columns and rows lying before
                // the block, and width and height cover only the intersection. A cell starting two
                // columns of width 50 before the block gets offsetX 100.
                if (!intersectionRegion.equals(srcRegion) && !cpa.isRepeat()) {
                    drawRectangle = new Rectangle(
                            srcOrigin.x + this.columnWidthList.getRangeValue(intersectRegion.x, srcRegion.x),
                            srcOrigin.y + this.rowHeightList.getRangeValue(intersectRegion.y, srcRegion.y),
                            this.columnWidthList.getRangeValue(srcRegion.x, srcRegion.x + srcRegion.width),	//width
                            this.rowHeightList.getRangeValue(srcRegion.y, srcRegion.y + srcRegion.height)
                    );             //height

                    int offsetX = 0;
                    if (intersectRegion.x > srcRegion.x) {
                        offsetX = this.columnWidthList.getRangeValue(srcRegion.x, intersectRegion.x);
                    }
                    int width =
                            this.columnWidthList.getRangeValue(intersectionRegion.x,
                                    intersectionRegion.x + intersectionRegion.width);

                    int offsetY = 0;
                    if (intersectRegion.y > srcRegion.y) {
                        offsetY = this.rowHeightList.getRangeValue(srcRegion.y, intersectRegion.y);
                    }
                    int height =
                            this.rowHeightList.getRangeValue(intersectionRegion.y,
                                    intersectionRegion.y + intersectionRegion.height);

                    imgRectangle = new Rectangle(offsetX, offsetY, width, height);
                }
                //跨页重复行列处理
                else if (!intersectionRegion.equals(srcRegion) && cpa.isRepeat()) {
                	//跨页重复时，合并单元格内包含的重复行列之间不再包含不重复的行列，所以可以按单元格合并的左上角格一次性绘制，无需按页分行列绘制
                    if (this.mergedCellList.contains(srcce)) {
                        continue;
                    }
                    //进行行列的重复判断,如果行列都要求重复且都与表头重复
                    int repeatCount = 0;
                    // repeatCount counts every column range and every row range of the page the
                    // cell overlaps, while mergeCellWidth and mergeCellHeight add up the pixel
                    // sizes of only the overlapped parts. A cell over columns 2 to 5 with page
                    // ranges [0,3) and [4,8) overlaps both, taking column 2 from the first and
                    // columns 4 and 5 from the second, so column 3, which is not on the page, adds
                    // no width.
                    int mergeCellWidth = 0;
                    int mergeCellHeight = 0;
                    //列重复
                    for (int i = 0; i < column_line_array.length; i++) {
                        FT column_ft = column_line_array[i];
                        if (srcRegion.x < column_ft.to && column_ft.from < srcRegion.x + srcRegion.width) {
                            repeatCount++;
                            mergeCellWidth += this.columnWidthList.getRangeValue(Math.max(srcRegion.x, column_ft.from),
                                    Math.min(column_ft.to, srcRegion.x + srcRegion.width));
                        }
                    }
                    //行重复
                    for (int i = 0; i < row_line_array.length; i++) {
                        FT row_ft = row_line_array[i];
                        if (srcRegion.y < row_ft.to && row_ft.from < srcRegion.y + srcRegion.height) {
                            repeatCount++;
                            mergeCellHeight += this.rowHeightList.getRangeValue(Math.max(srcRegion.y, row_ft.from),
                                    Math.min(row_ft.to, srcRegion.y + srcRegion.height));
                        }
                    }
                    // With more than one overlapped range the cell is drawn once, where its part
                    // inside this block starts, with the summed size so it spans all its pieces on
                    // the page, and is remembered in mergedCellList.
                    if (repeatCount > 1) {
                        this.mergedCellList.add(srcce);
                        // A zero sum falls back to the pixel size of the part inside this block.
                        if (mergeCellWidth == 0) {
                            mergeCellWidth = this.columnWidthList.getRangeValue(intersectionRegion.x,
                                    intersectionRegion.x + intersectionRegion.width);
                        }
                        if (mergeCellHeight == 0) {
                            mergeCellHeight = this.rowHeightList.getRangeValue(intersectionRegion.y,
                                    intersectionRegion.y + intersectionRegion.height);
                        }
                        drawRectangle = new Rectangle(
                                srcOrigin.x + this.columnWidthList.getRangeValue(intersectRegion.x, intersectionRegion.x),
                                srcOrigin.y + this.rowHeightList.getRangeValue(intersectRegion.y, intersectionRegion.y),
                                mergeCellWidth,
                                mergeCellHeight);
                        imgRectangle = new Rectangle(0, 0, drawRectangle.width, drawRectangle.height);
                    } else {
                        // Only one overlapped range: drawn like a cell wholly inside, limited to
                        // the intersection and showing the picture from its corner.
                        drawRectangle = new Rectangle(
                                srcOrigin.x + this.columnWidthList.getRangeValue(intersectRegion.x,
                                        intersectionRegion.x),
                                srcOrigin.y + this.rowHeightList.getRangeValue(intersectRegion.y, intersectionRegion.y),
                                this.columnWidthList.getRangeValue(intersectionRegion.x,
                                        intersectionRegion.x + intersectionRegion.width),
                                this.rowHeightList.getRangeValue(intersectionRegion.y,
                                        intersectionRegion.y + intersectionRegion.height)
                        );
                        imgRectangle = new Rectangle(0, 0, drawRectangle.width, drawRectangle.height);
                    }
                } else {
                    // Cell wholly inside the block: drawn at its offset from the block's first
                    // column and row with its own size, and imgRectangle shows the entire picture.
                    drawRectangle = new Rectangle(
                            srcOrigin.x + this.columnWidthList.getRangeValue(intersectRegion.x, intersectionRegion.x),
                            srcOrigin.y + this.rowHeightList.getRangeValue(intersectRegion.y, intersectionRegion.y),
                            this.columnWidthList.getRangeValue(intersectionRegion.x, intersectionRegion.x + intersectionRegion.width),
                            this.rowHeightList.getRangeValue(intersectionRegion.y, intersectionRegion.y + intersectionRegion.height)
                    );
                    imgRectangle = new Rectangle(0, 0, drawRectangle.width, drawRectangle.height);
                }

                // Every cell reaching this point gets an entry; cells skipped by continue get no
                // border in this block either.
                cellElementList.add(srcce);
                cellGUIAttrList.add(srccga);
                drawRectangleList.add(drawRectangle);
                imgRectangleList.add(imgRectangle);

                //paint background
                if ((this.isPrint && srccga.isPrintBackground()) ||
                        (!this.isPrint && srccga.isPreviewBackground())) {
                    // Backgrounds are painted per cell during the loop, whereas borders wait until
                    // every cell of the block has its background and content.
                    PaintUtils.paintBackground(this.g2d, srcce.getStyle(), drawRectangle, imgRectangle);
                }

                if ((this.isPrint && srccga.isPrintContent() && srccga.isVisible()) ||
                        (!this.isPrint && srccga.isPreviewContent() && srccga.isVisible())) {
                    // The value shown is the Present's result when one is set, evaluated with the
                    // calculator's current cell moved to this cell's top-left column and row.
                    Object value = srcce.getValue();
                    Present present = srcce.getPresent();
                    if (present != null) {
                    	calculator.setCurrentColumnRow(ColumnRow.valueOf(srcce.getColumn(), srcce.getRow()));
                    	value = present.present(value,calculator);
                    }

                    // Unwraps nested formulas until a non-Formula result remains, so a formula
                    // whose result is itself a formula shows the final value.
                    while (value instanceof Formula) {
                        value = ((Formula)value).getResult();
                    }
                    // Blob values are read as an image when the cell is set to show images and as
                    // text otherwise; if reading fails a warning is logged and the Blob itself
                    // goes on to painting.
                    if (value instanceof Blob) {
                        Blob cellValueBlob = (Blob) value;
                        if (srccga.isShowAsImage()) {
                            try {
                                value = BaseUtils.readImage(cellValueBlob.getBinaryStream());
                            } catch (Exception e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        } else {
                            try {
                                value = Utils.inputStreamToString(cellValueBlob.getBinaryStream());
                            } catch (Exception e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }
                    
                    // Page placeholders in text are replaced with numbers: on page 2 of 5, "Page
                    // $$page_number of $$totalPage_number" becomes "Page 2 of 5". This also
                    // reaches formula results, since formulas were unwrapped above.
                    if (value instanceof String) {
                		String valueStr = (String)value;
                		if (valueStr.indexOf("$$totalPage_number") > -1) {
                			valueStr = Utils.replaceAllString(valueStr, "$$totalPage_number", "" + total_PageNumber);
                        }
                		if (valueStr.indexOf("$$page_number") > -1) {
                			valueStr = Utils.replaceAllString(valueStr, "$$page_number", "" + cur_PageNumber);
                        }
                		value = valueStr;
                	}
                    
                    //注意有内容没有边框也需要给出绘画边界
                    PaintUtils.paintContent(this.g2d, value, srcce.getStyle(), drawRectangle, imgRectangle);
                }
            }
            // The second pass paints borders after the loop, so every border lies above the
            // backgrounds and contents of all cells in the block.
            int size = cellElementList.size();
            for (int i = 0; i < size; i++) {
                CellElement srcce = (CellElement) cellElementList.get(i);
                CellGUIAttr srccga = (CellGUIAttr) cellGUIAttrList.get(i);
                Rectangle drawRectangle = (Rectangle) drawRectangleList.get(i);
                Rectangle imgRectangle = (Rectangle) imgRectangleList.get(i);
                //paint border
                if ((this.isPrint && srccga.isPrintBorder()) ||
                        (!this.isPrint && srccga.isPreviewBorder())) {
                    PaintUtils.paintBorder(this.g2d, srcce.getStyle(), drawRectangle, imgRectangle);
                }
            }
        }

        /**
         * Every floating element of the report is tested against each block, so an element
         * crossing a block edge is drawn piece by piece, each block drawing its own part.
         */
        public void intersectFloat(Rectangle intersectRegion, Point srcOrigin, Point destOrigin) {
            // Pixel rectangle of the block in whole-report coordinates, from getRangeValueFromZero
            // for its first column and row and the range values for its size; each floating
            // element below is placed in the same coordinates from its anchor cell plus its left
            // and top distances.
            Rectangle clipRect = new Rectangle(
                    this.columnWidthList.getRangeValueFromZero(intersectRegion.x),
                    this.rowHeightList.getRangeValueFromZero(intersectRegion.y),
                    this.columnWidthList.getRangeValue(intersectRegion.x, intersectRegion.x + intersectRegion.width),
                    this.rowHeightList.getRangeValue(intersectRegion.y, intersectRegion.y + intersectRegion.height));

            Iterator floatIter = this.src_report.floatIterator();
            while (floatIter.hasNext()) {
                FloatElement floatElem = (FloatElement) floatIter.next();
                int column = floatElem.getColumn();
                int row = floatElem.getRow();
                Rectangle floatRect = new Rectangle(
                        this.columnWidthList.getRangeValueFromZero(column) + floatElem.getLeftDistance(),
                        this.rowHeightList.getRangeValueFromZero(row) + floatElem.getTopDistance(),
                        floatElem.getSize().width,
                        floatElem.getSize().height);

                Rectangle drawFloatRect = null,
                        imgFloatRect = null;

                Rectangle intersectionFloatRegion = clipRect.intersection(floatRect);
                // Wholly inside: drawn at full size, moved from report coordinates to the page by
                // subtracting the block corner and adding srcOrigin. Partly inside: only the
                // overlap is drawn. No overlap: both rectangles stay null and nothing is painted.
                if (intersectionFloatRegion.equals(floatRect)) {
                    //non-clipped
                    drawFloatRect = new Rectangle(srcOrigin.x + floatRect.x - clipRect.x,
                            srcOrigin.y + floatRect.y - clipRect.y,
                            floatRect.width, floatRect.height);
                    imgFloatRect = new Rectangle(0, 0, drawFloatRect.width, drawFloatRect.height);
                } else if (intersectionFloatRegion.width > 0 && intersectionFloatRegion.height > 0) {
                    drawFloatRect = new Rectangle(srcOrigin.x + intersectionFloatRegion.x - clipRect.x,
                            srcOrigin.y + intersectionFloatRegion.y - clipRect.y,
                            intersectionFloatRegion.width, intersectionFloatRegion.height);
                    imgFloatRect = new Rectangle(0, 0, drawFloatRect.width, drawFloatRect.height);
                }

                if (drawFloatRect != null && imgFloatRect != null) {
                    PaintUtils.paintFloatElement(this.g2d, floatElem, drawFloatRect, imgFloatRect);
                }
            }
        }
    }

    /**
     * The page is laid out at 3/4 of its paper size, the same scale print(Graphics) applies, and
     * the ratio shrinks it further only when that still exceeds the imageable area, so a page that
     * fits is not enlarged. The pageIndex argument is not read.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // paperWidth * 3 / 4 is integer arithmetic done before the double division; e.g. width 800
        // gives 600, and an imageable width of 540 then gives a ratio of 0.9.
        double widthRatio = pageFormat.getImageableWidth() / (this.getPaperWidth() * 3 / 4);
        double heightRatio = pageFormat.getImageableHeight() / (this.getPaperHeight() * 3 / 4);

        // Copy of the printer graphics moved to the imageable origin; print(Graphics) copies it
        // again for its own scaling.
        Graphics2D g2d = (Graphics2D) graphics.create();
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        // The smaller ratio keeps both dimensions inside the imageable area while preserving the
        // aspect ratio.
        double ratio = Math.min(widthRatio, heightRatio);
        if (ratio < 1) {
            g2d.scale(ratio, ratio);
        }

        this.print(g2d);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Copies each block's cells and floating elements into dest_report at destOrigin, so the
     * page's columns and rows become contiguous indices starting at 0.
     */
    private class ReportOP extends OPIntersect {
        private Report dest_report;

        private DynamicValueList columnWidthList, rowHeightList;
        private Calculator calculator;

        public ReportOP(Report src_report, Report dest_report, DynamicValueList columnWidthList, DynamicValueList rowHeightList, int cur_PageNumber, int total_PageNumber, Calculator calculator) {
        	super();

            this.src_report = src_report;
            this.cur_PageNumber = cur_PageNumber;
            this.total_PageNumber = total_PageNumber;

            this.dest_report = dest_report;
            this.columnWidthList = columnWidthList;
            this.rowHeightList = rowHeightList;
            
            this.calculator = calculator;
            this.calculator.setCurrentReport(src_report);
        }

        /**
         * For each cell overlapping the block it derives a copy positioned in destination index
         * units: a cut cell overlapping several page ranges is emitted once with the combined
         * index span, otherwise with the part inside the block. Unlike PaintOP it does not consult
         * CellPageAttr.
         */
        public void intersectCell(Rectangle intersectRegion, Point srcOrigin, Point destOrigin) {
            Iterator iterator = this.src_report.intersect(intersectRegion.x, intersectRegion.y, intersectRegion.width, intersectRegion.height);
            while (iterator.hasNext()) {
                CellElement srcce = (CellElement) iterator.next();
                Rectangle srcRegion = new Rectangle(srcce.getColumn(), srcce.getRow(), srcce.getColumnSpan(), srcce.getRowSpan());
                Rectangle intersectionRegion = srcRegion.intersection(intersectRegion);

                CellElement destce;
                if (!intersectionRegion.equals(srcRegion)) { 
                    if (mergedCellList.contains(srcce)) {
                        continue;
                    }

                    //进行行列的重复判断,如果行列都要求重复且都与表头重复，则合并
                    int repeatCount = 0;
                    // These sums count columns and rows rather than pixels, because the copy lives
                    // in index space: column ranges [0,3) and [4,8) over a cell on columns 2 to 5
                    // give 1 + 2 = 3 columns.
                    int mergeCellWidth = 0;
                    int mergeCellHeight = 0;
                    //列重复
                    for (int i = 0; i < column_line_array.length; i++) {
                        FT column_ft = column_line_array[i];
                        if (srcRegion.x < column_ft.to && column_ft.from < srcRegion.x + srcRegion.width) {
                            repeatCount++;
                            mergeCellWidth += Math.min(column_ft.to, srcRegion.x + srcRegion.width) - Math.max(srcRegion.x, column_ft.from);
                        }
                    }
                    //行重复
                    for (int i = 0; i < row_line_array.length; i++) {
                        FT row_ft = row_line_array[i];
                        if (srcRegion.y < row_ft.to && row_ft.from < srcRegion.y + srcRegion.height) {
                            repeatCount++;
                            mergeCellHeight += Math.min(row_ft.to, srcRegion.y + srcRegion.height) - Math.max(srcRegion.y, row_ft.from);
                        }
                    }
                    if (repeatCount > 1) {
                        mergedCellList.add(srcce);
                        if (mergeCellWidth == 0) {
                            mergeCellWidth = intersectionRegion.width;
                        }
                        if (mergeCellHeight == 0) {
                            mergeCellHeight = intersectionRegion.height;
                        }

                        // The destination position is destOrigin plus the cell's offset from the
                        // block's first column and row; e.g. destOrigin.x 3 and a cell starting at
                        // column 12 in a block starting at column 10 lands at column 5.
                        destce = srcce.deriveCellElement(
                                destOrigin.x + intersectionRegion.x - intersectRegion.x,
                                destOrigin.y + intersectionRegion.y - intersectRegion.y,
                                mergeCellWidth, mergeCellHeight);
                    } else {
                        destce = srcce.deriveCellElement(
                                destOrigin.x + intersectionRegion.x - intersectRegion.x,
                                destOrigin.y + intersectionRegion.y - intersectRegion.y,
                                intersectionRegion.width, intersectionRegion.height);
                    }
                } else {
                    destce = srcce.deriveCellElement(destOrigin.x + intersectionRegion.x - intersectRegion.x,
                            destOrigin.y + intersectionRegion.y - intersectRegion.y,
                            intersectionRegion.width,
                            intersectionRegion.height);
                }

                //增加present的作用 完成对存储信息的转化
                Object value = destce.getValue();
                // The calculator's current cell is the source cell's position, not the position of
                // the copy.
                Present present = destce.getPresent();
                if (present != null) {
                	calculator.setCurrentColumnRow(ColumnRow.valueOf(srcce.getColumn(), srcce.getRow()));
                    value = present.present(value, calculator);
                }

                //对formula进行处理,公式结果是$$page_number时需要进行处理
                if (value instanceof Formula) {
                    // Only a formula's direct String result is inspected; when it holds
                    // placeholders the formula is cloned so the source cell's formula keeps its
                    // result, and the clone carries the replaced text. If cloning fails the stack
                    // trace is printed and the plain string is stored instead.
                    Object obj = ((Formula)value).getResult();
                    if (obj instanceof String) {
                        String valueStr = (String)obj;
                        boolean needDerive = false;
                        if (valueStr.indexOf("$$totalPage_number") > -1) {
                            needDerive = true;
                            valueStr = Utils.replaceAllString(valueStr, "$$totalPage_number", total_PageNumber + "");
                        }
                        if (valueStr.indexOf("$$page_number") > -1) {
                            needDerive = true;
                            valueStr = Utils.replaceAllString(valueStr, "$$page_number", this.cur_PageNumber + "");
                        }
                        //没处理过则不需重新克隆
                        if (needDerive) {
                            try {
                                Formula formula = (Formula)((Formula)value).clone();
                                formula.setResult(valueStr);
                                destce.setValue(formula);
                            } catch (CloneNotSupportedException e) {
                            	e.printStackTrace();
                            	destce.setValue(valueStr);
                            }
                        }
                    }
                }
                
                // Plain string values, including strings returned by a Present, are stored back
                // into the copy with placeholders replaced.
                if (value instanceof String) {
                	String valueStr = (String)value;
            		if (valueStr.indexOf("$$totalPage_number") > -1) {
            			valueStr = Utils.replaceAllString(valueStr, "$$totalPage_number", total_PageNumber + "");
                    }
            		if (valueStr.indexOf("$$page_number") > -1) {
            			valueStr = Utils.replaceAllString(valueStr, "$$page_number", this.cur_PageNumber + "");
                    }
            		destce.setValue(valueStr);
            	}
                
                // The copy is added even when its value was left as derived.
                this.dest_report.addCellElement(destce);
            }
        }

        /**
         * Uses the same block pixel rectangle as PaintOP; each overlapping floating element is
         * cloned and re-anchored to the destination cell holding the overlap's top-left corner,
         * with its size cut to the overlap.
         */
        public void intersectFloat(Rectangle intersectRegion, Point srcOrigin, Point destOrigin) {
            Rectangle clipRect = new Rectangle(
                    this.columnWidthList.getRangeValueFromZero(intersectRegion.x),
                    this.rowHeightList.getRangeValueFromZero(intersectRegion.y),
                    this.columnWidthList.getRangeValue(intersectRegion.x, intersectRegion.x + intersectRegion.width),
                    this.rowHeightList.getRangeValue(intersectRegion.y, intersectRegion.y + intersectRegion.height));

            Iterator floatIter = this.src_report.floatIterator();
            while (floatIter.hasNext()) {
                FloatElement floatElem = (FloatElement) floatIter.next();
            	int column = floatElem.getColumn();
                int row = floatElem.getRow();
                Rectangle floatRect = new Rectangle(
                        this.columnWidthList.getRangeValueFromZero(column) + floatElem.getLeftDistance(),
                        this.rowHeightList.getRangeValueFromZero(row) + floatElem.getTopDistance(),
                        floatElem.getSize().width,
                        floatElem.getSize().height);

                Rectangle intersection = clipRect.intersection(floatRect);
                if (intersection.width > 0 && intersection.height > 0) {
                    try {
                    	// Cloning keeps the source report's element unchanged; if it fails, a
                    	// warning is logged.
                    	floatElem = (FloatElement)floatElem.clone();
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                    // realCol and curLeft walk the source column widths from column 0 until the
                    // next column would pass intersection.x: with widths 50, 60, 70 and
                    // intersection.x 120, columns 0 and 1 are passed (curLeft 110) and column 2
                    // stops the walk, leaving a left distance of 10. The row walk does the same
                    // with heights.
                    int realCol = 0, realRow = 0, curLeft = 0, curTop = 0, tmpWidth = 0, tmpHeight = 0;
                    //realCol和realRow是要重新设定的左上角单元格的行列号. curLeft和curTop是对应的clip后的单元格的x和y坐标
                    while (curLeft + (tmpWidth = this.columnWidthList.get(realCol)) <= intersection.x) {
                        curLeft += tmpWidth;
                        realCol++;
                    }

                    while (curTop + (tmpHeight = this.rowHeightList.get(realRow)) <= intersection.y) {
                        curTop += tmpHeight;
                        realRow++;
                    }

                    // The anchor moves into destination index space the same way as cells:
                    // destOrigin plus the offset from the block's first column and row.
                    floatElem.setColumn(destOrigin.x + realCol - intersectRegion.x);
                    floatElem.setRow(destOrigin.y + realRow - intersectRegion.y);
                    floatElem.setLeftDistance(intersection.x - curLeft);
                    floatElem.setTopDistance(intersection.y - curTop);
                    floatElem.setSize(new Dimension(intersection.width, intersection.height));

                    this.dest_report.addFloatElement(floatElem);
                }
            }
        }
    }

    /**
     * Builds a new WorkSheet holding only this page: column widths and row heights copied in page
     * order from index 0, then cells and floating elements copied by ReportOP using the current
     * page numbers for placeholders.
     */
    public Report toReport() {
        Report dest_report = new WorkSheet();

        int[] columnWidthArray = this.getColumnWidthArray();
        int[] rowHeightArray = this.getRowHeightArray();
        // Index i in the new sheet matches position i in the width array, the same counting
        // iteratePaintableRegion uses for destOrigin.
        for (int i = 0; i < columnWidthArray.length; i++) {
            dest_report.setColumnWidth(i, columnWidthArray[i]);
        }
        for (int i = 0; i < rowHeightArray.length; i++) {
            dest_report.setRowHeight(i, rowHeightArray[i]);
        }

        // Built from the source report because ReportOP measures floating elements in source pixel
        // coordinates.
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(this.source_report);
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(this.source_report);
        Calculator ca = new Calculator();
        // As in paintContent, the calculator is recorded only while the blocks are copied.
        FRCoreContext.recordCalculator(ca);
        ReportOP op = new ReportOP(this.source_report, dest_report, columnWidthList, rowHeightList, currentPageNumber, totalPages, ca);
        iteratePaintableRegion(op, columnWidthList, rowHeightList);
        FRCoreContext.releaseCalculator();
        return dest_report;
    }
}
