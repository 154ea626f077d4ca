package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.math.BigDecimal;
import java.util.List;

/**
 * A prefix operator: -x, +x or !x. An array is worked element by element; the special values
 * pass through "!", and "-"/"+" on other types work as 0-x and 0+x.
 */
public class UnaryExpression extends AbstractNode {
    private String op;
    private Node node;

    UnaryExpression(String op, Node node) {
        this.op = op;
        this.node = node;
    }

    public Object eval(Calculator cal) throws UtilEvalError {
        return unaryOperation(node.eval(cal));
    }

    private Object unaryOperation(Object value) throws UtilEvalError {
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            Object[] result = new Object[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = unaryOperation(array.elementAt(i));
            }
            return new FArray(result);
        }
        if ("!".equals(op)) {
            if (value instanceof Primitive) {
                return value;
            }
            if (!(value instanceof Boolean)) {
                throw new UtilEvalError("Operator inappropriate for " + value + ": " + op);
            }
            return Boolean.valueOf(OperationUtils.booleanUnaryOperation((Boolean) value, op));
        }
        value = OperationUtils.promoteCharByteShort(value);
        if (value instanceof Integer) {
            return new Integer(OperationUtils.intUnaryOperation((Integer) value, op));
        } else if (value instanceof Long) {
            return new Long(OperationUtils.longUnaryOperation((Long) value, op));
        } else if (value instanceof Float) {
            return new Float(OperationUtils.floatUnaryOperation((Float) value, op));
        } else if (value instanceof Double) {
            return new Double(OperationUtils.doubleUnaryOperation((Double) value, op));
        } else if (value instanceof BigDecimal) {
            return OperationUtils.bigDecimalUnaryOperation((BigDecimal) value, op);
        }
        return OperationUtils.binaryOperation(new Integer(0), value, op);
    }

    public List relatedColumnRowList() {
        return node.relatedColumnRowList();
    }

    public String exString(Calculator cal) {
        return op + node.exString(cal);
    }

    public String toString() {
        return op + node;
    }
}
