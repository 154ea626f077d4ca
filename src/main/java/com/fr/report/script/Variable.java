package com.fr.report.script;

import java.io.Serializable;

/**
 * A value set on a Calculator under a name, such as "$$$" or "$param".
 */
public class Variable implements Serializable {
    private Object value;

    public Variable(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
