/*
 * Holds an ordered array of Highlight objects, with XML reading and writing and a clone that
 * copies each entry. An empty group is a null array: size reports 0 for it and writeXML writes
 * nothing. readXML sets the array back to null when no Highlight child yields a value.
 */
package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 高亮条件组
 *
 *
 */
public class HighlightGroup implements XMLable{
	
	private Highlight[] highlight_array = null;
	
	public HighlightGroup(){
		
	}
	
	public HighlightGroup(Highlight[] array){
		this.highlight_array = array;
	}

	public int size(){
		return this.highlight_array == null ? 0 : this.highlight_array.length;
	}

	/**
	 * No bounds or null check: the index must be below size(), and any index throws while the
	 * array is null.
	 */
	public Highlight getHighlight(int i){
		return this.highlight_array[i];
	}
	
	
    public Object clone() throws CloneNotSupportedException {
		HighlightGroup highlightGroup = (HighlightGroup) super.clone();
		if (highlight_array != null) {
			// A new array of cloned highlights keeps the clone and the original from sharing
			// entries.
			highlightGroup.highlight_array = new Highlight[highlight_array.length];
			for (int i = 0; i < highlightGroup.highlight_array.length; i++) {
				highlightGroup.highlight_array[i] = (Highlight) getHighlight(i)
						.clone();
			}
		} 

		return highlightGroup;
	}
	
	/**
	 * 生成xml文件
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer){
		// An empty group writes no HighlightList wrapper at all.
		if(size() == 0){
			return;
		}
		writer.print( "<HighlightList>" );
		for(int i=0, size = this.size(); i<size; i++){
			Highlight highlight = this.getHighlight(i);
			ReportXMLUtils.writeHighlight(writer, highlight);
		}
		writer.print( "</HighlightList>" );
	}
	
	
	/**
	 * 读取xml文件
	 * @param element xml文档节点
	 */
	public void readXML(Element element){
		NodeList nodeList = element.getChildNodes();
		// Results are gathered first, so reading replaces the whole array rather than adding to
		// it.
		List tempSet = new ArrayList();
		for(int i=0, len = nodeList.getLength(); i<len; i++){
			Node node = nodeList.item(i);
			if(!(node instanceof Element)){
				continue;
			}
			
			Element child = (Element)node;
			String tagName = child.getNodeName();
			if(tagName.equals("Highlight")){
				Highlight highlight = ReportXMLUtils.readHighlight(child);
				// Null results are dropped, so an array built here holds no null entries.
				if(highlight != null){
					tempSet.add(highlight);
				}
			}
		}
		
		if(tempSet.size() == 0){
			highlight_array = null;
		}
		else{
			highlight_array = (Highlight[]) tempSet.toArray(new Highlight[tempSet.size()]);
		}
	}
	
}
