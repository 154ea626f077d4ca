/*
 * Keeps a cell's display options: nine on/off flags packed into one short bit mask, plus an edit
 * state, a row-height adjustment value, a tooltip and a show-as-image switch. Each boolean getter
 * tests one bit and each setter sets or clears only that bit, so flags never disturb each other.
 * writeXML writes only what differs from the defaults (every flag on, zero numbers, no tooltip)
 * and writes nothing when nothing differs. readXML reads the current attribute names first and
 * then legacy ones, style, editable, hideOnDesign and hideContentOnPrint, which override what was
 * read before them; equals compares the stored fields directly.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 单元格的GUI属性。
 */
public class CellGUIAttr implements XMLable {
    /**
     * 缺省的以缺省的方式存在。
     */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();
    /**
     * 可见
     */
    private static final int VISIBLE = 0x1;
    /**
     * 预览时，显示内容。
     */
    private static final int PREVIEW_CONTENT = 0x2;
    /**
     * 打印时，显示内容。
     */
    private static final int PRINT_CONTENT = 0x4;
    /**
     * 预览时，显示背景。
     */
    private static final int PREVIEW_BACKGROUND = 0x8;
    /**
     * 打印时，显示背景。
     */
    private static final int PRINT_BACKGROUND = 0x10;
    /**
     * 打印时，显示0。
     */
    private static final int PRINT_ZERO = 0x20;
    /**
     * 预览时，显示边框。。
     */
    private static final int PREVIEW_BORDER = 0x40;
    /**
     * 打印时，显示边框。
     */
    private static final int PRINT_BORDER = 0x80;

    /**
     * Bit 0x100 (256) sits above the eight lower flags; all nine bits together still fit in a
     * short.
     */
    private static final int AUTO_ROW_HEIGHT_DEFALUT = 0x100;

    /**标记是否要把表格插入到excel中而不用excel自己生成的*/
    private boolean showAsImage = false;
    //编辑状态
    private byte editableState = 0;
    /**
     * A separate int, independent of the AUTO_ROW_HEIGHT_DEFALUT bit; it is stored as given and
     * written only when non-zero.
     */
    private int autoAdjustRowHeight = 0;
    /**
     * null means no ToolTipText child is written.
     */
    private String tooltipText = null;

    /**
     * All nine bits start set, 0x1FF or 511, so every flag getter returns true on a new instance;
     * the constant expression fits a short, so no cast is needed.
     */
    private short style =  (VISIBLE |
        PREVIEW_CONTENT |
        PRINT_CONTENT |
        PREVIEW_BACKGROUND |
        PRINT_BACKGROUND |
        PRINT_ZERO |
        PREVIEW_BORDER |
        PRINT_BORDER |
        AUTO_ROW_HEIGHT_DEFALUT);

    /**
     * 构造函数。
     */
    public CellGUIAttr(){
    }

    /**
     * 得到单元格的编辑状态。
     * @return EditState
     */
    public int getEditableState() {
        return editableState;
    }

    /**
     * 设置单元格编辑状态。
     * @param editableState EditableState.
     */
    public void setEditableState(int editableState) {
        // The int is narrowed to a byte, so values outside -128..127 wrap, e.g. 200 is stored as
        // -56.
        this.editableState = (byte)editableState;
    }

    /**
     * 得到单元格的描述。
     * @return 返回单元格的描述信息。
     */
    public String getTooltipText() {
        return tooltipText;
    }

    /**
     * 设置单元格的描述信息。
     * @param tooltip 单元格的描述信息。
     */
    public void setTooltipText(String tooltip) {
        this.tooltipText = tooltip;
    }

    /**
     * 得到是否要调整行高。
     */
    public boolean isAutoAdjustHeightOfRow(){
        // Only the 0x100 bit matters; the other bits of style don't affect the result.
        return (style & AUTO_ROW_HEIGHT_DEFALUT) != 0;
    }

    /**
     * 设置要调整行高
     */
    public void setAutoAdjustHeightOfRow(boolean  value){
        if(value){
            style |= AUTO_ROW_HEIGHT_DEFALUT;
        } else{
            // ~ clears just this bit and keeps the rest; the compound assignment casts back to
            // short by itself. Every other flag setter below follows this same pattern with its
            // own bit.
            style &= (~AUTO_ROW_HEIGHT_DEFALUT);
        }
    }

    /**
     * 获取自动调整行高类型值
     */
    public int getAutoAdjustRowHeight() {
        return autoAdjustRowHeight;
    }

