package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

/**
 * 求所有参数及数组元素的平均值: SUM of the arguments divided by the number of values it adds
 * as numbers; nulls and other texts are left out of the divisor.
 */
public class AVERAGE extends AbstractFunction {
    public Object run(Object[] args) {
        int count = FunctionHelper.numbersOf(args).size();
        if (count == 0) {
            return Primitive.ERROR_VALUE;
        }
        double sum = ((Number) new SUM().run(args)).doubleValue();
        return FunctionHelper.parsePrimitiveDouble(sum / count);
    }
}
