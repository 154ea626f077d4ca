package com.fr.report.io;

import com.fr.report.Report;

/**
 * Reads a report from the importer's input.
 */
public interface Importer {

	public Report generateReport() throws Exception;
}
