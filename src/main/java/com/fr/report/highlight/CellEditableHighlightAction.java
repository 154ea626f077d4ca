/*
 * Sets a cell's editable state when a highlight fires. If the cell has no GUI attributes, it first
 * gives the cell its own copy of the defaults. Nothing happens for a null cell, a null Calculator
 * or a Calculator with no current report. The state round-trips through XML as an EditState
 * element whose i attribute holds the number.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CellEditableHighlightAction extends AbstractHighlightAction {
	/**
	 * Defaults to 0 and is stored exactly as given, with no range check.
	 */
	private int editableState ;
	
	public CellEditableHighlightAction() {
		
	}
	
	public CellEditableHighlightAction(int editableState) {
		this.editableState = editableState;
	}
	
	public int getEditableState() {
		return editableState;
	}

	public void setEditableState(int editableState) {
		this.editableState = editableState;
	}

    /**
	 * 执行动作
	 */
	public void action(CellElement cellElement, Calculator cal) {
		super.action(cellElement, cal);
		if(cellElement == null || cal == null){
			return;
		}
        // The report is only checked for presence; without one the action is skipped.
        Report er = cal.getCurrentReport();
        if(er == null) {
            return;
        }

        CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
        
        if(cellGUIAttr == null){
        	// Cloning the shared default gives this cell its own object, so the setEditableState
        	// call below leaves DEFAULT_CELLGUIATTR unchanged. If cloning fails, a fresh
        	// CellGUIAttr is used instead.
        	try{
        		cellGUIAttr = (CellGUIAttr)CellGUIAttr.DEFAULT_CELLGUIATTR.clone();
        	}
        	catch(CloneNotSupportedException e){
        		cellGUIAttr = new CellGUIAttr();
        	}
			cellElement.setCellGUIAttr(cellGUIAttr);
		}
        
        cellGUIAttr.setEditableState(editableState);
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
			
			if(("EditState").equals(tagName)){
				String iValue = BaseUtils.getAttrValue(child, "i");
				if(iValue != null){
					this.setEditableState(Integer.parseInt(iValue));
				}
			}
		}
	}
	/***
	 * 生成 XML
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer){
		// A state of 0 or below is not written, so after reading it back the field keeps its
		// default 0.
		if(editableState > 0){
			writer.print("<EditState i=\""+editableState+"\" />");
		}
	}
}
