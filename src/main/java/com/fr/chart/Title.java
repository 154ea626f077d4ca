package com.fr.chart;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.core.BaseXMLUtils;
import com.fr.chart.core.ChartUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Title of a chart.
 */
public class Title implements Cloneable, Serializable {

    //Xml读取
    public static final String XML_TAG = "Title";
    //标题，即内容
    private Object text = null;
    //背景
    private Background background = null;
    //字体
    private FRFont frFont = null;
    //是否垂直显示
    private int isVerticalText = 0;
    //文字呈现方向
    private int textDirection = 0;
    //内容角度
    private int rotation = 0;
    //边框线型
    private int borderStyle = 0;
    //边框颜色
    private Color borderColor = Color.black;

    /**
     * Construct a default title with an empty string.
     */
    public Title() {
        // The text starts as an empty string, not null.
        this("");
    }

    /**
     * Construct a default title with the specificed string.
     *
     * @param title the specificed string.
     */
    public Title(String title) {
        // can be empty string.
        setText(title);
        // The font comes from the default values and can later be set to null through setFRFont.
        frFont = FRContext.getDefaultValues().getFRFont();
    }

    /**
     * Paint the component to a graphics context.
     *
     * @param g         graphics context.
     * @param rectangle the specificed rectangle.
     * @param IMageRatio the canvas ratio of the image to the paper.
     */
    public void paint(Graphics g, Rectangle2D rectangle, double IMageRatio) {
        // Drawing goes through ChartUtils with the evaluated text, the vertical flag, rotation and
        // border. The canvas ratio scales the output.
        ChartUtils.paintText((Graphics2D) g, rectangle, this.getText(),
                background, frFont, isVerticalText,
                rotation, borderStyle, borderColor, IMageRatio);
    }

    /**
     * Returns the TEXT dimension at runtime.
     *
     * @return the dimension (2D) of the component.
     */
    public Dimension2D getTitleDimension() {
        // Measures the same text and attributes that paint uses, so the size matches the drawn
        // title.
        return ChartUtils.getTextDimension(getText(), frFont, isVerticalText, rotation, borderStyle);
    }


    
    /**
     * Return the string of the Title.
     *
     * @return the string.
     */
    public String getText() {
        // A Formula yields its result once there is one, otherwise its formula content. Null text
        // yields null.
        if (text instanceof Formula) {
            Object result = ((Formula) text).getResult();
            return result == null ? ((Formula) text).getContent() : result.toString();
        }
        return text == null ? null : text.toString();
    }

    /**
     * Returns the stored object as is, so a Formula is not evaluated here.
     */
    public Object getTextObject() {
        return text;
    }

    /**
     * set the string of the Title.
     *
     * @param text the specificed text.
     */
    public void setText(Object text) {
        this.text = text;
    }

    /**
     * Return the background of the Title.
     *
     * @return the background.
     */
    public Background getBackground() {
        return background;
    }

    /**
     * set the background of the Title.
     *
     * @param background the specificed background.
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * Return the Font of the Title.
     *
     * @return the Font.
     */
    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * Set the Font of the Title.
     *
     * @param font the specificed Font,null means the default.
     */
    public void setFRFont(FRFont font) {
        //can be null.
        this.frFont = font;
    }

    /**
     * Set whether the title is vertical text.
     *
     * @param flag the vertical text flag.
     */
    public void setIsVerticalText(int flag) {
        this.isVerticalText = flag;
    }

    /**
     * Return whether the title is vertical text.
     *
     * @return the vertical text flag.
     */
    public int getIsVerticalText() {
        return isVerticalText;
    }
    
    /**
     * 设置文字呈现方向选项
     * @param direction 当前选项
     */
    public void setTextDirection(int direction){
    	textDirection = direction;
    }
    
    /**
     * 返回文字呈现方向选项
     * @return 选项值
     */
    public int getTextDirection(){
    	return textDirection;
    }
       
    /**
     * Return the rotation angle of the Title.
     *
     * @return the rotation angle.
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * set the rotation angle of the Title.
     *
     * @param rotation the specificed rotation angle.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
  
    /**
     * Return the style of the Tilte BorderStyle.
     *
     * @return the type of the border.
     */
    public int getBorderStyle() {
        return this.borderStyle;
    }

    /**
     * set the style of the Title BorderStyle.
     *
     * @param borderStyle the specificed border style.
     */
    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    /**
     * Return the border color of the Title.
     *
     * @return the border color.
     */
    public Color getBorderColor() {
        return this.borderColor;
    }

