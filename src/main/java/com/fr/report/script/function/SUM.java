package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FunctionHelper;

import java.util.Iterator;

/**
 * 求所有参数及数组元素的和。
 * Numbers and numeric texts are added, TRUE counts as 1; nulls and other texts count as 0.
 */
public class SUM extends AbstractFunction {
    public Object run(Object[] args) {
        double result = 0;
        for (Iterator it = FunctionHelper.numbersOf(args).iterator(); it.hasNext();) {
            result += ((Double) it.next()).doubleValue();
        }
        return FunctionHelper.parsePrimitiveDouble(result);
    }
}
