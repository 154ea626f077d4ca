/*
 * Holds a cell formula's text with its last computed result and two flags, and carries all of them
 * through Java serialization and an XML form. The text is stored without its leading equals sign,
 * and getContent puts one back, so callers see it with the sign. The result is transient, so
 * writeObject and readObject add it by hand after the default fields and wrap an Image in
 * ImageSerializable. writeXML emits an Attributes element and, for a non-null result, a typed
 * Result element, and readXML turns these back into a value of that type.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.report.script.Primitive;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Date;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Formula, show the formula of a cell.
 */

/**
 * 单元格公式
 */
public class Formula implements XMLable {
    /**
     * Stored without a leading equals sign; it starts empty, so getContent on a new instance
     * returns just "=".
     */
    private String content = "";

    /**
     * Left out of default serialization and written by writeObject instead, so an Image result can
     * be swapped for a serializable wrapper.
     */
    private transient Object result = null; //计算结果，序列化该结果
    /**
     * Written to XML only when true, so false is the value kept when the attribute is missing on
     * read.
     */
    private boolean reserveExecute = false; //是否保留执行结果

    /**
     * Written to XML only when false; readXML leaves it true when the attribute is absent.
     */
    private boolean reserveInWeb = true;

    public Formula() {
    }

    public Formula(String content) {
        this.setContent(content);
    }

    public String getContent() {
        // Text whose trimmed form starts with the sign is returned as is. Otherwise a sign is
        // prefixed without trimming, so a stored " A1 " yields "= A1 ", and setContent("==A1")
        // stores "=A1", which comes back unchanged.
        if (content.trim().startsWith("=")) { // 这里自动补上等号
            return content;
        } else {
            return "=" + content;
        }
    }

    public void setContent(String content) {
        this.content = content;

        // Only text whose trimmed form starts with the sign is trimmed, and it loses just one
        // sign. So " =SUM(A1) " is stored as "SUM(A1)", while " A1 " keeps its spaces.
        if (this.content.trim().startsWith("=")) {
            this.content = this.content.trim().substring(1);
        }

    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean isReserveExecute() {
        return reserveExecute;
    }

    public void setReserveExecute(boolean reserveExecute) {
        this.reserveExecute = reserveExecute;
    }

    //简易序列化，默认实现Serializable.
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // The non-transient fields come first, and the result must then be read from the same
        // position writeObject put it in.
        ois.defaultReadObject();

        // The extra object is an ImageSerializable, which is unwrapped back to its Image, or else
        // the result itself; a null leaves result null.
        Object imageSel = ois.readObject();

        if (imageSel != null) {
            if (imageSel instanceof ImageSerializable) {
                this.result = ((ImageSerializable) imageSel).getImage();
            } else {
                this.result = imageSel;
            }
        }

    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Default fields go first and the result follows, which matches the read order in
        // readObject.
        oos.defaultWriteObject();

        // java.awt.Image is not Serializable, so images are wrapped first; every other result,
        // null included, is written directly.
        if (this.result != null && this.result instanceof Image) {
            oos.writeObject(new ImageSerializable((Image) this.result));
        } else {
            oos.writeObject(this.result);
        }
    }

