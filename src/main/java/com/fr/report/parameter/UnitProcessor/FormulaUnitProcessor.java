/*
 * Evaluates one stored formula against a map of parameter values and keeps the result on the
 * formula itself. process builds a fresh Calculator whose namespace wraps the given map, so names
 * in the formula resolve from that map. The formula is shared state: each process call overwrites
 * its result, and readXML replaces it. readXML and writeXML both use a Formula element, so a
 * written processor reads back the same way.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 参数中，处理每一个参数的子元素对象
 */
public class FormulaUnitProcessor extends AbstractUnitProcessor implements XMLable {
	
	private Formula formula = null;
	
	public FormulaUnitProcessor(){
		this(null);
	}
	
	public FormulaUnitProcessor(Formula formula){
		this.formula = formula;
	}

	/**
	 * Any Throwable from evaluation is logged and turns the result into null, so callers see null
	 * rather than an exception. A null formula also gives null.
	 */
	public Object process(Map dm) {
		Calculator c = new Calculator();
		c.pushNameSpace(new ParameterMapNameSpace(dm));

		if (formula != null) {
			try {
				formula.setResult(ScriptUtils.executeFormula(c, formula, null, null));				
			} catch (Throwable e) {
				FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
				formula.setResult(null);
			}
			return formula.getResult();
		} else {
			return null;
		}
	}
	
	public Formula getFormula() {
		return formula;
	}
	
	public void setFormula(Formula formula) {
		this.formula = formula;
	}
	
	/**
	 * A formula processor declares no parameters of its own, so this always returns an empty
	 * array.
	 */
	public Parameter[] getParameters() {
		return new Parameter[0];
	}

	/**
	 * 从xml读入变量定义
	 *
	 * @param element XML元素
	 */
	public void readXML(Element element) {
			NodeList children = element.getChildNodes();

			// Only Formula children are read, and a later one replaces an earlier one. If there is
			// none, the current formula is kept.
			for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if (child instanceof Element) {
							Element firstElement = (Element) child;
							if (firstElement.getTagName().equals("Formula")) {
									formula = new Formula();
									formula.readXML(firstElement);
							}
					}
			}
			
	}

	/**
	 * 转变成xml.
	 *
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer) {
		// A null formula writes nothing, and reading that back leaves the formula unset.
		if(this.formula != null){
			writer.print("<Formula>");
			this.formula.writeXML(writer);
			writer.print("</Formula>");
		}
	}
}
