/*
 * Stores text settings that describe where a chart's data lies in a report: the data area, the
 * category names, the series name and value, the series orientation, and a flag. It creates no
 * chart data itself. readXML restores the fields from child elements. writeXML trims and
 * attribute-encodes each text, and it writes only non-blank values.
 */
package com.fr.data.core.define;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.ChartData;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDataDefinition implements FilterDefinition {
	public static final String XML_TAG = "ReportDataDefinition";
    /**
     * Codes for seriesPos. The default is SERIES_IN_ROW.
     */
    public static final int SERIES_IN_COLUMN = 0;
    public static final int SERIES_IN_ROW = 1;
	private int seriesPos = SERIES_IN_ROW;

	private String dataRangeString = null;

	private String seriesNameString = null;
	private String seriesValueString = null;

	private String categoryNameString = null;
	
	/**
	 * Defaults to true, and writeXML writes it only when it is false.
	 */
	private boolean baseOnSeriesValueArea = true;

	public ReportDataDefinition() {
	}

	public ReportDataDefinition(String dataRangeString) {
		setDataArea(dataRangeString);
	}

	public void setDataArea(String dataArea) {
		dataRangeString = dataArea;
	}

	public String getDataArea() {
		return dataRangeString;
	}

	public void setSeriesPos(int p) {
		seriesPos = p;
	}

	public int getSeriesPos() {
		return seriesPos;
	}

	public void setSeriesNameString(String s) {
		seriesNameString = s;
	}

	public String getSeriesNameString() {
		return seriesNameString;
	}

	public void setSeriesValueString(String s) {
		seriesValueString = s;
	}

	public String getSeriesValueString() {
		return seriesValueString;
	}

	public void setCategoryNameString(String s) {
		categoryNameString = s;
	}

	public String getCategoryNameString() {
		return categoryNameString;
	}
	
	public void setBaseOnSeriesValueArea(boolean base) {
		baseOnSeriesValueArea = base;
	}
	
	public boolean baseOnSeriesValueArea() {
		return baseOnSeriesValueArea;
	}

	/**
	 * Always returns null.
	 */
	public ChartData createChartData() {
		return null;
	}

	/**
	 * A field changes only when its element and attribute are present, so absent elements leave
	 * the current values. The tag names must match those written by writeXML exactly.
	 */
	public void readXML(Element element) {
		Element tempElement = null;
		String nodeName = null;
		NodeList tempList = element.getChildNodes();
		for (int i = 0; i < tempList.getLength(); i++) {
			Node tempNode = tempList.item(i);
			if (tempNode instanceof Element) {
				tempElement = (Element) tempNode;
				nodeName = tempElement.getNodeName();
				String value = null;
				if (nodeName.equals("DataAreaDefinition")) {
					if ((value = BaseUtils.getAttrValue(tempElement, "value")) != null) {
						setDataArea(value);
					}
				}
				if (nodeName.equals("CategoryDefintion")) {
					if ((value = BaseUtils.getAttrValue(tempElement, "value")) != null) {
						setCategoryNameString(value);
					}
				}
				if (nodeName.equals("SeriesDefinition")) {
					if ((value = BaseUtils.getAttrValue(tempElement,
							"name")) != null) {
						setSeriesNameString(value);
					}
					if ((value = BaseUtils.getAttrValue(tempElement,
							"value")) != null) {
						setSeriesValueString(value);
					}
				}
				if (nodeName.equals("SeriesPos")) {
					if ((value = BaseUtils.getAttrValue(tempElement,
							"value")) != null) {
						// Parsed as an integer without checking that it is one of the two series
						// codes.
						setSeriesPos(Integer.parseInt(value));
					}
				}
				if (nodeName.equals("BaseOnSeriesValueArea")) {
					if ((value = BaseUtils.getAttrValue(tempElement,
							"value")) != null) {
						// Boolean.valueOf yields true only for "true" in any letter case, and any
						// other text yields false.
						setBaseOnSeriesValueArea(Boolean.valueOf(value).booleanValue());
					}
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ReportDataDefinition>");
		// A blank or null area is omitted, so reading the output back leaves the field as it was.
		if (getDataArea() != null && getDataArea().trim().length() > 0) {
			writer.println("<DataAreaDefinition value=\"" + BaseXMLUtils.xmlAttrEncode(getDataArea().trim())
					+ "\" />");
		}
		if (getCategoryNameString() != null
				&& getCategoryNameString().trim().length() > 0) {
			writer.println("<CategoryDefintion value=\""
					+ BaseXMLUtils.xmlAttrEncode(getCategoryNameString().trim()) + "\" />");
		}
		// SeriesDefinition is written only when the series value is non-blank. A series name
		// without a value is not written.
		if (getSeriesValueString() != null
				&& getSeriesValueString().trim().length() > 0) {
			writer.print("<SeriesDefinition");
			if (getSeriesNameString() != null
					&& getSeriesNameString().trim().length() > 0) {
				writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(getSeriesNameString().trim()) + "\"");
			}
			writer.println(" value=\"" + BaseXMLUtils.xmlAttrEncode(getSeriesValueString().trim())
					+ "\" />");
		}
		// Always written, so a read-back restores the orientation even when it is the default.
		writer.println("<SeriesPos value=\"" + getSeriesPos() + "\" />");
		// Written only when it differs from the default of true.
		if (!baseOnSeriesValueArea()) {
			writer.println("<BaseOnSeriesValueArea value=\"false\" />");
		}
		writer.println("</ReportDataDefinition>");
	}

	/**
	 * super.clone already copies every field, since they are Strings, an int and a boolean. The
	 * setter calls reassign the same values.
	 */
	public Object clone() throws CloneNotSupportedException {
		ReportDataDefinition def = (ReportDataDefinition) super.clone();
		def.setCategoryNameString(getCategoryNameString());
		def.setSeriesNameString(getSeriesNameString());
		def.setSeriesValueString(getSeriesValueString());
		def.setSeriesPos(getSeriesPos());
		return def;
	}

}
