package com.fr.report.parameter;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * defines form the query button or reset button.
 */
public class ParameterButton implements XMLable, Serializable, Cloneable, Painter {

    /**
     * Query button.
     */
    public static final int QUERY_BUTTON = 0;


    /**
     * Reset the button.
     */
    public static final int RESET_BUTTON = 1;

    private String name;
    private int type = QUERY_BUTTON;

    /**
     * Construct parameters form a button. The default button name is empty.
     */
    public ParameterButton() {
        // The default button is a query button with name "".
        this("");
    }

    /**
     * Construct parameters form a button, a query button by default.
     *
     * @param name Form button name.
     */
    public ParameterButton(String name) {
    	this(name, QUERY_BUTTON);
    }

    /**
     * Construct parameters form a button.
     *
     * @param name Form button name.
     * @param type Form button type.
     */
    public ParameterButton(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Returns the button name.
     *
     * @return Form button Title.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the form button type.
     *
     * @return Form button type.
     */
    public int getType() {
        return this.type;
    }

    /**
     * Set the button type.
     *
     * @param type Form button type.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Set the button name.
     *
     * @param name Form button name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Read the contents from the template file XML file.
     *
     * @param parameterButton XML node.
     */
    public void readXML(Element parameterButton) {
        String value;
        if ((value = BaseUtils.getAttrValue(parameterButton, "name")) != null) {
            this.setName(value);
        }
        // Missing attributes keep the current name and type. A non-numeric type throws
        // NumberFormatException.
        if ((value = BaseUtils.getAttrValue(parameterButton, "type")) != null) {
            this.setType(Integer.parseInt(value));
        }
    }

    /**
     * XML file to write the contents of the template.
     *
     * @param text XML file.
     */
    public void writeXML(PrintWriter text) {
        // A null or blank name is replaced by the localized "Query" text. The replacement is kept
        // in this object, not only written out.
        if(this.getName() == null || this.getName().trim().length() <= 0) {
            this.setName(Inter.getLocText("Query"));
        }
        // The type is written as its number with no range check, so values other than QUERY_BUTTON
        // and RESET_BUTTON are preserved as well.
        text.println("<ParameterButton name=\"" + BaseXMLUtils.xmlAttrEncode(this.getName()) + "\" type=\"" + this.getType() + "\" />");
    }

    /**
     * Clone.
     *
     * @return Button for the clone.
     * @throws CloneNotSupportedException Exception is not supported when clone.
     */
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because both fields are a String and an int.
        return super.clone();
    }

    /**
     * Paint.
     *
     * @param g       Graphics object.
     * @param width Width.
     * @param height Height.
     * @param style  style.
     */
    public void paint(Graphics g, double width, double height, Style style) {
        // Drawing happens on a copy of the Graphics, so the color and translation stay local.
        Graphics2D g2d = (Graphics2D) g.create();
        // Baseline sits 3 below the vertical middle, e.g. a height of 20 puts the text at 13.
        g2d.translate(0, height/2 + 3);
        g2d.setColor(Color.BLACK);
        GraphHelper.drawString(g2d, this.toString(), 0, 0);
    }
    
    public String toString() {
    	// The label is the localized button prefix and the name. A null name shows as "null".
    	return Inter.getLocText("Form-Button") + "-" + this.getName();
    }
}
