/*
 * Chart holds the chart data together with a title, a legend, a ChartDescriptor, a background and
 * border settings, and paints them into a width by height area. paint works in steps on one
 * shrinking Rectangle2D: background, a 4-pixel margin, title at the top, then the legend. The
 * space left goes to the Plot that the descriptor creates from its chart style, and the border and
 * shadow are drawn last. readXML and writeXML store each part as a child element, and clone
 * deep-copies the four parts.
 */
package com.fr.chart;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.plot.Plot;
import com.fr.chart.style.MeterChartStyle;
import com.fr.data.ChartData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Chart implements Painter {
	
    public static final String XML_TAG = "Chart";

    /**
     * When this stays null, paint draws only the plot segment outlines and returns before any
     * background, title, legend or plot.
     */
    private ChartData chartData = null; 
	private Background background = ColorBackground.getInstance(Color.white);
	private Title title = new Title();
	private Legend legend = new Legend();
	private ChartDescriptor chartDescriptor = new ChartDescriptor();
	/**
	 * Zero means no border; any other value is passed as the style to GraphHelper.draw.
	 */
	private int borderStyle = 0;
	/**
	 * Stored in XML as the signed ARGB integer from getRGB.
	 */
	private Color borderColor = Color.black;

    /**
     * 构建图表对象
     */
    public Chart() {
        this(null);
    }

    /**
     * 用ChartData构建图表对象
     */
    public Chart(ChartData chartData) {
        setChartData(chartData);
    }

    public ChartData getChartData() {
        return this.chartData;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    public ChartDescriptor getChartDescriptor() {
        return chartDescriptor;
    }

    public void setChartDescriptor(ChartDescriptor descriptor) {
        chartDescriptor = descriptor;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color color) {
        borderColor = color;
    }

    /**
     * 直接绘制到屏幕上.
     */
    public void paint(Graphics g, double width, double height, Style plotStyle) {
        // paint assumes the Graphics it receives is a Graphics2D; any other kind fails this cast.
        Graphics2D g2d = (Graphics2D) g;

        //Plot中填充过区域
        if (getPlotSegsArea() != null) {
            // Each row holds x, y, width and height, in that order, for one rectangle.
            double[][] result = getPlotSegsArea();

            // One rectangle object is reused for every row, so no new object is made per segment.
            Rectangle2D rec = new Rectangle2D.Double(0, 0, 0, 0);
            for (int i = 0; i < result.length; i++) {
                rec.setRect(result[i][0], result[i][1], result[i][2], result[i][3]);
                GraphHelper.draw(g, rec);
            }
        }

        ChartData chartData = getChartData();
        // These outlines are drawn before this check, so they still appear when there is no data.
        if (chartData == null) {
            return;
        }
        
        //一句话：所有的东东都是Rectangle2D
        Rectangle2D chartBound = new Rectangle2D.Double(0, 0, width, height);

		//首先填充Background.
        Background background = getBackground();
        if (background != null)
            background.paint(g2d, chartBound);
        
        //chartData除去最外围的四个像素
        Rectangle2D chartArea = new Rectangle2D.Double(chartBound.getX() + 4, chartBound.getY() + 4,
            chartBound.getWidth() - 8, chartBound.getHeight() - 8);
			
        
        //缩放比例, 最大为1
		double scale = Math.min(Math.min(chartArea.getWidth() / 500d, chartArea.getHeight() / 270d), 1);

        //绘制标题.
        Title title = getTitle();
        if(title != null)
        {
            Dimension2D titleSize = title.getTitleDimension();
            // A title with zero width or height is not drawn and takes no space.
            if (titleSize.getWidth() != 0 && titleSize.getHeight() != 0) 
            {
                //只画一次就好了.
                Rectangle2D titleBound = new Rectangle2D.Double((chartArea.getWidth() - titleSize.getWidth()) / 2, chartArea.getY(), titleSize.getWidth(), titleSize.getHeight());
                title.paint(g2d, titleBound, scale);
                // 计算剩下的chartArea, 用于paint Legend 和 Plot
                chartArea = new Rectangle2D.Double(chartArea.getX(), chartArea.getY() + titleSize.getHeight() + 4, chartArea.getWidth(), chartArea.getHeight() - (titleSize.getHeight() + 4));
            }
        }

        //绘制Legend
        Legend legend = getLegend();
        // Meter charts never get a legend.
        if (legend != null && !(getChartDescriptor().getChartStyle() instanceof MeterChartStyle)) {
			// Width and height are divided by scale before the legend and multiplied back after,
			// so the legend works in unscaled units; x and y are not scaled. With scale 0.5, a
			// width of 240 goes in as 480, and if the legend returns 400 it comes back as 200.
			chartArea.setRect(chartArea.getX(), chartArea.getY(), chartArea.getWidth() / scale, chartArea.getHeight() / scale);
            chartArea = legend.paint(g2d, chartArea, chartData, getChartDescriptor(), scale);
            chartArea.setRect(chartArea.getX(), chartArea.getY(), chartArea.getWidth() * scale, chartArea.getHeight() * scale);        	
        }

		// Only about 91% of the remaining height goes to the plot; for example, 220 becomes 200.
		chartArea.setRect(chartArea.getX(), chartArea.getY(), chartArea.getWidth(), chartArea.getHeight() / 1.1);

        // Clearing before the plot is created means no shape entries from an earlier paint remain
        // when this plot paints.
        getChartDescriptor().clearShapMap();
        //绘制Plot
        Plot plot = getChartDescriptor().createPlot();
        // Which Plot subclass paints here depends on the descriptor's index-0 chart style.
        plot.paint(g2d, chartArea, chartData);

        int style = getBorderStyle();
        if (style != 0) {
            // Using width - 1 and height - 1 keeps the border stroke inside the painted area.
            Rectangle2D rect = new Rectangle2D.Double(0, 0, width - 1, height - 1);
            g2d.setPaint(getBorderColor());
            GraphHelper.draw(g2d, rect, style);
        }

		//绘制阴影
		if (getChartDescriptor().getChartStyle().shownShallow()) {
			g2d.setPaint(ChartCoreConstants.CHART_SHALLOW_COLOR);
			GraphHelper.fill(g2d, new Rectangle2D.Double(width, 2, 2, height));
			GraphHelper.fill(g2d, new Rectangle2D.Double(2, height, width, 2));
		}
    }

    /**
     * Each known child element replaces the matching part, and unknown elements are ignored. Parts
     * without an element keep their current values, including the constructor defaults.
     */
    public void readXML(Element parent) {
        NodeList nodeList = parent.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                String name = element.getNodeName();
                if (name.equals("Background")) {
                    setBackground(BaseXMLUtils.readBackground(element));
                }
                else if (name.equals("Title")) {
                    Title chartTitle = new Title();
                    chartTitle.readXML(element);
                    setTitle(chartTitle);
                }
                else if (name.equals("Legend")) {
                    Legend chartLegend = new Legend();
                    chartLegend.readXML(element);
                    setLegend(chartLegend);
                }
                else if (name.equals("ChartDescriptor")) {
                    ChartDescriptor descriptor = new ChartDescriptor();
                    descriptor.readXML(element);
                    setChartDescriptor(descriptor);
                }else if (name.equals("Border")) {
                	String value;
                	if ((value= BaseUtils.getAttrValue(element, "style")) != null) {
						setBorderStyle(Integer.parseInt(value));
                	}
                	if ((value= BaseUtils.getAttrValue(element, "color")) != null) {
						// The color is parsed as a signed int with alpha kept, matching the getRGB
						// value that writeXML writes. A non-numeric value throws
						// NumberFormatException.
						setBorderColor(new Color(Integer.parseInt(value), true));
                	}
                }
            }
        }
    }

    /**
     * Writes the child elements without a surrounding Chart element. The Border element is written
     * on every call, with its color attribute only when a color is set.
     */
    public void writeXML(PrintWriter writer) {
        if (getBackground() != null) {
            BaseXMLUtils.writeBackground(writer, getBackground());
        }
        if (getTitle() != null) {
            getTitle().writeXML(writer);
        }
        if (getLegend() != null) {
            getLegend().writeXML(writer);
        }
        if (getChartDescriptor() != null) {
            getChartDescriptor().writeXML(writer);
        }
        writer.print("<Border style=\"" + getBorderStyle() + "\"");
        if (getBorderColor() != null) {
        	// Opaque black, for example, is written as -16777216.
        	writer.println(" color=\"" + getBorderColor().getRGB() + "\" />");
        }
        else {
        	writer.println(" />");
        }
    }

    /**
     * 克隆
     * @exception CloneNotSupportedException 数据无法克隆
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references, so the clone shares chartData and borderColor with this
        // chart; only the four parts below are cloned.
        Chart cloned = (Chart) super.clone();
        if (getBackground() != null) {
            cloned.setBackground((Background) getBackground().clone());
        }
        if (getTitle() != null) {
            cloned.setTitle((Title) getTitle().clone());
        }
        if (getLegend() != null) {
            cloned.setLegend((Legend) getLegend().clone());
        }
        if (getChartDescriptor() != null) {
            cloned.setChartDescriptor((ChartDescriptor) getChartDescriptor().clone());
        }
        return cloned;
    }

    /**
     *get Plot填充区域
     */
    public double[][] getPlotSegsArea() {

        if (chartDescriptor != null) {
            List result = chartDescriptor.getLocationArea(ChartDescriptor.PlotSegs);
            if (result != null && result.size() > 0) {
                double[][] doubleResult = new double[result.size()][4];

                for (int i = 0; i < result.size(); i++) {
                    doubleResult[i] = (double[]) result.get(i);
                }
                return doubleResult;
            }
        }
        return null;
    }
}
