package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;

/**
 * &A1: the index (from 0) of the current expansion of cell A1, which the running sheet's name
 * space works out.
 */
public class CRAddress extends Atom {
    private ColumnRow target;

    CRAddress(ColumnRow target) {
        this.target = target;
    }

    public ColumnRow getTarget() {
        return target;
    }

    public Object eval(Calculator cal) throws UtilEvalError {
        return cal.resolveVariable(this);
    }

    public String toString() {
        return "&" + target;
    }
}