    /**
     * Reads the <code>Formula</code> in from <code>Element</code>.
     * 读取.
     * @param el 节点
     */
    public void readXML(Element el) {
        NodeList node_list = el.getChildNodes();
        for (int i = 0; i < node_list.getLength(); i++) {
            Node node = node_list.item(i);
            if (node instanceof Element) {
                Element next = (Element) node;
                String name = next.getNodeName();
                // The Attributes element holds both flags as attributes and the formula text as
                // its value. Each part is applied only when present, so a missing one keeps its
                // current value.
                if ("Attributes".equals(name)) {
                    String reserveExecute;
                    if ((reserveExecute = BaseUtils.getAttrValue(next, "reserveExecute")) != null) {
                        setReserveExecute(Boolean.valueOf(reserveExecute).booleanValue());
                    }
                    
                    String reserveInWeb;
                    if ((reserveInWeb = BaseUtils.getAttrValue(next, "reserveInWeb")) != null) {
                        setReserveInWeb(Boolean.valueOf(reserveInWeb).booleanValue());
                    }
                    
                    String formulaContent;
                    if ((formulaContent = BaseUtils.getElementValue(next)) != null) {
                        // setContent strips the equals sign that writeXML put in front of the
                        // text.
                        setContent(formulaContent);
                    }
                } else if ("Result".equals(name)) {
                    // A Result element without a type attribute is read as a String.
                    String type = "String";//默认是String
                    String typeName;
                    if ((typeName = BaseUtils.getAttrValue(next, "type")) != null) {
                        type = typeName;
                    }
                    String result;
                    if ((result = BaseUtils.getElementValue(next)) != null) {
                        String file_extend_result = (result != null) ? result : "";//为空的时候自动补"";
                        //去掉强制换行符
                        file_extend_result = file_extend_result.replaceAll("\\\n", "");
                        // Each type name maps to a parse of the text; an unrecognised name sets
                        // nothing and keeps the previous result.
                        if ("NULL".equals(type)) {
                            this.setResult(Primitive.NULL);
                        } else if ("String".equals(type)) {
                            this.setResult(file_extend_result);
                        } else if ("Double".equals(type)) { //java序列化成Double.
                            try {
                                this.setResult(Double.valueOf(file_extend_result));
                            } catch (NumberFormatException numberFormatException) {
                                // An unparsable number is logged, and the result becomes 0.0
                                // instead of the read failing.
                                FRContext.getLogger().log(Level.INFO, numberFormatException.getMessage(), numberFormatException);
                                this.setResult(new Double(0));
                            }

                        } else if ("Boolean".equals(type)) {
                            this.setResult(Boolean.valueOf(file_extend_result));
                        } else if ("Integer".equals(type)) {
                            this.setResult(Integer.valueOf(file_extend_result));
                        } else if ("F".equals(type) || "Float".equals(type)) {
                            this.setResult(Float.valueOf(file_extend_result));
                        } else if ("BigDecimal".equals(type)) {
                            this.setResult(new BigDecimal(file_extend_result));
                        } else if ("Date".equals(type)) {
                            try {
                                // Uses the same BaseCoreConstants.dateTimeFormat that
                                // writeFormulaResult formats with. On any failure the error is
                                // logged and the previous result stays.
                                this.setResult(BaseCoreConstants.dateTimeFormat.parse(file_extend_result));
                            } catch (Throwable e) {
                                //解析异常.
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the <code>Formula</code> to xml.
     * 输出xml.
     * @param writer 输出xml的print writer.
     */
    public void writeXML(PrintWriter writer) {
        // Flags are written only when they differ from their defaults, and the content goes in
        // CDATA with its equals sign, e.g. <Attributes
        // reserveInWeb="false"><![CDATA[=A1]]></Attributes>.
        writer.print("<Attributes");
        if (this.isReserveExecute()) {
            writer.print(" reserveExecute=\"" + this.isReserveExecute() + "\"");
        }
        if(!this.isReserveInWeb()) {
            writer.print(" reserveInWeb=\"" + this.isReserveInWeb() + "\"");
        }
        writer.print(">");

        writer.print("<![CDATA[");
        writer.print(this.getContent());
        writer.print("]]>");
        writer.print("</Attributes>");

        // The Result element follows Attributes as a sibling, which is where readXML looks for it.
        this.writeFormulaResult(writer, this.result);

    }

    //write out the formulaResult. just basic type, others just toString()
    private void writeFormulaResult(PrintWriter writer, Object formulaResult) {
        // Writing nothing for a null result means readXML leaves the result as it was.
        if (formulaResult == null) {
            //0.不写
        } else if (formulaResult == Primitive.NULL) {
            writer.print("<Result type=\"NULL\" />");
        } else if (formulaResult instanceof Boolean) {
            writer.print("<Result type=\"Boolean\">");
            writer.print(formulaResult);
            writer.print("</Result>");
        } else if (formulaResult instanceof Integer) {
            writer.print("<Result type=\"Integer\">");
            writer.print(formulaResult);
            writer.print("</Result>");
        } else if (formulaResult instanceof Double) {
            writer.print("<Result type=\"Double\">");
            writer.print(formulaResult);
            writer.print("</Result>");
        } else if (formulaResult instanceof Float) {
            writer.print("<Result type=\"Float\">");
            writer.print(formulaResult);
            writer.print("</Result>");
        } else if (formulaResult instanceof BigDecimal) {
            writer.print("<Result type=\"BigDecimal\">");
            // A BigDecimal is written as its double value and read back through new BigDecimal of
            // that text, so 12.50 comes back as 12.5.
            writer.print(((BigDecimal) formulaResult).doubleValue());
            writer.print("</Result>");
        } else if (formulaResult instanceof Date) {
            writer.print("<Result type=\"Date\">");

            writer.print("<![CDATA[");
            // Formatted with the same shared format that readXML parses with, so the two must stay
            // in step.
            writer.print(BaseCoreConstants.dateTimeFormat.format((Date) formulaResult));
            writer.print("]]>");

            writer.print("</Result>");
        } else {
            //做成字符串.
            writer.print("<Result type=\"String\">");
            writer.print("<![CDATA[");
            writer.print(formulaResult.toString());
            writer.print("]]>");
            writer.print("</Result>");
        }
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * 比较.
     * @param  x  是否相等.
     * @return 相等返回true.
     */
    public boolean equals(Object x) {
        // Compares reserveExecute and the normalized content, so formulas built from " =A1" and
        // "A1" are equal, since both report "=A1".
        return x instanceof Formula
                && this.isReserveExecute() == ((Formula) x).isReserveExecute()
                && ComparatorUtils.equals(this.getContent(), ((Formula) x).getContent());
    }

    /**
     * Returns a string that represents the value of this object.
     * @return A string representation of this object.
     */
    public String toString() {
        return this.getContent();
    }


    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field, and the result keeps the same reference. The content
        // then passes through getContent and setContent, so it is normalized the same way as on
        // assignment.
        Formula formula = (Formula) super.clone();
        formula.setContent(this.getContent());
        formula.setReserveExecute(this.reserveExecute);
        formula.setReserveInWeb(this.isReserveInWeb());
        return formula;
    }

    public boolean isReserveInWeb() {
        return reserveInWeb;
    }

    public void setReserveInWeb(boolean reserveInWeb) {
        this.reserveInWeb = reserveInWeb;
    }
}
