/*
 * Models an element that floats over the grid: it is anchored to a cell by column and row, placed
 * by offsets from that cell's left and top edges, and carries a size, a value, a style and an
 * optional hyperlink group. The full constructor takes a generated name from a shared counter and
 * builds a default style with a white background and black borders. readXML and writeXML move the
 * location, value, style and links to and from XML. readObject and writeObject handle the
 * transient value by hand so that an AWT image can be wrapped. clone gives the copy a fresh name
 * and its own size, links and style.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.report.cellElement.Formula;
import com.fr.report.floatElement.FloatGUIAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.javaScript.NameJavaScriptGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FloatElement implements Cloneable, Serializable{
	
	/**
	 * Shared counter for generated names. Each full-constructor call and each clone takes the next
	 * number, so names run Float0, Float1 and so on in creation order. As a static field it is not
	 * part of serialized state.
	 */
	private static int index = 0;
	
	private String name = "";
	private int row = 0;
	private int column = 0;
	//左边框到所在单元格左边框的距离
	private int leftDistance = 0;
	//上边框到所在单元格上边框的距离
	private int topDistance = 0;
	//长和宽
	private Dimension size = new Dimension(100, 100);
	//浮动元素的值
	private transient Object value = null;
	//浮动元素的格式
	private Style style = null;
	//浮动元素预览绘制属性
	private FloatGUIAttr floatGUIAttr = new FloatGUIAttr();
	/**
	 * Stays null until readXML or the setter supplies a group; writeXML and clone skip it while it
	 * is null.
	 */
	private NameJavaScriptGroup nameHyperlinkGroup=null;
	
	/**
	 * Delegates with an empty string as the value, so the element sits at cell (0,0) with the 100
	 * by 100 default size.
	 */
	public FloatElement() {
		this("");
	}
	
	public FloatElement(Object obj) {
		this(0, 0, 0, 0, new Dimension(100, 100), obj);
	}
	
	public FloatElement(int column, int row, Object obj) {
		this(column, row, 0, 0, obj);
	}
	
	public FloatElement(int column, int row, int leftDistance, int topDistance, Object obj) {
		this(column, row, leftDistance, topDistance, new Dimension(100, 100), obj);
	}

	/**
	 * Every other constructor ends here. setSize keeps the given Dimension object itself, so later
	 * changes to that object also change this element's size.
	 */
	public FloatElement(int column, int row, int leftDistance, int topDistance, 
						Dimension size1, Object obj) {
		
		this.name = new StringBuffer().append("Float").append(index ++).toString();
		setRow(row);
		setColumn(column);
		
        setLeftDistance(leftDistance);				
		setTopDistance(topDistance);
		
        setSize(size1);
		
        setValue(obj);
		
		// Each derive call's result is reassigned to style, so the background and the borders both
		// end up on the stored style.
		this.style = Style.getInstance();
		//默认背景色为白色
		this.style = this.style.deriveBackground(ColorBackground.getInstance(Color.WHITE));
		//默认黑色四周边框
		this.style = this.style.deriveBorder(1, Color.black, 
                                        	 1, Color.black, 
                                             1, Color.black, 
                                             1, Color.black);
	}

	/**
	 *	返回浮动元素的名称.
	 *
	 *	@return 浮动元素名称
	 */

	public String getName() {
		return name;
	}

	/**
	 *	返回行.
	 *
	 *	@return	行
	 */
	 
	public int getRow() {
		return row;
	}
	
	/**
	 *	设置行.
	 *
	 *	@param	row	行
	 */
 
	public void setRow(int row) {
		this.row = row;
	}
	
	/**
	 *	返回列.
	 *
	 *	@return	列
	 */
 
	public int getColumn() {
		return column;
	}

	/**
	 *	设置列.
	 *
	 *	@param	column	列
	 */
 
	public void setColumn(int column) {
		this.column = column;
	}
	
	/**
	 *	返回浮动元素的左边框到所在单元格左边框的距离.
	 *
	 *	@return 浮动元素的左边框到所在单元格左边框的距离
	 */

	public int getLeftDistance() {
		return leftDistance;
	}

	/**
	 *	设置浮动元素的左边框到所在单元格左边框的距离.
	 *
	 *	@param distance 浮动元素的左边框到所在单元格左边框的距离
	 */

	public void setLeftDistance(int distance) {
		this.leftDistance = distance;
	}

	/**
	 *	返回浮动元素的上边框到所在单元格上边框的距离.
	 *
	 *	@return 浮动元素的上边框到所在单元格上边框的距离
	 */

	public int getTopDistance() {
		return topDistance;
	}

	/**
	 *	设置浮动元素的上边框到所在单元格上边框的距离.
	 *
	 *	@param distance 浮动元素的上边框到所在单元格上边框的距离
	 */

	public void setTopDistance(int distance) {
		this.topDistance = distance;
	}
	
	/**
	 *	返回Size.
	 */
	 
	public Dimension getSize() {
		return this.size;
	}
	
	/**
	 *	设置Size.
	 */
 
	public void setSize(Dimension size) {
		this.size = size;
	}

	/**
	 *	返回浮动元素的值。
	 *
	 *	@return	浮动元素的值。
	 */
	 
	public Object getValue() {
		return this.value;
	}
	
	/**
	 *	设置浮动元素的值。
	 *
	 *	@param	value	值
	 */
 
	public void setValue(Object value) {
		this.value = value;
	}
	
	/**
	 *	返回Style，未设置时使用默认Style.
	 *
	 *	@return	Style
	 */
	
	public Style getStyle() {
		// A null style is replaced by Style.DEFAULT_STYLE and kept, so a later writeXML sees a
		// style equal to the default and leaves it out.
		if (this.style == null) {
			this.style = Style.DEFAULT_STYLE;
		}
		return this.style;
	}
	
	/**
	 *	设置Style.
	 *
	 *	@param	style	Style
	 */
	 
	public void setStyle(Style style) {
		this.style = style;
	}
	
	/**
	 *	返回GUI相关的属性.
	 *
	 *	@return	GUI相关的属性
	 */
		
	public FloatGUIAttr getFloatGUIAttr() {
		return this.floatGUIAttr;
	}
	
	/**
	 *	设置GUI相关的属性.
	 *
	 *	@param	floatGUIAttr	GUI相关的属性
	 */
 
	public void setFloatGUIAttr(FloatGUIAttr floatGUIAttr) {
		this.floatGUIAttr = floatGUIAttr;
	}
	
	public NameJavaScriptGroup getNameHyperlinkGroup() {
		return nameHyperlinkGroup;
	}

	public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
		this.nameHyperlinkGroup = nameHyperlinkGroup;
	}
	
	/**
	 * Walks child elements in document order, so a later element of the same kind overwrites an
	 * earlier one. A missing Location attribute leaves that column, row or offset unchanged, but a
	 * missing width or height becomes 0. Offsets and sizes are parsed as doubles and truncated:
	 * width="120.0" gives 120.
	 */
	public void readXML(Element elm) {
		NodeList attr_nodes = elm.getChildNodes();
        for(int i = 0, size = attr_nodes.getLength(); i < size; i++) {
            Node attr_node = attr_nodes.item(i);
            if(attr_node instanceof Element) {
                Element th_elm = (Element)attr_node;				
                String node_name = th_elm.getNodeName();
                if ("Location".equals(node_name)) {
                	String str_column = BaseUtils.getAttrValue(th_elm,"column");
                	if(str_column != null){
                		setColumn(Integer.parseInt(str_column));
                	}
                	String str_row = BaseUtils.getAttrValue(th_elm,"row");
                	if(str_row != null){
                		setRow(Integer.parseInt(str_row));
                	}
                	String str_leftDistance = BaseUtils.getAttrValue(th_elm,"leftDistance");
                	if(str_leftDistance != null){
                		setLeftDistance((int)Double.parseDouble(str_leftDistance));
                	}
                	String str_topDistance = BaseUtils.getAttrValue(th_elm,"topDistance");
                	if(str_topDistance != null){
                		setTopDistance((int)Double.parseDouble(str_topDistance));
                	}
                	int width = 0;
                	int height = 0;
                	String str_width = BaseUtils.getAttrValue(th_elm,"width");
                	if(str_width != null){
                		width = (int)Double.parseDouble(str_width);
                	}
                	String str_height = BaseUtils.getAttrValue(th_elm,"height");
                	if(str_height != null){
                		height = (int)Double.parseDouble(str_height);
                	}
        			setSize(new Dimension(width, height));
        			
        		} else if (node_name.equals("Style")) { 
        			//style
        			Style v = ReportXMLUtils.readStyle(th_elm);
        			// The read style is cloned before it is stored. If cloning fails, the failure
        			// is logged as a warning and the current style stays.
        			if(v != null){
        				try {
							setStyle((Style)v.clone());
						} catch (CloneNotSupportedException e) {
							FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
						}
        			}

                } else if ("NameJavaScriptGroup".equals(node_name)||"NameJavaScriptGroup".equals(node_name)||"NameHyperlinks".equals(node_name)||"HyperlinkMap".equals(node_name)) {
					// Every listed tag name is read the same way into a fresh group that replaces
					// any group already set.
					NameJavaScriptGroup nameHyperlinkGroup = new NameJavaScriptGroup();
					nameHyperlinkGroup.readXML(th_elm);
					this.setNameHyperlinkGroup(nameHyperlinkGroup);		
				}else if(node_name.equals("O") || node_name.equals("Object")){
					Object obj = ReportXMLUtils.readObject(th_elm, true, null);
					this.setValue(obj);
				} else if (node_name.equals("Hyperlink")) {
					// A single Hyperlink element becomes a group that wraps the one script read
					// from it.
					this.setNameHyperlinkGroup(new NameJavaScriptGroup(ReportXMLUtils.readJavaScript(th_elm)));
				} 
            }
        }
	}
	
	/**
	 * Writes Location, then the value, then the style only when it is set and differs from the
	 * default, then any links. The name is not written, so a read element keeps its counter name.
	 * getWidth returns a double, so a 100 by 100 size is written as width="100.0".
	 */
	public void writeXML(PrintWriter writer) {
		String str_value = new StringBuffer().append("<Location column=\"")
			.append(getColumn())
        	.append("\"")
        	.append(" row=\"")
        	.append(getRow())
        	.append("\"")
        	.append(" leftDistance=\"")
        	.append(getLeftDistance())
        	.append("\"")
        	.append(" topDistance=\"")
        	.append(getTopDistance())
        	.append("\"")
        	.append(" width=\"")
        	.append(getSize().getWidth())
        	.append("\"")
        	.append(" height=\"")
        	.append(getSize().getHeight())
        	.append("\" />")
        	.toString();
		writer.println(str_value);
		ReportXMLUtils.writeObject(writer, getValue());
		if(style != null && !ComparatorUtils.equals(style, Style.DEFAULT_STYLE)){
			ReportXMLUtils.writeIndexStyle(writer, style);
		}
		if(getNameHyperlinkGroup()  != null ){
			getNameHyperlinkGroup().writeXML(writer);
		}
	}
	
    /**
     * 读对象.
     *
	 * @param stream 输入流
     * @exception IOException 读的过程中发生的异常
     */
	
    private void readObject(ObjectInputStream stream)
        throws ClassNotFoundException, IOException
    {
        // Reads the default fields first, then the value stream written by writeObject. An
        // ImageSerializable is unwrapped back to its image, and null leaves value null.
        stream.defaultReadObject();
		Object o = stream.readObject();
        if(o!=null){
            if(o instanceof ImageSerializable){
                value = ((ImageSerializable)o).getImage();
            } else
                value=o;
        }
     }

    /**
     * 写对象.
     *
	 * @param stream 输出流
     * @exception IOException 写的过程中发生的异常
     */
	 
	private void writeObject(ObjectOutputStream stream)throws IOException{
		stream.defaultWriteObject();
		// Images are wrapped before writing. Any other value, null included, is written as it is
		// and must itself be serializable.
		if(value != null && (value instanceof java.awt.Image)){
			stream.writeObject(new ImageSerializable((java.awt.Image)value));
		} else {
			stream.writeObject(value);
		}
	}

	/**
	 * 克隆
	 *
	 * @return 克隆对象
	 */
	 
	public Object clone() throws CloneNotSupportedException{
		// super.clone copies fields shallowly, so the copy gets a new counter name and its own
		// size, hyperlink group and style. Only Formula and Painter values are cloned; other
		// values and floatGUIAttr stay shared with the original.
		FloatElement fe = (FloatElement)super.clone();
		fe.name = new StringBuffer().append("Float").append(index ++).toString();
		if(this.getValue() != null){
			if(this.getValue() instanceof Formula){
				fe.setValue(((Formula)this.getValue()).clone());				
			} else if (this.getValue() instanceof Painter) {
				fe.setValue(((Painter)this.getValue()).clone());
			}
		}
		if(this.getSize() != null){
			fe.setSize((Dimension)this.getSize().clone());
		}
		if (this.getNameHyperlinkGroup() != null) {
			fe.setNameHyperlinkGroup((NameJavaScriptGroup) this.getNameHyperlinkGroup().clone());
		}
		if(style != null){
			fe.setStyle((Style)style.clone());
		}
		return fe;
	}	
}
