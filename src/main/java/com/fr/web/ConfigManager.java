/*
 * Keeps the report server's configuration and converts it to and from XML. readXML walks the
 * direct child elements of a parent element and dispatches on tag name, replacing only the
 * settings whose tags and attributes are present; writeXML prints a ReportServerParameter block
 * using tags that readXML recognizes. Some getters supply defaults when a value is unset. The
 * printer maps and web attributes are held as single mutable objects that reading fills and
 * writing reads.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;
import com.fr.report.ReportWebAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.util.Consts;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 报表平台的配置管理器。
 *
 */
public class ConfigManager extends XMLFileManager{

	private String runtimeHome;//运行时的Home
	private boolean useHistoryCPT;//是否使用历史版本的模板
	private String serverCharset = null;//服务器默认编码

	private String processorPath = null;//自定义处理器类文件
	private String errorHandlerPath = null;//自定义异常处理类文件
	
	/**
	 * 300000 ms; a SessionManager tag holding 1800000 is turned into this value.
	 */
	private long sessionTimeout = 5 * 60 * 1000;//Session过期的Timeout(毫秒)
	private int sessionCount = 30;//Session有效存在的最大数目
	/**
	 * readXML reads into this same object; writeXML sets its specified-toolbar flag before writing
	 * it.
	 */
	private ReportWebAttr reportWebAttr = new ReportWebAttr(); 
	/**
	 * Group key to a List of printer-name strings, filled by printerListMapReadXML.
	 */
	private ListMap printerGroupListMap = new ListMap();
	/**
	 * Alias to original printer-name string, filled by printerAliasReadXML.
	 */
	private ListMap printerAliasListMap = new ListMap();
	private Parameter[] globalParameters = new Parameter[0];
	/**
	 * Style name to Style; putStyle removes instead of storing null, so values read back are
	 * Styles or absent.
	 */
	private Map styleMap = new ListMap();
	private boolean popupFlashPrintSetting = false;

	public String getRuntimeHome() {
		// Falls back to Consts.getEnvHome() on every call without storing it, so setting null
		// restores the fallback.
		if(runtimeHome == null) return Consts.getEnvHome();
			return runtimeHome;
	}

	public void setRuntimeHome(String runtimeHome) {
		this.runtimeHome = runtimeHome;
	}

	/**
	 * 未设置时按当前语言环境取默认编码
	 * @return String
	 */
	public String getServerCharset() {
		// Caches the locale default on first read, so later locale changes only take effect after
		// setServerCharset(null).
		if(serverCharset == null)
			serverCharset = getDefaultBrowserCharset();
		return serverCharset;
	}

	/**
	 * @param charset String
	 */
	public void setServerCharset(String charset) {
		serverCharset = charset;
	}

	private String getDefaultBrowserCharset()
        {
                // Exact Locale equality: zh_CN gives GBK, zh_TW BIG5, ja EUC_JP, ko EUC_KR;
                // anything else, including ja_JP with a country or a null locale, gives UTF-8.
                if(Locale.SIMPLIFIED_CHINESE.equals(FRContext.getLocale()))
                        return "GBK";
                if(Locale.TRADITIONAL_CHINESE.equals(FRContext.getLocale()))
                        return "BIG5";
                if(Locale.JAPANESE.equals(FRContext.getLocale()))
                        return "EUC_JP";
                if(Locale.KOREAN.equals(FRContext.getLocale()))
                        return "EUC_KR";
                return "UTF-8";
        }

	/**
	 * 读取自定义Processor类路径
	 * @return 类路径
	 */	
	public String getProcessorPath(){
		return processorPath;
	}

    /**
     * 设置自定义Processor类路径
     * @param processorPath 类路径
     */
    public void setProcessorPath(String processorPath){
        this.processorPath = processorPath;
    }

    /**
     * 获得自定义异常处理类路径
     * @return 类路径
     */
    public String getErrorHandlerPath(){
        return errorHandlerPath;
    }
    
    /**
     * 设置异常处理类路径
     * @param errorPath 异常处理类路径
     */
    public void setErrorHandlerPath(String errorPath){
        this.errorHandlerPath = errorPath;
    }

	/**
	 * @return long
	 */
	public long getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * @param timeout long
	 */
	public void setSessionTimeout(long timeout) {
		// Stored as given with no range check, and written back verbatim in the SM tag.
		sessionTimeout = timeout;
	}

	/**
	 * @return int
	 */
	public int getSessionCount() {
		return sessionCount;
	}

