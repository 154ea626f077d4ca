/*
 * Numeric literal node that keeps its source text and converts it to an Integer or Double only
 * when evaluated.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

public class NumberLiteral extends Atom {
    private String statement;

    NumberLiteral(String statement) {
        this.statement = statement;
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        // A plain digit run like "42" yields Integer 42; "3.5" or "1e3" goes to the Double branch.
        if (statement.matches("\\d+")) {
            try {
                return Integer.valueOf(statement);
            } catch (NumberFormatException e) {
                // digit strings too large for an int fall back to a double
                return Double.valueOf(statement);
            }
        } else {
            return Double.valueOf(statement);
        }
    }

    public String toString() {
        return statement;
    }
}
