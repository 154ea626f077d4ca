/*
 * Changes the foreground color of cells when a highlight fires. It starts from each target cell's
 * own current font and applies the stored color to it, instead of replacing the font. Scope works
 * as in the other style actions: 1 for the row, 2 for the column, anything else for the cell
 * alone. The color is stored in XML as the signed decimal of its packed ARGB value, and scope as a
 * Scope element. clone gives the copy its own Color object.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 前景色高亮动作
 *
 *
 */
public class ForegroundHighlightAction extends AbstractHighlightAction{

	/**
	 * Defaults to the Color.black constant; writeXML skips this exact reference.
	 */
	private Color foregroundColor = Color.black;
	private int scope = 0;
	
	public ForegroundHighlightAction() {
		
	}
	
	public ForegroundHighlightAction(Color fColor, int scope){
		this.foregroundColor = fColor;
		this.scope = scope;
	}

	/***
	 * 获取前景色
	 * @return 前景色
	 * 
	 */
	public Color getForegroundColor() {
		return foregroundColor;
	}

	/***
	 * 设置前景色
	 * @param foregroundColor 前景颜色
	 * 
	 */
	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
	}


	/***
	 * 如果这一行有元素值满足条件，就把要改变的属性应用到同一行所有格子身上
	 * @return 应用前景色的范围:0 仅一个格子,1 同行,2 同列
	 * 
	 */
	public int getScope() {
		return scope;
	}

	/***
	 * 如果这一行有元素值满足条件，就把要改变的属性应用到同一行所有格子身上
	 * @param scope 应用前景色的范围:0 仅一个格子,1 同行,2 同列
	 * 
	 */
	public void setScope(int scope) {
		this.scope = scope;
	}

	/***
	 * 执行动作
	 * @param sr 元素
	 * @param cal 执行者
	 * 
	 */
	
	public void action(CellElement sr, Calculator cal) {
		super.action(sr, cal);
		if(sr==null){
			return;
		}
		// The report is used only by the row and column scopes, which return early when it is
		// null.
		Report es = cal.getCurrentReport();
		
        switch(this.getScope()) {
            case 1: // 同行
                if(es==null) {
                    return;
                }
                for(Iterator iter = es.getRow(sr.getRow()); iter.hasNext();) {
                    CellElement element = (CellElement)iter.next();
                    modifyForeground(element, foregroundColor);
                }
                break;
            case 2: // 同列
                if(es==null) {
                    return;
                }
                for(Iterator iter = es.getColumn(sr.getColumn()); iter.hasNext();) {
                    CellElement element = (CellElement)iter.next();
                    modifyForeground(element, foregroundColor);
                }
                break;
            default:
            	modifyForeground(sr , foregroundColor);
                break;
        }
	}
	
	private void modifyForeground(CellElement element , Color foreColor){
		if(element == null){
			return;
		}
		Style style = element.getStyle();
		
		// The new font comes from each cell's existing font plus this color, so cells in one row
		// can end up with different fonts that share the color.
		element.setStyle(style.deriveFRFont(style.getFRFont().applyForeground(foreColor)));
	}

    public Object clone() throws CloneNotSupportedException {
        ForegroundHighlightAction action = (ForegroundHighlightAction)super.clone();
        // getRGB packs alpha, red, green and blue into one int, and the true flag keeps the alpha.
        // For example, opaque red 0xFFFF0000 (-65536) is rebuilt exactly.
        action.setForegroundColor(new Color(getForegroundColor().getRGB(), true));
        return action;
    }
    

	/**
	 * 读取XML
	 * @param element XML元素
	 */
	public void readXML(Element element){
		NodeList nodeList = element.getChildNodes();
		for(int i=0, len = nodeList.getLength(); i<len; i++){
			Node node = nodeList.item(i);
			if(!(node instanceof Element)){
				continue;
			}
			
			Element child = (Element)node;
			String tagName = child.getNodeName();
			if("Foreground".equals(tagName)){
				String colorValue = BaseUtils.getAttrValue(child, "color");
				if(colorValue != null){
					// The true flag makes the top byte count as alpha. For example, "-65536" gives
					// opaque red; without the flag the alpha byte would be ignored and the color
					// treated as opaque.
					this.setForegroundColor(new Color(Integer.parseInt(colorValue), true));
				}
			}
			
			if("Scope".equals(tagName)){
				String scopeValue = BaseUtils.getAttrValue(child, "val");
				if(scopeValue != null){
					this.setScope(Integer.parseInt(scopeValue));
				}
			}
		}
	}
	
	/**
	 * 写入XML
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer){
	    //不写入默认属性。
	    if (foregroundColor != null && foregroundColor != Color.black) {
            // The check above compares references, so a black color read back from XML, which is a
            // new Color object, is still written.
            writer.print("<Foreground color=\"" + this.getForegroundColor().getRGB() + "\" />");
        }
		
		// Scope 0 is omitted since reading keeps 0 when no Scope element exists.
		if(this.getScope()!=0){
			writer.print("<Scope val=\""+getScope()+"\" />");
		}
	}
}
