/*
 * Turns header/footer elements into an HFElement XML block and builds them back from a DOM
 * element. writeXML writes the element's class name as an attribute, then the font, formula, date
 * format, text or image children that fit its runtime type. readXML creates the class named by
 * that attribute and fills the same fields from those children. The two methods share no state, so
 * each call stands alone.
 */
package com.fr.report.io.xml;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.ObjectXML;
import com.fr.report.core.headerfooter.DateHFElement;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.core.headerfooter.ParameterHFElement;
import com.fr.report.core.headerfooter.TextHFElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HFElementXML {

    /**
     * Only the first branch whose type matches writes children, and null fonts, formulas or
     * formats are skipped. A type that matches no branch still gets an empty HFElement block.
     */
    public static void writeXML(PrintWriter writer, HFElement hfElement){       
        writer.println("<HFElement className=\"" + BaseCoreUtils.getClassName(hfElement.getClass()) + "\">");
        if(hfElement instanceof FormulaHFElement){
            FormulaHFElement formulaHFElement = (FormulaHFElement)hfElement;
            if(formulaHFElement.getFRFont() != null){
                BaseXMLUtils.writeFRFont(writer, formulaHFElement.getFRFont());
            }
            if(formulaHFElement.getFormulaContent() != null){
                // The formula is attribute-encoded because it sits inside a double-quoted
                // attribute value.
                writer.println("<Formula content=\"" + BaseXMLUtils.xmlAttrEncode(formulaHFElement.getFormulaContent()) + "\" />");
            }
        } else if(hfElement instanceof DateHFElement){
            DateHFElement dateHFElement = (DateHFElement)hfElement;
            if(dateHFElement.getFRFont() != null){
                BaseXMLUtils.writeFRFont(writer, dateHFElement.getFRFont());
            }
            if(dateHFElement.getFormat() != null){
                ReportXMLUtils.writeFormat(writer, dateHFElement.getFormat());
            }
        } else if(hfElement instanceof TextHFElement){
            TextHFElement textHFElement = (TextHFElement)hfElement;
            if(textHFElement.getFRFont() != null){
                BaseXMLUtils.writeFRFont(writer, textHFElement.getFRFont());
            }
            // The text goes into a CDATA section without escaping, and readXML reads it back
            // through getElementValue on the HFElement node.
            writer.println("<![CDATA[" + textHFElement.getText() + "]]>");
        } else if(hfElement instanceof ImageHFElement){
            ImageHFElement ihfe = (ImageHFElement)hfElement;
            if(ihfe.getImage() != null){
                ObjectXML.writeImage(writer, ihfe.getImage());
            }
        }
        writer.println("</HFElement>");     
    }
    

    /**
     * Returns null when className is missing or the class can't be loaded, cast or created,
     * because every exception here is caught and dropped. The attribute is read as a simple name
     * after the headerfooter package, e.g. "TextHFElement" loads
     * com.fr.report.core.headerfooter.TextHFElement.
     */
    public static HFElement readXML(Element element){
        HFElement hfElement = null;
        String className;
        if ((className = BaseUtils.getAttrValue(element, "className")) != null) {
            try {
                hfElement = (HFElement)FRCoreContext.classForName("com.fr.report.core.headerfooter." + className).newInstance();
            } catch (Exception ex) {
            }
        }
        if(hfElement == null){
            return hfElement;
        }
        // Child elements not listed in a branch are ignored, and a repeated child overwrites the
        // value set by an earlier one.
        if(hfElement instanceof DateHFElement){
            DateHFElement dateHFElement = (DateHFElement)hfElement;
            NodeList list = element.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    Element tempElement = (Element)node;
                    String tagName = tempElement.getNodeName();
                    if (BaseXMLUtils.isFRFontTagName(tagName)) {
                        dateHFElement.setFRFont(BaseXMLUtils.readFRFont(tempElement));
                    } else if(tagName.equals("Format")){
                        dateHFElement.setFormat(ReportXMLUtils.readFormat(tempElement));
                    }
                }
            }
        } else if(hfElement instanceof TextHFElement){
            TextHFElement textHFElement = (TextHFElement)hfElement;
            String tmp;
            // The text comes from the HFElement node's own value, before its child elements are
            // scanned.
            if ((tmp = BaseUtils.getElementValue(element)) != null) {
                textHFElement.setText(tmp);
            }
            NodeList list = element.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    Element tempElement = (Element)node;
                    String tagName = tempElement.getNodeName();
                    if (BaseXMLUtils.isFRFontTagName(tagName)) {
                        textHFElement.setFRFont(BaseXMLUtils.readFRFont(tempElement));
                    } else if("Formula".equals(tagName)){
                        String content;
                        // The cast below needs the instance created from className to be a
                        // FormulaHFElement whenever a Formula child is present. A missing content
                        // attribute leaves the formula unset.
                        if ((content = BaseUtils.getAttrValue(tempElement, "content")) != null) {
                            ((FormulaHFElement)textHFElement).setFormulaContent(content);
                        }
                    } else if("Parameter".equals(tagName)){
                        ((ParameterHFElement)textHFElement).setParameter(ReportXMLUtils.readParameter(tempElement));
                        // A Parameter child, after setting the parameter on the original object
                        // (which the cast needs to be a ParameterHFElement), replaces the returned
                        // element with a formula on that parameter. For example, a parameter named
                        // "region" gives "=$region". Only the text and font set on the original by
                        // this point are copied, so a font child after the Parameter stays on the
                        // replaced object.
                        hfElement = new FormulaHFElement(new StringBuffer().append("=$").append(ReportXMLUtils.readParameter(tempElement).getName()).toString());
                        ((TextHFElement)hfElement).setText(textHFElement.getText());
                        ((TextHFElement)hfElement).setFRFont(textHFElement.getFRFont());
                    }
                }
            }            
        } else if(hfElement instanceof ImageHFElement){
            ImageHFElement imageHFElement = (ImageHFElement)hfElement;
            NodeList list = element.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    Element tempElement = (Element)node;                    
                    String tagName = tempElement.getNodeName();
                    // Only an Image child is read; without one the image stays unset.
                    if(tagName.equals("Image")){
                        imageHFElement.setImage(ObjectXML.readImage(tempElement));
                    }
                }
            }
            
        }
        return hfElement;
    }
    
}
