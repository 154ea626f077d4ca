/*
 * Resolves names for the expression interpreter. getVariable turns a cell range into the values of
 * its cells, maps fixed words such as null, true and false to constants, and passes every other
 * name to ScriptUtils.parseCellElementList. getMethod finds a function class by name, either from
 * the function manager's definitions or from the default function package. It caches each class it
 * finds and returns a new Function instance on every call.
 */
package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.core.ErrorValueException;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.InterpreterError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * 表达式解释器上的命名空间。
 *
 */
public abstract class AbstractNameSpace implements NameSpace {

	/**
	 * Only ColumnRowRange, String and ColumnRow inputs are resolved; any other object, or null,
	 * gives null.
	 */
	public Object getVariable(Object object, Calculator calculator) {
		if (object instanceof ColumnRowRange) {
			//是一个范围
			return resolveColumnRowRange(calculator, (ColumnRowRange) object);
		}
		String name = null;
		if (object instanceof String) {
			name = (String) object;
		} else if (object instanceof ColumnRow) {
			name = ((ColumnRow) object).toString();
		}

		if (name == null) {
			return null;
		}

		// 特殊处理
		Object res = null;
		// The fixed words are matched without regard to case, so "TRUE" and "true" both give
		// Boolean.TRUE. "$$$" and "$" followed by word characters resolve to NULL instead of being
		// looked up.
		if (name.equalsIgnoreCase("null")) {
			return Primitive.NULL;
		} else if (name.equalsIgnoreCase("nofilter")) {
			return Primitive.NOFILTER;
		} else if (name.equalsIgnoreCase("true")) {
			return Boolean.TRUE;
		} else if (name.equalsIgnoreCase("false")) {
			return Boolean.FALSE;
		} else if (name.equals("$$$") || name.matches("\\$\\w+")) {
			return Primitive.NULL;
		}

		// An ErrorValueException from the lookup is logged, and the name resolves to the error
		// value instead of propagating.
		try {
			res = ScriptUtils.parseCellElementList(calculator, name);
		} catch (ErrorValueException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			res = Primitive.ERROR_VALUE;
		}
		return res;
	}

	/**
	 * Gives NULL when there is no current report or the range has no start cell. A missing end
	 * cell makes it a single-cell range.
	 */
	private Object resolveColumnRowRange(Calculator c, ColumnRowRange cr) {
		Report report = c.getCurrentReport();
		if (report == null) {
			return Primitive.NULL;
		}

		ColumnRowLiteral from = cr.getFrom();
		ColumnRowLiteral to = cr.getTo();

		ColumnRow first = from == null ? null : from.getTargetColumnRow();
		ColumnRow second = to == null ? null : to.getTargetColumnRow();

		if (first == null) {
			return Primitive.NULL;
		}
		if (second == null) {
			second = first;
		}

		// 计算范围
		int top = Math.min(first.getRow(), second.getRow());
		int bottom = Math.max(first.getRow(), second.getRow());
		int left = Math.min(first.getColumn(), second.getColumn());
		int right = Math.max(first.getColumn(), second.getColumn());

		// 计算范围内值
		List vList = new ArrayList();
		Iterator ceIt = report.intersect(left, top, right - left + 1, bottom - top + 1);
		while (ceIt.hasNext()) {
			CellElement ce = (CellElement) ceIt.next();
			// 跳过删除掉的元素
			if (Boolean.TRUE.equals(ce.getAttribute(CellElementAttribute.DEL))) {
				continue;
			}
			Object value = ce.getValue();

			if (!(value instanceof Formula)) {
				vList.add(value);
			} else {
				// A formula without a result is evaluated first, so a range can be read before its
				// cells have been computed.
				if (((Formula) value).getResult() == null) {
					ScriptUtils.executeCellElementFormula(c, (Formula) value, c.getCurrentReport(), ce);
				}
				vList.add((((Formula) value).getResult()));
			}
		}

		Object res = null;
		// No values give NULL, one value is returned on its own, and more give an FArray in
		// iteration order. A single null value also becomes NULL.
		if (vList.size() == 0) {
			res = Primitive.NULL;
		} else if (vList.size() == 1) {
			res = vList.get(0);
		} else {
			res = new FArray(vList);
		}

		return res == null ? Primitive.NULL : res;
	}

	/**
	 * Created on first use, it maps upper-cased function names to loaded classes. Only names that
	 * resolve to a class are stored.
	 */
	private HashMap initedFunctionClasses;
	
	public Function getMethod(Object nameObject, Calculator c) {
		if (!(nameObject instanceof String)) {
			throw new InterpreterError("function name should not be " + nameObject + (nameObject != null ? " " + nameObject.getClass() : ""));
		}
		// Names are upper-cased, so lookups and the default class name do not depend on the
		// caller's case.
		String name = ((String) nameObject).toUpperCase();

		if (initedFunctionClasses == null) {
			initedFunctionClasses = new HashMap();
		}
		Class fclass = (Class) initedFunctionClasses.get(name);
		if (fclass == null) {
			String calse = null;
			FunctionManager fm = FRContext.getFunctionManager();
			if (fm != null) {
				// The loop does not stop at a match, so if several definitions share the name, the
				// last one wins.
				for (int i = 0, size = fm.getFunctionDefCount(); i < size; i++) {
					FunctionDef def = fm.getFunctionDef(i);
					if (def.getName().equalsIgnoreCase(name)) {
						calse = def.getClassName();
					}
				}
			}

			if (calse == null) {
				calse = "com.fr.report.script.function." + name;
			}

			try {
				fclass = FRCoreContext.classForName(calse);
			} catch (ClassNotFoundException e) {
				// If a configured class cannot be loaded, the default package is tried before
				// giving up. A name with no class is not cached and is searched again on the next
				// call.
				if(!calse.equals("com.fr.report.script.function." + name)){
					try {
						fclass = FRCoreContext.classForName("com.fr.report.script.function." + name);
					} catch (ClassNotFoundException e2) {
						// ignore.
					}
				}
			}
		}

		if (fclass == null) {
			return null;
		} else {
			initedFunctionClasses.put(name, fclass);
		}
		
		Object obj;
		try {
			// A new instance is made on each call, so function objects are not shared between
			// calls. A class that cannot be instantiated is logged and gives null.
			obj = fclass.newInstance();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "new instance error", e);
			return null;
		}
		return (Function) obj;
	}

}
