/*
 * Returns the second argument when the first is null or Primitive.NULL, and the first otherwise;
 * fewer than two arguments give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 如果参数一为空返回参数二,不为空,返回参数一
 */
public class NVL extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object v1 = args[0],
                v2 = args[1];

        // null 和 Primitive.NULL 都视为空
        return v1 == Primitive.NULL || v1 == null ? v2 : v1;
    }
}
