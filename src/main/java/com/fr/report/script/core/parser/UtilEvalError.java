package com.fr.report.script.core.parser;

/**
 * A formula that cannot be evaluated, e.g. operands of types an operator does not take.
 */
public class UtilEvalError extends Exception {
    public UtilEvalError(String message) {
        super(message);
    }
}