	/**
	 * 负数按0处理
	 * @param count int
	 */
	public void setSessionCount(int count) {
		sessionCount = Math.max(count , 0);
	}

    /**
     * 获取是否弹出Flash打印对话框
     * @return 是否弹出
     */    
    public boolean isPopupFlashPrintSetting(){
    	return this.popupFlashPrintSetting;
    }

    /**
     * 设置是否弹出Flash打印对话框
     * @param pops 是否弹出
     */    

    public void setPopupFlashPrintSetting(boolean pops){
    	this.popupFlashPrintSetting = pops;
    }
 
    /**
     * 是否存在格式
     * @return 是否存在
     */

    public boolean hasStyle(){
    	return !styleMap.isEmpty();
    }

    /**
     * 返回所有格式的名称迭代器 
     * @return 名称的迭代器
     */    

    public Iterator getStyleNameIterator(){
		return styleMap.keySet().iterator();
	}

    /**
     * 获取样式
     * @param name 样式的名称
     * @return 样式
     */
    
    public Style getStyle(String name){
    	// Unknown names give null.
    	return (Style)styleMap.get(name);
    }

    /**
     * 记录样式
     * @param name 样式的名称
     * @param style 样式
     */    

    public void putStyle(String name, Style style){
    	// Passing null deletes the name, the same as removeStyle.
    	if(style == null){
    		styleMap.remove(name);
    	}else{
    		styleMap.put(name,style);
    	}
    }

    /**
     * 删除样式
     * @param name 样式
     */    
    
    public void removeStyle(String name){
    	styleMap.remove(name);
    }

	/**
     * 清除所有格式
	 */
    public void clearAllStyle(){
		styleMap.clear();
	}
     
    /**
     * 读取配置
     */
	public void readXML(org.w3c.dom.Element parentElement){
		// Unknown tags and absent attributes leave current values in place; malformed numbers
		// throw NumberFormatException out of this loop, leaving later children unread.
		NodeList children = parentElement.getChildNodes();
		for(int i = 0; i < children.getLength(); i ++) {
		    Node node = children.item(i);
		    if(node instanceof Element) {
        		Element element = (Element)node;
        		String sb = element.getNodeName();
        		// Write is the tag writeXML emits for the encoding and the two class paths.
        		if("Write".equals(sb)){
					sb = BaseUtils.getAttrValue(element, "serverCharacterEncoding");
        			if(sb != null) setServerCharset(sb);
					sb = BaseUtils.getAttrValue(element, "processorPath");
        			if(sb != null) setProcessorPath(sb);
					sb = BaseUtils.getAttrValue(element, "errorHandlerPath");
        			if(sb != null) setErrorHandlerPath(sb);
        		}else if("SM".equals(sb)){
        			// SM carries session timeout and concurrency; the count goes through
        			// setSessionCount, so negatives become 0.
        			sb = BaseUtils.getAttrValue(element, "sessionTimeout");
        			if(sb != null) setSessionTimeout(Long.parseLong(sb));
        			sb = BaseUtils.getAttrValue(element, "concurrency");
        			if(sb != null) setSessionCount(Integer.parseInt(sb));
        		} else if (sb.equals("PrinterAlias")){
					printerAliasReadXML(printerAliasListMap, element);
			    } else if (sb.equals("PrinterGroups")){
					printerListMapReadXML(printerGroupListMap, element);
				}else if ("Parameters".equals(sb) || "Global_Parameters".equals(sb)){
					globalParameters = ReportXMLUtils.readParameters(element);
				}else if (sb.equals("ReportWebAttr")){
					reportWebAttr.readXML(element);
				} else if(sb.equals("Styles")){
					readStylesXML(element);
				} else if(sb.equals("FlashPrint")){
					sb = BaseUtils.getAttrValue(element, "popupFlashPrintSetting");
        			// Boolean.valueOf is true only for "true" ignoring case; any other text sets
        			// false.
        			if(sb != null) setPopupFlashPrintSetting(Boolean.valueOf(sb).booleanValue());
				} else if(sb.equals("BasicManager")){
					// Sets only the encoding; if both this and Write appear, the later one in
					// document order wins.
					sb = BaseUtils.getAttrValue(element, "serverCharacterEncoding");
        			if(sb != null) setServerCharset(sb);
				} else if(sb.equals("SessionManager")){
					sb = BaseUtils.getAttrValue(element, "sessionTimeout");
        			if(sb != null){
						// Parsed as an int and assigned directly, bypassing setSessionTimeout.
						sessionTimeout = Integer.parseInt(sb);
						//旧的30分钟缺省值改为5分钟
        				if(sessionTimeout == 30 * 60 * 1000)
							sessionTimeout = 5 *60 * 1000;
					}
				}
        	}
		}
	}

