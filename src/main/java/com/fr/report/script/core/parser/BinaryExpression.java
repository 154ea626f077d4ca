package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * Operands of one precedence level joined by its operators, e.g. 1+2-A1 or a>=b, evaluated
 * from left to right by OperationUtils. An operator keeps the text it was written with; "="
 * compares like "==".
 */
public class BinaryExpression extends AbstractNode {
    private Node[] nodes;
    private String[] ops;

    BinaryExpression(Node[] nodes, String[] ops) {
        this.nodes = nodes;
        this.ops = ops;
    }

    public Object eval(Calculator cal) throws UtilEvalError {
        Object value = nodes[0].eval(cal);
        for (int i = 0; i < ops.length; i++) {
            String op = "=".equals(ops[i]) ? "==" : ops[i];
            value = OperationUtils.binaryOperation(value, nodes[i + 1].eval(cal), op);
        }
        return value;
    }

    public List relatedColumnRowList() {
        return relatedColumnRowList(nodes);
    }

    public String exString(Calculator cal) {
        return join(nodes, ops, cal);
    }

    public String toString() {
        return join(nodes, ops, null);
    }
}
