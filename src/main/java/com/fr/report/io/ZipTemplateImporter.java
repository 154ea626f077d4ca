/*
 * Loads a report template from a zip archive, reading only its first entry. The template is built
 * only when that entry has the fixed name ZipTemplateExporter writes; any other first entry, or an
 * empty archive, returns null.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.io.core.IOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩模板加载
 */
public class ZipTemplateImporter extends AbstractImporter {

    public ZipTemplateImporter(File file) throws FileNotFoundException {
        this(new FileInputStream(file));
    }

    public ZipTemplateImporter(InputStream is) {
        super(is);
    }

    public Report generateReport() throws Exception {
        return generateReport(null);
    }

    public Report generateReport(Map paraMap) throws Exception {
        // The zip stream wraps the importer's input stream; no separate file access happens here.
        ZipInputStream zipInputStream = new ZipInputStream(getInputStream());
        ZipEntry entry = zipInputStream.getNextEntry();
        // Only the first entry is checked, so an archive that holds the named entry later still
        // yields null.
        if (entry != null && "finereport_cpt".equals(entry.getName())) {
            // After getNextEntry the zip stream is positioned at that entry's data, so IOHelper
            // reads just that entry.
            return IOHelper.generateReport(paraMap, zipInputStream);
        } else {
            return null;
        }
    }

    public WorkBook generateWorkBook() throws Exception {
        // A null report casts to null, while a report that is not a WorkBook throws
        // ClassCastException.
        return (WorkBook) generateReport();
    }
}