		/**
		 * Clears the map, then stores each keyed Group as key to the text of its Printer children;
		 * Groups lacking a key are skipped and a keyed Group with no printers maps to an empty
		 * list.
		 */
		private void printerListMapReadXML(ListMap listMap, Element element){
			listMap.clear();
			NodeList children = element.getChildNodes();			

			for (int i = 0; i < children.getLength(); i ++){
			    Node node = children.item(i);
			    if(node instanceof Element) {
					Element elm = (Element)node;
					if (elm.getNodeName().equals("Group")){
						String sb = BaseUtils.getAttrValue(elm, "key");
						if(sb != null){
							Object key = sb;
							List values = new ArrayList();
							NodeList cd = elm.getChildNodes();
							int printerCount = cd.getLength();		    
							for(int j = 0; j < printerCount; j ++) {
								Node printer = cd.item(j);
								if(printer instanceof Element) {
									Element printerElement = (Element)printer;
									if (printerElement.getNodeName().equals("Printer")){
									
										// Printers whose text comes back null are left out of the
										// list.
										sb = BaseUtils.getElementValue(printerElement);
										if(sb != null){
											values.add(sb);
										}	
									}
								}
							}
							listMap.put(key, values);
						}
					}
				}
			}
		}
    
		/**
		 * Clears the map, then keeps only Printer elements carrying both alias and orgName,
		 * mapping alias to orgName.
		 */
		private void printerAliasReadXML(ListMap listMap, Element element){
			listMap.clear();
			NodeList children = element.getChildNodes();
                      
			for (int i = 0; i < children.getLength(); i ++){
			    Node node = children.item(i);
			    if(node instanceof Element) {
					Element elm = (Element)node;
					if (elm.getNodeName().equals("Printer")){
						String alias = null;
						String printerName = null;
						String sb = BaseUtils.getAttrValue(elm, "alias");
						if(sb != null){
							alias = sb;
						}	
						sb = BaseUtils.getAttrValue(elm, "orgName");
						if(sb != null){
							printerName = sb;
						}	
						if(alias != null && printerName != null){
							listMap.put(alias, printerName);
						}
					}
				}
			}
		}
   
	/**
	 * 读取风格
	 */     
	private void readStylesXML(Element element){
		// Replaces all styles; an SAttr without a name uses the empty string, and each Style child
		// is put under the same name, so with several the last is kept.
		styleMap.clear();
		NodeList children = element.getChildNodes();
		for(int j = 0; j < children.getLength(); j ++) {
		    Node node = children.item(j);
		    if(node instanceof Element) {
				Element ce = (Element)node;
				if ("SAttr".equals(ce.getNodeName())){
					String name = "";
					String s = BaseUtils.getAttrValue(ce, "name");
        			if(s != null) name = s;
					NodeList cd = ce.getChildNodes();
					for(int k = 0; k < cd.getLength(); k ++) {
						Node sty = cd.item(k);
						if(sty instanceof Element) {
							Element styleElement = (Element)sty;
							if ("Style".equals(styleElement.getNodeName())){
								// A null result from readFullStyle removes the name through
								// putStyle.
								putStyle(name, ReportXMLUtils.readFullStyle(styleElement));
							}
						}
					}
				}
			}
		}
	}
     
