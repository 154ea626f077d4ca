/*
 * Returns a uniform random Double in [0, 1) from Math.random, ignoring all arguments.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;

/**
 * 返回随机数
 */
public class RAND extends AbstractFunction {
    public Object run(Object[] args) {
        return new Double(Math.random());
    }
}
