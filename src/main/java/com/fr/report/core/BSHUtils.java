/*
 * Keeps one BeanShell interpreter shared across the process and runs report pagination scripts in
 * it. The interpreter is created lazily, and com.fr packages are imported again whenever the
 * number of loaded packages changes. executeScript binds the report and parameters, then evaluates
 * the script, logging any failure.
 */
package com.fr.report.core;

import bsh.Interpreter;
import bsh.NameSpace;

import com.fr.base.FRContext;
import com.fr.report.Report;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class BSHUtils {

	private static Interpreter bshInterpreter = null;

	private static int packageLength = 0;

	private BSHUtils() {
	}

	public static Interpreter getInitBSHInterpreter() {
		if (bshInterpreter == null) {
			bshInterpreter = new Interpreter();
		}

		// 保持最新
		Package ps[] = Package.getPackages();
		// An unchanged package count is taken to mean nothing new needs importing.
		if (ps.length == packageLength) {
			return bshInterpreter;
		}
		packageLength = ps.length;
		NameSpace nameSpace = bshInterpreter.getNameSpace();

		// 导入com.fr下除设计器等以外的包
		for (int i = 0; i < ps.length; i++) {
			String pn = ps[i].getName();

			if (pn.startsWith("com.fr") && !pn.startsWith("com.fr.design")
					&& !pn.startsWith("com.fr.cell")
					&& !pn.startsWith("com.fr.dialog")
					&& !pn.startsWith("weblogic")
					&& !pn.equals("com.fr.report.script")) {
				nameSpace.importPackage(pn);
			}
		}
		return bshInterpreter;
	}

	public static synchronized void executeScript(Report rep, Map parameter) {
		if (rep == null) {
			return;
		}
		String paginateScript = rep.getPaginateScript();
		if (paginateScript != null && paginateScript.length() > 0) {
			try {
				Interpreter interpreter = getInitBSHInterpreter();
				interpreter.set("curReport", rep);
				for (Iterator it = parameter.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					// Parameter key year becomes variable $year; bindings stay in the shared
					// interpreter between calls.
					interpreter.set("$" + entry.getKey(), entry.getValue());
				}
				interpreter.eval(paginateScript);
			} catch (Throwable e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
}