    /**
     * Section order is Write, SM, ReportWebAttr, optional PrinterGroups and PrinterAlias,
     * parameters, Styles, FlashPrint. getServerCharset may fill in the locale default here, so the
     * output always names an encoding.
     */
    public void writeXML(PrintWriter writer) {
		writer.println("<ReportServerParameter>");
		writer.print("<Write serverCharacterEncoding=\"" + getServerCharset() + "\"");
		// The processor path is written only when non-empty and the error-handler path only when
		// non-blank after trim, so an empty path is simply absent from the output.
		if(getProcessorPath() != null && getProcessorPath().length() > 0)
			writer.print(" processorPath=\"" + getProcessorPath() + "\"");
		if(getErrorHandlerPath() != null && getErrorHandlerPath().trim().length() > 0)
			writer.print(" errorHandlerPath=\"" + getErrorHandlerPath() + "\"");
		writer.println(" />");
		writer.print("<SM sessionTimeout=\"");
		writer.print(sessionTimeout);
		writer.print("\"");
		writer.print(" concurrency=\"");
		writer.print(this.sessionCount);
		writer.print("\" />");
		writer.println("<ReportWebAttr>");
		// This change to the held object persists after the call.
		reportWebAttr.setSpecifiedToolbar(true);
		reportWebAttr.writeXML(writer);
		writer.println("</ReportWebAttr>");
		
		// Printer groups and aliases are written only when their maps have entries; each group
		// value is cast to List and each printer name wrapped in CDATA.
		Iterator i = printerGroupListMap.entrySet().iterator();
        if(i.hasNext()){
            writer.println("<PrinterGroups>");
			while(i.hasNext()){
                Map.Entry item = (Map.Entry)i.next();
                Object key = item.getKey();
                writer.println("<Group key=\"" + BaseXMLUtils.xmlAttrEncode(String.valueOf(key)) + "\">");
                List value = (List)item.getValue();
                int m = value.size();
                for(int j = 0; j < m; j++){
                    writer.println("<Printer><![CDATA["+ value.get(j).toString() + "]]></Printer>");
                }
                writer.println("</Group>");
			}
			writer.println("</PrinterGroups>");
        }
		
		Iterator iter = printerAliasListMap.entrySet().iterator();
        if(iter.hasNext()){
            writer.println("<PrinterAlias>");
			while(iter.hasNext()){
                Map.Entry item = (Map.Entry)iter.next();
    			// Keys and values go through String.valueOf and XML attribute encoding, matching
    			// the alias and orgName attributes that printerAliasReadXML reads.
    			writer.print("<Printer alias=\"" + BaseXMLUtils.xmlAttrEncode(String.valueOf(item.getKey())) + "\"");
				writer.print(" orgName=\"" + BaseXMLUtils.xmlAttrEncode(String.valueOf(item.getValue())) + "\"/>");
			}
			writer.println("</PrinterAlias>");
        }

		// readXML accepts both Parameters and Global_Parameters tags for this section.
		ReportXMLUtils.writeParameters(writer, globalParameters);

		// Styles is written even when empty; reading it back clears styleMap.
		writer.println("<Styles>");
		Iterator i_sn = getStyleNameIterator();
		while(i_sn.hasNext()){
			String styleName = (String)i_sn.next();
			Style style = getStyle(styleName);
			if(style != null){
				writer.println("<SAttr name=\"" + BaseXMLUtils.xmlAttrEncode(styleName) + "\">");
				ReportXMLUtils.writeStyle(writer, style);
				writer.println("</SAttr>");
			}
		}
		writer.println("</Styles>");
		// Written as true or false, which readXML parses back with Boolean.valueOf.
		writer.println("<FlashPrint popupFlashPrintSetting=\"" + isPopupFlashPrintSetting() + "\" />");

		writer.println("</ReportServerParameter>");
	}


    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    /**
     * Returns the printerGroupList.
     * @return ListMap
     */
    public ListMap getPrinterGroupListMap() {
        // Returns the held map itself, so edits through it reach the next writeXML.
        return printerGroupListMap;
    }

    /**
     * Sets the printerGroupList.
     * @param printerGroupList The printerGroupList to set
     */
    public void setPrinterGroupListMap(ListMap printerGroupList) {
        this.printerGroupListMap = printerGroupList;
    }
	
    /**
     * Returns the printerAliasList.
     * @return ListMap
     */
    public ListMap getPrinterAliasListMap() {
        // Also the held map; readXML clears and refills this same object.
        return printerAliasListMap;
    }

    /**
     * Sets the printerAliasList.
     * @param printerAliasList The printerAliasList to set
     */
    public void setPrinterAliasListMap(ListMap printerAliasList){
		this.printerAliasListMap = printerAliasList;
    }

    /**
     * Returns the global_Parameters.
     * @return Parameter[]
     */
    public Parameter[] getGlobal_Parameters() {
        return globalParameters;
    }

    /**
     * Sets the global_Parameters.
     * @param global_Parameters The global_Parameters to set
     */
    public void setGlobal_Parameters(Parameter[] global_Parameters) {
        this.globalParameters = global_Parameters;
    }

	/**
	 * @return boolean
	 */
	public boolean isUseHistoryCPT() {
		// Not handled by readXML or writeXML, so it is kept only in memory.
		return useHistoryCPT;
	}

	/**
	 * @param b boolean
	 */
	public void setUseHistoryCPT(boolean b) {
		useHistoryCPT = b;
	}

}
