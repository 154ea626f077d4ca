package com.fr.report.io.xml;

import com.fr.base.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The list of styles of the template being read or written on one thread. Cells and float
 * elements refer to a style by its index in this list, and the list is written once as StyleList.
 */
public class SynchronizedStyleList {
	private static Hashtable threadStyleHash = new Hashtable();

	public static SynchronizedStyleList getSynchronizedStyleList(Thread thread) {
		SynchronizedStyleList list = (SynchronizedStyleList) threadStyleHash.get(thread);
		if (list == null) {
			list = new SynchronizedStyleList();
			threadStyleHash.put(thread, list);
		}
		return list;
	}

	/**
	 * Callers remove their list when the read or write ends, so the next one starts empty.
	 */
	public static SynchronizedStyleList removeSynchronizedCellStyleList(Thread thread) {
		return (SynchronizedStyleList) threadStyleHash.remove(thread);
	}

	private List styleList = new ArrayList();
	// style -> Integer index, to find the index of a style being written
	private Map indexMap = new HashMap();

	private SynchronizedStyleList() {
	}

	/**
	 * Appends the style, keeping the order of the StyleList read, and returns its index.
	 */
	public synchronized int addStyle(Style style) {
		styleList.add(style);
		if (style != null && !indexMap.containsKey(style)) {
			indexMap.put(style, new Integer(styleList.size() - 1));
		}
		return styleList.size() - 1;
	}

	/**
	 * The index of the style, added first when the list does not hold an equal style.
	 */
	public synchronized int indexOfStyle(Style style) {
		Integer index = (Integer) indexMap.get(style);
		return index == null ? addStyle(style) : index.intValue();
	}

	/**
	 * Null for an index outside the list.
	 */
	public synchronized Style getStyle(int index) {
		if (index < 0 || index >= styleList.size()) {
			return null;
		}
		return (Style) styleList.get(index);
	}

	public synchronized int getStyleCount() {
		return styleList.size();
	}
}
