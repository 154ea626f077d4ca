/*
 * Pairs the inherited condition with an ordered list of HighlightAction objects. action runs each
 * one in insertion order on the same cell and Calculator; it never consults the condition itself.
 * If two actions change the same style property, the later one wins. readXML reads the condition
 * through the superclass, then appends actions from HighlightAction children and applies old
 * DefaultAttr elements. writeXML emits the condition followed by each action wrapped with its
 * class name.
 */
package com.fr.report.highlight;

import com.fr.report.CellElement;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***
 * 默认的条件判断类
 *
 *
 */
public class DefaultHighlight extends AbstractHighlight {

	/**
	 * Keeps insertion order and allows duplicates; index positions match the order used by action
	 * and writeXML.
	 */
	private List highlightActionList = new ArrayList(); //对应的每个高亮动作的列表
	

	/***
	 * 增加高亮动作
	 * @param r 高亮动作
	 * 
	 */
	public void addHighlightAction(HighlightAction r) {
		this.highlightActionList.add(r);
	}

	/***
	 * 已加入的高亮动作个数
	 * @return 加入条件动作个数
	 * 
	 */
	public int actionCount() {
		return this.highlightActionList.size();
	}

	/***
	 * 获取相应的高亮动作
	 * @param index 高亮动作的位置
	 * @return 高亮动作
	 * 
	 */
	public HighlightAction getHighlightAction(int index) {
		return (HighlightAction)this.highlightActionList.get(index);					
	}

	/***
	 * 将所有的高亮动作清空
	 * 
	 */
	public void removeActions() {
		this.highlightActionList.clear();
	}

	/***
	 * 执行
	 * @param rp 格子
	 * @param cal 执行条件
	 * 
	 */
	public void action(CellElement rp, Calculator cal) {
		int len = this.highlightActionList.size();
		for (int j = 0; j < len; j++) {
			HighlightAction ro = this.getHighlightAction(j);
			// Each action reads the cell's style as left by the previous one, so reordering the
			// list can change the result.
			ro.action(rp, cal);
		}
	}

    public Object clone() throws CloneNotSupportedException {
        DefaultHighlight dh = (DefaultHighlight)super.clone();
        // A fresh list of cloned actions keeps later edits to either highlight's actions from
        // affecting the other.
        List nlist = new ArrayList();
        int size = this.actionCount();
        for(int i = 0; i < size; i++) {
            nlist.add(this.getHighlightAction(i).clone());
        }
        dh.highlightActionList = nlist;
        return dh;
    }

	/***
	 * 读入xml文件
	 * @param element XML元素
	 * 
	 */
	public void readXML(Element element){
		// Existing actions are not cleared first, so reading into a populated instance appends to
		// its list.
		super.readXML(element);
		NodeList nodeList = element.getChildNodes();
		for(int i=0, len = nodeList.getLength(); i<len; i++){
			Node node = nodeList.item(i);
			if(!(node instanceof Element)){
				continue;
			}
			Element child = (Element)node;
			String tagName = child.getNodeName();
			
			if("HighlightAction".equals(tagName)){
				HighlightAction action = ReportXMLUtils.readHighlightAction(child);
				if(action != null){
					this.addHighlightAction(action);
				}
			}
			
			if("DefaultAttr".equals(tagName)){
				//老版本的默认属性改变
				ReportXMLUtils.readOldDefaultHighlight(child, this);
			}
		}
		
	}

	/***
	 * 写入xml文件
	 * @param writer 输出流
	 * 
	 */
	public void writeXML(PrintWriter writer) {

		super.writeXML(writer);
		for(int i=0, size = this.actionCount(); i<size; i++){
			HighlightAction action = getHighlightAction(i);
			// The class attribute records the action's full class name next to its own XML body.
			writer.println("<HighlightAction class=\""+action.getClass().getName()+"\">");
			action.writeXML(writer);
			writer.println("</HighlightAction>");
		}   
	}
}
