/*
 * Evaluates a name by passing its text to the calculator's resolveVariable and returning the
 * result. It fails with InterpreterError when the text is missing or when nothing resolves.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * 名字，如a,b.c,c[3]之类的
 */
public class Ambiguity extends Atom {

    private String statement;

    Ambiguity(String statement) {
        this.statement = statement;
    }

    public Object eval(Calculator cal) {
        if (statement == null) {
            throw new InterpreterError("statement in literal is null");
        }

        Object Value = cal.resolveVariable(statement);
        if (Value == null) {
            throw new InterpreterError("null field resolved: " + statement);
        }

        return Value;
    }

    public String toString() {
        return this.statement;
    }
}
