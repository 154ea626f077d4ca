/*
 * Paints a background onto cells when a highlight fires. action picks the target cells by scope: 1
 * means every cell returned for the triggering cell's row, 2 means its column, and any other value
 * means the triggering cell alone. Each target's style is replaced by one derived with the stored
 * background. The background defaults to white and the scope to the single cell. readXML and
 * writeXML round-trip both settings as Background and Scope child elements. clone also clones the
 * background object, so the copy does not share that reference.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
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
 * 背景高亮的动作
 *
 *
 */
public class BackgroundHighlightAction extends AbstractHighlightAction{

	private Background background = ColorBackground.getInstance(Color.white);
	private int scope = 0;
	
	public BackgroundHighlightAction() {
		super();
	}
	
	public BackgroundHighlightAction(Background background, int scope){
		this.background = background;
		this.scope = scope;
	}
	
	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}
		
	
	/**
	 * 返回作用域
	 * @return 应用背景的范围:0 仅一个格子,1 同行,2 同列
	 */
	public int getScope() {
		return scope;
	}
	
	/**
	 * 设置作用域
	 * @param scope 0 仅一个格子,1 同行,2 同列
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
		// Only the row and column scopes use the report, to enumerate cells; with no current
		// report they return without changing anything.
		Report es = cal.getCurrentReport();
        switch(this.getScope()) {
            case 1: // 同行
                if(es==null) {
                    return;
                }
                // Every cell the report returns for this row, including the triggering one, gets
                // the same background; null entries are skipped in modifyBackground.
                for(Iterator iter = es.getRow(sr.getRow()); iter.hasNext();) {
                    CellElement element = (CellElement)iter.next();
                	modifyBackground(element , background);
                }
                break;
            case 2: // 同列
                if(es==null) {
                    return;
                }
                for(Iterator iter = es.getColumn(sr.getColumn()); iter.hasNext();) {
                    CellElement element = (CellElement)iter.next();
                    modifyBackground(element, background);
                }
                break;
            // Any scope other than 1 or 2, for example 0 or 5, affects only the triggering cell.
            default:
                modifyBackground(sr , background);
                break;
        }
	}

	private void modifyBackground(CellElement element , Background background){
		if(element == null) return;

		// Uses the field this.background rather than the parameter; both callers pass that same
		// field, so the result is the same.
		element.setStyle(element.getStyle().deriveBackground(this.background));
	}
	
    public Object clone() throws CloneNotSupportedException {
        BackgroundHighlightAction action = (BackgroundHighlightAction)super.clone();
        // Without this, the shallow copy from super.clone would share one Background object with
        // the original.
        action.setBackground((Background) this.getBackground().clone());
        return action;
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
			if("Background".equals(tagName)){
				this.setBackground(BaseXMLUtils.readBackground(child));
			}
			if("Scope".equals(tagName)){
				String scopeValue = BaseUtils.getAttrValue(child, "val");
				if(scopeValue != null){
					// A non-numeric val attribute throws NumberFormatException; a missing one
					// keeps the current scope.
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
		if(background != null){
			BaseXMLUtils.writeBackground(writer, this.getBackground());
		}

		// Scope 0 is left out because reading leaves the default 0 when no Scope element is
		// present.
		if(this.getScope()!=0){
			writer.print("<Scope val=\""+this.getScope()+"\" />");
		}
	}
}
