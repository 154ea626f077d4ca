package com.fr.report.parameter;

import com.fr.base.core.ComparatorUtils;

import java.io.Serializable;

/**
 * A cell of a parameter form that stands for the parameter of that name.
 */
public class ParameterRef implements Serializable {
    private String name;

    public ParameterRef(String name) {
        this.name = name;
    }

    /**
     * The parameter of this name among parameters, or a new one without value if none has it.
     */
    public Parameter toParameter(Parameter[] parameters) {
        for (int i = 0; i < parameters.length; i++) {
            if (ComparatorUtils.equals(name, parameters[i].getName())) {
                return parameters[i];
            }
        }
        return new Parameter(name);
    }
}
