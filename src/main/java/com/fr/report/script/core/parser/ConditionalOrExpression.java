package com.fr.report.script.core.parser;

/**
 * A whole expression: operands joined by "||" (often just one operand). Function arguments,
 * parenthesised parts and the conditions and slices of cell references are of this type.
 */
public class ConditionalOrExpression extends BinaryExpression {
    ConditionalOrExpression(Node[] nodes, String[] ops) {
        super(nodes, ops);
    }
}
