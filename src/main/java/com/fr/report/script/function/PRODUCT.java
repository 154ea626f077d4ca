package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FunctionHelper;

import java.util.Iterator;

/**
 * 返回其参数相乘的结果.
 */
public class PRODUCT extends AbstractFunction {
    /**
     * Null arguments and texts that are no numbers are skipped and so do not zero the product.
     * With no usable arguments the result is 1.
     */
    public Object run(final Object[] args) {
        double result = 1;
        for (Iterator it = FunctionHelper.numbersOf(args).iterator(); it.hasNext();) {
            result *= ((Double) it.next()).doubleValue();
        }
        return FunctionHelper.parsePrimitiveDouble(result);
    }
}
