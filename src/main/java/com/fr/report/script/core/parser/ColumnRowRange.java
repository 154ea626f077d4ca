/*
 * Evaluates a cell range by passing the range itself to the calculator's resolveVariable. It also
 * lists every cell the range covers, for lookups of related cells. When the calculator carries an
 * ExTool under ExTool.TAG, that tool writes the extended string instead of toString.
 */
package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.ExTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元格范围，如 A2:E5
 */
public class ColumnRowRange extends Atom {

    private ColumnRowLiteral from,
                             to;

    ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    public ColumnRowLiteral getTo() {
        return to;
    }

    public Object eval(Calculator cal) throws UtilEvalError {
        return cal.resolveVariable(this);
    }

    /**
     * Only the target cells of from and to are used, and the corners may come in any order, since
     * min and max are taken per axis. For example, corners (2,5) and (0,2) cover columns 0 to 2
     * and rows 2 to 5, giving twelve cells, with all rows of column 0 listed first. With no to,
     * the list holds just the from cell, and with no from it is empty.
     */
    public List relatedColumnRowList() {
        List columnRowList = new ArrayList();

        if (from == null) {
            return columnRowList;
        }

        ColumnRow min = from.getTargetColumnRow(),
                  max = min;
        if (to != null) {
            max = to.getTargetColumnRow();
        }
        int minColumn = Math.min(min.getColumn(), max.getColumn()),
            minRow = Math.min(min.getRow(), max.getRow());
        int maxColumn = Math.max(min.getColumn(), max.getColumn()),
            maxRow = Math.max(min.getRow(), max.getRow());

        for (int col = minColumn; col <= maxColumn; col++) {
            for (int row = minRow; row <= maxRow; row++) {
                columnRowList.add(ColumnRow.valueOf(col, row));
            }
        }

        return columnRowList;
    }

    public String exString(Calculator cal) {
        Object  ext = cal.getAttribute( ExTool.TAG );    
    
        if ( ext instanceof ExTool ) {    
            return ( (ExTool)ext).ex( this );    
        } else {    
            return toString();    
        }    
    }

    public String toString() {
        return from + (to == null ? "" : (":" + to));
    }
}
