package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.Random;

/**
 * 在用户设定范围内,生成随机数字
 */
public class RANDBETWEEN extends AbstractFunction {

    /**
     * Argument order does not matter, since the bounds are sorted. Fractions are truncated by
     * intValue.
     */
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object arg1 = args[0];
        Object arg2 = args[1];

        if (!(arg1 instanceof Number && arg2 instanceof Number)) {
            return Primitive.ERROR_NAME;
        }

        int max = Math.max(((Number) arg2).intValue(), ((Number) arg1).intValue());
        int min = Math.min(((Number) arg2).intValue(), ((Number) arg1).intValue());

        // 范围为空时只有一个可取的值
        if (max == min) {
            return new Integer(min);
        }

        // nextInt is exclusive, so the bound is widened by one and the result lies in [min, max].
        // A range wider than Integer.MAX_VALUE overflows.
        return new Integer(new Random().nextInt(max - min + 1) + min);
    }
}
