/*
 * Describes a number-entry cell editor: digit limits, flags for decimals and negatives, and a
 * value range whose defaults cover every finite double. createCellEditor builds a NumberCellEditor
 * around a JNumberField that receives the two digit limits and the range. paint draws a
 * placeholder text field showing the localized text for the key Number instead of a live editor.
 * Settings are saved as one Attribute element after whatever the parent writes, and readXML
 * applies each attribute that is present.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.core.JNumberField;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.NumberCellEditor;

import java.awt.Graphics;
import java.io.PrintWriter;

import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Def for number cell editor.
 * 数字单元格编辑器.
 */
public class NumberCellEditorDef extends AbstractCellEditorDef {
    //最大整数位数
    private int maxIntegerLength = 32;
    //最大小数位数
    private int maxDecimalLength = 16;
    //是否允许小数
    private boolean allowDecimals = true;
    //是否允许负数
    private boolean allowNegative = true;
    //最小值
    private double minValue = -Double.MAX_VALUE;
    //最大值
    private double maxValue = Double.MAX_VALUE;

    //绘制使用的textField
    private transient JTextField textField;

    public int getMaxIntegerLength() {
        return maxIntegerLength;
    }

    public void setMaxIntegerLength(int maxIntegerLength) {
        this.maxIntegerLength = maxIntegerLength;
    }

    public int getMaxDecimalLength() {
        return maxDecimalLength;
    }

    public void setMaxDecimalLength(int maxDecimalLength) {
        this.maxDecimalLength = maxDecimalLength;
    }

    public boolean isAllowDecimals() {
        return allowDecimals;
    }

    public void setAllowDecimals(boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
    }

    public boolean isAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 创建一个Component编辑器.
     * @return 返回编辑器的object
     */
    public CellEditor createCellEditor() {
        // Arguments go as integer digits, decimal digits, minimum, then maximum, so the defaults
        // give 32, 16, -Double.MAX_VALUE and Double.MAX_VALUE.
        JNumberField jf = new JNumberField(this.getMaxIntegerLength(), this.getMaxDecimalLength(), this.getMinValue(), this.getMaxValue());
        return new NumberCellEditor(jf);
    }

    public void paint(Graphics g, double width, double height, Style style) {
        // The field is created lazily and reused across paints; being transient, it is created
        // again after deserialization.
        if (this.textField == null) {
            this.textField = new JTextField();
        }
        // The field is replaced whenever its class is not exactly JTextField.
        if (!ComparatorUtils.equals(textField.getClass(), JTextField.class)) {
            this.textField = new JTextField();
        }
        this.textField.setText(Inter.getLocText("Number"));
        // The field is sized one pixel smaller than the cell and drawn with the origin moved by
        // one pixel. The move is then undone so later painting on g is not offset.
        this.textField.setSize((int) width - 1, (int) height - 1);
        g.translate(1, 1);
        this.textField.paint(g);
        g.translate(-1, -1);
    }

    /**
     * Reads the <code>NumberCellEditorDef</code> in from <code>Element</code>.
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
                // Each attribute is applied only when present, so a missing one keeps its current
                // value. A malformed number throws NumberFormatException from parseInt or
                // parseDouble.
                if (name.equals("Attribute")) {
                    String valueStr;
                    if ((valueStr = BaseUtils.getAttrValue(next, "maxIntegerLength")) != null) {
                        this.setMaxIntegerLength(Integer.parseInt(valueStr));
                    }
                    if ((valueStr = BaseUtils.getAttrValue(next, "maxDecimalLength")) != null) {
                        this.setMaxDecimalLength(Integer.parseInt(valueStr));
                    }
                    if ((valueStr = BaseUtils.getAttrValue(next, "allowDecimals")) != null) {
                        this.setAllowDecimals(Boolean.valueOf(valueStr).booleanValue());
                    }
                    if ((valueStr = BaseUtils.getAttrValue(next, "allowNegative")) != null) {
                        this.setAllowNegative(Boolean.valueOf(valueStr).booleanValue());
                    }
                    if ((valueStr = BaseUtils.getAttrValue(next, "minValue")) != null) {
                        this.setMinValue(Double.parseDouble(valueStr));
                    }
                    if ((valueStr = BaseUtils.getAttrValue(next, "maxValue")) != null) {
                        this.setMaxValue(Double.parseDouble(valueStr));
                    }
                } else if ("Attributes".equals(name)) {
                    super.readXML(el);
                }
            }
        }
    }

    /**
     * Writes the <code>NumberCellEditorDef</code> to xml.
     * 输出xml.
     * @param writer 输出xml的print writer.
     */
    public void writeXML(PrintWriter writer) {
        // The parent's output comes first, and all six settings are then written every time.
        super.writeXML(writer);
        // Doubles print in Java's string form, e.g. the default maximum as 1.7976931348623157E308,
        // which parseDouble reads back exactly.
        writer.println("<Attribute maxIntegerLength=\"" + this.getMaxIntegerLength() + "\""
        + " maxDecimalLength=\"" + this.getMaxDecimalLength() + "\""
        + " allowDecimals=\"" + this.isAllowDecimals() + "\""
        + " allowNegative=\"" + this.isAllowNegative() + "\""
        + " minValue=\"" + this.getMinValue() + "\""
        + " maxValue=\"" + this.getMaxValue() + "\" />");
    }


}
