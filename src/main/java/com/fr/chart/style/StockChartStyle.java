/*
 * Holds the display settings of a stock chart and round-trips them through XML. The settings are
 * the chart subtype, a category X axis, two value axes, and line, color and background styles for
 * volume bars, high-low lines, the close line and its marker, rising bars, falling bars and the
 * plot grid. writeXML emits the parent's output first, then a Plot element, then a StockStyle
 * element whose children readXML dispatches on by tag name. clone deep-copies the axes,
 * backgrounds and marker, while copyPropertiesTo hands the same objects to the target. Colors are
 * stored as the signed int from getRGB and rebuilt with alpha enabled.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.style.marker.DowJonesMarker;
import com.fr.chart.style.marker.Marker;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 股票图样式参数
 */
public class StockChartStyle extends AbstractChartStyle implements PlotableStyle {
	//股票图子类型
	private int subType = HIGH_LOW_CLOSE;
	
	//坐标轴
    private CategoryAxis xAxis = new CategoryAxis();
    /**
     * Primary value axis; readXML assigns the first ValueAxis it meets inside StockStyle here.
     */
    private ValueAxis yAxis = new ValueAxis();
    /**
     * Secondary value axis; readXML assigns every ValueAxis after the first here, so the last one
     * read wins.
     */
    private ValueAxis y2Axis = new ValueAxis();
    
    //成交量柱状界面
	private int volumeBarBorderLineStyle = 1;
	private Color volumeBarBorderLineColor = Color.black;
	/**
	 * Default volume bar fill, a solid light cyan; readXML replaces it only when a Volumn element
	 * has a Background child.
	 */
	private Background volumeBarBackground = ColorBackground.getInstance(new Color(204,255,255));
	
	//高低线
	private int highLowLineStyle = 1;
	private Color highLowLineColor = Color.black;
	
	//收盘线
	private int closeLineStyle = 0;
	private Color closeLineColor = Color.black;
	/**
	 * Only the class of this marker is written to XML, so readXML restores a freshly constructed
	 * instance of that class with its default state.
	 */
	private Marker closeMarker = new DowJonesMarker();
	private Color closeMarkerColor = Color.black;;
	private int closeMarkerSize = 5;
	
	//上升柱
	private int upBarBorderLineStyle = 1;
	private Color upBarBorderLineColor = Color.black;
	/**
	 * Rising bars default to a white fill and falling bars to a black fill, both with black
	 * borders.
	 */
	private Background upBarBackground = ColorBackground.getInstance(Color.white);

	//下跌柱
	private int downBarBorderLineStyle = 1;
	private Color downBarBorderLineColor = Color.black;
	private Background downBarBackground = ColorBackground.getInstance(Color.black);

	//plot参数
	private int plotGridLineStyle = 1;
    private Color plotGridLineColor = Color.black;

    /**
     * Accepted values of subType. setSubType and readXML store any int without checking it against
     * these four.
     */
    public static final int HIGH_LOW_CLOSE = 0;
    public static final int OPEN_HIGH_LOW_CLOSE = 1;
    public static final int VOLUMN_HIGH_LOW_CLOSE = 2;
    public static final int VOLUMN_OPEN_HIGH_LOW_CLOSE = 3;
    
	public StockChartStyle(){
		super();
	}

	/**
	 * 获取股票图子类型
	 * @return int 子类型
	 */
	public int getSubType() {
		return subType;
	}

	/**
	 * 设置股票图子类型
	 * @param subType 子类型
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * 获取X轴
	 * @return CategoryAxis X轴
	 */
	public CategoryAxis getXAxis() {
		return xAxis;
	}

	/**
	 * 设置X轴
	 * @param xAxis X轴
	 */
	public void setXAxis(CategoryAxis xAxis) {
		this.xAxis = xAxis;
	}

	/**
	 * 获取Y轴
	 * @return 第一ValueAxis Y轴
	 */
	public ValueAxis getYAxis() {
		return yAxis;
	}
	
