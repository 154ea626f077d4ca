/*
 * Splits a paginated report sheet into printed pages and hands them out through the Iterator
 * interface. The constructor works out, from paper size, margins, resolution, widths, heights,
 * cell page breaks and the sheet's repeat settings, where each column page and row page starts and
 * which columns or rows repeat on it. When a break restarts numbering, it also works out each
 * page's number and total. A PageGenerateThread, started by the first hasNext call, turns those
 * starts into ReportPage objects and queues them. hasNext polls the queue and next takes its head.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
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
 * All break and numbering work happens in the constructor, and only the page objects are built
 * later on the background thread. hasNext and next check and remove without a lock spanning both
 * calls, so the page hasNext saw is only sure to be there for next when one consumer reads the
 * queue.
 */
public class PaginateReportIterator implements Iterator {
    /**
     * Source sheet, read by the constructor and later by the generator thread when it builds each
     * ReportPage.
     */
    private PaginateReport showReport;//原始WorkSheet
    /**
     * Per-index widths and heights fetched once; the break scans compare running sums of these
     * values against the printable width and height.
     */
    private DynamicValueList columnWidthList, rowHeightList;

    /**
     * Page starts along the column axis as IdxHeaderFooter entries, strictly increasing from 0 and
     * closed by a sentinel whose index is the column count, so page j covers get(j-1).getIndex()
     * up to but not including get(j).getIndex(), and there is one page fewer than entries.
     */
    private List pageColumnIndexList = new ArrayList();
    /**
     * Row counterpart of pageColumnIndexList, with the same sentinel rule.
     */
    private List pageRowIndexList = new ArrayList();
    /**
     * Page numbers indexed by page position; stays null unless some break restarts numbering, and
     * then dealWithReportPage falls back to the position plus the first page number.
     */
    private int[] pageNumberArray = null;
    /**
     * Total-page holders indexed by page position; all pages of one numbering group share the same
     * ObjectInteger, so they all read the group's final value.
     */
    private ObjectInteger[] totalPageNumberArray = null;
    /**
     * Column pages times row pages, fixed when the constructor returns.
     */
    private int pageCount = 0;
    /**
     * Null until the first hasNext call creates and starts it.
     */
    private Thread pageGenerateThread;
    /**
     * Handoff queue between the generator thread, which appends, and next, which removes index 0.
     * The synchronized wrapper makes each single add, size and remove atomic across the two
     * threads, and the linked list keeps head removal cheap.
     */
    private List workSheetPageLists = Collections.synchronizedList(new LinkedList());
    /**
     * Set by the generator thread in its finally block and polled by hasNext; volatile so the
     * polling thread sees the write without a lock.
     */
    private volatile boolean finish = false;
    private ReportSettings reportSettings;


    /**
     * Because dealWithPageInfor runs here on the calling thread, a DeathCycleException or an
     * oversized repeat band is thrown from the constructor, before any iteration starts.
     */
    public PaginateReportIterator(PaginateReport reportSheet) {
        showReport = reportSheet;
        reportSettings = showReport.getReportSettings();
        // Both lists have to be filled before dealWithPageInfor runs, since every break decision
        // reads them.
        columnWidthList = ReportHelper.getColumnWidthList(reportSheet);
        rowHeightList = ReportHelper.getRowHeightList(reportSheet);
        dealWithPageInfor();
    }

    /**
     * Available as soon as the constructor returns, whatever number of pages the generator has
     * queued so far.
     */
    public int size() {
        return pageCount;
    }

