/*
 * Defines a drop-down cell editor whose choices come from a Dictionary, with an optional filter
 * name, and stores both in XML after the superclass's own output. createCellEditor turns the
 * dictionary entries into key-value items for a ComboBoxCellEditor, and paint draws a placeholder
 * Swing combo box into the cell area.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.KeyValuePair;
import com.fr.base.Style;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.ComboBoxCellEditor;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;

import java.awt.Graphics;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 下拉框编辑。
 */
public class ComboBoxCellEditorDef extends AbstractCellEditorDef {
	
	private Dictionary dict = null;

	private String filter = null;
	
	/**
	 * 仅仅用来绘图
	 */
	private transient JComboBox jComboBox;
	
	public ComboBoxCellEditorDef() {
		
	}
	
	/**
	 * 得到Dictionary
	 * @return 得到Dictionary
	 */
	public Dictionary getDictionary() {
		return dict;
	}

	/**
	 * 设置Dictionary
	 * @param dict 需要装载的Dictionary对象
	 */
	public void setDictionary(Dictionary dict) {
		this.dict = dict;
	}
	
	/**
     * 返回filter名称
     */
    public String getFilter() {
        return filter;
    }

    /**
     * 设置filter名称
     */
    public void setFilter(String filterName) {
        this.filter = filterName;
    }
	
	
	/**
	 * 创建
	 */
	public CellEditor createCellEditor() {
		// Items keep the dictionary's iteration order. With no dictionary the editor gets an empty
		// item array.
		List itemList = new ArrayList();
		if (dict != null) {
			Iterator itor = dict.entrys();
			while (itor.hasNext()) {
				Dictionary.Entry entry = (Dictionary.Entry) itor.next();
				itemList.add(new KeyValuePair(entry.getKey(), entry.getValue()));
			}
		}

		return new ComboBoxCellEditor(itemList.toArray());
	}

	/**
	 * 绘画。
	 * @param g 画笔
	 * @param width 宽度
	 * @param height 高度
	 * @param style 样式
	 */
	public void paint(Graphics g, double width, double height, Style style) {
		// One JComboBox is created on first paint and reused. Because the field is transient, it
		// is null again after deserialization and is rebuilt on the next paint.
		if (jComboBox == null) {
			jComboBox = new JComboBox();
		}
		// The cast truncates before subtracting, so an 80.7 by 20 cell gives a 79 by 19 box. The
		// box is painted one pixel in, and g is translated back so later drawing keeps its origin.
		jComboBox.setSize((int) width - 1, (int) height - 1);
		g.translate(1, 1);
		jComboBox.paint(g);
		g.translate(-1, -1);
	}

	/**
	 * 读取XML
	 */
	public void readXML(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element child = (Element) node;
				String name = child.getNodeName();
				// Both <Dict> and <Map> load the dictionary; if both appear, the later one wins.
				if ("Dict".equals(name) || "Map".equals(name)) {
					dict = DataXMLUtils.readDictionary(child);
				} else if ("Filter".equals(name)) {
					String filterName = BaseUtils.getElementValue(child);
					// When the element value is null, the previous filter is kept.
					if (filterName != null) {
						filter = filterName;
					}
				} else if ("Attributes".equals(name)) {
					super.readXML(element);
				}
			}
		}
	}

	/**
	 * 写入XML
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);// 写super类
		if (dict != null) {
			DataXMLUtils.writeDictionary(writer, dict);
		}
		// An empty filter string is treated like none and is not written.
		if (filter != null && filter.length() > 0) {
			writer.print("<Filter><![CDATA[" + filter + "]]></Filter>");
		}
	}

}
