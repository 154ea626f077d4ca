/*
 * Paints an X-Y scatter chart, with optional connecting lines, into the given area. Axis labels
 * and values come from PlotUtils, and strips are cut out for the two axes. When the Y ticks go
 * below zero, the X axis strip is raised to the zero tick. A second graphics copy with its origin
 * at the plot's left end of the X axis draws the background, grid, border, then each series'
 * points through paintPoint and an optional line. Positive values rise from the axis and negative
 * ones fall, scaled separately against y_max and y_min. Axes are painted last on the outer copy,
 * and each point's bounds go to setShapeMap.
 */
package com.fr.chart.plot;

import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.XYScatterChartStyle;
import com.fr.chart.style.marker.Marker;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * X-Y散点图 
 * 
 * 
 */

public class XYScatterPlot extends AbstractPlot{

	/**
	 * XY散点图
	 * @param chartDescriptor 总图表
	 */
    public XYScatterPlot(ChartDescriptor chartDescriptor){
        super(chartDescriptor);
    }
    
    /**
     * 画图片
     * @param g2d 画布
     * @param area 画布的区域
     * @param data 数据
     */
	public void paint(Graphics2D g2d, Rectangle2D area, ChartData data) {
		//复制Graphics2D.
		g2d = (Graphics2D)g2d.create();
		//shape的偏移量.
		Dimension2D offset = new DoubleDimension2D(area.getX(), area.getY());
		//坐标系原点平移.
		g2d.translate(area.getX(), area.getY());//区域坐标原点到图板坐标原点.
		
		XYScatterChartStyle style = (XYScatterChartStyle)this.getChartDescriptor().getChartStyle();
	    
	    //XY轴.
		CategoryAxis axis0 = style.getXAxis();
		ValueAxis axis2 =  style.getYAxis();
     
      	//刻度label的Format.
    	//Y轴的Format.
		Format labelFormat = axis2.getLabelFormat();

       //刷新X轴
        ArrayList xlabels = new ArrayList();//用string包装，labelpaint.
	    List xvalues = new ArrayList();//用number包装，用于计算.
	    //刷新数组
	    PlotUtils.refreshXYScatterAxisList(xlabels,xvalues, data,axis0.getLabelFormat(),0);
	    // The X labels are reversed here because the horizontal axis reverses them again when it
	    // paints, so they end in the order of xvalues.
	    Collections.reverse(xlabels);
        
        // True for data that is not dates; it is passed to paintPoint as its isnumber flag.
        boolean noDate = PlotUtils.isNonDateType(data);
        //Y轴刻度.
        ArrayList axis2_labels = new ArrayList();
        List value = new ArrayList();
        // Y tick values, read later as maximum at index 0 and minimum at the end.
        PlotUtils.refreshValueAxisList(axis2_labels,value, data, axis2.getLabelFormat(),0);
        
        //坐标轴轴的space.
        double xspace = axis0.getMaxSpace(3,xlabels,true);
        // Axis strip sizes for the X axis (code 3) and the Y axis (code 2); the plot area is the
        // rest of the area.
        double yspace = axis2.getMaxSpace(2,axis2_labels,true);
       
        //空出一般字体的高度，使得X，Y轴不会挤在一起.
        double fontheight = GraphHelper.getFontMetrics(axis2.getLabelFont()).getHeight();
        
        double axis_width = area.getWidth()-yspace;
        double axis_height = area.getHeight()-xspace;
        
        Rectangle2D xaxis_area = new Rectangle2D.Double(yspace,area.getHeight()-xspace+fontheight/2,axis_width,xspace);
        Rectangle2D yaxis_area = new Rectangle2D.Double(0,fontheight/2,yspace,axis_height);
        
        //找到Y轴坐标为0位置.
        int y_zero_index = value.indexOf(new Double(0));
        
        //X轴在y轴刻度的中间.
        if(y_zero_index<value.size()-1){
        	// Runs when zero is a tick before the last, i.e. negative ticks exist; the Y height
        	// drops to the area height minus the X title space (or the font height alone), and the
        	// X strip moves up to the zero tick.
        	double xtitle_space_yaxis = axis0.getTitleSpace(3);
        	if(xtitle_space_yaxis!=0){
        		 axis_height = area.getHeight()-xtitle_space_yaxis-fontheight;
        		 yaxis_area.setRect(yaxis_area.getX(),yaxis_area.getY(),yaxis_area.getWidth(),axis_height);
        	}else{
        		 axis_height = area.getHeight()-fontheight;
        		 yaxis_area.setRect(yaxis_area.getX(),yaxis_area.getY(),yaxis_area.getWidth(),axis_height);
        	}
       	 	// E.g. ticks 10,5,0,-5 put zero at index 2, so the strip height is a third of the Y
       	 	// axis height plus the title space and half the font height.
       	 	double xaxis_height = (yaxis_area.getHeight()*(value.size()-1-y_zero_index)/(value.size()-1))+xtitle_space_yaxis+fontheight/2;
       	 	xaxis_area.setRect(xaxis_area.getX(),area.getHeight()-xaxis_height,xaxis_area.getWidth(),xaxis_height);
        }
        
        //坐标系平移到绘图区
        Graphics2D new_g2d = (Graphics2D)g2d.create();
        // Add the second translation to offset so shape bounds stay in caller coordinates.
        offset.setSize(offset.getWidth()+xaxis_area.getX(),offset.getHeight()+xaxis_area.getY());
        
        new_g2d.translate(xaxis_area.getX(),xaxis_area.getY());
        
        //Y轴最大的绝对值:
        double y_max =  (Double)value.get(0);
        double y_min = (Double)value.get(value.size()-1);
       
        //max和min成比例
        double local_height_min = Math.abs(axis_height*y_max/(y_max+Math.abs(y_min)));//有可能y_min==0;
        double local_height_max = Math.abs(axis_height*y_min/(y_max+Math.abs(y_min)));
        
    	//画背景
        if(style.getPlotBackground()!=null){
    	 	style.getPlotBackground().paint(new_g2d,new Rectangle2D.Double(0,-local_height_min,xaxis_area.getWidth(),axis_height));
        }
    	
    	//画绘图区格线
		if (style.getPlotGridLineStyle()!=0) {
			new_g2d.setPaint(style.getPlotGridLineColor());
			// Each tick line uses the same scale as the points: above the axis (-y1) for
			// non-negative ticks, below (+y1) for negative ones.
			for (int i = 0; i < value.size(); i++) {
				double y_value = ((Double) value.get( i)).doubleValue();
				if (y_value >= 0) {
					double y1 = Math.abs(axis_height * y_value/(y_max+Math.abs(y_min)));
					GraphHelper.drawLine(new_g2d, 0, -y1,
							xaxis_area.getWidth(), -y1,style.getPlotGridLineStyle());
				} else {
					double y1 = Math.abs(axis_height * y_value/(y_max+Math.abs(y_min)));
					GraphHelper.drawLine(new_g2d, 0, y1,
							xaxis_area.getWidth(), y1,style.getPlotGridLineStyle());
				}
			}
		}
		//画绘图区标线
		if(style.getPlotBorderLineStyle()!=0){
		    new_g2d.setPaint(style.getPlotBorderLineColor());
			// The border spans the part above the axis plus the part below it.
			GraphHelper.drawRect(new_g2d,0,-local_height_min,xaxis_area.getWidth(),local_height_min+local_height_max,style.getPlotBorderLineStyle());
		}
		//每个值得间隔
		double x_min = ((Number)xvalues.get(0)).doubleValue();
        double x_max = ((Number)xvalues.get(xvalues.size()-1)).doubleValue();
        double step_array = (x_min-x_max)/(xvalues.size()-1);

        //每列的宽度
        double step_width = xaxis_area.getWidth()/(xvalues.size()-1);
        
        // Points are spaced evenly by category index, not by their X value: the first one sits at
        // step_width and each next one one step_width further right.
        double x;
		
		
      //画折线,层层递进.
        GeneralPath general = new GeneralPath(); 
        //日期类型数据的最小值
        long mindate = PlotUtils.getMindate(data);
        
        boolean isnumber = PlotUtils.isNonDateType(data);
        //画点，多列.
		for (int i = 0; i < data.getSeriesCount(); i++) {
			Color point_color = this.getChartDescriptor().getChartFill(i);
			Marker lineMarker = this.getChartDescriptor().getLineMarker(i);
			//第一个点x上的坐标.
			x = step_width;
			double y = 0; 
			general.reset();
			// Null cells are skipped entirely (no point, no shape entry), and the line goes on
			// from the last non-null point; the first non-null point opens the path with moveTo.
			boolean isFirst = true;
			for (int j = 0; j < data.getCategoryLabelCount(); j++) {
				//shape的坐标拐点集合K-V中的K.
				ShapeKey shapekey = new ShapeKey();
				Number cellValue = data.getValueAt(i,j);
				if(cellValue!=null){
					double plotValue=cellValue.doubleValue();
					shapekey.setYValue(plotValue);
					shapekey.setXLabel(data.getCategoryLabel(j));
					shapekey.setSeries(data.getSeriesLabel(i));
					shapekey.setChartStyle(style);
					List shapebound = null;
						// Date values are measured from the earliest date in the data.
						if(!noDate){plotValue=plotValue-mindate;}
						if (plotValue > 0) {
							// E.g. 10 with 200 pixels above the axis and y_max 20 rises 100
							// pixels, drawn at -y.
							y = Math.abs(local_height_min * plotValue / y_max);
							shapebound = paintPoint(new_g2d,style, cellValue,point_color,lineMarker, x,-y,noDate,labelFormat,offset);
							if(j==0||isFirst){
								general.moveTo((float) x,-(float) y);	
							}else{
								general.lineTo((float) x,-(float) y);
							}
						} else{
							
							// Zero or negative numbers fall below the axis by
							// local_height_max*v/y_min, e.g. -5 with 100 pixels below and y_min
							// -10 gives 50; date values at or before the earliest date sit on the
							// axis.
							if(isnumber){
								if(y_min!=0){
									y = Math.abs(local_height_max * plotValue / y_min);
								}else{
									y = 0;
								}
							}else{
								y = 0;
							}
							
							shapebound = paintPoint(new_g2d,style,cellValue,point_color,lineMarker,x,y,noDate,labelFormat,offset);
							if(j==0||isFirst){
								general.moveTo((float) x,(float) y);
							}else{
								general.lineTo((float) x,(float) y);
							}
						}
						this.getChartDescriptor().setShapeMap(shapekey,shapebound);
						if(isFirst){
							isFirst = false;
						}
				}
				x += step_width;
			}
				// The line is drawn once per series after all its points, in the series colour.
				if (style.isShowLine()) {
					new_g2d.setPaint(point_color);
					GraphHelper.draw(new_g2d, general,1);
				}
		}

		// Dispose the plot copy; the axes are drawn on the outer copy, which still has only the
		// area translation.
		new_g2d.dispose();
		//画X轴，Y轴.
		axis0.paint(g2d, xaxis_area, 3, xlabels, true);
		// Axes are painted into the strips computed above, with the same codes 3 and 2 given to
		// getMaxSpace.
		axis2.paint(g2d, yaxis_area, 2, axis2_labels, true);
			
		g2d.dispose();
	}
    