	/**
	 * 设置Y轴
	 * @param yAxis Y轴
	 */
	public void setYAxis(ValueAxis yAxis) {
		this.yAxis = yAxis;
	}

	/**
	 * 获取第二Y轴
	 * @return 第二ValueAxis Y轴
	 */
	public ValueAxis getY2Axis() {
		return y2Axis;
	}
	
	/**
	 * 设置第二Y轴
	 * @param y2Axis Y轴
	 */
	public void setY2Axis(ValueAxis y2Axis) {
		this.y2Axis = y2Axis;
	}
	
	/**
	 * 获得成交量柱的边框线型
	 * @return 线型
	 */
	public int getVolumeBarBorderLineStyle() {
		return volumeBarBorderLineStyle;
	}

	/**
	 * 设置成交量柱的边框线型
	 * @param volumeBarBorderLineStyle 线型
	 */
	public void setVolumeBarBorderLineStyle(int volumeBarBorderLineStyle) {
		this.volumeBarBorderLineStyle = volumeBarBorderLineStyle;
	}
	
	/**
	 * 获得成交量柱的边框颜色
	 * @return 颜色
	 */
	public Color getVolumeBarBorderLineColor() {
		return volumeBarBorderLineColor;
	}

	/**
	 * 设置成交量柱的边框颜色
	 * @param volumeBarBorderLineColor 颜色
	 */
	public void setVolumeBarBorderLineColor(Color volumeBarBorderLineColor) {
		this.volumeBarBorderLineColor = volumeBarBorderLineColor;
	}
	
	/**
	 * 获得成交量柱的背景
	 * @return 背景
	 */
	public Background getVolumeBarBackground() {
		return volumeBarBackground;
	}

	/**
	 * 设置成交量柱的背景
	 * @param volumeBarBackground 背景
	 */
	public void setVolumeBarBackground(Background volumeBarBackground) {
		this.volumeBarBackground = volumeBarBackground;
	}

	/**
	 * 获得高低线的线型
	 * @return 线型
	 */
	public int getHighLowLineStyle() {
		return highLowLineStyle;
	}

	/**
	 * 设置高低线的线型
	 * @param highLowLineStyle 线型
	 */
	public void setHighLowLineStyle(int highLowLineStyle) {
		this.highLowLineStyle = highLowLineStyle;
	}

	/**
	 * 获得高低线的颜色
	 * @return 颜色
	 */
	public Color getHighLowLineColor() {
		return highLowLineColor;
	}

	/**
	 * 设置高低线的颜色
	 * @param highLowLineColor 颜色
	 */
	public void setHighLowLineColor(Color highLowLineColor) {
		this.highLowLineColor = highLowLineColor;
	}
	
	/**
	 * 获得收盘线的线型
	 * @return 线型
	 */
	public int getCloseLineStyle() {
		return closeLineStyle;
	}

	/**
	 * 设置收盘线的线型
	 * @param closeLineStyle 线型
	 */
	public void setCloseLineStyle(int closeLineStyle) {
		this.closeLineStyle = closeLineStyle;
	}

	/**
	 * 获得收盘线的颜色
	 * @return 颜色
	 */
	public Color getCloseLineColor() {
		return closeLineColor;
	}

	/**
	 * 设置收盘线的颜色
	 * @param closeLineColor 颜色
	 */
	public void setCloseLineColor(Color closeLineColor) {
		this.closeLineColor = closeLineColor;
	}
	
	/**
	 * 获取收盘线的标记对象
	 * @return Marker 标记对象
	 */
	public Marker getCloseMarker() {
		return closeMarker;
	}

	/**
	 * 设置收盘线的标记对象
	 * @param closeMarker Marker 标记对象
	 */
	public void setCloseMarker(Marker closeMarker) {
		this.closeMarker = closeMarker;
	}
		
