/*
 * Splits a report sheet into printable pages and hands them out one at a time as an iterator. The
 * constructor does the layout work. It uses paper size, margins, resolution, column widths, row
 * heights, repeated header and footer ranges and per-cell break settings to find the column and
 * row indices where pages start. When some cell break asks for renumbering, it also fills per-page
 * numbers and totals. The first hasNext call starts a background thread that crosses every column
 * page with every row page, builds a ReportPage for each and appends it to a synchronized queue.
 * hasNext polls that queue and a volatile finish flag, and next takes pages from the head, so
 * hasNext must come before each next.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportConstants;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.cellElement.CellPageAttr;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * Raw Iterator whose next returns ReportPage objects as Object, in the order the producer thread
 * builds them.
 */
public class SheetIterator implements Iterator {

    private Report report;

    /**
     * Please notice that all the from-to from++ in pagination is refered to interval of [from, to).
     */
    private FT repeatrowheader;
    /**
     * Detail rows are the part split across pages; pages starting inside them get the header rows
     * repeated, and pages ending inside them get the footer rows repeated.
     */
    private FT detailrows;
    private FT repeatrowfooter;

    /**
     * Column counterparts of the row ranges, under the same [from, to) rule; dealWithPageInfor
     * sets them before any page is built.
     */
    private FT repeatcolumnheader;
    private FT detailcolumns;
    private FT repeatcolumnfooter;

    private DynamicValueList columnWidthList; //编辑区域的列宽
    private DynamicValueList rowHeightList;
    /**
     * Starts with 0 and ends with the column count, with break indices in rising order between;
     * each neighbouring pair [list[k-1], list[k]) is one column page, so there are size()-1 column
     * pages.
     */
    private IntList pageColumnIndexList = new IntList(); //在这些索引处分个页
    private IntList pageRowIndexList = new IntList();

    /**
     * Filled only when some cell break asks for renumbering; indexed by the zero-based page
     * position in build order, holding the number printed on that page.
     */
    private int[] pageNumberArray = null;
    /**
     * Same indexing as pageNumberArray; pages of one numbering group share one ObjectInteger, so
     * each reads the group's last number as its total.
     */
    private ObjectInteger[] totalPageNumberArray = null;

    /**
     * Column pages times row pages, fixed once the constructor returns.
     */
    private int pageCount = 0;

    /**
     * Created lazily by the first hasNext call, so no page is built before someone starts
     * iterating.
     */
    private Thread pageGenerateThread;
    /**
     * Producer/consumer queue: the generator thread appends at the end, next removes from the
     * head.
     */
    private List workSheetPageLists = Collections.synchronizedList(new LinkedList());
    /**
     * Set by the generator in a finally block; volatile so the polling loop in hasNext sees it
     * from the other thread.
     */
    private volatile boolean finish = false;

    private ReportSettings reportSettings;

    /**
     * All pagination runs here, so size() is valid at once. dealWithPageInfor must come after both
     * size lists are set, since it reads them. It throws if the repeated ranges fill the page or
     * the first column or row alone overflows it.
     */
    public SheetIterator(Report report) {
        this.report = report;
        reportSettings = this.report.getReportSettings();
        //初始化columnWidthList
        this.columnWidthList = ReportHelper.getColumnWidthList(report);
        //初始化rowHeightList
        this.rowHeightList = ReportHelper.getRowHeightList(report);
        dealWithPageInfor();
    }

    /**
     * Reports the precomputed grid size; pages queued or already taken do not change it.
     */
    public int size() {
        return pageCount;
    }

