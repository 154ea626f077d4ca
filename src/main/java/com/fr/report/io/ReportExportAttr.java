/*
 * Holds a report template's export settings, currently a single ExcelExportAttr, and moves them to
 * and from XML and through deep cloning.
 */
package com.fr.report.io;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * report template's export attributes.
 * 
 */
public class ReportExportAttr implements Cloneable, Serializable {

    /**
     * Starts non-null, so a fresh object writes a default Excel element.
     */
    private ExcelExportAttr excelExportAttr = new ExcelExportAttr();
    
    public ReportExportAttr()
    {
        super();
    }
    
    /**
     * get excel export attributes.
     */
    public ExcelExportAttr getExcelExportAttr()
    {
        return this.excelExportAttr;
    }
    
    /**
     * set excel export attributes.
     */
    public void setExcelExportAttr(ExcelExportAttr excelExportAttr)
    {
        this.excelExportAttr = excelExportAttr;
    }

    public void readXML(Element ob)
    {
        NodeList nodeNodeList = ob.getChildNodes();
        for (int i = 0; i < nodeNodeList.getLength(); i++)
        {
            Node node = nodeNodeList.item(i);
            if (node instanceof Element)
            {
                Element ele = (Element) node;
                // Each ExcelExportAttr child replaces the current value, so the last one wins; if
                // there is none, the existing value is kept.
                if ("ExcelExportAttr".equals(ele.getNodeName()))
                {
                    ExcelExportAttr excelExportAttr = new ExcelExportAttr();
                    excelExportAttr.readXML(ele);
                    this.setExcelExportAttr(excelExportAttr);
                }
            }
        }
    }      
    
    public void writeXML(PrintWriter writer)
    {
        writer.println("<ReportExportAttr>");
        
        // A null Excel attribute writes an empty ReportExportAttr element.
        if (this.getExcelExportAttr() != null)
        {
            this.getExcelExportAttr().writeXML(writer);
        }
        
        writer.println("</ReportExportAttr>");
    }
    
    public Object clone() throws CloneNotSupportedException
    {
        ReportExportAttr attr = (ReportExportAttr)super.clone();
        if ( this.getExcelExportAttr() != null )
        {
        	// The Excel attribute is cloned too, so the copy does not share it with the original.
        	attr.setExcelExportAttr((ExcelExportAttr)this.getExcelExportAttr().clone());
        }
        return attr;
    }
}