    /**
     * Fills both page-start lists, fills the number arrays when a restart break exists, and sets
     * pageCount. Both axes use the same greedy scan: add each index's width or height to a running
     * sum, and start a new page at the index that pushes the sum past the printable size or that a
     * cell marks as a break.
     */
    private void dealWithPageInfor() {
        PaperSize paperSize = reportSettings.getPaperSize();
        Margin margin = reportSettings.getMargin();
        double paperWidth = paperSize.getWidth(), paperHeight = paperSize.getHeight();
        // Landscape forces the wider side to be the width, and portrait forces the taller
        // side to be the height. Any other value keeps the paper as given.
        if (reportSettings.getOrientation() == ReportConstants.LANDSCAPE) {
            if (paperSize.getWidth() < paperSize.getHeight()) {
                double tmpWidth = paperWidth;
                paperWidth = paperHeight;
                paperHeight = tmpWidth;
            }
        } else if (reportSettings.getOrientation() == ReportConstants.PORTRAIT) {
            if (paperSize.getWidth() > paperSize.getHeight()) {
                double tmpWidth = paperWidth;
                paperWidth = paperHeight;
                paperHeight = tmpWidth;
            }
        }
        //实际纸张大小
        int paperWidthVal = (int) ((paperWidth - margin.getLeft() -
                margin.getRight()) * reportSettings.getResolution());
        // Printable size is the oriented paper size minus the margins (and, for height, minus
        // header and footer heights), times the resolution, truncated to int; e.g. width 8.5 with
        // left and right margins 0.75 at resolution 96 gives (8.5 - 1.5) * 96 = 672.
        int paperHeightVal = (int) ((paperHeight - margin.getTop() -
                margin.getBottom() -
                reportSettings.getHeaderHeight() -
                reportSettings.getFooterHeight()) * reportSettings.getResolution());
        // Counts to paginate start at zero and are raised to one past the column and row the
        // helper reports for each float element, then to at least the sheet's own counts, so float
        // elements reaching beyond the last cell still get pages.
        int floatColumnCount = 0, floatRowCount = 0;  //浮动元素所占的格子数
        Iterator floatIterator = showReport.floatIterator();
        while (floatIterator.hasNext()) {
            FloatElement floatElement = (FloatElement) floatIterator.next();
            Point[] point = ReportHelper.calculateLastColumnAndRowOfFloatElement(showReport, floatElement);
            // point[0].x is used as the float element's column and point[0].y as its row.
            floatColumnCount = Math.max(floatColumnCount, point[0].x + 1);
            floatRowCount = Math.max(floatRowCount, point[0].y + 1);
        }
        floatColumnCount = Math.max(floatColumnCount, showReport.getColumnCount());
        floatRowCount = Math.max(floatRowCount, showReport.getRowCount());
        //行列分页点
        IntList pageColumnList = new IntList();
        // Break indices collected from cell page attributes; the same index may be added more than
        // once when several cells ask for it.
        IntList pageRowList = new IntList();
        //需要重新计算页码的分页点
        IntList pageRepeatRowList = new IntList();
        // Breaks whose cell also asks to restart numbering; the numbering pass removes entries
        // from these lists as it matches them.
        IntList pageRepeatColumnList = new IntList();
        Iterator cellIterator = showReport.cellIterator();
        while (cellIterator.hasNext()) {
            CellElement cellElement = (CellElement) cellIterator.next();
            CellPageAttr cellPageAttr = cellElement.getCellPageAttr();
            // A cell without page attributes contributes no break.
            if (cellPageAttr == null) continue;
            if (cellPageAttr.isPageAfterColumn()) {
                // A break after a cell falls on the first index past its span, e.g. a cell at
                // column 2 spanning 3 columns gives a break at 5.
                int tmpColumnIndex = cellElement.getColumn() + cellElement.getColumnSpan();
                if (tmpColumnIndex > 0) {
                    pageColumnList.add(tmpColumnIndex);
                    if (cellPageAttr.isRepage()) pageRepeatColumnList.add(tmpColumnIndex);
                }
            }
            if (cellPageAttr.isPageBeforeColumn()) {
                int tmpColumnIndex = cellElement.getColumn();
                // Index 0 is dropped because the first page already starts there, so no break list
                // holds 0.
                if (tmpColumnIndex > 0) {
                    pageColumnList.add(tmpColumnIndex);
                    if (cellPageAttr.isRepage()) pageRepeatColumnList.add(tmpColumnIndex);
                }
            }
            if (cellPageAttr.isPageAfterRow()) {
                int tmpRowIndex = cellElement.getRow() + cellElement.getRowSpan();
                if (tmpRowIndex > 0) {
                    pageRowList.add(tmpRowIndex);
                    if (cellPageAttr.isRepage()) pageRepeatRowList.add(tmpRowIndex);
                }
            }
            if (cellPageAttr.isPageBeforeRow()) {
                int tmpRowIndex = cellElement.getRow();
                if (tmpRowIndex > 0) {
                    pageRowList.add(tmpRowIndex);
                    if (cellPageAttr.isRepage()) pageRepeatRowList.add(tmpRowIndex);
                }
            }
        }
        // With page attributes the scans also place repeated header and footer columns and rows on
        // each page; without them the plain scan in the else branch runs.
        ReportPageAttr rpa = showReport.getReportPageAttr();
        if (rpa != null) {
            IntList curPageRepeatColumnList = new IntList();
            IntList floatHeaderFooterList = new IntList();
            // Width used on the current column page, repeated columns included.
            int curRepeatColumnWidthSum = 0;
            IntList curPageFooterRepeatColumnList = null;
            //记录重复列条件的开始、结束位
            for (int i = 0; i < floatColumnCount; i++) {
                // Before the scan, every column whose getColumnOIIntList value lies in the footer
                // repeat range is put on page 0: its index joins the footer list, its width is
                // counted, and its value is noted in floatHeaderFooterList so the scan can
                // recognise it.
                for (int j = rpa.getRepeatFooterColumnFrom(); j <= rpa.getRepeatFooterColumnTo(); j++) {
                    if (showReport.getColumnOIIntList().get(i) == j) {
                        curRepeatColumnWidthSum += columnWidthList.get(i);
                        if (curPageFooterRepeatColumnList == null)
                            curPageFooterRepeatColumnList = new IntList();
                        curPageFooterRepeatColumnList.add(i);
                        floatHeaderFooterList.add(j);
                        break;
                    }
                }
            }
            // Page 0 starts at column 0, repeats no header columns and carries every footer column
            // found above.
            pageColumnIndexList.add(new IdxHeaderFooter(0, null, curPageFooterRepeatColumnList));
            if (curRepeatColumnWidthSum > paperWidthVal) {
                throw new RuntimeException("repeated column width is larger than paper width.");
            }
            //记录每页的开始、结束位
            for (int i = 0; i < floatColumnCount; i++) {
                // A column already placed as a footer on the current page, with no forced break on
                // it, is not counted again: its width is already in the sum, and it is taken off
                // the page's footer list because the page's own range will show it.
                if (floatHeaderFooterList.contain(showReport.getColumnOIIntList().get(i)) && !pageColumnList.contain(i)) {
                    IntList footerRepeatColumnList = ((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getFooterRepeatList();
                    if (footerRepeatColumnList != null) {
                        int repeatColumnIndex = footerRepeatColumnList.indexOf(i);
                        if (repeatColumnIndex != -1) {
                            footerRepeatColumnList.remove(repeatColumnIndex);
                        }
                    }
                    continue;
                }
                curRepeatColumnWidthSum += columnWidthList.get(i);
                // A new page starts at column i when the sum overflows or a forced break falls on
                // i.
                if (curRepeatColumnWidthSum > paperWidthVal || pageColumnList.contain(i)) {
                    // Only the entry added before the loop can have index i, so this throws when
                    // column 0 together with page 0's footer columns is wider than the printable
                    // width.
                    if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == i) {
                        throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with columnIndex: " + i);
                    }
                    // Reset the sum and the two value lists that describe the repeats on the
                    // current page.
                    curPageRepeatColumnList.clear();
                    floatHeaderFooterList.clear();
                    curRepeatColumnWidthSum = 0;
                    int startColumnIndex = i;
                    int index = i;
                    IntList pageHeaderRepeatList = null;
                    IntList pageFooterRepeatList = null;
                    // Columns at the new page start whose value is in the header repeat range
                    // become the page's leading columns, and i moves past them with their widths
                    // counted.
                    for (; i < floatColumnCount && (rpa.getRepeatHeaderColumnFrom() <= showReport.getColumnOIIntList().get(i) && showReport.getColumnOIIntList().get(i) <= rpa.getRepeatHeaderColumnTo()); i++) {
                        curRepeatColumnWidthSum += columnWidthList.get(i);
                        // curPageRepeatColumnList holds values, not indices, because the backward
                        // search below compares values to skip headers that already open the page.
                        curPageRepeatColumnList.add(showReport.getColumnOIIntList().get(i));
                    }
                    //要分页的恰好是最后一列
                    if (i >= floatColumnCount) {
                        // The header run reached the last column, so the page is recorded without
                        // repeat lists and the scan stops.
                        if (curRepeatColumnWidthSum > paperWidthVal) {
                            throw new RuntimeException("repeated column width is larger than paper width.");
                        }
                        pageColumnIndexList.add(new IdxHeaderFooter(startColumnIndex, pageHeaderRepeatList, pageFooterRepeatList));
                        break;
                    }
                    // For each header value not already at the page start, the nearest earlier
                    // column with that value is repeated in front of the page and its width
                    // counted.
                    for (int j = rpa.getRepeatHeaderColumnFrom(); j <= rpa.getRepeatHeaderColumnTo(); j++) {
                        for (int k = index - 1; k >= 0; k--) {
                            if (showReport.getColumnOIIntList().get(k) == j) {
                                if (!curPageRepeatColumnList.contain(j)) {
                                    curRepeatColumnWidthSum += columnWidthList.get(k);
                                    if (pageHeaderRepeatList == null)
                                        pageHeaderRepeatList = new IntList();
                                    pageHeaderRepeatList.add(k);
                                }
                                break;
                            }
                        }
                    }
                    // For each footer value, the first column after i with that value is appended
                    // after the page and its value noted, so that if the scan reaches that column
                    // while still on this page, it is taken off the footer list as at the top of
                    // the loop.
                    for (int j = rpa.getRepeatFooterColumnFrom(); j <= rpa.getRepeatFooterColumnTo(); j++) {
                        for (int k = i + 1; k < floatColumnCount; k++) {
                            if (showReport.getColumnOIIntList().get(k) == j) {
                                curRepeatColumnWidthSum += columnWidthList.get(k);
                                if (pageFooterRepeatList == null)
                                    pageFooterRepeatList = new IntList();
                                pageFooterRepeatList.add(k);
                                floatHeaderFooterList.add(j);
                                break;
                            }
                        }
                    }
                    // The header and footer indices found above belong to this page start.
                    pageColumnIndexList.add(new IdxHeaderFooter(startColumnIndex, pageHeaderRepeatList, pageFooterRepeatList));
                    // Column i opens the page body, so its width is counted here; if the repeats
                    // plus this one column already overflow, the method throws rather than
                    // continue.
                    curRepeatColumnWidthSum += columnWidthList.get(i);
                    if (curRepeatColumnWidthSum > paperWidthVal) {
                        throw new RuntimeException("repeated column width is larger than paper width.");
                    }
                }
            }
            // Sentinel: the last column page ends at floatColumnCount.
            pageColumnIndexList.add(new IdxHeaderFooter(floatColumnCount));
            //以下是对行的重复处理
            IntList curPageRepeatRowList = new IntList();
            // The row pass repeats the column pass step for step, with row values, row heights and
            // the printable height; floatRowHeaderList plays the part of floatHeaderFooterList.
            IntList floatRowHeaderList = new IntList();
            int curRepeatRowHeightSum = 0;
            IntList curPageFooterRepeatRowList = null;
            //记录重复行条件的开始、结束位
            for (int i = 0; i < floatRowCount; i++) {
                for (int j = rpa.getRepeatFooterRowFrom(); j <= rpa.getRepeatFooterRowTo(); j++) {
                    if (showReport.getRowOIIntList().get(i) == j) {
                        curRepeatRowHeightSum += rowHeightList.get(i);
                        if (curPageFooterRepeatRowList == null)
                            curPageFooterRepeatRowList = new IntList();
                        curPageFooterRepeatRowList.add(i);
                        floatRowHeaderList.add(j);
                        break;
                    }
                }
            }
            pageRowIndexList.add(new IdxHeaderFooter(0, null, curPageFooterRepeatRowList));
            if (curRepeatRowHeightSum > paperHeightVal) {
                throw new RuntimeException("repeated row height is larger than paper height.");
            }
            //记录每页的开始、结束位
            for (int i = 0; i < floatRowCount; i++) {
                // Row counterpart of the footer skip: a footer row already on this page that the
                // page's own range reaches is neither counted again nor kept as a footer.
                if (floatRowHeaderList.contain(showReport.getRowOIIntList().get(i)) && !pageRowList.contain(i)) {
                    IntList footerRepeatRowList = ((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getFooterRepeatList();
                    if (footerRepeatRowList != null) {
                        int repeatRowIndex = footerRepeatRowList.indexOf(i);
                        if (repeatRowIndex != -1) {
                            footerRepeatRowList.remove(repeatRowIndex);
                        }
                    }
                    continue;
                }
                curRepeatRowHeightSum += rowHeightList.get(i);
                if (curRepeatRowHeightSum > paperHeightVal || pageRowList.contain(i)) {
                    // As for columns, only the entry added before the loop can match i, so this
                    // covers row 0 plus page 0's footer rows not fitting.
                    if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == i) {
                        throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with rowIndex: " + i);
                    }
                    curPageRepeatRowList.clear();
                    floatRowHeaderList.clear();
                    curRepeatRowHeightSum = 0;
                    int startRowIndex = i;
                    int index = i;
                    IntList pageHeaderRepeatList = null;
                    IntList pageFooterRepeatList = null;
                    // Leading header rows at the new page start are taken into the page and i
                    // moves past them.
                    for (; i < floatRowCount && (rpa.getRepeatHeaderRowFrom() <= showReport.getRowOIIntList().get(i) && showReport.getRowOIIntList().get(i) <= rpa.getRepeatHeaderRowTo()); i++) {
                        curRepeatRowHeightSum += rowHeightList.get(i);
                        curPageRepeatRowList.add(showReport.getRowOIIntList().get(i));
                    }
                    //要分页的恰好是最后一行
                    if (i >= floatRowCount) {
                        if (curRepeatRowHeightSum > paperHeightVal) {
                            throw new RuntimeException("repeated row height is larger than paper height.");
                        }
                        pageRowIndexList.add(new IdxHeaderFooter(startRowIndex, pageHeaderRepeatList, pageFooterRepeatList));
                        break;
                    }
                    for (int j = rpa.getRepeatHeaderRowFrom(); j <= rpa.getRepeatHeaderRowTo(); j++) {
                        for (int k = index - 1; k >= 0; k--) {
                            if (showReport.getRowOIIntList().get(k) == j) {
                                if (!curPageRepeatRowList.contain(j)) {
                                    curRepeatRowHeightSum += rowHeightList.get(k);
                                    if (pageHeaderRepeatList == null)
                                        pageHeaderRepeatList = new IntList();
                                    pageHeaderRepeatList.add(k);
                                }
                                break;
                            }
                        }
                    }
                    for (int j = rpa.getRepeatFooterRowFrom(); j <= rpa.getRepeatFooterRowTo(); j++) {
                        for (int k = i + 1; k < floatRowCount; k++) {
                            if (showReport.getRowOIIntList().get(k) == j) {
                                curRepeatRowHeightSum += rowHeightList.get(k);
                                if (pageFooterRepeatList == null)
                                    pageFooterRepeatList = new IntList();
                                pageFooterRepeatList.add(k);
                                floatRowHeaderList.add(j);
                                break;
                            }
                        }
                    }
                    // The row page starts where the break fell, even when header rows then moved i
                    // further on.
                    pageRowIndexList.add(new IdxHeaderFooter(startRowIndex, pageHeaderRepeatList, pageFooterRepeatList));
                    curRepeatRowHeightSum += rowHeightList.get(i);
                    if (curRepeatRowHeightSum > paperHeightVal) {
                        throw new RuntimeException("repeated row height is larger than paper height.");
                    }
                }
            }
            // Sentinel: the last row page ends at floatRowCount.
            pageRowIndexList.add(new IdxHeaderFooter(floatRowCount));
        } else {
            // No repeats here; each page simply starts at the index that overflows or carries a
            // forced break.
            pageColumnIndexList.add(new IdxHeaderFooter(0));
            int tmpWidthSum = 0, tmpColumnWidth = 0;
            for (int i = 0; i < floatColumnCount; i++) {
                tmpWidthSum += (tmpColumnWidth = columnWidthList.get(i));
                if (tmpWidthSum > paperWidthVal || pageColumnList.contain(i)) {
                    // Only the initial 0 entry can equal i, so this throws when column 0 alone is
                    // wider than the printable width; a later column that is too wide gets a page
                    // of its own.
                    if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == i) {
                        throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with columnIndex: " + i);
                    }
                    pageColumnIndexList.add(new IdxHeaderFooter(i));
                    // The column that caused the break opens the next page, so the sum restarts
                    // from its width. With printable width 100 and widths 40, 40, 40 the sum hits
                    // 120 at column 2, giving starts 0 and 2 and, with sentinel 3, two column
                    // pages.
                    tmpWidthSum = tmpColumnWidth;
                }
            }
            pageColumnIndexList.add(new IdxHeaderFooter(floatColumnCount));

            pageRowIndexList.add(new IdxHeaderFooter(0));
            int tmpHeightSum = 0, tmpRowHeight = 0;
            for (int i = 0; i < floatRowCount; i++) {
                tmpHeightSum += (tmpRowHeight = rowHeightList.get(i));
                if (tmpHeightSum > paperHeightVal || pageRowList.contain(i)) {
                    if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == i) {
                        throw new DeathCycleException("Death cycle exist in paginating\u3000dealing with rowIndex: " + i);
                    }
                    pageRowIndexList.add(new IdxHeaderFooter(i));
                    // The row that caused the break opens the next row page, as for columns.
                    tmpHeightSum = tmpRowHeight;
                }
            }
            pageRowIndexList.add(new IdxHeaderFooter(floatRowCount));
        }
        //处理页码
        if (pageRepeatRowList.size() > 0 || pageRepeatColumnList.size() > 0) {
            // Numbers are only stored when some break restarts them; each slot is one page in
            // generation order, and a numbering group ends where a page starts on a restart break.
            pageNumberArray = new int[(pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1)];
            totalPageNumberArray = new ObjectInteger[(pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1)];
            // Starting one below the first page number makes the first page not on a restart break
            // get exactly the first page number.
            int currentPageNumber = reportSettings.getFirstPageNumber() - 1, k = 0;
            ObjectInteger oi = new ObjectInteger(1);
            // Order 1 walks row pages outer and column pages inner, as run does for any order
            // other than 0; the default branch walks column pages outer, as run does for order 0.
            // k has to follow run's pageIndex, since dealWithReportPage reads the arrays by that
            // index.
            int pageOrder = reportSettings.getPageOrder();
            switch (pageOrder) {
                case 1:
                    for (int i = 1; i < pageRowIndexList.size(); i++) {
                        for (int j = 1; j < pageColumnIndexList.size(); j++) {
                            // A page restarts numbering when its row start or its column start is
                            // a restart break still in the lists.
                            if (pageRepeatRowList.contain(((IdxHeaderFooter) pageRowIndexList.get(i - 1)).getIndex())
                                    || pageRepeatColumnList.contain(((IdxHeaderFooter) pageColumnIndexList.get(j - 1)).getIndex())) {//必须进行分页
                                int l;
                                // The matched break is removed, so only the first page reached at
                                // it restarts, and later pages with the same start continue the
                                // count unless their other start is also a restart break.
                                if ((l = pageRepeatRowList.indexOf(((IdxHeaderFooter) pageRowIndexList.get(i - 1)).getIndex())) > -1) {
                                    pageRepeatRowList.remove(l);
                                }
                                if ((l = pageRepeatColumnList.indexOf(((IdxHeaderFooter) pageColumnIndexList.get(j - 1)).getIndex())) > -1) {
                                    pageRepeatColumnList.remove(l);
                                }
                                currentPageNumber = reportSettings.getFirstPageNumber();
                                pageNumberArray[k] = currentPageNumber;
                                // A fresh holder starts the group at 1, not at the first page
                                // number; each following page in the group overwrites it with its
                                // own number.
                                oi = new ObjectInteger(1);
                                totalPageNumberArray[k++] = oi;
                            } else {//无须分页
                                // Continuing pages take the next number and raise the shared
                                // holder to it. With first page 1, row starts 0, 5, 9, one column
                                // page and a restart at 9, the numbers are 1, 2, 1 and the totals
                                // 2, 2, 1.
                                currentPageNumber++;
                                pageNumberArray[k] = currentPageNumber;
                                oi.setIntValue(currentPageNumber);
                                totalPageNumberArray[k++] = oi;
                            }
                        }
                    }
                    break;
                // Same rules with column pages outer and row pages inner.
                default:
                    for (int i = 1; i < pageColumnIndexList.size(); i++) {
                        for (int j = 1; j < pageRowIndexList.size(); j++) {
                            if (pageRepeatRowList.contain(((IdxHeaderFooter) pageRowIndexList.get(j - 1)).getIndex())
                                    || pageRepeatColumnList.contain(((IdxHeaderFooter) pageColumnIndexList.get(i - 1)).getIndex())) {//必须进行分页
                                int l;
                                if ((l = pageRepeatRowList.indexOf(((IdxHeaderFooter) pageRowIndexList.get(j - 1)).getIndex())) > -1) {
                                    pageRepeatRowList.remove(l);
                                }
                                if ((l = pageRepeatColumnList.indexOf(((IdxHeaderFooter) pageColumnIndexList.get(i - 1)).getIndex())) > -1) {
                                    pageRepeatColumnList.remove(l);
                                }
                                currentPageNumber = reportSettings.getFirstPageNumber();
                                pageNumberArray[k] = currentPageNumber;
                                oi = new ObjectInteger(1);
                                totalPageNumberArray[k++] = oi;
                            } else {//无须分页
                                currentPageNumber++;
                                pageNumberArray[k] = currentPageNumber;
                                oi.setIntValue(currentPageNumber);
                                totalPageNumberArray[k++] = oi;
                            }
                        }
                    }
            }
        }
        // Each start list holds one entry more than it has pages, e.g. column starts 0, 2, 3 and
        // row starts 0, 5, 9, 12 give 2 * 3 = 6 pages.
        pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }


