/*
 * Turns a cell value into a BarcodePainter drawn with the held BarcodeAttr, and otherwise falls
 * back to the parent's handling, which only unwraps a Formula to its result. readXML takes the
 * attribute from a BarcodeAttr child element and writeXML writes it back, so the setting survives
 * a save and load.
 */
package com.fr.report.cellElement;

import com.fr.report.painter.BarcodePainter;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 显示类型为条形码。
 */
public class BarcodePresent extends AbstractPresent {
    private BarcodeAttr barcode;

    public BarcodePresent(){
    }

    public BarcodePresent(BarcodeAttr barcode){
        this.barcode = barcode;
    }

    /**
     * 得到条形码属性。
     * @return 返回条形码属性对象。
     */
    public BarcodeAttr getBarcode() {
        return barcode;
    }

    /**
     * 设置条形码属性。
     * @param barcode 条形码属性对象。
     */
    public void setBarcode(BarcodeAttr barcode) {
        this.barcode = barcode;
    }

    /**
     * 将通用的类转换成条形码显示，即BarcodePainter。。
     * @param cal 计算器。
     * @param obj 原类型
     * @return 返回转后后的类型。
     */
    public Object present(Object obj, Calculator cal){
        // Without an attribute the value still goes through the parent, so a Formula still yields
        // its result; a null value comes back as null.
        if ((barcode == null) || (obj == null)) {
            return super.present(obj, cal);
        }

        // A Formula is replaced by its result; a null result falls back to the parent, so no
        // painter is built around null text.
        if ((obj instanceof Formula)) {
           obj = ((Formula)obj).getResult();
           if (obj == null) {
               return super.present(obj, cal);
           }
        }

        // Any other value is drawn from its toString, e.g. Integer 123 becomes the text "123".
        return new BarcodePainter(barcode, obj.toString());
    }

    /**
     * 读入XML.
     * @param e XML元素。
     */
    public void readXML(Element e){
        NodeList children = e.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

        if (child instanceof Element) {
            Element element = (Element)child;

            String tag = element.getNodeName();

            // Each BarcodeAttr child replaces the previous one, so the last one wins; other tags
            // are ignored.
            if ("BarcodeAttr".equals(tag)) {
                barcode = new BarcodeAttr();
                barcode.readXML(element);
            }
        }
     }
    }

    /**
     * 写入XML。
     * @param w 输出流。
     */
    public void writeXML(PrintWriter w){
        if(barcode != null){
            barcode.writeXML(w);
        }
    }
}
