/*
 * Holds the settings that shape how a report is shown on the web: page title, mail server account,
 * server printers and groups, toolbar layout with per-button visibility and icons, page
 * background, and extra CSS and JS files. readXML walks the children of one element and hands each
 * known child to readPrinter, readToolbar, readCSSImportList or readJSImportList. writeXML emits
 * those same element and attribute names, so its output can be read back. Each icon is an Object
 * that is either a resource path String or a ToolbarIconNameImage, and readIconObejct,
 * writeIconObejct and createIconImage all branch on that type. Reading only sets what the XML
 * contains and appends to the printers and import lists, so reading into an object that already
 * holds them adds to them rather than replacing them.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ObjectXML;
import com.fr.report.core.ToolbarIconNameImage;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportWebAttr implements Cloneable, Serializable{	
	/**
	 * A null title makes writeXML omit the Title element. readXML leaves it unchanged when the
	 * stored text is empty or the literal "null".
	 */
	private String title = null;
	private String mailHost = null; 
	private String user = null; 
	/**
	 * Kept unencoded in memory. writeXML passes it through ReportXMLUtils.passwordString and
	 * readXML reverses that with unPasswordString, so both sides must change together.
	 */
	private String password = null;
	private String fromEmailAddress = null;
	/**
	 * Both arrays stay null until a setter runs or a Printer or Group element is read. readPrinter
	 * grows them one entry per child, and writeXML treats null as empty, writing a ServerPrinter
	 * element with no children.
	 */
	private String printers[];
	private String printerGroups[];
	
	/**
	 * Gates the whole ToolbarManager element in writeXML. While false, none of the toolbar flags,
	 * position or icons are saved, so a reload gets the defaults back.
	 */
	private boolean specifiedToolbar = false;	
	/**
	 * Written as the showToolbar attribute, but only when specifiedToolbar is true.
	 */
	private boolean showToolBar = true;
	
	//图标位置
	private int toolbarPosition = 1;
	
	// 图标
	private Object firstIconObject = "/com/fr/web/images/first.png";
	/**
	 * Each icon field, like the first-page one above, starts as a resource path String and may
	 * become a ToolbarIconNameImage after reading XML or calling a setter. The same default
	 * strings are repeated in readToolbar as fallbacks and in getToolbarIconImage as match keys,
	 * so changing a default means changing all three places.
	 */
	private Object previousIconObject = "/com/fr/web/images/previous.png";
	private Object nextIconObject = "/com/fr/web/images/next.png";
	private Object lastIconObject = "/com/fr/web/images/last.png";
	private Object pageSetupIconObject = "/com/fr/web/images/pageSetup.png";
	private Object flashPrintIconObject = "/com/fr/web/images/flashPrint.png";
	private Object pdfPrintIconObject = "/com/fr/web/images/pdfPrint.png";
	private Object pdfIconObject = "/com/fr/web/images/pdf.png";
	private Object excelIconObject = "/com/fr/web/images/excel.png";
	private Object serverPrintIconObject = "/com/fr/web/images/serverPrint.png";
	private Object exportIconObject = "/com/fr/web/images/export.png";
	private Object emailIconObject = "/com/fr/web/images/email.png";	
	
	//是否显示图标和文字,默认显示
	private boolean isIconVisible = true;
	/**
	 * Saved as the isIconVisible and isTextVisible attributes of ToolbarManager.
	 */
	private boolean isTextVisible = true;
	
	//是否显示
	private boolean showPageSetup = true;
	/**
	 * These flags map to ToolbarManager attributes, and two names differ: showPrintClientFlash is
	 * stored as isShowFlashPrint and showPrintClientPDF as isShowPDFPrint.
	 */
	private boolean showPrintClientFlash = true;
	private boolean showPrintClientPDF = false;
	private boolean showPDF = false;
	private boolean showExcel = false;
	private boolean showPrint = true;
	private boolean showExport = true;
	private boolean showEmail = true;
	
	//web页面背景
	private Background background = ColorBackground.getInstance(Color.white);
	
	//js文件导入
	private List jsImportList = new ArrayList();
	
	//css文件导入
	private List cssImportList = new ArrayList();
    
	/**
	 * 
	 * 构造函数
	 * 
	 */
	public ReportWebAttr() {
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getMailHost() {
		return this.mailHost;
	}
	
	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}
	
	public String getUser() {
		return this.user;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getFromEmailAddress() {
		return this.fromEmailAddress;
	}
	
	public void setFromEmailAddress(String fromEmailAddress) {
		this.fromEmailAddress = fromEmailAddress;
	}
	
	public String[] getPrinters() {
		return this.printers;
	}
	
	/**
	 * Stores the caller's array as given. readPrinter later replaces it with a new, longer array
	 * rather than editing it in place.
	 */
	public void setPrinters(String printers[]) {
		this.printers = printers;
	}
	
	public String[] getPrinterGroups() {
		return this.printerGroups;
	}
	
	public void setPrinterGroups(String printerGroups[]) {
		this.printerGroups = printerGroups;
	}
	
	public boolean isSpecifiedToolbar() {
		return specifiedToolbar;
	}
	
	public void setSpecifiedToolbar(boolean specifiedToolbar) {
		this.specifiedToolbar = specifiedToolbar;
	}

	public int getToolbarPosition() {
		return toolbarPosition;
	}
	
	public void setToolbarPosition(int toolbarPosition) {
		this.toolbarPosition = toolbarPosition;
	}
	
	public Object getFirstIconObject() {
		return firstIconObject;
	}
	
	public void setFirstIconObject(Object firstIconObject) {
		this.firstIconObject = firstIconObject;
	}

	public Object getPreviousIconObject() {
		return previousIconObject;
	}
	
	public void setPreviousIconObject(Object previousIconObject) {
		this.previousIconObject = previousIconObject;
	}

	public Object getNextIconObject() {
		return nextIconObject;
	}
	
	public void setNextIconObject(Object nextIconObject) {
		this.nextIconObject = nextIconObject;
	}

	public Object getLastIconObject() {
		return lastIconObject;
	}
	
	public void setLastIconObject(Object lastIconObject) {
		this.lastIconObject = lastIconObject;
	}

	public Object getPageSetupIconObject() {
		return pageSetupIconObject;
	}
	
	public void setPageSetupIconObject(Object pageSetupIconObject) {
		this.pageSetupIconObject = pageSetupIconObject;
	}

	public Object getFlashPrintIconObject() {
		return flashPrintIconObject;
	}
	
	public void setFlashPrintIconObject(Object flashPrintIconObject) {
		this.flashPrintIconObject = flashPrintIconObject;
	}
	
	public Object getPdfPrintIconObject() {
		return pdfPrintIconObject;
	}
	
	public void setPdfPrintIconObject(Object pdfPrintIconObject) {
		this.pdfPrintIconObject = pdfPrintIconObject;
	}
	
	public Object getPdfIconObject() {
		return pdfIconObject;
	}
	
	public void setPdfIconObject(Object pdfIconObject) {
		this.pdfIconObject = pdfIconObject;
	}
	
	public Object getExcelIconObject() {
		return excelIconObject;
	}
	
	public void setExcelIconObject(Object excelIconObject) {
		this.excelIconObject = excelIconObject;
	}

	public Object getServerPrintIconObject() {
		return serverPrintIconObject;
	}
	
	public void setServerPrintIconObject(Object serverPrintIconObject) {
		this.serverPrintIconObject = serverPrintIconObject;
	}
	
	public Object getExportIconObject() {
		return exportIconObject;
	}
	
	public void setExportIconObject(Object exportIconObject) {
		this.exportIconObject = exportIconObject;
	}
	
	public Object getEmailIconObject() {
		return emailIconObject;
	}
	
	public void setEmailIconObject(Object emailIconObject) {
		this.emailIconObject = emailIconObject;
	}
	
	public boolean isIconVisible() {
		return isIconVisible;
	}
	
	public void setIconVisible(boolean isIconVisible) {
		this.isIconVisible = isIconVisible;
	}
	
	public boolean isTextVisible() {
		return isTextVisible;
	}
	
	public void setTextVisible(boolean isTextVisible) {
		this.isTextVisible = isTextVisible;
	}
	
	public boolean isShowPageSetup() {
		return showPageSetup;
	}
	
	public void setShowPageSetup(boolean showPageSetup) {
		this.showPageSetup = showPageSetup;
	}
	
	public boolean isShowPrintClientFlash() {
		return showPrintClientFlash;
	}

	public void setShowPrintClientFlash(boolean showPrintClientFlash) {
		this.showPrintClientFlash = showPrintClientFlash;
	}
	
	public boolean isShowPrintClientPDF() {
		return showPrintClientPDF;
	}

	public void setShowPrintClientPDF(boolean showPrintClientPDF) {
		this.showPrintClientPDF = showPrintClientPDF;
	}
	

	public boolean isShowPDF() {
		return showPDF;
	}

	public void setShowPDF(boolean showPDF) {
		this.showPDF = showPDF;
	}

	public boolean isShowExcel() {
		return showExcel;
	}

	public void setShowExcel(boolean showExcel) {
		this.showExcel = showExcel;
	}

	public boolean isShowPrint() {
		return showPrint;
	}

	public void setShowPrint(boolean showPrint) {
		this.showPrint = showPrint;
	}

	public boolean isShowExport() {
		return showExport;
	}

	public void setShowExport(boolean showExport) {
		this.showExport = showExport;
	}

	public boolean isShowEmail() {
		return showEmail;
	}

	public void setShowEmail(boolean showEmail) {
		this.showEmail = showEmail;
	}
	
	public int getJSListSize(){
		return this.jsImportList.size();
	}
	
	public int getCssListSize(){
		return this.cssImportList.size();
	}

	/**
	 * Clearing the lists before readXML is what keeps a reload from appending to existing imports.
	 */
	public void clearJSImportList(){
		this.jsImportList.clear();
	}

	public void clearCCSImportList(){
		this.cssImportList.clear();
	}

	/**
	 * The lists hold only Strings added here or by readXML, so the cast holds. An index outside 0
	 * to size minus one makes get throw IndexOutOfBoundsException.
	 */
	public String getJsImport(int idx){
		return (String)this.jsImportList.get(idx);
	}

	public String getCssImport(int idx){
		return (String)this.cssImportList.get(idx);
	}

	public void addJsImport(String value){
		this.jsImportList.add(value);
	}
	
	public void addCssImport(String value){
		this.cssImportList.add(value);
	}

	/**
	 * 读取XML数据。
	 * 
	 * @param element XML节点
	 */
	public void readXML(Element element) {
		// Visits only direct element children and ignores unknown names. Any setting whose element
		// is missing keeps its current value, including the white default background.
		NodeList children = element.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element el = (Element)node;
				String sName = el.getNodeName();
				if (sName.equals("Title")) {
					String title = BaseUtils.getElementValue(el);
					
					// The literal text "null" is rejected along with an empty string, so a title
					// stored that way reads back as unset.
					if (title != null && !title.equals("null") && title.length() > 0) {
						setTitle(title);
					}						
				} else if (sName.equals("ServerPrinter")) {
					readPrinter(el);
				} else if (sName.equals("EmailManager")) {
					String value;
					value = BaseUtils.getAttrValue(el, "mailHost");
					
					// Each mail attribute is applied only when present; an absent one leaves the
					// current value.
					if (value != null) {
						setMailHost(value);
					}
					
					value = BaseUtils.getAttrValue(el, "fromEmailAddress");
					
					if (value != null) {
						setFromEmailAddress(value);
					}
					
					value = BaseUtils.getAttrValue(el, "password");
										
					if (value != null) {
						// The stored attribute goes through unPasswordString, the inverse of the
						// passwordString call in writeXML.
						setPassword(ReportXMLUtils.unPasswordString(value));
					}	
					
					value = BaseUtils.getAttrValue(el, "user");
					
					if (value != null) {
						setUser(value);
					}	
				} else if (sName.equals("ToolbarManager")) {					
					readToolbar(el);
				} else if(sName.equals("Background")){
					// The background returned by readBackground replaces the current one outright.
					this.setBackground(BaseXMLUtils.readBackground(el));					
				} else if("CSSImportList".equals(sName)){
					readCSSImportList(el);
				} else if("JSImportList".equals(sName)){
					readJSImportList(el);
				} 
				
			}
		}
	}
	/**
	 * Appends the text of each CSSImport child in document order, after whatever the list already
	 * holds. Other child names and elements whose value comes back null are skipped.
	 */
	private void readCSSImportList(Element xmlTool) {
        
        NodeList children = xmlTool.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if(node instanceof Element){
                Element el = (Element)node;
                String sName = el.getNodeName();
                if("CSSImport".equals(sName)){
                    Background background = null;
                    String f;
                    if((f = BaseUtils.getElementValue(el)) != null){
                        cssImportList.add(f);
                    }
                }             
            }            
        }  
    }
	/**
	 * Works like readCSSImportList, but takes JSImport children and feeds jsImportList.
	 */
	private void readJSImportList(Element xmlTool) {
        
        NodeList children = xmlTool.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if(node instanceof Element){
                Element el = (Element)node;
                String sName = el.getNodeName();
                if("JSImport".equals(sName)){
                    Background background = null;
                    String f;
                    if((f = BaseUtils.getElementValue(el)) != null){
                        jsImportList.add(f);
                    }
                }             
            }            
        }  
    }
	
	/**
	 * Printer and Group children are checked independently against both names. Their document
	 * order is kept in the resulting arrays.
	 */
	private void readPrinter(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element el = (Element)node;
				String sName = el.getNodeName();
				String value;
								
				if (sName.equals("Printer") && (value = BaseUtils.getElementValue(el)) != null) {
					// Copies the current array into a list, appends the new name and builds a
					// fresh array. For example, printers {"A"} plus a Printer element "B" yields
					// {"A", "B"}; a null array counts as empty.
					List printerList = new ArrayList();
					
					String sor_printers[] = getPrinters();
					
					for (int i1 = 0; sor_printers != null && i1 < sor_printers.length; i1++) {
						printerList.add(sor_printers[i1]);
					}
					
					printerList.add(value);
					String newPrinters[] = new String[printerList.size()];
					
					for (int i2 = 0; i2 < newPrinters.length; i2++) {
						newPrinters[i2] = printerList.get(i2).toString();
					}
					
					setPrinters(newPrinters);
				}
				
				// The same append step, applied to the printer groups.
				if (sName.equals("Group") && (value = BaseUtils.getElementValue(el)) != null) {
					List printerList = new ArrayList();
					
					String sor_printers[] = getPrinterGroups();
					
					for (int i1 = 0; sor_printers != null && i1 < sor_printers.length; i1++) {
						printerList.add(sor_printers[i1]);
					}
					
					printerList.add(value);
					String newPrinters[] = new String[printerList.size()];
					
					for (int i2 = 0; i2 < newPrinters.length; i2++) {
						newPrinters[i2] = printerList.get(i2).toString();
					}
					
					setPrinterGroups(newPrinters);
				}
			}
		}
	}
	
	
	/**
	 * Boolean attributes go through Boolean.valueOf, so any text other than "true" (in any letter
	 * case) turns the flag off. A missing attribute leaves the flag untouched.
	 */
	private void readToolbar(Element xmlTool) {
		String showToolbarStr;
		if ((showToolbarStr = BaseUtils.getAttrValue(xmlTool, "showToolbar")) != null) {
			this.setShowToolBar(Boolean.valueOf(showToolbarStr).booleanValue());
		}	
		
		String specifiedToolbarStr;
		if ((specifiedToolbarStr = BaseUtils.getAttrValue(xmlTool, "specifiedToolbar")) != null) {
			this.setSpecifiedToolbar(Boolean.valueOf(specifiedToolbarStr).booleanValue());			
		}
		
		String toolbarPosStr = BaseUtils.getAttrValue(xmlTool, "toolbarPosition");
		
		if (toolbarPosStr != null) {
			// Integer.parseInt throws NumberFormatException on non-numeric text, which ends the
			// whole readXML call.
			setToolbarPosition(Integer.parseInt(toolbarPosStr));
		}
		
		String isIconVisibleStr = BaseUtils.getAttrValue(xmlTool, "isIconVisible");
			
		if (isIconVisibleStr != null) {
			this.setIconVisible(Boolean.valueOf(isIconVisibleStr).booleanValue());	
		}
		
		String isTextVisibleStr = BaseUtils.getAttrValue(xmlTool, "isTextVisible");
			
		if (isTextVisibleStr != null) {
			this.setTextVisible(Boolean.valueOf(isTextVisibleStr).booleanValue());	
		}
		
		String isPageSetupStr = BaseUtils.getAttrValue(xmlTool, "isShowPageSetup");
		
		if (isPageSetupStr != null) {
			this.setShowPageSetup(Boolean.valueOf(isPageSetupStr).booleanValue());
		}
		
		String isShowFlashPrintStr = BaseUtils.getAttrValue(xmlTool, "isShowFlashPrint");
		
		if (isShowFlashPrintStr != null) {
			this.setShowPrintClientFlash(Boolean.valueOf(isShowFlashPrintStr).booleanValue());
		}
		
		String isShowPDFPrintStr = BaseUtils.getAttrValue(xmlTool, "isShowPDFPrint");
		
		if (isShowPDFPrintStr != null) {
			this.setShowPrintClientPDF(Boolean.valueOf(isShowPDFPrintStr).booleanValue());	
		}
		
		String isShowPDFStr = BaseUtils.getAttrValue(xmlTool, "isShowPDF");
		
		if (isShowPDFStr != null) {
			this.setShowPDF(Boolean.valueOf(isShowPDFStr).booleanValue());	
		}

		String isShowExcelStr = BaseUtils.getAttrValue(xmlTool, "isShowExcel");
		
		if (isShowExcelStr != null) {
			this.setShowExcel(Boolean.valueOf(isShowExcelStr).booleanValue());	
		}

		String isShowPrintStr = BaseUtils.getAttrValue(xmlTool, "isShowPrint");
		
		if (isShowPrintStr != null) {
			this.setShowPrint(Boolean.valueOf(isShowPrintStr).booleanValue());	
		}
		
		String isShowExportStr = BaseUtils.getAttrValue(xmlTool, "isShowExport");
		
		if (isShowExportStr != null) {
			this.setShowExport(Boolean.valueOf(isShowExportStr).booleanValue());	
		}
		
		String isShowEmailStr = BaseUtils.getAttrValue(xmlTool, "isShowEmail");
		
		if (isShowEmailStr != null) {
			this.setShowEmail(Boolean.valueOf(isShowEmailStr).booleanValue());	
		}
		
		NodeList children = xmlTool.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);

			if (node instanceof Element) {
				Element el = (Element)node;
				String sName = el.getNodeName();
				
				// Icon children are matched by element name, so their order in the XML does not
				// matter. Each falls back to its built-in default path when the element holds
				// neither a path nor an Image.
				if (sName.equals("firstIconObject")) {
					this.setFirstIconObject(readIconObejct(el, "/com/fr/web/images/first.png"));
				} else if (sName.equals("previousIconObject")) {
					this.setPreviousIconObject(readIconObejct(el, "/com/fr/web/images/previous.png"));
				} else if (sName.equals("nextIconObject")) {
					this.setNextIconObject(readIconObejct(el, "/com/fr/web/images/next.png"));
				} else if (sName.equals("lastIconObject")) {
					this.setLastIconObject(readIconObejct(el, "/com/fr/web/images/last.png"));
				} else if (sName.equals("pageSetupIconObject")) {
					this.setPageSetupIconObject(readIconObejct(el, "/com/fr/web/images/pageSetup.png"));
				} else if (sName.equals("flashPrintIconObject")) {
					this.setFlashPrintIconObject(readIconObejct(el, "/com/fr/web/images/flashPrint.png"));
				} else if (sName.equals("pdfPrintIconObject")) {
					this.setPdfPrintIconObject(readIconObejct(el, "/com/fr/web/images/pdfPrint.png"));
				} else if (sName.equals("pdfIconObject")) {
					this.setPdfIconObject(readIconObejct(el, "/com/fr/web/images/pdf.png"));
				} else if (sName.equals("excelIconObject")) {
					this.setExcelIconObject(readIconObejct(el, "/com/fr/web/images/excel.png"));
				} else if (sName.equals("printIconObject")) {
					this.setServerPrintIconObject(readIconObejct(el, "/com/fr/web/images/serverPrint.png"));
				} else if (sName.equals("exportIconObject")) {
					this.setExportIconObject(readIconObejct(el, "/com/fr/web/images/export.png"));
				} else if (sName.equals("emailIconObject")) {
					this.setEmailIconObject(readIconObejct(el, "/com/fr/web/images/email.png"));
				}			
			}
		}
	}
			
	/**
	 * 
	 * 实现XML文件的写入。
	 * 
	 */
	public void writeXML(PrintWriter writer) {
		//页面标题
		if (this.getTitle() != null) {
			// Writes the mail settings and the ServerPrinter block on every call. The title is
			// written only when non-null, the toolbar only when specifiedToolbar is set, the
			// background only when it is not the default white, and each import list only when
			// non-empty. readXML accepts each of these elements, and omitted parts come back as
			// defaults on a fresh reload. Title text goes into CDATA unchanged.
			writer.println("<Title>");
			writer.println("<![CDATA[" + this.getTitle() + "]]>");
			writer.println("</Title>");
		}
		
		//email服务器设置
		writer.println("<EmailManager mailHost=\""
					+ BaseXMLUtils.xmlAttrEncode(this.getMailHost()) + "\"" + " password=\""
					+ BaseXMLUtils.xmlAttrEncode(ReportXMLUtils.passwordString(this.getPassword())) 
					+ "\"" + " user=\""
					+ BaseXMLUtils.xmlAttrEncode(this.getUser()) + "\"" + " fromEmailAddress=\"" 
					+ BaseXMLUtils.xmlAttrEncode(this.getFromEmailAddress()) + "\" />");

		//服务器打印机设置		
		writer.println("<ServerPrinter>");
		
		// Each printer and group name goes into its own CDATA element inside ServerPrinter, in
		// array order. readPrinter rebuilds the arrays from these by appending.
		String printers[] = this.getPrinters();
				
		for (int i = 0; printers != null && i < printers.length; i++) {
			writer.println("<Printer><![CDATA[" + printers[i] + "]]></Printer>");
		}
		
		String printerGroups[] = this.getPrinterGroups();
		
		for (int i = 0; printerGroups != null && i < printerGroups.length; i++) {
			writer.println("<Group><![CDATA[" + printerGroups[i] + "]]></Group>");
		}
		
		writer.println("</ServerPrinter>");
		
		if (this.isSpecifiedToolbar()) {			
			writer.print("<ToolbarManager" + " " + "showToolbar=" + "\"" + this.isShowToolBar() + "\""
					 + " specifiedToolbar=" + "\"" + this.isSpecifiedToolbar() + "\"" +
					 " toolbarPosition=" + "\"" + this.getToolbarPosition() + "\"" +
					 " isIconVisible=" + "\"" + this.isIconVisible() + "\"" + 
					 " isTextVisible=" + "\"" + this.isTextVisible() + "\"" + 
					 " isShowPageSetup=" + "\"" + this.isShowPageSetup() + "\"" + 
					 " isShowFlashPrint=" + "\"" + this.isShowPrintClientFlash() + "\"" + 
					 " isShowPDFPrint=" + "\"" + this.isShowPrintClientPDF() + "\"" + 
					 " isShowPDF=" + "\"" + this.isShowPDF() + "\"" + 
					 " isShowExcel=" + "\"" + this.isShowExcel() + "\"" + 
					 " isShowPrint=" + "\"" + this.isShowPrint() + "\"" + 
					 " isShowExport=" + "\"" + this.isShowExport() + "\"" + 
					 " isShowEmail=" + "\"" + this.isShowEmail() + "\"");
			// Ends the start tag after the attribute list, so the icon child elements follow on
			// their own lines.
			writer.println(">");
			
			writeIconObejct(writer, this.getFirstIconObject(), "firstIconObject");
			writeIconObejct(writer, this.getPreviousIconObject(), "previousIconObject");
			writeIconObejct(writer, this.getNextIconObject(), "nextIconObject");
			writeIconObejct(writer, this.getLastIconObject(), "lastIconObject");
			writeIconObejct(writer, this.getPageSetupIconObject(), "pageSetupIconObject");
			// The pdfPrint and flashPrint icons are written in a different order here than the
			// fields are declared. This does not matter, because readToolbar dispatches on element
			// names.
			writeIconObejct(writer, this.getPdfPrintIconObject(), "pdfPrintIconObject");
			writeIconObejct(writer, this.getFlashPrintIconObject(), "flashPrintIconObject");
			writeIconObejct(writer, this.getPdfIconObject(), "pdfIconObject");
			writeIconObejct(writer, this.getExcelIconObject(), "excelIconObject");
			writeIconObejct(writer, this.getServerPrintIconObject(), "printIconObject");
			writeIconObejct(writer, this.getExportIconObject(), "exportIconObject");
			writeIconObejct(writer, this.getEmailIconObject(), "emailIconObject");
			
			writer.println("</ToolbarManager>");
		}
		Background background = this.getBackground();
		// Compares against a new white ColorBackground through equals. A default white background
		// writes nothing, and reading then keeps the field's white default.
		if(!ColorBackground.getInstance(Color.white).equals(background)){
			BaseXMLUtils.writeBackground(writer, background);
		}
		// CSS imports are written before JS imports; readXML accepts either order.
		if(this.cssImportList.size()>0){
			writer.println("<CSSImportList>");	
			for(int i=0; i<this.cssImportList.size(); i++){
				writer.println("<CSSImport>"+"<![CDATA["+this.getCssImport(i)+"]]>"+"</CSSImport>");
			}
			writer.println("</CSSImportList>");
		}
		if(this.jsImportList.size()>0){
			writer.println("<JSImportList>");	
			for(int i=0; i<this.jsImportList.size(); i++){
				writer.println("<JSImport>"+"<![CDATA["+this.getJsImport(i)+"]]>"+"</JSImport>");
			}
			writer.println("</JSImportList>");
		}
	}
	
	/**
	 * A ToolbarIconNameImage is written as an iconName attribute plus an embedded image child; any
	 * other icon is written as a path attribute taken from toString. iconObject must be non-null,
	 * because toString is called on it.
	 */
	private void writeIconObejct(PrintWriter writer, Object iconObject, String name) {
		writer.print("<" + name);
		
		if (iconObject instanceof ToolbarIconNameImage) {
			ToolbarIconNameImage iconNameImage = (ToolbarIconNameImage)iconObject;
			writer.println(" iconName=" + "\"" + iconNameImage.getIconName() + "\"" + ">");
			
			ObjectXML.writeImage(writer, iconNameImage.getImage());
		} else {
			writer.println(" path=" + "\"" + iconObject.toString() + "\"" + ">");
		}
		
		writer.println("</" + name + ">");
	}
	
	private Object readIconObejct(Element el, String defaultPath) {
		String pathStr;
		if ((pathStr = BaseUtils.getAttrValue(el, "path")) != null) {
			// Paths ending in .gif are rewritten to .png; for example
			// "/com/fr/web/images/first.gif" becomes "/com/fr/web/images/first.png". Other paths
			// are returned unchanged.
			if (pathStr.endsWith(".gif")) {
				pathStr = pathStr.substring(0, pathStr.length() - 4) + ".png";
			}
			
			return pathStr;
		} else {
			// Without a path, the first Image child wins. iconName is read from the outer icon
			// element, where writeIconObejct puts it, and is "" when absent.
			NodeList children = el.getChildNodes();
			
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);

				if (node instanceof Element) {
					Element e = (Element)node;
					
					if (e.getNodeName().equals("Image")) {
						String iconName = "";
						
						if ((pathStr = BaseUtils.getAttrValue(el, "iconName")) != null) {
							iconName = pathStr;
						}
						
						return new ToolbarIconNameImage(iconName, ObjectXML.readImage(e));
					}
				}
			}
					
			// When there is neither a path nor an Image child, the caller's default is returned.
			return defaultPath;
		}		
	}
	
	
	/**
	 * Picks the icon field whose default path equals the argument and turns it into an Image.
	 * pageSetup.png and any other path not listed here return null.
	 */
	public Image getToolbarIconImage(String defaultPath) {
		
		if (defaultPath.equals("/com/fr/web/images/first.png")) {
			return createIconImage(this.getFirstIconObject());	
		} else if (defaultPath.equals("/com/fr/web/images/previous.png")) {
			return createIconImage(this.getPreviousIconObject());	
		} else if (defaultPath.equals("/com/fr/web/images/next.png")) {
			return createIconImage(this.getNextIconObject());
		} else if (defaultPath.equals("/com/fr/web/images/last.png")) {
			return createIconImage(this.getLastIconObject());
		} else if (defaultPath.equals("/com/fr/web/images/flashPrint.png")) {
			return createIconImage(this.getFlashPrintIconObject());
		} else if (defaultPath.equals("/com/fr/web/images/pdfPrint.png")) {
			return createIconImage(this.getPdfPrintIconObject());
		} else if (defaultPath.equals("/com/fr/web/images/pdf.png")) {
			return createIconImage(this.getPdfIconObject());
		} else if (defaultPath.equals("/com/fr/web/images/excel.png")) {
			return createIconImage(this.getExcelIconObject());
		} else if (defaultPath.equals("/com/fr/web/images/serverPrint.png")) {
			return createIconImage(this.getServerPrintIconObject());
		} else if (defaultPath.equals("/com/fr/web/images/export.png")) {
			return createIconImage(this.getExportIconObject());
		} else if (defaultPath.equals("/com/fr/web/images/email.png")) {
			return createIconImage(this.getEmailIconObject());
		}
		
		return null;		
	}
	
	/**
	 * A ToolbarIconNameImage returns its embedded image directly. Anything else is treated as a
	 * resource path and loaded with BaseUtils.readImage.
	 */
	private Image createIconImage(Object iconObject) {
		if (iconObject instanceof ToolbarIconNameImage) {
			ToolbarIconNameImage iconNameImage = (ToolbarIconNameImage)iconObject;
			
			return iconNameImage.getImage();
		} else {
			return BaseUtils.readImage(iconObject.toString());
		}
	}
		

    /**
	 * 克隆
	 * @return 克隆
	 * @throws CloneNotSupportedException
	 */
    public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the copy shares the printer arrays, both import
		// lists, the background and any image icon objects with this instance. Adding or clearing
		// imports on one therefore affects both.
		return super.clone();
	}

    /**
     * Starts as a white ColorBackground; writeXML omits it while it equals that value.
     */
    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public boolean isShowToolBar() {
        return showToolBar;
    }

    public void setShowToolBar(boolean showToolBar) {
        this.showToolBar = showToolBar;
    }


}
