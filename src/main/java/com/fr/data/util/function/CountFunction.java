package com.fr.data.util.function;

/**
 * The number of values that are not null.
 */
public class CountFunction extends AbstractDataFunction {
    private int count = 0;

    public void reset() {
        count = 0;
    }

    public void addData(Object data) {
        if (data != null) {
            count++;
        }
    }

    public Object getResult() {
        return new Integer(count);
    }
}
