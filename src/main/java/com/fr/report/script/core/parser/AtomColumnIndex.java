/*
 * Stores a column number taken from the formula text. Evaluating it asks TableDataColumn to create
 * the column for that index, and it prints back as # followed by the number.
 */
package com.fr.report.script.core.parser;

import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.script.Calculator;

/**
 * 列的书写方式，如#0 #1 等
 */
public class AtomColumnIndex extends Atom {
    private int index;

    AtomColumnIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Object eval(Calculator cal) throws UtilEvalError {
        return TableDataColumn.createColumn(index);
    }

    public String toString() {
        return "#" + index;
    }
}
