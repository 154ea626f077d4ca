/*
 * Holds a scatter chart style: line and marker visibility, marker size, plot grid line style and
 * colour, and a category X axis with a value Y axis. writeXML emits the parent's output, then a
 * Plot element (border, grid line, background), then an XYScatterStyle element carrying the flags
 * and both axes. readXML sends Values to the parent, Plot to readPlotableXML and XYScatterStyle to
 * its own parser. There, the first Axis read becomes the X axis and later ones the Y axis,
 * matching the order writeXML writes them. clone copies the axes deeply, while copyPropertiesTo
 * hands the same axis objects to the target.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 散布图
 **/
 public class XYScatterChartStyle extends AbstractChartStyle implements PlotableStyle {
	    
    /**
     * readXML always rebuilds this as a CategoryAxis whatever class the XML names; clone and
     * writeXML accept it being null.
     */
    private CategoryAxis xAxis = new CategoryAxis();
    private ValueAxis yAxis = new ValueAxis();
    
    /**
     * Written as attributes of XYScatterStyle; when an attribute is missing on read, the current
     * value is kept.
     */
    private boolean isShowLine = true;
    private boolean isShowMarker = true;
    
    /**
     * Default 5, with no range check; readXML uses Integer.parseInt, so non-numeric text throws
     * NumberFormatException.
     */
    private int markerSize = 5;
    
    //绘图区网格线样式
    private int plotGridLineStyle = 1;

    //绘图区网格线颜色,默认为黑色
    private Color plotGridLineColor = Color.black;

	public CategoryAxis getXAxis() {
		return xAxis;
	}

	public void setXAxis(CategoryAxis axis) {
		xAxis = axis;		
	}

	public ValueAxis getYAxis() {
		return yAxis;
	}

	public void setYAxis(ValueAxis axis) {
		yAxis = axis;
	}

	/**
	 * @return		是否显示曲线
	*/
	public boolean isShowLine() {
		return isShowLine;
	}

	/**
	 * @param       isShowLine 是否显示曲线
	*/
	public void setShowLine(boolean isShowLine) {
		this.isShowLine = isShowLine;
	}

	/**
	 * @return		是否显示标记
	*/
	public boolean isShowMarker() {
		return isShowMarker;
	}

	/**
	 * @param       isShowMarker 是否显示标记
	*/
	public void setShowMarker(boolean isShowMarker) {
		this.isShowMarker = isShowMarker;
	}

	/**
	 * @return		标志大小
	*/
	public int getMarkerSize(){
		return markerSize;
	}

	/**
	 * @param       markerSize 标志大小
	*/
	public void setMarkerSize(int markerSize) {
		this.markerSize = markerSize;
	}

	/**
	 * @return		绘图区网格线样式
	*/
	public int getPlotGridLineStyle() {
		return plotGridLineStyle;
	}

	/**
	 * @param       plotGridLineStyle 绘图区网格线样式
	*/
	public void setPlotGridLineStyle(int plotGridLineStyle) {
		this.plotGridLineStyle = plotGridLineStyle;
	}

	/**
	 * @return		绘图区网格线颜色
	*/
	public Color getPlotGridLineColor() {
		return plotGridLineColor;
	}

	/**
	 * @param       plotGridLineColor 绘图区网格线颜色
	*/
	public void setPlotGridLineColor(Color plotGridLineColor) {
		this.plotGridLineColor = plotGridLineColor;
	}
	
	/**
	 * Flags, marker size and grid settings are copied by value, but the target receives this
	 * style's own axis objects, so a later change to an axis shows in both styles. A target that
	 * is not an XYScatterChartStyle gets only the parent's properties.
	 */
	public void copyPropertiesTo(AbstractChartStyle chartStyle) {
		super.copyPropertiesTo(chartStyle);
		
		if(chartStyle instanceof XYScatterChartStyle){
			XYScatterChartStyle newChartStyle = (XYScatterChartStyle)chartStyle;
			
			newChartStyle.setShowLine(this.isShowLine());
			newChartStyle.setShowMarker(this.isShowMarker());
			newChartStyle.setMarkerSize(this.getMarkerSize());
			
			newChartStyle.setPlotGridLineColor(this.getPlotGridLineColor());
			newChartStyle.setPlotGridLineStyle(this.getPlotGridLineStyle());
			
			newChartStyle.setXAxis(this.getXAxis());
			newChartStyle.setYAxis(this.getYAxis());
		}
	}
	
	/**
     *clone方法
     */
    public Object clone() throws CloneNotSupportedException {
    	XYScatterChartStyle s = null;
        // super.clone copies fields one by one, so without the steps below the copy would share
        // this style's axes; a null axis stays null.
        s = (XYScatterChartStyle) super.clone();

        if(this.getXAxis() != null) {
        	s.setXAxis((CategoryAxis)this.getXAxis().clone());
        }

        if(this.getYAxis() != null) {
        	s.setYAxis((ValueAxis)this.getYAxis().clone());
        }
        
        return s;
    }
	
	 /**
     * 读取散布图样式的XML struct
     * @param element
     */
    public void readXML(Element element) {
	    // Children are matched by tag name and unknown tags are ignored; a repeated XYScatterStyle
	    // overwrites what an earlier one set.
	    NodeList children = element.getChildNodes();
	    for (int i = 0; i < children.getLength(); i++) {
	        Node node = children.item(i);
	        if(node instanceof Element) {
	             Element child = (Element)node;
	             String name = node.getNodeName();
	             if(name.equals("Values")) {
	                 super.readXML(child);
	             }else if(name.equals("Plot")){
	                 readPlotableXML(child);
	             }else if(name.equals("XYScatterStyle")){
	                 String attr = BaseUtils.getAttrValue(child, "isShowLine"); 
	                 if(attr != null) {
	                    // Boolean.valueOf yields true only for "true" in any letter case, so text
	                    // such as "yes" turns the flag off.
	                    this.setShowLine(Boolean.valueOf(attr).booleanValue());
	                 }
	                 attr = BaseUtils.getAttrValue(child, "isShowMarker");
	                 if(attr != null){
	                	 this.setShowMarker(Boolean.valueOf(attr).booleanValue());
	                 }
	                 attr = BaseUtils.getAttrValue(child,"markerSize");
	                 if(attr != null){
	                	 this.setMarkerSize(Integer.parseInt(attr));
	                 }
	                 
	    			 //读取样式的坐标轴		
	    			 boolean isReadXAxis = true;
	    		  	 NodeList chidren = child.getChildNodes();
	    		  	 for(int l = 0; l < chidren.getLength(); l++) {
	    		 	    Node axisNode = chidren.item(l);
	    		 	    if(axisNode instanceof Element) {	    		 		   
	    		 		    Element axisElement = (Element)axisNode;
	    		 		   if(axisElement.getNodeName().equals("Axis")) {
	      		      	        String classStr = BaseUtils.getAttrValue(axisElement, "class");
	    		      	        // An Axis without a class attribute is skipped and does not use up
	    		      	        // the X slot.
	    		      	        if(classStr != null) {
	    		      	        	Axis axis = null;
    	      		       				      			
		    	      		      	// The class is loaded and built with its no-argument
		    	      		      	// constructor; any failure, including a class that is not an
		    	      		      	// Axis, is rethrown as a RuntimeException and ends the whole
		    	      		      	// read.
		    	      		      	try {
			    	         		     Class cls = FRCoreContext.classForName(classStr);
				    	         		 axis = (Axis)cls.newInstance();
				    	      		} catch (Exception exp) {
				    	      			 throw new RuntimeException(exp.getMessage(), exp);
				    	      		}
	    	      		       				                
			    	                if(axis != null) {
			    	                	// In the X slot the instance built by reflection is
			    	                	// dropped, and a fresh CategoryAxis reads the element.
			    	                	if(isReadXAxis){
			    	                		axis = new CategoryAxis();
			    	                	}
			    	                    axis.readXML(axisElement);
			    	                    if(isReadXAxis){
			    	                    	setXAxis((CategoryAxis)axis);
			    	                    	isReadXAxis = false;
			    	                    }else{
			    	                    	// The Y slot keeps the built instance, so the named
			    	                    	// class must be a ValueAxis or this cast throws
			    	                    	// ClassCastException.
			    	                    	setYAxis((ValueAxis)axis);
			    	                    }
			    	                }
	      		      	        }
	    		      	    }
	    		      	}
	    		  	 }
	             }	             
	        }
       }
    }
    
    /**
     * 写入XML文件
     */
    public void writeXML(PrintWriter writer) {
    	// readXML accepts these sections in any order, but relies on X being written before Y
    	// inside XYScatterStyle.
    	super.writeXML(writer);
        
        // write plot
        writePlotableXML(writer);
        
        // write axis
        writer.println("<XYScatterStyle" 
        		+ " isShowLine=\"" + this.isShowLine() + "\"" 
        		+ " isShowMarker=\"" + this.isShowMarker() + "\""
        		+ " markerSize=\"" + this.getMarkerSize() + "\"" +">");
        
        if(this.getXAxis() != null) {
        	this.getXAxis().writeXML(writer);
        } 
        if(this.getYAxis() != null) {
        	this.getYAxis().writeXML(writer);
        }
        
        writer.println("</XYScatterStyle>");
    }
    
    /**
     * 读取绘图区的XML struct
     * @param element
     */
    public void readPlotableXML(Element element) {
    	 NodeList children = element.getChildNodes();
         for (int i = 0; i < children.getLength(); i++) {
             Node node = children.item(i);
             if(node instanceof Element) {
                 Element child = (Element)node;
                 String name = child.getNodeName();
                 if(name.equals("Border")){
                 	String attr = BaseUtils.getAttrValue(child, "style");
                 	if(attr != null){
                 		this.setPlotBorderLineStyle(Integer.parseInt(attr));
                 	}
                 	attr = BaseUtils.getAttrValue(child, "color");
                 	if(attr != null){
                 		// getRGB writes a signed int with alpha in the top byte, and the true flag
                 		// keeps that alpha. For example, opaque black is written as -16777216
                 		// (0xFF000000) and reads back opaque; without the flag, alpha would be
                 		// forced to 255.
                 		this.setPlotBorderLineColor(new Color(Integer.parseInt(attr),true));
                 	}
                 }else if (name.equals("Background")) {
                 	this.setPlotBackground(BaseXMLUtils.readBackground(child));
   	    		}else if(name.equals("GridLine")){
                 	String attr = BaseUtils.getAttrValue(child, "style");
                 	if(attr != null){
                 		this.setPlotGridLineStyle(Integer.parseInt(attr));
                 	}
                 	attr = BaseUtils.getAttrValue(child, "color");
                 	if(attr != null){
                 		this.setPlotGridLineColor(new Color(Integer.parseInt(attr),true));
                 	}
                 }
             }
         }
    }
    
    /**
     * 写入绘图区的XML文件
     * @param writer
     */
    public void writePlotableXML(PrintWriter writer) {
         // style is always written; color is added only when set, and if it is absent
         // readPlotableXML leaves the colour as it was.
         writer.println("<Plot>");
         writer.print("<Border style=\"" + this.getPlotBorderLineStyle()+ "\"");
         if(this.getPlotBorderLineColor() != null){
        	 writer.println(" color=\"" + this.getPlotBorderLineColor().getRGB() + "\" />");
         }else{
        	 writer.println(" />");
         }
         
         writer.print("<GridLine style=\"" + this.getPlotGridLineStyle() + "\"");
         if(this.getPlotGridLineColor() != null){
        	 writer.println(" color=\"" + this.getPlotGridLineColor().getRGB() + "\" />");
         }else{
        	 writer.println(" />");
         }
         
         // Background
         BaseXMLUtils.writeBackground(writer, this.getPlotBackground());
         
         writer.println("</Plot>");
    }
	
}
