/*
 * Holds the look of a radar chart (its radar axis, area fill and transparency, whether lines and
 * markers are drawn, marker size, and plot grid line style and colour) and reads and writes it as
 * XML. writeXML emits the inherited values, then a Plot element with border, grid line and
 * background, then a RadarStyle element that wraps the axis. readXML picks each child by its
 * element name, so it reads that output back whatever order the children come in. copyPropertiesTo
 * hands its RadarAxis instance to the target, while clone gives the copy its own cloned axis.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.RadarAxis;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * 雷达图样式 包含雷达图坐标轴设置，填充，线及标记，网格线属性
 * </p>
 */
public class RadarChartStyle extends AbstractChartStyle implements PlotableStyle {
	private RadarAxis radarAxis = new RadarAxis();
	private boolean isFilled = false;
	private float alpha = 0.5f;
	private boolean isShowLine = true;
	private boolean isShowMarker = true;
	private int markerSize = 5;
	private int plotGridLineStyle = 1;
	private Color plotGridLineColor = Color.black;

	/**
	 * A new style starts with no plot background and plot border style 0, replacing whatever plot
	 * settings the parent set up.
	 */
	public RadarChartStyle() {
		setPlotBackground(null);
		setPlotBorderLineStyle(0);
	}

	public RadarAxis getRadarAxis() {
		return radarAxis;
	}

	public void setRadarAxis(RadarAxis radarAxis) {
		this.radarAxis = radarAxis;
	}

	public boolean isFilled() {
		return isFilled;
	}

