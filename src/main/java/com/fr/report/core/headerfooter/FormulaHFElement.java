package com.fr.report.core.headerfooter;

/**
 * Text computed from a formula when the report runs; the result is stored as the text.
 */
public class FormulaHFElement extends TextHFElement {
    private String formulaContent;

    public FormulaHFElement() {
    }

    public FormulaHFElement(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }
}
