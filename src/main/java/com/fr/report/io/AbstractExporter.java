package com.fr.report.io;

import com.fr.report.core.ReportUtils;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * Base of the exporters: holds the output stream. Pages are exported by joining them into one
 * report first, unless a subclass writes pages itself.
 */
public abstract class AbstractExporter implements Exporter {

	private OutputStream outputStream = null;

	public AbstractExporter() {
	}

	public AbstractExporter(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void exportReport(Iterator pageIterator) throws Exception {
		exportReport(ReportUtils.createReportFromReportPages(pageIterator));
	}
}