	public void setFilled(boolean isFilled) {
		this.isFilled = isFilled;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public boolean isShowLine() {
		return isShowLine;
	}

	public void setShowLine(boolean isShowLine) {
		this.isShowLine = isShowLine;
	}

	public boolean isShowMarker() {
		return isShowMarker;
	}

	public void setShowMarker(boolean isShowMarker) {
		this.isShowMarker = isShowMarker;
	}

	public int getMarkerSize() {
		return markerSize;
	}

	public void setMarkerSize(int markerSize) {
		this.markerSize = markerSize;
	}

	public int getPlotGridLineStyle() {
		return this.plotGridLineStyle;
	}

	public void setPlotGridLineStyle(int plotGridLineStyle) {
		this.plotGridLineStyle = plotGridLineStyle;
	}

	public Color getPlotGridLineColor() {
		return this.plotGridLineColor;
	}

	public void setPlotGridLineColor(Color plotGridLineColor) {
		this.plotGridLineColor = plotGridLineColor;
	}

	/**
	 * The parent's properties are always copied, but the radar fields only when the target is a
	 * RadarChartStyle. The axis reference is passed as is, so both styles then share one
	 * RadarAxis. A null axis leaves the target's axis in place.
	 */
	public void copyPropertiesTo(AbstractChartStyle style) {
		super.copyPropertiesTo(style);
		if (style instanceof RadarChartStyle) {
			RadarChartStyle rstyle = (RadarChartStyle) style;
			rstyle.setAlpha(getAlpha());
			rstyle.setFilled(isFilled());
			rstyle.setShowLine(isShowLine());
			rstyle.setShowMarker(isShowMarker());
			rstyle.setMarkerSize(getMarkerSize());
			rstyle.setPlotGridLineColor(getPlotGridLineColor());
			rstyle.setPlotGridLineStyle(getPlotGridLineStyle());
			if (getRadarAxis() != null) {
				rstyle.setRadarAxis(getRadarAxis());
			}
		}
	}

	/**
	 * super.clone is shallow, so the axis is cloned here so that editing the copy's axis cannot
	 * change this style. The Color field needs no copy because java.awt.Color is immutable.
	 */
	public Object clone() throws CloneNotSupportedException {
		RadarChartStyle newObj = (RadarChartStyle) super.clone();
		if (getRadarAxis() != null) {
			newObj.setRadarAxis((RadarAxis) getRadarAxis().clone());
		}
		return newObj;
	}

	/**
	 * Only direct Element children are examined, so whitespace text nodes are skipped, and unknown
	 * element names are ignored.
	 */
	@Override
    public void readXML(Element parent) {
		Axis axis;
		String className, attrValue;
		NodeList list = parent.getChildNodes();
		for (int i = 0, len = list.getLength(); i < len; i++){
			Node node = list.item(i);
			if (node instanceof Element){	
				Element elem = (Element) node;
				String name = node.getNodeName();
				if (name.equals("Values")){
					super.readXML(elem);
				}else if (name.equals("Plot")){
					readPlotableXML(elem);
				}else if (name.equals("RadarStyle")){
					// Each attribute is applied only when present, so missing ones keep their
					// current values. Boolean.valueOf gives false for any text but a
					// case-insensitive "true". Malformed numbers make parseFloat or parseInt throw
					// NumberFormatException.
					if ((attrValue = BaseUtils.getAttrValue(elem,
							"isFilled")) != null) {
						setFilled(Boolean.valueOf(attrValue).booleanValue());
					}

					if ((attrValue = BaseUtils.getAttrValue(elem, "alpha")) != null) {
						setAlpha(Float.parseFloat(attrValue));
					}

					if ((attrValue = BaseUtils.getAttrValue(elem,
							"isShowLine")) != null) {
						setShowLine(Boolean.valueOf(attrValue).booleanValue());
					}

					if ((attrValue = BaseUtils.getAttrValue(elem,
							"isShowMarker")) != null) {
						setShowMarker(Boolean.valueOf(attrValue).booleanValue());
					}

					if ((attrValue = BaseUtils.getAttrValue(elem,
							"markerSize")) != null) {
						setMarkerSize(Integer.parseInt(attrValue));
					}
					NodeList axisList = elem.getChildNodes();
					for (int j = 0, alen = axisList.getLength(); j < alen; j++){
						Node axisNode = axisList.item(j);
						if (axisNode instanceof Element) {
							Element aelem = (Element) axisNode;
							if (aelem.getNodeName().equals("Axis")) {

								// An Axis element without a class attribute is skipped entirely.
								if ((className = BaseUtils.getAttrValue(aelem, "class")) == null) {
									continue;
								}
								axis = null;
								try {
									// The named class is built through its no-argument
									// constructor. Any failure, including a class that is not an
									// Axis, becomes an unchecked exception that aborts the whole
									// read.
									axis = (Axis) FRCoreContext.classForName(className).newInstance();
								} catch (Exception e) {
									throw new RuntimeException(e.getMessage(), e);
								}
								if (axis != null) {
									axis.readXML(aelem);
									// Axes of other types are parsed but dropped. When several
									// RadarAxis elements appear, the last one wins.
									if (axis instanceof RadarAxis) {
										setRadarAxis((RadarAxis) axis);
									}
								}
							}
						}
					}					
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		writePlotableXML(writer);
		writer.println("<RadarStyle isFilled=\"" + isFilled() + "\"" + " "
				+ "alpha=\"" + getAlpha() + "\"" + " " + "isShowLine=\""
				+ isShowLine() + "\"" + " " + "isShowMarker=\""
				+ isShowMarker() + "\"" + " " + "markerSize=\""
				+ getMarkerSize() + "\">");
		// With no axis the RadarStyle element is written empty, and reading it back keeps the
		// reader's existing axis.
		if (getRadarAxis() != null) {
			getRadarAxis().writeXML(writer);
		}
		writer.println("</RadarStyle>");
	}
	
    /**
     * Colours are stored as the signed int from Color.getRGB, alpha included, so new Color(value,
     * true) restores transparency. For example, opaque black is written as -16777216.
     */
    public void readPlotableXML(Element parent){// 边框,背景,网格线属性
    	NodeList list = parent.getChildNodes();     	
    	for (int i = 0, len = list.getLength(); i < len; i++){
            Node node = list.item(i);
            if (node instanceof Element){    
            	String name;
                Element elem = (Element)node;
                String attrValue;
                if ((name = elem.getNodeName()).equals("Border")){
                    if ((attrValue = BaseUtils.getAttrValue(elem, "style")) != null){
                        setPlotBorderLineStyle(Integer.parseInt(attrValue));
                    }
                    if ((attrValue = BaseUtils.getAttrValue(elem, "color")) != null){
                        setPlotBorderLineColor(new Color(Integer.parseInt(attrValue), true));
                    }
                }else if (name.equals("Background")){
                    // Any Background element replaces the current plot background.
                    setPlotBackground(BaseXMLUtils.readBackground(elem));
                }else if (name.equals("GridLine")){
                    if ((attrValue = BaseUtils.getAttrValue(elem, "style")) != null){
                        setPlotGridLineStyle(Integer.parseInt(attrValue));
                    }
                    if ((attrValue = BaseUtils.getAttrValue(elem, "color")) != null) {
                        setPlotGridLineColor(new Color(Integer.parseInt(attrValue), true));
                    }
                }
            }
        }
    }

    /**
     * Border and GridLine always carry their style. The color attribute is left out when the
     * colour is null, so reading such output keeps the reader's current colour.
     */
    public void writePlotableXML(PrintWriter writer){
        writer.println("<Plot>");

        writer.print("<Border style=\"" + getPlotBorderLineStyle() + "\"");
        if (getPlotBorderLineColor() != null){
        	 writer.println(" color=\"" + getPlotBorderLineColor().getRGB() + "\" />");
        }else{
        	writer.println(" />");
        }

        writer.print("<GridLine style=\"" + getPlotGridLineStyle() + "\"");
        if (getPlotGridLineColor() != null) {
            writer.println(" color=\"" + getPlotGridLineColor().getRGB() + "\" />");
        }else{
            writer.println(" />");
        }

        BaseXMLUtils.writeBackground(writer, getPlotBackground());
        writer.println("</Plot>");
    }
}
