package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * A text in double quotes; a backslash escapes the next character (\n, \t and \r stand for the
 * control characters). It prints as written.
 */
public class StringLiteral extends Atom {
    private String statement;

    StringLiteral(String statement) {
        this.statement = statement;
    }

    public Object eval(Calculator cal) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1, end = statement.length() - 1; i < end; i++) {
            char c = statement.charAt(i);
            if (c == '\\' && i + 1 < end) {
                c = statement.charAt(++i);
                c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public String toString() {
        return statement;
    }
}
