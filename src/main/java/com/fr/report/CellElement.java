/*
 * Holds one cell of a report template: its grid position and merge spans, a style, a value and
 * extra data of two kinds. Typed optional settings (presentation, highlighting, hyperlinks,
 * expansion, write, editor, page, note, script) live in one EM map keyed by CellElementAttribute
 * constants, while free-form keys live in a HashMap that is created only when first needed.
 * readXML fills a cell from a DOM element and its children, and writeXML emits those child
 * elements again; the style list and version consulted while reading are looked up per thread, so
 * they must be prepared before readXML runs. Copies come from clone, clone(int,int,int,int) or
 * deriveCellElement, and Java serialization handles the transient value by hand.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.BarcodePresent;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.EM;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.painter.ImagePainter;
import com.fr.report.write.Note;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 报表模板的单元元素。
 * 该元素包含了列，行，列合并数，行合并数，样式，present属性，高亮属性，扩展属性等等。
 *
 */
public class CellElement implements Cloneable, Serializable {

	// ///////////////////////////////////////////////////////
	// 以下为内部属性字段
	// //////////////////////////////////////////////////////
	protected Style style = Style.DEFAULT_STYLE;

	/**
	 * Starts as the shared EM.EMPTY_ATTR instance; each setter swaps in a fresh EM before its
	 * first put, so the shared instance is never written to, and swaps the shared instance back
	 * once the map becomes empty.
	 */
	protected EM optionalAttributes = EM.EMPTY_ATTR;// 用于装所有的可选属性

	/**
	 * Stays null until the first setAttribute with a non-null value, and is set back to null when
	 * removeAttribute empties it, so callers must treat null as "no attributes".
	 */
	protected Map attributes = null;
	/**
	 * Transient because default serialization is bypassed for it; writeObject and readObject write
	 * and read it after the other fields, wrapping images on the way.
	 */
	protected transient Object value = null;

	// //////////////////////////////////////////////////////
	// 以下为位置和合并属性字段。
	// /////////////////////////////////////////////////////
	protected int column = 0;
	/**
	 * Row and column are zero-based indexes; readXML clamps attribute values to at least 0.
	 */
	protected int row = 0;
	/**
	 * Spans count merged cells including this one, so 1 means unmerged; readXML raises attribute
	 * values below 1 to 1.
	 */
	protected int columnSpan = 1;
	protected int rowSpan = 1;

	/**
	 * 新建单元元素， 默认坐标在0，0 没有值 。
	 */
	public CellElement() {
		// Delegates through the chain of constructors down to the full one, giving position (0,0),
		// spans 1 by 1 and a null value.
		this(0, 0);
	}

	public CellElement(int c, int r) {
		// Same chain with a null value and spans of 1.
		this(c, r, null);
	}

	public CellElement(int c, int r, Object value) {
		// Fixes both spans at 1, i.e. a single unmerged cell.
		this(c, r, 1, 1, value);
	}

	/**
	 * 新建单元元素。
	 *
	 * @param c
	 *            列
	 * @param r
	 *            行
	 * @param colspan
	 *            横向合并单元格个数
	 * @param rowspan
	 *            纵向合并单元格个数
	 * @param value
	 *            单元格值
	 */
	public CellElement(int c, int r, int colspan, int rowspan, Object value) {
		// Spans are stored as given, with no lower bound applied here.
		this.column = c;
		this.row = r;
		this.columnSpan = colspan;
		this.rowSpan = rowspan;
		// Goes through setValue rather than assigning the field, so a subclass override of
		// setValue already runs during construction.
		setValue(value);
	}

	/**
	 * 返回列。
	 *
	 * @return int 列
	 */
	public int getColumn() {
		return this.column;
	}

	/**
	 * 返回列合并个数。
	 *
	 * @return int 列合并个数
	 */
	public int getColumnSpan() {
		return this.columnSpan;
	}

	/**
	 * 返回行。
	 *
	 * @return int 行
	 */
	public int getRow() {
		return this.row;
	}

	/**
	 * 返回行合并个数。
	 *
	 * @return int 行合并个数
	 */
	public int getRowSpan() {
		return this.rowSpan;
	}

