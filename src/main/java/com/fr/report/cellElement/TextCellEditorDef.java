/*
 * Holds the settings of a text cell editor: a validation regex, an error message and a multi-line
 * flag. It hands out a fresh TextCellEditor and paints a placeholder text field as the cell's
 * preview. Its settings round-trip through XML, with super.writeXML writing first, then Regexp,
 * EMSG and Attr. On reading, allowBlank is accepted from either an "Attr" or an "Attributes"
 * element.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.TextCellEditor;

import java.awt.Graphics;
import java.io.PrintWriter;

import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 单元格编辑器定义对象
 */
public class TextCellEditorDef extends AbstractCellEditorDef {
    /**
     * The default is the empty string; setRegex may store null, which getRegex turns back into "".
     */
    private String regex = "";
    private String errorMessage = "";
    private boolean multiLine = false;

    /**
     * Not serialized; paint creates it lazily and reuses it, so it may be null after
     * deserialization.
     */
    private transient JTextField textField;

    public TextCellEditorDef() {
    }

    /**
     * 创建
     */
    public CellEditor createCellEditor() {
        return new TextCellEditor();
    }

    public String getRegex() {
        return regex == null ? "" : regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getErrorMessage() {
        return errorMessage == null ? "" : errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }


    public void paint(Graphics g, double width, double height, Style cellStyle) {
        if (textField == null) {
            textField = new JTextField();
        }
        // The class comparison is exact, so a subclass instance is replaced as well.
        if (!ComparatorUtils.equals(textField.getClass(), JTextField.class)) {
            textField = new JTextField();
        }
        // The preview shows the localized "Text" label, not the cell's value.
        textField.setText(Inter.getLocText("Text"));
        // The field is one pixel smaller and drawn one pixel in, e.g. width 80.6 gives (int) 80 -
        // 1 = 79 pixels, so it sits inside the cell border.
        textField.setSize((int) width - 1, (int) height - 1);
        g.translate(1, 1);
        textField.paint(g);
        // Undo the translation so later painting on the same Graphics is not shifted.
        g.translate(-1, -1);
    }


    public void readXML(Element parent) {
        String ret;
        NodeList children = parent.getChildNodes();
        int len = children.getLength();
        for (int i = 0; i < len; i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element ele = (Element) child;
                String name = ele.getNodeName();
                if ("Regexp".equals(name)) {
                    ret = BaseUtils.getElementValue(ele);
                    // An empty or missing value is ignored, so the current regex is kept.
                    if (ret != null && ret.length() > 0) {
                        this.regex = ret;
                    }
                } else if ("EMSG".equals(name)) {
                    ret = BaseUtils.getElementValue(ele);
                    if (ret != null && ret.length() > 0) {
                        this.errorMessage = ret;
                    }
                } else if ("Attr".equals(name)) {
                    ret = BaseUtils.getAttrValue(ele, "allowBlank");
                    if (ret != null) {
                        // Only the exact string "false" disables blanks; "FALSE" or "no" leave
                        // allowBlank true.
                        this.setAllowBlank(!"false".equals(ret));
                    }
                    ret = BaseUtils.getAttrValue(ele, "multiLine");
                    if (ret != null) {
                        // Boolean.valueOf is true only for "true" in any case; any other text
                        // gives false.
                        this.setMultiLine(Boolean.valueOf(ret).booleanValue());
                    }
                } else if ("Attributes".equals(name)) {
                    ret = BaseUtils.getAttrValue(ele, "allowBlank");
                    if (ret != null) {
                        this.setAllowBlank(!"false".equals(ret));
                    }
                }
            }
        }

    }

    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        // regex
        if (regex != null && regex.length() > 0) {
            // An empty regex is not written, so reading the file back leaves the default "".
            writer.print("<Regexp><![CDATA[" + regex + "]]></Regexp>");
        }
        if (errorMessage != null && errorMessage.length() > 0) {
            writer.print("<EMSG><![CDATA[" + errorMessage + "]]></EMSG>");
        }
        // multiLine is written every time, even when false.
        writer.print("<Attr multiLine=\"" + this.isMultiLine() + "\" />");


    }





}
