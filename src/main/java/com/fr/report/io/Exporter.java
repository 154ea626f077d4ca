package com.fr.report.io;

import com.fr.report.Report;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * Writes a report, or the pages of an executed report, to an output stream in one format.
 */
public interface Exporter {

	/**
	 * Sets the stream the next export writes to.
	 */
	public void setOutputStream(OutputStream outputStream);

	/**
	 * Exports a report; a WorkBook exports all its sheets.
	 */
	public void exportReport(Report report) throws Exception;

	/**
	 * Exports the ReportPage objects that the iterator returns.
	 */
	public void exportReport(Iterator pageIterator) throws Exception;
}