	/**
	 * 返回单元格里的值。
	 *
	 * @return Object 内容对象
	 */
	public Object getValue() {
		return this.value;
	}

	/**
	 * 设置模板单元格的内容。
	 *
	 * @param value
	 *            单元值
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 返回属性的遍历器。
	 *
	 * @return Iterator 遍历属性名的遍历器
	 */
	public Iterator attributeKeyIterator() {
		// 返回空list的遍历器，而不是null
		if (attributes == null) {
			// An empty iterator lets callers loop without a null check while the map is still
			// unallocated.
			return Collections.EMPTY_LIST.iterator();
		}
		return attributes.keySet().iterator();
	}

	/**
	 * 设置指定名称的可序列化属性
	 *
	 * @param key
	 *            名称
	 * @param value
	 *            名称对象
	 */
	public void setAttribute(Object key, Object value) {
		// A null key is ignored silently rather than stored.
		if (key == null) {
			return;
		}
		// Setting null means removal, so the map never holds null values and getAttribute
		// returning null always means "absent".
		if (value == null) {
			this.removeAttribute(key);
			return;
		}
		if (attributes == null) {
			// Allocated lazily so cells without attributes carry no map.
			attributes = new HashMap();
		}
		attributes.put(key, value);
	}

	/**
	 * 返回指定名称的属性对象。
	 *
	 * @param key
	 *            名称
	 * @return Object 名称对象
	 */
	public Object getAttribute(Object key) {
		return attributes == null ? null : attributes.get(key);
	}

	/**
	 * 删除指定名称的属性对象。
	 *
	 * @param key
	 *            名称
	 * @return Object 被删除的属性对象
	 */
	public Object removeAttribute(Object key) {
		Object oReturn = null;
		if (attributes != null && key != null) {
			oReturn = attributes.remove(key);
			// Dropping the empty map keeps the invariant that attributes is either null or
			// non-empty, which attributeKeyIterator and clone rely on.
			if (attributes.size() == 0) {
				attributes = null;
			}
		}
		return oReturn;
	}

	/**
	 * 返回样式。
	 *
	 * @return Style 用来返回样式
	 */
	public Style getStyle() {
		// 没有样式时使用默认样式
		if (this.style == null) {
			// setStyle accepts null, so the default is restored here on read and this getter never
			// returns null.
			this.style = Style.DEFAULT_STYLE;
		}

		return this.style;
	}

	/**
	 * 设置样式。
	 *
	 * @param style
	 *            样式
	 */
	public void setStyle(Style style) {
		this.style = style;
	}

	/**
	 * 得到超链属性组。
	 *
	 * @return NameJavaScriptGroup 超链属性组。
	 */
	public NameJavaScriptGroup getNameHyperlinkGroup() {
		// Returns null when no hyperlink group is set, including while optionalAttributes is the
		// shared empty instance.
		return (NameJavaScriptGroup) this.optionalAttributes
				.get(CellElementAttribute.NAMEHYPERLINKGROUP);
	}

	/**
	 * 设置超链接属性。
	 *
	 * @param hg
	 *            超链接属性组
	 */
	public void setNameHyperlinkGroup(NameJavaScriptGroup hg) {
		// Null clears the entry; when nothing else is left the field goes back to the shared empty
		// instance.
		if (hg == null) {
			this.optionalAttributes.remove(CellElementAttribute.NAMEHYPERLINKGROUP);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		// Reference comparison detects the shared empty instance, which must be replaced before
		// put so other cells are unaffected.
		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.NAMEHYPERLINKGROUP, hg);
	}

	/**
	 * 返回高亮属性组
	 *
	 * @return 高亮属性
	 */
	public HighlightGroup getHighlightGroup() {
		return (HighlightGroup) this.optionalAttributes.get(CellElementAttribute.HIGHLIGHTGROUP);
	}