    /**
     * 设置自动调整行高类型值
     */
    public void setAutoAdjustRowHeight(int autoAdjustRowHeight) {
        this.autoAdjustRowHeight = autoAdjustRowHeight;
    }

    /**
     * 返回单元格是否可见。
     * @return 如果单元格可见，则为true。否则为false。
     */
    public boolean isVisible(){
        // Bit 0x1; hideOnDesign in readXML can override it as the last step.
        return (style & VISIBLE) != 0;
    }

    /**
     * 设置单元格是否可见。
     * @param value 如果单元格可见，则为true。否则为false。
     */
    public void setVisible(boolean value){
        if(value){
            style |= VISIBLE;
        }else{
            style &= (~VISIBLE);
        }
    }

    /**
     * 预览时是否显示内容。
     * @return 如果显示单元格的内容，则为true。否则为false.
     */
    public boolean isPreviewContent() {
        return (style & PREVIEW_CONTENT) != 0;
    }

    /**
     * 预览时是否显示单元格的内容。
     * @param value 如果显示单元格的内容，则为true。否则为false.
     */
    public void setPreviewContent(boolean value) {
        if(value){
            style |= PREVIEW_CONTENT;
        }else{
            style &= (~PREVIEW_CONTENT);
        }
    }

    /**
     * 打印时，是否显示内容。
     * @return 如果显示单元格的内容，则为true。否则为false.
     */
    public boolean isPrintContent() {
        return (style & PRINT_CONTENT) != 0;
    }

    /**
     * 打印时，是否显示单元格的内容。
     * @param value 如果显示单元格的内容，则为true。否则为false.
     */
    public void setPrintContent(boolean value) {
        if(value){
            style |= PRINT_CONTENT;
        }else{
            style &= (~PRINT_CONTENT);
        }
    }

    /**
     * 预览时，单元格是否显示背景颜色。
     * @return 如果显示单元格的背景，则为true。否则为false.
     */
    public boolean isPreviewBackground() {
        return (style & PREVIEW_BACKGROUND) != 0;
    }

    /**
     * 预览时，是否显示单元格的背景颜色。
     * @param value 如果显示单元格的背景，则为true。否则为false.
     */
    public void setPreviewBackground(boolean value) {
        if(value){
            style |= PREVIEW_BACKGROUND;
        }else{
            style &= (~PREVIEW_BACKGROUND);
        }
    }

    /**
     * 打印时，单元格是否显示背景颜色.
     * @return 如果显示单元格的背景，则为true。否则为false.

     */

    public boolean isPrintBackground() {
        return (style & PRINT_BACKGROUND) != 0;
    }

    /**
     * 打印时，是否显示单元格的背景颜色。
     * @param value 如果显示单元格的背景，则为true。否则为false.
     */
    public void setPrintBackground(boolean value) {
        if(value){
            style |= PRINT_BACKGROUND;
        }else{
            style &= (~PRINT_BACKGROUND);
        }
    }

    /**
     * 打印时，单元格是否显示值为0的单元格。
     * 如果设置为true,则在打印时，值为0的单元格显示为0;否则什么前不显示。 :(
     * @return 如果显示值为0的单元格，则为true。否则为false.
     */
    public boolean isPrintZeroValue(){
        // When this bit is clear, writeXML writes printZeroValue="false"; a set bit is the default
        // and is not written.
        return (style & PRINT_ZERO) != 0;
    }

    /**
     * 打印时，是否显示值为0的单元格。
     * 如果设置为true,则在打印时，值为0的单元格显示为0;否则什么前不显示。 :(
     * @param value 如果显示值为0的单元格，则为true。否则为false.
     */
    public void setPrintZeroValue(boolean value) {
        if(value){
            style |= PRINT_ZERO;
        }else{
            style &= (~PRINT_ZERO);
        }
    }

    /**
     * 预览时，单元格是否显示边框。
     * 如果为false,则不显示边框。
     * @return 如果显示边框，则为true。否则为false。
     */
    public boolean isPreviewBorder(){
        return (style & PREVIEW_BORDER) != 0;
    }

    /**
     * 预览时,是否显示边框。
     * 如果value为false,则不显示边框。
     * @param value 如果显示边框，则为true。否则为false。
     */
    public void setPreviewBorder(boolean value){
        if(value){
            style |= PREVIEW_BORDER;
        }else{
            style &= (~PREVIEW_BORDER);
        }
    }

