package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;

/**
 * One part of a cell location, e.g. B1:2 in A1[B1:2]: which expansion of the parent cell B1 is
 * meant. op 0 takes index as the position (from 1; negative counts from the end, written B1:!-1),
 * op 1 moves index forward from the current position (B1:+1), op 2 back (B1:-1).
 */
public class LocationDim {
    private ColumnRow columnrow;
    private byte op;
    private int index;

    public LocationDim(ColumnRow columnrow, byte op, int index) {
        this.columnrow = columnrow;
        this.op = op;
        this.index = index;
    }

    public ColumnRow getColumnrow() {
        return columnrow;
    }

    public byte getOp() {
        return op;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String toString() {
        String position = op == 1 ? "+" + index : op == 2 ? "-" + index
                : index < 0 ? "!-" + (-index) : String.valueOf(index);
        return columnrow + ":" + position;
    }
}
