/*
 * Writes a report template as the single entry of a zip archive, under the fixed entry name that
 * ZipTemplateImporter checks for. The template bytes come from IOHelper, written straight into the
 * open entry.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.io.core.IOHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩的模板导出
 */
public class ZipTemplateExporter extends AbstractExporter {

    public ZipTemplateExporter(File file) throws FileNotFoundException {
        this(new FileOutputStream(file));
    }

    public ZipTemplateExporter(OutputStream os) {
        super(os);
    }

    /**
     * 导出报表
     *
     * @param report report
     * @throws Exception Exception
     */
    public void exportReport(Report report) throws Exception {
        // The zip stream wraps the exporter's stream, so the archive bytes go wherever that stream
        // leads.
        ZipOutputStream zos = new ZipOutputStream(getOutputStream());
        ZipEntry zipEntry = new ZipEntry("finereport_cpt");
        zos.putNextEntry(zipEntry);
        // IOHelper writes into the zip stream, so its output is compressed as the entry's data.
        IOHelper.exportReport(report, zos);
    }

    /**
     * 导出工作薄
     *
     * @param wb 工作薄
     * @throws Exception
     */
    public void exportWorkBook(WorkBook wb) throws Exception {
        // The workbook is passed on as a Report, so it takes the same single-entry path.
        exportReport(wb);
    }
}
