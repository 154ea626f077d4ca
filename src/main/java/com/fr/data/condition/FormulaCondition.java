package com.fr.data.condition;

import com.fr.base.core.ComparatorUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.SingleRowNameSpace;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A formula that must give true, e.g. "=$$$ > 100" on a cell or "=age > 18" on the rows of a
 * table data (the columns are visible by name there). No formula passes everything.
 */
public class FormulaCondition extends AbstractCondition {
    private Formula formula;

    public Formula getFormula() {
        return this.formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    /**
     * The value is visible to the formula as "$$$".
     */
    public boolean eval(Object value, Calculator calculator) {
        if (this.formula == null || this.formula.getContent() == null) {
            return true;
        }
        SingleRowNameSpace nameSpace = new SingleRowNameSpace(null, -1, value);
        calculator.pushNameSpace(nameSpace);
        try {
            return Boolean.TRUE.equals(ScriptUtils.executeFormula(calculator, this.formula));
        } finally {
            calculator.removeNameSpace(nameSpace);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FormulaCondition && ComparatorUtils.equals(this.formula, ((FormulaCondition)obj).formula);
    }

    public String toString() {
        return this.formula == null ? "" : this.formula.getContent();
    }

    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && "Formula".equals(node.getNodeName())) {
                this.formula = new Formula();
                this.formula.readXML((Element)node);
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        if (this.formula != null) {
            writer.print("<Formula>");
            this.formula.writeXML(writer);
            writer.println("</Formula>");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FormulaCondition fc = (FormulaCondition)super.clone();
        if (this.formula != null) {
            fc.formula = (Formula)this.formula.clone();
        }
        return fc;
    }
}
