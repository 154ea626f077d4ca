/*
 * Paints a radar chart into the given area on a copy of the graphics whose origin is moved to the
 * area centre, so every shape is drawn between -radius and radius. The radius comes from the area
 * size minus room for the category labels. One spoke is built per category, with grid ring points
 * and one value point per series along it. Grid rings, series polygons, markers with value labels,
 * and the radial scale are then painted in that order, so later layers sit on top. Each point's
 * bounds are shifted back into caller coordinates and registered with the chart descriptor through
 * setShapeMap.
 */
package com.fr.chart.plot;

import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.axis.RadarAxis;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.RadarChartStyle;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图的图标, painting Plot
 * 
 */
public class RadarPlot extends AbstractPlot{

    /**
     * 雷达图图标
     * @param chartDescriptor 总图标
     */
	public RadarPlot(ChartDescriptor chartDescriptor){
		super(chartDescriptor);
	}

	/**
	 * 画图标
	 * @param g2d 画布
	 * @param area 画布的区域
	 * @param data 数据
	 */
	public void paint(Graphics2D g2d, Rectangle2D area, ChartData data) {
		// Work on a copy so the translations, paint and composite changes below never reach the
		// caller's graphics; the copy is disposed at the end.
		g2d=(Graphics2D) g2d.create();
		//shape的偏移量.
		Dimension2D offset = new DoubleDimension2D(area.getX(), area.getY());
		//坐标系原点平移.
		g2d.translate(area.getX(), area.getY());
		// offset accumulates both translations so recorded shape bounds are in the caller's
		// coordinates, e.g. an area at (10,20) sized 200x100 gives offset (110,70).
		offset.setSize(offset.getWidth()+area.getWidth()/2, offset.getHeight()+area.getHeight()/2);
		// The origin sits at the middle of the area, so the radar centre is the area centre;
		// drawing then uses -radius..radius around it.
		g2d.translate(area.getWidth()/2, area.getHeight()/2);//图板x=-radius,y=-radius
		RadarChartStyle style= (RadarChartStyle)this.getChartDescriptor().getChartStyle();
		/**
		 * 计算类别标签的最大宽度和最大高度
		 */
		double max_labelWidth = 0;
		double max_labelHeight = 0;
		// The widest and tallest category labels set the margin reserved around the radar on each
		// side.
		for(int i =0;i < data.getCategoryLabelCount(); i++){
			Dimension2D dimension = ChartUtils.getTextDimension(""+data.getCategoryLabel(i), 
	        		style.getValuesFRFont(), 
	        		style.getIsVerticalText(), 
	        		style.getValuesRotation(), 
	        		style.getValuesBorderStyle());
			max_labelWidth = Math.max(max_labelWidth, dimension.getWidth());
			max_labelHeight = Math.max(max_labelHeight, dimension.getHeight());
		}
		
		/**
		 * 最文本的宽度大于绘图区域的宽度
		 */
		while(max_labelWidth*2 > area.getWidth()){
    		// Quarter the width until two labels fit, so the radius below stays positive, e.g. 120
    		// in a 200 wide area gives 240>200, so it becomes 30.
    		max_labelWidth /= 4;
    	}
		
		/**
		 * 文本的高度大于绘图区域的高度
		 */
		while(max_labelHeight*2 > area.getHeight()){
    		max_labelHeight /= 4;
    	}
		// Half of the smaller side left after a label margin on both sides, e.g. a 200x100 area
		// with 30x10 labels gives min(140,80)/2 = 40.
		double radius = Math.min(area.getWidth()-max_labelWidth*2, area.getHeight()-max_labelHeight*2)/2;
	    // draw background
		if(style.getPlotBackground() != null){
			style.getPlotBackground().paint(g2d, new Rectangle2D.Double(-radius, -radius,
					radius * 2, radius * 2));
		}
		
		// draw rect border
		
	    if(style.getPlotBorderLineStyle()!=0){
	    	g2d.setPaint(style.getPlotBorderLineColor());
	    	GraphHelper.drawRect(g2d,-radius,-radius,radius*2,radius*2);
	    }
	    
	    //coor axis.
	    RadarAxis radarAxis = style.getRadarAxis();
	    ArrayList labels = new ArrayList();//用string包装，labelpaint.
	    List values = new ArrayList();//用number包装，用于计算.
	    PlotUtils.refreshValueAxisList(labels, values, data, radarAxis.getLabelFormat(), 0);
	    
		// The axis values are read as maximum first and minimum last.
		double maxY = ((Number)values.get(0)).doubleValue();
	    double minY = ((Number)values.get(values.size()-1)).doubleValue();
	    
	    //用来比例尺.
	    double step_array = (maxY-minY)/(values.size()-1);
	    // A value v ends up at step_radius*(v-minY)/step_array, which is
	    // radius*(v-minY)/(maxY-minY); with ticks 100,50,0 the value 75 lands at 0.75 of the
	    // radius.
	    double step_radius = radius/(values.size()-1);
	    
	    
	    double angle_one = 2.0*Math.PI/data.getCategoryLabelCount();
	    
	    List categoryPoints = new ArrayList();//x轴分类上的点
	    List chartPoints_array = new ArrayList();//各个类别分别打点.
	    
	    for(int i=0;i<data.getCategoryLabelCount();i++){
	    	// Adding PI/2 and negating cos and sin puts category 0 straight up (negative y is up
	    	// on screen), and later categories run clockwise.
	    	double angle = i*angle_one+Math.PI/2;
	    	double xlength = -radius*Math.cos(angle);
	    	double ylength = -radius*Math.sin(angle);
	    	g2d.setPaint(radarAxis.getAxisLineColor());
	    	GraphHelper.drawLine(g2d, xlength, ylength, 0, 0);

	    	//类别轴。
	    	Point2D[] cat_points = new Point2D[values.size()-1];
	        for(int k=0;k<cat_points.length;k++){
	        	// Ring vertex k sits at (k+1)/n of the spoke, where n is the tick count minus one,
	        	// so the last vertex is the spoke tip.
	        	cat_points[k] = new Point2D.Double(xlength*(k+1)/(cat_points.length),ylength*(k+1)/(cat_points.length));
	        }
	        categoryPoints.add(cat_points);
	        
		    //plot value.
	    	Point2D[] points = new Point2D[data.getSeriesCount()];
	    	for(int j=0;j<data.getSeriesCount();j++){
	    		// Series j at category i; a missing value is plotted as 0, which lands at the minY
	    		// position rather than at the centre unless minY is 0.
	    		Number value = data.getValueAt(j,i);
	    		if(value==null){
	    			value = new Double(0);
	    		}
	    		
	    		double lengthxy = step_radius*(value.doubleValue()-minY)/step_array;
	    		points[j] = new Point2D.Double(-lengthxy*Math.cos(angle),-lengthxy*Math.sin(angle));
	    	}
	    	chartPoints_array.add(points);
	    	
	    	Dimension2D labelDimension = ChartUtils.getTextDimension(""+data.getCategoryLabel(i), 
	        		style.getValuesFRFont(), 
	        		style.getIsVerticalText(), 
	        		style.getValuesRotation(), 
	        		style.getValuesBorderStyle());
	    	double labelx,labely;
	    	//最上面的类别标签放在轴线顶端的上方.
	    	if(i==0){
	    		labelx = xlength-labelDimension.getWidth()/2;
	    		labely = ylength-(labelDimension.getHeight()+GraphHelper.getFontMetrics(radarAxis.getLabelFont()).getHeight()/2);
	    	}else{
	    		if(xlength>0){
	    			labelx = xlength+2;
	    		}else{
	    			labelx = xlength-(labelDimension.getWidth()+1);
	    		}
	    		
	    		if(ylength>0){
	    			labely = ylength+2;
	    		}else{
	    			labely = ylength-(labelDimension.getHeight()+1);
	    		}
	    	}
	    	
			ChartUtils.paintText(g2d,
					new Rectangle2D.Double(labelx, labely,
							labelDimension.getWidth(), labelDimension.getHeight()),
					"" + data.getCategoryLabel(i), style.getValuesBackground(), style
							.getValuesFRFont(), style.getIsVerticalText(), style.getValuesRotation(),
					style.getValuesBorderStyle(), style.getValuesBorderColor());
	    }
	    
	    
	    //draw grid
	    GeneralPath generalPath = new GeneralPath(); 
	    g2d.setPaint(style.getPlotGridLineColor());
	    // Rings run from the outermost (the tip ring) inward; the outermost is always drawn, inner
	    // ones only when the grid line style is non-zero, otherwise the loop stops.
	    for(int i = values.size()-2; i >= 0; i--){
	    	generalPath.reset();
	    	
	    	if(categoryPoints.size()>0){
	    		// Starting at the last spoke's point and then visiting every spoke, the last one
	    		// included, closes the ring polygon.
	    		Point2D[] old_catpoint_array = (Point2D[])categoryPoints.get(categoryPoints.size()-1);
	    		generalPath.moveTo((float)old_catpoint_array[i].getX(),(float)old_catpoint_array[i].getY());
	    	}
	    	for(int j=0;j<categoryPoints.size();j++){
	    		Point2D[] catpoint_array = (Point2D[])categoryPoints.get(j);
	    		generalPath.lineTo(((float)catpoint_array[i].getX()),(float)catpoint_array[i].getY());
	    	}

			if (i == values.size() - 2) {
				// 画最大值格线
				GraphHelper.draw(g2d, generalPath);
			} else if (style.getPlotGridLineStyle()!=0) {
				// 画其他格线
				GraphHelper.draw(g2d, generalPath);
			} else {
				break;
			}
	    }
	    
	    //draw values of different series
	   for(int i = 0;i < data.getSeriesCount();i++){//值.
	    	
	    	// Each entry of chartPoints_array is one category's points indexed by series, so
	    	// series i picks index i from each; the same start point closes the polygon.
	    	generalPath.reset();
	    	if(chartPoints_array.size()>0){
	    		Point2D[] old_point_array = (Point2D[])chartPoints_array.get(chartPoints_array.size()-1);
	    		generalPath.moveTo((float)old_point_array[i].getX(),(float)old_point_array[i].getY());
	    	}
	    	for(int j=0;j<chartPoints_array.size();j++){
	    		Point2D[] point_array = (Point2D[])chartPoints_array.get(j);
	    		generalPath.lineTo((float)point_array[i].getX(),(float)point_array[i].getY());
	    	}

			//设置画笔的传入颜色
	    	g2d.setPaint(this.getChartDescriptor().getChartFill(i));
			//是否填充.
			if(style.isFilled()){
				// Fill with the style's alpha, then restore full opacity so outlines and later
				// layers are not translucent.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,style.getAlpha()));
				GraphHelper.fill(g2d, generalPath);
	    		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1F));
			}
			