    /**
     * 打印时，模板显示边框。
     * 如果为false,则不显示边框。
     * @return 如果显示边框，则为true。否则为false。
     */
    public boolean isPrintBorder(){
        return (style & PRINT_BORDER) != 0;
    }

    /**
     * 打印时，是否显示边框。
     * 如果value为false,则不显示边框。
     * @param value 如果显示边框，则为true。否则为false。
     */
    public void setPrintBorder(boolean value){
        if(value){
            style |= PRINT_BORDER;
        }else{
            style &= (~PRINT_BORDER);
        }
    }

    /** 是否以图片方式显示单元格
     */
    public boolean isShowAsImage() {
        return showAsImage;
    }

    /** 设置是否以图片方式显示单元格
     */
    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    /**
     * 读入XML.
     * @param e XML元素。
     */
    public void readXML(Element e){
        String str;

        // This value does not last: the editable/editableState block further down always sets the
        // state again, to 0 when neither attribute is present.
        if ((str = BaseUtils.getAttrValue(e, "editableState")) != null) {
            editableState = Byte.parseByte(str);
        }
        // Integer.parseInt throws NumberFormatException for non-numeric text, which stops the rest
        // of readXML.
        if ((str = BaseUtils.getAttrValue(e, "autoAdjustRowHeight")) != null) {
            autoAdjustRowHeight = Integer.parseInt(str);
        }
        if ((str = BaseUtils.getAttrValue(e, "autoRowHeight")) != null) {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other text
            // clears the flag; the attributes below behave the same way.
            setAutoAdjustHeightOfRow(Boolean.valueOf(str).booleanValue());
        }
        if ((str = BaseUtils.getAttrValue(e, "previewBackground")) != null) {
            setPreviewBackground(Boolean.valueOf(str).booleanValue());
        }
        if ((str = BaseUtils.getAttrValue(e, "previewBorder")) != null) {
            setPreviewBorder(Boolean.valueOf(str).booleanValue());
        }
        if ((str = BaseUtils.getAttrValue(e, "previewContent")) != null) {
            setPreviewContent(Boolean.valueOf(str).booleanValue());
        }
        if ((str = BaseUtils.getAttrValue(e, "printBackground")) != null) {
            setPrintBackground(Boolean.valueOf(str).booleanValue());
        }
        if ((str = BaseUtils.getAttrValue(e, "printBorder")) != null) {
            setPrintBorder(Boolean.valueOf(str).booleanValue());
        }
        if ((str = BaseUtils.getAttrValue(e, "printContent")) != null) {
            setPrintContent(Boolean.valueOf(str).booleanValue());
        }
        if ((str = BaseUtils.getAttrValue(e, "printZeroValue")) != null) {
            setPrintZeroValue(Boolean.valueOf(str).booleanValue());
        }
        if ((str = BaseUtils.getAttrValue(e, "visible")) != null) {
            setVisible(Boolean.valueOf(str).booleanValue());
        }
        if ((str = BaseUtils.getAttrValue(e, "showAsImage")) != null) {
            setShowAsImage(Boolean.valueOf(str).booleanValue());
        }

        //处理子元素
        NodeList children = e.getChildNodes();

        // Only Element children named ToolTipText are used; text nodes and other tags are skipped,
        // and with several ToolTipText children the last one wins.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            if (!(child instanceof Element)) {
                continue;
            }

            Element element = (Element)child;

