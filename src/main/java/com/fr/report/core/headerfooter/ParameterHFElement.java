package com.fr.report.core.headerfooter;

import com.fr.report.parameter.Parameter;

/**
 * Text showing a parameter; only read from old templates, where it turns into a
 * FormulaHFElement.
 */
public class ParameterHFElement extends TextHFElement {
    private Parameter parameter;

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }
}
