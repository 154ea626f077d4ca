/*
 * Stores a key, an integer type code and a string value, and turns the value into a typed object
 * only when getRealValue is called. It saves to XML and reads back as one KTV element with key,
 * type and value attributes; readKTVArray builds an array from every direct KTV child of a
 * container element. Two instances are equal when all three fields match.
 */
package com.fr.base.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.core.FunctionHelper;

import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Key Type Value
 * <p/>
 * 主要用于保存属性信息
 */


public class KTV implements XMLable {

	public final static String XML_TAG = "KTV";

	public final static String ARRAY_XML_TAG = "KTVS";

	private String key;
	/**
	 * Type 0 is the default, and getRealValue returns the string unchanged for it.
	 */
	private int type = 0;
	private String value;

	public KTV() {

	}

	public KTV(String k, int t) {
		this(k, t, null);
	}

	public KTV(String k, int t, String v) {
		this.key = k;
		this.type = t;
		this.value = v;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String k) {
		this.key = k;
	}

	public int getType() {
		return type;
	}

	public void setType(int t) {
		this.type = t;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String v) {
		this.value = v;
	}

	/**
	 * 根据Type得到Object类型的Value
	 *
	 * @return 最后得到Value
	 */
	public Object getRealValue() {

		// Codes handled: 0 string, 1 Integer, 3 Double, 4 Boolean, 5 Date, 7 Formula; any other
		// code falls through and returns the raw string.
		switch (type) {
			case 0:
				return value;
			case 1:
				try {
					// "12" gives 12; "abc" or a null value makes new Integer throw
					// NumberFormatException, which is logged and gives 0.
					return new Integer(value);
				} catch (NumberFormatException e) {
					FRContext.getLogger().warning("DateFormat ParseException: the value is \"" + value + "\":\n" + e.getMessage());
					return new Integer(0);
				}
			case 3:
				try {
					// String.valueOf turns a null value into "null", which fails to parse and
					// gives 0.0.
					return new Double(String.valueOf(value));
				} catch (NumberFormatException e) {
					FRContext.getLogger().warning("DateFormat ParseException: the value is \"" + value + "\":\n" + e.getMessage());
					return new Double(0);
				}
			case 4:
				// Only "true", in any letter case, gives true; anything else, null included, gives
				// false.
				return new Boolean(value);
			case 7:
				return new Formula(value);
			case 5:
				// Tries three date formats in order; when none of them parses, it logs a warning
				// and returns the current time.
				try {
					return FunctionHelper.Date_FORMAT.parse(String.valueOf(value));
				} catch (ParseException e) {
					try {
						return FunctionHelper.Date_FORMAT1.parse(String.valueOf(value));
					} catch (ParseException e2) {
						try {
							return BaseCoreConstants.en_dateFormat.parse(String.valueOf(value));
						} catch (ParseException e3) {
							FRContext.getLogger().warning("DateFormat ParseException: the value is \"" + value + "\":\n" + e3.getMessage());
							return Calendar.getInstance().getTime();
						}
					}
				}
		}

		return value;
	}

	@Override
	public void readXML(Element ktv) {
		//从xml中读属性标签
		String k = BaseUtils.getAttrValue(ktv, "key");
		// When getAttrValue returns null the field keeps its value, so readXML can lay attributes
		// over an object that is already filled in.
		if (k != null) {
			key = k;
		}

		String t = BaseUtils.getAttrValue(ktv, "type");
		if (t != null) {
			// A type attribute that is not an integer throws NumberFormatException from parseInt.
			type = Integer.parseInt(t);
		}

		String v = BaseUtils.getAttrValue(ktv, "value");
		if (v != null) {
			value = v;
		}
	}


	public static KTV[] readKTVArray(Element ktvsa) {
		List ktvAry = new ArrayList();
		NodeList ktvList = ktvsa.getChildNodes();
		// Only direct element children with tag KTV are read, in document order; text nodes and
		// other tags are skipped, and a container with none gives a zero-length array.
		for (int i = 0; i < ktvList.getLength(); i++) {
			Node child = ktvList.item(i);
			if (child instanceof Element) {
				Element ktv = (Element) child;
				if (XML_TAG.equals(ktv.getTagName())) {
					KTV ktv_obj = new KTV();
					ktv_obj.readXML(ktv);
					ktvAry.add(ktv_obj);
				}
			}
		}
		return (KTV[]) ktvAry.toArray(new KTV[ktvAry.size()]);
	}

	/**
	 * 保存XML
	 *
	 * @param writer xml写出流
	 */
	public void writeXML(PrintWriter writer) {
		writer.print("<" + XML_TAG);
		// Uses the same attribute names readXML reads; key and value pass through xmlAttrEncode so
		// quotes and similar characters do not break the attribute.
		writer.print(" key=\"" + BaseXMLUtils.xmlAttrEncode(getKey()) + "\"");
		writer.print(" type=\"" + getType() + "\"");
		writer.print(" value=\"" + BaseXMLUtils.xmlAttrEncode(getValue()) + "\"");
		writer.println(" />");
	}

	/**
	 * 重写equals方法
	 *
	 * @param obj 要比较的对象
	 * @return 是否相等
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof KTV)) {
			return false;
		}

		KTV ktv = (KTV) obj;
		// Key and value are compared with ComparatorUtils.equals and type with ==, so a different
		// type code alone makes two entries unequal.
		return ComparatorUtils.equals(this.getKey(), ktv.getKey())
				&& this.getType() == ktv.getType()
				&& ComparatorUtils.equals(this.getValue(), ktv.getValue());
	}

	public String toString() {
		return "[key:" + this.getKey() + " type:" + this.getType() + " value:" + this.getValue() + "]";
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
