/*
 * Refers to a dictionary by name and resolves it lazily on the first get or entrys call. The
 * current report, reached through the current calculator, is asked first. Otherwise the datasource
 * manager is asked and its result is cloned, and Dictionary.EMPTY_DICT is used if it has none. The
 * resolved dictionary is cached in a transient field and is not looked up again, even when it is
 * the empty one.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NameDictionary extends com.fr.data.AbstractDict {
	private String name = "";
	private transient Dictionary _dict;

	public NameDictionary() {
		super();
	}

	public NameDictionary(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private Dictionary createDict() {
		if (_dict == null) {
			Calculator calculator = FRCoreContext.currentCalculator();
			if (calculator != null) {
				Report report = calculator.getCurrentReport();
				// A dictionary found in the report is used without cloning, unlike the datasource
				// manager's.
				if (report != null)
					_dict = report.getDictionary(name);
			}
		}

		if (_dict == null) {
			_dict = FRContext.getDatasourceManager().getDictionary(name);
			if (_dict == null)
				_dict = Dictionary.EMPTY_DICT;
			else {
				try {
					// If cloning fails, the error is logged and the manager's own instance stays
					// cached.
					_dict = (Dictionary) _dict.clone();
				} catch (CloneNotSupportedException ex) {
					FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
				}
			}
		}

		return _dict;
	}

	public Iterator entrys() {
		return createDict().entrys();
	}

	public Object get(Object key) {
		return createDict().get(key);
	}

	public void readXML(Element el) {
		NodeList children = el.getChildNodes();
		for (int j = 0; j < children.getLength(); j++) {
			Node ch = children.item(j);
			if (!(ch instanceof Element))
				continue;

			Element ele = (Element) ch;
			String tag = ele.getTagName();
			String value;
			// Both tag names are read, but writeXML writes only DictName.
			if (("DictName".equals(tag) || "MapName".equals(tag))
					&& ((value = BaseUtils.getElementValue(ele)) != null)) {
				name = value;
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		if (getName().length() > 0) {
			writer.print("<" + "DictName" + ">");
			writer.print("<![CDATA[");
			writer.print(getName());
			writer.print("]]>");
			writer.println("</" + "DictName" + ">");
		}
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof NameDictionary))
			return false;

		return ComparatorUtils.equals(((NameDictionary) obj).name, name);
	}

	public String toString() {
		return "NameDict[" + name + "]";
	}

}
