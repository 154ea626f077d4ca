/*
 * Holds the print page setup of a report and moves it to and from a ReportSettings XML element.
 * The setup covers orientation, paper size, margins, resolution, page order, centering, first page
 * number, header and footer heights, and the background with its preview and print flags. writeXML
 * leaves out most values that equal their field defaults, and readXML sets a field only when its
 * attribute or child element is present. So an omitted value reads back as whatever the object
 * already holds, which on a new object is the default. clone gives the copy its own paper size,
 * margin and background, so the copy can be changed apart from the source.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 报表打印纸张设置.包括纸张类型,页边距,打印背景等等内容。
 */
public class ReportSettings implements Cloneable, Serializable {
    /**  页面方向.纵向或横向 */
    private int orientation = ReportConstants.PORTRAIT;
    /**  纸张尺寸 */
    private PaperSize paperSize = new PaperSize();
    /**  页边距 */
    private Margin margin = new Margin(0.27, 0.75, 0.27, 0.75);
    /**  分辨率 */
    private int resolution = 96;

    /** 缩放打印页顺序。 */
    private int pageOrder = 0;
    
    /**
     * 是否在页面上水平居中.
     */    
    private boolean isHorizontalCenterOnPage = false;    
    /**
     * 是否在页面上垂直居中.
     */    
    private boolean isVerticalCenterOnPage = false;
    
    /** 起始页码 */
    private int firstPageNumber = 1;

    /** 背景 */
    private Background background = ColorBackground.getInstance(Color.white);
    /** 是否预览背景 */
    private boolean isPreviewBackground = true;
    /** 是否打印背景 */
    private boolean isPrintBackground = true;
    
    /** 页头高度 */
    private double headerHeight = 0d;
    /** 页脚高度 */
    private double footerHeight = 0d;
    
    /**
     * Stored in XML under the attribute name shrinkToFit rather than the field name.
     */
    private boolean shrinkRowHeightToFitContent = false;

    /**
     * 获得页面方向.纵向或横向
     * @return int
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * 设置页面方向.纵向或横向
     * @param orientation int
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 获得纸张尺寸
     * @return PaperSize
     */
    public PaperSize getPaperSize() {
        return this.paperSize;
    }

    /**
     * 设置纸张尺寸
     * @param paperSize PaperSize
     */
    public void setPaperSize(PaperSize paperSize) {
        // The reference is stored as given, and readXML later changes this same PaperSize in
        // place, so a caller that shares the object sees those changes.
        this.paperSize = paperSize;
    }

    /**
     * 获得页边距
     * @return Margin
     */
    public Margin getMargin() {
        return this.margin;
    }

    /**
     * 设置页边距
     * @param margin Margin
     */
    public void setMargin(Margin margin) {
        // As with the paper size, the reference is kept, and readXML changes the stored Margin in
        // place.
        this.margin = margin;
    }

    /**
     * 获得分辨率
     * @return int
     */
    public int getResolution() {
        return resolution;
    }

    /**
     * 设置分辨率
     * @param resolution int
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /**
     * 缩放打印页顺序。
     * @return 顺序
     */
    public int getPageOrder() {
    	return pageOrder;
    }
    
    /**
     * 设置缩放打印页顺序。
     * @param order 顺序。
     */
    public void setPageOrder(int order) {
    	this.pageOrder = order;
    }
    
    /**
     * 设置行高是否伸缩以适应内容
     * @param shrink 
     */
    public void setShrinkRowHeightToFitContent(boolean shrink) {
    	this.shrinkRowHeightToFitContent  = shrink;
    }
    
    /**
     * 行高是否伸缩以适应内容
     * @return 是否
     */
    public boolean isShrinkRowHeightToFitContent() {
    	return this.shrinkRowHeightToFitContent;
    }

	public boolean isHorizontalCenterOnPage() {
		return isHorizontalCenterOnPage;
	}

