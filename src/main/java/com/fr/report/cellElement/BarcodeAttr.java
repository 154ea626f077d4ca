package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * This is encapsulates the attributes of a BarCode.
 */
public class BarcodeAttr implements XMLable {

    //================Bar code types=========
    public final static int CODE39 = 0;
    /**
     * These codes are stored as plain ints and are not checked against this range (0 to 15) on set
     * or read.
     */
    public final static int CODE39CHECK = 1;
    public final static int CODABAR = 2;
    public final static int CODE128 = 3;
    public final static int CODE128A = 4;
    public final static int CODE128B = 5;
    public final static int CODE128C = 6;
    public final static int EAN128 = 7;
    public final static int USPS = 8;
    public final static int SHIPMENT_ID = 9;

    public final static int SSCC_18 = 10;
    public final static int SCC_14 = 11;
    public final static int GTIN = 12;
    public final static int PDF417 = 13;
    public final static int USD_4 = 14;
    public final static int NW_7 = 15;

    //==========End Bar code types==============
    private int type = 0;
    /**
     * writeXML omits any attribute still equal to these initial values. readXML leaves a field
     * untouched when its attribute is absent, so the defaults here and the checks in writeXML must
     * stay in step.
     */
    private int barWidth = 1;
    private int barHeight = 12;
    private boolean drawingText = true;

    /**
     * Constructor.
     */
    public BarcodeAttr() {
        this(CODE39);
    }

    /**
     * Constructor.
     */
    public BarcodeAttr(int barcodeType) {
        type = barcodeType;
    }

    /**
     * Get a type of the bar code.
     */
    public int getType() {
        return type;
    }

    /**
     * Set a type of the bar code.
     */
    public void setType(int barcodetype) {
        this.type = barcodetype;
    }

    /**
     * Return width of the bar code.
     */
    public int getBarWidth() {
        return barWidth;
    }

    /**
     * Set width of the bar code.
     */
    public void setBarWidth(int width) {
        this.barWidth = width;
    }

    /**
     * Return height of the bar code.
     */
    public int getBarHeight() {
        return barHeight;
    }

    /**
     * Set height of the bar code.
     */
    public void setBarHeight(int height) {
        this.barHeight = height;
    }

    /**
     * Return true if drawing string is necessary.
     */
    public boolean isDrawingText() {
        return drawingText;
    }

    /**
     * Sets drawing string necessity.
     */
    public void setDrawingText(boolean value) {
        drawingText = value;
    }

    /**
     * Reads the <code>BarCodeAttr</code> object from the specified
     * element. This is used for customizing how bar code should be
     * shown.
     */
    public void readXML(Element e) {
        String str;

        // A non-numeric attribute throws NumberFormatException from parseInt and leaves the later
        // fields unread.
        if ((str = BaseUtils.getAttrValue(e, "type")) != null) {
            type = Integer.parseInt(str);
        }

        if ((str = BaseUtils.getAttrValue(e, "width")) != null) {
            barWidth = Integer.parseInt(str);
        }

        if ((str = BaseUtils.getAttrValue(e, "height")) != null) {
            barHeight = Integer.parseInt(str);
        }

        if ((str = BaseUtils.getAttrValue(e, "draw")) != null) {
            // Boolean.valueOf is true only for "true", ignoring case. Any other text hides the
            // text line.
            drawingText = Boolean.valueOf(str).booleanValue();
        }
    }

    /**
     * Writes the <code>BarCodeAttr</code> object to the specified
     * stream.
     */
    public void writeXML(PrintWriter w) {
        w.print("<BarcodeAttr");

        // Attributes equal to the field defaults are skipped. For example, the default instance
        // writes just "<BarcodeAttr />".
        if (type != 0) {
            w.print(" type=\"" + type + "\"");
        }

        if (barWidth != 1) {
            w.print(" width=\"" + barWidth + "\"");
        }

        if (barHeight != 12) {
            w.print(" height=\"" + barHeight + "\"");
        }

        if (drawingText == false) {
            w.print(" draw=\"" + drawingText + "\"");
        }

        // No line break follows the element; the caller decides the layout.
        w.print(" />");
    }

    /**
     *  Clone a <code>BarcodeAttr</code> object.
     */
    public Object clone() throws CloneNotSupportedException {
        return (BarcodeAttr)super.clone();
    }
}
