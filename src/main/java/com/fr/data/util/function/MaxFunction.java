package com.fr.data.util.function;

import com.fr.base.core.ComparatorUtils;

/**
 * The greatest value (by ComparatorUtils.compare); null values are skipped.
 */
public class MaxFunction extends AbstractDataFunction {
    private Object result = null;

    public void reset() {
        result = null;
    }

    public void addData(Object data) {
        if (data != null && (result == null || ComparatorUtils.compare(data, result) > 0)) {
            result = data;
        }
    }

    public Object getResult() {
        return result;
    }
}