    /**
     * Starts the generator on the first call, then sleeps in 500 ms steps until a page is queued.
     * Once finish is set the queue size is final, because the thread sets it only after its last
     * add, and even when building fails, so an empty queue then yields false instead of blocking.
     */
    public boolean hasNext() {
        if (pageGenerateThread == null) {
            pageGenerateThread = new PageGenerateThread(this);
            // Priority 3 is below Thread.NORM_PRIORITY, so where the scheduler honours priorities,
            // page building gives way to normal threads.
            pageGenerateThread.setPriority(3);
            pageGenerateThread.start();
        }
        while (workSheetPageLists.size() <= 0) {
            if (finish) return workSheetPageLists.size() > 0;
            try {
                // Because this polls instead of waiting on a monitor, a queued page can go
                // unnoticed for up to 500 ms.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop keeps waiting.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return true;
    }

    /**
     * Never waits: an empty queue throws, so hasNext must come first both to start the generator
     * and to block until a page exists.
     */
    public Object next() {
        if (workSheetPageLists.size() == 0)
            throw new NoSuchElementException("At last element");
        // Taking the head hands pages out in the order run built them.
        return workSheetPageLists.remove(0);
    }

    public void remove() {
        throw new UnsupportedOperationException("not removable!");
    }


    /**
     * One page start on one axis, with the indices of earlier header and later footer columns or
     * rows repeated on that page; a list is null when nothing repeats, and the sentinel entry uses
     * only the index.
     */
    private static class IdxHeaderFooter {
        private int idx;
        private IntList headerRepeatList;
        private IntList footerRepeatList;

        public IdxHeaderFooter(int i) {
            this(i, null, null);
        }

        public IdxHeaderFooter(int i, IntList headerRepeatList, IntList footerRepeatList) {
            this.idx = i;
            this.headerRepeatList = headerRepeatList;
            this.footerRepeatList = footerRepeatList;
        }

        public int getIndex() {
            return idx;
        }

        /**
         * run merges these indices into contiguous ranges placed before the page's own range.
         */
        public IntList getHeadRepeatList() {
            return headerRepeatList;
        }

        /**
         * dealWithPageInfor edits this list in place when a footer index turns out to lie inside
         * the page's own range.
         */
        public IntList getFooterRepeatList() {
            return footerRepeatList;
        }
    }

    /**
     * Builds every ReportPage in page order and appends it to the owner's queue. It sets finish
     * once all pages are queued, or when building a page fails.
     */
    private static class PageGenerateThread extends Thread {
        private final PaginateReportIterator owner;

        private PageGenerateThread(PaginateReportIterator paginateReportIterator) {
            owner = paginateReportIterator;
        }

        /**
         * For each pair of neighbouring start entries on both axes, it builds the page's ranges
         * (headers, the body from start to next start, then footers) and passes them with a
         * running pageIndex to dealWithReportPage. Order 0 visits column pages outer and row pages
         * inner, any other order rows outer.
         */
        public void run() {
            List ranges1 = null, ranges2 = null;
            int pageIndex = 0;
            try {
            switch (owner.reportSettings.getPageOrder()) {
                case 0:
                    for (int j = 1, maxJ = owner.pageColumnIndexList.size(); j < maxJ; j++) {
                        int columnIndex0 = ((IdxHeaderFooter) owner.pageColumnIndexList.get(j - 1)).getIndex();
                        int columnIndex1 = ((IdxHeaderFooter) owner.pageColumnIndexList.get(j)).getIndex();
                        // Column ranges are built once per column page and shared by all row pages
                        // inside it.
                        ranges1 = new ArrayList();
                        if (((IdxHeaderFooter) owner.pageColumnIndexList.get(j - 1)).getHeadRepeatList() != null) {
                            IntList tmpList = ((IdxHeaderFooter) owner.pageColumnIndexList.get(j - 1)).getHeadRepeatList();
                            int tmpPageRepeatColumnLastIndex = 0, tmpPageRepeatColumnFirstIndex = -1;
                            // Merges runs of consecutive indices into end-exclusive ranges like
                            // the body range: 3, 4, 5, 8 gives FT(3, 6) and FT(8, 9); only the
                            // index one past the current run extends it, anything else closes the
                            // run.
                            for (int k = 0; k < tmpList.size(); k++) {
                                if (k == 0) {
                                    tmpPageRepeatColumnFirstIndex = tmpList.get(k);
                                    tmpPageRepeatColumnLastIndex++;
                                } else if (tmpList.get(k) == tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex) {
                                    tmpPageRepeatColumnLastIndex++;
                                } else {
                                    ranges1.add(new FT(tmpPageRepeatColumnFirstIndex, tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex));
                                    tmpPageRepeatColumnFirstIndex = tmpList.get(k);
                                    tmpPageRepeatColumnLastIndex = 1;
                                }
                            }
                            // Closes the last run; the -1 check skips an empty list.
                            if (tmpPageRepeatColumnFirstIndex != -1 && tmpPageRepeatColumnLastIndex > 0) {
                                ranges1.add(new FT(tmpPageRepeatColumnFirstIndex, tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex));
                            }
                        }
                        // A start equal to the next start adds no empty body range.
                        if (columnIndex1 > columnIndex0) {
                            ranges1.add(new FT(columnIndex0, columnIndex1));
                        }
                        // Footer columns follow the body and are merged the same way.
                        if (((IdxHeaderFooter) owner.pageColumnIndexList.get(j - 1)).getFooterRepeatList() != null) {
                            IntList tmpList = ((IdxHeaderFooter) owner.pageColumnIndexList.get(j - 1)).getFooterRepeatList();
                            int tmpPageRepeatColumnLastIndex = 0, tmpPageRepeatColumnFirstIndex = -1;
                            for (int k = 0; k < tmpList.size(); k++) {
                                if (k == 0) {
                                    tmpPageRepeatColumnFirstIndex = tmpList.get(k);
                                    tmpPageRepeatColumnLastIndex++;
                                } else if (tmpList.get(k) == tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex) {
                                    tmpPageRepeatColumnLastIndex++;
                                } else {
                                    ranges1.add(new FT(tmpPageRepeatColumnFirstIndex, tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex));
                                    tmpPageRepeatColumnFirstIndex = tmpList.get(k);
                                    tmpPageRepeatColumnLastIndex = 1;
                                }
                            }
                            if (tmpPageRepeatColumnFirstIndex != -1 && tmpPageRepeatColumnLastIndex > 0) {
                                ranges1.add(new FT(tmpPageRepeatColumnFirstIndex, tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex));
                            }
                        }
                        // Row ranges are rebuilt for every page because they depend on the row
                        // page.
                        for (int k = 1, maxK = owner.pageRowIndexList.size(); k < maxK; k++) {
                            int rowIndex0 = ((IdxHeaderFooter) owner.pageRowIndexList.get(k - 1)).getIndex();
                            int rowIndex1 = ((IdxHeaderFooter) owner.pageRowIndexList.get(k)).getIndex();
                            ranges2 = new ArrayList();
                            if (((IdxHeaderFooter) owner.pageRowIndexList.get(k - 1)).getHeadRepeatList() != null) {
                                IntList tmpList = ((IdxHeaderFooter) owner.pageRowIndexList.get(k - 1)).getHeadRepeatList();
                                int tmpPageRepeatRowLastIndex = 0, tmpPageRepeatRowFirstIndex = -1;
                                for (int m = 0; m < tmpList.size(); m++) {
                                    if (m == 0) {
                                        tmpPageRepeatRowFirstIndex = tmpList.get(m);
                                        tmpPageRepeatRowLastIndex++;
                                    } else if (tmpList.get(m) == tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex) {
                                        tmpPageRepeatRowLastIndex++;
                                    } else {
                                        ranges2.add(new FT(tmpPageRepeatRowFirstIndex, tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex));
                                        tmpPageRepeatRowFirstIndex = tmpList.get(m);
                                        tmpPageRepeatRowLastIndex = 1;
                                    }
                                }
                                if (tmpPageRepeatRowFirstIndex != -1 && tmpPageRepeatRowLastIndex > 0) {
                                    ranges2.add(new FT(tmpPageRepeatRowFirstIndex, tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex));
                                }
                            }
                            if (rowIndex1 > rowIndex0) {
                                ranges2.add(new FT(rowIndex0, rowIndex1));
                            }
                            if (((IdxHeaderFooter) owner.pageRowIndexList.get(k - 1)).getFooterRepeatList() != null) {
                                IntList tmpList = ((IdxHeaderFooter) owner.pageRowIndexList.get(k - 1)).getFooterRepeatList();
                                int tmpPageRepeatRowLastIndex = 0, tmpPageRepeatRowFirstIndex = -1;
                                for (int m = 0; m < tmpList.size(); m++) {
                                    if (m == 0) {
                                        tmpPageRepeatRowFirstIndex = tmpList.get(m);
                                        tmpPageRepeatRowLastIndex++;
                                    } else if (tmpList.get(m) == tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex) {
                                        tmpPageRepeatRowLastIndex++;
                                    } else {
                                        ranges2.add(new FT(tmpPageRepeatRowFirstIndex, tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex));
                                        tmpPageRepeatRowFirstIndex = tmpList.get(m);
                                        tmpPageRepeatRowLastIndex = 1;
                                    }
                                }
                                if (tmpPageRepeatRowFirstIndex != -1 && tmpPageRepeatRowLastIndex > 0) {
                                    ranges2.add(new FT(tmpPageRepeatRowFirstIndex, tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex));
                                }
                            }
                            // ReportPage takes row ranges before column ranges, so the inner row
                            // ranges go first here.
                            dealWithReportPage(ranges2, ranges1, pageIndex);
                            pageIndex++;
                        }
                    }
                    break;
                default:
                    // Rows outer: row ranges are built once per row band, and each column page
                    // inside it gets its own column ranges.
                    for (int j = 1, maxJ = owner.pageRowIndexList.size(); j < maxJ; j++) {
                        int rowIndex0 = ((IdxHeaderFooter) owner.pageRowIndexList.get(j - 1)).getIndex();
                        int rowIndex1 = ((IdxHeaderFooter) owner.pageRowIndexList.get(j)).getIndex();
                        ranges1 = new ArrayList();
                        if (((IdxHeaderFooter) owner.pageRowIndexList.get(j - 1)).getHeadRepeatList() != null) {
                            IntList tmpList = ((IdxHeaderFooter) owner.pageRowIndexList.get(j - 1)).getHeadRepeatList();
                            int tmpPageRepeatRowLastIndex = 0, tmpPageRepeatRowFirstIndex = -1;
                            for (int k = 0; k < tmpList.size(); k++) {
                                if (k == 0) {
                                    tmpPageRepeatRowFirstIndex = tmpList.get(k);
                                    tmpPageRepeatRowLastIndex++;
                                } else if (tmpList.get(k) == tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex) {
                                    tmpPageRepeatRowLastIndex++;
                                } else {
                                    ranges1.add(new FT(tmpPageRepeatRowFirstIndex, tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex));
                                    tmpPageRepeatRowFirstIndex = tmpList.get(k);
                                    tmpPageRepeatRowLastIndex = 1;
                                }
                            }
                            if (tmpPageRepeatRowFirstIndex != -1 && tmpPageRepeatRowLastIndex > 0) {
                                ranges1.add(new FT(tmpPageRepeatRowFirstIndex, tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex));
                            }
                        }
                        if (rowIndex1 > rowIndex0) {
                            ranges1.add(new FT(rowIndex0, rowIndex1));
                        }
                        if (((IdxHeaderFooter) owner.pageRowIndexList.get(j - 1)).getFooterRepeatList() != null) {
                            IntList tmpList = ((IdxHeaderFooter) owner.pageRowIndexList.get(j - 1)).getFooterRepeatList();
                            int tmpPageRepeatRowLastIndex = 0, tmpPageRepeatRowFirstIndex = -1;
                            for (int k = 0; k < tmpList.size(); k++) {
                                if (k == 0) {
                                    tmpPageRepeatRowFirstIndex = tmpList.get(k);
                                    tmpPageRepeatRowLastIndex++;
                                } else if (tmpList.get(k) == tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex) {
                                    tmpPageRepeatRowLastIndex++;
                                } else {
                                    ranges1.add(new FT(tmpPageRepeatRowFirstIndex, tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex));
                                    tmpPageRepeatRowFirstIndex = tmpList.get(k);
                                    tmpPageRepeatRowLastIndex = 1;
                                }
                            }
                            if (tmpPageRepeatRowFirstIndex != -1 && tmpPageRepeatRowLastIndex > 0) {
                                ranges1.add(new FT(tmpPageRepeatRowFirstIndex, tmpPageRepeatRowFirstIndex + tmpPageRepeatRowLastIndex));
                            }
                        }
                        for (int k = 1, maxK = owner.pageColumnIndexList.size(); k < maxK; k++) {
                            int columnIndex0 = ((IdxHeaderFooter) owner.pageColumnIndexList.get(k - 1)).getIndex();
                            int columnIndex1 = ((IdxHeaderFooter) owner.pageColumnIndexList.get(k)).getIndex();
                            ranges2 = new ArrayList();
                            if (((IdxHeaderFooter) owner.pageColumnIndexList.get(k - 1)).getHeadRepeatList() != null) {
                                IntList tmpList = ((IdxHeaderFooter) owner.pageColumnIndexList.get(k - 1)).getHeadRepeatList();
                                int tmpPageRepeatColumnLastIndex = 0, tmpPageRepeatColumnFirstIndex = -1;
                                for (int m = 0; m < tmpList.size(); m++) {
                                    if (m == 0) {
                                        tmpPageRepeatColumnFirstIndex = tmpList.get(m);
                                        tmpPageRepeatColumnLastIndex++;
                                    } else if (tmpList.get(m) == tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex) {
                                        tmpPageRepeatColumnLastIndex++;
                                    } else {
                                        ranges2.add(new FT(tmpPageRepeatColumnFirstIndex, tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex));
                                        tmpPageRepeatColumnFirstIndex = tmpList.get(m);
                                        tmpPageRepeatColumnLastIndex = 1;
                                    }
                                }
                                if (tmpPageRepeatColumnFirstIndex != -1 && tmpPageRepeatColumnLastIndex > 0) {
                                    ranges2.add(new FT(tmpPageRepeatColumnFirstIndex, tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex));
                                }
                            }
                            if (columnIndex1 > columnIndex0) {
                                ranges2.add(new FT(columnIndex0, columnIndex1));
                            }
                            if (((IdxHeaderFooter) owner.pageColumnIndexList.get(k - 1)).getFooterRepeatList() != null) {
                                IntList tmpList = ((IdxHeaderFooter) owner.pageColumnIndexList.get(k - 1)).getFooterRepeatList();
                                int tmpPageRepeatColumnLastIndex = 0, tmpPageRepeatColumnFirstIndex = -1;
                                for (int m = 0; m < tmpList.size(); m++) {
                                    if (m == 0) {
                                        tmpPageRepeatColumnFirstIndex = tmpList.get(m);
                                        tmpPageRepeatColumnLastIndex++;
                                    } else if (tmpList.get(m) == tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex) {
                                        tmpPageRepeatColumnLastIndex++;
                                    } else {
                                        ranges2.add(new FT(tmpPageRepeatColumnFirstIndex, tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex));
                                        tmpPageRepeatColumnFirstIndex = tmpList.get(m);
                                        tmpPageRepeatColumnLastIndex = 1;
                                    }
                                }
                                if (tmpPageRepeatColumnFirstIndex != -1 && tmpPageRepeatColumnLastIndex > 0) {
                                    ranges2.add(new FT(tmpPageRepeatColumnFirstIndex, tmpPageRepeatColumnFirstIndex + tmpPageRepeatColumnLastIndex));
                                }
                            }
                            // Here the outer ranges are the rows, so they again go first.
                            dealWithReportPage(ranges1, ranges2, pageIndex);
                            pageIndex++;
                        }
                    }
                    break;
            }
            } finally {
                // finish is set after the last page is queued, or when building a page fails, so
                // hasNext neither reports the end early nor waits forever.
                owner.finish = true;
            }
            // Reached only on normal completion; an exception from page building leaves run after
            // the finally block has set finish.
            FRContext.getLogger().log(Level.INFO, "finish generating pages");
        }

        /**
         * Builds one page from row ranges and column ranges and queues it; pageIndex is the page's
         * position in generation order and indexes both numbering arrays.
         */
        private void dealWithReportPage(List ranges1, List ranges2, int pageIndex) {
            ReportPage rPage = new ReportPage(this.owner.showReport,
                    (FT[]) ranges1.toArray(new FT[ranges1.size()]),
                    (FT[]) ranges2.toArray(new FT[ranges2.size()]));
            // Default number counts from the first page number, e.g. pageIndex 4 with first page 1
            // is page 5.
            int pageNumber = pageIndex + owner.showReport.getReportSettings().getFirstPageNumber();
            if (owner.pageNumberArray != null && owner.pageNumberArray.length > pageIndex)
                pageNumber = owner.pageNumberArray[pageIndex];
            // Without restarts the total is the whole page count; otherwise the group's holder is
            // read, and its value is complete since the constructor filled every holder before the
            // thread could start.
            int totalPageNumber = owner.pageCount;
            if (owner.totalPageNumberArray != null && owner.totalPageNumberArray.length > pageIndex)
                totalPageNumber = owner.totalPageNumberArray[pageIndex].getIntValue();
            rPage.setCurrentPageNumber(pageNumber);
            rPage.setTotalPages(totalPageNumber);
            // Each add happens before run reaches its finally block, so hasNext never sees finish
            // while a page is still unqueued.
            owner.workSheetPageLists.add(rPage);
        }

    }
}
