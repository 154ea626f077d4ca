/*
 * Writes the report's cells as tab-separated text, one line per row, using each cell's formatted
 * value. A new line starts whenever a cell's row is greater than the last row seen; other cells
 * are appended to the current line, padded with tabs up to their column. Example: cells (0,0)"A",
 * (0,2)"B", (1,1)"C" produce "A\t\tB", then "\tC".
 */
package com.fr.report.io;

import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.core.PaintUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * 文本导出器
 */
public class TextExporter extends AbstractExporter {

    public TextExporter() {
        super();
    }

    public TextExporter(String outputFileName) throws IOException {
        this(new File(outputFileName));
    }

    public TextExporter(File outputFile) throws IOException {
        this(new FileOutputStream(outputFile));
    }

    public TextExporter(OutputStream outputStream) {
        super(outputStream);
    }

    public void exportReport(Report report) throws Exception {
        // The writer uses the platform's default charset, not a fixed encoding.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(getOutputStream()));
        int startRow = 0;
        int startColumn = 0;

        StringBuffer sb = new StringBuffer();
        Object object = null;
        // Output is correct only when the iterator yields cells row by row with columns ascending;
        // a smaller row or column adds no tabs.
        for (Iterator iterator = report.cellIterator(); iterator.hasNext(); ) {

            CellElement ce = (CellElement) iterator.next();
            Object Element = ce.getValue();

            // A null value becomes empty text, so the cell still gets its tab position.
            if (Element == null) {
                Element = "";
            }
            String text = PaintUtils.valueToText(Element, ce.getStyle().getFormat());

            int c = ce.getColumn();
            int r = ce.getRow();

            // Skipped rows print no empty lines: jumping from row 0 to row 3 emits one line break,
            // not three.
            if (r > startRow) {
                if (sb != null) {
                    pw.println(sb.toString());
                }

                startRow = r;
                startColumn = 0;
                sb = new StringBuffer();
                // A fresh line is padded from column 0, so a row starting at column 2 begins with
                // two tabs.
                for (int i = 0; i < c; i++) {
                    sb.append("\t");
                }
                sb.append(text);
                startColumn = c;
            } else {
                for (int i = startColumn; i < c; i++) {
                    sb.append("\t");
                }
                sb.append(text);
                startColumn = c;

            }
        }

        if (sb != null) {
            // The last line is printed without a trailing line break.
            pw.print(sb.toString());
        }
        pw.flush();
        pw.close();
        getOutputStream().close();
    }
}