	/**
	 * 设置表中的高亮信息
	 *
	 * @param hg
	 *            设置高亮
	 */
	public void setHighlightGroup(HighlightGroup hg) {
		// Same clear-or-store pattern as setNameHyperlinkGroup, keyed by HIGHLIGHTGROUP.
		if (hg == null) {
			this.optionalAttributes.remove(CellElementAttribute.HIGHLIGHTGROUP);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.HIGHLIGHTGROUP, hg);
	}

	/**
	 * 返回展现属性
	 *
	 * @return present 展现属性
	 */
	public Present getPresent() {
		return (Present) this.optionalAttributes.get(CellElementAttribute.PRESENT);
	}

	/**
	 * 将CellElement上的Present属性进行修改
	 *
	 * @param obj
	 *            参数
	 */
	public void setPresent(Present obj) {
		// Null removes the Present entry; readXML also reaches this setter from BarcodeAttr and
		// Dict tags, so the last such tag read wins.
		if (obj == null) {
			this.optionalAttributes.remove(CellElementAttribute.PRESENT);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.PRESENT, obj);
	}

	/**
	 * 返回CellElement中的GUI属性
	 *
	 * @return CellGUIAttr 编辑属性
	 */
	public CellGUIAttr getCellGUIAttr() {
		return (CellGUIAttr) this.optionalAttributes.get(CellElementAttribute.CELLGUIATTR);
	}

	/**
	 * 将CellElement上的CellGUIAttr属性进行修改
	 *
	 * @param obj
	 *            参数
	 */
	public void setCellGUIAttr(CellGUIAttr obj) {
		// Same clear-or-store pattern, keyed by CELLGUIATTR.
		if (obj == null) {
			this.optionalAttributes.remove(CellElementAttribute.CELLGUIATTR);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.CELLGUIATTR, obj);
	}

	/**
	 * 得到扩展属性
	 *
	 * @return CellExpandAttr 扩展属性
	 */
	public CellExpandAttr getCellExpandAttr() {
		return (CellExpandAttr) this.optionalAttributes.get(CellElementAttribute.CELLEXPANDATTR);
	}

	/**
	 * 设置CellExpandAttr属性
	 *
	 * @param obj
	 *            参数
	 */
	public void setCellExpandAttr(CellExpandAttr obj) {
		// Same clear-or-store pattern, keyed by CELLEXPANDATTR; readXML calls it for both Expand
		// and CellExpandAttr tags.
		if (obj == null) {
			this.optionalAttributes.remove(CellElementAttribute.CELLEXPANDATTR);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.CELLEXPANDATTR, obj);
	}

	/**
	 * 返回CellWriteAttr属性
	 *
	 * @return CellWriteAttr 写回属性
	 */
	public CellWriteAttr getCellWriteAttr() {
		return (CellWriteAttr) this.optionalAttributes.get(CellElementAttribute.CELLWRITEATTR);
	}

	/**
	 * 设置CellWriteAttr属性
	 *
	 * @param obj
	 *            CellWriteAttr实例对象。
	 */
	public void setCellWriteAttr(CellWriteAttr obj) {
		// Same clear-or-store pattern, keyed by CELLWRITEATTR.
		if (obj == null) {
			this.optionalAttributes.remove(CellElementAttribute.CELLWRITEATTR);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.CELLWRITEATTR, obj);
	}

	/**
	 * 得到输入组件的定义
	 *
	 * @return CellEditorDef 编辑属性
	 */
	public CellEditorDef getCellEditorDef() {
		return (CellEditorDef) this.optionalAttributes.get(CellElementAttribute.CELLEDITORDEF);
	}

	/**
	 * 设置输入组件的定义
	 *
	 * @param obj
	 *            编辑属性
	 */
	public void setCellEditorDef(CellEditorDef obj) {
		// Same clear-or-store pattern, keyed by CELLEDITORDEF.
		if (obj == null) {
			this.optionalAttributes.remove(CellElementAttribute.CELLEDITORDEF);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.CELLEDITORDEF, obj);
	}

	/**
	 * 得到cellpagemodel的属性设置
	 *
	 * @return PageAttr 分页属性
	 */
	public CellPageAttr getCellPageAttr() {
		return (CellPageAttr) this.optionalAttributes.get(CellElementAttribute.PAGE);
	}

