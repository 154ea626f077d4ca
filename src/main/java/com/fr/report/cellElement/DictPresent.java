/*
 * Presents a cell value through a Dictionary by replacing the value with its mapped entry, and
 * saves that dictionary as a <Dict> child in XML.
 */
package com.fr.report.cellElement;

import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.NameDictionary;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 字典逻辑。
 */
public class DictPresent extends AbstractPresent {
	
	private Dictionary dict;
	
	public DictPresent() {
		
	}
	
	public DictPresent(Dictionary dict) {
		this.dict = dict;
	}
	
	/**
	 * 得到Dictionary
	 * @return Dictionary
	 */
	public Dictionary getDictionary() {
		return dict;
	}
	
	/**
	 * 设置Dictionary
	 * @param dict Dictionary
	 */
	public void setDictionary(Dictionary dict) {
		this.dict = dict;
	}
	
	/**
	 * 逻辑过程
	 */
	public Object present(Object value, Calculator c) {
		if (dict != null && value != null) {
			// A formula is replaced by its result before lookup, so the dictionary maps the
			// computed value.
			if (value instanceof Formula) {
				value = ((Formula) value).getResult();
			}
			Dictionary dict = null;
			// A NameDictionary is first looked up by name in the calculator's current report. The
			// stored dictionary is the fallback when there is no report or the report returns
			// null.
			if (this.dict instanceof NameDictionary) {
				String dictName = ((NameDictionary) this.dict).getName();
				if (c.getCurrentReport() != null) {
					dict = c.getCurrentReport().getDictionary(dictName);
				}
			}			
			if (dict == null) {
				dict = this.dict;
			}
			// Values without a mapping pass through unchanged: if 1 maps to "Male", then 1 gives
			// "Male" and 3 gives 3.
			Object tempo = dict.get(value);
			if (tempo != null) {
				value = tempo;
			}

			return value;
		} else {
			return super.present(value, c);
		}
	}
	
	public void readXML(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element child = (Element) node;

				String name = child.getNodeName();

				if ("Dict".equals(name)) {
					dict = DataXMLUtils.readDictionary(child);
				}

			}
		}
	}
	
	public void writeXML(PrintWriter writer) {
		if (dict != null) {
			DataXMLUtils.writeDictionary(writer, dict);
		}	
	}
	
}
