package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * What a highlight does to a cell whose condition holds: change its value, style, size...
 */
public interface HighlightAction extends XMLable, Serializable {

    public void action(CellElement cellElement, Calculator calculator);
}