			//是否显示线条
	    	if (style.isShowLine()) {
	    		GraphHelper.draw(g2d, generalPath);
			}
			
	    }
	    
	   //draw series Markers and line
	   for(int i = 0;i < data.getSeriesCount();i++){//值.
		    	//开头值。
		    	generalPath.reset();
		    	if(chartPoints_array.size()>0){
		    		Point2D[] old_point_array = (Point2D[])chartPoints_array.get(chartPoints_array.size()-1);
		    		generalPath.moveTo((float)old_point_array[i].getX(),(float)old_point_array[i].getY());
		    	}
		    	
		    	for(int j=0;j<chartPoints_array.size();j++){
		    		// shapekey,shape的范围集合:以一个或多个Rec的2,3坐标表示.
		    		List shapebound = new ArrayList();
		    		// A fresh key per series and category pair; a null value is recorded as 0.
		    		ShapeKey sk = new ShapeKey();
		    		sk.setSeries(data.getSeriesLabel(i));
		    		sk.setXLabel(data.getCategoryLabel(j));
		    		Number yValue = data.getValueAt(i,j);
		    		sk.setYValue(yValue == null ? 0 : yValue.doubleValue());
		    		sk.setChartStyle(style);
		    		
		    		Point2D[] point_array = (Point2D[])chartPoints_array.get(j);
		    		generalPath.lineTo((float)point_array[i].getX(),(float)point_array[i].getY());
		    		
		    		if(style.isShowMarker()){
			    		g2d.setPaint(this.getChartDescriptor().getChartFill(i));
			    		double circlex = point_array[i].getX();
			    		double circley = point_array[i].getY();
			    		this.getChartDescriptor().getLineMarker(i).paint(g2d, circlex, circley, style.getMarkerSize());
			    		//标记的大小
			    		double r2 = style.getMarkerSize();
			    		// The bounds array holds a leading 1.0, then left x, y+size, right x and
			    		// y-size, all shifted by offset into caller coordinates.
			    		double xLeft = circlex - r2 + offset.getWidth();
			    		double yTop =  circley + r2 + offset.getHeight();
			    		double xRight = circlex + r2 + offset.getWidth();
			    		double yBottom = circley - r2 + offset.getHeight();
			    		shapebound.add(new double[]{1.0,xLeft,yTop,xRight,yBottom});
			    	}else{
			    		// Without markers a box about one pixel in size around the rounded point
			    		// is recorded instead.
			    		int x = Math.round((float)point_array[i].getX());
			    		int y = Math.round((float)point_array[i].getY());
			    		int endY = y + 1;
			    		shapebound.add(new double[]{1.0,x + offset.getWidth(),endY + offset.getHeight(),(float)point_array[i].getX() + 1.0F + offset.getWidth(),y + offset.getHeight()});
			    	}
		    		//值的标示。
					if(style.isShowValues()){
							Number value=data.getValueAt(i,j);
							if(value==null){
								value = new Double(0);
							}
							String valueString="";
							Format currentFormat = style.getValuesFormat();
							if(currentFormat != null){
				            	valueString= currentFormat.format(value);
							}else{
								valueString = Utils.objectToString(value);
							}
							Dimension2D markerTextDimension = ChartUtils.getTextDimension(valueString, style.getValuesFRFont(), 
							        		style.getIsVerticalText(), style.getValuesRotation(), style.getValuesBorderStyle());
							// The value text starts one marker size right of the point and is
							// vertically centred on it.
							double markerLabelX = point_array[i].getX() + style.getMarkerSize();
							double markerLabelY = point_array[i].getY() - markerTextDimension.getHeight()/2;
							ChartUtils.paintText(g2d, 
												 new Rectangle2D.Double(markerLabelX, markerLabelY, markerTextDimension.getWidth(), markerTextDimension.getHeight()), 
												 valueString, 
												 style.getValuesBackground(), 
												 style.getValuesFRFont(), 
												 style.getIsVerticalText(), 
												 style.getValuesRotation(),
												 style.getValuesBorderStyle(),
												 style.getValuesBorderColor());
					}
					// Registered for every series and category pair, whether or not markers or
					// values are shown.
					this.getChartDescriptor().setShapeMap(sk,shapebound);
		    	}
	    	
	    }
	    
	    //画坐标轴的标尺
	    double maxspace = radarAxis.getMaxSpace(2,labels,false);
	    radarAxis.paint(g2d, new Rectangle2D.Double(-maxspace,-radius,maxspace,radius), 2, labels,true);
	    
	   // Dispose only the copy made at the start.
	   g2d.dispose();
	}


}