	/**
	 * 获得收盘点的颜色
	 * @return 颜色
	 */
	public Color getCloseMarkerColor() {
		return closeMarkerColor;
	}

	/**
	 * 设置收盘点的颜色
	 * @param closeMarkerColor 颜色
	 */
	public void setCloseMarkerColor(Color closeMarkerColor) {
		this.closeMarkerColor = closeMarkerColor;
	}
	
	/**
	 * 获得收盘点的大小
	 * @return 大小
	 */
	public int getCloseMarkerSize() {
		return closeMarkerSize;
	}

	/**
	 * 设置收盘点的大小
	 * @param closeMarkerSize 大小
	 */
	public void setCloseMarkerSize(int closeMarkerSize) {
		this.closeMarkerSize = closeMarkerSize;
	}
	
	/**
	 * 获得上升柱的边框线型
	 * @return 线型
	 */
	public int getUpBarBorderLineStyle() {
		return upBarBorderLineStyle;
	}

	/**
	 * 设置上升柱的边框线型
	 * @param upBarBorderLineStyle 线型
	 */
	public void setUpBarBorderLineStyle(int upBarBorderLineStyle) {
		this.upBarBorderLineStyle = upBarBorderLineStyle;
	}
	
	/**
	 * 获得上升柱的边框颜色
	 * @return 颜色
	 */
	public Color getUpBarBorderLineColor() {
		return upBarBorderLineColor;
	}

	/**
	 * 设置上升柱的边框颜色
	 * @param upBarBorderLineColor 颜色
	 */
	public void setUpBarBorderLineColor(Color upBarBorderLineColor) {
		this.upBarBorderLineColor = upBarBorderLineColor;
	}
	
	/**
	 * 获得上升柱的背景
	 * @return 背景
	 */
	public Background getUpBarBackground() {
		return upBarBackground;
	}

	/**
	 * 设置上升柱的背景
	 * @param upBarBackground 背景
	 */
	public void setUpBarBackground(Background upBarBackground) {
		this.upBarBackground = upBarBackground;
	}
	
	/**
	 * 获得下降柱的边框线型
	 * @return 线型
	 */
	public int getDownBarBorderLineStyle() {
		return downBarBorderLineStyle;
	}

	/**
	 * 设置下降柱的边框线型
	 * @param downBarBorderLineStyle 线型
	 */
	public void setDownBarBorderLineStyle(int downBarBorderLineStyle) {
		this.downBarBorderLineStyle = downBarBorderLineStyle;
	}
	
	/**
	 * 获得下降柱的边框颜色
	 * @return 颜色
	 */
	public Color getDownBarBorderLineColor() {
		return downBarBorderLineColor;
	}

	/**
	 * 设置下降柱的边框颜色
	 * @param downBarBorderLineColor 颜色
	 */
	public void setDownBarBorderLineColor(Color downBarBorderLineColor) {
		this.downBarBorderLineColor = downBarBorderLineColor;
	}
	
	/**
	 * 获得下降柱的背景
	 * @return 背景
	 */
	public Background getDownBarBackground() {
		return downBarBackground;
	}

	/**
	 * 设置下降柱的背景
	 * @param downBarBackground 背景
	 */
	public void setDownBarBackground(Background downBarBackground) {
		this.downBarBackground = downBarBackground;
	}
	
	/**
	 * 获取绘图区域的网格线型
	 * @return int 网格线型
	 */
	public int getPlotGridLineStyle() {
		return plotGridLineStyle;
	}

	/**
	 * 设置绘图区域的网格线型
	 * @param plotGridLineStyle 网格线型
	 */
	public void setPlotGridLineStyle(int plotGridLineStyle) {
		this.plotGridLineStyle = plotGridLineStyle;
	}
	
	/**
	 * 获取绘图区域的网格线颜色
	 * @return 网格线颜色
	 */
	public Color getPlotGridLineColor() {
		return plotGridLineColor;
	}