	/**
	 * 设置cellpagemodel的属性设置
	 *
	 * @param obj
	 *            页面属性
	 */
	public void setCellPageAttr(CellPageAttr obj) {
		// Same clear-or-store pattern, keyed by PAGE.
		if (obj == null) {
			this.optionalAttributes.remove(CellElementAttribute.PAGE);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.PAGE, obj);
	}

	/**
	 * 得到脚本
	 *
	 * @return String 脚本内容
	 */
	public String getScript() {
		return (String) this.optionalAttributes.get(CellElementAttribute.SCRIPT);
	}

	/**
	 * 设置脚本
	 *
	 * @param obj
	 *            脚本内容
	 */
	public void setScript(String obj) {
		// Null removes the script, but an empty string is stored; writeXML later skips empty
		// scripts, so they do not survive a save.
		if (obj == null) {
			this.optionalAttributes.remove(CellElementAttribute.SCRIPT);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.SCRIPT, obj);
	}

	/**
	 * 返回批注。
	 *
	 * @return the note.
	 */
	public Note getNote() {
		return (Note) this.optionalAttributes.get(CellElementAttribute.NOTE);
	}

	/**
	 * 设置批注。
	 *
	 * @param note
	 *            批注
	 */
	public void setNote(Note note) {
		// Same clear-or-store pattern, keyed by NOTE; readXML passes null here when a note class
		// cannot be loaded.
		if (note == null) {
			this.optionalAttributes.remove(CellElementAttribute.NOTE);

			if (this.optionalAttributes.size() == 0) {
				this.optionalAttributes = EM.EMPTY_ATTR;
			}

			return;
		}

		if (this.optionalAttributes == EM.EMPTY_ATTR) {
			this.optionalAttributes = new EM();
		}

		this.optionalAttributes.put(CellElementAttribute.NOTE, note);
	}

	/**
	 * 读取XML
	 *
	 * @param element
	 *            XML的Tag节点
	 */

        @SuppressWarnings("deprecation")
	public void readXML(Element element) {
		String value = null;

		// Top-level attributes are parsed first and clamped: for example c="-3" yields column 0
		// and cs="0" yields span 1. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException out of this method.
		if ((value = BaseUtils.getAttrValue(element, "c")) != null) {
			this.column = Math.max(Integer.parseInt(value), 0);
		}

		if ((value = BaseUtils.getAttrValue(element, "r")) != null) {
			this.row = Math.max(Integer.parseInt(value), 0);
		}

		if ((value = BaseUtils.getAttrValue(element, "cs")) != null) {
			this.columnSpan = Math.max(Integer.parseInt(value), 1);
		}

		if ((value = BaseUtils.getAttrValue(element, "rs")) != null) {
			this.rowSpan = Math.max(Integer.parseInt(value), 1);
		}

		if ((value = BaseUtils.getAttrValue(element, "s")) != null) {
			// "s" is an index into the style list registered for the current thread, so that list
			// must be set up before this method is called.
			this.setStyle(SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).getStyle(Integer.parseInt(value)));
		}

