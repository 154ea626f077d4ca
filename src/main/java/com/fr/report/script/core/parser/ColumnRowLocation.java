package com.fr.report.script.core.parser;

/**
 * The left or the up location of a cell reference, e.g. B1:2,C1:+1 in A1[B1:2,C1:+1]; ALL,
 * written !0, means every expansion whatever the parents.
 */
public class ColumnRowLocation {
    public static final ColumnRowLocation ALL = new ColumnRowLocation(new LocationDim[0]);

    private LocationDim[] dims;

    public ColumnRowLocation(LocationDim[] dims) {
        this.dims = dims;
    }

    public LocationDim[] getDims() {
        return dims;
    }

    public String toString() {
        if (this == ALL) {
            return "!0";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dims.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(dims[i]);
        }
        return sb.toString();
    }
}
