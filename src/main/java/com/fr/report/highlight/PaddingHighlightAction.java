/*
 * Highlight action that sets the left and right padding of cells, either on the one cell it is
 * applied to or on every cell in that cell's row or column, depending on scope. action picks the
 * target cells and hands each one to modifyPadding, which gives the cell a padded copy of its
 * style. readXML and writeXML carry the two paddings as a Padding element and the scope as a Scope
 * element; the Scope element is written only when scope is not 0.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PaddingHighlightAction extends AbstractHighlightAction{

	/**
	 * Padding values are bytes, and both default to 2.
	 */
	private byte paddingLeft = 2;
	private byte paddingRight = 2;
	// 0: 单元格, 1: 整行, 2: 整列
	private int scope = 0;
	
	public PaddingHighlightAction(){
	}
	
	public PaddingHighlightAction(byte paddingLeft, byte paddingRight, int scope){
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.scope = scope;
	}
	
	public byte getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(byte paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public byte getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(byte paddingRight) {
		this.paddingRight = paddingRight;
	}
	
    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }	
	
	/**
	 * 单元格动作.
	 * @param elem: 单元格.
	 * @param cal: 计算器.
	 */    
    public void action(CellElement elem, Calculator cal){
    	super.action(elem, cal);
    	
    	if(elem == null)
    		return;
    	
    	Report report = cal.getCurrentReport();
    	
    	// Scope 1 walks every cell of elem's row and scope 2 every cell of elem's column; 0 or any
    	// other value pads elem alone. The row and column cases need a current report and do
    	// nothing without one.
    	switch(getScope()){
    		case 1:
    			if(report == null)
    				return;
    			for(Iterator rowit = report.getRow(elem.getRow()); rowit.hasNext();){
    				CellElement celem = (CellElement)rowit.next();
    				modifyPadding(celem, paddingLeft, paddingRight);
    			}    			
    			break;
    		case 2:
    			if(report == null)
    				return;
    			for(Iterator colit = report.getColumn(elem.getColumn()); colit.hasNext();){
    				CellElement celem = (CellElement)colit.next();
    				modifyPadding(celem, paddingLeft, paddingRight);
    			}     			
    			break;
    		default:
    			modifyPadding(elem, paddingLeft, paddingRight);
    	}
    	
    }
    
    /**
     * 更改单元格的左右内边距.
     * @param elem 单元格.
     * @param left 左内边距.
     * @param right 右内边距.
     */
    private void modifyPadding(CellElement elem, byte left, byte right){
    	
    	// The style is not changed in place; the cell is given the style that derivePadding
    	// returns.
    	elem.setStyle(elem.getStyle().derivePadding(left, right));
    	
    }	
	
	public void readXML(Element elem){
		NodeList nodes = elem.getChildNodes();

		for(int i = 0; i < nodes.getLength(); i++){
			Node node = nodes.item(i);

			if(node instanceof Element){
				Element value = (Element) node;
				String tag = value.getNodeName();  
			  String paddingStr = null;
			  if("Padding".equals(tag)){
			  	// Attributes are parsed as int and then narrowed to byte, so 200 is stored as -56;
			  	// a missing attribute keeps the current padding.
			  	if((paddingStr = BaseUtils.getAttrValue(value, "left")) != null)
			  		setPaddingLeft((byte)Integer.parseInt(paddingStr));
			  	if((paddingStr = BaseUtils.getAttrValue(value, "right")) != null)
			  		setPaddingRight((byte)Integer.parseInt(paddingStr));
			  }
			  
			  String scopeStr = null;
			  if("Scope".equals(tag) && (scopeStr = BaseUtils.getAttrValue(value, "val")) != null){
			  	setScope(Integer.parseInt(scopeStr));
			  }
			}
			
		}

	}

	public void writeXML(PrintWriter writer) {
		
		writer.print("<Padding left=\"" + paddingLeft + "\"" +
				" right=\"" + paddingRight + "\" />");
		if(getScope() != 0)
			writer.print("<Scope val=\"" +getScope() + "\" />");	
		
	}
	
}