	/**
	 * 设置绘图区域的网格线颜色
	 * @param gridLineColor 网格线颜色
	 */
	public void setPlotGridLineColor(Color gridLineColor) {
		this.plotGridLineColor = gridLineColor;
	}
	
	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException{
		// super.clone copies field references, so each mutable member is then replaced by its own
		// clone and the copy can be edited without touching this style. Null members stay null.
		// Colors need no cloning because java.awt.Color is immutable.
		StockChartStyle cs = (StockChartStyle)super.clone();

		//克隆Axis
		if(getXAxis() != null)
			cs.setXAxis((CategoryAxis)getXAxis().clone());
		if (getYAxis() != null)
			cs.setYAxis((ValueAxis)getYAxis().clone());
		if (getY2Axis() != null)
			cs.setY2Axis((ValueAxis)getY2Axis().clone());
		
		// The two axes above and the three Background objects and the Marker below are the members
		// that would otherwise be shared between original and clone.
		if(getVolumeBarBackground()!=null)
			cs.setVolumeBarBackground((Background)getVolumeBarBackground().clone());
		if(getCloseMarker()!=null)
			cs.setCloseMarker((Marker)getCloseMarker().clone());
		if(getUpBarBackground()!=null)
			cs.setUpBarBackground((Background)(getUpBarBackground()).clone());
		if(getDownBarBackground()!=null)
			cs.setDownBarBackground((Background)(getDownBarBackground()).clone());
		
		return cs;
	}
	
	/**
	 * Passes references rather than copies, so after this call the target shares the same axis,
	 * Background and Marker objects. A change to one chart's axis shows in the other. A target
	 * that is not a StockChartStyle receives only the parent's properties.
	 */
	public void copyPropertiesTo(AbstractChartStyle st){
		super.copyPropertiesTo(st);
		if(st instanceof StockChartStyle){
			StockChartStyle ss = (StockChartStyle)st;
			
			ss.setCloseLineColor(getCloseLineColor());
			ss.setCloseLineStyle(getCloseLineStyle());
			ss.setCloseMarker(getCloseMarker());
			ss.setCloseMarkerColor(getCloseMarkerColor());
			ss.setCloseMarkerSize(getCloseMarkerSize());
			ss.setDownBarBackground(getDownBarBackground());
			ss.setDownBarBorderLineColor(getDownBarBorderLineColor());
			ss.setDownBarBorderLineStyle(getDownBarBorderLineStyle());
			ss.setHighLowLineColor(getHighLowLineColor());
			ss.setHighLowLineStyle(getHighLowLineStyle());
			ss.setPlotGridLineColor(getPlotGridLineColor());
			ss.setPlotGridLineStyle(getPlotGridLineStyle());
			ss.setSubType(getSubType());
			ss.setUpBarBackground(getUpBarBackground());
			ss.setUpBarBorderLineColor(getUpBarBorderLineColor());
			ss.setUpBarBorderLineStyle(getUpBarBorderLineStyle());
			ss.setVolumeBarBackground(getVolumeBarBackground());
			ss.setVolumeBarBorderLineColor(getVolumeBarBorderLineColor());
			ss.setVolumeBarBorderLineStyle(getVolumeBarBorderLineStyle());
			ss.setXAxis(getXAxis());
			ss.setY2Axis(getY2Axis());
			ss.setYAxis(getYAxis());
		}
	}

