/*
 * Writes a report template through IOHelper, either to the stream given at construction or, for
 * the File constructor, into a memory buffer that is then copied to the file. Because of the
 * buffer, the file is opened only after IOHelper has finished, so a failing export leaves the
 * existing file untouched.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.io.core.IOHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 模板导出
 */
public class TemplateExporter extends AbstractExporter {

    /**
     * Target file; set only by the File constructor, which requires it to exist already.
     */
    private File file;

    public TemplateExporter() {
        super();
    }

    public TemplateExporter(File file) throws FileNotFoundException {
        super();

        // The file must already exist; it is then overwritten rather than created.
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        this.file = file;
    }

    public TemplateExporter(OutputStream outputStream) {
        super(outputStream);
    }

    /**
     * 导出报表
     *
     * @param report 报表
     * @throws Exception
     */
    public void exportReport(Report report) throws Exception {
        OutputStream outputStream = getOutputStream();

        boolean toFile = false;
        // A stream from the constructor takes precedence; the buffer is used only when no stream
        // was given and a file was.
        if (outputStream == null && file != null) {
            toFile = true;
            outputStream = new ByteArrayOutputStream();
        }

        IOHelper.exportReport(report, outputStream);

        if (toFile) {
            ByteArrayOutputStream baos = (ByteArrayOutputStream) outputStream;
            baos.flush();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The finally block closes the file even if copying the buffer fails.
            try {
                baos.writeTo(fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
            baos.close();
        }
    }

    /**
     * 导出工作薄
     *
     * @param wb 工作薄
     * @throws Exception
     */
    public void exportWorkBook(WorkBook wb) throws Exception {
        // The workbook is passed on as a Report; no separate workbook path exists here.
        exportReport(wb);
    }
}