    /**
     * set the border color of the Title.
     *
     * @param borderColor the specificed border color.
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * clone
     * 内容对象不克隆，直接共享
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        Title titleClone = (Title) super.clone();
        if (this.getBackground() != null) {
            titleClone.setBackground((Background) this.getBackground().clone());
        }
        if (this.getFRFont() != null) {
            titleClone.setFRFont((FRFont) this.getFRFont().clone());
        }
        return titleClone;
    }

    /**
     * readXML
     *
     * @param element XML标签
     */
    public void readXML(Element element) {

        // Children other than Text and TextAttributes are skipped. When no Text child is present,
        // the current text is kept.
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node ch = children.item(i);
            if (ch instanceof Element) {
                Element child = (Element) ch;
                String tagName = child.getNodeName();
                if (tagName.equals("Text")) {
                    NodeList textChidren = child.getChildNodes();
                    for (int j = 0; j < textChidren.getLength(); j++) {
                        Node en = textChidren.item(j);
                        if (en instanceof Element) {
                            Element valueElement = (Element) en;
                            String elementName = valueElement.getNodeName();
                            // Inside Text, the last Formula, Object or O element wins, because
                            // each one calls setText again.
                            if (elementName.equals("Formula")) {
                                Formula formula = new Formula();
                                formula.readXML(valueElement);
                                setText(formula);
                            } else if ("Object".equals(elementName) || "O".equals(elementName)) {
                                setText(ReportXMLUtils.readObject(valueElement));
                            }
                        }
                    }
                }
                // TextAttributes is handled by readTitleAttributes, which reads flags, border,
                // background and font.
                if (tagName.equals("TextAttributes")) {
                    readTitleAttributes(child);
                }
            }
        }
    }

    /**
     * 读取标题属性
     *
     * @param element XML标签
     */
    private void readTitleAttributes(Element element) {
        String attrValue;
        // Missing attributes keep current values. A non-numeric value throws NumberFormatException
        // from Integer.parseInt.
        if ((attrValue = BaseUtils.getAttrValue(element, "isVerticalText")) != null) {
            setIsVerticalText(Integer.parseInt(attrValue));
        }
        if ((attrValue = BaseUtils.getAttrValue(element, "textDirection")) != null) {
            setTextDirection(Integer.parseInt(attrValue));
        }
        if ((attrValue = BaseUtils.getAttrValue(element, "rotation")) != null) {
            setRotation(Integer.parseInt(attrValue));
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node ch = children.item(i);
            if (ch instanceof Element) {
                Element child = (Element) ch;
                String tagName = child.getNodeName();
                if (tagName.equals("Border")) {
                    if ((attrValue = BaseUtils.getAttrValue(child, "style")) != null) {
                        setBorderStyle(Integer.parseInt(attrValue));
                    }
                    if ((attrValue = BaseUtils.getAttrValue(child, "color")) != null) {
                        // The color is a signed ARGB int with alpha kept, the same form getRGB
                        // writes.
                        setBorderColor(new Color(Integer.parseInt(attrValue), true));
                    }
                } else if (tagName.equals("Background")) {
                    setBackground(BaseXMLUtils.readBackground(child));
                } else if (BaseXMLUtils.isFRFontTagName(tagName)) {
                    setFRFont(BaseXMLUtils.readFRFont(child));
                }
            }
        }
    }

    
    /**
     * writeXML 输出XML
     *
     * @param writer PrintWriter
     */
    public void writeXML(PrintWriter writer) {
        // The layout mirrors readXML: a Text wrapper holding either a Formula element or an object
        // written by writeObject, then TextAttributes with Border, Background and font.
        writer.println("<" + XML_TAG + ">");
        writer.println("<Text>");
        Object t = this.text;
        // A Formula is written inside its own element so readXML can rebuild it as a Formula
        // rather than a plain object.
        if (t instanceof Formula) {
            writer.print("<Formula>");
            ((Formula) t).writeXML(writer);
            writer.print("</Formula>");
        } else {
            ReportXMLUtils.writeObject(writer, t);
        }
        writer.println("</Text>");
        writer.println("<TextAttributes isVerticalText=\"" + getIsVerticalText() + "\" textDirection=\"" + getTextDirection() + "\" rotation=\"" + getRotation() + "\">");
        writer.print("<Border style=\"" + getBorderStyle() + "\"");
        // The color attribute is left out when null, and reading then keeps the black default.
        if (getBorderColor() != null) {
            writer.println(" color=\"" + getBorderColor().getRGB() + "\" />");    
        } else {
            writer.println(" />");
        }

        BaseXMLUtils.writeBackground(writer, this.getBackground());

        // A null font is not written, so reading keeps the default font set by the constructor.
        if (this.getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer, this.getFRFont());
        }

        writer.println("</TextAttributes>");        
        writer.println("</" + XML_TAG + ">");
    }
}