            if (element.getNodeName().equals("ToolTipText")) {
                // A null element value leaves any earlier tooltip in place.
                if ((str = BaseUtils.getElementValue(element)) != null) {
                    setTooltipText(str);
                }
            }
        }

        //兼容原有GUI属性。
        if ((str = BaseUtils.getAttrValue(e, "style")) != null) {
            // The legacy style attribute replaces the whole mask, overriding every flag read
            // above. The row-height bit is then set only for values of 1024 or more: style="255"
            // keeps the lower eight flags and clears it, while style="1279" sets it.
            style = (short)Integer.parseInt(str);

            //设置调整行高.
            this.setAutoAdjustHeightOfRow((style >= 1024) ? true : false);
        }

        // editable takes precedence over editableState: true gives state 1 and false gives 2
        // whatever editableState says; with neither attribute the state becomes 0.
        if ((str = BaseUtils.getAttrValue(e, "editable")) != null) {
            boolean editable = Boolean.valueOf(str).booleanValue();

            if (editable == true) {
                setEditableState(1);
            } else {
                setEditableState(2);
            }
        } else if ((str = BaseUtils.getAttrValue(e, "editableState")) != null) {
            setEditableState(Integer.parseInt(str));
        } else {
            setEditableState(0);
        }

        // hideOnDesign is inverted, so hideOnDesign="true" makes the cell invisible; coming last,
        // it overrides both visible and style.
        if ((str = BaseUtils.getAttrValue(e, "hideOnDesign")) != null) {
            setVisible(!Boolean.valueOf(str).booleanValue());
        }

        // The value is copied as is into the print-content flag, so "true" sets it and any other
        // text clears it, overriding printContent and style.
        if ((str = BaseUtils.getAttrValue(e, "hideContentOnPrint")) != null) {
            setPrintContent(Boolean.valueOf(str).booleanValue());
        }

    }

    /**
     * 写入XML。
     * @param w 输出流。
     */
    public void writeXML(PrintWriter w){
        // Records whether the opening tag has been written, so a tooltip alone still opens the
        // element and the closing tag is written only after an opening one.
        boolean hasBefore = false;

        StringBuffer sb = new StringBuffer();

        // Numbers are written only when non-zero and flags only as "false", since every flag
        // defaults to on and readXML leaves absent attributes at their current values.
        if (this.getEditableState() != 0) {
            sb.append(" editableState=\"" + this.getEditableState() + "\"");
        }
        if (this.getAutoAdjustRowHeight() != 0) {
            sb.append(" autoAdjustRowHeight=\"" + this.getAutoAdjustRowHeight() + "\"");
        }
        if (!this.isAutoAdjustHeightOfRow() ) {
            sb.append(" autoRowHeight=\"" + false + "\"");
        }

        if (!this.isPreviewBackground() ) {
            sb.append(" previewBackground=\"" + false + "\"");
        }
        if (!this.isPreviewBorder()) {
            sb.append(" previewBorder=\"" + false + "\"");
        }
        if (!this.isPreviewContent()) {
            sb.append(" previewContent=\"" + false + "\"");
        }
        if (!this.isPrintBackground() ) {
            sb.append(" printBackground=\"" + false + "\"");
        }
        if (!this.isPrintBorder() ) {
            sb.append(" printBorder=\"" + false + "\"");
        }
        if (!this.isPrintContent()) {
            sb.append(" printContent=\"" + false + "\"");
        }
        if (!this.isPrintZeroValue()) {
            sb.append(" printZeroValue=\"" + false + "\"");
        }
        if (!this.isVisible()) {
            sb.append(" visible=\"" + false + "\"");
        }

        if (this.isShowAsImage() ) {
            // The space after = is allowed by XML, so readXML still finds showAsImage.
            sb.append(" showAsImage= \"" + true + "\"");
        }

        // The opening tag is written without a line break, e.g. <CellGUIAttr visible="false" >,
        // and the tooltip follows directly inside it.
        if (sb.length() > 0) {
            w.print("<CellGUIAttr");
            w.print(sb);
            w.print(" >");
            hasBefore = true;
        }

        if (this.getTooltipText() != null) {
            if (!hasBefore) {
                hasBefore = true;
                w.print("<CellGUIAttr>");
            }

            w.print("<ToolTipText>");
            // The tooltip is wrapped in CDATA so characters such as < and & pass through
            // unescaped, and readXML reads it back through getElementValue.
            w.print("<![CDATA[" + this.getTooltipText() + "]]>");
            w.print("</ToolTipText>");
        }

        // With all defaults and no tooltip nothing is written at all, and a reader keeps the
        // defaults.
        if (hasBefore) {
            w.print("</CellGUIAttr>");
        }
    }

    /**
     * 判断是否相等。
     * @param obj
     * @return true代表等于，false代表不等于
     */
    public boolean equals(Object obj){
        // null or any other type gives false.
        if(!(obj instanceof CellGUIAttr)) return false;

        CellGUIAttr cg = (CellGUIAttr)obj;

        // The whole mask is compared at once, so two instances differ when any one of the nine
        // flags differs; the tooltip is compared through ComparatorUtils.equals.
        return (this.editableState == cg.editableState)
            && (this.getAutoAdjustRowHeight() == cg.autoAdjustRowHeight)
            && (this.style == cg.style)
            && (ComparatorUtils.equals(this.tooltipText, cg.tooltipText))
            && (this.showAsImage == cg.showAsImage);
    }

    /**
     *  Clone.
     *  @return clone后的对象。
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies each field, so the copy has its own mask and shares the tooltip
        // String.
        return (CellGUIAttr)super.clone();
    }
}