	public void setHorizontalCenterOnPage(boolean isHorizontalCenterOnPage) {
		this.isHorizontalCenterOnPage = isHorizontalCenterOnPage;
	}

	public boolean isVerticalCenterOnPage() {
		return isVerticalCenterOnPage;
	}

	public void setVerticalCenterOnPage(boolean isVerticalCenterOnPage) {
		this.isVerticalCenterOnPage = isVerticalCenterOnPage;
	}

    /**
     * 获得起始页码
     * @return int 起始页码
     */
    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    /**
     * 设置起始页码
     * @param n int 起始页码
     */
    public void setFirstPageNumber(int n) {
        this.firstPageNumber = n;
    }

    /**
     * 获得背景
     * @return Background
     */
    public Background getBackground() {
        return background;
    }

    /**
     * 设置背景
     * @param background Background
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * 判断是否预览背景
     * @return boolean
     */
    public boolean isPreviewBackground() {
        return isPreviewBackground;
    }

    /**
     * 设置是否预览背景,true:预览背景
     * @param isPreviewBackground boolean
     */
    public void setPreviewBackground(boolean isPreviewBackground) {
        this.isPreviewBackground = isPreviewBackground;
    }

    /**
     * 判断是否打印背景
     * @return boolean
     */
    public boolean isPrintBackground() {
        return isPrintBackground;
    }

    /**
     * 设置是否打印背景,true:打印背景
     * @param isPrintBackground boolean
     */
    public void setPrintBackground(boolean isPrintBackground) {
        this.isPrintBackground = isPrintBackground;
    }
    
    /**
     * 获得页头高度
     * @return double 页头高度
     */
    public double getHeaderHeight() {
        return headerHeight;
    }
    
    /**
     * 设置页头高度
     * @param headerHeight double
     */
    public void setHeaderHeight(double headerHeight) {
    	this.headerHeight = headerHeight;
    }
    
    /**
     * 获得页脚高度
     * @return double 页脚高度
     */
    public double getFooterHeight() {
        return footerHeight;
    }
    
    /**
     * 设置页脚高度
     * @param footerHeight double
     */
    public void setFooterHeight(double footerHeight) {
    	this.footerHeight = footerHeight;
    }