	/**
	 * 根据XML文件设置图表属性
	 * @param ele XML元素
	 */
	public void readXML (Element ele )  {
    	// Dispatches on each child element: Values and any unrecognised tag go to the parent
    	// reader, Plot goes to readPlotableXML, and StockStyle is parsed here. Attributes that are
    	// absent leave the current value unchanged. Non-numeric text in a numeric attribute throws
    	// NumberFormatException out of this method.
    	NodeList list = ele.getChildNodes();
    	Node node;
    	for (int i = 0; i < list.getLength(); i++) {
    		node = list.item(i);
    		// Text and whitespace nodes between elements are skipped by this check.
    		if (node instanceof Element) {
    			Element child = (Element) node;
    			String name = node.getNodeName();
	    		if(name.equals("Values")){
	    			super.readXML(child);
	    		} else if (name.equals("Plot")) {
	    			readPlotableXML(child);
	    		}
	   			else if(name.equals("StockStyle")){
	    			//子类型
	    			String subTypeAttr = BaseUtils.getAttrValue(child, "subType");
	    			if(subTypeAttr != null){
	    				// For example subType="2" selects VOLUMN_HIGH_LOW_CLOSE.
	    				this.setSubType(Integer.parseInt(subTypeAttr));
	    			}
	    			
	    			//坐标轴
	    			boolean isFirstAxis = true;
	    			// isFirstAxis is local to one StockStyle element. It lets the first ValueAxis
	    			// fill yAxis and every later one fill y2Axis, so writeXML must emit Y before
	    			// Y2 to keep them apart on reload.
	    			NodeList childList = child.getChildNodes();
	    			for(int j=0; j<childList.getLength(); j++){
	    				Node childNode = childList.item(j);
	    				if (childNode instanceof Element) {
	    					Element subChild = (Element) childNode;
	    					String childName = subChild.getNodeName();
	    					if(childName.equals("Axis")){
	    						String className = BaseUtils.getAttrValue(subChild, "class");
	    						if(className != null){
									Axis axis = null;
									try {
										// The class needs a public no-argument constructor. A
										// missing class, a failed constructor, or a class that is
										// not an Axis (the cast sits inside the try) is rethrown
										// as a RuntimeException that keeps the original cause.
										axis = (Axis)FRCoreContext.classForName(className).newInstance();
									} catch (Exception ex) {
									    throw new RuntimeException(ex.getMessage(), ex);
									}
									if(axis != null){
										// The new axis reads its own settings from the element
										// before it is assigned to a slot.
										axis.readXML(subChild);
										
										//X轴?
										if(axis instanceof CategoryAxis){
											// The CategoryAxis test comes before the ValueAxis
											// test. An axis of any other type is read and then
											// dropped.
											this.setXAxis((CategoryAxis)axis);
										}
										//Y轴?
										else if(axis instanceof ValueAxis){
											//第一Y轴?
											if(isFirstAxis){
												// Clearing the flag sends any further ValueAxis to
												// y2Axis. With three value axes, the third
												// overwrites the second.
												this.setYAxis((ValueAxis)axis);
												isFirstAxis = false;
											}
											//第二Y轴
											else{
												this.setY2Axis((ValueAxis)axis);
											}
										}
									}
	    						}
	    					}
	    					//成交量柱状界面
	    					else if(childName.equals("Volumn")){
	    						String lineStyle = BaseUtils.getAttrValue(subChild, "volumeBarBorderLineStyle");
	    						if(lineStyle != null){
	    							this.setVolumeBarBorderLineStyle(Integer.parseInt(lineStyle));
	    						}
	    						
	    						String lineColor = BaseUtils.getAttrValue(subChild, "volumeBarBorderLineColor");
	    						if(lineColor != null){
									// The attribute holds the signed value of getRGB. Opaque black
									// is written as -16777216 (0xFF000000), and new
									// Color(-16777216, true) takes alpha 255 from the top byte,
									// giving opaque black again. Without the true flag, alpha
									// would be forced to opaque.
									this.setVolumeBarBorderLineColor(new Color(Integer.parseInt(lineColor), true));
								}
	    						
								// Scans for Background children. If several are present, the last
								// one read becomes the volume bar fill.
								NodeList childList2 = subChild.getChildNodes();
								for(int k=0; k<childList2.getLength(); k++){
									Node childNode2 = childList2.item(k);
									if (childNode2 instanceof Element) {
										Element subChild2 = (Element) childNode2;
										if(subChild2.getNodeName().equals("Background")){
											Background b = BaseXMLUtils.readBackground(subChild2);
											this.setVolumeBarBackground(b);
										}
									}
								}
	    					}
	    					//高低线
	    					else if(childName.equals("HighLow")){
	    						String lineStyle = BaseUtils.getAttrValue(subChild, "highLowLineStyle");
	    						if(lineStyle != null){
	    							this.setHighLowLineStyle(Integer.parseInt(lineStyle));
	    						}
	    						
	    						String lineColor = BaseUtils.getAttrValue(subChild, "highLowLineColor");
	    						if(lineColor != null){
									this.setHighLowLineColor(new Color(Integer.parseInt(lineColor), true));
								}
	    					}
	    					//收盘线
	    					else if(childName.equals("Close")){
	    						String lineStyle = BaseUtils.getAttrValue(subChild, "closeLineStyle");
	    						if(lineStyle != null){
	    							this.setCloseLineStyle(Integer.parseInt(lineStyle));
	    						}
	    						
	    						String lineColor = BaseUtils.getAttrValue(subChild, "closeLineColor");
	    						if(lineColor != null){
									this.setCloseLineColor(new Color(Integer.parseInt(lineColor), true));
								}
	    						
	    						//收盘点标记对象
		   			            String markerClass = BaseUtils.getAttrValue(subChild, "closeMarkerClass");
								if(markerClass!=null){
									Marker dm = null;
									try{
										Class<?> markerType = FRCoreContext.classForName(markerClass);
										// Only the class name is stored, so the marker is rebuilt
										// with its default state. Failures are wrapped in a
										// RuntimeException as for axes.
										dm = (Marker)markerType.newInstance();
									}
									catch(Exception ex){
									    throw new RuntimeException(ex.getMessage(), ex);
									}
									if(dm!=null){
										this.setCloseMarker(dm);
									}
								}
								
								//收盘点颜色
								String markerColor = BaseUtils.getAttrValue(subChild, "closeMarkerColor");
	    						if(markerColor != null){
									// Decoded with alpha like the other colors. The marker color
									// is kept separately from the close line color.
									this.setCloseMarkerColor(new Color(Integer.parseInt(markerColor), true));
								}
								
								//收盘点大小
								String markerSize = BaseUtils.getAttrValue(subChild, "closeMarkerSize");
	    						if(markerSize != null){
									// Sets the marker size as a plain int with no range check. The
									// default is 5.
									this.setCloseMarkerSize(Integer.parseInt(markerSize));
								}
	    					}
	    					//上升柱
	    					else if(childName.equals("Up")){
	    						String lineStyle = BaseUtils.getAttrValue(subChild, "upBarBorderLineStyle");
	    						if(lineStyle != null){
	    							this.setUpBarBorderLineStyle(Integer.parseInt(lineStyle));
	    						}
	    						
	    						String lineColor = BaseUtils.getAttrValue(subChild, "upBarBorderLineColor");
	    						if(lineColor != null){
									this.setUpBarBorderLineColor(new Color(Integer.parseInt(lineColor), true));
								}
	    						
								// Same Background scan as for volume bars; the last Background
								// child wins.
								NodeList childList2 = subChild.getChildNodes();
								for(int k=0; k<childList2.getLength(); k++){
									Node childNode2 = childList2.item(k);
									if (childNode2 instanceof Element) {
										Element subChild2 = (Element) childNode2;
										if(subChild2.getNodeName().equals("Background")){
											Background b = BaseXMLUtils.readBackground(subChild2);
											this.setUpBarBackground(b);
										}
									}
								}
	    					}
	    					//下降柱
	    					else if(childName.equals("Down")){
	    						String lineStyle = BaseUtils.getAttrValue(subChild, "downBarBorderLineStyle");
	    						if(lineStyle != null){
	    							this.setDownBarBorderLineStyle(Integer.parseInt(lineStyle));
	    						}
	    						
	    						String lineColor = BaseUtils.getAttrValue(subChild, "downBarBorderLineColor");
	    						if(lineColor != null){
									this.setDownBarBorderLineColor(new Color(Integer.parseInt(lineColor), true));
								}
	    						
								// Same Background scan for falling bars.
								NodeList childList2 = subChild.getChildNodes();
								for(int k=0; k<childList2.getLength(); k++){
									Node childNode2 = childList2.item(k);
									if (childNode2 instanceof Element) {
										Element subChild2 = (Element) childNode2;
										if(subChild2.getNodeName().equals("Background")){
											Background b = BaseXMLUtils.readBackground(subChild2);
											this.setDownBarBackground(b);
										}
									}
								}
	    					}
	    				}
	    			}
	    		} else {
	    			// Tags not handled here, including ones the parent writes, are passed to the
	    			// parent reader so the parent can pick out the ones it knows.
	    			super.readXML(child);
	    		}
	        }
    	}
    }