    /**
     * 构造分页信息，包括每页行列上的范围
     */
    private void dealWithPageInfor() {
        //根据打印方向交换纸张的长宽
        PaperSize tempSize = reportSettings.getPaperSize();
        Margin mar = reportSettings.getMargin();
        double paperWidth = tempSize.getWidth();
        double paperHeight = tempSize.getHeight();
        int pageWidth, pageHeight;
        // Landscape forces the longer side to be the width and portrait the shorter one, e.g. an
        // 8.5 × 11 sheet in landscape becomes 11 wide and 8.5 high; other orientation values keep
        // the paper as given.
        if (reportSettings.getOrientation() == ReportConstants.LANDSCAPE) {
            if (tempSize.getWidth() < tempSize.getHeight()) {
                paperWidth = Math.max(tempSize.getWidth(), tempSize.getHeight());
                paperHeight = Math.min(tempSize.getWidth(), tempSize.getHeight());
            }
        } else if (reportSettings.getOrientation() == ReportConstants.PORTRAIT) {
            if (tempSize.getWidth() > tempSize.getHeight()) {
                paperWidth = Math.min(tempSize.getWidth(), tempSize.getHeight());
                paperHeight = Math.max(tempSize.getWidth(), tempSize.getHeight());
            }
        }
        // Usable area in the units of the size lists: paper minus margins (and, for height, minus
        // header and footer) multiplied by resolution and truncated to int.
        pageWidth = (int) ((paperWidth - mar.getLeft() - mar.getRight())
                * reportSettings.getResolution());
        pageHeight = (int) ((paperHeight - mar.getTop() - mar.getBottom()
                - reportSettings.getHeaderHeight() - reportSettings.getFooterHeight())
                * reportSettings.getResolution());

        //计算最右侧浮动单元格的位置，取得浮动报表体最大的要能容纳这个单元格
        int maxFESouthColumn = 0;
        int maxFESouthRow = 0;
        // Float elements can lie past the last used cell, so the grid is widened to cover the
        // column and row of the first point returned for each one; the + 1 turns an index into a
        // count.
        Iterator floatIter = report.floatIterator();
        while (floatIter.hasNext()) {
            FloatElement fe = (FloatElement) floatIter.next();
            Point[] EStartAndESouth = ReportHelper.calculateLastColumnAndRowOfFloatElement(
                    report, fe);
            maxFESouthColumn = Math.max(maxFESouthColumn, EStartAndESouth[0].x + 1);
            maxFESouthRow = Math.max(maxFESouthRow, EStartAndESouth[0].y + 1);
        }
        //XXX:这里需考虑行高列宽为0的情况
        int columnCount = Math.max(maxFESouthColumn, report.getColumnCount());
        int rowCount = Math.max(maxFESouthRow, report.getRowCount());
        // Defaults kept when there are no page attributes: an empty header at 0, every row and
        // column as detail, and an empty footer at the end.
        repeatrowheader = new FT(0, 0);
        detailrows = new FT(0, rowCount);
        repeatrowfooter = new FT(rowCount, rowCount);

        repeatcolumnheader = new FT(0, 0);
        detailcolumns = new FT(0, columnCount);
        repeatcolumnfooter = new FT(columnCount, columnCount);

        // 需要先处理report的重复行列，主要以[from, to)的方式来记录
        ReportPageAttr pageAttr = report.getReportPageAttr();
        if (pageAttr != null) {
            int from, to, temp;
            //更正重复表头行
            from = pageAttr.getRepeatHeaderRowFrom();
            // The configured end is inclusive, so + 1 makes it the exclusive bound, e.g. header
            // rows 0 to 1 give [0, 2). A negative bound skips the update and keeps the default;
            // min and max put the two bounds in order.
            to = pageAttr.getRepeatHeaderRowTo() + 1;
            if (from >= 0 && to >= 0) {
                temp = Math.min(from, to);
                repeatrowheader.setFrom(temp);
                repeatrowheader.setTo(Math.max(from, to));
            }
            //更正重复表尾行
            from = pageAttr.getRepeatFooterRowFrom();
            to = pageAttr.getRepeatFooterRowTo() + 1;
            if (from >= 0 && to >= 0) {
                temp = Math.min(from, to);
                repeatrowfooter.setFrom(temp);
                repeatrowfooter.setTo(Math.max(from, to));
            }
            // Detail is whatever lies between header and footer, so with header [0, 2) and footer
            // [18, 20) the detail rows are [2, 18).
            detailrows.setFrom(repeatrowheader.getTo());
            detailrows.setTo(repeatrowfooter.getFrom());
            //更正重复表头列
            from = pageAttr.getRepeatHeaderColumnFrom();
            to = pageAttr.getRepeatHeaderColumnTo() + 1;
            if (from >= 0 && to >= 0) {
                temp = Math.min(from, to);
                repeatcolumnheader.setFrom(temp);
                repeatcolumnheader.setTo(Math.max(from, to));
            }
            //更正重复表尾列
            from = pageAttr.getRepeatFooterColumnFrom();
            to = pageAttr.getRepeatFooterColumnTo() + 1;
            if (from >= 0 && to >= 0) {
                temp = Math.min(from, to);
                repeatcolumnfooter.setFrom(temp);
                repeatcolumnfooter.setTo(Math.max(from, to));
            }
            // Same derivation for columns, so the three column ranges tile [0, columnCount) when
            // the header starts at 0 and the footer ends at the last column.
            detailcolumns.setFrom(repeatcolumnheader.getTo());
            detailcolumns.setTo(repeatcolumnfooter.getFrom());
        }
        // 现在已经得到了重复行列，需要开始每页行列范围

        //对于每个单元格里面所设置的分页，先把这个分页信息放进list，以后备用
        IntList columnBreakList = new IntList();
        IntList rowBreakList = new IntList();
        IntList repeatColumnBreakList = new IntList();
        IntList repeatRowBreakList = new IntList();
        // Collects forced breaks from cell page attributes. A break after a cell uses the index
        // just past its span, and a break before a cell uses the cell's own index. Index 0 is
        // dropped because a page already starts there. Breaks marked repage also go into the
        // repeat lists used for renumbering, and the same index may be added more than once.
        Iterator cellIter = report.cellIterator();
        while (cellIter.hasNext()) {
            CellElement cellElement = (CellElement) cellIter.next();
            Object pageAttrObj = cellElement.getCellPageAttr();
            //判断是否单元格有分页信息
            if (pageAttrObj == null) {
                continue;
            }
            // 纵向/由上到下分页、分页之后重复分页标题行,所以这里需要有加入分页index
            if (((CellPageAttr) pageAttrObj).isPageAfterColumn()) {
                int currentColumn = cellElement.getColumn() + cellElement.getColumnSpan();
                if (currentColumn > 0) {
                    columnBreakList.add(currentColumn);
                    if (((CellPageAttr) pageAttrObj).isRepage()) {
                        repeatColumnBreakList.add(currentColumn);
                    }
                }
            }
            if (((CellPageAttr) pageAttrObj).isPageBeforeColumn()) {
                int currentColumn = cellElement.getColumn();
                //为0时不分页
                if (currentColumn > 0) {
                    columnBreakList.add(currentColumn);
                    if (((CellPageAttr) pageAttrObj).isRepage()) {
                        repeatColumnBreakList.add(currentColumn);
                    }
                }
            }
            if (((CellPageAttr) pageAttrObj).isPageAfterRow()) {
                int currentRow = cellElement.getRow() + cellElement.getRowSpan();
                //为0时不分页
                if (currentRow > 0) {
                    rowBreakList.add(currentRow);
                    if (((CellPageAttr) pageAttrObj).isRepage()) {
                        repeatRowBreakList.add(currentRow);
                    }
                }
            }
            if (((CellPageAttr) pageAttrObj).isPageBeforeRow()) {
                int currentRow = cellElement.getRow();
                if (currentRow > 0) {
                    rowBreakList.add(currentRow);
                    if (((CellPageAttr) pageAttrObj).isRepage()) {
                        repeatRowBreakList.add(currentRow);
                    }
                }
            }
        }

        //将分页信息生成list（对于分页以前都没有index，现在将index按照页大小吧index加进去）
        int detailwidth;
        int repeatcolumnheaderwidth = columnWidthList.getRangeValue(
                repeatcolumnheader.getFrom(), repeatcolumnheader.getTo());
        int repeatcolumnfooterwidth = columnWidthList.getRangeValue(
                repeatcolumnfooter.getFrom(), repeatcolumnfooter.getTo());
        // Repeated header and footer columns share a detail page, so if they alone reach the page
        // width no detail column could be added beside them.
        boolean firstColumnOutOfPage = repeatcolumnheaderwidth + repeatcolumnfooterwidth >= pageWidth;
        if (firstColumnOutOfPage) {
            throw new RuntimeException("repeated column width is larger than paper width.");
        }
        int page = 0;
        // Seeds the list with the first page start, so every later entry closes the page before
        // it.
        pageColumnIndexList.add(0);
        int columnWidth = 0;
        // Columns before the detail range are packed with no repeat allowance. When the running
        // width passes the page width, or a cell break falls on i, column i opens a new page and
        // the running width restarts at that column's own width.
        for (int i = 0; i < detailcolumns.getFrom(); i++) {
            columnWidth += (detailwidth = columnWidthList.get(i));
            if ((columnWidth > pageWidth) || columnBreakList.contain(i)) {
                //同一索引处重复分页说明出现了死循环
                if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                }
                pageColumnIndexList.add(i);
                columnWidth = detailwidth;
            }
        }

