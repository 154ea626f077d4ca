/*
 * Base for unit processors: subclasses supply process and getParameters, and clone is made public
 * by delegating to Object.clone.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.report.parameter.Parameter;

import java.util.Map;

public abstract class AbstractUnitProcessor implements UnitProcessor {

	public abstract Object process(Map dataMapper);

	public abstract Parameter[] getParameters();
	
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
