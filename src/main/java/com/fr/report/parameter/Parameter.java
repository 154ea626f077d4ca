package com.fr.report.parameter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Nameable;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.core.FunctionHelper;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FormParameter definitions.
 *
 *         
 */
public class Parameter implements Cloneable, Serializable ,Painter,Nameable {
	
	public static final String XML_TAG = "Parameter";
	public static final String ARRAY_XML_TAG = "Parameters";
	/**
	 * Type codes read by revertReality: 0 string, 1 Integer, 3 Double, 4 Boolean, 5 Date, 7
	 * Formula. Any other code keeps the text.
	 */
	public static final int TYPE_CURRENT = 10;
	public static final int TYPE_TABLECOLUMN = 11;
    private String name = null;
    private String displayName = null;
    private Object value = null;
    private int type = 0;
    private CellEditorDef cellEditorDef = null;
    private boolean shown = true;

    /**
     * Constructor.
     */
    public Parameter() {
        // The default parameter has name "" and value "".
        this("");
    }

    /**
     * Construct parameters.
     * 
     * @param name parameter name.
     */
    public Parameter(String name) {
        this(name, "");
    }

    /**
     * Construct parameters.
     * 
     * @param name parameter name.
     * @param value parameter values.
     */
    public Parameter(String name, Object value) {
        this.setName(name);
        this.setValue(value);
    }

    /**
     * Get the parameter name.
     * 
     * @return parameter name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * To set the parameter name.
     * 
     * @param name parameter name.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Get display name.
     * 
     * @return Display name of a parameter.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * To set display name.
     * 
     * @param displayName Parameter display name.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }    

    /**
     * Get parameter type.
     * 
     * @return parameter types.
     */
    public int getType() {
        return this.type;
    }

    /**
     * To set the parameter type.
     * 
     * @param type parameter types.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Get the parameter values.
     * 
     * @return parameter values.
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * To set the parameter values.
     * 
     * @param value parameter values.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Return whether the parameters be displayed.
     * 
     * @return If the parameter is displayed then true is returned, othwise false.
     */
    public boolean isShown() {
        return this.shown;
    }    
    
    /**
     * If to set the parameter is being displayed.
     * 
     * @param shown display.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Get parameters CellEditorDef.
     * 
     * @return CellEditorDef.
     */
    public CellEditorDef getCellEditorDef() {
        return cellEditorDef;
    }

    /**
     * To set parameters CellEditorDef.
     * 
     * @param cellEditorDef CellEditorDef parameter to set.
     */
    public void setCellEditorDef(CellEditorDef cellEditorDef) {
        this.cellEditorDef = cellEditorDef;
    }
    

