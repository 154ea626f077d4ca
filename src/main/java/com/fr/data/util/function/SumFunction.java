package com.fr.data.util.function;

import com.fr.report.script.core.FunctionHelper;

/**
 * The total of the values; true counts 1, text is parsed, other values add nothing.
 */
public class SumFunction extends AbstractDataFunction {
    private double sum = 0.0d;

    public void reset() {
        sum = 0.0d;
    }

    public void addData(Object data) {
        if (data instanceof Number) {
            sum += ((Number) data).doubleValue();
        } else if (data instanceof Boolean) {
            if (((Boolean) data).booleanValue()) {
                sum += 1;
            }
        } else if (data != null) {
            try {
                sum += Double.parseDouble(data.toString());
            } catch (NumberFormatException e) {
            }
        }
    }

    public Object getResult() {
        return FunctionHelper.parsePrimitiveDouble(sum);
    }
}