    //点点画上去
	private List paintPoint(Graphics2D g2d,XYScatterChartStyle style,Number data,Paint point_color,Marker linemarker,double x,double y,boolean isnumber,Format labelFormat,Dimension2D offset){
		// Draws one point as a marker or leaves it invisible, optionally draws its value text, and
		// returns a list holding one bounds array in caller coordinates.
		List shapebound = new ArrayList();
		//离X轴太近的点上移到标记大小的高度
		if (Math.abs(y) < style.getMarkerSize()) {
			// A point within one marker size of the axis, on either side, is moved up to one
			// marker size above it, e.g. size 4 with y=2 becomes -4.
			y = -1 * style.getMarkerSize();
		}
		if (style.isShowMarker()) {// 画Marker
			g2d.setPaint(point_color);
			linemarker.paint(g2d,x,y,style.getMarkerSize());
			
			//标记的大小
			double r2 = style.getMarkerSize();
			double xLeft = x - r2 + offset.getWidth();
			double yTop =  y + r2 + offset.getHeight();
			double xRight = x + r2 + offset.getWidth();
			// Unlike the radar chart, this box spans from y+size down to the point itself, not to
			// y-size.
			double yBottom = y + offset.getHeight();
			
			shapebound.add(new double[]{1.0,xLeft,yTop,xRight,yBottom});
		}else{
    	 	// Without markers a box of about one pixel at the rounded point is recorded.
    	 	int x1 = Math.round((float)x);
    		int y1 = Math.round((float)y);
    		int endX = x1 + 1;
    		int endY = y1 + 1;
    		shapebound.add(new double[]{1.0,x1 + offset.getWidth(),endY + offset.getHeight(),endX + offset.getWidth(),Math.round((float)y + offset.getHeight())});
		}
				// 是否显示值
		if (style.isShowValues()) {
			String valueString="";
			Format currentFormat = style.getValuesFormat();
			if(currentFormat != null){
				// With a values format, numbers use it; dates use the Y axis label format cut to
				// ten characters, or the plain date string cut to ten.
				if(isnumber){
					valueString = style.getValuesFormat().format(data);
				}else{
					if(labelFormat!=null){
						// Date values are cut to at most their first ten characters.
						valueString = ""+labelFormat.format(new Date(data.longValue()));
						valueString = valueString.substring(0,Math.min(10,valueString.length()));
					}else{
						valueString = Utils.objectToString(new Date(data.longValue())).substring(0,10);
					}
				}
			}else{
				// Without a values format the value or its date is turned straight into a string.
				if(isnumber){
					valueString = Utils.objectToString(data);
				}else{
					valueString = Utils.objectToString(new Date(data.longValue()));
				}
			}
			Dimension2D dim2d = ChartUtils.getTextDimension(valueString, style.getValuesFRFont(), 
	        		style.getIsVerticalText(), style.getValuesRotation(), style.getValuesBorderStyle());
			// The text starts one marker size right of the point and is vertically centred on it.
			double markerLabelX = x + style.getMarkerSize();
			double markerLabelY = y - dim2d.getHeight()/2;
			ChartUtils.paintText(g2d, 
								 new Rectangle2D.Double(markerLabelX, markerLabelY, dim2d.getWidth(), dim2d.getHeight()), 
								 valueString, 
								 style.getValuesBackground(), 
								 style.getValuesFRFont(), 
								 style.getIsVerticalText(), 
								 style.getValuesRotation(),
								 style.getValuesBorderStyle(),
								 style.getValuesBorderColor());
		}
		return shapebound;
	}
	
}
