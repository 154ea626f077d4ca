package com.fr.report.painter;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.core.PaintUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 把文字画成条形码, 是BarcodePresent显示的结果.
 */
public class BarcodePainter implements Painter {

    private BarcodeAttr barcodeAttr;
    private String text;

    public BarcodePainter() {
        this(new BarcodeAttr(), "");
    }

    public BarcodePainter(BarcodeAttr barcodeAttr, String text) {
        this.barcodeAttr = barcodeAttr;
        this.text = text;
    }

    /**
     * Centred in the area, in the style's font and colours, as PaintUtils.paintBarcode draws it.
     */
    public void paint(Graphics g, double width, double height, Style style) {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        PaintUtils.paintBarcode((Graphics2D) g, (int) width, (int) height, text, style, barcodeAttr);
    }

    /**
     * Reads a BarcodeAttr child and the text of a BarcodeText child.
     */
    public void readXML(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (!(child instanceof Element)) {
                continue;
            }
            if ("BarcodeAttr".equals(child.getNodeName())) {
                barcodeAttr = new BarcodeAttr();
                barcodeAttr.readXML((Element) child);
            } else if ("BarcodeText".equals(child.getNodeName())) {
                String value = BaseUtils.getAttrValue((Element) child, "text");
                if (value != null) {
                    text = value;
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        barcodeAttr.writeXML(writer);
        writer.println("<BarcodeText text=\"" + BaseXMLUtils.xmlAttrEncode(text) + "\" />");
    }

    /**
     * The copy gets its own BarcodeAttr.
     */
    public Object clone() throws CloneNotSupportedException {
        BarcodePainter cloned = (BarcodePainter) super.clone();
        cloned.barcodeAttr = (BarcodeAttr) barcodeAttr.clone();
        return cloned;
    }
}
