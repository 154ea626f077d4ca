/*
 * Loads a report template from the input stream given at construction through IOHelper, optionally
 * with a parameter map or a password. generateWorkBook casts the loaded report, so it fails with
 * ClassCastException when the template does not yield a WorkBook.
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

/**
 * 模板加载
 */
public class TemplateImporter extends AbstractImporter {

    public TemplateImporter(File file) throws FileNotFoundException {
        this(new FileInputStream(file));
    }

    public TemplateImporter(InputStream inputStream) {
        super(inputStream);
    }

    public Report generateReport() throws Exception {
        // Loads with no parameter map at all.
        return generateReport(null);
    }

    public Report generateReport(Map paraMap) throws Exception {
        return IOHelper.generateReport(paraMap, getInputStream());
    }

    public Report generateReport(Map paraMap, String password) throws Exception {
        // Same as the map overload, but the password is handed to IOHelper for protected
        // templates.
        return IOHelper.generateReport(paraMap, getInputStream(), password);
    }

    public WorkBook generateWorkBook() throws Exception {
        return (WorkBook) generateReport();
    }
}
