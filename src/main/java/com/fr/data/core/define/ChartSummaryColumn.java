package com.fr.data.core.define;

import com.fr.data.util.function.DataFunction;

/**
 * A column by name whose values a chart sums up with a data function.
 */
public class ChartSummaryColumn extends SelectionColumn {
    private DataFunction function;

    public ChartSummaryColumn(String name) {
        super(name);
    }

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }
}
