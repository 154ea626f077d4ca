/*
 * Serializable value object for a database table, view or procedure, identified by schema, name
 * and type. equals and hashCode both use all three fields, so a table and a view with the same
 * name and schema are different objects, and instances can serve as hash keys. readXML and
 * writeXML carry the same three fields as XML attributes.
 */
package com.fr.data.core.db;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 表名
 *
 */
public class SQLTable implements java.io.Serializable, Cloneable {

	public static final String TABLE = "TABLE";
	public static final String VIEW = "VIEW";
	public static final String PROCEDURE = "PROCEDURE";

	/**
	 * May be null, in which case toString and writeXML leave out any schema part.
	 */
	private String schema;
    private String name = "";
    /**
    * 类型:table, view, procedure
    */
    private String type = TABLE;
	
	public SQLTable(){
	}

    public SQLTable(String schema, String name, String type){
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getName(){
		return name;
	}
	
	public String getSchema(){
		return schema;
	}

    public String getType() {
       return type;
    }

    public void setSchema(String schema){
		this.schema = schema;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setType(String type){
        this.type = type;
    }


    /**
     *  @param  obj Object
	 */	
	public boolean equals(Object obj){
		if(!(obj instanceof SQLTable)){
			return false;
		}
		SQLTable table = (SQLTable)obj;
		return ComparatorUtils.equals(table.getName(), this.getName())
			&& ComparatorUtils.equals(table.getSchema(), this.getSchema()) 
            && ComparatorUtils.equals(table.getType(), this.getType());
	}

	/**
	 * Uses the same three fields as equals, and a null field contributes 0. For example, name "A"
	 * with schema and type null gives 65 * 31 * 31 = 62465.
	 */
	public int hashCode(){
		int result = name == null ? 0 : name.hashCode();
		result = 31 * result + (schema == null ? 0 : schema.hashCode());
		result = 31 * result + (type == null ? 0 : type.hashCode());
		return result;
	}
	
	/**
	*@return String
	*/
	public String toString(){		
        // Gives schema.name, such as s.orders, or just the name when schema is null.
        return (schema != null ? schema + "." : "") + getName();
    }

    /**
     * Only attributes present on the element are applied, so absent ones keep their defaults or
     * earlier values.
     */
    public void readXML(Element ele) {
		String value;
		if((value = BaseUtils.getAttrValue(ele, "schema")) != null){
		    this.setSchema(value);
		}
		
		if((value = BaseUtils.getAttrValue(ele, "name")) != null){
            this.setName(value);
        }
		
		if((value = BaseUtils.getAttrValue(ele, "type")) != null){
            this.setType(value);
        }
    }

    /**
     * Name and schema are encoded as XML attributes, but type is written as is. Schema is omitted
     * when null, and readXML then leaves schema unchanged.
     */
    public void writeXML(PrintWriter writer){
        writer.print("<SQLTable");
        writer.print(" type=\"" + this.getType() + "\"");
        writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(this.getName()) + "\"");
        if(this.getSchema() != null){
            writer.print(" schema=\"" + BaseXMLUtils.xmlAttrEncode(this.getSchema()) + "\"");           
        }
        writer.println(" />");
    }
    
    /**
     * Shallow copy; the fields are Strings, so the copy shares them.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
