/*
 * Sets the width of every column the triggering cell spans to one fixed value in the Calculator's
 * current report. It does nothing for a null cell, a null Calculator or a missing report. The
 * width round-trips through XML as a ColumnWidth element whose i attribute holds the number.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColWidthHighlightAction extends AbstractHighlightAction{
	/**
	 * Defaults to 0 and is passed to the report as is, with no range check.
	 */
	private int columnWidth ;
	
	public ColWidthHighlightAction() {
		
	}
	
	public ColWidthHighlightAction(int columnWidth) {
		this.columnWidth = columnWidth;
	}
	
	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	/**
	 * 执行动作
	 */
	public void action(CellElement cellElement, Calculator cal) {
		super.action(cellElement, cal);
		if(cellElement == null || cal == null){
			return;
		}
        Report er = cal.getCurrentReport();
        if(er == null) {
            return;
        }
		// The columns run from the start column up to, but not including, start plus span. For
		// example, a cell at column 3 with span 2 sets columns 3 and 4; a span of 0 sets none.
		int col = cellElement.getColumn(), 
			colEnd = col + cellElement.getColumnSpan();
		for(;col<colEnd; col++){
			er.setColumnWidth(col, this.columnWidth);
		}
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
			
			if(("ColumnWidth").equals(tagName)){
				String iValue = BaseUtils.getAttrValue(child, "i");
				if(iValue != null){
					this.setColumnWidth(Integer.parseInt(iValue));
				}
			}
		}
	}
	/***
	 * 生成 XML
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer){
		// Zero or negative widths are not written, so reading such a file leaves the default 0.
		if(this.columnWidth > 0){
			writer.print("<ColumnWidth i=\""+this.columnWidth+"\" />");
		}
	}
	
}
