package com.fr.report.script;

/**
 * Base of the formula functions: holds the calculator the function is called in, so that a
 * function can reach the current report.
 */
public abstract class AbstractFunction implements Function {
    private transient Calculator calculator;

    public void setCalculator(Calculator c) {
        this.calculator = c;
    }

    public Calculator getCalculator() {
        return calculator;
    }
}
