/*
 * Holds one Condition and decides whether a cell matches it. eval points the Calculator at the
 * cell's column and row, then tests the cell's value against the condition. action does nothing
 * here, so subclasses supply the effect. readXML rebuilds the condition from child elements: it
 * accepts an older JoinCondition layout of compare entries or a single Condition element, and
 * writeXML hands the condition to DataXMLUtils. The condition must be set, by the setter or by
 * readXML, before eval is called with a non-null cell.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.data.condition.Condition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***
 * 抽象实现高亮判断类
 *
 *
 */
public class AbstractHighlight implements Highlight {

	private Condition condition; //条件
	
	
	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	
	
	/***
	 * 条件判断
	 */
	public boolean eval(CellElement cellElement, Calculator c) {
		// A null cell counts as a match, so the caller goes on to the actions, which guard against
		// null themselves.
		if (cellElement == null) {
			return true;
		}
		// Setting the current position first lets the condition resolve cell-relative references
		// against this cell.
		c.setCurrentColumnRow(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
		return this.condition.eval(cellElement.getValue(), c);
	}

	/***
	 * 执行动作
	 */
	public void action(CellElement cellElement, Calculator cal) {

	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 读取XML
	 * @param element XML元素
	 */
	public void readXML(Element element){
		// Collects the older join-style entries; it becomes the condition only when no Condition
		// element is found.
		ListCondition listCondition = new ListCondition();
		Condition newCondition = null;
		
		NodeList nodeList = element.getChildNodes();
		for(int i=0, len = nodeList.getLength(); i<len; i++){
			Node node = nodeList.item(i);
			if(!(node instanceof Element)){
				continue;
			}
			Element child = (Element)node;
			String tagName = child.getNodeName();
			
			if(tagName.equals("JoinCondition")){//老的数据写法
				//List 型条件
				String join = BaseUtils.getAttrValue(child, "join");
				int joinValue = 0;
				if(join != null){
					// A missing join attribute leaves the join value at 0; a non-numeric one
					// throws NumberFormatException.
					joinValue = Integer.parseInt(join);
				}
				
				NodeList tempNodeList = child.getChildNodes();
				for(int j=0, tempLen = tempNodeList.getLength(); j<tempLen; j++){
					Node tempNode = tempNodeList.item(j);
					if(!(tempNode instanceof Element)){
						continue;
					}
					
					Element tempChild = (Element)tempNode;
					String tempTagName = tempChild.getNodeName();
					
					if(("Compare").equals(tempTagName) || tempTagName.equals("Condition")){
						// compare.readXML fills in the real operator and operand from the element,
						// overriding these constructor arguments.
						Compare compare = new Compare(0, "");//符号不关紧要
						compare.readXML(tempChild);
						listCondition.addJoinCondition(joinValue, new ObjectCondition(compare));
					}
				}
			} else if (("Condition").equals(tagName)) { //现在只支持复合条件
				newCondition = DataXMLUtils.readXMLCondition(child);
			}
		}
		
		// A Condition element takes priority over any JoinCondition entries. If neither appears,
		// the condition becomes an empty ListCondition rather than null.
		if (newCondition != null) {
			this.condition = newCondition;
		} else {
			this.condition = listCondition;		
		}
	}
	
	
	/**
	 * 写入XML
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer){
		DataXMLUtils.writeXMLCondition(writer, condition);
	}
}
