package com.fr.data.util.function;

/**
 * No summing up: the result is the last value added.
 */
public class NoneFunction extends AbstractDataFunction {
    private Object result = null;

    public void reset() {
        result = null;
    }

    public void addData(Object data) {
        result = data;
    }

    public Object getResult() {
        return result;
    }
}
