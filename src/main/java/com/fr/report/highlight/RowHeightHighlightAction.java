/*
 * Highlight action that sets every report row the cell spans to a fixed height. readXML and
 * writeXML carry that height as the i attribute of a RowHeight element.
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

/**
 * @description: 行高动作 <br>
 *
 */
public class RowHeightHighlightAction extends AbstractHighlightAction{
	
	private int rowHeight;//行高

	/**
	 * 默认构造函数 <br>
	 */
	public RowHeightHighlightAction(){
	}
	
	/**
	 * 构造函数 <br>
	 */
	public RowHeightHighlightAction(int rowHeight){
		this.rowHeight = rowHeight;
	}
	
	/**
	 * 返回行高 <br>
	 * @return 行高
	 */
	public int getRowHeight() {
		return rowHeight;
	}

	/**
	 * 设置行高 <br>
	 * @param rowHeight 行高 <br>
	 */
	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	/**
	 * 单元格动作.
	 * @param elem: 单元格.
	 * @param cal: 计算器.
	 */    
    public void action(CellElement elem, Calculator cal){
    	super.action(elem, cal);
    	// With no cell, calculator or current report there is no row to resize, so the action
    	// stops.
    	if(elem == null || cal == null 
        	|| cal.getCurrentReport() == null)
    		return;    		
        
    	//得到当前报表
    	Report r = cal.getCurrentReport();
    	//设置行高
    	for(int row = elem.getRow(), rend = row + elem.getRowSpan();
    		row < rend; row ++){
    		r.setRowHeight(row, rowHeight);
    	}
    	
    }	
	
	public void readXML(Element elem){
		
		NodeList children = elem.getChildNodes();

		for(int i = 0; i < children.getLength(); i++){
			Node node = children.item(i);

			if(node instanceof Element){
				Element value = (Element) node;
				String tag = value.getNodeName();
				String strValue = null;

				if("RowHeight".equals(tag) && (strValue = BaseUtils.getAttrValue(value, "i")) != null){
					this.setRowHeight(Integer.parseInt(strValue));
				}
			  
			}
			
		}
		
	}

	public void writeXML(PrintWriter writer) {

		// A height of zero or less is not written, so reading it back leaves the default of 0.
		if(this.rowHeight > 0){
			writer.print("<RowHeight i=\"" + this.rowHeight + "\" />");
		}
		
	}	
	
}