		NodeList nodes = element.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);

			// 因为Node不一样，所以，每次都需要判断
			if (!(node instanceof Element))
				continue;

			// 接下去就要保证就element里的数据，于是得强转为Elemenet
			element = (Element) node;
			// The parameter variable is reused for the child, so the original element is no longer
			// reachable after this point in the loop.
			String tagName = element.getNodeName();

			if ("Object".equals(tagName) || tagName.equals("O")) {
				// Several tag names map to the same setter, so when a tag repeats, the later child
				// overwrites the earlier value.
				this.setValue(ReportXMLUtils.readObject(element, true, this));
			} else if ("Style".equals(tagName) || tagName.equals("CellStyle")) {
				this.setStyle(ReportXMLUtils.readStyle(element));
			} else if ("Present".equals(tagName)) {
				this.setPresent(ReportXMLUtils.readPresent(element));
			} else if ("NameJavaScriptGroup".equals(tagName) || "NameHyperlinkGroup".equals(tagName)
					// 兼容旧的NameHyperlinks、HyperlinkMap
					|| "NameHyperlinks".equals(tagName) || "HyperlinkMap".equals(tagName)) {
				// Hyperlink groups are read under the current tag names and older ones alike, and
				// all of them replace any group read earlier.
				NameJavaScriptGroup g = new NameJavaScriptGroup();
				g.readXML(element);
				this.setNameHyperlinkGroup(g);
			} else if ("HighlightList".equals(tagName)) {
				HighlightGroup g = new HighlightGroup();
				g.readXML(element);
				this.setHighlightGroup(g);
			} else if ("Expand".equals(tagName)) {
				CellExpandAttr ceattr = new CellExpandAttr();
				ceattr.readXML(element);
				this.setCellExpandAttr(ceattr);
				// 6.1版本的cpt，非数据列单元格要改设扩展方向
				if (!(this.getValue() instanceof DSColumn) && SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).getVersion() == 6.1) {
					ceattr.setDirection((byte) 2);
				}
			} else if ("CellGUIAttr".equals(tagName)) {
				CellGUIAttr a = new CellGUIAttr();
				a.readXML(element);
				this.setCellGUIAttr(a);
				// After storing the GUI attribute, the same element and this cell are handed to
				// ReportXMLUtils for the editor definition.
				ReportXMLUtils.readCellEditorDef2CellElement(element, this);
			} else if ("CellWriteAttr".equals(tagName)) {
				CellWriteAttr attr = new CellWriteAttr();
				attr.readXML(element);
				this.setCellWriteAttr(attr);
			} else if ("CellEditorDef".equals(tagName)) {
				this.setCellEditorDef(ReportXMLUtils.readCellEditorDef(element));
			} else if ("CellPageAttr".equals(tagName) || "CellAttr".equals(tagName)) {
				CellPageAttr a = new CellPageAttr();
				a.readXML(element);
				this.setCellPageAttr(a);
			} else if ("Note".equals(tagName)) {
				Note note = null;

				// The note class is loaded by name from the class attribute that writeXML emits;
				// without that attribute, or if loading or reading fails (failures are only
				// logged), note stays null and any earlier note is removed.
				if ((value = BaseUtils.getAttrValue(element, "class")) != null) {
					try {
						Class c = FRCoreContext.classForName(value);

						note = (Note) c.newInstance();
						note.readXML(element);
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}

				this.setNote(note);
			} else if ("Script".equals(tagName)
					&& (value = BaseUtils.getElementValue(element)) != null) {
				this.setScript(value);
			} else if ("CellExpandAttr".equals(tagName)) {
				CellExpandAttr attr = new CellExpandAttr();
				// Builds the expand attribute through a separate ReportXMLUtils reader instead of
				// CellExpandAttr.readXML.
				ReportXMLUtils.readOldCellExpandAttr(element, attr);
				this.setCellExpandAttr(attr);
			} else if ("BarcodeAttr".equals(tagName)) {
				BarcodeAttr bAttr = new BarcodeAttr();
				bAttr.readXML(element);
				// A barcode setting becomes the cell's Present, replacing any Present read
				// earlier.
				this.setPresent(new BarcodePresent(bAttr));
			} else if ("Dict".equals(tagName) || "Map".equals(tagName) || "MapFactory".equals(tagName)) {
				Dictionary dict = DataXMLUtils.readDictionary(element);
				// The tag names Dict, Map and MapFactory all produce a dictionary-based Present.
				this.setPresent(new DictPresent(dict));
			} else if ("Hyperlink".equals(tagName)) {
				// A single hyperlink is wrapped in a one-item group, replacing any group read
				// earlier.
				this.setNameHyperlinkGroup(new NameJavaScriptGroup(ReportXMLUtils.readJavaScript(element)));
			} else if ("Location".equals(tagName)) {
				if ((value = BaseUtils.getAttrValue(element, "column")) != null) {
					// Each coordinate accepts its full name first and a short or alternate name
					// second, and the parsed values are used without the clamping applied to the
					// top-level attributes.
					this.column = Integer.parseInt(value);
				} else if ((value = BaseUtils.getAttrValue(element, "c")) != null) {
					this.column = Integer.parseInt(value);
				}

				if ((value = BaseUtils.getAttrValue(element, "row")) != null) {
					this.row = Integer.parseInt(value);
				} else if ((value = BaseUtils.getAttrValue(element, "r")) != null) {
					this.row = Integer.parseInt(value);
				}

				if ((value = BaseUtils.getAttrValue(element, "columnSpan")) != null) {
					this.columnSpan = Integer.parseInt(value);
				} else if ((value = BaseUtils.getAttrValue(element, "columnCount")) != null) {
					this.columnSpan = Integer.parseInt(value);
				}

				if ((value = BaseUtils.getAttrValue(element, "rowSpan")) != null) {
					this.rowSpan = Integer.parseInt(value);
				} else if ((value = BaseUtils.getAttrValue(element, "rowCount")) != null) {
					this.rowSpan = Integer.parseInt(value);
				}
			}
		}

		// ImagePainter的图片布局转到样式里，值只保留图片本身
		if (this.value != null && (this.value instanceof ImagePainter)) {
			// The painter's layout is folded into the style with deriveImageLayout, and the value
			// keeps only the image, so a later writeXML emits the bare image.
			ImagePainter ip = (ImagePainter) this.value;
			this.setStyle(this.getStyle().deriveImageLayout(ip.getLayout()));

			this.value = ip.getImage();
		}

		// 下拉框没有数据字典时，沿用DictPresent的数据字典
		CellEditorDef cellEditorDef = this.getCellEditorDef();
		if (cellEditorDef != null && (cellEditorDef instanceof ComboBoxCellEditorDef)) {
			ComboBoxCellEditorDef cc = (ComboBoxCellEditorDef) cellEditorDef;
			if (cc.getDictionary() == null) {
				Present pre = this.getPresent();
				if (pre != null && pre instanceof DictPresent) {
					Dictionary dict = ((DictPresent) pre).getDictionary();
					if (dict != null) {
						cc.setDictionary(dict);
					}
				}
			}
		}
	}

	/**
	 * 写入XML
	 *
	 * @param writer
	 *            xml写出的Writer
	 */
	public void writeXML(PrintWriter writer) {
		// Writes only child elements; the position, span and style attributes that readXML reads
		// at the start are not produced here.
		Object temp = null;

		if ((temp = getValue()) != null) {
			// The value goes first so that, when the file is read back, the Expand handling in
			// readXML can already see a DSColumn value.
			ReportXMLUtils.writeObject(writer, temp);
		}

		if ((temp = getNameHyperlinkGroup()) != null) {
			((NameJavaScriptGroup) temp).writeXML(writer);
		}

		// An empty highlight group is skipped, so after a round trip the cell has no highlight
		// entry at all.
		if (((temp = getHighlightGroup()) != null) && (((HighlightGroup) temp).size() > 0)) {
			((HighlightGroup) temp).writeXML(writer);
		}

		if ((temp = getPresent()) != null) {
			ReportXMLUtils.writePresent(writer, (Present) temp);
		}

		if ((temp = getCellGUIAttr()) != null) {
			((CellGUIAttr) temp).writeXML(writer);
		}

		if ((temp = getCellExpandAttr()) != null) {
			((CellExpandAttr) temp).writeXML(writer);
		}

		if ((temp = getCellWriteAttr()) != null) {
			((CellWriteAttr) temp).writeXML(writer);
		}

		if ((temp = getCellEditorDef()) != null) {
			ReportXMLUtils.writeCellEditorDef(writer, (CellEditorDef) temp);
		}

		if ((temp = getCellPageAttr()) != null) {
			((CellPageAttr) temp).writeXML(writer);
		}

		if ((temp = getNote()) != null) {
			// The concrete class name is written so readXML can instantiate the same Note subclass
			// by reflection.
			writer.println("<Note class=\"" + temp.getClass().getName() + "\">");
			((Note) temp).writeXML(writer);
			writer.println("</Note>");
		}

		String script = null;

		// Script text goes inside a CDATA section; null and empty scripts produce no element.
		if ((script = getScript()) != null && script.length() > 0) {
			writer.print("<Script><![CDATA[" + script + "]]></Script>");
		}
	}

	/**
	 * 单元格拷贝。
	 *
	 * @param c
	 *            列
	 * @param r
	 *            行
	 * @return 新的单元格
	 */
	public CellElement deriveCellElement(int c, int r) {
		CellElement newCell = null;

		try {
			// 拷贝当前单元格
			newCell = (CellElement) super.clone();
			// 设置新的行列坐标值
			newCell.row = r;
			newCell.column = c;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		return newCell;
	}

	/**
	 * 单元格拷贝。
	 *
	 * @param c
	 *            列
	 * @param r
	 *            行
	 * @param cs
	 *            横向合并单元
	 * @param rs
	 *            纵向合并单元格个数
	 * @return 新的单元格
	 */
	public CellElement deriveCellElement(int c, int r, int cs, int rs) {
		CellElement newCell = null;

		try {
			// 拷贝当前单元格
			newCell = (CellElement) super.clone();
			// 新的行列坐标值
			newCell.row = r;
			newCell.column = c;
			newCell.rowSpan = rs;
			newCell.columnSpan = cs;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		return newCell;
	}

	/**
	 * 复制，再指定位置和合并参数
	 *
	 * @param c
	 *            列
	 * @param r
	 *            行
	 * @param cs
	 *            横向合并单元格
	 * @param rs
	 *            纵向合并单元格
	 * @return 新的单元格
	 * @throws CloneNotSupportedException
	 *             克隆拖出异常
	 */
	public CellElement clone(int c, int r, int cs, int rs) throws CloneNotSupportedException {
		// Unlike deriveCellElement, this goes through clone(), so the value, optional attributes
		// and attribute map are copied as clone() describes before the position and spans are
		// replaced.
		CellElement newCell = (CellElement) this.clone();
		newCell.column = c;
		newCell.row = r;
		newCell.columnSpan = cs;
		newCell.rowSpan = rs;
		return newCell;
	}

	/**
	 * 返回单元格坐标的表述字符串。
	 *
	 * @return java.languang.String 单元格坐标的表述字符串
	 */
	public String toString() {
		// Formats the zero-based column and row through ColumnRow.
		return ColumnRow.valueOf(column, row).toString();
	}

	public Object clone() throws CloneNotSupportedException{
		CellElement ce = (CellElement)super.clone();
		// Only values implementing FCloneable are copied; any other value object is shared between
		// both cells.
		if (this.getValue() != null && this.getValue() instanceof FCloneable) {
			ce.setValue(((FCloneable)this.getValue()).clone());
		}
		// Cloning the EM gives the copy its own map, so setters on the copy do not change this
		// cell's entries.
		ce.optionalAttributes = (EM)this.optionalAttributes.clone();
		if (getStyle() != null) {
			// getStyle never returns null, and the copy gets the same Style reference as this
			// cell.
			ce.setStyle(this.getStyle());
		}
		if (this.attributes != null) {
			// Copied through DataUtils.cloneMap only when present, preserving the null-when-empty
			// rule in the copy.
			ce.attributes = DataUtils.cloneMap(this.attributes);
		}
		return ce;
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		// Reads the non-transient fields first; the extra object must be read in exactly the order
		// writeObject wrote it.
		in.defaultReadObject();

		Object tmpObj = in.readObject();
		if (tmpObj != null) {
			// An image wrapped by writeObject is unwrapped back to an Image; a null in the stream
			// leaves value null.
			if (tmpObj instanceof ImageSerializable) {
				value = ((ImageSerializable) tmpObj).getImage();
			} else {
				value = tmpObj;
			}
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Default fields are written before the value, matching the read order in readObject.
		out.defaultWriteObject();

		// 图片不可直接序列化，需要包装
		if (value != null && value instanceof Image) {
            // Images go into an ImageSerializable wrapper, which readObject unwraps; any other
            // value is written as is and must itself be serializable.
            out.writeObject(new ImageSerializable((Image) value));
        } else {
            out.writeObject(value);
        }
	}

}
