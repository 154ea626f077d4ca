package com.fr.web.core.chwriter;

import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.web.core.html.Tag;

/**
 * Writes one cell of a report as an HTML td.
 */
public interface CellHtmlWriter {

    public Tag cell2Tag(CellElement cellElement, Report report);
}
