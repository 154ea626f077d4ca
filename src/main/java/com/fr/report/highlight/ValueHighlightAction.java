/*
 * Highlight action that replaces a cell's value with a fixed object or with the result of a
 * formula. When the stored value is a Formula, action evaluates it with the calculator at the
 * cell's position; otherwise it sets the object as it is. The value is transient, so writeObject
 * and readObject write and read it by hand, while readXML and writeXML carry it in an O element.
 */
package com.fr.report.highlight;

import com.fr.base.ColumnRow;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.report.CellElement;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ValueHighlightAction extends AbstractHighlightAction{

	private transient Object value = null;
	
	public ValueHighlightAction(){
		value = null;
	}
	
	public ValueHighlightAction(Object value){
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 单元格动作.
	 * @param elem: 单元格.
	 * @param cal: 计算器.
     */
    public void action(CellElement elem, Calculator cal){
    	
    	super.action(elem, cal);
    	if(elem == null)
    		return;
    	
    	Object value = this.value;
    	// The formula can refer to the cell's current value as $$$; when that value is itself a
    	// Formula, its result is used instead. Without a calculator, the Formula object itself
    	// becomes the cell's value.
    	if(this.value != null && this.value instanceof Formula && cal != null){
    		Object ret = elem.getValue();
    		if(ret != null && ret instanceof Formula){
    			ret = ((Formula)ret).getResult();
    		}
    		cal.set("$$$", ret);
	    	value = ScriptUtils.executeFormula(cal, (Formula)this.value, ColumnRow.valueOf(elem.getColumn(), elem.getRow()));
    	}
    	elem.setValue(value);
    }

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException{
	    ois.defaultReadObject();
	    
	    Object o = ois.readObject();
	    if(o != null){
		    if(o instanceof ImageSerializable){
		        this.value = ((ImageSerializable)o).getImage();
		    }else{
		        this.value = o;
		    }
	    }
	}
	
    private void writeObject(ObjectOutputStream oos) throws IOException {
    	oos.defaultWriteObject();
    	// java.awt.Image is not Serializable, so an image is wrapped in ImageSerializable, and
    	// readObject unwraps it. The value is written after the default fields and must be read
    	// back in that same order.
    	if(this.value instanceof Image){
    		ImageSerializable s = new ImageSerializable((Image)this.value);
    		oos.writeObject(s);
    	}else{
    		oos.writeObject(this.value);
    	}
    }

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
    
	public void readXML(Element elem){
		
		NodeList children = elem.getChildNodes();
    	Object value = null;
		for(int i = 0; i < children.getLength(); i++){
			Node node = children.item(i);

			if(!(node instanceof Element)){
				continue;
			}
			Element value0 = (Element) node;
			String tag = value0.getNodeName();

			if("O".equals(tag)){
				value = ReportXMLUtils.readObject(value0, true, null);
				this.setValue(value);
			}
		}		
		
	}
	
	public void writeXML(PrintWriter writer) {
		if(this.value != null){
			ReportXMLUtils.writeObject(writer, this.getValue());
		}
	}

}
