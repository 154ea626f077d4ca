package com.fr.report.script.core;

import com.fr.report.script.core.parser.ColumnRowRange;

/**
 * Rewrites a cell range of a formula after the report has expanded, e.g. A1 into "A1,A3".
 * The running sheet keeps one on the calculator under TAG; ColumnRowRange.exString uses it.
 */
public interface ExTool {
    Object TAG = new Object();

    String ex(ColumnRowRange range);
}