    /*
     * 把图表属性用XML输出
     */
    public void writeXML(PrintWriter writer) {
    	// The output order is parent data, then Plot, then StockStyle. readXML accepts these
    	// sections in any order because it matches each child element by name.
    	super.writeXML(writer);
    	
    	//Plot参数
    	this.writePlotableXML(writer);
    	
    	//StockStyle
    	writer.println("<StockStyle subType=\""+getSubType()+"\">");
    	// A null axis is simply not written. On reload the matching field keeps whatever value it
    	// already holds, for example the default axis of a new instance.
    	if(this.getXAxis() != null)
    		this.getXAxis().writeXML(writer);
    	if (this.getYAxis() != null)
    		this.getYAxis().writeXML(writer);
    	if (this.getY2Axis() != null)
    		this.getY2Axis().writeXML(writer);
    	
    	// The opening tag either closes after the color attribute or, with no color, closes right
    	// after the style. Both cases end with a nested Background and a closing tag.
    	writer.print("<Volumn volumeBarBorderLineStyle=\""+this.getVolumeBarBorderLineStyle()+"\"");
    	if(this.getVolumeBarBorderLineColor() != null){
			writer.println(" volumeBarBorderLineColor=\""+this.getVolumeBarBorderLineColor().getRGB()+"\">");
		} else{
			writer.println(">");
		}
    	// The fill is written as a child element, which is where readXML looks for a Background.
    	BaseXMLUtils.writeBackground(writer, this.getVolumeBarBackground());
    	writer.println("</Volumn>");
    	
    	// HighLow has no children, so both branches self-close the tag.
    	writer.print("<HighLow highLowLineStyle=\""+this.getHighLowLineStyle()+"\"");
    	if(this.getHighLowLineColor() != null){
			writer.println(" highLowLineColor=\""+this.getHighLowLineColor().getRGB()+"\" />");
		} else{
			writer.println(" />");
		}
    	
    	writer.print("<Close closeLineStyle=\""+this.getCloseLineStyle()+"\"");
    	if(this.getCloseLineColor() != null){
			writer.print(" closeLineColor=\""+this.getCloseLineColor().getRGB()+"\"");
		}
    	// The marker's class name is written so readXML can recreate it by reflection. No other
    	// marker state is saved.
    	writer.print(" closeMarkerClass=\""+this.getCloseMarker().getClass().getName()+"\"");
    	if(this.getCloseMarkerColor() != null){
			writer.print(" closeMarkerColor=\""+this.getCloseMarkerColor().getRGB()+"\"");
		}
    	// The size attribute is always written and closes the Close tag.
    	writer.println(" closeMarkerSize=\""+this.getCloseMarkerSize()+"\" />");
    	
    	
    	writer.print("<Up upBarBorderLineStyle=\""+this.getUpBarBorderLineStyle()+"\"");
    	if(this.getUpBarBorderLineColor() != null){
			writer.println(" upBarBorderLineColor=\""+this.getUpBarBorderLineColor().getRGB()+"\">");
		} else{
			writer.println(">");
		}
    	// Up and Down repeat the Volumn pattern: style and optional color attributes, then a
    	// nested Background.
    	BaseXMLUtils.writeBackground(writer, this.getUpBarBackground());
    	writer.println("</Up>");
    	
    	writer.print("<Down downBarBorderLineStyle=\""+this.getDownBarBorderLineStyle()+"\"");
    	if(this.getDownBarBorderLineColor() != null){
			writer.println(" downBarBorderLineColor=\""+this.getDownBarBorderLineColor().getRGB()+"\">");
		} else{
			writer.println(">");
		}
    	BaseXMLUtils.writeBackground(writer, this.getDownBarBackground());
    	writer.println("</Down>");
    	
    	
    	
    	// Closes the element that readXML matches as StockStyle.
    	writer.println("</StockStyle>");
     }
    