        //循环处理detail列
        for (int i = detailcolumns.getFrom(); i < detailcolumns.getTo(); i++) {
            columnWidth += (detailwidth = columnWidthList.get(i));
            // Detail pages reserve room for the repeated footer columns, and a new page starts
            // with the header width already counted. Example: page width 100, header 20, footer
            // 10, detail columns 30 wide. After the header the total goes 50, 80, 110, and 110 +
            // 10 > 100, so the third column starts a page and the total restarts at 20 + 30 = 50.
            if ((columnWidth + repeatcolumnfooterwidth > pageWidth)
                    || columnBreakList.contain(i)) {
                if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                }
                pageColumnIndexList.add(i);
                columnWidth = repeatcolumnheaderwidth + detailwidth;
            }
        }

        // Columns after the detail range, footer included, are packed like the leading ones,
        // continuing the running width; if the footer fits after the last detail column it joins
        // that page.
        for (int i = detailcolumns.getTo(); i < columnCount; i++) {
            columnWidth += (detailwidth = columnWidthList.get(i));
            if ((columnWidth > pageWidth) || columnBreakList.contain(i)) {
                if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                }
                pageColumnIndexList.add(i);
                columnWidth = detailwidth;
            }
        }

        // Closing bound, so the last page runs to the final column.
        pageColumnIndexList.add(columnCount);

        //循环处理rows section
        page = 0;
        int detailheight;
        int repeatrowheaderheight = rowHeightList.getRangeValue(
                repeatrowheader.getFrom(), repeatrowheader.getTo());
        int repeatrowfooterheight = rowHeightList.getRangeValue(
                repeatrowfooter.getFrom(), repeatrowfooter.getTo());
        // Row check matching the column one: repeated header and footer rows that fill the page
        // height leave no room for detail rows.
        boolean firstRowOutOfPage = repeatrowheaderheight + repeatrowfooterheight >= pageHeight;
        if (firstRowOutOfPage) {
            throw new RuntimeException("repeated row height is larger than paper height.");
        }

        // Rows follow the same three-stage packing as columns, using heights, the footer-row
        // allowance on detail pages and the repeated header height when a detail page restarts.
        pageRowIndexList.add(0);
        int rowHeight = 0;
        for (int rowIndex = 0; rowIndex < detailrows.getFrom(); rowIndex++) {
            rowHeight += (detailheight = rowHeightList.get(rowIndex));
            if ((rowHeight > pageHeight) || rowBreakList.contain(rowIndex)) {
                if (pageRowIndexList.get(pageRowIndexList.size() - 1) == rowIndex) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + rowIndex);
                }
                pageRowIndexList.add(rowIndex);
                rowHeight = detailheight;
            }
        }

        for (int rowIndex = detailrows.getFrom(); rowIndex < detailrows.getTo(); rowIndex++) {
            rowHeight += (detailheight = rowHeightList.get(rowIndex));
            if ((rowHeight + repeatrowfooterheight > pageHeight)
                    || rowBreakList.contain(rowIndex)) {
                if (pageRowIndexList.get(pageRowIndexList.size() - 1) == rowIndex) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + rowIndex);
                }
                pageRowIndexList.add(rowIndex);
                rowHeight = repeatrowheaderheight + detailheight;
            }
        }

        for (int rowIndex = detailrows.getTo(); rowIndex < rowCount; rowIndex++) {
            rowHeight += (detailheight = rowHeightList.get(rowIndex));
            if ((rowHeight > pageHeight) || rowBreakList.contain(rowIndex)) {
                if (pageRowIndexList.get(pageRowIndexList.size() - 1) == rowIndex) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + rowIndex);
                }
                pageRowIndexList.add(rowIndex);
                rowHeight = detailheight;
            }
        }

        // Closing bound, so the last row page runs to the final row.
        pageRowIndexList.add(rowCount);

        //由于对齐的需要，计算行页和列页的转折点
        //定义页数和总页数（可能包含超出设置分页的页宽和页高；所以这个页数只是一种预估）
        if (repeatRowBreakList.size() > 0 || repeatColumnBreakList.size() > 0) {
            pageNumberArray = new int[(pageColumnIndexList.size() - 1)
                    * (pageRowIndexList.size() - 1)];
            totalPageNumberArray = new ObjectInteger[(pageColumnIndexList.size() - 1)
                    * (pageRowIndexList.size() - 1)];
            // pageNum is the last number handed out, and totlePage is the total shared by the
            // current group; each ordinary page bumps both, so the shared object ends at the
            // group's last number.
            int pageNum = reportSettings.getFirstPageNumber() - 1;
            ObjectInteger totlePage = new ObjectInteger(1);
            int i = 0;

            // Page order 1 visits row pages outer and column pages inner, and any other value
            // visits column pages outer. For orders 0 and 1 this is the order PageGenerateThread
            // builds pages in, which is what lets the arrays be indexed by its page counter.
            switch (reportSettings.getPageOrder()) {
                // 先按行再按列编号
                case 1:
                    for (int r = 1; r < pageRowIndexList.size(); r++) {
                        for (int c = 1; c < pageColumnIndexList.size(); c++) {
                            // A page whose starting row or starting column is a repage break
                            // restarts numbering; any other page continues the current group.
                            if (!repeatRowBreakList.contain(pageRowIndexList.get(r - 1))
                                    && !repeatColumnBreakList.contain(pageColumnIndexList
                                            .get(c - 1))) {
                                totlePage.setIntValue(++pageNum);
                                pageNumberArray[i] = pageNum;
                                totalPageNumberArray[i++] = totlePage;
                            } else {
                                int index;
                                if ((index = repeatRowBreakList
                                        .indexOf(pageRowIndexList.get(r - 1))) > -1) {
                                    // The used break index is removed, so only the first page
                                    // starting on it restarts and later pages in the same band
                                    // continue. Example: first number 1, two column pages, row
                                    // pages [0, 10) and [10, 20), and 10 a repage break; the
                                    // numbers are 1, 2, 1, 2, each with total 2.
                                    repeatRowBreakList.remove(index);
                                }
                                if ((index = repeatColumnBreakList
                                        .indexOf(pageColumnIndexList.get(c - 1))) > -1) {
                                    repeatColumnBreakList.remove(index);
                                }
                                // The new group starts at the first page number; its new total
                                // object holds 1 until a later page in the group raises it.
                                pageNumberArray[i] = pageNum = reportSettings.getFirstPageNumber();
                                totalPageNumberArray[i++] = totlePage = new ObjectInteger(1);
                            }
                        }
                    }
                    break;
                // 先按列再按行编号
                default:
                    // Column-outer visiting with the same restart and removal rules as the
                    // row-outer branch.
                    for (int c = 1; c < pageColumnIndexList.size(); c++) {
                        for (int r = 1; r < pageRowIndexList.size(); r++) {
                            if (!repeatRowBreakList.contain(pageRowIndexList.get(r - 1))
                                    && !repeatColumnBreakList.contain(pageColumnIndexList
                                            .get(c - 1))) {
                                totlePage.setIntValue(++pageNum);
                                pageNumberArray[i] = pageNum;
                                totalPageNumberArray[i++] = totlePage;
                            } else {
                                int index;
                                if ((index = repeatRowBreakList
                                        .indexOf(pageRowIndexList.get(r - 1))) > -1) {
                                    repeatRowBreakList.remove(index);
                                }
                                if ((index = repeatColumnBreakList
                                        .indexOf(pageColumnIndexList.get(c - 1))) > -1) {
                                    repeatColumnBreakList.remove(index);
                                }
                                pageNumberArray[i] = pageNum = reportSettings.getFirstPageNumber();
                                totalPageNumberArray[i++] = totlePage = new ObjectInteger(1);
                            }
                        }
                    }
                    break;
            }
        }
        // Every column page is crossed with every row page, e.g. 3 column breaks plus the two
        // bounds give 4 entries and 3 column pages; with 5 row pages that is 15 pages.
        pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);

    }

    /**
     * Polls every 500 ms until a page is queued. Once finish is set it re-reads the queue, since
     * the last page may have been added just before the flag. An interrupt is logged and the wait
     * goes on. It returns false only when the producer has ended and the queue is empty, including
     * when building a page threw.
     */
    public boolean hasNext() {
        if (pageGenerateThread == null) {
            pageGenerateThread = new PageGenerateThread(this);
            pageGenerateThread.setPriority(3);
            pageGenerateThread.start();
        }
        while (workSheetPageLists.size() <= 0) {
            if (finish) {
                return workSheetPageLists.size() > 0;
            }
            //等待生成线程产生新的页
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return true;
    }

    /**
     * Does not wait; it takes the queue head, so it must follow a hasNext call that returned true.
     */
    public Object next() {
        if (workSheetPageLists.size() == 0) {
            throw new NoSuchElementException("At last element");
        }
        return workSheetPageLists.remove(0);
    }

    /**
     * Pages are consumed by next itself, so removal through the iterator is refused.
     */
    public void remove() {
        throw new UnsupportedOperationException("not removable!");
    }

    //工作表生成线程
    private static class PageGenerateThread extends Thread {
        private final SheetIterator sheetIterator;
        private PageGenerateThread(SheetIterator sheetIterator) {
            this.sheetIterator = sheetIterator;
        }
        /**
         * Crosses every column page with every row page. It counts them in page, zero-based and in
         * build order, which indexes the numbering arrays. The ranges of the outer band are built
         * once and reused for each inner page. The finally block guarantees that finish is set
         * however the loop ends.
         */
        public void run() {
            int page = 0;
            try {
            switch (sheetIterator.reportSettings.getPageOrder()) {
                case 0:
                	 // Order 0 walks column pages outer, so pages go down each column band before
                	 // moving across.
                	 for (int columnPageIndex = 1; columnPageIndex < sheetIterator.pageColumnIndexList.size(); columnPageIndex++) {
                         int startColumn = sheetIterator.pageColumnIndexList.get(columnPageIndex - 1);
                         int endColumn = sheetIterator.pageColumnIndexList.get(columnPageIndex);

                         List<FT> columnRanges = new ArrayList<FT>();
                         // Header columns are prepended when the page starts inside the detail
                         // range and the header is non-empty. With header [0, 2), detail [2, 20)
                         // and footer [20, 22), a page [8, 16) gets [0, 2), [8, 16) and [20, 22).
                         // A page [0, 8) gets no header copy since it already holds it.
                         if (startColumn >= sheetIterator.detailcolumns.getFrom()
                                 && startColumn < sheetIterator.detailcolumns.getTo()
                                 && sheetIterator.repeatcolumnheader.getTo()
                                 > sheetIterator.repeatcolumnheader.getFrom()) {
                             // Column repeats are wrapped in new FT objects here, while row
                             // repeats below and both kinds in the other order pass the iterator's
                             // own FT fields.
                             columnRanges.add(new FT(sheetIterator.repeatcolumnheader.getFrom(),
                                     sheetIterator.repeatcolumnheader.getTo()));
                         }
                         // A zero-width band adds no range, so the page holds only its repeats.
                         if (endColumn > startColumn) {
                             columnRanges.add(new FT(startColumn, endColumn));
                         }
                         // The footer is appended when the page ends inside detail. The bound
                         // includes detailcolumns.getTo() because a page ending exactly where the
                         // footer starts does not contain it yet.
                         if (endColumn >= sheetIterator.detailcolumns.getFrom()
                                 && endColumn <= sheetIterator.detailcolumns.getTo()
                                 && sheetIterator.repeatcolumnfooter.getTo()
                                 > sheetIterator.repeatcolumnfooter.getFrom()) {
                             columnRanges.add(new FT(sheetIterator.repeatcolumnfooter.getFrom(),
                                     sheetIterator.repeatcolumnfooter.getTo()));
                         }

                         for (int rowPageIndex = 1; rowPageIndex < sheetIterator.pageRowIndexList
                                 .size(); rowPageIndex++) {
                             int startRow = sheetIterator.pageRowIndexList.get(rowPageIndex - 1);
                             int endRow = sheetIterator.pageRowIndexList.get(rowPageIndex);

                             List<FT> rowRanges = new ArrayList<FT>();
                             // Row ranges use the same rule: header rows on pages starting inside
                             // the detail rows, footer rows on pages ending inside or at their
                             // end.
                             if (startRow >= sheetIterator.detailrows.getFrom()
                                     && startRow < sheetIterator.detailrows.getTo()
                                     && sheetIterator.repeatrowheader.getTo()
                                     > sheetIterator.repeatrowheader.getFrom()) {
                                 rowRanges.add(sheetIterator.repeatrowheader);
                             }
                             if (endRow > startRow) {
                                 rowRanges.add(new FT(startRow, endRow));
                             }
                             if (endRow >= sheetIterator.detailrows.getFrom()
                                     && endRow <= sheetIterator.detailrows.getTo()
                                     && sheetIterator.repeatrowfooter.getTo()
                                     > sheetIterator.repeatrowfooter.getFrom()) {
                                 rowRanges.add(sheetIterator.repeatrowfooter);
                             }

                             // Builds and queues the page, then advances the counter that indexes
                             // the numbering arrays.
                             dealWithReportPage(rowRanges, columnRanges, page);
                             page++;
                         }
                     }
                     break;
                default:
                // Other orders walk row pages outer, so pages go across each row band before
                // moving down.
                for (int rowPageIndex = 1; rowPageIndex < sheetIterator.pageRowIndexList.size(); rowPageIndex++) {
                    int startRow = sheetIterator.pageRowIndexList.get(rowPageIndex - 1);
                    int endRow = sheetIterator.pageRowIndexList.get(rowPageIndex);

                    List<FT> rowRanges = new ArrayList<FT>();
                    if (startRow >= sheetIterator.detailrows.getFrom()
                            && startRow < sheetIterator.detailrows.getTo()
                            && sheetIterator.repeatrowheader.getTo() > sheetIterator.repeatrowheader
                            .getFrom()) {
                        rowRanges.add(sheetIterator.repeatrowheader);
                    }
                    if (endRow > startRow) {
                        rowRanges.add(new FT(startRow, endRow));
                    }
                    if (endRow >= sheetIterator.detailrows.getFrom()
                            && endRow <= sheetIterator.detailrows.getTo()
                            && sheetIterator.repeatrowfooter.getTo() > sheetIterator.repeatrowfooter
                            .getFrom()) {
                        rowRanges.add(sheetIterator.repeatrowfooter);
                    }

                    for (int columnPageIndex = 1; columnPageIndex < sheetIterator.pageColumnIndexList
                            .size(); columnPageIndex++) {
                        int startColumn = sheetIterator.pageColumnIndexList.get(columnPageIndex - 1);
                        int endColumn = sheetIterator.pageColumnIndexList.get(columnPageIndex);

                        List<FT> columnRanges = new ArrayList<FT>();

                        if (startColumn >= sheetIterator.detailcolumns.getFrom()
                                && startColumn < sheetIterator.detailcolumns.getTo()
                                && sheetIterator.repeatcolumnheader.getTo() > sheetIterator.repeatcolumnheader
                                .getFrom()) {
                            columnRanges.add(sheetIterator.repeatcolumnheader);
                        }
                        if (endColumn > startColumn) {
                            columnRanges.add(new FT(startColumn, endColumn));
                        }
                        if (endColumn >= sheetIterator.detailcolumns.getFrom()
                                && endColumn <= sheetIterator.detailcolumns.getTo()
                                && sheetIterator.repeatcolumnfooter.getTo() > sheetIterator.repeatcolumnfooter
                                .getFrom()) {
                            columnRanges.add(sheetIterator.repeatcolumnfooter);
                        }

                        dealWithReportPage(rowRanges, columnRanges, page);
                        page++;
                    }
                }
                break;
            }
            } finally {
                // Set also when building a page fails, so hasNext does not wait forever.
                sheetIterator.finish = true;
            }
            // Reached only when every page was built without throwing; an exception passes on
            // after the finally block.
            FRContext.getLogger().log(Level.INFO, "finish generating pages");
        }

        /**
         * Builds a page from the collected ranges and queues it. The number defaults to page +
         * first page number, e.g. page 4 with first number 1 prints 5, and the total defaults to
         * pageCount. The renumbering arrays override both when present. The shared total object is
         * read here, after the constructor finished every group, so it holds the group's final
         * count.
         */
        private void dealWithReportPage(List<FT> rowRanges, List<FT> columnRanges, int page) {
        	ReportPage reportPage = new ReportPage(sheetIterator.report, rowRanges
                    .toArray(new FT[rowRanges.size()]), columnRanges
                    .toArray(new FT[columnRanges.size()]));
            // Page number，先看设置的
            int pageNumber = page + sheetIterator.report.getReportSettings().getFirstPageNumber();
            if (sheetIterator.pageNumberArray != null
                    && sheetIterator.pageNumberArray.length > page) {
                pageNumber = sheetIterator.pageNumberArray[page];
            }

            // Page count
            int totalPages = sheetIterator.pageCount;
            if (sheetIterator.totalPageNumberArray != null
                    && sheetIterator.totalPageNumberArray.length > page) {
                totalPages = sheetIterator.totalPageNumberArray[page].getIntValue();
            }
            reportPage.setCurrentPageNumber(pageNumber);
            reportPage.setTotalPages(totalPages);
            // Appending makes the page visible to hasNext and next, in build order.
            sheetIterator.workSheetPageLists.add(reportPage);
        }

    }

}
