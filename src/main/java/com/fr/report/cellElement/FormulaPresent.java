/*
 * Presents a value by evaluating a stored expression in which the variable $$$ is bound to that
 * value. The expression is saved as a Content element in XML.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Formula cell present
 * 参数 $$$ 可以取到被present的对象
 */
public class FormulaPresent extends AbstractPresent {
    //表达式内容
    private String formulaContent = "";

    public FormulaPresent() {
        super();
    }

    public FormulaPresent(String value){
        super();
        this.setFormulaContent(value);
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        // Null becomes empty, so the length checks in present and writeXML cannot fail; an empty
        // expression makes present defer to the parent.
        if (formulaContent == null) {
            formulaContent = "";
        }
        this.formulaContent = formulaContent;
    }

    //获取文本内容.
    public Object present(Object o, Calculator ca) {
        // With no expression or a null value, the parent class decides the presentation.
        if (formulaContent == null || formulaContent.length() == 0 || o == null) {
            return super.present(o, ca);
        }

        // A Formula is replaced by its computed result, so the expression works on the value
        // rather than on the formula object.
        if (o instanceof Formula) o = ((Formula) o).getResult();
        ca.set("$$$", o);

        try {
            // A leading equals sign is dropped before evaluation, so "=$$$*100" evaluates $$$*100
            // with $$$ bound to the value.
            return ca.eval(formulaContent.startsWith("=") ? formulaContent.substring(1) : formulaContent);
        } catch (UtilEvalError evalError) {
            FRContext.getLogger().log(Level.WARNING,evalError.getMessage(),evalError);
            //解析出错了，显示格式化之前的对象吧
            return o;
        }
    }

    public void readXML(Element el) {
        NodeList node_list = el.getChildNodes();
        for (int i = 0; i < node_list.getLength(); i++) {
            Node node = node_list.item(i);
            if (node instanceof Element) {
                Element next = (Element) node;
                String name = next.getNodeName();
                if ("Content".equals(name)) {
                    String content;
                    if ((content = BaseUtils.getElementValue(next)) != null) {
                        // Assigned straight to the field, so any equals sign in the text is kept
                        // and stripped only when present evaluates it.
                        this.formulaContent = content;
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // An empty expression writes no Content element, and reading that back leaves the field
        // empty.
        if (formulaContent.length() > 0) {
            writer.print("<Content><![CDATA[");
            writer.print(formulaContent);
            writer.print("]]></Content>");
        }
    }

}