    /**
     * 根据XML映象设置Plotable参数
     * @param ele XML元素
     */
    public void readPlotableXML(Element ele) {
    	// Reads the Plot element that writePlotableXML produces. Border sets the parent's plot
    	// border style and color, Background sets the parent's plot background, and GridLine sets
    	// this class's grid fields. Other tags are ignored, and absent attributes leave the
    	// current values.
    	NodeList list = ele.getChildNodes();
    	Node node;
    	for (int i = 0; i < list.getLength(); i++) {
    		node = list.item(i);
    		if (node instanceof Element) {
    			Element child = (Element) node;
    			String name = child.getNodeName();
	    		//边框线
	    		if(name.equals("Border")){
	    			String borderLineStyle = BaseUtils.getAttrValue(child, "style");
				    if(borderLineStyle != null){
				    	this.setPlotBorderLineStyle(Integer.parseInt(borderLineStyle));
					}
				    
				    String colorStr = BaseUtils.getAttrValue(child, "color");
				    if(colorStr != null){
						// Same signed ARGB decoding as the stock colors. A value such as -16777216
						// yields opaque black.
						this.setPlotBorderLineColor(new Color(Integer.parseInt(colorStr), true));
					}
				}
				//背景
				else if(name.equals("Background")){
					Background b = BaseXMLUtils.readBackground(child);
					// Whatever readBackground returns is stored directly as the plot background.
					this.setPlotBackground(b);
				}
				//网格线
				else if(name.equals("GridLine")){
					String gridLineStyle = BaseUtils.getAttrValue(child, "style");
					if(gridLineStyle != null){
						// style and color are optional independently, so a GridLine with only a
						// color keeps the current line style.
						this.setPlotGridLineStyle(Integer.parseInt(gridLineStyle));
					}
					String colorStr = BaseUtils.getAttrValue(child, "color");
					if(colorStr != null){
						this.setPlotGridLineColor(new Color(Integer.parseInt(colorStr), true));
					}
				}
			}
		}
    }

    /*
     * 把Plot属性用XML输出
     */
    public void writePlotableXML(PrintWriter writer)  {
    	// Writes Border, GridLine, then Background inside Plot. The reader matches children by
    	// name, so this order is not required when reading back.
    	writer.println("<Plot>");
    	writer.print("<Border style=\""+this.getPlotBorderLineStyle()+"\"");
    	if(this.getPlotBorderLineColor() != null){
			writer.println(" color=\""+this.getPlotBorderLineColor().getRGB()+"\" />");
		} else{
			writer.println(" />");
		}
    	
    	
    	writer.print("<GridLine style=\""+this.getPlotGridLineStyle()+"\"");
    	if(this.getPlotGridLineColor() != null){
			writer.println(" color=\""+this.getPlotGridLineColor().getRGB()+"\" />");
		} else{
			writer.println(" />");
		}
    	
    	
    	// The plot background goes last as a nested element, which readPlotableXML recognises as
    	// Background.
    	BaseXMLUtils.writeBackground(writer, this.getPlotBackground());
    	
    	
        writer.println("</Plot>");
    }
}
