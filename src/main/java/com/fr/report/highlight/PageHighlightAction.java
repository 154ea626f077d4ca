/*
 * Highlight action that marks a cell to break the page before or after its row or column, storing
 * the choice in the cell's CellPageAttr. The page code selects which break flag action turns on,
 * and readXML and writeXML carry that code as the i attribute of a P element.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.report.CellElement;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @description: 分页动作 <br>
 *
 */
public class PageHighlightAction extends AbstractHighlightAction{

	//无分页动作
    public static final int NO_PAGE = 0;
	//行后分页
    public static final int AFTER_ROW = 1;
	//行前分页
	public static final int BEFORE_ROW = 2;	
	//列后分页
	public static final int AFTER_COL = 3;
	//列前分页
	public static final int BEFORE_COL = 4;		

	//动作: 如上各种 <br>
	private int page = NO_PAGE;
	
	public PageHighlightAction(){
		super();
	}
	
	public PageHighlightAction(int action){
		super();
		
		this.page = action;
	}
	
	public int getPage(){
		return this.page;
	}
	
	public void setPage(int page){
		this.page = page;
	}		
	
	
	/**
	 * 单元格动作.
	 * @param elem: 单元格.
	 * @param cal: 计算器.
	 */
	public void action(CellElement elem, Calculator cal){
		
		super.action(elem, cal);
		
		CellPageAttr cp = elem.getCellPageAttr();
		if(cp == null){
			cp = new CellPageAttr();
			elem.setCellPageAttr(cp);
		}
			
		// Code 0 clears all four break flags. Codes 1 to 4 each set one flag and leave the others
		// as they were, so breaks set by earlier actions stay. Other codes change nothing, though
		// a CellPageAttr is still attached to the cell.
		switch(page){
			case NO_PAGE:
				cp.setPageAfterRow(false);
				cp.setPageBeforeRow(false);
				cp.setPageAfterColumn(false);
				cp.setPageBeforeColumn(false);
				break;
			case AFTER_ROW:
				cp.setPageAfterRow(true);
				break;
			case BEFORE_ROW:
				cp.setPageBeforeRow(true);
				break;
			case AFTER_COL:
				cp.setPageAfterColumn(true);
				break;
			case BEFORE_COL:
				cp.setPageBeforeColumn(true);
				break;	
				
			default:	
				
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

				if("P".equals(tag) && (strValue = BaseUtils.getAttrValue(value, "i")) != null){
					this.setPage(Integer.parseInt(strValue));
				}
			  
			}
			
		}

	}

	public void writeXML(PrintWriter writer) {
		
		// Codes outside 0 to 4 are not written, so reading the output back leaves the default
		// NO_PAGE.
		if(this.page >= 0 && this.page <= 4){
			writer.print("<P i=\"" + this.page + "\" />");
		}
		
	}	
	
	
}
