/*
 * Stores one user-entered cell value as raw text plus a type code saying how to interpret it.
 * parseString2ST classifies text by a leading '=' or '$' or by whether it parses as a cell
 * position, and parseObject2ST maps runtime objects the other way. revert2Object turns the stored
 * text back into those objects, and resolve2Object evaluates it against a Calculator. readXML and
 * writeXML store both fields as attributes of an ST element.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 单元格存储类, 所有用户输入的数据, 都应首先解析成ST类对象.
 *
 */
public class ST implements XMLable, FCloneable {
    public static final String XML_TAG = "ST";

    /** 类型常量 */
    public static final byte COMMON = 0;    // 普通常量
    public static final byte COLUMNROW = 1; // 列行
    public static final byte PARAMETER = 2; // $Table
    public static final byte FORMULA = 3;   // "="表达式
    public static final byte PRIMITIVE = 4; // NULL, NoFilter

    /** 基本数据 */
    private String value;
    /**
     * The type is held as an int even though the constants are bytes; readXML can set any number,
     * and codes outside the constants are treated like COMMON by revert2Object.
     */
    private int type = COMMON;

    public ST() {
    }

    public ST(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 运行时转成数据, 例如$Tabel转成了Parameter对象.
     */
    public Object revert2Object() {
        Object setting = null;
        switch (this.type) {
            case COLUMNROW:
                setting = ColumnRow.valueOf(this.value);
                break;
            case PARAMETER:
                // The stored text keeps its leading '$', which is dropped here, so '$Table'
                // becomes a parameter named 'Table'.
                setting = new Parameter(this.value.substring(1));
                break;
            case FORMULA:
                // Accepts text with or without a leading '=', since parseString2ST strips it but
                // other setters may not.
                setting = new Formula(this.value.startsWith("=") ? this.value.substring(1) : this.value);
                break;
            case PRIMITIVE:
               // The match ignores case, so the 'nofilter' written by parseObject2ST maps back to
               // NOFILTER; any other text, including null, yields NULL.
               if("NOFILTER".equalsIgnoreCase(this.value)){
                  setting = Primitive.NOFILTER;
               }else{
                  setting = Primitive.NULL;
               }

               break;
            default:
                // COMMON and any unknown code return the raw text.
                setting = this.value;
        }
        return setting;
    }

    /**
     * 取其真实类型的值, 例如$Table就转化为其值.
     *
     * @param calculator 计算时上下文(环境), 计算时依赖于环境, 而与时间线无关, 只考虑栈的关系.
     * @return 返回Object
     */
    public Object resolve2Object(Calculator calculator) {
        // COMMON text is returned as is, without evaluation.
        if (this.getType() == ST.COMMON) {
        	return this.getValue();
        } else if(this.getType() == ST.PRIMITIVE){
        	return this.revert2Object();
        } else {
            try {
            	// COLUMNROW, PARAMETER, FORMULA and unknown codes are all handed to the calculator
            	// as raw text, so a parameter is evaluated with its '$' still in place.
            	return calculator.eval(this.value);
            } catch (UtilEvalError e) {
				// If evaluation fails, the raw text is returned instead of an error.
				return this.value;
			}
        }
    }

    public void readXML(Element element) {
        String v = null;
        // A missing attribute leaves its field unchanged; a non-numeric type makes parseInt throw
        // NumberFormatException.
        if ((v = BaseUtils.getAttrValue(element, "type")) != null) {
            setType(Integer.parseInt(v));
        }
        if ((v = BaseUtils.getAttrValue(element, "value")) != null) {
            setValue(v);
        }
    }

    public void writeXML(PrintWriter writer) {
        // Writes a single self-closing element; only the value is attribute-encoded, because the
        // type is a number.
        writer.println("<" + XML_TAG + " type=\"" + this.type + "\""+ " value=\""
                                + BaseXMLUtils.xmlAttrEncode(this.value) + "\" />");
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy; the fields are a String and an int, so the copy shares nothing mutable.
        return (ST)super.clone();
    }

    public String toString() {
        // A null value prints as the text 'null'.
        return this.value == null ? "null" : this.value.toString();
    }

    /**
     * 字符串转换成ST对象. 根据不同的类型采用不同的解析方法. 例如$Table标记为PARAMETER类型.
     *
     * @param str 字符串
     * @return 返回转换结果对象
     */
    public static ST parseString2ST(String str) {
        ST stObj = null;
        // Blank or null input falls to COMMON and keeps the original text, whitespace or null
        // included; the prefix tests below use the untrimmed string.
        if (str != null && str.trim().length() > 0) {
            if (str.startsWith("=")){
                // Formula text is stored without its leading '='.
                stObj = new ST(str.substring(1), FORMULA);
            }else if (str.startsWith("$")) {
                stObj = new ST(str, PARAMETER);
            } else {
                ColumnRow cr = ColumnRow.valueOf(str);
                // Only text that parses to a positive column and a positive row counts as a cell
                // position; anything else is a plain constant.
                if (cr.getColumn() > 0 && cr.getRow() > 0) {
                    stObj = new ST(str, COLUMNROW);
                } else {
                    stObj = new ST(str, COMMON);
                }
            }
        } else {
            stObj = new ST(str, COMMON);
        }
        return stObj;
    }

    /**
     * 根据不同的对象类型转化为ST对象, 例如Parameter对象, ST用"$" + 参数名来标记.
     *
     * @param obj
     *            对象
     * @return 返回ST对象
     */
    public static ST parseObject2ST(Object obj) {
        if (obj == null) {
            return new ST(null, COMMON);
        } else {
            if (obj instanceof ST) {
                // An ST argument is returned itself, not copied.
                return (ST)obj;
            } else if (obj instanceof Parameter) {
                return new ST("$" + ((Parameter)obj).getName(), PARAMETER);
            } else if (obj instanceof Formula) {
                return new ST(((Formula)obj).getContent(), FORMULA);
            } else if (obj instanceof ColumnRow) {
                return new ST(((ColumnRow)obj).toString(), COLUMNROW);
            } else if (obj instanceof Primitive) {
                if(obj == Primitive.NOFILTER){
                    // NOFILTER is stored in lower case, which revert2Object matches ignoring case.
                    return new ST("nofilter", PRIMITIVE);
                }else{
                    return new ST(((Primitive)obj).toString(), PRIMITIVE);
                }
            } else {
                // Any other object is kept as its toString text under COMMON.
                return new ST(obj.toString(), COMMON);
            }
        }
    }
}
