package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A dictionary held as two parallel arrays, where keys[i] maps to values[i].
 */
public class CustomDictionary extends AbstractDict {

    private Object[] keys;

    private Object[] values;

    public CustomDictionary() {
          super();
          this.keys = new Object[0];
          this.values = new Object[0];
    }

    public CustomDictionary(Object[] keys, Object[] values){
          super();
          this.setKV(keys, values);
    }

    /**
     * Null arrays, or arrays of different lengths, are ignored and the current pairs are kept.
     * Accepted arrays are stored as given, without copying.
     */
    public void setKV(Object[] keys, Object[] values) {
          if (keys == null || values == null) {
          } else if (keys.length != values.length) {
          } else {
               this.keys = keys;
               this.values = values;
          }
    }

    public int size() {
          return keys.length;
    }

    public Object[] keys() {
          return keys;
    }

    public Object[] values() {
          return values;
    }

    public Object getKey(int index) {
          return keys[index];
    }

    public Object getValue(int index) {
          return values[index];
     }

    /**
     * Linear search that returns the value of the first equal key, so a duplicate key never
     * shadows an earlier one. Returns null when nothing matches.
     */
    public Object get(Object name) {
          for (int i = 0, len = size(); i < len; i++){
               if(ComparatorUtils.equals(keys[i], name)){
                    return values[i];
               }
          }
          return null;
    }

    public Iterator entrys() {
          return new EntryIterator();
    }

    /**
     * Walks the pairs in array order; each entry is built fresh from the current index.
     */
    private class EntryIterator implements Iterator {

        private int next = 0;

        public boolean hasNext() {
            return this.next < size();
        }

        public Object next() {
            Dictionary.Entry entry = new Dictionary.Entry(keys[next], values[next]);
            this.next++;
            return entry;
        }

        /**
         * Removal does nothing, so the arrays never change through the iterator.
         */
        public void remove() {
        }
    }

    public void readXML(Element reader) {
        NodeList children = reader.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            if (child instanceof Element) {
                Element ele = (Element)child;
                String eleTag = ele.getTagName();

                // Both tag names are accepted for the list and for each entry.
                if ("CustomDictAttr".equals(eleTag) || "CustomMapAttr".equals(eleTag)) {
                    Object key = null, value = null;
                    List keyList = new ArrayList(), valueList = new ArrayList();
                    NodeList children_object = ele.getChildNodes();
                    for (int j = 0; j < children_object.getLength(); j++) {
                        Node child_object = children_object.item(j);

                        if (child_object instanceof Element) {
                            Element type = (Element)child_object;
                            String typeTag = type.getTagName();
                            if ("Dict".equals(typeTag) || "CustomMap".equals(typeTag)) {
                                key = DataUtils.readDictObject(type.getAttribute("key"));
                                value = DataUtils.readDictObject(type.getAttribute("value"));
                            }

                            // Every child element adds a pair. An element with another tag repeats
                            // the previous pair, or adds nulls if none has been read yet.
                            keyList.add(key);
                            valueList.add(value);
                        }
                    }

                    // 转成数组
                    keys = keyList.toArray();
                    // Each list element replaces the arrays completely, so the last one read wins.
                    values = valueList.toArray();
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<CustomDictAttr>");
        for (int i = 0, len = size(); i < len; i++) {
            writer.println("<Dict key=\"" + DataUtils.writeDictObject(keys[i]) + "\" value=\"" + DataUtils.writeDictObject(values[i]) + "\"/>");
        }
        writer.println("</CustomDictAttr>");
    }

    public String toString(){
          return "CustomDict[DictSize:" + this.size() + "]";
    }

    public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    /**
     * A null dictionary gives an empty CustomDictionary. Otherwise the entries are copied in the
     * order its iterator returns them.
     */
    public static CustomDictionary customify(Dictionary dictionary) {
        List keyList = new ArrayList();
        List valueList = new ArrayList();
        if (dictionary != null) {
            for (Iterator it = dictionary.entrys(); it.hasNext(); ) {
                Dictionary.Entry entry = (Dictionary.Entry) it.next();

                keyList.add(entry.getKey());
                valueList.add(entry.getValue());
            }
        }

        return new CustomDictionary(keyList.toArray(), valueList.toArray());
    }
}
