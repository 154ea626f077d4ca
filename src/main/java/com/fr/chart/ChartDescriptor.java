/*
 * ChartDescriptor keeps chart styles, fill colors and line markers in maps keyed by Integer index,
 * and each lookup falls back to defaults when an index has no entry. It also holds a hyperlink
 * script, plus two transient maps of shapes and location areas that are filled at paint time.
 * createPlot picks a Plot subclass from the index-0 style. The state is saved two ways: as indexed
 * Style, Color and Marker XML elements, and through Java serialization, where writeObject and
 * readObject handle the shape map by hand. clone gives the copy its own style, color and marker
 * maps.
 */
package com.fr.chart;

import com.fr.base.BaseUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.serializable.ShapeSerializable;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.plot.CategoryPlot;
import com.fr.chart.plot.MeterPlot;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.RadarPlot;
import com.fr.chart.plot.StockPlot;
import com.fr.chart.plot.XYScatterPlot;
import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.CategoryChartStyle;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.MeterChartStyle;
import com.fr.chart.style.PieChartStyle;
import com.fr.chart.style.RadarChartStyle;
import com.fr.chart.style.StockChartStyle;
import com.fr.chart.style.XYScatterChartStyle;
import com.fr.chart.style.marker.Marker;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.javaScript.JavaScript;

