/*
 * Exports report pages into one SWF frame in two passes. The first pass buffers the pages while
 * measuring the widest page and the summed heights, because SWFGraphics2D needs its size before
 * startExport. The second pass draws each page shifted down by the heights of the pages before it.
 * The workbook entry point hands the workbook to exportReport(Report), which executes with an
 * empty parameter map.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * SWF导出
 */
public class SWFExporter extends AbstractExporter {

    public SWFExporter() {
    }

    public SWFExporter(String outputFileName) throws IOException {
        this(new File(outputFileName));
    }

    public SWFExporter(File outputFile) throws IOException {
        this(new FileOutputStream(outputFile));
    }

    public SWFExporter(OutputStream outputStream) {
        super(outputStream);
    }

    public void exportWorkBook(WorkBook wb) throws Exception {
        exportReport(wb);
    }

    public void exportReport(Report report) throws Exception {
        exportReport(report.execute(Collections.EMPTY_MAP).generateReportPageIterator());
    }

    public void exportReport(Iterator iterator) throws Exception {
        int maxWidth = 0;
        int totalHeight = 0;
        // Pages are kept so they can be drawn after the frame size is known; the iterator can only
        // be walked once.
        List reportPageList = new ArrayList();
        while (iterator.hasNext()) {
            ReportPage reportPage = (ReportPage) iterator.next();

            // Pages of 595x842 and 842x595 give a frame 842 wide and 1437 tall.
            maxWidth = Math.max(maxWidth, reportPage.getPaperWidth());
            totalHeight += reportPage.getPaperHeight();

            reportPageList.add(reportPage);
        }
        // 创建g2d.
        SWFGraphics2D g2d = new SWFGraphics2D(getOutputStream(), new Dimension(maxWidth, totalHeight));

        // startExport must run before any drawing and endExport after the last page; neither
        // closes the output stream here.
        g2d.startExport();

        //开始导出
        int y = 0;
        int size = reportPageList.size();
        
        for (int i = 0; i < size; i++) {
            ReportPage reportPage = (ReportPage) reportPageList.get(i);
            //在当前Y位置绘制页面
            g2d.translate(0, y);
            reportPage.printPaint(g2d, true);
            // Undoing the translation returns the origin to the top, so the next page's offset is
            // absolute rather than added to this one.
            g2d.translate(0, -y);
            //移动到下一页
            y += reportPage.getPaperHeight();
        }

        g2d.endExport();
    }

}// END
