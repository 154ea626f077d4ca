/*
 * Holds the write-back settings of a report: an ordered list of submitters with a parallel list of
 * their display names, a list of value verifiers and one optional group of named links. readXML
 * rebuilds these from a DOM element, and hands off to readOld6_2rcXML when a Submiter element has
 * no name. writeXML emits the current format with class and name attributes. submit runs the
 * submitters in list order against a report and parameter map, turning the first failure into a
 * FormException. clone gives the copy its own list of cloned verifiers.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.core.FormException;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ClassSubmiter;
import com.fr.report.write.FreeSQLSubmiter;
import com.fr.report.write.Submiter;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportWriteAttr implements Cloneable, Serializable{
	/**
	 * Display names kept parallel to submiterList, so entry i names submitter i; the add and clear
	 * methods always change both lists together, and an empty string is the default name.
	 */
	private List submiterNameList = new ArrayList();
	
	private List submiterList = new ArrayList();
	
	private List valueVerifierList = new ArrayList();
	
	/**
	 * At most one link group is kept; each NameJavaScriptGroup or NameHyperlinkGroup element read
	 * replaces the previous one.
	 */
	private NameJavaScriptGroup links;
	
	public static final String SUCCESS = "success";
	
	public static final String FAIL = "fail";
	
	public int getSubmiterCount(){
		return submiterList.size();
	}
	
	public Submiter getSubmiter(int index){
		return (Submiter)submiterList.get(index);
	}
	
	/**
	 * 增加一个提交（使用默认名）。
	 * @param submiter 提交
	 */
	public void addSubmiter(Submiter submiter){
		submiterList.add(submiter);
		submiterNameList.add("");
	}
	
	/**
	 * 增加一个提交并指定名字。
	 * @param name 名字
	 * @param submiter 提交
	 */
	public void addSubmiter(String name, Submiter submiter){
		submiterList.add(submiter);
		submiterNameList.add(name);
	}
	
	/**
	 * 清除所有Submiter。
	 * 
	 */
	public void clearSubmiters(){
		submiterList.clear();
		submiterNameList.clear();
	}
	
	/**
	 * 返回提交名字。
	 * @return 名字
	 */
	public String getSubmiterNameList(int index){
		// The index must be below getSubmiterCount(); an out-of-range index makes List.get throw
		// IndexOutOfBoundsException.
		return (String)submiterNameList.get(index);
	}
	
	/**
	 * 增加值校验。
	 * @param valueverifier 值校验
	 */
	public void addValueVerifier(ValueVerifier valueverifier){
		valueVerifierList.add(valueverifier);
	}
	
	/**
	 * 删除一个值校验。
	 * @param index 索引
	 */
	public void removeValueVerifier(int index){
		valueVerifierList.remove(index);
	}
	
	/**
	 * 值校验个数。
	 * return 值校验个数
	 */
	public int getValueVerifierCount(){
		return valueVerifierList.size();
	}
	
	/**
	 * 返回指定的值校验。
	 * @param index 索引
	 * @return ValueVerifier
	 */
	public ValueVerifier getValueVerifier(int index){
		return (ValueVerifier)valueVerifierList.get(index);
	}
	
	/**
	 * 清除值校验。
	 * 
	 */
	public void clearValueVerifiers(){
		valueVerifierList.clear();
	}
	
	/**
	 * 返回链接。
	 * @return 链接列表
	 */
	public NameJavaScriptGroup getLinks() {
		return links;
	}

	/**
	 * 设置链接。
	 * @param links 链接列表
	 */
	public void setLinks(NameJavaScriptGroup links) {
		this.links = links;
	}
	
	/**
	 * Submitters run in insertion order with the same report and params. The first exception stops
	 * the loop, and nothing here reverses submitters that already ran. The FormException message
	 * is the fixed prefix plus the cause's message, with the cause attached.
	 */
	public void submit(Report report, Map params) throws FormException{		
		for(int i = 0, size = submiterList.size(); i < size; i ++){
			Submiter submiter = (Submiter)submiterList.get(i);
			try {				      
				submiter.execute(report, params);				
			} catch (Exception e) {
				throw new FormException("submiter error happens.\n" + e.getMessage(), e);
			}
		}
	}
	
	public void readXML(Element element){
		NodeList children = element.getChildNodes();
		for(int i = 0; i < children.getLength(); i ++){
			Node child = children.item(i);
			if(child instanceof Element){
				Element elem = (Element)child;
				String tag = elem.getNodeName();
				if ("Submiter".equals(tag)){	
				    String clazz = null;
				    String name = null;
			        String attr = BaseUtils.getAttrValue(elem,"class");
		            if (attr != null) {
		                clazz = attr;
		            }
		            // A Submiter element without a class attribute is skipped.
		            if (clazz == null) continue;
				    attr = BaseUtils.getAttrValue(elem,"name");
		            if (attr != null) name = attr;
		            // 没有name属性的是旧格式
		            if(name == null){
		                // Without a name, the whole parent element goes to the old-format reader,
		                // which walks every child from the start, and this loop ends.
		                this.readOld6_2rcXML(element);
		                return;
		            }
				    
					Submiter submiter = null;
					// Known types are matched by suffix, so any package prefix works; for example,
					// com.fr.report.write.FreeSQLSubmiter selects FreeSQLSubmiter. Any other class
					// name is loaded reflectively.
					if(clazz.endsWith(".BuiltInSQLSubmiter")){
						submiter = new BuiltInSQLSubmiter();
					} else if(clazz.endsWith(".FreeSQLSubmiter")){
						submiter = new FreeSQLSubmiter();
					} else if(clazz.endsWith(".ClassSubmiter")){
						submiter = new ClassSubmiter();						
					} else {
						try {
							// Reflection needs an accessible no-argument constructor. If loading
							// or instantiation fails, the error is logged and the element is
							// skipped, because submiter stays null.
							submiter = (Submiter)FRCoreContext.classForName(clazz).newInstance();
						} catch (Exception e){
							FRContext.getLogger().log(Level.SEVERE, "Load class with name: " + name, e);
						}
					}					
					if(submiter != null){
						submiter.readXML(elem);
						addSubmiter(name, submiter);
					}
				} else if ("ValueVerifier".equals(tag)){
					ValueVerifier valueVerifier = new ValueVerifier();
					// The verifier is added before its settings are read; the list holds the same
					// object, so the later setters still show in it.
					addValueVerifier(valueVerifier);
					String attr = BaseUtils.getAttrValue(elem, "type");
					if(attr != null){
						// A non-numeric type attribute makes Integer.parseInt throw
						// NumberFormatException out of this method.
						valueVerifier.setType(Integer.parseInt(attr));
					}
					String content = BaseUtils.getElementValue(elem);
					if(content != null){
						// The content is what writeXML produces: the expression and the message
						// joined by ,,.,,. A split that does not give exactly two parts leaves the
						// expression and message as the new verifier had them.
						String[] result = Utils.splitString(content, ",,.,,");
						if( result != null && result.length == 2 ){
							valueVerifier.setExpression(result[0]);
							valueVerifier.setMessage(result[1]);
						}
					}		
				} else if ("NameJavaScriptGroup".equals(tag) || "NameHyperlinkGroup".equals(tag)){
					NameJavaScriptGroup links = new NameJavaScriptGroup();
					links.readXML(elem);
					setLinks(links);
				} else if ("WriteSQLAttr".equals(tag) || "InsertAttr".equals(tag)){
					//兼容
					BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
					// Legacy SQL attribute elements become a built-in SQL submitter with the
					// default empty name.
					submiter.readOldXML(elem);
					addSubmiter(submiter);
				} else if ("FlowNode".equals(tag)){
					// A FlowNode's children are read into this same object, so their submitters
					// and verifiers are appended after those already read.
					readXML(elem);
				}
				
			}
		}
	}
	
	/**
	 * 读取旧版本(6.2rc)格式的XML。
	 * @param element
	 */
	public void readOld6_2rcXML(Element element){
		NodeList children = element.getChildNodes();
		for(int i = 0; i < children.getLength(); i ++){
			Node child = children.item(i);
			if(child instanceof Element){
				Element elem = (Element)child;
				String tag = elem.getNodeName();
				if("Submiter".equals(tag)){
					String className = null;
					String attr = BaseUtils.getAttrValue(elem, "class");
					if(attr != null){
						className = attr;
					}
					if(className == null) continue;
					
					Submiter submiter = null;
					// In this format the class attribute holds the type followed by an optional
					// name. 'BuiltInSQLSubmiter' alone gets the localized default name, while
					// 'BuiltInSQLSubmiterOrders' has the type text removed by replaceAll and is
					// named 'Orders'. The free SQL and class submitters follow the same rule.
					if(className.startsWith("BuiltInSQLSubmiter")){
						submiter = new BuiltInSQLSubmiter();
						if(className.equals("BuiltInSQLSubmiter")){
							addSubmiter(Inter.getLocText("RWA-BuildIn_SQL"), submiter);
						}else{
							addSubmiter(className.replaceAll("BuiltInSQLSubmiter", ""), submiter);
						}
					}else if(className.startsWith("FreeSQLSubmiter")){
						submiter = new FreeSQLSubmiter();
						if(className.equals("FreeSQLSubmiter")){
							addSubmiter(Inter.getLocText("RWA-Free_SQL"), submiter);
						}else{
							addSubmiter(className.replaceAll("FreeSQLSubmiter", ""), submiter);
						}
					}else if(className.startsWith("ClassSubmiter")){
						submiter = new ClassSubmiter();
						if(className.equals("ClassSubmiter")){
							addSubmiter(Inter.getLocText("RWA-Class"), submiter);
						}else{
							addSubmiter(className.replaceAll("ClassSubmiter", ""), submiter);
						}
					}else{
						try {
							// On a load or instantiation failure the error is logged and the
							// element is skipped, since submiter stays null.
							submiter = (Submiter)FRCoreContext.classForName(className).newInstance();
						} catch (Exception e){
							FRContext.getLogger().log(Level.SEVERE, "Load class with name: " + attr, e);
						}
						if(submiter != null){
							addSubmiter(submiter);
						}
					}
					// In the old format a reflectively loaded submiter is added with the default
					// empty name.
					if(submiter != null){
						// The submitter is already in the list, so reading its settings now still
						// fills the stored object.
						submiter.readXML(elem);
					}
				}else if("ValueVerifier".equals(tag)){
					ValueVerifier valueVerifier = new ValueVerifier();
					addValueVerifier(valueVerifier);
					String attr = BaseUtils.getAttrValue(elem, "type");
					if(attr != null){
						valueVerifier.setType(Integer.parseInt(attr));
					}
					String content = BaseUtils.getElementValue(elem);
					if(content != null){
						String[] result = Utils.splitString(content, ",,.,,");
						if( result != null && result.length == 2 ){
							valueVerifier.setExpression(result[0]);
							valueVerifier.setMessage(result[1]);
						}
					}
				}else if("NameJavaScriptGroup".equals(tag) || "NameHyperlinkGroup".equals(tag)){
					NameJavaScriptGroup links = new NameJavaScriptGroup();
					links.readXML(elem);
					setLinks(links);
				}else if("WriteSQLAttr".equals(tag) || "InsertAttr".equals(tag)){
					//兼容
					BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
					submiter.readOldXML(elem);
					addSubmiter(submiter);
				}else if("FlowNode".equals(tag)){
					// As in readXML, a FlowNode's children are appended to this same object.
					readXML(elem);
				}

			}
		}
	}
	
	/**
	 * 将此对象写入XML文件。
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer){
		writer.println("<ReportWriteAttr>");
		for(int i = 0, size = getSubmiterCount(); i < size; i ++){
			Submiter submiter = getSubmiter(i);
			String name = submiter.getClass().getName();
			String snName = getSubmiterNameList(i);
			// Only the name attribute is XML-encoded; the class attribute is the runtime class
			// name, which readXML matches by suffix or loads by reflection.
			writer.print("<Submiter class=\"" + name + "\"" + " name=\"" + BaseXMLUtils.xmlAttrEncode(snName.toString()));
			writer.println("\">");
			submiter.writeXML(writer);
			
			writer.println("</Submiter>");
		}
		for(int i = 0, size = getValueVerifierCount(); i < size; i ++){
			ValueVerifier valueVerifier = getValueVerifier(i);
			writer.print(
				  "<ValueVerifier type=\""
				+ valueVerifier.getType()
				+ "\">"
			);
			// Expression and message share one CDATA section joined by ,,.,,; for example,
			// expression A1>0 and message too small are written as A1>0,,.,,too small inside it.
			writer.print("<![CDATA[");
			writer.print(
				valueVerifier.getExpression() 
				+ ",,.,,"
				+ valueVerifier.getMessage()
			);
			writer.print("]]>");
			writer.println("</ValueVerifier>");
		}
		// With no link group nothing is written, so reading this output back sets no link group.
		if(links != null){
			links.writeXML(writer);
		}
		
		writer.println("</ReportWriteAttr>");
	}
	
	/**
	 * 克隆ReportWriteAttr对象。
	 * @return 对象
	 */
	public Object clone() throws CloneNotSupportedException{
		
		// super.clone copies field references, so the verifier list is replaced with a new list
		// holding a clone of each verifier. The submitter lists and the link group are the same
		// objects as in the original.
		ReportWriteAttr result = (ReportWriteAttr) super.clone();
		// the verifiers of an executed form are its own: their expressions and results change
		result.valueVerifierList = new ArrayList();
		for (int i = 0; i < valueVerifierList.size(); i++) {
			result.valueVerifierList.add(getValueVerifier(i).clone());
		}

		return result;
	}
}
