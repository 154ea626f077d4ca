package com.fr.report.script.core.parser;

/**
 * An unchecked failure inside the interpreter: a name that resolves to nothing, an operator a
 * value type does not implement, a malformed node.
 */
public class InterpreterError extends RuntimeException {
    public InterpreterError(String message) {
        super(message);
    }
}
