/*
 * Renders report pages into a single SVG document with Batik, stacking each page directly below
 * the previous one, then writes the whole document as UTF-8 to the exporter's output stream. The
 * workbook and report entry points execute with an empty parameter map and pass the resulting page
 * iterator to the iterator overload, which does all the drawing.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * SVG导出
 */
public class SVGExporter extends AbstractExporter {

    public SVGExporter() {
    }

    public SVGExporter(String outputFileName) throws IOException {
        this(new File(outputFileName));
    }

    public SVGExporter(File outputFile) throws IOException {
        this(new FileOutputStream(outputFile));
    }

    public SVGExporter(OutputStream outputStream) {
        super(outputStream);
    }

    public void exportWorkBook(WorkBook wb) throws Exception {
        // Executes with an empty parameter map, so the pages reflect no caller-supplied
        // parameters.
        exportReport(wb.execute(Collections.EMPTY_MAP).generateReportPageIterator());
    }

    public void exportReport(Report report) throws Exception {
        exportReport(report.execute(Collections.EMPTY_MAP).generateReportPageIterator());
    }

    public void exportReport(Iterator iterator) throws Exception {
        DOMImplementation svgDOMImpl = GenericDOMImplementation.getDOMImplementation();
        // One document and one generator are shared by all pages, so every page lands in the same
        // SVG canvas.
        Document document = svgDOMImpl.createDocument(null, "svg", null);
        SVGGraphics2D svgGen = new SVGGraphics2D(document);
        int y = 0;
        while (iterator.hasNext()) {
            ReportPage rpg = (ReportPage) iterator.next();
            //根据页面大小生成SVGGraphics
            double pageWidth = rpg.getPaperWidth();
            double pageHeight = rpg.getPaperHeight();
            // The child graphics is translated to (0, y) and clipped to the page box; the page
            // size is truncated to int. Two pages of height 842 put the second one at y = 842.
            Graphics2D pageGes = (Graphics2D) svgGen.create(0, y, (int) pageWidth, (int) pageHeight);
            rpg.paint(pageGes);
            //移动到下一页在SVG中从0,0算坐标
            y += (int) pageHeight;
            //此时ges没什么用了
            pageGes.dispose();
        }
        Writer write = new OutputStreamWriter(getOutputStream(), "UTF-8");
        //写入我们的writer里,使用CSS
        svgGen.stream(write, true);
        write.flush();
        // Closing the writer also closes the exporter's output stream, so nothing more can be
        // written to it afterwards.
        write.close();
    }
}// END