import java.awt.Color;
import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChartDescriptor implements Cloneable, Serializable 
{

    //XML_TAG.
    public static final String XML_TAG = "ChartDescriptor";

    //填充区域Key
    public static final String PlotSegs = "PlotSegs";

    //用于记录Style的Map
    private Map chartStyleMap_DEC;

    //用于记录ChartFill的颜色，如果有部分颜色没指定，则使用默认颜色来填充.
    private Map chartFillMap_DEC;

    //用于记录线型属性的Map
    private Map lineMarkerMap_DEC;

    //用于记录位置信息的Map. 要存储的是填充部分的位置信息，如数据点的位置，以便和数据关联，
    private transient Map shapeMap_DEC;

    //超链包含的JavaScript
    private JavaScript hotHyperlink;

    /**
     * The field initializer does not run when an object is deserialized, so this map is null after
     * deserialization; the two location-area methods therefore recreate it when needed.
     */
    private transient Map locationMap = new HashMap();


    /**
     * The style map starts empty, so getChartStyle returns the default constant until a style is
     * set. The color and marker maps start with one entry for each element of their constant
     * arrays.
     */
    public ChartDescriptor() 
	{
        chartStyleMap_DEC = new HashMap();
        shapeMap_DEC = new HashMap();
        //初始化chartFillMap_DEC
        chartFillMap_DEC = new HashMap();
        for (int i = 0; i < ChartCoreConstants.CHART_COLOR_ARRAY.length; i++) {
            chartFillMap_DEC.put(new Integer(i), ChartCoreConstants.CHART_COLOR_ARRAY[i]);
        }
        lineMarkerMap_DEC = new HashMap();
        // 初始化lineMarkerMap_DEC
        for (int i = 0; i < ChartCoreConstants.LINE_MARKER_ARRAY.length; i++) {
            lineMarkerMap_DEC.put(new Integer(i), ChartCoreConstants.LINE_MARKER_ARRAY[i]);
        }
    }

    /**
     * Returns the chart style.
     * @return The chart style.
     */
    public ChartStyle getChartStyle() 
	{
        return getChartStyle(0);
    }

    /**
     * Returns the chart style for the specified index.
     * @param index The index.
     * @return The chart style.
     */
    public ChartStyle getChartStyle(int index) 
	{
        ChartStyle cs = (ChartStyle)chartStyleMap_DEC.get(new Integer(index));
        // A missing index above 0 falls back to index 0, and a missing index 0 falls back to the
        // default constant. For example, with only index 0 set, getChartStyle(3) returns the
        // index-0 style.
        return (cs == null) ? 
               (index > 0 ? getChartStyle(0) : ChartCoreConstants.DEFAULT_CHART_CHART_STYLE) : cs;
    }

    /**
     * Returns the number of chart styles is stored.
     * @return The number of chart styles is stored.
     */
    public int getChartStyleCount() 
	{
        // Counts only the stored entries; indexes answered by the fallback are not counted.
        return chartStyleMap_DEC.size();
    }

    /**
     * Sets chart style.
     * @param chartStyle Chart style.
     */
    public void setChartStyle(ChartStyle chartStyle) 
	{
        setChartStyle(0, chartStyle);
    }

    /**
     * Sets chart style for the specified index.
     * @param index The index.
     * @param chartStyle Chart style.
     */
    public void setChartStyle(int index, ChartStyle chartStyle) 
	{
        // A null style removes the entry, so later reads for that index use the fallback.
        if (chartStyle == null) {
            chartStyleMap_DEC.remove(new Integer(index));
        } else {
            chartStyleMap_DEC.put(new Integer(index), chartStyle);
        }
    }

    /**
     * set JavaScript 
     * @param js JavaScript
     */
    public void setHotHyperlink(JavaScript js) {
        this.hotHyperlink = js;
    }

    /**
     * bind by default javascript
     * @return The javascript
     */
    public JavaScript getHotHyperlink() 
	{
        return hotHyperlink;
    }

    /**
     * Returns the fill color at the specified index.
     * @param index The specified index.
     * @return The fill color at the specified index.
     */
    public Color getChartFill(int index) 
	{
        Color color = (Color)chartFillMap_DEC.get(new Integer(index));//直接取出color.
        if (color == null) {
            // When the index has no entry, the color comes from CHART_COLOR_ARRAY through
            // ChartUtils.getObject.
            return (Color)ChartUtils.getObject(index, ChartCoreConstants.CHART_COLOR_ARRAY);
        } else {
            return color;
        }
    }

    /**
     * Returns the chart fill color map.
     * @return The chart fill color map. 
     */
    public Map getChartFillMap_DEC() 
	{
        // Returns the live map, so changes made through it affect lookups, clone and writeXML.
        return chartFillMap_DEC;
    }

    /**
     * Sets chart fill color.
     * @param index The index.
     * @param color The chart fill color.
     */
    public void setChartFill(int index, Color color) 
	{
        // Unlike setChartStyle and setLineMarker, this method puts the value even when it is null.
        chartFillMap_DEC.put(new Integer(index), color);
    }

    /**
     * Returns the line marker at the specified index.
     * @param index The index.
     * @return The line marker at the specified index.
     */
    public Marker getLineMarker(int index) 
	{
        Marker marker = (Marker)lineMarkerMap_DEC.get(new Integer(index));
        return marker == null ? 
               (Marker)(ChartUtils.getObject(index, ChartCoreConstants.LINE_MARKER_ARRAY)) : marker;
    }

    /**
     * Returns the line marker map.
     * @return The line marker map.
     */
    public Map getLineMarkerMap_DEC() {
        return lineMarkerMap_DEC;
    }

    /**
     * Sets the line marker for the specified index.
     * @param index The specified index.
     * @param lineMarker The line marker.
     */
    public void setLineMarker(int index, Marker lineMarker) {
        if (lineMarker == null) {
            lineMarkerMap_DEC.remove(new Integer(index));
        }
        else {
            lineMarkerMap_DEC.put(new Integer(index), lineMarker);
        }
    }

    /**
     * Set the ShapList
     * @param shapeKey the key
     * @param shapeList shap list
     */
    public void setShapeMap(ShapeKey shapeKey, List shapeList) {
        // A list stored under an existing key replaces the old one, and clearShapMap removes every
        // entry.
        shapeMap_DEC.put(shapeKey, shapeList);
    }

    /**
     * Clears the shap map.
     */
    public void clearShapMap() 
	{
        // Chart.paint calls this before each plot is created.
        shapeMap_DEC.clear();
    }

    /**
     * Returns the shap map.
     * @return The shap map.
     */
    public Map getShapeMap() 
	{
        return shapeMap_DEC;
    }

    /**
     * Adds a location area.
     * @param key The key.
     * @param areaList The area list.
     */
    public void addLocationArea(String key, List areaList) {
        // Recreates the map if deserialization left it null.
        if (locationMap == null) {
            locationMap = new HashMap();
        }
        locationMap.put(key, areaList);
    }
    
    /**
     * Returns the location area for the specified key.
     * @param key The specified key.
     * @return The location area for the specified key.
     */
    public List getLocationArea(String key) 
	{
        if (locationMap == null) {
            locationMap = new HashMap();
        }
        // Returns null for a key that was never added.
        return (List)locationMap.get(key);
    }

     public Plot createPlot() 
	 {
         // Only the index-0 style decides the plot. The checks run in this order and the first
         // match wins; a style matching none of them, including the default, gets a CategoryPlot.
         ChartStyle chartStyle = getChartStyle();
		 if (chartStyle instanceof CategoryChartStyle) {
			 return new CategoryPlot(this);
		 }
		 else if (chartStyle instanceof PieChartStyle) {
	         return new PiePlot(this);
		 }
		 else if (chartStyle instanceof XYScatterChartStyle) {
		     return new XYScatterPlot(this);
		 }
		 else if (chartStyle instanceof RadarChartStyle) {
			 return new RadarPlot(this);
		 }
		 else if (chartStyle instanceof StockChartStyle) {
			 return new StockPlot(this);
		 }
		 else if (chartStyle instanceof MeterChartStyle) {
			return new MeterPlot(this);
		 }
		 return new CategoryPlot(this);
     }

    /**
     * Reads back what writeObject wrote, in the same order: a flag, an entry count, then for each
     * entry the key, the list length and the elements. Elements that arrive as ShapeSerializable
     * are unwrapped to their Shape, and every value becomes an ArrayList. When the flag is false
     * the shape map stays null.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        boolean hasShapeMap = in.readBoolean();
        if (hasShapeMap) {
            shapeMap_DEC = new HashMap();
            int cnt = in.readInt();
            if (cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    //读取Key
                    Object key = in.readObject();
                    //读取每一个Shape
                    List shapList = new ArrayList();

                    int length = in.readInt();
                    for (int j = 0; j < length; j++) {
                        Object obj = in.readObject();
                        if (obj instanceof com.fr.base.core.serializable.ShapeSerializable) {
                            shapList.add(((ShapeSerializable)obj).getShape());
                        }else{
                            shapList.add(obj);
                        }
                    }
                    shapeMap_DEC.put(key, shapList);
                }
            }
        }
    }

    /**
     * List values are written as their size followed by their elements, with each Shape wrapped in
     * ShapeSerializable. A value that is not a List is written as a single object.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeBoolean(shapeMap_DEC != null);
        if (shapeMap_DEC != null) {
            out.writeInt(shapeMap_DEC.size());
            for (Iterator iterator = shapeMap_DEC.keySet().iterator(); iterator.hasNext(); ) {
                Object k = iterator.next();
                Object v = shapeMap_DEC.get(k);
                out.writeObject(k);
                if (v instanceof List) {
                    List shapeList = (List)v;
                    out.writeInt(shapeList.size());
                    for (int i = 0; i < shapeList.size(); i++) {
                        Object obj = shapeList.get(i);
						if (obj instanceof Shape) {
                        	out.writeObject(new ShapeSerializable((Shape) obj));
						}else{
							out.writeObject(obj);
						}
                    }
                }else{
                    out.writeObject(v);
                }
            }
        }
    }

    //克隆
    public Object clone() throws CloneNotSupportedException 
	{
        // Styles and markers are cloned and colors are copied, but the new shape map holds the
        // same list objects as the original. hotHyperlink and locationMap are shared with the
        // clone as they are.
        ChartDescriptor result = (ChartDescriptor)super.clone();
        Map newchartStyleMap_DEC = new HashMap();
        for (Iterator iterator = chartStyleMap_DEC.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            ChartStyle value = (ChartStyle)chartStyleMap_DEC.get(key);
            newchartStyleMap_DEC.put(key, value.clone());
        }
        result.chartStyleMap_DEC = newchartStyleMap_DEC;

        Map newshapeMap_DEC = new HashMap();
        for (Iterator iterator = shapeMap_DEC.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            newshapeMap_DEC.put(key, shapeMap_DEC.get(key));
        }
        result.shapeMap_DEC = newshapeMap_DEC;

        Map newchartFillMap_DEC = new HashMap();
        for (Iterator iterator = chartFillMap_DEC.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            Color color = (Color)chartFillMap_DEC.get(key);
            // Passing true keeps the alpha channel in the copied color.
            newchartFillMap_DEC.put(key, new Color(color.getRGB(), true));
        }
        result.chartFillMap_DEC = newchartFillMap_DEC;
        
        Map newlineMarkerMap_DEC = new HashMap();
        for (Iterator iterator = lineMarkerMap_DEC.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            newlineMarkerMap_DEC.put(key, ((Marker)lineMarkerMap_DEC.get(key)).clone());
        }
        result.lineMarkerMap_DEC = newlineMarkerMap_DEC; 

        result.hotHyperlink = hotHyperlink;

        return result;
    }

    //读XML.把每一个信息都读出来
    public void readXML(Element element) 
	{
        // Adds to the existing maps without clearing them, so constructor defaults remain for any
        // index the XML does not set.
        NodeList styleList = element.getChildNodes();
        for (int i = 0; i < styleList.getLength(); i++) 
		{
            Node node = styleList.item(i);
            if (node instanceof Element) {
                Element ele_i = (Element)node;
                if (ele_i.getNodeName().equals("HotHyperlink")) {
                    // When there are several Hyperlink or JavaScript children, the last one read
                    // sets the hotHyperlink.
                    NodeList nodeList = ele_i.getChildNodes();
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Node pNode = nodeList.item(j);
                        if (pNode instanceof Element) {
                            Element ele = (Element)pNode;
                            String nodeName = ele.getNodeName();
		                    if ("Hyperlink".equals(nodeName)
            					|| "JavaScript".equals(nodeName)) {
                                setHotHyperlink(ReportXMLUtils.readJavaScript(ele)); 
                            }
                        }
                    } 
                }

                String name = ele_i.getNodeName();
                // -1 marks a missing index. Elements without an index attribute, including
                // HotHyperlink and elements with an explicit index of -1, are skipped below.
                int index = -1;
                String indexStr = null;
                if ((indexStr = BaseUtils.getAttrValue(ele_i, "index")) != null) {
                    index = Integer.parseInt(indexStr);
                }
                //没有index属性的读不了.
                if (index == -1) 
				{
                    continue;
                } else {
                    //读取Style
                    if (name.equals("Style")) 
					{
                        setChartStyle(index, readChartStyle(ele_i));
                    }else if (name.equals("Color")) 
					{
                        String color;
                        if ((color = BaseUtils.getAttrValue(ele_i, "color")) != null) {
							// The color is parsed as a signed ARGB int with alpha kept, the same
							// form that writeXML writes.
							setChartFill(index, new Color(Integer.parseInt(color), true));
                        }
                    }else if (name.equals("Marker")) {
                        //反射处理
                        Marker lm = null;
                        String className;
                        if ((className = BaseUtils.getAttrValue(ele_i, "class")) != null) {
                            try {
                                // The marker class is created through its no-argument constructor,
                                // and any failure is rethrown as a RuntimeException. Without a
                                // class attribute, the marker at that index does not change.
                                lm = (Marker)FRCoreContext.classForName(className).newInstance();
                            }catch(Exception ex){
                                throw new RuntimeException(ex.getMessage(), ex);
                            }
                        }
                        if (lm != null) {
                            setLineMarker(index, lm);
                        }
                    }
                }
            }
        }
    }

    /**
     * Older style class names are mapped to their current names before the class is loaded by name
     * and created. An element without a class attribute gets a BarChartStyle. Either way, the
     * style then reads its own settings from the element.
     */
    private ChartStyle readChartStyle(Element ele_i) 
	{
        ChartStyle result = null;
        String className;
        if ((className = BaseUtils.getAttrValue(ele_i, "class")) != null)
		{
            //兼容旧版本的类名.
            if (className.equals("com.fr.chart.style.BarStyle")) 
			{
                className = "com.fr.chart.style.BarChartStyle";
            } 
			else if (className.equals("com.fr.chart.style.LineStyle")) 
			{
                className = "com.fr.chart.style.LineChartStyle";
            }else if (className.equals("com.fr.chart.style.AreaStyle")) 
			{
                className = "com.fr.chart.style.AreaChartStyle";
            }else if (className.equals("com.fr.chart.style.PieStyle")) 
			{
                className = "com.fr.chart.style.PieChartStyle";
            }else if (className.equals("com.fr.chart.style.XYScatterStyle")) 
			{
                className = "com.fr.chart.style.XYScatterChartStyle";
            }else if (className.equals("com.fr.chart.style.RadarStyle")) 
			{
                className = "com.fr.chart.style.RadarChartStyle";
            }else if (className.equals("com.fr.chart.style.StockStyle")) 
			{
                className = "com.fr.chart.style.StockChartStyle";
            }

            //Bar, Line, Area, Pie之类的类. 
            try
			{
                result = (ChartStyle)FRCoreContext.classForName(className).newInstance();
            }catch(Exception ex){
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
        if (result == null) 
		{
            result = new BarChartStyle();
        }
        result.readXML(ele_i);
        return result;
    }

    /**
     * Writes the styles, then the fill colors, then the markers, then the hyperlink, all inside
     * one ChartDescriptor element. Each map is walked in HashMap key order, so the index order in
     * the output can vary.
     */
    public void writeXML(PrintWriter writer) 
	{
        writer.println("<ChartDescriptor>");
        Integer index;

        //写入ChartStyle.
        for (Iterator iterator = chartStyleMap_DEC.keySet().iterator(); iterator.hasNext(); ) {
            index = (Integer)iterator.next();
            // The class attribute written here is the name readChartStyle uses to create the style
            // again.
            writer.println(
                           "<Style index=\"" + index.intValue() +
                           "\"" + " class=\"" + 
                           chartStyleMap_DEC.get(index).getClass().getName() + 
                           "\">");
            ((ChartStyle)chartStyleMap_DEC.get(index)).writeXML(writer);
            writer.println("</Style>");
        }

        //写入填充颜色.
        for (Iterator iterator = chartFillMap_DEC.keySet().iterator(); iterator.hasNext(); ) {
            index = (Integer)iterator.next();
			Color color = (Color)chartFillMap_DEC.get(index);
            writer.println(
        				"<Color index=\"" + index.intValue() + "\"" + 
        				" color=\"" + color.getRGB() + "\" />");
        }

        //写入线型标记.
        for (Iterator iterator = lineMarkerMap_DEC.keySet().iterator(); iterator.hasNext(); ) {
            index = (Integer)iterator.next();
			Marker lineMarker = (Marker)lineMarkerMap_DEC.get(index);
            // Only the marker's class name is written, so readXML restores a newly constructed
            // instance of that class.
            writer.println(
        				   "<Marker index=\"" + index.intValue() +
        				   "\"" + " class=\"" + lineMarker.getClass().getName() +
        				   "\" />");
        }

        JavaScript js = getHotHyperlink();
        if (js != null) 
		{
            writer.println("<HotHyperlink>");
            ReportXMLUtils.writeJavaScript(writer, js);
            writer.println("</HotHyperlink>");
        }
        writer.println("</ChartDescriptor>");
    }
}