    /**
    	 * Read the contents from the template file XML file.
    	 * @param parameter XML node.
    	 */
	public void readXML(Element parameter) {
		String value;
        if ((value = BaseUtils.getAttrValue(parameter, "name")) != null) {
			this.setName(value);
		}
        // "type" may appear on this element and again on the Attributes child. The child is read
        // later and so wins.
        if ((value = BaseUtils.getAttrValue(parameter, "type")) != null) {
			this.setType(Integer.parseInt(value));
		}
        NodeList nodeList = parameter.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element attr = (Element) node;
			String tag = attr.getNodeName();

			// Child elements are applied in document order, so a later value element overrides an
			// earlier one.
			if ("Object".equals(tag) || "O".equals(tag)) {
                this.setValue(ReportXMLUtils.readObject(attr));
            } else if("Attributes".equals(tag)){
                if ((value = BaseUtils.getAttrValue(attr, "name")) != null) {
                    this.setName(value);
                }
                // older templates store the display name as "nameToEndUser"
                if ((value = BaseUtils.getAttrValue(attr, "nameToEndUser")) != null) {
                    this.setDisplayName(value);
                }
                // Read after "nameToEndUser", so "displayName" wins when both are present.
                if ((value = BaseUtils.getAttrValue(attr, "displayName")) != null) {
                	this.setDisplayName(value);
                }            
	    		if ((value = BaseUtils.getAttrValue(attr, "type")) != null) {
	    			this.setType(Integer.parseInt(value));
	    		}
                if ((value = BaseUtils.getAttrValue(attr, "pop")) != null) {
                	// Boolean.valueOf returns the canonical Boolean instances, so the identity
                	// check is true only for "true" in any letter case. "shown" is read after
                	// "pop" and wins.
                	this.setShown(Boolean.valueOf(value) == Boolean.TRUE);
                }
                if ((value = BaseUtils.getAttrValue(attr, "shown")) != null) {
                	this.setShown(Boolean.valueOf(value) == Boolean.TRUE);
                }
	        }else if (tag.equals("CellEditorDef")) {
        		CellEditorDef def = ReportXMLUtils.readCellEditorDef(attr);
                this.setCellEditorDef(def);
        	} else if ((value = BaseUtils.getElementValue(attr)) == null) {
                continue;
            } else if (tag.equals("String")) {
                this.setValue(value);
            } else if (tag.equals("Boolean")) {
                this.setValue(Boolean.valueOf(value));
            } else if (tag.equals("Integer")) {
                this.setValue(new Integer(value));
            } else if (tag.equals("Float")) {
                this.setValue(new Float(value));
            } else if (tag.equals("Double")) {
                this.setValue(new Double(value));
            } else if (tag.equals("Date")) {
                // The Date value is stored as milliseconds since the epoch.
                this.setValue(new Date(Long.parseLong(value)));
            }
        }
    }

	/**
    	 * XML file to write the contents of the template.
    	 * @param text XML file.
    	 */
	public void writeXML(PrintWriter text) {
		text.println("<Attributes name=\"" + BaseXMLUtils.xmlAttrEncode(this.getName()) + "\"");
		// displayName is written only when set. The value element is always written, whatever it
		// holds.
		if (this.displayName != null){
			text.println(" displayName=\"" + BaseXMLUtils.xmlAttrEncode(this.displayName) + "\"");
		}
		text.println(" type=\"" + this.getType() + "\"");
		text.println(" shown=\"" +this.isShown() +"\" />");
        ReportXMLUtils.writeObject(text, this.getValue());
        if (cellEditorDef != null) {
        	ReportXMLUtils.writeCellEditorDef(text, this.getCellEditorDef());
        }
	}

	/**
	 * Clone.
	 *
	 * @return Copied values.
	 * @throws CloneNotSupportedException if failed to clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		Parameter parameter = (Parameter) super.clone();
        // Formula values and the editor definition are copied, so edits to the clone's formula or
        // editor do not reach this object. Other values are shared.
        if (this.value != null && this.value instanceof Formula) {
            parameter.setValue(((Formula) this.value).clone());
        }
		if (this.cellEditorDef != null) {
			parameter.setCellEditorDef((CellEditorDef)this.cellEditorDef.clone());
		}
		return parameter;
	}
	
    /**
     * Draw the parameter's description string.
     * 
     * @param g Graphics
     * @param x width.
     * @param y height.
     * @param style style
     */
    public void paint(Graphics g, double x, double y, Style style) {
        // Drawing happens on a copy of the Graphics, so the color and translation do not leak to
        // the caller. The y argument is used as the height.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setColor(Color.BLACK);
        // Baseline sits 3 below the vertical middle, e.g. a height of 20 puts the text at 13.
        g2d.translate(0, y/2 + 3);
        GraphHelper.drawString(g2d, this.getPaintString(), 0, 0);
    }

    /**
     * Get drawn strings.
     * 
     * @return Draw the string.
     */
    public String getPaintString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Inter.getLocText("Parameter")).append("-").append(this.getName())
                .append("[").append(ReportUtils.cellEditorDefToString(this.cellEditorDef)).append("]");
        return buffer.toString();
    }
    
    /**
     * String.
     *
     * @return String.
     */
    public String toString() {
        // Gives the reference form of the name, e.g. "area" becomes "$area".
        return "$" + this.getName();
    }

    /**
     * According to the type of parameter, wherein from the input text of the reality provided by the object.
     * 
     * @param txt input text.
     * @return The object String is specified.
     */
    public Object revertReality(String txt) {
        // Unparsable numbers become 0 and dates become the current time, each with a warning. The
        // method never throws NumberFormatException or ParseException.
        switch (this.type) {
            case 0:
                return txt;
            case 1:
                try {
                    return new Integer(txt);
                } catch (NumberFormatException e) {
                    FRContext.getLogger().warning("The input value of parameter \"" + name + "\" is \""
                            + txt + "\":\n" + e.getMessage());
                    return new Integer(0);
                }
            case 3:
                try {
                    return new Double(txt);
                } catch (NumberFormatException e) {
                    FRContext.getLogger().warning("The input value of parameter \"" + name + "\" is \""
                            + txt + "\":\n" + e.getMessage());
                    return new Double(0D);
                }
            case 4:
                // True only for "true" in any letter case. Any other text, including null, gives
                // false.
                return new Boolean(txt);
            case 5:

                // The editor's own date pattern is tried first. Then three fixed formats are tried
                // in order.
                if (this.cellEditorDef instanceof DateCellEditorDef) {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            ((DateCellEditorDef) this.cellEditorDef).getFormatText());
                    try {
                        return sdf.parse(txt);
                    } catch (ParseException e) {
                        // fall back to the default date formats below
                    }
                }


                try {
                    return FunctionHelper.Date_FORMAT.parse(txt);
                } catch (ParseException e) {
                    try {
                        return FunctionHelper.Date_FORMAT1.parse(txt);
                    } catch (ParseException e2) {
                        try {
                            return BaseCoreConstants.en_dateFormat.parse(txt);
                        } catch (ParseException e3) {
                            FRContext.getLogger().warning("The input value of parameter \""
                                    + name + "\" is \"" + txt + "\":\n" + e3.getMessage());
                            // Every path in case 5 returns, so it never falls through into case 7.
                            return Calendar.getInstance().getTime();
                        }
                    }
                }


            case 7:
                return new Formula(txt);
            default:
                return txt;
        }
    }

    /**
     * Converts the parameter value to a String.
     * 
     * @return Parameter value specified.
     */
    public String valueToString() {

        String ret = "";
        Object value = this.value;

        // Returns "" for a null value and for a formula whose result is null.
        if (this.value != null) {
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }

            // The formula result may be null.
            if(value == null){
              return ret;
            }

            if (value instanceof Date) {
                // Dates use the default date-time format, not the format they were parsed with.
                ret = FRContext.getDefaultValues().getDateTimeFormat().format(value);
            } else if (value instanceof Double) {
                ret = Utils.doubleToString(((Double) value).doubleValue());
            } else {
                ret = value.toString();
            }
           
        }

        return ret;
    }
    
    /**
     * Returns the corresponding parameters referenced.
     * @return parameters referenced.
     */
    public ParameterRef toParameterRef() {
        return new ParameterRef(this.getName());
    }
}
