package com.fr.report.io;

import com.fr.base.core.GraphHelper;
import com.fr.report.Report;
import com.fr.report.ReportPage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Exporter whose target format is some type of image.
 */
public class ImageExporter extends AbstractExporter {
    private String suffix = "jpg";

    /**
     * Construct an ImageExporter.
     */
    public ImageExporter() {
    }

    /**
     * Create Image exporter.
     * @param name Output file name
     * @exception IOException
     */
    public ImageExporter(String name) throws IOException {
        this(new File(name));
    }

    /**
     * Create Image exporter.
     * @param file Output file
     * @exception IOException
     */
    public ImageExporter(File file) throws IOException {
        this(new FileOutputStream(file));
    }

    /**
     * Convert output stream to Image exporter.
     * @param out Output stream
     */
    public ImageExporter(OutputStream out) {
        super(out);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return this.suffix;
    }

    /**
     * Export report.
     * @param report Report object
     */
    public void exportReport(Report report) throws Exception {
        exportReport(report.execute(Collections.EMPTY_MAP).generateReportPageIterator());
    }

    /**
     * Export report's ReportPageIterator object.
     * @param itPage ReportPageIterator object
     */
    public void exportReport(Iterator itPage) throws Exception {
        int width = 0, height = 0;
        ReportPage page;
        List pageList = new ArrayList();
        while (itPage.hasNext()) {
            page = (ReportPage)itPage.next();
            // Pages are stacked vertically, so pages of 600x800 and 700x900 give a 700x1700 image.
            // Pages are collected first because the image size must be known before painting.
            width = Math.max(width, page.getPaperWidth()); // the image is as wide as the widest page
            height += page.getPaperHeight();
            pageList.add(page);
        }
        // With no pages, both width and height stay 0.
        BufferedImage img = GraphHelper.createBufferedImage(width, height);
        Graphics2D g2d = img.createGraphics();
        int h = 0;
        for (int i = 0, count = pageList.size(); i < count; i ++) {
            page = (ReportPage)pageList.get(i);
            // The offset is undone after painting, so each page is drawn at its own running height
            // h.
            g2d.translate(0, h);
            page.paint(g2d);
            g2d.translate(0, -h);
            h += page.getPaperHeight();
        }

        // A null suffix falls back to "jpg". The suffix is passed to ImageIO as the format name.
        ImageIO.write(img, suffix == null ? "jpg" : suffix, getOutputStream());
    }
}
