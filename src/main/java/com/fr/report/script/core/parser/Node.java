/*
 * Contract for a serializable parsed-formula node: evaluate with a Calculator, list related
 * column-rows, render text.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.List;

public interface Node extends Serializable {
    Object eval(Calculator calculator) throws UtilEvalError;

    List relatedColumnRowList();

    String exString(Calculator calculator);
}