    /**
     * 读取xml
     * @param parent Element
     */
    public void readXML(Element parent) {
        // Reused for each attribute lookup; a null result from getAttrValue means the attribute is
        // absent and the field is left alone.
        String temp = null;
        if ((temp = BaseUtils.getAttrValue(parent, "firstPageNumber")) != null) {
            // Integer.parseInt throws NumberFormatException on text that is not an integer, which
            // stops the read with only the earlier attributes applied.
            this.setFirstPageNumber(Integer.parseInt(temp));
        }
        if ((temp = BaseUtils.getAttrValue(parent, "orientation")) != null) {
            this.setOrientation(Integer.parseInt(temp));
        }
        if ((temp = BaseUtils.getAttrValue(parent, "resolution")) != null) {
            this.setResolution(Integer.parseInt(temp));
        }
        if ((temp = BaseUtils.getAttrValue(parent, "pageOrder")) != null) {
            this.setPageOrder(Integer.parseInt(temp));
        }
        if ((temp = BaseUtils.getAttrValue(parent, "shrinkToFit")) != null) { 
            // Boolean.valueOf is true only for "true" in any letter case, so any other text, such
            // as "1", turns the flag off.
            this.setShrinkRowHeightToFitContent(Boolean.valueOf(temp).booleanValue());
        }
        
        if ((temp = BaseUtils.getAttrValue(parent, "isHorizontalCenterOnPage")) != null) { 
            this.setHorizontalCenterOnPage(Boolean.valueOf(temp).booleanValue());
        }
        
        if ((temp = BaseUtils.getAttrValue(parent, "isVerticalCenterOnPage")) != null) { 
            this.setVerticalCenterOnPage(Boolean.valueOf(temp).booleanValue());
        }
        
        //first page number
        if ((temp = BaseUtils.getAttrValue(parent, "firstPageNumber")) != null) {
        	this.setFirstPageNumber(Integer.parseInt(temp));
        }
        
        if ((temp = BaseUtils.getAttrValue(parent, "headerHeight")) != null) {
        	// Double.parseDouble accepts forms such as "12.5" or "1e1"; the heights are not
        	// checked for range or sign.
        	this.setHeaderHeight(Double.parseDouble(temp));
        }        
        if ((temp = BaseUtils.getAttrValue(parent, "footerHeight")) != null) {
        	this.setFooterHeight(Double.parseDouble(temp));
        }  
        if ((temp = BaseUtils.getAttrValue(parent, "previewBackground")) != null) {
        	this.setPreviewBackground(Boolean.valueOf(temp).booleanValue());
        }
        if ((temp = BaseUtils.getAttrValue(parent, "printBackground")) != null) {
        	this.setPrintBackground(Boolean.valueOf(temp).booleanValue());
        }   
        
        // Only direct child elements are looked at; text and comment nodes fail the instanceof
        // check and are skipped.
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element ele = (Element) child;
                String tag = ele.getTagName();
                if (tag.equals("PaperSize")) {
                    // The current paper size is updated in place, so a width given without a
                    // height keeps the old height; a null paper size is first replaced with a new
                    // one.
                    PaperSize paperSize = this.getPaperSize();
                    if (paperSize == null) {
                        this.setPaperSize(paperSize = new PaperSize());
                    }
                    if ((temp = BaseUtils.getAttrValue(ele, "width")) != null) {
                        paperSize.setWidth(Double.parseDouble(temp));
                    }
                    if ((temp = BaseUtils.getAttrValue(ele, "height")) != null) {
                        paperSize.setHeight(Double.parseDouble(temp));
                    }
                } else if (tag.equals("Margin")) {
                    Margin margin = this.getMargin();
                    if (margin == null) {
                        // Each side is set on its own, so sides missing from the element keep
                        // their current values.
                        this.setMargin(margin = new Margin());
                    }
                    if ((temp = BaseUtils.getAttrValue(ele, "top")) != null) {
                        margin.setTop(Double.parseDouble(temp));
                    }
                    if ((temp = BaseUtils.getAttrValue(ele, "left")) != null) {
                        margin.setLeft(Double.parseDouble(temp));
                    }
                    if ((temp = BaseUtils.getAttrValue(ele, "bottom")) != null) {
                        margin.setBottom(Double.parseDouble(temp));
                    }
                    if ((temp = BaseUtils.getAttrValue(ele, "right")) != null) {
						margin.setRight(Double.parseDouble(temp));
                    }
                } else if (tag.equals("Background")) {                   
                	// The background is replaced as a whole by what readBackground returns.
                	this.setBackground(BaseXMLUtils.readBackground(ele));
                }
            }
        }
    }

    /**
     * 写xml
     * @param writer PrintWriter
     */
    public void writeXML(PrintWriter writer) {
        // The element name is written here, while readXML takes this element itself as its parent,
        // so callers must pass the ReportSettings element and not its container.
        writer.print("<ReportSettings");
        // The values compared here (1, PORTRAIT, 96 and 0) match the field initializers. So a
        // first page number of 3 writes firstPageNumber="3", while 1 writes nothing and reads back
        // as 1 on a new object.
        if (this.getFirstPageNumber() != 1) {
            writer.print(" firstPageNumber=\"" + this.getFirstPageNumber() + "\"");
        }
        if (this.getOrientation() != ReportConstants.PORTRAIT) {
            writer.print(" orientation=\"" + this.getOrientation() + "\"");
        }
        if (this.getResolution() != 96) {
            writer.print(" resolution=\"" + this.getResolution() + "\"");
        }
        if (this.getPageOrder() != 0) {
        	writer.print(" pageOrder=\"" + this.getPageOrder() + "\"");
        }
        // Written on every call, whether true or false.
        writer.print(" shrinkToFit=\"" + this.isShrinkRowHeightToFitContent() + "\"");
        
        // Only true is written, since false is the field default.
        if (isHorizontalCenterOnPage()) {
        	writer.print(" isHorizontalCenterOnPage=\"" + this.isHorizontalCenterOnPage() + "\"");
        }
        
        if (isVerticalCenterOnPage()) {
        	writer.print(" isVerticalCenterOnPage=\"" + this.isVerticalCenterOnPage() + "\"");
        } 
        
        // Heights are skipped when equal to the field default of 0.
        if (this.getHeaderHeight() != 0) {
	        writer.print(" headerHeight=\"" + this.getHeaderHeight() + "\"");
        }
        if (this.getFooterHeight() != 0) {
	        writer.print(" footerHeight=\"" + this.getFooterHeight() + "\"");
        }
        
        // Only a false previewBackground or printBackground is written; true is the field default.
        if (!this.isPreviewBackground()) {
            writer.print(" previewBackground=\"" + this.isPreviewBackground() + "\"");
        }
        if (!this.isPrintBackground()) {
            writer.print(" printBackground=\"" + this.isPrintBackground() + "\"");
        }
        // The opening tag is closed here, after all attributes, so the child elements that follow
        // are nested inside it.
        writer.println(">");
        PaperSize paperSize = this.getPaperSize();
        if (paperSize != null) {
            // A paper size equal to PAPERSIZE_A4 is left out, so reading it back on a new object
            // gives whatever a new PaperSize holds.
            if (!paperSize.equals(PaperSize.PAPERSIZE_A4)) {
                writer.println("<PaperSize width=\"" + paperSize.getWidth() + "\"" +
                               " height=\"" + paperSize.getHeight() + "\" />");
            }
        }
        Margin margin = this.getMargin();
        if (margin != null) {
            // The margin is skipped when it matches the field default of top and bottom 0.27
            // with left and right 0.75.
            if (margin.getTop() != 0.27 ||
                margin.getLeft() != 0.75 ||
                margin.getBottom() != 0.27 ||
                margin.getRight() != 0.75) {
                // Once any side differs, all four are written. For example, a top of 0.5 writes
                // top="0.5" together with the other three default values.
                writer.println("<Margin top=\"" + margin.getTop() + "\"" +
                               " left=\"" + margin.getLeft() + "\"" +
                               " bottom=\"" + margin.getBottom() + "\"" +
                               " right=\"" + margin.getRight() + "\" />");
            }
        }
        Background bg = getBackground();
        // A background equal to a white ColorBackground is left out, matching the field default; a
        // null background fails this equals check and is passed on to writeBackground.
        if(!ColorBackground.getInstance(Color.white).equals(bg)) {
        	    BaseXMLUtils.writeBackground(writer, bg);        	
        }
        writer.println("</ReportSettings>");
    }

    /**
     * 克隆方法。
     * @exception CloneNotSupportedException 
     * @return 克隆出的新对象。
     */
    public Object clone() throws CloneNotSupportedException {
    	// super.clone copies fields as is; the primitives are then independent, and the object
    	// references are replaced below.
    	ReportSettings ps = (ReportSettings)super.clone();

		// The paper size and margin are cloned without a null check, so a clone after
		// setPaperSize(null) or setMargin(null) throws NullPointerException.
		ps.setPaperSize((PaperSize)getPaperSize().clone());
        ps.setMargin((Margin)getMargin().clone());
        
        if (this.getBackground() != null) {
        	ps.setBackground((Background)getBackground().clone());
        } else {
        	// A null background stays null in the copy, since there is nothing to clone.
        	ps.setBackground(null);
        }

        return ps;
    }
}
