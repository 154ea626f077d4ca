/*
 * Serves dictionary lookups and entry iteration from a backing Map. readXML rebuilds the map from
 * the class name recorded by writeXML and falls back to a HashMap if that class cannot be
 * instantiated. A map that is itself XMLable reads and writes its own content; any other map is
 * stored as Dict elements whose key and value are encoded by DataUtils. entrys wraps each map
 * entry as a Dictionary.Entry.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapDictionary extends com.fr.data.AbstractDict {
	/**
	 * Starts as the shared immutable empty map, so setMap, the map constructor or readXML must
	 * supply a real map before any entry can be added.
	 */
	private Map map = Collections.EMPTY_MAP;

	public MapDictionary() {
		super();
	}

	public MapDictionary(Map map) {
		this.map = map;
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

    public Object get(Object key) {
        return map.get(key);
    }

    public Iterator entrys() {
        return new EntryIterator();
    }

	public void readXML(Element el) {
		NodeList children = el.getChildNodes();
		for (int j = 0; j < children.getLength(); j++) {
			Node ch = children.item(j);
			if (!(ch instanceof Element))
				continue;

			Element ele = (Element) ch;
			if ("MapDictAttr".equals(ele.getTagName())) {
				String className = BaseUtils.getAttrValue(ele, "class");

				try {
					// Class.newInstance needs an accessible no-argument constructor; any failure
					// is logged and replaced by an empty HashMap, so reading goes on.
					map = (Map) FRCoreContext.classForName(className).newInstance();
				} catch (Exception ex) {
					FRContext.getLogger().log(Level.WARNING, "class: " + className);
					FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
					map = new HashMap();
				}

				if (map instanceof XMLable) 
					((XMLable)map).readXML(ele);
				else {
					Object key = null;
					Object value = null;
					
					NodeList entryChilds = ele.getChildNodes();
					for (int k = 0; k < entryChilds.getLength(); k++) {
						Node dictEntry = entryChilds.item(k);
						if (!(dictEntry instanceof Element))
							continue;

						Element dictEle = (Element) dictEntry;
						if ("Dict".equals(dictEle.getTagName())) {
							String keyStr = dictEle.getAttribute("key");
							key = DataUtils.readDictObject(keyStr);

							String valueStr = dictEle.getAttribute("value");
							value = DataUtils.readDictObject(valueStr);
						}
						
						map.put(key, value);
					}
				}
			}
		}

	}

	public void writeXML(PrintWriter writer) {
		writer.print("<" + "MapDictAttr");
		// The runtime class name is recorded so readXML can rebuild the same map type.
		writer.print(" class=\"" + map.getClass().getName() + "\">");

		if (map instanceof XMLable)
			((XMLable)map).writeXML(writer);
		else {
			Set set = map.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();

				writer.println("<Dict key=\"" + DataUtils.writeDictObject(entry.getKey()) + "\" value=\"" + DataUtils.writeDictObject(entry.getValue())
						+ "\"/>");
			}
		}
		writer.println("</" + "MapDictAttr" + ">");

	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof MapDictionary))
			return false;

		return ComparatorUtils.equals(((MapDictionary) obj).map, map);
	}

	public String toString() {
		return "MapDict[" + map + "]";
	}
	
	
	private class EntryIterator implements Iterator {
	    private Iterator entryIt;
	    public EntryIterator(){
	        // Takes the iterator from the map held when the iterator is created; a later setMap
	        // does not affect it.
	        entryIt = map.entrySet().iterator();
	    }
        public boolean hasNext() {
            return entryIt.hasNext();
        }

        public Object next() {
            Map.Entry pair = (Map.Entry)entryIt.next();
            return new Dictionary.Entry(pair.getKey(), pair.getValue());
        }

        public void remove() {
            
        }	    
	}
	
}
