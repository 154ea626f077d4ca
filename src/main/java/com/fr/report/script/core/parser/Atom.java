/*
 * Gives operands two defaults, no related cells and an extended string equal to toString, which
 * subclasses may override.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.Collections;
import java.util.List;

/**
 * 原子，可以作为操作数的描述
 */
public abstract class Atom extends AbstractNode {

	public List relatedColumnRowList() {
		return Collections.EMPTY_LIST;
	}

	public String exString(Calculator cal) {
		return toString();
	}
}
