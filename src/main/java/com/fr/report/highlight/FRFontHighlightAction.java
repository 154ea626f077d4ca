/*
 * Applies a stored font to cells when a highlight fires, using the same scope rule as the other
 * style actions: 1 for the triggering cell's row, 2 for its column, anything else for the cell
 * alone. Each target cell's style is replaced by one derived with the stored font. There is no
 * clone override, so the inherited shallow clone shares the font reference with the original. In
 * XML the font uses a tag that BaseXMLUtils recognizes, and scope is a Scope element.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 字体高亮动作
 *
 *
 */
public class FRFontHighlightAction extends AbstractHighlightAction{

	/**
	 * Defaults to whatever FRFont.getInstance() returns; writeXML treats that same reference as
	 * not worth writing.
	 */
	private FRFont font = FRFont.getInstance();
	private int scope = 0;
	
	public FRFontHighlightAction() {
		
	}
	
	public FRFontHighlightAction(FRFont font, int scope){
		this.font = font;
		this.scope = scope;
	}

	/***
	 * 获取应用的范围
	 * @return 元素范围
	 * 
	 */
	public int getScope() {
		return scope;
	}
	
	/***
	 * 获取字体
	 * @return 字体
	 */
	public FRFont getFRFont() {
		return font;
	}

	/***
	 * 设置字体
	 * @param font 字体
	 * 
	 */
	public void setFRFont(FRFont font) {
		this.font = font;
	}

	/***
	 * 如果这一行有元素值满足条件，就把要改变的属性应用到同一行所有格子身上
	 * @param scope 应用字体的范围:0 仅一个格子,1 同行,2 同列
	 * 
	 */
	public void setScope(int scope) {
		this.scope = scope;
	}


	/**
	 * 执行动作
	 */
	public void action(CellElement sr, Calculator cal) {
		super.action(sr, cal);
		if(sr==null){
			return;
		}
		// The report is needed only by the row and column scopes; those return early without it.
		Report es = cal.getCurrentReport();
		
        switch(this.getScope()) {
            case 1: // 同行
                if(es==null) {
                    return;
                }
                for(Iterator iter = es.getRow(sr.getRow()); iter.hasNext();) {
                    CellElement element = (CellElement)iter.next();
                    modifyFRFont(element, font);
                }
                break;
            case 2: // 同列
                if(es==null) {
                    return;
                }
                for(Iterator iter = es.getColumn(sr.getColumn()); iter.hasNext();) {
                    CellElement element = (CellElement)iter.next();
                    modifyFRFont(element, font);                    
                }
                break;
            default:
            	modifyFRFont(sr , font);
                break;
        }
	}

	private void modifyFRFont(CellElement element , FRFont font){
		if(element == null){
			return;
		}
		element.setStyle(element.getStyle().deriveFRFont(font));
	}
	
	/**
	 * 读取XML文件 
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
			
			// Because of the else-if, a child recognized as a font tag is not also examined as
			// Scope.
			if(BaseXMLUtils.isFRFontTagName(tagName)){
				this.font = BaseXMLUtils.readFRFont(child);
			}
			else if("Scope".equals(tagName)){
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
		// The comparison is by reference, so a font equal to the default but held in a separate
		// object is still written.
		if(font != null && font != FRFont.getInstance()){
			BaseXMLUtils.writeFRFont(writer, this.font);
		}

		// Scope 0 is omitted since reading keeps 0 when no Scope element exists.
		if(this.getScope() != 0){
			writer.print("<Scope val=\""+this.getScope()+"\" />");
		}
	}
}
